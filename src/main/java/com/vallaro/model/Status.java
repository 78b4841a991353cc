/*
 * Base response model holding the server's status string.
 */
package com.vallaro.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {

    private String status;

    public String getStatus() {
        return status;
    }

    /**
     * status must be set before this call, since equals is called on it; the match with "OK" is
     * case-sensitive.
     */
    public boolean isOK() {
        return status.equals("OK");
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

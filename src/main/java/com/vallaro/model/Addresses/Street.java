/*
 * Jackson model for one street found by the street search, holding only its name.
 */
package com.vallaro.model.Addresses;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Street {

    private String street_name;

    public String getStreet_name() {
        return street_name;
    }
}

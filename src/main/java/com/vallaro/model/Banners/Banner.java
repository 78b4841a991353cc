package com.vallaro.model.Banners;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A promotion banner; file is the URL of its picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    private String file;

    public String getFile() {
        return file;
    }
}

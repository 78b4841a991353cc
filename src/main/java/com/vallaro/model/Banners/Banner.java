package com.vallaro.model.Banners;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A promotion banner; file is the URL of its picture, or for a .gif the path of its downloaded
 * copy (BannersRequest).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}

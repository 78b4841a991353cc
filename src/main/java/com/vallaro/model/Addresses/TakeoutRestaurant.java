package com.vallaro.model.Addresses;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The restaurant chosen for takeout, as the server confirms it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TakeoutRestaurant {

    private String id;

    public String getId() {
        return id;
    }
}

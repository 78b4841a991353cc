/*
 * Jackson reply model that adds the matched streets to the inherited status.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply of the street search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreetSearchResponse extends Status {

    /**
     * Starts empty, so a reply without a streets key gives an empty list, not null.
     */
    private List<Street> streets = new ArrayList<Street>();

    public List<Street> getStreets() {
        return streets;
    }
}

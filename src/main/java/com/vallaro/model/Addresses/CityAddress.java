package com.vallaro.model.Addresses;

import com.google.android.gms.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A city the service works in, with its centre as decimal strings lat and lng. The city list is
 * also kept in the preferences as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityAddress {

    private String id;
    private String name;
    @JsonProperty
    private String lat;
    @JsonProperty
    private String lng;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null unless both coordinates are set.
     */
    @JsonIgnore
    public LatLng getLatLng() {
        return lat == null || lng == null ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}

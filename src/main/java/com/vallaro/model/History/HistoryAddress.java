package com.vallaro.model.History;

import com.google.android.gms.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The delivery address of an order, with its position as decimal strings. id is the saved
 * address's id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryAddress {

    private String id;
    private String full_address;
    @JsonProperty
    private String lat;
    @JsonProperty
    private String lng;

    public String getId() {
        return id;
    }

    public String getFull_address() {
        return full_address;
    }

    public void setFull_address(String full_address) {
        this.full_address = full_address;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Null unless both coordinates are set.
     */
    @JsonIgnore
    public LatLng getLatLng() {
        return lat == null || lng == null ? null : new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }
}

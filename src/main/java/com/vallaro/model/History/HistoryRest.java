/*
 * Jackson model of an order's restaurant: id and name from the reply, with coordinates held as
 * strings and turned into a map LatLng on demand. Setters for name and position let the app fill
 * these in itself.
 */
package com.vallaro.model.History;

import com.google.android.gms.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The restaurant of an order, with its position as decimal strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryRest {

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

    public void setName(String name) {
        this.name = name;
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

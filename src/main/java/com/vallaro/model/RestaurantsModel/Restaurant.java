package com.vallaro.model.RestaurantsModel;

import com.google.android.gms.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A restaurant of the city. description is its address line on the list and map, address the one
 * on the order screens; latitude and longitude are decimal strings. realDistance is set by the
 * app from the user's position. Also kept in the preferences as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Restaurant {

    private String id;
    private String name;
    private String address;
    private String description;
    private String latitude;
    private String longitude;
    private String type;
    private String prevent_order;
    private String working_hour_from;
    private String working_hour_to;
    private double realDistance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @JsonIgnore
    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public String getType() {
        return type;
    }

    public String getPrevent_order() {
        return prevent_order;
    }

    public String getWorking_hour_from() {
        return working_hour_from;
    }

    public String getWorking_hour_to() {
        return working_hour_to;
    }

    public double getRealDistance() {
        return realDistance;
    }

    public void setRealDistance(double realDistance) {
        this.realDistance = realDistance;
    }
}

package com.vallaro.model.RestaurantsModel;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The restaurants reply, its restaurants as a list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestaurantsData {

    private ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();

    public ArrayList<Restaurant> getRestaurants() {
        return restaurants;
    }
}

/*
 * Holds a parsed response made of a keyed map of Restaurant values plus a City, and the Jackson
 * annotation skips JSON fields the class does not declare. getRestaurantsList copies the map's
 * values into a list for code that needs index access.
 */
package com.vallaro.model.RestaurantsModel;

import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RestaurantsDataMap extends Status
{
    /**
     * The default LinkedHashMap keeps insertion order; a map passed to setRestaurants replaces it
     * along with whatever order that map has.
     */
    private Map<String, Restaurant> restaurants = new LinkedHashMap<String,Restaurant>();

    private City city = new City();

    public Map<String, Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(Map<String, Restaurant> restaurants) {
        this.restaurants = restaurants;
    }

    /**
     * Builds a fresh list on each call, so adding to or removing from it leaves the map unchanged,
     * though the Restaurant objects are shared. An empty map gives an empty list.
     */
    public ArrayList<Restaurant> getRestaurantsList() {
        ArrayList<Restaurant> r_list = new ArrayList<Restaurant>();

        Set set = restaurants.entrySet();
        Iterator it = set.iterator();

        while (it.hasNext())
        {
            Map.Entry me = (Map.Entry) it.next();
            r_list.add((Restaurant) me.getValue());
        }

        return r_list;
    }
    public City getCity()
    {
        return city;
    }
    public void setCity(City _city)
    {
        city = _city;
    }
}

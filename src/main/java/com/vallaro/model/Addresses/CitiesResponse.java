/*
 * Receives the JSON reply listing cities, on top of the fields inherited from Status. Unknown
 * properties are ignored.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Класс описывает код ответа на запрос
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CitiesResponse extends Status {

    /**
     * Empty by default, so getCities is non-null when the reply omits cities.
     */
    private ArrayList<CityAddress> cities = new ArrayList<CityAddress>();

    public ArrayList<CityAddress> getCities() {
        return cities;
    }

    public void setCities(ArrayList<CityAddress> cities) {
        this.cities = cities;
    }

}

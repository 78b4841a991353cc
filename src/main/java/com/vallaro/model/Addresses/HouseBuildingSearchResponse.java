/*
 * Receives the JSON reply of a building search as a list of HouseBuilding entries plus the
 * inherited Status fields, ignoring unknown properties.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Класс описывает код ответа на запрос
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HouseBuildingSearchResponse extends Status {

    /**
     * Empty by default, so getBuildings is non-null when the reply omits buildings.
     */
    private ArrayList<HouseBuilding> buildings = new ArrayList<HouseBuilding>();

    public ArrayList<HouseBuilding> getBuildings() {
        return buildings;
    }

    public void setBuildings(ArrayList<HouseBuilding> buildings) {
        this.buildings = buildings;
    }

}

package com.vallaro.model.Addresses;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One building found by the address search; description is the text shown for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HouseBuilding {

    private String description;
    private String house;
    private String building;
    private String structure;

    public String getDescription() {
        return description;
    }

    public String getHouse() {
        return house;
    }

    public String getBuilding() {
        return building;
    }

    public String getStructure() {
        return structure;
    }
}

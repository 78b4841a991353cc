package com.vallaro.model.BasketModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The parts of the chosen delivery address that the order form posts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryAddress {

    private String apartment;
    private String entrance;
    private String floor;

    public String getApartment() {
        return apartment;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getFloor() {
        return floor;
    }
}

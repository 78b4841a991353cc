package com.vallaro.model;

import com.vallaro.model.Addresses.Address;
import com.vallaro.model.RestaurantsModel.Restaurant;

/**
 * The delivery choice kept in memory: an address, or else a takeout restaurant.
 */
public class ChosenDeliveryLocal {

    private Address address;
    private Restaurant restaurant;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
}

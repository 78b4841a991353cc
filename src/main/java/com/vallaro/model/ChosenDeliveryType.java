/*
 * Three-way delivery choice: an address, a restaurant, or none.
 */
package com.vallaro.model;

public enum ChosenDeliveryType {
    ADDRESS, RESTAURANT, NONE
}

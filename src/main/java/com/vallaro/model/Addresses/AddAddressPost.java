/*
 * Holds the parts of a delivery address and turns them into a request parameter map, which
 * RegistrationPost extends with account fields. Each field has a public getter, a setter and a key
 * getter returning its data[...] parameter name, and getPostRequestMap pairs each set value with
 * its key.
 */
package com.vallaro.model.Addresses;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Класс, реализующий запрос РЕГИСТРАЦИЯ, ДОБАВЛЕНИЕ АДРЕСА
 */
public class AddAddressPost {

    /**
     * Every field is a String, including the ids, floor and apartment, so numbers are passed
     * through as text exactly as set.
     */
    private String city_id;
    private String street;
    private String house;
    private String building;
    private String structure;
    private String entrance;
    private String floor;
    private String apartment;
    private String name;
    private String address_id;

    /**
     * Adds a field only when it is non-null and non-empty, in a fixed order from city_id to
     * address_id, and returns an empty map when nothing is set. For example, street "A", house "5"
     * and floor "" give two entries, data[street]=A then data[house]=5, and floor is left out. A
     * whitespace-only value is not empty and is still sent. A new map is made on each call, so a
     * subclass can append to the result without affecting later calls.
     */
    public MultiValueMap<String,String> getPostRequestMap() {
        MultiValueMap<String,String> postParameters = new LinkedMultiValueMap<String, String>();
        if(getCity_id() != null  && !getCity_id().isEmpty()) postParameters.add(getCity_idKey(), getCity_id());
        if(getStreet() != null && !getStreet().isEmpty()) postParameters.add(getStreetKey(), getStreet());
        if(getHouse() != null && !getHouse().isEmpty()) postParameters.add(getHouseKey(), getHouse());
        if(getBuilding() != null && !getBuilding().isEmpty()) postParameters.add(getBuildingKey(), getBuilding());
        if(getStructure() != null && !getStructure().isEmpty()) postParameters.add(getStructureKey(), getStructure());
        if(getEntrance() != null && !getEntrance().isEmpty()) postParameters.add(getEntranceKey(), getEntrance());
        if(getFloor() != null && !getFloor().isEmpty()) postParameters.add(getFloorKey(), getFloor());
        if(getApartment() != null && !getApartment().isEmpty()) postParameters.add(getApartmentKey(), getApartment());
        if(getName() != null && !getName().isEmpty()) postParameters.add(getNameKey(), getName());
        if(getAddress_id() != null && !getAddress_id().isEmpty()) postParameters.add(getAddress_idKey(), getAddress_id());
        return postParameters;
    }

    /**
     * The key getters are public, so a subclass or caller can refer to the same parameter names.
     */
    public String getApartmentKey() {
        return "data[apartment]";
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getFloorKey() {
        return "data[floor]";
    }
    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getCity_idKey() {
        return "data[city_id]";
    }
    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getEntranceKey() {
        return "data[entrance]";
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getHouseKey() {
        return "data[house]";
    }
    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getBuildingKey() {
        return "data[building]";
    }
    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStructureKey() {
        return "data[structure]";
    }
    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getStreetKey() {
        return "data[street]";
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNameKey() {
        return "data[name]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * address_id goes through the same empty check as the other fields, so leaving it unset leaves
     * it out of the request.
     */
    public String getAddress_idKey() {
        return "data[address_id]";
    }

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }
}

/*
 * Jackson model for a single-address reply. It holds the inherited status plus a nested data
 * object whose string fields carry the address split into parts, and both levels skip unknown
 * keys.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply with one saved address, its parts as the address form shows them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressByIdResponse extends Status {

    /**
     * Null when the reply has no data object, since the field has no default; check it before
     * reading the parts.
     */
    private AddressData data;

    public AddressData getData() {
        return data;
    }

    /**
     * Static nested, so Jackson can create it without an outer instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AddressData {

        /**
         * Both id and address_id are carried, as in Address, where they are used for different
         * requests.
         */
        private String id;
        private String address_id;
        private String street;
        private String house;
        private String building;
        private String structure;
        private String description;
        private String entrance;
        private String floor;
        private String apartment;
        private String name;

        public String getId() {
            return id;
        }

        public String getAddress_id() {
            return address_id;
        }

        public String getStreet() {
            return street;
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

        public String getDescription() {
            return description;
        }

        public String getEntrance() {
            return entrance;
        }

        public String getFloor() {
            return floor;
        }

        public String getApartment() {
            return apartment;
        }

        public String getName() {
            return name;
        }
    }
}

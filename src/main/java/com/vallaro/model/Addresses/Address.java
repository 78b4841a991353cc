package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A saved delivery address. id selects it; address_id is what deleting takes. Also kept in the
 * preferences as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    private String id;
    private String address_id;
    private String name;
    private String full_address;

    public String getId() {
        return id;
    }

    public String getAddress_id() {
        return address_id;
    }

    public String getName() {
        return name;
    }

    public String getFull_address() {
        return full_address;
    }

    /** A reply holding a list of addresses.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class List extends Status {

        private ArrayList<Address> addresses = new ArrayList<Address>();

        public ArrayList<Address> getAddresses() {
            return addresses;
        }
    }
}

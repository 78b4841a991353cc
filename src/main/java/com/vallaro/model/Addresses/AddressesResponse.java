package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Reply with the customer's addresses, read through AddressesResponseDeserializer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressesResponse extends Status {

    /**
     * Starts empty, so a reply without addresses gives an empty list rather than null.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }
}

/*
 * Describes how an order is handed over: a handover type string, a takeout restaurant and a
 * handover address, plus the inherited Status fields, bound from JSON with unknown keys ignored.
 */
package com.vallaro.model.BasketModel;

import com.vallaro.model.Addresses.HandoverAddress;
import com.vallaro.model.Addresses.TakeoutRestaurant;
import com.vallaro.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HandoverType extends Status {

    private String handoverType;

    private TakeoutRestaurant takeoutRest;

    private HandoverAddress address;


    /**
     * Pre-creates the address so getAddress stays non-null until setAddress(null). takeoutRest has
     * no such default and stays null until set.
     */
    public HandoverType() {
        address = new HandoverAddress();
    }


    public String getHandoverType() {
        return handoverType;
    }

    public void setHandoverType(String handoverType) {
        this.handoverType = handoverType;
    }

    public TakeoutRestaurant getTakeoutRest() {
        return takeoutRest;
    }

    public void setTakeoutRest(TakeoutRestaurant takeoutRest) {
        this.takeoutRest = takeoutRest;
    }

    public HandoverAddress getAddress() {
        return address;
    }

    public void setAddress(HandoverAddress address) {
        this.address = address;
    }
}

/*
 * Receives the JSON reply to an address request, adding the address list and cart summary to the
 * fields inherited from StatusErrors. Unknown JSON properties are ignored.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.StatusErrors;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Класс описывает код ответа на запрос
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddAddressResponse extends StatusErrors {

    /**
     * Starts as an empty list, so getAddresses is non-null when the reply omits the addresses key.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private boolean isCartEmpty;
    private int totalSum;
    private int productsCount;
    private boolean deliveryProduct;
    private boolean isTakeout;

    public boolean getIsCartEmpty() {
        return isCartEmpty;
    }

    public void setIsCartEmpty(boolean cartEmpty) {
        isCartEmpty = cartEmpty;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }

    public int getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(int productsCount) {
        this.productsCount = productsCount;
    }

    /**
     * Jackson names properties after the accessors, so this flag maps to the JSON key
     * isDeliveryProduct even though the field is deliveryProduct. The same holds for isCartEmpty
     * and isTakeout.
     */
    public boolean getIsDeliveryProduct() {
        return deliveryProduct;
    }

    public void setIsDeliveryProduct(boolean delivery_product) {
        this.deliveryProduct = delivery_product;
    }

    public boolean getIsTakeout() {
        return isTakeout;
    }

    public void setIsTakeout(boolean takeout) {
        isTakeout = takeout;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

}

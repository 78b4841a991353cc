/*
 * Server reply carrying cart flags and totals together with a TakeoutRestaurant, mapped by Jackson
 * with unknown JSON fields ignored.
 */
package com.vallaro.model;

import com.vallaro.model.Addresses.TakeoutRestaurant;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectTakeout extends Status{

    private boolean isCartEmpty;
    private int productsCount;
    private int totalSum;
    private boolean deliveryProduct;
    private boolean isTakeout;
    /**
     * Starts as an empty instance, so getTakeoutRest is non-null unless the JSON sets the field to
     * null.
     */
    private TakeoutRestaurant takeoutRest = new TakeoutRestaurant();

    public TakeoutRestaurant getTakeoutRest() {
        return takeoutRest;
    }

    public void setTakeoutRest(TakeoutRestaurant takeoutRest) {
        this.takeoutRest = takeoutRest;
    }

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
     * The JSON key comes from the accessor names, isDeliveryProduct, not from the field name
     * deliveryProduct.
     */
    public boolean getIsDeliveryProduct() {
        return deliveryProduct;
    }

    public void setIsDeliveryProduct(boolean deliveryProduct) {
        this.deliveryProduct = deliveryProduct;
    }

    public boolean getIsTakeout() {
        return isTakeout;
    }

    public void setIsTakeout(boolean isTakeout) {
        this.isTakeout = isTakeout;
    }


}

/*
 * Cart state sent back by the server, mapped by Jackson with unknown fields ignored: product
 * count, whether a product was removed, whether the cart is empty, total sum, takeout flag and
 * delivery-product flag.
 */
package com.vallaro.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountResponse extends Status {

    private int productsCount;
    private boolean productRemoved;
    private boolean isCartEmpty;
    private int totalSum;
    private boolean isTakeout;
    private boolean deliveryProduct;

    public int getProductsCount() {
        return productsCount;
    }

    public void setProductsCount(int productsCount) {
        this.productsCount = productsCount;
    }

    public boolean getProductRemoved() {
        return productRemoved;
    }

    public void setProductRemoved(boolean productRemoved) {
        this.productRemoved = productRemoved;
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

    /**
     * The field is named deliveryProduct, but the accessor pair names the JSON property
     * isDeliveryProduct, so that key is the one that fills it.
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

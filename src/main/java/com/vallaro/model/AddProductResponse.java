/*
 * Server reply to adding a product, filled by Jackson with unknown JSON fields ignored. On top of
 * the inherited status, message and errors, it gives the added product's ID, count and sum, the
 * cart's new totals and empty and takeout flags, and a nested delivery product holding a picture.
 */
package com.vallaro.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddProductResponse extends StatusErrors {

    private int addedProductCount;
    private String addedProductId;
    private int addedProductSum;
    private boolean isCartEmpty;
    private int totalSum;
    private int productsCount;
    /**
     * Starts as an empty instance, so getDeliveryProduct is non-null when the JSON lacks the
     * field; an explicit JSON null replaces it through the setter.
     */
    private DeliveryProduct deliveryProduct = new DeliveryProduct();
    private boolean isTakeout;


    /**
     * Jackson takes the property name from this getter and setter pair, so the JSON key read here
     * is isTakeout.
     */
    public boolean getIsTakeout() {
        return isTakeout;
    }

    public void setIsTakeout(boolean takeout) {
        isTakeout = takeout;
    }


    public int getAddedProductSum() {
        return addedProductSum;
    }

    public void setAddedProductSum(int addedProductSum) {
        this.addedProductSum = addedProductSum;
    }

    public int getAddedProductCount() {
        return addedProductCount;
    }

    public void setAddedProductCount(int addedProductCount) {
        this.addedProductCount = addedProductCount;
    }

    public String getAddedProductId() {
        return addedProductId;
    }

    public void setAddedProductId(String addedProductId) {
        this.addedProductId = addedProductId;
    }

    public boolean getIsCartEmpty() {
        return isCartEmpty;
    }

    public void setIsCartEmpty(boolean isCartEmpty) {
        this.isCartEmpty = isCartEmpty;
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

    public DeliveryProduct getDeliveryProduct() {
        return deliveryProduct;
    }

    public void setDeliveryProduct(DeliveryProduct deliveryProduct) {
        this.deliveryProduct = deliveryProduct;
    }

    /**
     * Non-static inner class, so each instance is tied to an outer AddProductResponse; the field
     * initializer above creates one that way.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class DeliveryProduct {
        private String pic;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

}

/*
 * Receives the JSON reply to selecting an address: a cart summary plus a nested object with id and
 * title, on top of the inherited Status fields. Unknown properties are ignored at both levels.
 */
package com.vallaro.model.Addresses;

import com.vallaro.model.Status;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/** Класс описывает код ответа на запрос
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SelectAddressResponse extends Status {

    private boolean isCartEmpty;
    private int totalSum;
    private int productsCount;
    private boolean isTakeout;

    /**
     * Under the JSON key deliveryProduct this holds an object, whereas AddAddressResponse exposes
     * a boolean under isDeliveryProduct. It starts as an empty SelectedAddress, so the getter is
     * non-null when the key is absent.
     */
    private SelectedAddress deliveryProduct = new SelectedAddress();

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

    public boolean getIsTakeout() {
        return isTakeout;
    }

    public void setIsTakeout(boolean takeout) {
        isTakeout = takeout;
    }

    public SelectedAddress getDeliveryProduct() {
        return deliveryProduct;
    }

    public void setDeliveryProduct(SelectedAddress delivery_product) {
        this.deliveryProduct = delivery_product;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class SelectedAddress {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}

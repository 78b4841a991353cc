/*
 * Holds a basket response bound from JSON. Along with the inherited Status fields, it carries a
 * login flag, the customer and delivery address, the product and suggestion lists, totals and a
 * takeout flag. Every value is stored exactly as set. Nothing here recomputes the total, the count
 * or the empty flag from the product list, so callers must keep them consistent. The object fields
 * start as fresh empty instances, so their getters return non-null until a setter passes null.
 */
package com.vallaro.model.BasketModel;

import com.vallaro.model.CustomerData;
import com.vallaro.model.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Basket extends Status {

    /**
     * Accessor names like getIsLogin and setIsLogin make the bound property name isLogin. Renaming
     * them to the usual boolean form would change which JSON key fills this field.
     */
    private boolean isLogin;
    private CustomerData customerData = new CustomerData();
    private DeliveryAddress deliveryAddress = new DeliveryAddress();

    private ArrayList<BasketProduct> products = new ArrayList<>();
    private ArrayList<Suggestion> suggestions = new ArrayList<>();

    private boolean isCartEmpty;

    private int totalSum;
    private int productsCount;

    /**
     * This field is untyped, so it holds whatever JSON value was bound into it.
     * getDeliveryProductMap gives a key-value view only when that value is a map.
     */
    private Object deliveryProduct;

    private boolean isTakeout;


    // getters and setters
    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public CustomerData getCustomerData() {
        return this.customerData;
    }

    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public ArrayList<BasketProduct> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<BasketProduct> products) {
        this.products = products;
    }

    public ArrayList<Suggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(ArrayList<Suggestion> suggestions) {
        this.suggestions = suggestions;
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

    public Object getDeliveryProduct() {
        return deliveryProduct;
    }

    public void setDeliveryProduct(Object deliveryProduct) {
        this.deliveryProduct = deliveryProduct;
    }

    /**
     * Returns null when deliveryProduct is null or anything other than a Map, such as a list or a
     * string, so callers must check for null before reading keys.
     */
    public Map<String, String> getDeliveryProductMap() {
        return ( (deliveryProduct instanceof Map) ? (HashMap) deliveryProduct : null );
    }

    public boolean getIsTakeout() {
        return isTakeout;
    }

    public void setIsTakeout(boolean isTakeout) {
        this.isTakeout = isTakeout;
    }
}

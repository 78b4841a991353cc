/*
 * Ties one concrete product to a syntetic id and to the attribute values that select it, as read
 * from JSON. SynteticProduct filters cases with isValid and reads their product and attributes.
 */
package com.vallaro.model.Products.Syntetic;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import com.vallaro.model.Products.Syntetic.Product;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductCase implements Serializable {

    @JsonProperty("syntetic_id")
    private String synteticId;
    @JsonProperty("product_id")
    private String productId;
    @JsonProperty("attributes")
    private List<Attribute> attributesList;
    /**
     * Read as an int; SynteticProduct.getDefaultCase takes the first case and does not consult
     * this field.
     */
    @JsonProperty("is_default")
    private int isDefault;
    @JsonProperty("product")
    private Product product;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSynteticId() {
        return synteticId;
    }

    public void setSynteticId(String synteticId) {
        this.synteticId = synteticId;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public List<Attribute> getAttributesList() {
        return attributesList;
    }

    public void setAttributesList(List<Attribute> attributesList) {
        this.attributesList = attributesList;
    }

    /**
     * Checks that every selected attribute appears in this case's list by Attribute.equals,
     * stopping at the first miss. An empty selection returns true, and extra attributes on the
     * case do not count, so a case with size and dough matches a selection of size alone.
     */
    public boolean isValid(List<Attribute> selectedAttributes) {
        boolean result = true;
        for (Attribute attribute : selectedAttributes){
            if(attributesList.contains(attribute)){
            }else{
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Two cases are equal when product id and syntetic id match; attributes, product and the
     * default flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductCase that = (ProductCase) o;

        if (productId != null ? !productId.equals(that.productId) : that.productId != null) return false;
        return !(synteticId != null ? !synteticId.equals(that.synteticId) : that.synteticId != null);
    }

    @Override
    public int hashCode() {
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (synteticId != null ? synteticId.hashCode() : 0);
        return result;
    }
}

/*
 * Jackson model of one variant of a synthetic product, with its texts, group, price, pictures and
 * size as strings. doughType also has a setter, so code can assign the dough after reading.
 * isEmpty treats a missing id as no product, and Jackson leaves it out when serializing.
 */
package com.vallaro.model.Products.Syntetic;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One concrete variant of a synthetic product. doughType is "trad" or "pan" for pizzas.
 * Serializable, as the ProductCase holding it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {

    private String id;
    private String title;
    private String description;
    private String short_description;
    private String group_id;
    /**
     * The price is kept as the reply's string, so callers must parse it before doing arithmetic.
     */
    private String iiko_price;
    private String pic;
    private String mobile_pic;
    private String product_size;
    private String doughType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getIiko_price() {
        return iiko_price;
    }

    public String getPic() {
        return pic;
    }

    public String getMobile_pic() {
        return mobile_pic;
    }

    public String getProduct_size() {
        return product_size;
    }

    public String getDoughType() {
        return doughType;
    }

    public void setDoughType(String doughType) {
        this.doughType = doughType;
    }

    /**
     * A product without an id stands for no product.
     */
    @JsonIgnore
    public boolean isEmpty() {
        // Only id is checked, so a variant with an id but no other fields still counts as present.
        return id == null;
    }
}

package com.vallaro.model.History;

import com.vallaro.model.Products.Modifier;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One line of a past order; id is the product id, so the line can be ordered again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryProduct {

    private String id;
    private String title;
    private int count;
    private String product_sum;
    private List<Modifier> modifiers = new ArrayList<Modifier>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getProduct_sum() {
        return product_sum;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }
}

/*
 * Jackson model of one cart line. It holds title, texts, picture, unit price, quantity, chosen
 * modifiers, size and dough, plus a derived dough check that Jackson leaves out of serialization.
 */
package com.vallaro.model.BasketModel;

import com.vallaro.model.Products.Modifier;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One cart line. cartProductId is the line's id; product_sum is the unit price with modifiers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketProduct {

    private String cartProductId;
    private String title;
    private String short_description;
    private String pic;
    /**
     * int fields default to 0 when the reply omits them.
     */
    private int product_sum;
    private int count;
    /**
     * Null when the reply has no modifiers key, unlike the empty-list defaults of other reply
     * models.
     */
    private List<Modifier> modifiers;
    private String product_size;
    private String trad_pan;

    public String getCartProductId() {
        return cartProductId;
    }

    public String getTitle() {
        return title;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getPic() {
        return pic;
    }

    public int getProduct_sum() {
        return product_sum;
    }

    public int getCount() {
        return count;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public String getProduct_size() {
        return product_size;
    }

    public String getTrad_pan() {
        return trad_pan;
    }

    /**
     * True for the traditional dough, trad_pan "trad"; anything else is pan.
     */
    @JsonIgnore
    public boolean isTrad() {
        // The comparison starts from the constant, so a null trad_pan gives false (pan) instead of
        // throwing.
        return "trad".equals(trad_pan);
    }
}

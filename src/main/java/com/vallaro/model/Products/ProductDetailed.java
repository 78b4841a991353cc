/*
 * Jackson reply model for one product's details: the inherited status plus a nested product with
 * id, title, group, price, picture, modifiers, the other-dough link and size. The only derived
 * value is the size text, which joins the raw size with a dictionary label fetched from
 * CacheResSingleton at call time.
 */
package com.vallaro.model.Products;

import com.vallaro.model.Status;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/** Reply with one product and its modifiers, for the recipe screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductDetailed extends Status {

    /**
     * Null when the reply has no product object.
     */
    private Details product;

    public Details getProduct() {
        return product;
    }

    /**
     * trad2pan_id is the same pizza with the other dough, trad2pan_type this one's dough ("pan" or
     * "trad").
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Details {
        private String id;
        private String title;
        private String group_id;
        private String iiko_price;
        private String mobile_pic;
        /**
         * Null, not empty, when the reply omits the modifiers key.
         */
        private List<Modifier> modifiers;
        private String trad2pan_id;
        private String trad2pan_type;
        @JsonProperty
        private String product_size;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getIiko_price() {
            return iiko_price;
        }

        public String getMobile_pic() {
            return mobile_pic;
        }

        public List<Modifier> getModifiers() {
            return modifiers;
        }

        public String getTrad2pan_id() {
            return trad2pan_id;
        }

        public String getTrad2pan_type() {
            return trad2pan_type;
        }

        /**
         * The size followed by the centimetre label, e.g. "30 cm".
         */
        @JsonIgnore
        public String getProductSizeWithPostfix() {
            // A missing size prints as "null" before the label, because string concatenation
            // renders null that way.
            return product_size + " " + CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("centimeter_postfix"));
        }
    }
}

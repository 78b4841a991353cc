package com.vallaro.model.BasketModel;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A product offered beside the cart; id is the product id to add. Serializable, like
 * TripleMenuItem, which extends it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Suggestion implements Serializable {

    private String id;
    private String title;
    private String description;
    private String iiko_price;
    private String mobile_pic;
    private String pic;
    private Group group;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIiko_price() {
        return iiko_price;
    }

    public String getMobile_pic() {
        return mobile_pic;
    }

    public String getPic() {
        return pic;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * The menu group the product belongs to.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Group implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}

/*
 * Holds one attribute value of a product case, an attribute id and title paired with a value id,
 * title and description, bound to snake_case JSON keys by Jackson. Equality drives list lookups:
 * ProductCase.isValid, AttributeGroup.addAttribute and SynteticProduct.filterAttributes all rely
 * on contains, so two instances match when their attribute and value fields agree.
 */
package com.vallaro.model.Products.Syntetic;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Аттрибуты продукта
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attribute implements Serializable {

    @JsonProperty("value_description")
    private String attrValueDescription;
    @JsonProperty("attr_id")
    private String attrId;
    @JsonProperty("attr_val_id")
    private String attrValId;
    @JsonProperty("attribute_title")
    private String attrTitle;
    @JsonProperty("value_title")
    private String attrValueTitle;
    /**
     * Read from JSON, but it takes no part in equals or hashCode.
     */
    @JsonProperty(value = "id")
    private String id;

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getAttrValId() {
        return attrValId;
    }

    public void setAttrValId(String attrValId) {
        this.attrValId = attrValId;
    }

    public String getAttrTitle() {
        return attrTitle;
    }

    public void setAttrTitle(String attrTitle) {
        this.attrTitle = attrTitle;
    }

    public String getAttrValueTitle() {
        return attrValueTitle;
    }

    public void setAttrValueTitle(String attrValueTitle) {
        this.attrValueTitle = attrValueTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttrValueDescription() {
        return attrValueDescription;
    }

    public void setAttrValueDescription(String attrValueDescription) {
        this.attrValueDescription = attrValueDescription;
    }

    /**
     * Compares five fields null-safely, two nulls counting as equal. id is left out, so entries
     * with different ids but the same attribute and value fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attribute attribute = (Attribute) o;

        if (attrId != null ? !attrId.equals(attribute.attrId) : attribute.attrId != null) return false;
        if (attrValId != null ? !attrValId.equals(attribute.attrValId) : attribute.attrValId != null) return false;
        if (attrTitle != null ? !attrTitle.equals(attribute.attrTitle) : attribute.attrTitle != null) return false;
        if (attrValueTitle != null ? !attrValueTitle.equals(attribute.attrValueTitle) : attribute.attrValueTitle != null)
            return false;
        return !(attrValueDescription != null ? !attrValueDescription.equals(attribute.attrValueDescription) : attribute.attrValueDescription != null);

    }

    /**
     * Combines the same five fields as equals with the 31 multiplier, null fields adding 0, so
     * objects that are equal hash alike.
     */
    @Override
    public int hashCode() {
        int result = attrId != null ? attrId.hashCode() : 0;
        result = 31 * result + (attrValId != null ? attrValId.hashCode() : 0);
        result = 31 * result + (attrTitle != null ? attrTitle.hashCode() : 0);
        result = 31 * result + (attrValueTitle != null ? attrValueTitle.hashCode() : 0);
        result = 31 * result + (attrValueDescription != null ? attrValueDescription.hashCode() : 0);
        return result;
    }
}

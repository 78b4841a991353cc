/*
 * Collects the distinct attributes that share one attribute id and name, so each attribute can be
 * listed once with all its values. SynteticProduct.init builds these groups and relies on equals
 * to find an existing one.
 */
package com.vallaro.model.Products.Syntetic;

import java.util.ArrayList;
import java.util.List;

public class AttributeGroup {

    private String attributeName;
    private String attributeId;
    private List<Attribute> attributes = new ArrayList<>();

    public AttributeGroup() {
    }

    public AttributeGroup(String id, String name) {
        attributeId = id;
        attributeName = name;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(String attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Identity is attribute id plus name only; the attribute list is ignored, so a new empty group
     * equals a filled one with the same id and name, which lets indexOf locate the filled one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttributeGroup that = (AttributeGroup) o;

        if (attributeId != null ? !attributeId.equals(that.attributeId) : that.attributeId != null) return false;
        return !(attributeName != null ? !attributeName.equals(that.attributeName) : that.attributeName != null);
    }

    @Override
    public int hashCode() {
        int result = attributeId != null ? attributeId.hashCode() : 0;
        result = 31 * result + (attributeName != null ? attributeName.hashCode() : 0);
        return result;
    }

    /**
     * Skips an attribute already present by Attribute.equals, so a value repeated across cases
     * appears once.
     */
    public void addAttribute(Attribute attribute) {
        if(!attributes.contains(attribute))
            attributes.add(attribute);
    }
}

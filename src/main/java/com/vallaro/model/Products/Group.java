/*
 * Holds one product group as read from JSON by Jackson, with string fields named after the JSON
 * keys plus a title, an icon and a product count; getIntPosition gives a numeric view of the
 * string position.
 */
package com.vallaro.model.Products;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing deserialization, so extra fields in the payload
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {

    private String id;              //"id" - id группы
    private String position;        //"position"
    private String default_group;   //"default_group": - группа по умочанию
    private String alias;           //"alias"
    private String hide_max_modifiers_warning;
    private String lng_id;

    private String title;
    /**
     * Starts at 0 and changes only through setProduct_count; nothing in this class updates it.
     */
    private int product_count = 0;
    private String icon;

    public String getId(){
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Parses position on every call with Integer.parseInt, so "07" returns 7, while a null or
     * non-numeric position such as "2a" throws NumberFormatException.
     */
    public Integer getIntPosition() {
        return Integer.parseInt(position);
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDefault_group() {
        return default_group;
    }

    public void setDefault_group(String default_group) {
        this.default_group = default_group;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHide_max_modifiers_warning() {
        return hide_max_modifiers_warning;
    }

    public void setHide_max_modifiers_warning(String hide_max_modifiers_warning) {
        this.hide_max_modifiers_warning = hide_max_modifiers_warning;
    }

    public String getLng_id() {
        return lng_id;
    }

    public void setLng_id(String lng_id) {
        this.lng_id = lng_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getProduct_count() {
        return product_count;
    }

    public void setProduct_count(int product_count) {
        this.product_count = product_count;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

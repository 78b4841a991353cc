/*
 * Holds one modifier as deserialized by Jackson, with unknown keys ignored and modifierGroup read
 * from the modifier_group_name key. Besides the catalogue fields it keeps a running count changed
 * by increase and decrease, and for a default modifier a count below zero sets
 * linked_modifier_count to 1. InternalModifier copies its id, price, picture, title, description,
 * topping flag, group and inverted_modifier.
 */
package com.vallaro.model.Products;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Modifier {

    private String id;              // id модификатора

    private String iiko_price;     // цена модификатора на сервере

    private String pic;             // картинка
    private String title;           // название
    private String description;     // описание

    private int linked_modifier_count = 0;
    private String is_topping;
    /**
     * Not read by InternalModifier, which derives its own default flag from inverted_modifier
     * instead.
     */
    private boolean is_default = false;

    /**
     * Compared with 1 by InternalModifier to decide whether the wrapper starts as a default
     * modifier with count 1.
     */
    private int inverted_modifier; // - default 1

    private String linked_modifier_id;
    @JsonProperty("modifier_group_name")
    private String modifierGroup;
    private int count;//сколько раз добавили модификатор (считаем)
    private int position;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIiko_price() {
        return iiko_price;
    }

    public void setIiko_price(String iiko_price) {
        this.iiko_price = iiko_price;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getIs_topping() {
        return is_topping;
    }

    public void setIs_topping(String is_topping) {
        this.is_topping = is_topping;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getInverted_modifier() {
        return inverted_modifier;
    }

    public void setInverted_modifier(int inverted_modifier) {
        this.inverted_modifier = inverted_modifier;
    }

    public String getLinked_modifier_id() {
        return linked_modifier_id;
    }

    public void setLinked_modifier_id(String linked_modifier_id) {
        this.linked_modifier_id = linked_modifier_id;
    }

    public int getLinked_modifier_count() {
        return linked_modifier_count;
    }

    public void setLinked_modifier_count(int linked_modifier_count) {
        this.linked_modifier_count = linked_modifier_count;
    }

    /**
     * Non-default counts are clamped at 0. A default modifier stops at -1, and each step below
     * zero sets linked_modifier_count to 1; count 0 gives -1 and linked count 1, and a second call
     * gives -2, which is reset to -1.
     */
    public void decrease() {
        count--;
        if (count < 0) {

            if (is_default) {
                count = -1;
                setLinked_modifier_count(1);
            } else {
                count = 0;
            }
        }
    }

    /**
     * Reverses the default case of decrease: for a default modifier, any increase that leaves
     * count at 0 or more, such as -1 to 0, resets linked_modifier_count to 0.
     */
    public void increase() {
        count++;

        if (is_default && count >= 0) {
            setLinked_modifier_count(0);
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDefault() {
        return this.is_default;
    }

    public void setDefault(boolean is_default) {
        this.is_default = is_default;
    }

    /**
     * Lists every field except modifierGroup and deleted.
     */
    @Override
    public String toString() {
        return "Modifier{" +
                "id='" + id + '\'' +
                ", iiko_price='" + iiko_price + '\'' +
                ", pic='" + pic + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", is_topping='" + is_topping + '\'' +
                ", inverted_modifier=" + inverted_modifier +
                ", linked_modifier_id='" + linked_modifier_id + '\'' +
                ", linked_modifier_count=" + linked_modifier_count +
                ", count=" + count +
                ", position=" + position +
                ", is_default=" + is_default +
                '}';
    }

    public String getModifierGroup() {
        return modifierGroup;
    }

    public void setModifierGroup(String modifierGroup) {
        this.modifierGroup = modifierGroup;
    }

    public boolean isDeleted() {
        return deleted;
    }
}

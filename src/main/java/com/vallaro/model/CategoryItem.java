/*
 * Plain holder for one category row: the group id, its display name and its image URL. All three
 * are set only by the constructor and are read back through getters.
 */
package com.vallaro.model;

/**
 * One menu group row on the categories screen.
 */
public class CategoryItem {

    private String id;
    private String itemName;
    private String imageUrl;

    public CategoryItem(String id, String itemName, String imageUrl) {
        this.id = id;
        this.itemName = itemName;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

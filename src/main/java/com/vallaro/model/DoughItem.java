package com.vallaro.model;

/**
 * One dough choice of the dough dialog, carrying the product id of that dough's variant. The
 * dialog shows no image, so the image id is not kept.
 */
public class DoughItem {

    private String itemName;
    private String itemDiscription;
    private String doughId;

    public DoughItem(String itemName, String itemDiscription, int imageResId) {
        this.itemName = itemName;
        this.itemDiscription = itemDiscription;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDiscription() {
        return itemDiscription;
    }

    public String getDoughId() {
        return doughId;
    }

    public void setDoughId(String doughId) {
        this.doughId = doughId;
    }
}

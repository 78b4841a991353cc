/*
 * Base type for navigation drawer entries: each holds a display name, the layout resource used to
 * draw it and the NavigationPoint it leads to.
 */
package com.vallaro.model;

import com.vallaro.activity.NavigationPoint;

public abstract class AbstractDrawerMenuItem {

    String ItemName;
    int layoutId;
    private NavigationPoint navigationPoint;

    public AbstractDrawerMenuItem(String itemName, int layoutId, NavigationPoint navigationPoint) {
        ItemName = itemName;
        this.layoutId = layoutId;
        this.navigationPoint = navigationPoint;
    }

    public String getItemName() {
        return ItemName;
    }

    /**
     * Only the name can change; the layout and the navigation target are fixed at construction.
     */
    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getLayoutId() {
        return layoutId;
    }
    public NavigationPoint getNavigationPoint() {
        return navigationPoint;
    }

}

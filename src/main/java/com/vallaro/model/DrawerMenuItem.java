/*
 * Drawer entry that passes the icon row layout to AbstractDrawerMenuItem and keeps the icon's
 * resource id for binding the row.
 */
package com.vallaro.model;

import com.vallaro.R;
import com.vallaro.activity.NavigationPoint;

/**
 * Drawer row with an icon, inflated from drawer_menu_item.
 */
public class DrawerMenuItem extends AbstractDrawerMenuItem {

    private int imgResID;

    public DrawerMenuItem(String itemName, int imgResID, NavigationPoint navigationPoint) {
        super(itemName, R.layout.drawer_menu_item, navigationPoint);
        this.imgResID = imgResID;
    }

    public int getImgResID() {
        return imgResID;
    }
}

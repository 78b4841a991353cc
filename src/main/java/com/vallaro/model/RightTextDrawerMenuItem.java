package com.vallaro.model;

import com.vallaro.R;
import com.vallaro.activity.NavigationPoint;

/**
 * Drawer row with a text on its right, inflated from right_text_drawer_menu_item. A null text
 * means it is still loading.
 */
public class RightTextDrawerMenuItem extends AbstractDrawerMenuItem {

    private String rightText;

    public RightTextDrawerMenuItem(String itemName, String rightText, NavigationPoint navigationPoint) {
        super(itemName, R.layout.right_text_drawer_menu_item, navigationPoint);
        this.rightText = rightText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }
}

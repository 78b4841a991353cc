/*
 * Navigation destinations, each with an index. HISTORY to SETTINGS carry 0 to 4 in order, and
 * every other point shares -1, so the index alone can't tell those apart.
 */
package com.vallaro.activity;

public enum NavigationPoint {

    HISTORY(0), CATEGORIES(1), RESTAURANTS(2), DELIVERY_TERMS(3), SETTINGS(4),
    FAVORITES(-1), DEALS ( -1), NEWS(-1), ACCOUNT(-1), STUB(-1), ACCOUNT_COUPONS(-1), ACCOUNT_ACTIONS(-1), ACCOUNT_BONUS(-1),

    ACCOUNT_FAVORITE(-1), ACCOUNT_ADDRESSES(-1), REGISTER(-1),

    CALLBACK ( -1), STATUS(-1), FEEDBACK ( -1), ADDRESSES(-1), TEST(-1);

    private int index;

    private NavigationPoint(int index) {

        this.index = index;

    }

    public int getIndex() {

        return index;

    }

}

/*
 * Drawer entry that always uses the account_drawer_item layout and carries the CustomerData shown
 * in it.
 */
package com.vallaro.model;

import com.vallaro.R;
import com.vallaro.activity.NavigationPoint;

public class AccountDrawerMenuItem extends AbstractDrawerMenuItem {

    CustomerData customerData;


    public AccountDrawerMenuItem(String itemName, CustomerData customerData, NavigationPoint account) {
        super(itemName, R.layout.account_drawer_item,account);
        this.customerData = customerData;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }
}

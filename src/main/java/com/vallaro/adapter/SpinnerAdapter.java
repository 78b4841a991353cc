/*
 * Binds a list or array of any type to a spinner, using one layout for the closed spinner and
 * another for its drop-down rows, each showing the item's toString() text.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.vallaro.R;

import java.util.List;

public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    public SpinnerAdapter (Activity activity, List<T> list)
    {
        super(activity, R.layout.custom_city_item, list);
        setDropDownViewResource(R.layout.custom_city_dropdown_item);
    }

    public SpinnerAdapter (Activity activity, T[] list)
    {
        super(activity, R.layout.custom_city_item, list);
        setDropDownViewResource(R.layout.custom_city_dropdown_item);
    }
}

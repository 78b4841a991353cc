/*
 * Adapts products for the choice dialog as image-less rows. The title joins the product name with
 * its price, and the description is the product's short description or a default size label.
 */
package com.vallaro.dialog;

import android.content.Context;

import com.vallaro.PHApp;
import com.vallaro.R;
import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.util.Utility;

import java.util.List;

public class ItemAdapter extends ItemChooseAdapter<Product> {

    public ItemAdapter(Context context, List<Product> listItems) {
        super(context, listItems);
    }

    @Override
    public int getImageResInt(Product item) {
        return 0;
    }

    @Override
    public String getImageResString(Product item) {
        return null;
    }

    @Override
    public String getTitle(Product item) {
        // Name and price are joined by a comma and a space, with the price passed through
        // Utility.roublyfy first.
        String title = item.getTitle() + ", " + Utility.roublyfy(item.getIiko_price());
        return title;
    }

    @Override
    public String getDescription(Product item) {
        String descr = item.getShort_description();
        // A null or empty short description is replaced by the app's default_size string resource.
        if(descr == null || descr.length() == 0) descr = PHApp.getContext().getString(R.string.default_size);
        return descr;
    }
}

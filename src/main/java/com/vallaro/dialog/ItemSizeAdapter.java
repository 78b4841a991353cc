package com.vallaro.dialog;

import android.content.Context;

import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

/**
 * Lists product sizes. For example, size 30 gives "30 " followed by the dictionary centimeter
 * postfix.
 */
public class ItemSizeAdapter extends ItemChooseAdapter<Product> {

    public ItemSizeAdapter(Context context, List<Product> listItems) {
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
        String size = item.getProduct_size() + " " + CacheResSingleton.getInstance().
                getDictionaryString(CacheResSingleton.buildLabelName("centimeter_postfix"));
        return size;
    }

    @Override
    public String getDescription(Product item) {
        // The description is always empty, never null.
        return "";
    }
}

/*
 * Adapts a list of products for the choice dialog by dough type: each row gets one of two fixed
 * title and help-text pairs from the dictionary. Which pair is used depends only on whether the
 * product's dough type is "pan", and no row gets an image.
 */
package com.vallaro.dialog;

import android.content.Context;

import com.vallaro.R;
import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

public class DoughAdapter extends ItemChooseAdapter<Product> {

    /**
     * Field initialisers run when the adapter is built, so all four dictionary strings are looked
     * up once per adapter and reused for every row.
     */
    private final String panTitle = CacheResSingleton.getInstance()
            .getDictionaryString("rest.product.list.choose_pan");
    private final String panDescr = CacheResSingleton.getInstance()
            .getDictionaryString("rest.product.list.choose_pan.help");
    private final int testoPan = R.drawable.testo_pan;

    private final String tradTitle = CacheResSingleton.getInstance().
            getDictionaryString("rest.product.list.choose_trad");
    private final String tradDescr = CacheResSingleton.getInstance()
            .getDictionaryString("rest.product.list.choose_trad.help");
    private final int testoTrad = R.drawable.testo_super;

    public DoughAdapter(Context context, List<Product> listItems) {
        super(context, listItems);
    }

    /**
     * Case-sensitive exact match, so any other dough type, including "PAN", gets the traditional
     * texts.
     */
    private boolean isPan(Product item) {
        return item.getDoughType().equals("pan");
    }

    /**
     * Gives 0 here and null from the string variant for every item, so this adapter supplies no
     * image either way.
     */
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
        return isPan(item) ? panTitle : tradTitle;
    }

    @Override
    public String getDescription(Product item) {
        return isPan(item) ? panDescr : tradDescr;
    }
}

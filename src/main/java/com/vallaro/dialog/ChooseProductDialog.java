/*
 * Shows a product list and adapter, both supplied by the caller, and reports picks to the given
 * listener. The dialog builds nothing itself: initItemsList is empty and createAdapter returns the
 * stored adapter unchanged.
 */
package com.vallaro.dialog;

import android.content.Context;
import android.widget.AdapterView;

import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.model.Products.Syntetic.Product;

import java.util.List;

public class ChooseProductDialog extends ItemChooseDialog<Product>
    implements AdapterView.OnItemClickListener{


    private ItemChooseAdapter<Product> adapter;

    public static ChooseProductDialog newInstance(List<Product> products, ItemChooseDialog.OnItemClickListener<Product>
            onItemClickListener, ItemChooseAdapter<Product> adapter){
        ChooseProductDialog fragment = new ChooseProductDialog();
        fragment.itemList = products;
        fragment.onItemClickListener = onItemClickListener;
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public void initItemsList(Context context) {

    }

    @Override
    protected ItemChooseAdapter<Product> createAdapter() {
        return adapter;
    }
}

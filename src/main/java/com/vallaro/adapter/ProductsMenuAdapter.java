/*
 * Binds products to rows through the RoboSpice OkHttp list adapter, which calls back for a bitmap
 * request per product and for new row views. createRequest downloads each product picture at the
 * requested size into a cache file named after the product id. createView builds ProductView rows
 * wired to the add-button listener set here.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.octo.android.robospice.request.okhttp.simple.OkHttpBitmapRequest;
import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.octo.android.robospice.spicelist.okhttp.OkHttpSpiceArrayAdapter;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.view.ProductView;

import java.io.File;
import java.util.ArrayList;

public class ProductsMenuAdapter extends OkHttpSpiceArrayAdapter<Product> {

    ProductView.ViewClickListener mAddBtnListener;

    public void setButtonClickListener(ProductView.ViewClickListener addClickListener) {
        mAddBtnListener = addClickListener;
    }

    public ProductsMenuAdapter(Context context, OkHttpBitmapSpiceManager spiceManagerBitmap, ArrayList<Product> products) {
        super(context,spiceManagerBitmap, products);
    }

    @Override
    public OkHttpBitmapRequest createRequest(Product product, int imageIndex, int requestImageWidth, int requestImageHeight) {
        // The product id in the file name keeps each product's thumbnail in its own file.
        File tempFile = new File(getContext().getCacheDir(),"THUMB_IMAGE_TEMP_"+product.getId());
        return new OkHttpBitmapRequest(product.getPic(),requestImageWidth,requestImageHeight,tempFile);
    }

    @Override
    public SpiceListItemView<Product> createView(Context context, ViewGroup parent) {
        ProductView view = new ProductView(getContext());
        // Only views created after setButtonClickListener get the listener, so set it before the
        // menu first renders.
        view.setButtonClickListener(mAddBtnListener);
        return view;
    }
}

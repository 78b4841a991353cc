/*
 * Binds modifiers to rows through the RoboSpice OkHttp list adapter, which asks this class for a
 * bitmap request for each modifier's picture and for a new row view. Each image is downloaded at
 * the requested size into a cache-directory file named after the modifier id. Every new
 * ModifierView gets the plus/minus listener set here.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.octo.android.robospice.request.okhttp.simple.OkHttpBitmapRequest;
import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.octo.android.robospice.spicelist.okhttp.OkHttpSpiceArrayAdapter;
import com.vallaro.model.Products.Modifier;
import com.vallaro.view.ModifierView;

import java.io.File;
import java.util.List;

public class ModifierAdapter extends OkHttpSpiceArrayAdapter<Modifier> {

    ModifierView.PlusMinusClickListener mBtnClickListener;

    public void setButtonClickListener(ModifierView.PlusMinusClickListener btnsClickListener) {
        mBtnClickListener = btnsClickListener;
    }

    public ModifierAdapter(Context context, OkHttpBitmapSpiceManager spiceManagerBitmap, List<Modifier> modifiers) {
        super(context,spiceManagerBitmap, modifiers);
    }

    @Override
    public OkHttpBitmapRequest createRequest(Modifier modifier, int imageIndex, int requestImageWidth, int requestImageHeight) {
        // The modifier id in the file name gives each modifier's thumbnail its own file.
        File tempFile = new File(getContext().getCacheDir(),"THUMB_IMAGE_TEMP_"+modifier.getId());
        return new OkHttpBitmapRequest(modifier.getPic(),requestImageWidth,requestImageHeight,tempFile);
    }

    @Override
    public SpiceListItemView<Modifier> createView(Context context, ViewGroup parent) {
        ModifierView view = new ModifierView(getContext());
        // Only views created after setButtonClickListener get the listener, so set it before the
        // list first renders.
        view.setButtonClickListener(mBtnClickListener);
        return view;
    }
}

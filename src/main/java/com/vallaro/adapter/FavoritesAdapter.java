/*
 * Feeds favourites into a RoboSpice list adapter that downloads each item's picture over OkHttp
 * and shows rows as FavoriteView. createRequest names the download's cache file after the
 * favourite id, so each favourite reuses its own temporary file. createView hands the add-button
 * listener to each new row.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.octo.android.robospice.request.okhttp.simple.OkHttpBitmapRequest;
import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.octo.android.robospice.spicelist.okhttp.OkHttpSpiceArrayAdapter;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.view.FavoriteView;

import java.io.File;
import java.util.ArrayList;

public class FavoritesAdapter extends OkHttpSpiceArrayAdapter<Favorite>
{

    /**
     * Must be set before rows are created, because createView copies the current value into each
     * new view; later changes reach only views created afterwards.
     */
    FavoriteView.ViewClickListener mAddBtnListener;
    public void setAddButtonClickListener(FavoriteView.ViewClickListener l){mAddBtnListener = l;}

    public FavoritesAdapter(Context context, OkHttpBitmapSpiceManager spiceManager, ArrayList<Favorite> favorites)
    {
        super(context, spiceManager, favorites);
    }

    @Override
    public OkHttpBitmapRequest createRequest(Favorite favorite, int imageIndex, int requestImageWidth, int requestImageHeight)
    {
        final File tempFile = new File(getContext().getCacheDir(), "THUMB_IMAGE_TEMP_" + favorite.getId());
        return new OkHttpBitmapRequest(favorite.getPic(), requestImageWidth, requestImageHeight, tempFile);
    }

    @Override
    public SpiceListItemView<Favorite> createView(Context context, ViewGroup parent)
    {
        FavoriteView view = new FavoriteView(getContext());
        view.setButtonClickListener(mAddBtnListener);
        return view;
    }
}

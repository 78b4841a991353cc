/*
 * Adapter for banner rows, each built around a GifImageView with a progress view. A file whose
 * path contains ".gif" is decoded at once into a GifDrawable. Any other file is loaded through
 * Picasso, and the progress view is hidden when that load succeeds. An optional fixed height is
 * applied to rows when they are inflated. The inner listener records image URIs so that a redraw
 * is requested only the first time each one arrives.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.vallaro.R;
import com.vallaro.model.Banners.Banner;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BannersAdapter extends ArrayAdapter<Banner> {

    Context mContext;
    private int layoutResourceID;
    /**
     * Points at the image view of the row most recently bound and is reassigned on every getView
     * call.
     */
    GifImageView bannerImage;
    List<Banner> bannerList;
    private LayoutInflater mInflater;
    /**
     * Zero or below keeps the height from the layout.
     */
    private int itemHeight;

    public BannersAdapter(Context context, int local_layoutResourceId, List<Banner> baseList) {

        super(context, local_layoutResourceId, baseList);
        this.mContext = context;
        this.layoutResourceID = local_layoutResourceId;
        this.bannerList = baseList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public Banner getItem(int position) {
        return bannerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {

            v = mInflater.inflate(layoutResourceID, parent, false);
            // Applied only to newly inflated rows, so recycled rows keep whatever height they were
            // created with.
            if (itemHeight > 0) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = itemHeight;
                v.setLayoutParams(lp);
            }
            bannerImage = (GifImageView) v.findViewById(R.id.bannerImage);
            // The tag holds the image view itself rather than a holder object.
            v.setTag(bannerImage);

        } else {
            bannerImage = (GifImageView) v.getTag();
        }


        // This is a substring test anywhere in the path, so "banner.gif?v=2" also takes the GIF
        // branch.
        if (getItem(position).getFile().contains(".gif")) {
            try {
                // A recycled row's earlier picture load must not overwrite the GIF.
                Picasso.with(getContext()).cancelRequest(bannerImage);
                // The string is passed to GifDrawable's String constructor. On an IOException the
                // failure is only logged, and the progress view stays visible.
                GifDrawable gd = new GifDrawable(getItem(position).getFile());
                bannerImage.setImageDrawable(gd);
                v.findViewById(R.id.progress).setVisibility(View.GONE);
            } catch (IOException e) {
                String msg = e.toString();
                Log.i("GifDrawable", msg);
            }

        } else {
            // Kept final so the Picasso callback can reach this row's progress view.
            final View finalConvertView = v;
            Picasso.with(getContext()).load(getItem(position).getFile())
                    .into(bannerImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The progress view is hidden only on success, so it stays visible if
                            // the load fails.
                            finalConvertView.findViewById(R.id.progress).setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }

        return v;
    }

    private class FirstDisplayListener {

        /**
         * Synchronized because image-load callbacks may arrive off the main thread.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                // A URI triggers a redraw only on its first non-null bitmap. Later loads of the
                // same URI are ignored.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    displayedImages.add(imageUri);
                    notifyDataSetChanged();
                }
            }
        }
    }
}

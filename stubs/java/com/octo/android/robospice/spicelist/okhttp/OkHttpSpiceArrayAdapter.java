// Replacement for RoboSpice's spicelist okhttp module's OkHttpSpiceArrayAdapter: rows come from createView, and each row's images are loaded through the bitmap manager with createRequest.
package com.octo.android.robospice.spicelist.okhttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.okhttp.simple.OkHttpBitmapRequest;
import com.octo.android.robospice.spicelist.SpiceListItemView;

import java.util.List;

public abstract class OkHttpSpiceArrayAdapter<T> extends ArrayAdapter<T> {

    private final OkHttpBitmapSpiceManager spiceManager;

    public OkHttpSpiceArrayAdapter(Context context, OkHttpBitmapSpiceManager spiceManager, List<T> objects) {
        super(context, 0, objects);
        this.spiceManager = spiceManager;
    }

    public abstract OkHttpBitmapRequest createRequest(T data, int imageIndex, int requestImageWidth, int requestImageHeight);

    public abstract SpiceListItemView<T> createView(Context context, ViewGroup parent);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        SpiceListItemView<T> row = convertView == null
                ? createView(getContext(), parent) : (SpiceListItemView<T>) convertView;
        T data = getItem(position);
        row.update(data);
        for (int i = 0; i < row.getImageViewCount(); i++) {
            loadImage(row, data, i);
        }
        return (View) row;
    }

    /** The image is set only if the row still shows the same item when it arrives. */
    private void loadImage(final SpiceListItemView<T> row, final T data, int imageIndex) {
        final ImageView imageView = row.getImageView(imageIndex);
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width == 0 || height == 0) {
            width = -1;
            height = -1;
        }
        spiceManager.execute(createRequest(data, imageIndex, width, height), new RequestListener<Bitmap>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Bitmap bitmap) {
                if (row.getData() == data) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}

// Replacement for RoboSpice's spicelist module's SpiceListItemView: a list row that shows one item and the image views to load for it.
package com.octo.android.robospice.spicelist;

import android.widget.ImageView;

public interface SpiceListItemView<T> {

    void update(T data);

    T getData();

    ImageView getImageView(int imageIndex);

    int getImageViewCount();
}

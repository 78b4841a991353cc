/*
 * Renders one Favorite as a row of a RoboSpice spice list, inflating the product-item layout into
 * itself. update binds name, short description and price, and tags the add button with the
 * favourite's id. A tap on that button passes the id back to the listener set through
 * setButtonClickListener. The list gets the row's single image view through getImageView and
 * getImageViewCount.
 */
package com.vallaro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.spicelist.SpiceListItemView;
import com.vallaro.R;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.singletons.CacheResSingleton;

public class FavoriteView extends LinearLayout implements SpiceListItemView<Favorite> {
    ViewClickListener addBtnListener;
    private Favorite mFavorite;
    private FavoriteHolder mFavoriteHolder;

    public void setButtonClickListener(ViewClickListener addClickListener) {
        addBtnListener = addClickListener;
    }

    public FavoriteView(Context context) {
        super(context);
        inflateView(context);
    }

    private void inflateView(Context context) {

        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.custom_product_item, this);

        mFavoriteHolder = new FavoriteHolder();
        mFavoriteHolder.ItemImage = (ImageView) findViewById(R.id.ivImage);
        mFavoriteHolder.ItemName = (TextView) findViewById(R.id.tvTitle);
        mFavoriteHolder.ItemDescription = (TextView) findViewById(R.id.tvDescription);
        mFavoriteHolder.ItemButtonAdd = (TextView) findViewById(R.id.btnAdd);
        mFavoriteHolder.ruble_sign = (TextView)findViewById(R.id.ruble_sign);
        // Set once at construction; update never changes it.
        mFavoriteHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
    }

    @Override
    public void update(Favorite _favorite) {
        mFavorite = _favorite;

        mFavoriteHolder.ItemName.setText(_favorite.getName());
        mFavoriteHolder.ItemDescription.setText(_favorite.getShort_description());
        // The price is shown as the button's text through String.valueOf, with the ruble label
        // beside it.
        mFavoriteHolder.ItemButtonAdd.setText(String.valueOf(_favorite.getPrice_with_modifiers()));
        // The id is kept on the button and read back on click, so a recycled row always reports
        // the favourite it was last bound to.
        mFavoriteHolder.ItemButtonAdd.setTag(_favorite.getId());
        mFavoriteHolder.ItemButtonAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The tag is cast to String, and a listener must have been set before the first
                // tap.
                FavoriteView.this.addBtnListener.onButtonAddClicked((String)v.getTag());
            }
        });
    }

    @Override
    public Favorite getData() {
        return mFavorite;
    }

    /**
     * imageIndex is ignored; getImageViewCount reports one image, so only index 0 is asked for.
     */
    @Override
    public ImageView getImageView(int imageIndex) {
        return mFavoriteHolder.ItemImage;
    }

    @Override
    public int getImageViewCount() {
        return 1;
    }

    public interface ViewClickListener {
        void onButtonAddClicked(String productId);
    }
    private class FavoriteHolder {
        ImageView ItemImage;
        TextView ItemName;
        TextView ItemDescription;
        TextView ItemButtonAdd;
        TextView ruble_sign;
    }
}

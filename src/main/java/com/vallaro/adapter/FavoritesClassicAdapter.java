/*
 * Shows favourites in a plain ArrayAdapter list. Each row gets the name, the short description,
 * the price on the add button, and a picture loaded by Picasso through a CropTransformation. Row
 * views are found once when a row is inflated and kept in a holder on the row's tag. The currency
 * label is set only at that moment, since it is the same for every row.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Favorites.Favorite;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.util.CropTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritesClassicAdapter extends ArrayAdapter<Favorite>
{

    private int layoutResourceID;
    private LayoutInflater mInflater;
    private Context mContext;
    List<Favorite> favoritesList;
    /**
     * Holder of the most recently bound row, reassigned on every getView call.
     */
    FavoritesItemHolder mFavoriteHolder;

    public FavoritesClassicAdapter(Context context, int layoutResourceID, List<Favorite> favorites)
    {
        super(context, layoutResourceID, favorites);
        mContext = context;
        this.layoutResourceID = layoutResourceID;
        this.favoritesList = favorites;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return favoritesList.size();
    }

    @Override
    public Favorite getItem(int position) {
        return favoritesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);

            mFavoriteHolder = new FavoritesItemHolder();
            mFavoriteHolder.ItemImage = (ImageView) convertView.findViewById(R.id.ivImage);
            mFavoriteHolder.ItemName = (TextView) convertView.findViewById(R.id.tvTitle);
            mFavoriteHolder.ItemDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            mFavoriteHolder.ItemButtonAdd = (TextView) convertView.findViewById(R.id.btnAdd);
            mFavoriteHolder.ruble_sign = (TextView) convertView.findViewById(R.id.ruble_sign);
            // Set only when the row is created, since the text does not depend on position; reused
            // rows keep it.
            mFavoriteHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign")));
            convertView.setTag(mFavoriteHolder);
        } else {
            mFavoriteHolder = (FavoritesItemHolder) convertView.getTag();
        }

        mFavoriteHolder.ItemName.setText(getItem(position).getName());
        mFavoriteHolder.ItemDescription.setText(getItem(position).getShort_description());
        // String.valueOf gives the plain number, with no currency text; the currency sign sits in
        // its own view.
        mFavoriteHolder.ItemButtonAdd.setText(String.valueOf(getItem(position).getPrice_with_modifiers()));


        final String uri = getItem(position).getPic();

        // Picasso ties the request to the ImageView, so loading into a reused row replaces the
        // request left from its earlier position.
        Picasso.with(getContext())
                .load(uri)
                .transform(new CropTransformation(0.7f,0.6f, CropTransformation.CropType.TOP, CropTransformation.CropWidthType.RIGHT))
                .into(mFavoriteHolder.ItemImage);

        return convertView;
    }

    private static class FavoritesItemHolder
    {
        ImageView ItemImage;
        TextView ItemName;
        TextView ItemDescription;
        TextView ItemButtonAdd;
        TextView ruble_sign;
    }
}

/*
 * Abstract list adapter that shows each item as a custom_dought_item row with an icon, an
 * uppercase title and an optional description. Subclasses decide what each item shows by supplying
 * its title, its description and an image, given as either a URL string or a resource id. getView
 * asks for these on each row and hides the parts that are missing. The adapter reads the list
 * passed to its constructor, and addAllItems refills that same list in place.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallaro.PHApp;
import com.vallaro.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class ItemChooseAdapter<T> extends ArrayAdapter<T> {
    protected  List<T> itemsList;
    private static final int layoutResourceID = R.layout.custom_dought_item;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Reassigned from the row's tag on each getView call, so it only refers to the row bound last.
     */
    ItemChooseAdapter<T>.DoughItemHolder doughHolder;

    public ItemChooseAdapter(Context context, List<T> listItems) {
        super(context, R.layout.custom_dought_item, listItems);
        mContext = context;
        // Kept by reference: addAllItems clears and refills this same list, so the caller's list
        // changes too.
        itemsList = listItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public T getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // On first use a row is inflated and its four child views are cached in a holder stored as
        // the view tag; recycled rows get the holder back from the tag.
        if (convertView == null ) {
            convertView = mInflater.inflate(layoutResourceID, parent, false);
            doughHolder = new DoughItemHolder();
            doughHolder.DoughIcon = (ImageView) convertView.findViewById(R.id.doughImage);
            doughHolder.DoughName = (TextView) convertView.findViewById(R.id.btnDough);
            doughHolder.DoughDescription = (TextView) convertView.findViewById(R.id.doughDiscription);
            doughHolder.DoughButton = convertView.findViewById(R.id.layoutDough);
            convertView.setTag(doughHolder);
        } else {
            doughHolder = (DoughItemHolder) convertView.getTag();
        }

        T item = getItem(position);
        // The context must be an Activity, or this cast throws ClassCastException; the font asset
        // is loaded again for every bound row.
        Typeface fontTypeface = Typeface.createFromAsset(((Activity) mContext).getAssets(), "fonts/RFGRegular.ttf");
        String imageResString = getImageResString(item);
        int imageResInt = getImageResInt(item);
        // Visibility is reset first because a recycled row may have had its icon hidden for an
        // earlier item.
        doughHolder.DoughIcon.setVisibility(View.VISIBLE);
        // A non-null URL string wins over the resource id, so a null string with id R.drawable.x
        // uses setImageResource, and a null string with id 0 hides the icon.
        if (imageResString != null) {
            Picasso.with(PHApp.getContext()).load(imageResString).into(doughHolder.DoughIcon);
        } else if (imageResInt != 0){
            doughHolder.DoughIcon.setImageResource(imageResInt);
        } else {
            doughHolder.DoughIcon.setVisibility(View.GONE);
        }
        doughHolder.DoughName.setText(getTitle(item));
        doughHolder.DoughName.setTypeface(fontTypeface);
        doughHolder.DoughName.setAllCaps(true);
        String description = getDescription(item);
        // A null or empty description hides the text view, so the row collapses to icon and title.
        if (description != null && description.length() > 0) {
            doughHolder.DoughDescription.setText(description);
            doughHolder.DoughDescription.setVisibility(View.VISIBLE);
        } else {
            doughHolder.DoughDescription.setVisibility(View.GONE);
        }
        // Stores the row position on the clickable layout, so a handler given that view can read
        // the row's position from its tag.
        doughHolder.DoughButton.setTag(position);
        return convertView;
    }

    protected abstract int getImageResInt(T item);

    protected abstract String getImageResString(T item);

    private class DoughItemHolder {
        ImageView DoughIcon;
        TextView DoughName;
        TextView DoughDescription;
        View DoughButton;

    }

    /**
     * Clears and then refills the constructor's list in place; listItems must be a different list,
     * because clearing that same list first would leave nothing to add back.
     */
    public void addAllItems(List<T> listItems) {
        itemsList.clear();
        itemsList.addAll(listItems);
        notifyDataSetChanged();
    }

    public abstract String getDescription(T item);

    public abstract String getTitle(T item);

}

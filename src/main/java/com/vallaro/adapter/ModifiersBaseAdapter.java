/*
 * Base list adapter for product modifiers that mixes two kinds of row: group headers and regular
 * modifier rows. getItemViewType picks the kind from each item's isSeparator flag, and
 * initGroupView builds the header rows. Subclasses supply getView for regular rows and call
 * initGroupView for headers, reading the list, layout id and inflater kept here.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Products.InternalModifier;
import com.vallaro.model.Products.InternalModifierGroup;
import com.vallaro.util.ViewHolder;

import java.util.List;

/**
 * ModifiersBaseAdapter
 * custom Adapter for ListView for product modifiers list
 */

public class ModifiersBaseAdapter extends ArrayAdapter<InternalModifier> {
    /**
     * The same list given to ArrayAdapter; counts and items are read from it directly.
     */
    protected List<InternalModifier> modifiersList;
    protected int layoutResourceID;
    protected LayoutInflater mInflater;
    protected static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    protected static final int ITEM_VIEW_TYPE_REGULAR = 2;

    public ModifiersBaseAdapter(Context context, int layoutResource, List<InternalModifier> modItems) {
        super(context,layoutResource, modItems);
        layoutResourceID = layoutResource;
        modifiersList = modItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return modifiersList.size();
    }

    @Override
    public InternalModifier getItem(final int position) {
        return modifiersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // isSeparator decides the view type, and so whether subclasses send the row through
        // initGroupView.
        final boolean isSection = getItem(position).isSeparator();
        return isSection ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }

    // view types are 1 and 2, so separators and regular rows are recycled separately
    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_REGULAR + 1;
    }

    /**
     * The item at this position must be an InternalModifierGroup, or the cast below throws; header
     * rows use the separator_recipe layout, not layoutResourceID.
     */
    protected View initGroupView(int position, View convertView, ViewGroup parent) {
        final InternalModifier item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.separator_recipe, parent, false);
            // The generic ViewHolder is stored once per inflated header and reused whenever the
            // row is recycled.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView header = (TextView)holder.findViewUsingId(R.id.header_view);
        String text = ((InternalModifierGroup) item).getGroupName();

        Log.e("GROUP",text);

        header.setText(text);

        return convertView;
    }
}

/*
 * Read-only form of the modifier list: regular rows show title, price and count with no buttons,
 * and group rows come from the base adapter's header builder. Its limit check matches
 * ModifiersClassicAdapter's. It counts every modifier, drops the first unit of each topping, and
 * compares the total against MAX_MODIFIER_SIZE.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Products.InternalModifier;
import com.vallaro.util.Utility;

import java.util.List;

public class ModifiersInfoAdapter extends ModifiersBaseAdapter {
    public static final int MAX_MODIFIER_SIZE = 5;

    public ModifiersInfoAdapter(Context context, int layoutResourceID, List<InternalModifier> modItems) {
        super(context, layoutResourceID, modItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_REGULAR) {
            convertView = initView(position, convertView, parent);
        }
        if (getItemViewType(position) == ITEM_VIEW_TYPE_SEPARATOR) {
            convertView = initGroupView(position, convertView, parent);
        }
        return convertView;
    }

    @NonNull
    private View initView(final int position, View convertView, ViewGroup parent) {
        ModifierItemHolder modHolder;
        if (convertView == null) {
            // layoutResourceID must contain the modifierTitle, modifierPrice and modifierCount
            // views, since the holder fields are used without checks below.
            convertView = mInflater.inflate(layoutResourceID, parent, false);
            modHolder = new ModifierItemHolder();
            modHolder.ItemName = (TextView) convertView.findViewById(R.id.modifierTitle);
            modHolder.ItemPrice = (TextView) convertView.findViewById(R.id.modifierPrice);
            modHolder.ItemCount = (TextView) convertView.findViewById(R.id.modifierCount);
            convertView.setTag(modHolder);
        } else {
            modHolder = (ModifierItemHolder) convertView.getTag();
        }
        // Odd rows get the gray background; even rows have none.
        if (position % 2 != 0) {
            convertView.setBackgroundResource(R.color.gray_overlay);
        } else {
            convertView.setBackgroundResource(0);
        }
        modHolder.ItemName.setText(getItem(position).getTitle());
        // When a linked modifier is present, its price is shown in place of the item's own.
        if (getItem(position).getLinked_modifier() != null) {
            modHolder.ItemPrice.setText(Utility.roublyfy(getItem(position).getLinked_modifier().getIiko_price()));
        } else {
            modHolder.ItemPrice.setText(Utility.roublyfy(getItem(position).getIiko_price()));
        }
        // The count is shown as plain integer text, so 3 becomes "3".
        modHolder.ItemCount.setText(Integer.toString(getItem(position).getCount()));
        return convertView;
    }
    /**
     * Example: a list holding only toppings at count 1 sums to 0, so adding is still allowed.
     */
    boolean isAddingAvailable() {
        int addedModifiers = 0;
        for (InternalModifier itModifier : modifiersList) {
            int count = itModifier.getCount();
            if (itModifier.isTopping()) {
                count = Math.max(0, count -1);
            }
            addedModifiers += count;
        }
        return addedModifiers < MAX_MODIFIER_SIZE;
    }

    private static class ModifierItemHolder {
        TextView ItemName;
        TextView ItemPrice;
        TextView ItemCount;

    }
}

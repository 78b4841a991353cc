/*
 * Shows modifier rows with a price, a count and plus/minus buttons, and uses the base adapter's
 * header rows for groups. Pressing a button changes that modifier's count, tells the listener
 * given to setButtonClickListener, and redraws the list. Plus only works while isAddingAvailable
 * finds fewer than MAX_MODIFIER_SIZE added units across the whole list, where the first unit of
 * each topping does not count.
 */
package com.vallaro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Products.InternalModifier;
import com.vallaro.util.Utility;

import java.util.List;

public class ModifiersClassicAdapter extends ModifiersBaseAdapter {
    /**
     * The limit applies to the sum over all modifiers in the list, not to each modifier.
     */
    public static final int MAX_MODIFIER_SIZE = 5;
    /**
     * Must be set before any button is tapped, because both click handlers call it directly.
     */
    private PlusMinusClickListener mBtnClickListener;

    public void setButtonClickListener(PlusMinusClickListener addClickListener) {
        mBtnClickListener = addClickListener;
    }

    public ModifiersClassicAdapter(Context context, int layoutResourceID, List<InternalModifier> modItems) {
        super(context, layoutResourceID, modItems);
        this.layoutResourceID = layoutResourceID;
        this.modifiersList = modItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type picks the builder, and because getViewTypeCount keeps the two types apart,
        // any recycled view passed in matches that type.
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
            convertView = mInflater.inflate(layoutResourceID, parent, false);
            modHolder = new ModifierItemHolder();
            modHolder.ItemName = (TextView) convertView.findViewById(R.id.modifierTitle);
            modHolder.ItemPrice = (TextView) convertView.findViewById(R.id.modifierPrice);
            modHolder.ButtonMinus = (Button) convertView.findViewById(R.id.btnModMinus);
            modHolder.ItemCount = (TextView) convertView.findViewById(R.id.modifierCount);
            modHolder.ButtonPlus = (Button) convertView.findViewById(R.id.btnModPlus);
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
        modHolder.ItemCount.setText(Integer.toString(getItem(position).getCount()));
        // Listeners are attached again on each bind so they capture this row's position and
        // replace those left on a recycled row.
        modHolder.ButtonMinus.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         getItem(position).decrease();
                                                         // After the count changes, the listener is told
                                                         // first and the list is redrawn afterwards, so the
                                                         // new count shows on screen.
                                                         mBtnClickListener.onModifiersCountChanged();
                                                         notifyDataSetChanged();
                                                     }
                                                 });
                modHolder.ButtonPlus.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // Example: a topping at count 2 and a plain modifier
                                                         // at count 3 sum to 1 + 3 = 4, under 5, so one more
                                                         // tap is allowed; the total then reaches 5 and
                                                         // further plus taps do nothing.
                                                         if (isAddingAvailable()) {
                                                             getItem(position).increase();
                                                             mBtnClickListener.onModifiersCountChanged();
                                                             notifyDataSetChanged();
                                                         }
                                                     }
                                                 });
        return convertView;
    }
    /**
     * Sums the counts of every item in the list and takes one off each topping; Math.max keeps a
     * topping at count 0 from adding -1.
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
        Button ButtonMinus;
        Button ButtonPlus;
        TextView ItemCount;

    }
    /**
     * Fired after any count change made with a row's buttons; it passes no arguments, so receivers
     * read the counts from the list.
     */
    public interface PlusMinusClickListener {
        void onModifiersCountChanged();
    }
}

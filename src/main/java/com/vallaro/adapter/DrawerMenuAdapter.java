/*
 * Builds navigation drawer rows from menu items whose concrete type decides what is shown. Each
 * getView call inflates a fresh row from the layout the item names and sets the item name in the
 * asset font. It then fills extra views by type: a fixed icon for plain entries, a phone and
 * account icon for the account entry, and either right-hand text or a spinner for right-text
 * entries. Rows are never reused, so no view state carries over between items.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.AbstractDrawerMenuItem;
import com.vallaro.model.AccountDrawerMenuItem;
import com.vallaro.model.DrawerMenuItem;
import com.vallaro.model.RightTextDrawerMenuItem;

import java.util.List;

public class DrawerMenuAdapter extends ArrayAdapter<AbstractDrawerMenuItem>
{
    List<AbstractDrawerMenuItem> drawerItemList;

    private LayoutInflater mInflater;
    private Context mContext;
    public DrawerMenuAdapter(Context context, List<AbstractDrawerMenuItem> items)
    {
        // Resource 0 is passed because each item supplies its own layout through getLayoutId, and
        // getView does its own inflation.
        super(context, 0, items);
        mContext = context;
        drawerItemList = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return drawerItemList.size();
    }

    @Override
    public AbstractDrawerMenuItem getItem(int position)
    {
        return drawerItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AbstractDrawerMenuItem drawerItem = getItem(position);

        // convertView is ignored. Inflating per item keeps rows correct when neighbouring items
        // use different layouts. Every layout must contain drawer_itemName.
        View view = mInflater.inflate(drawerItem.getLayoutId(), parent, false);
        TextView itemNameTextView = (TextView) view.findViewById(R.id.drawer_itemName);
        // The context is cast to Activity to reach its assets, so the adapter must be built with
        // an Activity context.
        Typeface fontTypeface = Typeface.createFromAsset(((Activity) mContext).getAssets(),"fonts/RFGRegular.ttf");
        itemNameTextView.setTypeface(fontTypeface);
        itemNameTextView.setText(drawerItem.getItemName());

        // Each branch looks up only views its item type's layout must contain. An item matching
        // none of the three types shows just its name.
        if (drawerItem instanceof DrawerMenuItem)
        {
            DrawerMenuItem item = (DrawerMenuItem)drawerItem;
            ImageView ItemIcon = (ImageView) view.findViewById(R.id.drawer_icon);
            ItemIcon.setImageDrawable(view.getResources().getDrawable(item.getImgResID()));
        }
        else if (drawerItem instanceof AccountDrawerMenuItem)
        {
            AccountDrawerMenuItem item = (AccountDrawerMenuItem)drawerItem;
            ImageView userImage = (ImageView) view.findViewById(R.id.drawer_icon);
            TextView accountPhone = (TextView) view.findViewById(R.id.drawer_account_phone);
            // Without customer data the phone line is hidden and the default account icon is
            // shown. With data the phone is shown, and a non-null user image gives the icon view a
            // fixed background colour instead of the default icon.
            if (item.getCustomerData() != null)
            {
                accountPhone.setText(item.getCustomerData().getPhone());
                accountPhone.setVisibility(View.VISIBLE);
                if (item.getCustomerData().getUserImage() != null)
                    userImage.setBackgroundColor(0xFFFF6E00);
                else
                    userImage.setImageResource(R.drawable.ic_account);
            }
            else
            {
                accountPhone.setVisibility(View.GONE);
                userImage.setImageResource(R.drawable.ic_account);
            }

        }
        else if (drawerItem instanceof RightTextDrawerMenuItem)
        {
            RightTextDrawerMenuItem item = (RightTextDrawerMenuItem)drawerItem;
            String rightText = item.getRightText();
            TextView rightTextView = (TextView) view.findViewById(R.id.drawer_right_text);
            ProgressBar rightProgressView = (ProgressBar) view.findViewById(R.id.drawer_right_progress);
            // A null right text shows the spinner in its place. Any non-null text, even an empty
            // one, hides the spinner and shows the text.
            if (rightText != null)
            {
                rightTextView.setText(rightText);
                rightTextView.setVisibility(View.VISIBLE);
                rightProgressView.setVisibility(View.GONE);
            }
            else
            {
                rightTextView.setVisibility(View.GONE);
                rightProgressView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    private class DrawerItemHolder
    {
        TextView ItemName;
        ImageView icon;
    }
}

/*
 * Adapter that lists addresses, with each row showing the full address text and an optional
 * delivery button. A tap on the button sends that address's id to the ViewClickListener. Count and
 * items are read straight from the list given to the constructor. The button-visibility flag is
 * checked on every bind, so it affects rows as they are redrawn.
 */
package com.vallaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.model.Addresses.Address;
import com.vallaro.singletons.CacheResSingleton;

import java.util.List;

public class AddressViewAdapter extends ArrayAdapter<Address> {

    private Context mContext;
    private static final int layoutResID = R.layout.custom_address_item;
    /**
     * Reassigned on every getView call to the current row's holder, so it holds no lasting per-row
     * state.
     */
    AddressHolder addressHolder;
    List<Address> mAddressList;
    ViewClickListener addressClickListener;
    boolean isAddressButtonVisible = true;
    private LayoutInflater mInflater;

    public void setAddressClickListener(ViewClickListener _addressClickListener) {

        this.addressClickListener = _addressClickListener;
    }

    public AddressViewAdapter(Context context, List<Address> addresses) {
        super(context, layoutResID, addresses);
        mContext = context;
        // Kept so that getCount and getItem read the same list the caller owns. Changes the caller
        // makes appear after notifyDataSetChanged.
        mAddressList = addresses;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setAddressButtonVisibility(boolean is_visible){
        isAddressButtonVisible = is_visible;
    }

    public interface ViewClickListener {

        void onAddressClicked(String addressId);
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    @Override
    public Address getItem(int position) {
        return mAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            v = mInflater.inflate(layoutResID, parent, false);

            addressHolder = new AddressHolder();

            addressHolder.addressText = (TextView) v.findViewById(R.id.addressTitle);
            addressHolder.addressButton = (Button) v.findViewById(R.id.addressButton);
            // The button label is the same on every row, so it is set once when the row is
            // inflated.
            addressHolder.addressButton.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("address_delivery")));
            v.setTag(addressHolder);

        } else {
            addressHolder = (AddressHolder) v.getTag();
        }

        // The context is cast to Activity, so the adapter must be built with an Activity. The font
        // is loaded on each bind.
        Typeface font = Typeface.createFromAsset(((Activity) mContext).getAssets(), "fonts/RFGRegular.ttf");
        addressHolder.addressText.setTypeface(font);
        addressHolder.addressText.setText(getItem(position).getFull_address());
        
        if(isAddressButtonVisible){
            addressHolder.addressButton.setVisibility(View.VISIBLE);
            addressHolder.addressButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is captured when the row is bound. The listener is called
                    // without a null check, so setAddressClickListener must run before any button
                    // is tapped.
                    addressClickListener.onAddressClicked(getItem(position).getId());
                }
            });
        } else
            addressHolder.addressButton.setVisibility(View.GONE);

        return v;
    }

    private static class AddressHolder {

        TextView addressText;
        Button addressButton;

    }
}

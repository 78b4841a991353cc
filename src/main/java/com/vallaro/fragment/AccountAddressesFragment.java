/*
 * Lists the user's saved addresses inside the account screen and lets each one be edited, deleted
 * or chosen as the delivery address for an order. onCreateView builds the add button and an empty
 * adapter. loadData, an override of the base fragment's hook, requests the addresses.
 * AddressesRequestListener then stores the list in AddressesSingleton, refills the adapter and
 * reports the count and measured height to accountFragment. Row buttons reach AddrClickListener,
 * which forwards to orderToAddress, performEditAddress or performRemovingAddress. A confirmed
 * delete reloads the list through loadData. The listener uses views and the adapter created in
 * onCreateView, so that method must have run before a response arrives.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.PHApp;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.Addresses.AddressesResponse;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.DeleteAddressRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountAddressesFragment extends  AccountSubFragment {
    /**
     * Created once in setAdapter. Each response clears and refills it rather than replacing it.
     */
    AccountAddressViewAdapter mAddressAdapter;
    LinearListView addressList;
    /**
     * Also read after layout, where its height is added into the fragment height.
     */
    Button accountBtnAddAddress;

    public static AccountAddressesFragment newInstance() {
        AccountAddressesFragment fragment = new AccountAddressesFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_addresses,container,false);

        addressList = (LinearListView)view.findViewById(R.id.address_list);
        accountBtnAddAddress=(Button)view.findViewById(R.id.accountBtnAddAddress);
        // The font is loaded from assets each time the view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RFGRegular.ttf");
        accountBtnAddAddress.setTypeface(tf);
        accountBtnAddAddress.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("acc_btn_add_addresses")));
        accountBtnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // accountFragment comes from the base class; the addresses entry is set as its
                // default before this screen is left.
                accountFragment.setDefaultChosenItem(NavigationPoint.ACCOUNT_ADDRESSES);
                // The literal string "null" is passed as the id for a new address, where
                // performEditAddress passes a real id.
                Fragment fragment = AddressDetailsFragment.newInstance("null");

                // In tablet or order mode the form opens in the right drawer, which requires the
                // activity to be an ApplicationRootActivity. Otherwise it replaces the current
                // fragment.
                if (((IFragmentActivity)getActivity()).isTabletOrOrderActivated()) {
                    ((ApplicationRootActivity) getActivity()).setRightDrawerItem(fragment, "addressFrag");
                } else {
                    ((IFragmentActivity) getActivity()).replaceFragment(fragment, "addressFrag");
                }

            }
        });
        // The list starts empty and rows appear only after a loadData response.
        setAdapter();

        return view;
    }

    @Override
    public void loadData() {
        // The response goes to AddressesRequestListener, which refreshes the adapter and the
        // parent's count and height.
        AddressesSingleton.getInstance().performAddressesRequest(new AddressesRequestListener());
    }

    private void setAdapter() {
        // Backed by a new empty ArrayList. AddrClickListener routes row button presses back into
        // this fragment.
        mAddressAdapter  = new AccountAddressViewAdapter(getActivity(), new ArrayList<Address>(),new
                AddrClickListener());
        addressList.setAdapter(mAddressAdapter);
    }
    /**
     * Selects the address for delivery and then opens MakeOrderActivity. If an order method was
     * already chosen, the user must first confirm a warning. Confirming resets that choice and,
     * after the selection, opens the activity with NAVIGATE_TO_BASKET set. Without a prior choice
     * the selection runs at once and the extra is not added. Both paths use
     * FLAG_ACTIVITY_CLEAR_TOP, so a MakeOrderActivity already in the task is reused and the
     * activities above it are closed.
     */
    void orderToAddress(final Address address) {

        if(AddressesSingleton.getInstance().isOrderMethodChosen()) {
            OkCancelDialogFragment changeAddressDialog = OkCancelDialogFragment.newInstance
                    (CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("msg_change_address_warn")));
            changeAddressDialog.setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
                @Override
                public void onPositiveDialogClicked() {
                    AddressesSingleton.getInstance().setOrderMethodChosen(false);
                    AddressesSingleton.getInstance().selectDeliveryAddress(address, true, new AddressesSingleton.IUICallback() {
                        @Override
                        public void onSuccess() {
                            // The user may have left the screen before the selection came back.
                            if (getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(PHApp.getContext(), MakeOrderActivity.class);
                            intent.putExtra(MakeOrderActivity.NAVIGATE_TO_BASKET, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().overridePendingTransition(-1, -1);
                            getActivity().startActivity(intent);
                        }
                    });
                }

                // Declining leaves the current address and order method as they were.
                @Override
                public void onNegativeDialogClicked() {

                }
            });
            changeAddressDialog.show(getFragmentManager(),"changeAddressDialog");
        } else {
            AddressesSingleton.getInstance().selectDeliveryAddress(address,true, new AddressesSingleton.IUICallback() {
                @Override
                public void onSuccess() {
                    // The user may have left the screen before the selection came back.
                    if (getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(PHApp.getContext(), MakeOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().overridePendingTransition(-1, -1);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    private void performEditAddress(Address address) {
        // Editing always uses replaceFragment and does not make the tablet or order-mode check
        // that the add button makes.
        Fragment fragment = AddressDetailsFragment.newInstance(address.getId());
        ((IFragmentActivity)getActivity()).replaceFragment(fragment, "addressFrag");
    }

    private void performRemovingAddress(final Address address) {
        // The address name is passed to the dialog's factory. The message and both button texts
        // are then set separately from the dictionary.
        OkCancelDialogFragment fragment = OkCancelDialogFragment.newInstance(address.getName());
        fragment.setMessage(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("address_delete_are_you_sure_message")));
        fragment.setOkButtonText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delete_address_ok_button")));
        fragment.setCancelButtonText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("delete_address_cancel_button")));
        fragment.setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
            @Override
            public void onPositiveDialogClicked() {
                // The request deletes by address_id, not by the id that performEditAddress passes
                // to the details form.
                DeleteAddressRequest request = new DeleteAddressRequest(address.getAddress_id());
                // There is no cache key and the duration is ALWAYS_EXPIRED, so the result always
                // comes from the network and is not cached.
                RequestSender.getInstance().getSpiceManager().executeWithProgress(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<StatusErrors>() {
                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        BasketSingleton.getInstance().toastFailureRequest(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(final StatusErrors status) {
                        // There are three outcomes: a null response, a response with errors, or
                        // success. Only success reloads the list.
                        if (status == null) {
                            BasketSingleton.getInstance().toastSuccessNullRequest();
                        } else {
                            if (!status.isOK()) {
                                BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
                            } else {
                                // Both calls need the activity; the second also casts it to
                                // ApplicationRootActivity.
                                if(getActivity() != null) {
                                    loadData();
                                    ((ApplicationRootActivity)getActivity()).reloadMenuItemsCountForTablet();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onNegativeDialogClicked() {

            }
        });
        fragment.show(getFragmentManager(), "OkCancelDialogFragment");
    }

    /**
     * Bridges the adapter's row buttons to the fragment's private actions.
     */
    private class AddrClickListener implements AddressClickListener {
        @Override
        public void onRemoveAddressClicked(Address address) {
            performRemovingAddress(address);
        }

        @Override
        public void onEditAddressClicked(Address address) {
            performEditAddress(address);
        }

        @Override
        public void onOrderToAddressClicked(Address address) {
            orderToAddress(address);
        }
    }

    /**
     * At most one row, the one at chosenPosition, shows its buttons layout. Tapping a row's text
     * makes that row the chosen one and redraws the list. For example, with three addresses none
     * are expanded until a tap on the second sets chosenPosition to 1.
     */
    class AccountAddressViewAdapter extends ArrayAdapter<Address> {

        public static final int layoutId = R.layout.account_address_item;
        /**
         * -1 matches no position, so no row is expanded.
         */
        private int chosenPosition = -1;
        private LayoutInflater mInflater;
        private AddressClickListener addressClickListener;

        /**
         * A single field that is overwritten on every getView call; it only refers to the row
         * currently being bound.
         */
        AddressHolder holder;

        /**
         * Called by the response listener right after clear. With one address chosenPosition
         * becomes 0; with zero or two or more it resets to -1, so each reload drops any earlier
         * expansion.
         */
        @Override
        public void addAll(@NonNull Collection<? extends Address> collection) {
            super.addAll(collection);

            // A single address is expanded right away
            if (getCount() == 1) {
                chosenPosition = 0;
            } else {
                chosenPosition = -1;
            }
        }

        private class AddressHolder {
            TextView addressText;
            TextView addressName;
            View removeAddressButton;
            View editAddressButton;
            View orderToAddressButton;
            View textLayout;
            View buttonsLayout;
        }

        public AccountAddressViewAdapter(Context context, List<Address> objects, AddressClickListener addressClickListener) {
            super(context, layoutId, objects);
            this.addressClickListener = addressClickListener;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and searched. Recycled rows reuse the holder kept in
            // their tag, so the order button label is set once per inflated view.
            if (convertView == null) {
                convertView = mInflater.inflate(layoutId, parent, false);

                holder = new AddressHolder();
                holder.addressText = (TextView) convertView.findViewById(R.id.addressTitle);
                holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
                holder.removeAddressButton = convertView.findViewById(R.id.remove_button);
                holder.editAddressButton = convertView.findViewById(R.id.edit_button);
                holder.orderToAddressButton = convertView.findViewById(R.id.order_to_address_button);
                ((TextView)holder.orderToAddressButton).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("order_to_this_address")));
                holder.textLayout = convertView.findViewById(R.id.text_layout);
                holder.buttonsLayout = convertView.findViewById(R.id.buttons_layout);
                convertView.setTag(holder);
            } else {
                holder = (AddressHolder) convertView.getTag();
            }

            // The font is read from assets on every bind, not once per view.
            Typeface fontTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RFGRegular.ttf");
            holder.addressText.setTypeface(fontTypeface);
            holder.addressName.setTypeface(fontTypeface);

            final Address address = getItem(position);
            holder.addressText.setText(address.getFull_address());
            holder.addressName.setText(address.getName());

            // Listeners are set on every bind because a recycled view may now show another
            // address. Each listener captures this row's address.
            holder.removeAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressClickListener.onRemoveAddressClicked(address);
                }
            });

            holder.editAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressClickListener.onEditAddressClicked(address);
                }
            });

            holder.orderToAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addressClickListener.onOrderToAddressClicked(address);
                }
            });

            // Visibility is set both ways because a recycled view may still carry an earlier row's
            // state.
            holder.buttonsLayout.setVisibility(chosenPosition == position ? View.VISIBLE : View.GONE);

            holder.textLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every visible row, so the previously chosen row
                    // collapses. Tapping the row that is already chosen keeps it expanded.
                    chosenPosition = position;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Row actions, implemented by AddrClickListener.
     */
    private interface AddressClickListener {
        void onRemoveAddressClicked(Address address);
        void onEditAddressClicked(Address address);
        void onOrderToAddressClicked(Address address);
    }

    public class AddressesRequestListener implements RequestListener<AddressesResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            BasketSingleton.getInstance().toastFailureRequest(e);
        }

        @Override
        public void onRequestSuccess(final AddressesResponse address_list_response) {
            // A detached fragment is handled like a null response: a toast is shown and nothing is
            // updated, since the later steps need the activity and its resources.
            if (address_list_response == null || getActivity() == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            } else if (!address_list_response.isOK()) {
                BasketSingleton.getInstance().toastSuccessStatusRequest(address_list_response);
            } else {
                // The same list goes to AddressesSingleton and the adapter. addAll copies the
                // elements into the adapter's own backing list from setAdapter.
                ArrayList<Address> addresses = address_list_response.getAddresses();
                AddressesSingleton.getInstance().setAddresses(addresses);
                mAddressAdapter.clear();
                mAddressAdapter.addAll(addresses);

                // Reports how many addresses there are to the parent account fragment.
                accountFragment.setTabItemCount(AccountAddressesFragment.this, addresses.size());

                // Read before posting and added to the measured height together with the button.
                final int buttonsLayoutHeight = getResources().getDimensionPixelSize(R.dimen.buttons_layout_height);
                // post defers the measurement until after layout, so getHeight reflects the
                // refilled list. For example, a 300 px list, a 48 px button and a 120 px dimension
                // give 468 px, plus 17 dp converted to pixels.
                addressList.post(new Runnable() {
                    @Override
                    public void run() {
                        accountFragment.setFragmentHeight(AccountAddressesFragment.this,
                                addressList.getHeight() + accountBtnAddAddress.getHeight()+ buttonsLayoutHeight + Utility.dpToPx(getActivity(), 17));
                    }
                });
            }
        }


    }
}

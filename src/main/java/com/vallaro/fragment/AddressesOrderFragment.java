/*
 * Acts as the delivery-address step of ordering: it asks AddressesSingleton for the addresses and
 * then places two children in one container. These are an order-type AddressesFragment list and an
 * AddressDetailsFragment form. Only one of the two is visible at a time; the reply decides which,
 * and changeFragment swaps them later. changeFragment relies on showAddressFragments having run
 * first, because that method sets the child manager and both children.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.R;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.model.Addresses.AddressesResponse;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.singletons.AddressesSingleton;

public class AddressesOrderFragment extends Fragment implements IStepFragment{

    private AddressesFragment addressListFragment;
    private AddressDetailsFragment addAddressFragment;

    private boolean isShort;

    /**
     * Holds a different key string from AddressesFragment.IS_SHORT, so the value is passed on to
     * the children explicitly.
     */
    public static final String IS_SHORT = "is_short";

    public static AddressesOrderFragment newInstance(boolean isShort) {
        AddressesOrderFragment fragment = new AddressesOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_SHORT, isShort);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.addresses_order_layout, container, false);

        // Looked up before the request starts, because the reply's callback hides it.
        progressLayout = root.findViewById(R.id.progress_layout);

        // Defaults to false when the fragment was created without arguments.
        isShort = getArguments() != null ? getArguments().getBoolean(IS_SHORT) : false;

        AddressesSingleton.getInstance().performAddressesRequest(new RequestListener<AddressesResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed request goes straight to the add-address form, unless the fragment is
                // detached.
                if (getActivity() != null) {
                    showAddressFragments(false);
                }
            }

            @Override
            public void onRequestSuccess(AddressesResponse addressesResponse) {
                if (getActivity() != null) {
                    // An empty list gives false, so the form is shown alone and built with
                    // NO_ADDRESSES_CHOOSE_TYPE.
                    boolean hasAddresses = addressesResponse.getAddresses().size() > 0;
                    showAddressFragments(hasAddresses);
                }
            }
        });

        return root;
    }

    private Handler handler = new Handler();
    private View progressLayout;

    private void showAddressFragments(boolean hasAddresses) {

        // The progress layout is hidden 200 ms later through the handler created with the
        // fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 200);

        // The list child always uses ORDER_TYPE with CATEGORIES as its destination, so a row click
        // pops back to the order method screen.
        addressListFragment = AddressesFragment.newInstance(NavigationPoint.CATEGORIES, AddressesFragment.ORDER_TYPE, isShort);
        addAddressFragment = AddressDetailsFragment.newInstance("null",
                hasAddresses ? AddressDetailsFragment.HAS_ADDRESSES_CHOOSE_TYPE : AddressDetailsFragment.NO_ADDRESSES_CHOOSE_TYPE, isShort);

        addressListFragment.setParentFragment(this);
        addAddressFragment.setParentFragment(this);

        childFragmentManager = getChildFragmentManager();
        FragmentTransaction trans =  childFragmentManager.beginTransaction();
        // replace drops the children a recreated view finds restored in the container.
        trans.replace(R.id.fragment_layout, addressListFragment).add(R.id.fragment_layout, addAddressFragment);
        // Remembers which child is visible so changeFragment can flip to the other.
        addressListShown = hasAddresses;
        if (hasAddresses) {
            trans .show(addressListFragment);
            trans .hide(addAddressFragment);
        } else {
            trans .hide(addressListFragment);
            trans .show(addAddressFragment);
        }
        // The reply can come after the activity saved its state.
        trans.commitAllowingStateLoss();
    }

    private boolean addressListShown;
    private FragmentManager childFragmentManager;

    /**
     * Uses commit, not commitAllowingStateLoss, so it must be called before the activity saves its
     * state.
     */
    public void changeFragment() {
        addressListShown = !addressListShown;
        FragmentTransaction trans =  childFragmentManager.beginTransaction();
        if (addressListShown) {
            trans .show(addressListFragment);
            trans .hide(addAddressFragment);
        } else{
            trans .hide(addressListFragment);
            trans .show(addAddressFragment);
        }
        trans.commit();
    }

    /**
     * Same delivery step that the list child reports.
     */
    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.DeliveryStep;
    }
}

/*
 * Shows two tabs for choosing how an order is received, a restaurant list and an address list,
 * hosted as child fragments and switched by a radio group. newInstance stores the delivery flag
 * and the short flag in the arguments. onCreateView recovers both children or creates them and
 * hands them to the host activity, then wires the radio group so checking a button shows one child
 * and hides the other. onSaveInstanceState records both children in the child fragment manager so
 * a recreated instance finds them again instead of creating a second pair.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.singletons.CacheResSingleton;

import java.util.Arrays;

public class OrderDeliveryFragment extends Fragment {
    public static final String IS_DELIVERY_KEY = "is_delivery";
    public static final String IS_SHORT = "is_short";
    /**
     * Bundle keys under which the child manager saves and restores references to the two tab
     * fragments.
     */
    private static final String RESTAURANT_TAB = "restaurant_tab", ADDRESS_TAB = "address_tab";
    /**
     * Always set together, so a null restaurantFragment means neither tab exists yet; the fields
     * live as long as the fragment instance, not just its view.
     */
    private Fragment restaurantFragment, addressFragment;

    /**
     * Full-size variant: isShort defaults to false.
     */
    public static Fragment newInstance(boolean delivery) {
        return newInstance(delivery, false);
    }

    public static Fragment newInstance(boolean delivery, boolean isShort){
        OrderDeliveryFragment fragment = new OrderDeliveryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_DELIVERY_KEY, delivery);
        args.putBoolean(IS_SHORT, isShort);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_delivery_view, container, false);
        RadioGroup tabGroup = (RadioGroup)rootView.findViewById(R.id.tabGroup);
        RadioButton restaurantButton = (RadioButton)rootView.findViewById(R.id.restaurantButton);
        restaurantButton.setText(
            CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("restaurant_delivery")));
        RadioButton addressButton = (RadioButton)rootView.findViewById(R.id.addressButton);
        addressButton.setText(
            CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("address_delivery")));

        boolean isShort = false;
        Bundle args = getArguments();
        // Without arguments isShort stays false; the value is passed on to both tab fragments.
        if (args != null ){
            isShort = args.getBoolean(IS_SHORT);
        }

        final FragmentManager childFragmentManager = this.getChildFragmentManager();
        // Back from the address form the child manager still holds the tabs added the first time;
        // a recreated fragment takes up the tabs its child manager restored.
        if (restaurantFragment == null && savedInstanceState != null) {
            restaurantFragment = childFragmentManager.getFragment(savedInstanceState, RESTAURANT_TAB);
            addressFragment = childFragmentManager.getFragment(savedInstanceState, ADDRESS_TAB);
        }
        // Reached only when neither the fields nor the saved state supplied the tabs; both are
        // created and added to the child manager in one call through the host activity.
        if (restaurantFragment == null) {
            restaurantFragment = RestaurantsFragment.newInstance(
                NavigationPoint.CATEGORIES, RestaurantsFragment.ORDER_TYPE, false, isShort);
            addressFragment = AddressesFragment.newInstance(
                NavigationPoint.CATEGORIES, AddressesFragment.ORDER_TYPE, isShort);
            ((IFragmentActivity)getActivity()).addFragments(
                Arrays.asList(restaurantFragment, addressFragment), childFragmentManager );
        }

        tabGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        FragmentTransaction ft = childFragmentManager.beginTransaction();

                        // Any id other than the restaurant button shows the address tab.
                        Fragment toShow = checkedId ==  R.id.restaurantButton ? restaurantFragment : addressFragment;
                        Fragment toHide = checkedId == R.id.restaurantButton ? addressFragment : restaurantFragment;

                        ft.show(toShow).hide(toHide).commit();
                    }
                });

        // Only an explicit false for IS_DELIVERY_KEY checks the restaurant tab; missing arguments
        // or true check the address tab. This runs after the listener is set, so the check change
        // shows the matching tab and hides the other.
        if (args != null && !args.getBoolean(IS_DELIVERY_KEY)){
            restaurantButton.setChecked(true);
        }else{
            addressButton.setChecked(true);
        }


        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both tabs exist or neither does, so one null check covers both puts.
        if (restaurantFragment != null) {
            getChildFragmentManager().putFragment(outState, RESTAURANT_TAB, restaurantFragment);
            getChildFragmentManager().putFragment(outState, ADDRESS_TAB, addressFragment);
        }
    }
}

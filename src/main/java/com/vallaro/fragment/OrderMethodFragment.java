/*
 * First order step: the user picks delivery to an address or pickup at a restaurant, sees the
 * current choice, and moves on to the basket. Both choice buttons share DeliveryListener, which
 * opens OrderDeliveryFragment on the tab matching the clicked button and passes isShort through.
 * onResume reads the chosen delivery type and the chosen restaurant or address from
 * AddressesSingleton each time the screen returns and fills the summary from them. The summary and
 * the next-step button stay hidden until a choice exists. The next-step button clears the back
 * stack and replaces this screen with the basket. getFragmentStep and getChainType report this
 * screen as the delivery step of the address-choosing chain.
 */
package com.vallaro.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.model.Addresses.Address;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.RestaurantsModel.Restaurant;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.CacheResSingleton;

public class OrderMethodFragment extends Fragment implements IFragmentChainListener, IStepFragment{

    public static final String FRAGMENT_NAME = "OrderMethodFrag";

    /**
     * This fragment's own argument key; the value is forwarded to OrderDeliveryFragment through
     * its newInstance, which uses its own key.
     */
    public static final String IS_SHORT = "isShort";

    private TextView addressShopName;

    private TextView addressShopAddress;

    private TextView deliveryChosenType;

    private TextView shopTime;

    private Button btnDelivery;

    private Button btnTakeAway;

    private Button btnNextStep;

    /**
     * Read from the arguments in onCreateView and read again by DeliveryListener at click time.
     */
    private boolean isShort;

    /**
     * Label above the chosen restaurant or address; visible only once a delivery type has been
     * chosen.
     */
    private View chosen_address_text;

    public static OrderMethodFragment newInstance() {
        return newInstance(false);
    }

    public static OrderMethodFragment newInstance(boolean isShort){
        OrderMethodFragment orderMethodFragment = new OrderMethodFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_SHORT, isShort);
        orderMethodFragment.setArguments(args);
        return orderMethodFragment;
    }

    public OrderMethodFragment() {
    }

    /**
     * Inner class so it can use isShort and getActivity of the enclosing fragment.
     */
    public class DeliveryListener implements View.OnClickListener {

        public DeliveryListener() {
        }

        @Override
        public void onClick(View view) {
            // The delivery button passes true and opens the address tab; the take-away button
            // passes false and opens the restaurant tab.
            Fragment fragment = OrderDeliveryFragment.newInstance(view.getId() == R.id.btnDelivery, isShort);
            ((IFragmentActivity)getActivity())
                .replaceFragment(fragment, "addressesFrag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_method, container, false);

        // Kept as a final local so the next-step click handler can use it.
        final Activity activity = getActivity();
        ((IFragmentActivity)activity)
            .restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(
                                CacheResSingleton.buildLabelName("order_method_title")));

        // Relies on newInstance having set the arguments.
        isShort = getArguments().getBoolean(IS_SHORT);

        btnDelivery = (Button) view.findViewById(R.id.btnDelivery);
        // Initial labels; onResume may relabel the chosen button and the delivery-type text once a
        // choice exists.
        btnDelivery.setText(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("choose_order_method_address")));
        btnTakeAway = (Button) view.findViewById(R.id.btnTakeAway);
        btnTakeAway.setText(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("choose_order_method_restaurant")));

        btnNextStep = (Button)view.findViewById(R.id.btn_next_step);
        btnNextStep.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("next_second_step")));

        deliveryChosenType = (TextView) view.findViewById(R.id.delivery_chosen_type);
        deliveryChosenType.setText(
                CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("address_delivery_chosen")));

        addressShopName = (TextView)view.findViewById(R.id.address_shop_name);
        addressShopAddress = (TextView)view.findViewById(R.id.address_shop_address);
        shopTime = (TextView)view.findViewById(R.id.shop_time);

        chosen_address_text = view.findViewById(R.id.chosen_address_text);

        // Two separate listener instances with the same behaviour; the clicked view's id decides
        // the tab.
        btnDelivery.setOnClickListener(new DeliveryListener());
        btnTakeAway.setOnClickListener(new DeliveryListener());
        btnNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager frgManager = getFragmentManager();
                // popBackStack is called before commit, so the pop is queued ahead of this
                // transaction and the basket is placed onto the cleared stack.
                FragmentTransaction frgTransaction = frgManager.beginTransaction();
                Fragment fragment = BasketFragment.newInstance(BasketFragment.SuggestionVisibility.SHOW);
                ((IFragmentActivity)activity).replaceFragment(fragment, "basketFrag", frgTransaction);
                frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                frgTransaction.commit();
            }
        });

        return view;
    }

    /**
     * Set dictionary text
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume so that returning from OrderDeliveryFragment shows the newly made
        // choice.
        ChosenDeliveryType chosenDeliveryType = AddressesSingleton.getInstance().getChosenDeliveryType();

        // Assumes the singleton holds a restaurant whenever the type is RESTAURANT.
        if (chosenDeliveryType == ChosenDeliveryType.RESTAURANT){
            Restaurant restaurant = AddressesSingleton.getInstance().getChosenRestaurant();

            addressShopName.setText(restaurant.getName());
            addressShopAddress.setText(restaurant.getAddress());

            shopTime.setVisibility(View.VISIBLE);
            // Opening and closing hours joined by a dash, for example "10:00" and "22:00" give
            // "10:00 — 22:00".
            shopTime.setText(restaurant.getWorking_hour_from() + " — " + restaurant.getWorking_hour_to());

            deliveryChosenType.setText(
                    CacheResSingleton.getInstance().getDictionaryString(
                            CacheResSingleton.buildLabelName("shop_delivery_chosen")));

            // In this branch only the take-away button gets the already-chosen label.
            btnTakeAway.setText(
                    CacheResSingleton.getInstance().getDictionaryString(
                            CacheResSingleton.buildLabelName("choose_order_method_address_chosen")));

            chosen_address_text.setVisibility(View.VISIBLE);

            btnNextStep.setVisibility(View.VISIBLE);
        }else if(chosenDeliveryType == ChosenDeliveryType.ADDRESS){
            Address address = AddressesSingleton.getInstance().getChosenAddress();

            // A null or empty address name hides the name line, so only the full address is shown.
            if (address.getName() != null && address.getName().length() > 0) {
                addressShopName.setText(address.getName());
                addressShopName.setVisibility(View.VISIBLE);
            } else {
                addressShopName.setVisibility(View.GONE);
            }

            addressShopAddress.setText(address.getFull_address());

            deliveryChosenType.setText(
                    CacheResSingleton.getInstance().getDictionaryString(
                            CacheResSingleton.buildLabelName("address_delivery_chosen")));

            shopTime.setVisibility(View.GONE);

            // In this branch only the delivery button gets the already-chosen label.
            btnDelivery.setText(
                    CacheResSingleton.getInstance().getDictionaryString(
                            CacheResSingleton.buildLabelName("choose_order_method_address_chosen")));

            chosen_address_text.setVisibility(View.VISIBLE);

            btnNextStep.setVisibility(View.VISIBLE);
        }else{
            shopTime.setVisibility(View.GONE);
            chosen_address_text.setVisibility(View.GONE);
            btnNextStep.setVisibility(View.GONE);
        }
    }


    /**
     * Step reported to the order-step display.
     */
    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.DeliveryStep;
    }

    @Override
    public FragmentChainSingleton.ChainType getChainType() {
        return FragmentChainSingleton.ChainType.ADDRESS_CHOOSE;
    }
}

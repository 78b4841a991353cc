/*
 * Lets the user pick a quantity, starting at 1, and labels the add button with a dictionary
 * template filled with quantity times unit price. The plus and minus listeners change mQuantity
 * and refresh the labels. The add button sends the choice to BasketSingleton, pulses the cart
 * icon, and then pops back if the basket screen is in the back stack or else opens categories. The
 * product id and price arrive as arguments set by newInstance.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;

public class ChoiceQuantityFragment extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_NAME = "choiceQntyFrag";

    private final static String PRODUCT_PRICE_KEY = "productPriceKey";
    private final static String CART_PRODUCTID_KEY = "cartProductIdKey";

    /**
     * Kept at 1 or more by the minus listener; reset to 1 each time the view is created.
     */
    int mQuantity;
    TextView mItemCount;
    Button mAddButton;
    int mPrice;

    public ChoiceQuantityFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the product id and unit price into the arguments, which onCreateView and onClick read
     * back.
     */
    public static ChoiceQuantityFragment newInstance(String productId, int productPrice) {
        ChoiceQuantityFragment fragment = new ChoiceQuantityFragment();

        Bundle args = new Bundle();
        args.putString(CART_PRODUCTID_KEY, productId);
        args.putInt(PRODUCT_PRICE_KEY, productPrice);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_qnty, container, false);
        mQuantity = 1;
        mPrice = getArguments().getInt(PRODUCT_PRICE_KEY);

        Button ButtonMinus = (Button) view.findViewById(R.id.btnModMinus);
        ButtonMinus.setOnClickListener(new minusButtonListener());

        mItemCount = (TextView) view.findViewById(R.id.modifierCount);

        Button ButtonPlus = (Button) view.findViewById(R.id.btnModPlus);
        ButtonPlus.setOnClickListener(new plusButtonListener());

        mAddButton = (Button) view.findViewById(R.id.btnAddToCart);
        // The template must take one integer, e.g. price 250 with quantity 3 formats 750.
        mAddButton.setText(String.format(getAddTemplate(), mQuantity * mPrice));

        mAddButton.setOnClickListener(this);
        
        return view;
    }


    private String getAddTemplate(){
        return CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("add_s_sign"));
    }

    @Override
    public void onClick(View v) {
        // A quantity above 1 sets the product's count to mQuantity; at 1, only a basket refresh is
        // requested.
        if (mQuantity > 1){
            BasketSingleton.getInstance().changeProductCount(getArguments().getString(CART_PRODUCTID_KEY),mQuantity,null);
        }else{
                BasketSingleton.getInstance().updateBasket(null);
        }
        ((ApplicationRootActivity) getActivity()).getActionCartItem().pulseCart();
        if (((ApplicationRootActivity) getActivity()).containsInBackStack("basketFrag"))
            getFragmentManager().popBackStack();
        else
            ((ApplicationRootActivity) getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
    }

    private class plusButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
                // There is no upper limit; each tap raises the count and the total by one unit
                // price.
                mQuantity++;
                mItemCount.setText(Integer.toString(mQuantity));
                mAddButton.setText(String.format(getAddTemplate(), mQuantity * mPrice));
        }
    }

    private class minusButtonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // At 1, a tap leaves the count unchanged, though the button label is still rewritten.
            if (mQuantity > 1) {
                mQuantity--;
                mItemCount.setText(Integer.toString(mQuantity));
            }
            mAddButton.setText(String.format(getAddTemplate(), mQuantity * mPrice));
        }
    }

}

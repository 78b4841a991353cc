/*
 * Displays the basket held by BasketSingleton and lets the user change quantities, clear the
 * basket, add a suggested drink or snack, or move on to ordering. onResume calls performUpdating,
 * which shows the loading state, registers this fragment as an update listener and asks the
 * singleton to refresh; onPause removes the listener again. onBasketUpdated then either leaves the
 * screen through showEmptyBasketView, or rebuilds the list adapter, the suggestion tiles and the
 * total on the confirm button. Tapping a suggestion posts an add-product request, and
 * AddRequestListener adds that item locally and opens a quantity dialog.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.linearlistview.LinearListView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.Common;
import com.vallaro.FragmentChainSingleton;
import com.vallaro.IFragmentBackListener;
import com.vallaro.IFragmentChainListener;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.NavigationPoint;
import com.vallaro.adapter.BasketItemClassicAdapter;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.ChoiceQntyDialogFragment;
import com.vallaro.dialog.OkCancelDialogFragment;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.BasketModel.Suggestion;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.vallaro.util.Utility;
import com.squareup.picasso.Picasso;

import org.springframework.util.LinkedMultiValueMap;

public class BasketFragment extends Fragment implements BasketItemClassicAdapter.PlusMinusClickListener,
        BasketSingleton.UpdateListener, IFragmentChainListener, IStepFragment, IFragmentBackListener {

    /**
     * BASKET_CONFIG is the argument key that newInstance writes and onCreateView reads back.
     */
    public static final String FRAGMENT_NAME = "basketFrag",
            BASKET_CONFIG = "basket_config";

    /**
     * Stays SHOW when the fragment is created without arguments, and decides in onCreateView
     * whether the suggestion block starts visible or gone.
     */
    private SuggestionVisibility mSuggestionVisibility = SuggestionVisibility.SHOW;

    private LinearListView mBasketListView;
    private Button mClearBtn;
    private Button mAddProduct;
    private Button mConfirmOrder;

    private View mLoadingView, mEmptyBasketView, mBasketView,
            mSuggestedView, mDontForgetText, mSuggestedSnackView, mSuggestedDrinkView;
    private TextView mSuggestedDrinkBtn, mSuggestedSnackBtn;

    /**
     * Replaced by a new instance on every non-empty onBasketUpdated. fillSuggestions calls
     * notifyDataSetChanged on it, so it must be assigned before fillSuggestions runs.
     */
    BasketItemClassicAdapter mBasketItemAdapter;
    /**
     * Holds the most recent quantity dialog opened by AddRequestListener after a successful add.
     */
    ChoiceQntyDialogFragment mChoiceQntyDialog;

    /**
     * Set by fillSuggestions and read by the suggestion click listeners at tap time, so a tap
     * posts the id from the last fill.
     */
    Suggestion mSuggestedDrink = null, mSuggestedSnack = null;

    private View promoCodeLayout;

    @Override
    public OrderStep getFragmentStep() {
        return OrderStep.MenuStep;
    }

    public enum SuggestionVisibility {
        SHOW, HIDE
    }

    /**
     * Stores the suggestion setting as a serializable argument, so the framework keeps it when it
     * re-creates the fragment.
     */
    public static Fragment newInstance(BasketFragment.SuggestionVisibility basketConfig){
        BasketFragment frag = new BasketFragment();
        Bundle args = new Bundle();
        args.putSerializable(BASKET_CONFIG, basketConfig);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the view in one pass: it sets the action bar title on the root activity, reads the
     * suggestion setting, wires the buttons and fills every label from CacheResSingleton's
     * dictionary. No basket data is loaded here; the first refresh starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);

        final Activity activity = getActivity();

        if(activity instanceof ApplicationRootActivity){
            ((IFragmentActivity)activity).restoreActionBar(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("basket_title")));
        }

        if (getArguments() != null) {
            // With no arguments the field keeps its SHOW default. A stored null matches neither
            // branch below, so the suggestion block keeps its layout visibility.
            mSuggestionVisibility = (BasketFragment.SuggestionVisibility)getArguments().getSerializable(BASKET_CONFIG);
        }

        // On the root activity, an empty basket at creation pops the top back-stack entry and
        // switches to the categories navigation point. Building the view still continues below, so
        // a fully set-up view is returned either way.
        if((BasketSingleton.getInstance().isBasketEmpty()) && activity instanceof ApplicationRootActivity){
            FragmentManager frgManager = getFragmentManager();
            frgManager.popBackStack();
            ((ApplicationRootActivity)activity).startNavPoint(NavigationPoint.CATEGORIES);
        }

        mEmptyBasketView = view.findViewById(R.id.empty_layout);

        mLoadingView = view.findViewById(R.id.loading_layout);

        mBasketView = view.findViewById(R.id.basket_layout);

        mBasketListView = (LinearListView) view.findViewById(android.R.id.list);

        mClearBtn = (Button)view.findViewById(R.id.basket_clear_button);
        mClearBtn.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("basket_button_clear")));

        promoCodeLayout = view.findViewById(R.id.promo_code_layout);

        mDontForgetText = view.findViewById(R.id.DontForgetText);
        ((TextView)mDontForgetText).setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("basket_extra_items_title")));

        mSuggestedView = view.findViewById(R.id.suggest_layout);
        mSuggestedDrinkView = view.findViewById(R.id.suggestedDrinkLayout);
        mSuggestedDrinkBtn = (TextView)view.findViewById(R.id.suggestedDrinksButton);
        mSuggestedSnackView = view.findViewById(R.id.suggestedSnackLayout);
        mSuggestedSnackBtn = (TextView)view.findViewById(R.id.suggestedSnackButton);

        mConfirmOrder = (Button) view.findViewById(R.id.confirm_order);
        mConfirmOrder.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("basket_next_step")));

        mAddProduct = (Button) view.findViewById(R.id.add_product);
        mAddProduct.setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("add_product")));


        // Clearing asks for confirmation first. Only the positive button resets the basket and
        // starts a refresh; the negative button just closes the dialog.
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OkCancelDialogFragment dialogFragment = OkCancelDialogFragment.newInstance(
                        CacheResSingleton.getInstance().getDictionaryString(
                                CacheResSingleton.buildLabelName("clear_basket_confirmation")));
                dialogFragment.setOkCancelListener(new OkCancelDialogFragment.OkCancelDialogListener() {
                    @Override
                    public void onPositiveDialogClicked() {
                        BasketSingleton.getInstance().resetBasket();
                        // The callback passed here does nothing on success, so this handler
                        // changes no views itself.
                        BasketSingleton.getInstance().updateBasket(new AddressesSingleton.IUICallback() {
                            @Override
                            public void onSuccess() {

                            }
                        });
                    }

                    @Override
                    public void onNegativeDialogClicked() {

                    }
                });
                dialogFragment.show(getFragmentManager(), "dialogFragment");
                }


        });

        // Shows a fixed toast text that is not taken from the dictionary; no promo code logic runs
        // here.
        promoCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"Promo code!", Toast.LENGTH_SHORT).show();

            }
        });

        // performUpdating runs later in onResume and makes this block visible whenever the basket
        // is not empty and isTabletOrOrderActivated is false, whatever value is chosen here.
        if(mSuggestionVisibility == SuggestionVisibility.SHOW){
            mSuggestedView.setVisibility(View.VISIBLE);
        }
        else if(mSuggestionVisibility == SuggestionVisibility.HIDE){
            mSuggestedView.setVisibility(View.GONE);
        }

        mBasketListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int position, long l) {
            }
        });

        mAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                goToCategories();
            }
        });

        // popBackStack and commit are both queued on the fragment manager in this order. The whole
        // back stack is therefore cleared first, and the DoOrderFragment replacement is applied
        // after it.
        mConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                DoOrderFragment fragment = new DoOrderFragment();
                FragmentManager frgManager = getFragmentManager();
                FragmentTransaction frgTransaction = frgManager.beginTransaction();
                ((IFragmentActivity)activity).replaceFragment(fragment, "doOrderFrag", frgTransaction);
                frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                frgTransaction.commit();
            }
        });

        ((TextView)view.findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("loading")));

        ((TextView)view.findViewById(R.id.promo_code_text)).setText(CacheResSingleton.getInstance().getDictionaryString(
                CacheResSingleton.buildLabelName("promo_code_text")));

        return view;
    }

    /**
     * Used by both the add-product button and showEmptyBasketView.
     */
    private void goToCategories(){
        final Activity activity = getActivity();
        // Only ApplicationRootActivity has navigation points; another host replaces the fragment.
        if(activity instanceof ApplicationRootActivity && ((ApplicationRootActivity)activity).isTabletOrOrderActivated()){
            ((ApplicationRootActivity)activity).startNavPoint(NavigationPoint.CATEGORIES);

        } else {
            CategoriesFragment fragment = new CategoriesFragment();
            ((IFragmentActivity)activity).replaceFragment(fragment, "categoriesFrag");
        }
    }

    /**
     * Called from each onResume; the activity lookup covers a null suggestion view. A non-empty
     * basket shows the loading state and starts a refresh with no callback. An empty basket only
     * hides the suggestions and starts nothing, so the layout keeps its initial visibilities.
     */
    private void performUpdating(){
        if(mSuggestedView == null){
            mSuggestedView = getActivity().findViewById(R.id.suggest_layout);
        }
        if(!BasketSingleton.getInstance().isBasketEmpty()){
            if(!((IFragmentActivity)getActivity()).isTabletOrOrderActivated()){
                mSuggestedView.setVisibility(View.VISIBLE);
            }
            showLoadingView();
            // The fragment registers before it starts the refresh, so a notification from this
            // refresh cannot arrive before it is listening.
            BasketSingleton.getInstance().addUpdateListener(this);
            BasketSingleton.getInstance().updateBasket(null);
        } else{
            mSuggestedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        performUpdating();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addUpdateListener in performUpdating, so the fragment is unregistered
        // whenever it is paused and registered again on resume.
        BasketSingleton.getInstance().removeUpdateListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A suggestion is shown only when the singleton returns it with a non-null id. Its picture is
     * then loaded with Picasso, its button gets the dictionary "add for" label plus the price from
     * Utility.roublyfy, and the tile gets the id as a tag and a click listener. A missing
     * suggestion hides its tile, and when both tiles are gone the whole suggestion block is
     * hidden.
     */
    void fillSuggestions(){
        if(mSuggestedView != null){
            mSuggestedDrink = BasketSingleton.getInstance().getDrinkSuggestion();
            mSuggestedSnack = BasketSingleton.getInstance().getSnackSuggestion();
            String addForLabel = CacheResSingleton.getInstance().getDictionaryString(
                    CacheResSingleton.buildLabelName("basket_add_for"));
            if(mSuggestedDrink != null && mSuggestedDrink.getId() != null){
                mDontForgetText.setVisibility(View.VISIBLE);
                final ImageView image = (ImageView) mSuggestedDrinkView.findViewById(R.id.suggestedDrinksIcon);
                Picasso.with(getActivity()).load(mSuggestedDrink.getMobile_pic()).into(image);
                mSuggestedDrinkBtn.setText(addForLabel + " " + Utility.roublyfy(mSuggestedDrink.getIiko_price()));
                mSuggestedDrinkView.setTag(mSuggestedDrink.getId());
                mSuggestedDrinkView.setOnClickListener(new DrinkSuggestionClickListener());
            }
            else{
                mSuggestedDrinkView.setVisibility(View.GONE);
            }
            if(mSuggestedSnack != null && mSuggestedSnack.getId() != null){
                mDontForgetText.setVisibility(View.VISIBLE);
                final ImageView image = (ImageView) mSuggestedSnackView.findViewById(R.id.suggestedSnackIcon);
                Picasso.with(getActivity()).load(mSuggestedSnack.getMobile_pic()).into(image);
                mSuggestedSnackBtn.setText(addForLabel + " " + Utility.roublyfy(mSuggestedSnack.getIiko_price()));
                mSuggestedSnackView.setTag(mSuggestedSnack.getId());
                mSuggestedSnackView.setOnClickListener(new SnackSuggestionClickListener());
            }
            else{
                mSuggestedSnackView.setVisibility(View.GONE);
            }
            if(mSuggestedSnackView.getVisibility() == View.GONE && mSuggestedDrinkView.getVisibility() == View.GONE){
                mSuggestedView.setVisibility(View.GONE);
            }
            // Only called from onBasketUpdated after a new adapter has been assigned, which keeps
            // this call from reaching a null adapter.
            mBasketItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Instead of showing mEmptyBasketView, clears the whole back stack and then navigates to
     * categories through goToCategories.
     */
    private void showEmptyBasketView(){
        FragmentManager frgManager = getFragmentManager();
        FragmentTransaction frgTransaction = frgManager.beginTransaction();
        frgManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        frgTransaction.commit();
        goToCategories();
    }

    /**
     * Makes the loading layout the only visible one of the three. On the root activity with
     * isTabletOrOrderActivated true, the suggestion block is hidden as well, and showBasketView
     * brings it back. Otherwise performUpdating and fillSuggestions decide the suggestion
     * visibility.
     */
    private void showLoadingView(){
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyBasketView.setVisibility(View.GONE);
        mBasketView.setVisibility(View.GONE);
        if(getActivity() instanceof ApplicationRootActivity && ((IFragmentActivity)getActivity()).isTabletOrOrderActivated()){
            mSuggestedView.setVisibility(View.GONE);
        }
    }

    /**
     * In the code shown, this is the only place that hides the loading layout after a plus or
     * minus tap or after a refresh started by performUpdating.
     */
    private void showBasketView(){
        mLoadingView.setVisibility(View.GONE);
        mEmptyBasketView.setVisibility(View.GONE);
        mBasketView.setVisibility(View.VISIBLE);
        if(getActivity() instanceof ApplicationRootActivity && ((IFragmentActivity)getActivity()).isTabletOrOrderActivated()){
            mSuggestedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the fragment is detached, because every branch needs the activity. Null
     * products lead to the empty path. A basket that is non-empty both as a basket and in its
     * product list leads to a full rebuild. Any other state also leads to the empty path.
     */
    @Override
    public void onBasketUpdated() {
        if(this.getActivity() != null){
            if(BasketSingleton.getInstance().getProducts() == null){
                showEmptyBasketView();
            } else if(!BasketSingleton.getInstance().isBasketEmpty() && !BasketSingleton.getInstance().isBasketProductsEmpty()){
                showBasketView();
                mBasketItemAdapter
                        = new BasketItemClassicAdapter(getActivity());
                mBasketListView.setAdapter(mBasketItemAdapter);
                mBasketItemAdapter.setButtonClickListener(this);
                mBasketItemAdapter.notifyDataSetChanged();
                fillSuggestions();
                // The dictionary label serves as a format pattern with the total sum as its
                // argument. If the label has no format specifier, String.format ignores the extra
                // argument and the button shows the plain label.
                mConfirmOrder.setText(String.format(CacheResSingleton.getInstance().getDictionaryString(
                        CacheResSingleton.buildLabelName("basket_next_step")), BasketSingleton.getInstance().getTotalSum()));
            }
            else{
                showEmptyBasketView();
            }
        }
    }

    /**
     * Minus acts only on a known product with a positive count and sends count-1. For example,
     * count 3 becomes 2 and count 1 becomes 0, while count 0 does nothing and shows no loading
     * view.
     */
    @Override
    public void onButtonMinusClicked(String basket_prod_id) {
        if(BasketSingleton.getInstance().getProductByCartId(basket_prod_id) != null){
            int count = BasketSingleton.getInstance().getProductByCartId(basket_prod_id).getProductCount();
            if(count > 0){
                showLoadingView();
                BasketSingleton.getInstance().changeProductCount(basket_prod_id, count-1, null);
            }
        }
    }

    /**
     * Plus has no upper bound: a known product with count 3 is sent as 4. The loading view is
     * shown before the change request goes out.
     */
    @Override
    public void onButtonPlusClicked(String basket_prod_id) {
        if(BasketSingleton.getInstance().getProductByCartId(basket_prod_id) != null){
            int count = BasketSingleton.getInstance().getProductByCartId(basket_prod_id).getProductCount();
            showLoadingView();
            BasketSingleton.getInstance().changeProductCount(basket_prod_id, count+1, null);
        }
    }

    @Override
    public FragmentChainSingleton.ChainType getChainType() {
        return FragmentChainSingleton.ChainType.MAKE_ORDER;
    }

    /**
     * On the root activity in tablet or order mode, returning to this fragment hides the right
     * drawer item.
     */
    @Override
    public void onReturned() {
        if(getActivity() instanceof ApplicationRootActivity
                && ((ApplicationRootActivity)getActivity()).isTabletOrOrderActivated()){

            ((ApplicationRootActivity)getActivity()).hideRightDrawerItem();
        }
    }

    /**
     * With a non-empty basket in tablet or order mode, it hides the suggestions and places this
     * fragment in the left drawer and a new DoOrderFragment in the right one. Outside that mode it
     * replaces the current fragment with DoOrderFragment. With an empty basket a tap does nothing.
     */
    private class DoOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!BasketSingleton.getInstance().isBasketEmpty()) {
                Fragment fragment = new DoOrderFragment();
                if(((IFragmentActivity) getActivity()).isTabletOrOrderActivated()){
                    mSuggestedView.setVisibility(View.GONE);
                    ((ApplicationRootActivity)getActivity()).setLeftDrawerItem(BasketFragment.this, 0);
                    ((ApplicationRootActivity)getActivity()).setRightDrawerItem(
                            fragment, "doOrderFrag");

                }
                else{
                    ((IFragmentActivity) getActivity()).replaceFragment(fragment, "doOrderFrag");
                }
            }
        }
    }

    /**
     * A failure, a null response and a response that is not OK are each reported through a
     * BasketSingleton toast. A successful response only goes further while the fragment is
     * attached: the product is added locally, then a quantity dialog opens for the added product
     * id and sum.
     */
    private class AddRequestListener implements RequestListener<AddProductResponse> {

        @Override
        public void onRequestFailure(SpiceException e) {
            BasketSingleton.getInstance().toastFailureRequest(e);
        }

        @Override
        public void onRequestSuccess(final AddProductResponse add_response) {
            if (add_response == null) {
                BasketSingleton.getInstance().toastSuccessNullRequest();
            }
            else if(!add_response.isOK()) {
                BasketSingleton.getInstance().toastSuccessErrorsRequest(add_response);
            }
            else{
                final Activity activity = getActivity();
                if(activity != null) {
                    BasketSingleton.getInstance().addProductLocally(add_response);
                    mChoiceQntyDialog = ChoiceQntyDialogFragment.newInstance(add_response.getAddedProductId(), add_response.getAddedProductSum());
                    mChoiceQntyDialog.setChoiceQntyListener(new ChoiceQntyDialogFragment.ChoiceQntyDialogListener() {
                        @Override
                        public void onQntyChoosenDialogClicked(String prod_id, int count) {
                            // A choice above 1 sets that count directly; for example, choosing 3
                            // sends changeProductCount(prod_id, 3). A choice of 1 keeps the count
                            // from the add and only refreshes the basket.
                            if(count > 1){
                                BasketSingleton.getInstance().changeProductCount(prod_id, count, null);
                            } else{
                                BasketSingleton.getInstance().updateBasket(null);
                            }
                        }
                    });
                    mChoiceQntyDialog.setOnCancelListener(new BaseDialog.OnCancelDismissListener() {
                        @Override
                        public void onCancelDismiss() {
                            // Cancelling or dismissing the dialog sets the added product's count
                            // to 0, which undoes the add.
                            BasketSingleton.getInstance().changeProductCount(add_response.getAddedProductId(), 0, null);
                        }
                    });
                    mChoiceQntyDialog.show(getFragmentManager(), "choice_quantity");
                }
            }
        }
    }

    /**
     * Opens the drinks product menu, first selecting the categories drawer item when the host is
     * the root activity.
     */
    private class DrinksMenuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            final Fragment fragment = ProductsMenuFragment.newInstance(Common.DRINKS);
            if(getActivity() instanceof ApplicationRootActivity){
                ((ApplicationRootActivity)getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
            }
            ((IFragmentActivity)getActivity()).replaceFragment(fragment, "productsMenuFrag");
        }
    }

    /**
     * Works like the drinks listener, but opens the snacks product menu.
     */
    private class SnackMenuClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            final Fragment fragment = ProductsMenuFragment.newInstance(Common.SNACKS);
            if(getActivity() instanceof ApplicationRootActivity){
                ((ApplicationRootActivity)getActivity()).selectDrawerItem(NavigationPoint.CATEGORIES);
            }
            ((IFragmentActivity)getActivity()).replaceFragment(fragment, "productsMenuFrag");
        }
    }

    private class DrinkSuggestionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Posts the current drink suggestion's id with an empty parameter map; a new
            // AddRequestListener handles the response.
            final AddProductPostRequest add_request =
                    new AddProductPostRequest(mSuggestedDrink.getId(),new LinkedMultiValueMap<String, String>());
            RequestSender.getInstance().getSpiceManager().execute(add_request, new AddRequestListener());
        }
    }

    private class SnackSuggestionClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            // Follows the same flow as the drink tile, for the snack suggestion.
            final AddProductPostRequest add_request =
                    new AddProductPostRequest(mSuggestedSnack.getId(),new LinkedMultiValueMap<String, String>());
            RequestSender.getInstance().getSpiceManager().execute(add_request, new AddRequestListener());
        }
    }

}

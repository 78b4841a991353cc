/*
 * Shows the products of one menu group, whose id comes from the fragment arguments, and builds
 * each list row as a ProductItem. Every onResume runs two requests in a chain. ProductsMenuRequest
 * fills a new list of plain products, then TripleMenuListRequest appends combo items to that same
 * list, and refreshUi runs once the combo request ends, whether it succeeds or fails. A tap opens
 * combo or product details, but first may offer login or open the order activity when no order
 * method is chosen. The bitmap spice manager is started in onStart and stopped in onStop.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.spicelist.okhttp.OkHttpBitmapSpiceManager;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.activity.MakeOrderActivity;
import com.vallaro.adapter.ProductsMenuClassicAdapter;
import com.vallaro.dialog.ChoiceQntyDialogFragment;
import com.vallaro.dialog.LoginSuggestionDialogFragment;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.ChosenDeliveryType;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.Products.Syntetic.ProductCase;
import com.vallaro.model.Products.Syntetic.SynteticProduct;
import com.vallaro.model.Products.Syntetic.SynteticProductsList;
import com.vallaro.request.ProductsMenuRequest;
import com.vallaro.request.TripleMenuListRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;

import java.util.ArrayList;
import java.util.List;

public class ProductsMenuFragment extends ListFragment implements IStepFragment {
	
	public static final String FRAGMENT_NAME = "productsMenuFrag";
	public static final String MENU_GROUP_KEY = "menuGroup";

	/**
	 * The group id is stored in the arguments rather than in a field so it survives the fragment
	 * being re-created; onCreateView reads it back into group_id.
	 */
	public static ProductsMenuFragment newInstance(String menuGroup)
	{
		ProductsMenuFragment result = new ProductsMenuFragment();
		
		Bundle args = new Bundle();
		args.putString(MENU_GROUP_KEY, menuGroup);
		result.setArguments(args);
		
		return result;
	}
	
	/**
	 * Request code checked in onActivityResult; a result carrying it reloads the menu whatever the
	 * result code is.
	 */
	public static final int SELECT_ADDR_SHORT = 10102;
	
	private View mLoadingView;
    ProductsMenuClassicAdapter mProductListAdapter;
	private ListView mProductListView;
	private TextView priceMayVaryText;
	
	private final boolean pauseOnScroll = true;
    private final boolean pauseOnFling = true;
    /**
     * Lifecycle-bound: started in onStart and asked to stop in onStop, so it only runs while the
     * fragment is visible.
     */
    private OkHttpBitmapSpiceManager spiceManagerBinary = new OkHttpBitmapSpiceManager();
    
    private String group_id;
    /**
     * Stays null until the first successful load, and onListItemClick indexes into it by row
     * position, which matches because refreshUi builds the adapter over this same list.
     */
    private List<ProductItem> mProductList = null;

	@Override
	public void onStart() {
		super.onStart();
		spiceManagerBinary.start(getActivity());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, including returns from details screens; the one-second cache
		// window lets a repeat within that second be answered from cache.
		performRequest(group_id);
		// The price note shows only while no delivery type has been chosen.
		priceMayVaryText.setVisibility(AddressesSingleton.getInstance().getChosenDeliveryType() == ChosenDeliveryType.NONE ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onStop() {
		spiceManagerBinary.shouldStop();
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_products_menu, container, false);
		mLoadingView = rootView.findViewById(R.id.loading_layout);
		mProductListView = (ListView) rootView.findViewById(android.R.id.list);
		priceMayVaryText = (TextView)rootView.findViewById(R.id.price_may_vary_text);
		priceMayVaryText.setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("price_may_vary")));
		
    	// Set here because the fragment lifecycle runs onCreateView before onResume, which passes
    	// group_id to performRequest.
    	group_id = getArguments().getString(MENU_GROUP_KEY);
        
    	((TextView) rootView.findViewById(R.id.progress_text)).setText(CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("loading")));
    	((IFragmentActivity)getActivity()).restoreActionBar(CacheResSingleton.getInstance().getTitleByGroupId(group_id));
	
		return rootView;

	}
	
	private void refreshUi()
    {
    	// A response can arrive after the fragment is detached; the adapter needs a context, so
    	// the refresh is skipped then.
    	if(getActivity() != null)
    	{
	        // A new adapter is built on each refresh over the current mProductList rather than
	        // updating the old one.
	        mProductListAdapter = new ProductsMenuClassicAdapter(getActivity(), mProductList);
	        setListAdapter(mProductListAdapter);
	        
	        mLoadingView.setVisibility(View.GONE);
	        mProductListView.setVisibility(View.VISIBLE);
	
	        mProductListAdapter.notifyDataSetChanged();
    	}
    }
	
    private void performRequest(String group_id) {
    	// The spinner replaces the list until refreshUi swaps them back.
    	mLoadingView.setVisibility(View.VISIBLE);
        mProductListView.setVisibility(View.GONE);

        ProductsMenuRequest request = new ProductsMenuRequest(group_id);
        // The key is kept in lastRequestCacheKey as well as being passed to execute.
        lastRequestCacheKey = request.createCacheKey();
    	RequestSender.getInstance().getSpiceManager().execute(request, lastRequestCacheKey, DurationInMillis.ONE_SECOND, new MenuRequestListener());
    }

    private class MenuRequestListener implements RequestListener<SynteticProductsList> {

    	@Override
		public void onRequestFailure(SpiceException spiceException) {
			BasketSingleton.getInstance().toastFailureRequest(spiceException);
		}

		@Override
		public void onRequestSuccess(SynteticProductsList listProducts) {
			// Null and not-OK responses only raise a toast; refreshUi is not called on these
			// paths.
			if( listProducts == null )
				BasketSingleton.getInstance().toastSuccessNullRequest();
			else{
				if(!listProducts.isOK())
					BasketSingleton.getInstance().toastSuccessStatusRequest(listProducts);
				else{
					if(getActivity() == null)
						return;
					
					// The capacity is only a hint; the combo items added later grow the list.
					// Each load fills its own list, so the combos of an overlapping load never
					// land in a newer one.
					final List<ProductItem> productList = new ArrayList<>(listProducts.getData().size() + 1);
					// The field points at the new list at once, so a tap before the combos arrive
					// already indexes into the plain products.
					mProductList = productList;
					for(SynteticProduct prod : listProducts.getData())
						mProductList.add(new ProductItem(prod));
					
					// The combo request is only sent after the plain products succeed, and it is
					// executed without a cache key.
					RequestSender.getInstance().getSpiceManager().execute(new TripleMenuListRequest(group_id), new RequestListener<TripleMenuListRequest.TripleMenuListResponse>() {
						@Override
						public void onRequestFailure(SpiceException spiceException) {
							BasketSingleton.getInstance().toastFailureRequest(spiceException);
							// combo products are optional; show the plain list anyway
							refreshUi();
						}
						
						@Override
						public void onRequestSuccess(TripleMenuListRequest.TripleMenuListResponse tripleListProducts) {
							// Throwing sends the null, not-OK and detached cases to the same empty
							// catch, so each of them still reaches refreshUi with just the plain
							// products.
							try {
								if(tripleListProducts == null)
									throw new RuntimeException();
								else{
									if(!tripleListProducts.isOK())
										throw new RuntimeException();
									else{
										if(getActivity() == null)
											throw new RuntimeException();

										// Combos are appended after the plain products: with 5
										// products and 2 combos, rows 0–4 are plain and rows 5–6
										// are combos.
										for(TripleMenuItem prod : tripleListProducts.getData())
											productList.add(new ProductItem(prod));
									}
								}
							} catch(RuntimeException e){
								// combo products are optional; show the plain list anyway
							}
							refreshUi();
						}
					});
				}
			}
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SELECT_ADDR_SHORT)
			performRequest(group_id);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	ChoiceQntyDialogFragment mChoiceQntyDialog;
	String lastRequestCacheKey;
    
    @Override
    public void onListItemClick(ListView l, View v, int position, final long id) {
    	ProductItem item = mProductList.get(position);
    	Fragment prodFragment = null;
    	
    	if(item.isTriple())
    		prodFragment = ComboProductsFragment.newInstance(item.getTripleProduct().getId());
    	else{
	    	// A plain product with no default case has nothing to open, so the tap is ignored.
	    	ProductCase defaultCase = item.getSynteticProduct().getDefaultCase();
	    	if(defaultCase == null)
	    		return;

	    	String prodId = defaultCase.getSynteticId();
	    	prodFragment = ProductDetailsFragment.newInstance(prodId);
    	}
    	
    	// With no order method chosen, a user who is not logged in sees the login suggestion once;
    	// after that, or when logged in, the order activity starts, and the code still goes on to
    	// show the product fragment.
    	if(!AddressesSingleton.getInstance().isOrderMethodChosen())
		{
			if(!BasketSingleton.getInstance().isLogin() && !BasketSingleton.getInstance().isLoginDialogShown())
			{
				showLoginSuggestion();
				return;
			}
			navigateToBasket();
		}
    	
    	// Tablet or active-order layouts put the product in the right drawer; otherwise it
    	// replaces the current fragment.
    	if(((IFragmentActivity)getActivity()).isTabletOrOrderActivated())
			((ApplicationRootActivity)getActivity()).setRightDrawerItem(prodFragment, null);
		else
			((IFragmentActivity)getActivity()).replaceFragment(prodFragment, "productDetailsFrag");
	}
    
    private void showLoginSuggestion(){
    	LoginSuggestionDialogFragment loginSuggestionFragment = LoginSuggestionDialogFragment.newInstance();
    	loginSuggestionFragment.setOkCancelListener(new LoginSuggestionDialogFragment.OkCancelDialogListener() {
			
			@Override
			public void onPositiveDialogClicked() {
				((IFragmentActivity)getActivity()).replaceFragment(LoginFragment.newInstance(LoginFragment.AccountVisibility.SHOW, LoginFragment.DESTINATION_BASKET), "recipeFrag");
			}
			
			@Override
			public void onNegativeDialogClicked() {
				navigateToBasket();
			}
		});
		loginSuggestionFragment.show(getFragmentManager(), "loginCancelDialogFragment");
		// The flag is set right after showing, so later taps go straight to the order activity
		// while it stays set.
		BasketSingleton.getInstance().setIsLoginDialogShown(true);
    }
    
    private void navigateToBasket()
    {
    	Intent i = new Intent(getActivity(), MakeOrderActivity.class);
		// CLEAR_TOP brings an existing MakeOrderActivity to the front instead of stacking a new
		// one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("navigate_to_basket", false);
		startActivity(i);
    	getActivity().overridePendingTransition(-1, -1);
    }

	@Override
	public OrderStep getFragmentStep() {
		return OrderStep.MenuStep;
	}
	
	/**
	 * Holds either a plain product or a combo, depending on which constructor was used; isTriple
	 * tells which one.
	 */
	public static class ProductItem
	{
		SynteticProduct synteticProduct;
		TripleMenuItem tripleProduct;
		private int tripleProductPrice;
		
		public ProductItem(SynteticProduct synProduct)
		{
			synteticProduct = synProduct;
		}
		
		public ProductItem(TripleMenuItem tripleProd)
		{
			tripleProduct = tripleProd;
			// The base price is truncated to int, and every default-count case then adds count
			// times its real price, truncating after each add: "199.9" gives 199, then 2 × 15.5
			// gives 230.
			tripleProductPrice = (int)Double.valueOf(tripleProd.getIiko_price()).doubleValue();
			// add the price of every modifier included by default
			for(TripleMenuItem.StepModifierCategory categ : tripleProd.getStep_modifiers())
			{
				for(TripleMenuItem.StepModifier miniCateg : categ.getModifiers())
				{
					for(TripleMenuItem.TripleProductCase prodCase : miniCateg.getCases())
					{
						if(prodCase.getDefault_count() > 0)
							tripleProductPrice = (int)(tripleProductPrice + prodCase.getDefault_count() * Double.parseDouble(prodCase.getModifier().getIiko_real_price()));
					}
				}
			}
		}
		
		public boolean isTriple()
		{
			return tripleProduct != null;
		}
		
		public SynteticProduct getSynteticProduct()
		{
			return synteticProduct;
		}
		
		public TripleMenuItem getTripleProduct()
		{
			return tripleProduct;
		}
		
		public int getTripleProductPrice()
		{
			return tripleProductPrice;
		}
	}
}

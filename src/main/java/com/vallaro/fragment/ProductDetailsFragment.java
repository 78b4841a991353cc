/*
 * Loads one product by id, shows its details and variant choosers, and lets the user add the
 * chosen variant to the basket, add it to favorites or open a recipe screen. newInstance puts the
 * id into the arguments. onCreateView binds the widgets, shows a loading view and starts the
 * details request. On success the data is kept in mProduct and refreshUi draws its default
 * product. refreshUi picks one of three layouts and wires chooser dialogs whose picks call
 * mProduct.select and then refreshUi again. Adding to the basket is guarded by
 * isAddRequestInProgress and continues in AddRequestListener: it records the item locally,
 * refreshes the basket, then pulses the cart or suggests logging in.
 */
package com.vallaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.ProgressCallback;
import com.vallaro.R;
import com.vallaro.activity.ApplicationRootActivity;
import com.vallaro.activity.IFragmentActivity;
import com.vallaro.adapter.ItemChooseAdapter;
import com.vallaro.dialog.ChoiceQntyDialogFragment;
import com.vallaro.dialog.ChooseProductDialog;
import com.vallaro.dialog.DoughAdapter;
import com.vallaro.dialog.FavoriteNamingDialogFragment;
import com.vallaro.dialog.ItemChooseDialog;
import com.vallaro.dialog.ItemSizeAdapter;
import com.vallaro.dialog.LoginSuggestionDialogFragment;
import com.vallaro.dialog.SynteticItemAdapter;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.DoOrder.OrderStep;
import com.vallaro.model.Products.Syntetic.Attribute;
import com.vallaro.model.Products.Syntetic.AttributeGroup;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.model.Products.Syntetic.SynteticProduct;
import com.vallaro.model.Products.Syntetic.SynteticProductSingle;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.ProductDetailsRequest;
import com.vallaro.request.ProductToFavoritesRequest;
import com.vallaro.singletons.AddressesSingleton;
import com.vallaro.singletons.BasketSingleton;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.RequestSender;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ProductDetailsFragment extends Fragment implements IStepFragment  {
	
	
	public final static String				FRAGMENT_NAME= "productDetailsFrag";

	/**
	 * Argument key under which newInstance stores the product id and from which onCreateView reads
	 * it back.
	 */
	private final static String PRODUCT_KEY = "product_key";
	
	/**
	 * Filled in onCreateView; onPause and refreshUi dereference it, so neither may run before the
	 * view has been created.
	 */
	ProductDetailsHolder 					detailsHolder;
	
	FavoriteNamingDialogFragment 			mPizzaNameDialog;
	ChoiceQntyDialogFragment 				mChoiceQntyDialog;
	
	/**
	 * Cache key of the most recent details request, set in performRequest just before the request
	 * is executed.
	 */
	String 									lastRequestCacheKey;
	
	/**
	 * Visible from onCreateView until refreshUi runs; refreshUi then hides it and shows
	 * mMainScrollView instead.
	 */
	private View mLoadingView;
	
	private View mMainScrollView;
	
	
	/**
	 * Widget references for the details screen, looked up once per created view.
	 */
	private class ProductDetailsHolder{
		
		ImageView 							ItemImage;
		TextView 							ItemDescription;
		TextView 							ItemSize;
		TextView 							ruble_sign;
		TextView 							ItemPrice;
		Button 								ButtonAdd;
		View 								ButtonFav;
		Button 								ButtonRecipe;
		ProgressBar 						progressBar;
		
		/**
		 * Clickable row that opens the dough chooser for pizza, or the first attribute group's
		 * chooser otherwise; each refreshUi branch sets its visibility.
		 */
		View chooseDoughLayout;
		
		/**
		 * Clickable row that opens the size chooser for pizza, or the second attribute group's
		 * chooser; hidden when there is no second choice.
		 */
		View chooseSizeLayout;
	}

	
	
	/**
	 * The id is stored with putSerializable and read back with getString, which works because it
	 * is a String. It must be non-null, since performRequest calls isEmpty on it.
	 */
	public static ProductDetailsFragment newInstance(String product_id){
		
		ProductDetailsFragment fragment = new ProductDetailsFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(PRODUCT_KEY, product_id); 
		fragment.setArguments(bundle);
		
		return fragment;
		
	}
	
	
	/**
	 * Null until the first successful details response; refreshUi, startRecipeFragment,
	 * performFavoriteRequest and onProductUpdated all dereference it.
	 */
	private SynteticProduct mProduct;
	
		
	/**
	 * The same list instance is passed to every size adapter and size dialog built in refreshUi,
	 * so they share its contents across refreshes.
	 */
	private ArrayList<Product> sizesItemz = new ArrayList<>();
	
	/**
	 * Blocks a second add request while one is running. The click handler sets it; each failure
	 * branch, the detached case and the basket-update callback clear it.
	 */
	private boolean isAddRequestInProgress = false;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_product_details, container,
				false);
		
		mLoadingView = view.findViewById(R.id.loading_layout);
		mMainScrollView = view.findViewById(R.id.scrollDetails);
		
		((TextView) view.findViewById(R.id.to_favorites)).setText(
				CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("to_favorites")));
		
		detailsHolder 						= new ProductDetailsHolder();
		detailsHolder.ItemImage 			= (ImageView)view.findViewById(R.id.recipeItemImage);
		detailsHolder.ItemDescription 		= (TextView)view.findViewById(R.id.productDescription);
		detailsHolder.ItemSize				= (TextView)view.findViewById(R.id.details_pizza_size);
		// Default label for the size text; the pizza branch of refreshUi may overwrite it.
		detailsHolder.ItemSize.setText(	CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("details_size")));
		detailsHolder.ruble_sign			= (TextView)view.findViewById(R.id.ruble_sign);
		detailsHolder.ruble_sign.setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("ruble_sign")));
		
		detailsHolder.ButtonFav 			= view.findViewById(R.id.details_favorite_btn);
		detailsHolder.ButtonAdd 			= (Button)view.findViewById(R.id.details_order_btn);
		detailsHolder.ButtonRecipe			= (Button)view.findViewById(R.id.recipe_order_btn);
		detailsHolder.ItemPrice 			= (TextView)view.findViewById(R.id.details_price);
		detailsHolder.progressBar 			= (ProgressBar)view.findViewById(R.id.image_progress);
		detailsHolder.chooseDoughLayout 	= view.findViewById(R.id.choose_dough_layout);
		detailsHolder.chooseSizeLayout 		= view.findViewById(R.id.choose_size_layout);
		
		
		// The screen starts in the loading state and stays there until refreshUi succeeds,
		// including after a failed request.
		mLoadingView.setVisibility(View.VISIBLE);
		mMainScrollView.setVisibility(View.GONE);
		
		((TextView) view.findViewById(R.id.progress_text)).setText(
				CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("loading")));
		
		detailsHolder.ButtonRecipe.setText(CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("btn_recipe")));
		
		
		// Runs on every view creation, so returning to this fragment issues the details request
		// again. It needs the argument set by newInstance.
		performRequest(getArguments().getString(PRODUCT_KEY));
		
		
		return view;
	}
		
	@Override
	public void onPause() {
		super.onPause();
		
		detailsHolder.ItemImage.setImageDrawable(null);
	
	}

		
	/**
	 * An empty id sends no request, so the loading view stays up. With a one-second cache
	 * duration, a cached response is reused only if it is at most one second old.
	 */
	private void performRequest(String product_id){
		
		if(!product_id.isEmpty()){
		
			ProductDetailsRequest prod_request 	= new ProductDetailsRequest(product_id);
			
			lastRequestCacheKey 			= prod_request.createCacheKey();
			
			RequestSender.getInstance().getSpiceManager().execute(
						prod_request,
						lastRequestCacheKey,
						DurationInMillis.ONE_SECOND,
						new RequestListener<SynteticProductSingle>() {
							
						@Override
						public void onRequestFailure(SpiceException e) {
							// Only a toast is shown; the loading view is not hidden.
							BasketSingleton.getInstance().toastFailureRequest(e);
						}
		
						@Override
						public void onRequestSuccess(SynteticProductSingle product) {
								
							if(product == null)
								BasketSingleton.getInstance().toastSuccessNullRequest();
							else{
								if(!product.isOK()){
									BasketSingleton.getInstance().toastSuccessStatusRequest(product);
								}else{
																		
									// Drops the response if the fragment is no longer attached.
									if(getActivity() == null)
										return;
									
									mProduct = product.getData();
								
									// mProduct is kept even when the view is gone, but the UI is
									// drawn only while a view exists.
									if(getView() != null)
										refreshUi(mProduct.getDefaultProduct());
									
								}// succes	
							}
						}
		
					});
		}
	}
	
	
	
	/**
	 * The parameter product is the chosen Product. mProduct is the whole SynteticProduct
	 * with its groups and variants. Each pick calls this again and rebuilds all choosers and
	 * listeners.
	 */
	void refreshUi(final Product product) {
		
		// Dialog callbacks can call this after detachment; without an activity, nothing is drawn.
		if (getActivity() == null )
			return;
		
		((IFragmentActivity) getActivity()).restoreActionBar(this.mProduct.getTitle());
		
		mLoadingView.setVisibility(View.GONE);
		mMainScrollView.setVisibility(View.VISIBLE);
																
		detailsHolder.ItemDescription.setText(product.getDescription());
		
		// The price string is shown unchanged and also goes into the add button label via
		// buildTextTextLabel.
		final String price = product.getIiko_price();
		detailsHolder.ItemPrice.setText(price);
		detailsHolder.ButtonAdd.setText(buildTextTextLabel(price));
		// The favorites button is hidden on every refresh, although its click listener is still
		// attached further down.
		detailsHolder.ButtonFav.setVisibility(View.INVISIBLE);
		
			
		// Pizza branch: size row, dough row and an optional recipe button.
		if(CacheResSingleton.getInstance().isGroupIdPizza(product.getGroup_id())){
					
			detailsHolder.ItemSize.setVisibility(View.VISIBLE);
			// Any parse failure leaves 0. For example, "30" gives 30, while "" or "abc" gives 0.
			int product_size = 0;
			try {
				product_size 					= Integer.parseInt(product.getProduct_size()); 
			} catch (Throwable e) {
			}
				
			// At 10 or more, the size label text is composed and then hidden, and the recipe
			// button is shown. For example, 30 gives prefix + " 30 " + suffix.
			if (product_size >= 10){
					
				String preff = CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("details_size"));
				String suff = CacheResSingleton.getInstance().getDictionaryString(
						CacheResSingleton.buildLabelName("size"));
				
				detailsHolder.ItemSize.setText(preff +" "
				+ product_size + " " + suff );
				
				detailsHolder.ItemSize.setVisibility(View.GONE);
				detailsHolder.ButtonRecipe.setVisibility(View.VISIBLE);
				
				detailsHolder.ButtonRecipe.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
								
						startRecipeFragment();
					}
					
				});
					
				
			}else{
				// Sizes below 10, including unparseable ones, show neither the size label nor the
				// recipe button.
				detailsHolder.ItemSize.setVisibility(View.GONE);
				detailsHolder.ButtonRecipe.setVisibility(View.GONE);
			}
			
			
			
			String size = product.getProduct_size();
			// An empty or unparseable size counts as lunch. For example, "30" gives a size chooser
			// titled "30" plus the centimeter postfix, while "" or "8" gives a chooser by the first
			// attribute group.
			final boolean isLunch = "".equals(size) || product_size < 10;
			
			{
				detailsHolder.chooseSizeLayout.setVisibility(View.VISIBLE);
				
				TextView sizeTitleTextView = (TextView) detailsHolder.chooseSizeLayout.findViewById(R.id.sizeTitle);
				// Size options are limited to products with the chosen product's dough type.
				List<Product> nItemz = this.mProduct.getSizesByCurrentDough(product.getDoughType());  
										
				ItemChooseAdapter<Product> itemAdapter;
				
				if (isLunch) {
					List<AttributeGroup> groups = this.mProduct.getGroups();
					// Requires at least one attribute group; an empty group list makes get(0)
					// throw here.
					AttributeGroup first = groups.get(0);
					
					itemAdapter = new SynteticItemAdapter(getActivity(), this.sizesItemz, this.mProduct, first.getAttributeId());
					itemAdapter.addAllItems(nItemz);
					
					String title = this.mProduct.getAttributeTitleByProduct(product, first.getAttributeId());
					sizeTitleTextView.setText(title);
					
				} else {
					itemAdapter = new ItemSizeAdapter(getActivity(), this.sizesItemz);
					itemAdapter.addAllItems(nItemz);
					
					sizeTitleTextView.setText(product.getProduct_size() + " " + CacheResSingleton.getInstance().
							getDictionaryString(
							CacheResSingleton.buildLabelName("centimeter_postfix")));
					
				}
				
				
				// A pick records the selection in mProduct and then redraws the whole screen for
				// that product, which rebuilds this dialog.
				final ChooseProductDialog sizesDialog = ChooseProductDialog.newInstance(this.sizesItemz, new ItemChooseDialog.OnItemClickListener<Product>() {
					
					@Override
					public void onItemClick(Product item) { 
						ProductDetailsFragment.this.mProduct.select(item);
						refreshUi(item); 
					}
				}, itemAdapter);			
				
			
				detailsHolder.chooseSizeLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { sizesDialog.show(getFragmentManager(), "sizesDialog"); }
				});
			}
					
					
					
			// Dough options come from the whole product, not from the current size.
			List<Product> doughVariants          =  this.mProduct.getDoughVariants();
			
			ItemChooseAdapter<Product> doughAdapter = new DoughAdapter(getActivity(), doughVariants);
			
			
			((TextView) detailsHolder.chooseDoughLayout.findViewById(R.id.doughTitle)).setText(doughAdapter.getTitle(product));
			
			// Shared by the dough dialog; like the size picks, it selects the item and redraws.
			final ItemChooseDialog.OnItemClickListener<Product> onItemClickListener = new ItemChooseDialog.OnItemClickListener<Product>() {
				
				@Override
				public void onItemClick(Product item) {
					ProductDetailsFragment.this.mProduct.select(item);
					refreshUi(item); 
				}
			};
			
			final ChooseProductDialog doughDialog = ChooseProductDialog.newInstance(doughVariants, onItemClickListener, doughAdapter);
			// The items list is initialised here before show, unlike the pizza size dialog above.
			doughDialog.initItemsList(getActivity());
			
			detailsHolder.chooseDoughLayout.setVisibility(View.VISIBLE);
			detailsHolder.chooseDoughLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { doughDialog.show(getFragmentManager(), "doughDialog"); }
			});
			
			
			// The spinner stays visible until ProgressCallback handles the end of the image load.
			detailsHolder.progressBar.setVisibility(View.VISIBLE);
			Picasso.with(getActivity())
			.load(product.getMobile_pic())
			.into(detailsHolder.ItemImage, new ProgressCallback(detailsHolder.progressBar));
			
			
		}
		//not pizza
		else if(!(this.mProduct.getGroups().size()>2 || this.mProduct.getGroups().size()<1)){
			
			
			
			{
				// Reached for non-pizza products with one or two attribute groups. For example,
				// three groups or none fall through to the last else branch.
				List<AttributeGroup> groups = this.mProduct.getGroups();
				// The chosen product's attributes, filtered against each group's attributes below
				// to find the variants offered in that group.
				List<Attribute> currAttributes = this.mProduct.getProductAttributes(product);
			
				{
					AttributeGroup first = groups.get(0);
					List<Attribute> fAttr = first.getAttributes();
					List<Attribute> firstGroups = SynteticProduct.filterAttributes(currAttributes, fAttr);
					List<Product> variants = this.mProduct.getVariants(firstGroups);
					// The first group's adapter is given the variants list directly, while the
					// second group's adapter below starts from the shared sizesItemz and adds to
					// it.
					ItemChooseAdapter<Product> itemAdapter = new SynteticItemAdapter(getActivity(), variants, this.mProduct, first.getAttributeId());
					itemAdapter.getDescription(product);
					first.getAttributeName();
					String sDescr = itemAdapter.getTitle(product);
					((TextView) detailsHolder.chooseDoughLayout.findViewById(R.id.doughTitle)).setText(sDescr);
					
					// The first group reuses the dough row, its title view and its dialog tag.
					final ChooseProductDialog doughDialog = ChooseProductDialog.newInstance(variants, new ItemChooseDialog.OnItemClickListener<Product>() {
						
						@Override
						public void onItemClick(Product item) {
							ProductDetailsFragment.this.mProduct.select(item);
							refreshUi(item); 
						}
					}, itemAdapter);
					doughDialog.initItemsList(getActivity());
					
					detailsHolder.chooseDoughLayout.setVisibility(View.VISIBLE);
					detailsHolder.chooseDoughLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { doughDialog.show(getFragmentManager(), "doughDialog"); }
					});
				}
				
				// The second chooser appears only with exactly two groups; with one group, the
				// size row is hidden.
				if (groups.size() > 1) {
					AttributeGroup second = groups.get(1);
					List<Attribute> sAttr = second.getAttributes();
					List<Attribute> secondGroups = SynteticProduct.filterAttributes(currAttributes, sAttr);
					List<Product> nItemz = this.mProduct.getVariants(secondGroups);
					ItemChooseAdapter<Product> itemAdapter = new SynteticItemAdapter(getActivity(), this.sizesItemz, this.mProduct,second.getAttributeId());
					itemAdapter.addAllItems(nItemz);
					
					detailsHolder.chooseSizeLayout.setVisibility(View.VISIBLE);
					itemAdapter.getDescription(product);
					second.getAttributeName();
					String sDescr = itemAdapter.getTitle(product);
					((TextView) detailsHolder.chooseSizeLayout.findViewById(R.id.sizeTitle)).setText(sDescr);
								
								
					
					// Built over sizesItemz, which the adapter above was just filled through.
					final ChooseProductDialog sizesDialog = ChooseProductDialog.newInstance(this.sizesItemz, new ItemChooseDialog.OnItemClickListener<Product>() {
						
						@Override
						public void onItemClick(Product item) {
							ProductDetailsFragment.this.mProduct.select(item);
							refreshUi(item); 
						}
					}, itemAdapter);
					
					
					detailsHolder.chooseSizeLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) { sizesDialog.show(getFragmentManager(), "sizesDialog"); }
					});
					detailsHolder.chooseSizeLayout.setVisibility(View.VISIBLE);
				}
				else
					detailsHolder.chooseSizeLayout.setVisibility(View.GONE);
				
				// Non-pizza products never show the size label or the recipe button.
				detailsHolder.ItemSize.setVisibility(View.GONE);
				detailsHolder.ButtonRecipe.setVisibility(View.GONE);
				
				detailsHolder.progressBar.setVisibility(View.VISIBLE);
				Picasso.with(getActivity())
				.load(product.getMobile_pic())
				.into(detailsHolder.ItemImage, new ProgressCallback(detailsHolder.progressBar));
			}
			
		}else{
			
			// No choosers at all. The size label is INVISIBLE, so it keeps its space, while the
			// other rows are GONE.
			detailsHolder.ItemSize.setVisibility(View.INVISIBLE);
			detailsHolder.ButtonRecipe.setVisibility(View.GONE);
			detailsHolder.chooseDoughLayout.setVisibility(View.GONE);
			detailsHolder.chooseSizeLayout.setVisibility(View.GONE);
			
			detailsHolder.progressBar.setVisibility(View.VISIBLE);
			Picasso.with(getActivity())
			.load(product.getMobile_pic())
			.into(detailsHolder.ItemImage, new ProgressCallback(detailsHolder.progressBar));
		}
		
		// Reattached on every refresh; the request reads mProduct's selected product when it is
		// clicked.
		detailsHolder.ButtonFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				performFavoriteRequest();
			}
		});
		
		
		// The listener captures the product passed to this refreshUi call. Each pick redraws and
		// replaces it, so a tap always adds the variant drawn last.
		detailsHolder.ButtonAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isAddRequestInProgress){
					
					isAddRequestInProgress = true;
					
										
					// The add request is sent with the product id and an empty parameter map.
					MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
					
					AddProductPostRequest add_request = new AddProductPostRequest(product.getId(), map);
					
					// The progress shown here is hidden by each failure branch of
					// AddRequestListener, when the screen is gone, when the user goes to log in,
					// or by onProductUpdated after the basket refresh.
					RequestSender.getInstance().getSpiceManager().showProgress(true);
					
					RequestSender.getInstance().getSpiceManager().execute(add_request, new AddRequestListener());
							
				}
			}
		});
		
	}
	
	/**
	 * Every path that ends the add flow clears isAddRequestInProgress and hides the shared
	 * progress, except the success path, which hands both off to updateCart.
	 */
	private class AddRequestListener implements RequestListener<AddProductResponse>{

		@Override
		public void onRequestFailure(SpiceException e) {
			isAddRequestInProgress = false;
			RequestSender.getInstance().getSpiceManager().showProgress(false);
			BasketSingleton.getInstance().toastFailureRequest(e);
		}
		
		@Override
		public void onRequestSuccess(AddProductResponse add_response) {
				
			// A null body is treated like a failure: the guard is cleared, progress is hidden and
			// a toast is shown.
			if (add_response == null){
				isAddRequestInProgress = false;
				
				RequestSender.getInstance().getSpiceManager().showProgress(false);
				
				BasketSingleton.getInstance().toastSuccessNullRequest();
			}
			else{
				
				if(!add_response.isOK()){
					
					isAddRequestInProgress = false;
				
					RequestSender.getInstance().getSpiceManager().showProgress(false);
				
					BasketSingleton.getInstance().toastSuccessErrorsRequest(add_response);
						
				}else{
									
					// If the fragment is detached, the guard is cleared and progress hidden, and
					// the basket is neither changed nor refreshed.
					if(getActivity() == null){
						isAddRequestInProgress = false;
						RequestSender.getInstance().getSpiceManager().showProgress(false);
						return;
					}
					
					// The item is recorded locally before the basket is refreshed from the server.
					BasketSingleton.getInstance().addProductLocally(add_response);
					
					
					
					updateCart();
					
				}
					
			}
				
		}
					
		/**
		 * The guard is cleared only inside onSuccess of the basket update, so another add can
		 * start only after that callback runs.
		 */
		private void updateCart() {
			AddressesSingleton.IUICallback callback = new AddressesSingleton.IUICallback() {
				
				@Override
				public void onSuccess() {
					isAddRequestInProgress = false;
					
					if(getActivity() == null){
						RequestSender.getInstance().getSpiceManager().showProgress(false);
						return;
					}
					
					// The login suggestion appears only for a user who is not logged in and has
					// not yet seen it; otherwise the add finishes immediately.
					if(BasketSingleton.getInstance().isLogin() ||
							BasketSingleton.getInstance().isLoginDialogShown()){
													
						onProductUpdated();
						
					}else{
						showLoginSuggestion();
					}
						
				}
			};
			
			BasketSingleton.getInstance().updateBasket(callback);
		}
				
		/**
		 * The progress stays up while this dialog is open. Either button then hides it: through
		 * onProductUpdated, or directly before opening login.
		 */
		private void showLoginSuggestion() {
			LoginSuggestionDialogFragment fragment = LoginSuggestionDialogFragment.newInstance();
			fragment.setOkCancelListener(new LoginSuggestionDialogFragment.OkCancelDialogListener() {
				
				@Override
				public void onPositiveDialogClicked() {
										
					// Progress is hidden before the screen is replaced, because onProductUpdated
					// will not run on this path.
					RequestSender.getInstance().getSpiceManager().showProgress(false);
					((IFragmentActivity) getActivity()).replaceFragment(
							LoginFragment.newInstance(LoginFragment.AccountVisibility.SHOW,
							LoginFragment.DESTINATION_BASKET), "recipeFrag");
				}
				
				@Override
				public void onNegativeDialogClicked() {
					// Declining finishes the add exactly as a logged-in user would.
					onProductUpdated();
				}
			});
			
			fragment.show(getFragmentManager(), "loginCancelDialogFragment");
			
			// Set after showing, so later adds in the same state skip the suggestion.
			BasketSingleton.getInstance().setIsLoginDialogShown(true);
		}

				
		/**
		 * Pulses the cart, passes the default product's picture, not the selected variant's, to
		 * the activity, and hides progress after 100 ms.
		 */
		private void onProductUpdated() {
						
			((ApplicationRootActivity) getActivity()).getActionCartItem().pulseCart();
			
			((ApplicationRootActivity) getActivity()).onItemAddedOnBasket(mProduct.getDefaultProduct().getMobile_pic());
			
			// The Handler binds to the looper of the thread running this callback, and the
			// progress is hidden on that thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					RequestSender.getInstance().getSpiceManager().showProgress(false);
				}
			},100);
		}
		
	}
	
	/**
	 * Built as prefix, a space, the price, then the suffix with no space before it. For example,
	 * price "450" gives prefix + " 450" + suffix.
	 */
	private String buildTextTextLabel(String price) {
		
		String preffix = CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("btn_order"));
		String suffux = CacheResSingleton.getInstance().getDictionaryString(
				CacheResSingleton.buildLabelName("btn_order_suffix"));
		
		return preffix+" "
		+ price
		+ suffux;
		
	}
	
	
	/**
	 * Opens the recipe editor for the selected variant, passing custom modifiers only if the
	 * arguments carry that key, which newInstance does not set.
	 */
	private void startRecipeFragment(){
		
		Fragment recipeFragment;
		
		if(getArguments().containsKey("custom_modifiers_key")){
			recipeFragment = RecipeFragment.newInstance(
					RecipeFragment.EDIT_SHOW_TYPE, mProduct.getSelectedProduct().getId(), 
					(HashMap<String, String>)
					getArguments().getSerializable("custom_modifiers_key"));
		
		}else{
			recipeFragment = RecipeFragment.newInstance(
					RecipeFragment.EDIT_SHOW_TYPE, mProduct.getSelectedProduct().getId());
		}
		
		// On tablets, or when the activity reports an active order, the recipe goes into the right
		// drawer; otherwise it is added as a fragment.
		if(((IFragmentActivity) getActivity()).isTabletOrOrderActivated())
			((ApplicationRootActivity)getActivity()).setRightDrawerItem(recipeFragment, 
					"recipeFrag");
		
		else
			((IFragmentActivity) getActivity()).addFragment(
					recipeFragment, "recipeFrag");
	}
	
	
	/**
	 * Sends the selected variant's id with the product title. A null cache key and ALWAYS_EXPIRED
	 * keep the request from being served from cache.
	 */
	private void performFavoriteRequest(){
		
		ProductToFavoritesRequest request = new ProductToFavoritesRequest(
				mProduct.getSelectedProduct().getId(), mProduct.getTitle(), null);
											
		RequestSender.getInstance().getSpiceManager().execute(
					request,
					null,
					DurationInMillis.ALWAYS_EXPIRED,
					new RequestListener<StatusErrors>() {
						
					@Override
					public void onRequestFailure(SpiceException e) {
						BasketSingleton.getInstance().toastFailureRequest(e);
					}
	
					@Override
					public void onRequestSuccess(StatusErrors status) {
							
						if(status == null)
							BasketSingleton.getInstance().toastSuccessNullRequest();
						else{
							if(!status.isOK()){
								BasketSingleton.getInstance().toastSuccessErrorsRequest(status);
							}else{
									
								// The success toast and the tablet count reload are skipped once
								// the fragment is detached.
								if(getActivity() == null)
									return;
								
								Toast.makeText(getActivity(),	CacheResSingleton.getInstance().getDictionaryString(
														CacheResSingleton.buildLabelName("favorites_add_msg")),
									Toast.LENGTH_LONG).show();
										
								//Tablet count btn
								((ApplicationRootActivity)getActivity()).reloadMenuItemsCountForTablet();
	
							}
						}
					}
	
				});
	}

	/**
	 * This screen always reports the menu step of the order flow.
	 */
	@Override
	public OrderStep getFragmentStep() {
		return OrderStep.MenuStep;
	}
	
}

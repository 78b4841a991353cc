/*
 * Keeps one shared in-memory shopping cart in sync with the server and tells registered listeners
 * whenever it changes. Callers start network work through updateBasket, addProduct,
 * changeProductCount and resetBasket; each request runs through the shared spice manager, and a
 * private listener class applies the reply to mCart, then fires the update event or shows an error
 * dialog. The cart, login flag, customer data and delivery address live on the single instance
 * from getInstance, so every screen sees the same state. Dialog helpers cast the root context to
 * an Activity, so setRootContext must supply one before any reply or error arrives.
 */
package com.vallaro.singletons;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.dialog.BaseDialog;
import com.vallaro.dialog.OkDialogFragment;
import com.vallaro.model.AddProductResponse;
import com.vallaro.model.BasketModel.Basket;
import com.vallaro.model.BasketModel.BasketProduct;
import com.vallaro.model.BasketModel.DeliveryAddress;
import com.vallaro.model.BasketModel.Suggestion;
import com.vallaro.model.CountResponse;
import com.vallaro.model.CustomerData;
import com.vallaro.model.LocalBasket;
import com.vallaro.model.Products.Modifier;
import com.vallaro.model.Status;
import com.vallaro.model.StatusErrors;
import com.vallaro.request.AddProductPostRequest;
import com.vallaro.request.ChangeCountRequest;
import com.vallaro.request.ResetCartRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BasketSingleton {
	/**
	 * Created lazily by getInstance on first call and reused after that.
	 */
	private static BasketSingleton mInstance = null;

	private List<UpdateListener> mBasketUpdateListeners;
	private Context mContext;
	private boolean isLogin = false; 
	private CustomerData mCustomerData;
	private DeliveryAddress mDeliveryAddress;
	/**
	 * Replaced with a fresh object on every successful cart fetch, so holders of an older
	 * reference from getProducts see stale data.
	 */
	private LocalBasket mCart = new LocalBasket();
	private boolean isLoginDialogShown = false;

	private SharedPreferences preferences;


	/**
	 * Starts with the application context; screens that need dialogs replace it through
	 * setRootContext.
	 */
	public BasketSingleton(){
		mContext = PHApp.getContext();

	}

	public static BasketSingleton getInstance() {
		if(mInstance == null) {
			mInstance = new BasketSingleton();
		}
		return mInstance;
	}

	public Context getRootContext() {
		return mContext;
	}

	public void setRootContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean is_login) {
		this.isLogin = is_login;
	}

	public void saveLoginPreferences(boolean status, String login, String password ) {
		SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isLoggedIn", status);
		editor.putString("login", login);
		editor.putString("password", password);
		editor.commit();
	}

	public CustomerData getCustomerData() {
		return mCustomerData;
	}

	/**
	 * Also stores the object as JSON under CUSTOMER_DATA_KEY, so setPreferences must have been
	 * called first. A serialization failure is only logged, and the in-memory value is still
	 * replaced.
	 */
	public void setCustomerData(CustomerData mCustomerData) {
		this.mCustomerData = mCustomerData;
		ObjectMapper mapper = new ObjectMapper();
		try {
			String value = mapper.writeValueAsString(mCustomerData);
			preferences.edit().putString(CUSTOMER_DATA_KEY, value).apply();
		} catch (IOException e) {
			Log.v("Exception", "", e);
		}
	}

	public static final String CUSTOMER_DATA_KEY = "customer_data";

	/**
	 * Restores customer data saved by setCustomerData. If reading or parsing fails, the error is
	 * logged and the current value stays as it was.
	 */
	public void setDefaultCustomerData() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			String customerDataString = preferences.getString(CUSTOMER_DATA_KEY, "");
			mCustomerData = mapper.readValue(customerDataString, CustomerData.class);
		} catch (IOException e) {
			Log.v("Exception", "", e);
		}
	}

	public DeliveryAddress getDeliveryAddress() {
		return mDeliveryAddress;
	}

	public void setDeliveryAddress(DeliveryAddress mDeliveryAddress) {
		this.mDeliveryAddress = mDeliveryAddress;
	}

	/**
	 * Uses the server's empty flag stored in the cart, unlike isBasketProductsEmpty, which checks
	 * the local product list.
	 */
	public boolean isBasketEmpty() {
		return ( mCart == null || mCart.isEmpty() );
	}

	public boolean isBasketProductsEmpty() {
		return ( getProducts() == null || getProducts().size() <= 0 );
	}

	private void setBasketEmpty(boolean is_empty) {
		mCart.setEmpty(is_empty);
	}

	public int getProductsCount() {
		return mCart.getTotalItemsCount();
	}

	private void setProductsCount(int count) {
		mCart.setTotalItemsCount(count);
	}

	public int getTotalSum() {
		return mCart.getTotalSum();
	}

	private void setTotalSum(int sum) {
		mCart.setTotalSum(sum);
	}

	public LocalBasket.CartProduct getProductByCartId(String card_prod_id) {
		return mCart.getProductByCartId(card_prod_id);
	}

	/**
	 * Removes only from the local list; the server learns of the change through
	 * changeProductCount.
	 */
	public void removeProductByCartId(String card_prod_id) {
		getProducts().remove(mCart.getProductByCartId(card_prod_id));
	}

	public ArrayList<LocalBasket.CartProduct> getProducts() {
		return mCart.getProducts();
	}

	private void setProducts( List<BasketProduct> product_list ) {
		mCart.setProducts(product_list);
	}

	public Suggestion getDrinkSuggestion() {
		return mCart.getDrinkSuggestion();
	}

	public Suggestion getSnackSuggestion() {
		return mCart.getSnackSuggestion();
	}

	public interface UpdateListener {
		void onBasketUpdated();
	}

	/**
	 * A listener that is already registered is removed and added again, so it is never notified
	 * twice and moves to the end of the order.
	 */
	public void addUpdateListener(BasketSingleton.UpdateListener updateListener) {
		if(mBasketUpdateListeners == null) {
			mBasketUpdateListeners = new ArrayList<BasketSingleton.UpdateListener>();
		}
		if(mBasketUpdateListeners.contains(updateListener)) {
			mBasketUpdateListeners.remove(updateListener);
		}
		mBasketUpdateListeners.add(updateListener);
	}

	public void removeUpdateListener(BasketSingleton.UpdateListener listener) {
		if(mBasketUpdateListeners != null ){
			mBasketUpdateListeners.remove(listener);
		}
	}

	/**
	 * Calls listeners in registration order on the caller's thread.
	 */
	public void fireBasketUpdationEvent() {
		if(mBasketUpdateListeners != null){
			for(UpdateListener listener : mBasketUpdateListeners){
				if(listener == null) {
					return;
				}else{
					listener.onBasketUpdated();
				}
			}
		}
	}

	//BASKET UPDATE
	public void updateBasket(AddressesSingleton.IUICallback callback){
		// Without a current city id no request is sent, the callback is never called and the cart
		// stays as it was.
		String current = CitySingleton.getInstance().getCurrentCityId();
		if (current == null || current.length() == 0)
			return;
		// The null cache key and ALWAYS_EXPIRED make every call go to the network rather than any
		// cached cart.
		RequestSender.getInstance().getSpiceManager()
		.execute(new SpringAndroidSpiceRequest<Basket>(Basket.class) {

			@Override
			public Basket loadDataFromNetwork() throws Exception {
				// The city id and locale are read again when the request runs, so they reflect the
				// values at execution time, not at the call.
				String cityId = CitySingleton.getInstance().getCurrentCityId();
				String lang = CacheResSingleton.getInstance().getActualLocale();
				String url = Common.ROOT_HTTP+"/"+lang+"/api/shop/cart?" + Common.CITY_ID  + cityId + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
				return getRestTemplate().getForObject(url, Basket.class);
			}

		}, null, DurationInMillis.ALWAYS_EXPIRED, new CartRequestListener(callback));

	}

	//RESET 
	public void resetBasket(){
		// The local cart is cleared only after the server reports success, in
		// ResetCartRequestListener.
		RequestSender.getInstance().getSpiceManager()
		.execute(new ResetCartRequest(), new ResetCartRequestListener());
	}


	//ADD PRODUCT
	public void addProduct(String product_id, ArrayList<Modifier> modifiers){
		// Each modifier becomes a form field keyed by its id and carrying its count; a modifier
		// with id 12 and count 2 yields the field modifier[12] with the value 2.
		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		for(Modifier iteratorModifier : modifiers)
			map.add( String.format("modifier[%s]", iteratorModifier.getId()), Integer.toString(iteratorModifier.getCount()) );

		AddProductPostRequest add_request = new AddProductPostRequest(product_id,map);
		RequestSender.getInstance().getSpiceManager()
		.execute(add_request, new AddRequestListener());
	}

	/**
	 * Copies only the totals and the empty flag from the reply. The product list stays as it was
	 * until the next updateBasket.
	 */
	public void addProductLocally(AddProductResponse add_response) {
		AddressesSingleton.getInstance().setTakeout(add_response.getIsTakeout());
		mCart.setTotalItemsCount(add_response.getProductsCount());
		mCart.setTotalSum(add_response.getTotalSum());
		mCart.setEmpty(add_response.getIsCartEmpty());
	}

	//CHANGE PRODUCT COUNT IN CART - A COUNT OF 0 REMOVES THE PRODUCT LOCALLY
	public void changeProductCount(String product_id, int count, AddressesSingleton.IUICallback callback) {
		// The local change and event happen before the request, so the UI updates at once. The
		// request is sent even when the product is not found locally.
		if( getProductByCartId(product_id) != null )
		{
			if( count == 0 )
				removeProductByCartId(product_id);
			else
				getProductByCartId(product_id).setProductCount(count);

			fireBasketUpdationEvent();
		}


		// On success, ChangeCountListener copies the new totals and then refetches the whole cart.
		ChangeCountRequest change_count_request = new ChangeCountRequest(product_id, count);

		RequestSender.getInstance().getSpiceManager()
		.execute(change_count_request, null, DurationInMillis.ALWAYS_EXPIRED,
				new ChangeCountListener(callback));
	}

	/**
	 * The fixed tag okDialog is shared by all dialogs shown from this class.
	 */
	public void customWarningDialog(FragmentManager fmng, String s) {
		OkDialogFragment dialog = OkDialogFragment.newInstance(s);
		dialog.show(fmng, "okDialog");
	}

	public void toastString(String s) {
		Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
	}

	public void toastStringRes(int resId) {
		Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_SHORT).show();
	}

	//SPICE REQUEST LISTENERS


	private class CartRequestListener implements RequestListener<Basket>{
		private AddressesSingleton.IUICallback callback;

		public CartRequestListener(AddressesSingleton.IUICallback callback)
		{
			this.callback = callback;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			toastFailureRequest(e);
		}

		@Override
		public void onRequestSuccess(Basket basket) {
			// A null body or a status that is not OK leaves the current cart untouched and shows a
			// message instead.
			if( basket == null )
			{
				toastSuccessNullRequest();
				return;
			}

			if( !basket.isOK() )
			{
				toastSuccessStatusRequest(basket);
				return;
			}

			// Starts from an empty cart so nothing from the previous state survives; all fields
			// below are filled from the reply.
			mCart = new LocalBasket();

			setLogin(basket.getIsLogin());
			// This also writes the customer data to preferences on every successful fetch.
			setCustomerData(basket.getCustomerData());
			AddressesSingleton.getInstance().setTakeout(basket.getIsTakeout());
			setBasketEmpty(basket.getIsCartEmpty());
			setProductsCount(basket.getProductsCount());
			setTotalSum(basket.getTotalSum());

			// An absent delivery address keeps the previously stored one instead of clearing it.
			if (basket.getDeliveryAddress() != null)
				setDeliveryAddress(basket.getDeliveryAddress());
			if( basket.getProducts() != null)
				setProducts(basket.getProducts());


			// the delivery price may arrive either as a number or as a string
			if( basket.getDeliveryProductMap() != null && basket.getDeliveryProductMap().containsKey("title") 
					&& basket.getDeliveryProductMap().containsKey("iiko_price") ){

				// A price such as the string 149.9 is parsed to a double and truncated to 149, and
				// an Integer is used as is. Any other type, or a result of 0, adds no delivery
				// line.
				int price = 0;
				Object priceValue = basket.getDeliveryProductMap().get("iiko_price");
				if( priceValue instanceof Integer )
					price = (Integer) priceValue;
				if( priceValue instanceof String )
					price = (int) Double.parseDouble(priceValue.toString());

				if( price != 0 )
					mCart.addProductManually(basket.getDeliveryProductMap().get("title"),price);
			}

			// Snack groups set the snack suggestion, and other groups that are not pizza set the
			// drink suggestion. Pizza groups are ignored, and a later match overwrites an earlier
			// one.
			for (Suggestion iteratorSug : basket.getSuggestions())
				if(CacheResSingleton.getInstance().isGroupIdSnack(iteratorSug.getGroup().getId()) )
					mCart.setSnackSuggestion(iteratorSug);
				else if(!CacheResSingleton.getInstance().isGroupIdPizza(iteratorSug.getGroup().getId()))
					mCart.setDrinkSuggestion(iteratorSug);

			// Listeners fire before the callback, so they already see the new cart when the caller
			// continues.
			fireBasketUpdationEvent();
			if(callback != null)
				callback.onSuccess();

		}

	}


	/**
	 * Handles replies to addProduct; a reply that is not OK shows the server's error text in a
	 * dialog.
	 */
	private class AddRequestListener implements RequestListener<AddProductResponse> {

		@Override
		public void onRequestFailure(SpiceException e) {
			toastFailureRequest(e);
		}

		@Override
		public void onRequestSuccess(AddProductResponse add_response) {

			if( add_response == null ) {
				toastSuccessNullRequest();
				return;
			}

			if( !add_response.isOK() )
			{
				// mContext must be an Activity here for the fragment manager lookup.
				BasketSingleton.getInstance().customWarningDialog(((Activity)mContext).getFragmentManager()
						, add_response.getErrorsString());
				return;
			}

			addProductLocally(add_response);
			fireBasketUpdationEvent();

		}
	}

	public void toastFailureRequest( SpiceException e) {
		toastFailureRequest(mContext, e, null);
	}
	
	/**
	 * The message is the localized server-error label followed by the exception's localized
	 * message. The dismiss listener, which may be null, is attached before showing.
	 */
	public void toastFailureRequest( Context context, SpiceException e, BaseDialog.OnCancelDismissListener onDismissListener) {
		OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
				.getDictionaryString(CacheResSingleton.buildLabelName("msg_server_error"))
				+ e.getLocalizedMessage());
		okDialog.setOnDismissListener(onDismissListener);
		okDialog.show(((Activity) context).getFragmentManager(), "okDialog");
	}

	public void toastSuccessNullRequest() {
		OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
				.getDictionaryString(CacheResSingleton.buildLabelName("msg_something_went_wrong")));
		okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
	}

	/**
	 * The two known statuses get localized dialogs. Any other status is shown as its raw code in a
	 * short toast, with no dialog.
	 */
	public void toastSuccessStatusRequest(Status response) {

		if(response.getStatus().equals("CART_NOT_EMPTY"))
		{
			OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
					.getDictionaryString(CacheResSingleton.buildLabelName("msg_CART_NOT_EMPTY")));

			okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
		}
		else if(response.getStatus().equals("DELIVERY_ADDRESS_NOT_SELECTED"))
		{
			OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
					.getDictionaryString(CacheResSingleton.buildLabelName("msg_DELIVERY_ADDRESS_NOT_SELECTED")));
			okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
		}
		else
		{
			Toast.makeText(mContext, response.getStatus(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same mapping as toastSuccessStatusRequest, except that unknown statuses show the reply's
	 * error text in a dialog instead of a toast.
	 */
	public void toastSuccessErrorsRequest(StatusErrors response) {

		if(response.getStatus().equals("CART_NOT_EMPTY"))
		{
			OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
					.getDictionaryString(CacheResSingleton.buildLabelName("msg_CART_NOT_EMPTY")));

			okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
		}
		else if(response.getStatus().equals("DELIVERY_ADDRESS_NOT_SELECTED"))
		{
			OkDialogFragment okDialog = OkDialogFragment.newInstance(CacheResSingleton.getInstance()
					.getDictionaryString(CacheResSingleton.buildLabelName("msg_DELIVERY_ADDRESS_NOT_SELECTED")));
			okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
		}
		else
		{
			OkDialogFragment okDialog = OkDialogFragment.newInstance(response.getErrorsString());
			okDialog.show(((Activity) mContext).getFragmentManager(), "okDialog");
		}
	}

	/**
	 * On success, the totals are written before the callback, and a full refresh follows so that
	 * product lines match the server.
	 */
	private class ChangeCountListener  implements RequestListener<CountResponse> {
		private AddressesSingleton.IUICallback callback;

		public ChangeCountListener(AddressesSingleton.IUICallback callback) {
			this.callback = callback;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			toastFailureRequest( e);
		}

		@Override
		public void onRequestSuccess(CountResponse count_response) {

			if( count_response == null ) {
				toastSuccessNullRequest();
				return;
			}

			if( !count_response.isOK() )
			{
				toastSuccessStatusRequest(count_response);
				return;
			}

			mCart.setTotalItemsCount(count_response.getProductsCount());
			mCart.setTotalSum(count_response.getTotalSum());
			if(callback != null)
				callback.onSuccess();
			// The refresh passes no callback, so the caller is notified only once, above, and does
			// not wait for the refresh.
			updateBasket(null);
		}
	}


	/**
	 * A failed status is ignored without a message, and the cart is left as it was.
	 */
	private class ResetCartRequestListener  implements RequestListener<Status> {

		@Override
		public void onRequestFailure(SpiceException e) {
			toastFailureRequest( e);
		}

		@Override
		public void onRequestSuccess(Status status) {

			if(status.isOK()){
				mCart.clear();
				fireBasketUpdationEvent();
			}
		}
	}

	/**
	 * Only stores the flag for callers; nothing in this class reads it.
	 */
	public boolean isLoginDialogShown() {
		return isLoginDialogShown;
	}

	public void setIsLoginDialogShown(boolean isLoginDialogShown) {
		this.isLoginDialogShown = isLoginDialogShown;
	}

}

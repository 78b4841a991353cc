/*
 * Selects a saved address by id with one GET, tells the server whether to reset the cart, and maps
 * the reply to SelectAddressResponse.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Addresses.SelectAddressResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class SelectAddressRequest extends SpringAndroidSpiceRequest<SelectAddressResponse>{

	String mAddressId;
	String mResetCart;

	public SelectAddressRequest(String addressId, boolean reset_cart) {
		super(SelectAddressResponse.class);
		mAddressId = addressId;
		// The flag goes into the query as resetCart=1 for true and resetCart=0 for false.
		mResetCart = reset_cart ? "1" : "0";
	}

	@Override
	public SelectAddressResponse loadDataFromNetwork() throws Exception {

		String lang = CacheResSingleton.getInstance().getActualLocale();
		String url = Common.ROOT_HTTP + "/" + lang + "/api/address/select/" + mAddressId + "?resetCart=" + mResetCart + "&"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

		return getRestTemplate().getForObject(url, SelectAddressResponse.class);
	}
}

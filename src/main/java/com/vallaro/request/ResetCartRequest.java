/*
 * Asks the server to empty the shopping cart with one GET to the cart reset endpoint, using the
 * current locale and city, and returns the parsed Status. The request takes no arguments and sends
 * no body.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Status;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class ResetCartRequest extends SpringAndroidSpiceRequest<Status> {

	public ResetCartRequest() {
		super(Status.class);
	}

	@Override
	public Status loadDataFromNetwork() throws Exception {

		String lang = CacheResSingleton.getInstance().getActualLocale();
		String url = Common.ROOT_HTTP + "/" + lang + "/api/shop/cart/reset?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

		return getRestTemplate().getForObject(url, Status.class);
	}
}

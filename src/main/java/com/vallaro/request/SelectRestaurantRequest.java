/*
 * Sends one GET with a city id, a restaurant id and a forcibly flag and maps the reply to
 * SelectTakeout. The flag becomes 1 for true and 0 for false.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.SelectTakeout;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

/**
 * Selects a restaurant for takeout.
 */
public class SelectRestaurantRequest extends SpringAndroidSpiceRequest<SelectTakeout> {

	String mCityId;
	String mRestId;
	String mForcibly;

	public SelectRestaurantRequest(String cityId, String restaurantId, boolean forcibly) {
		super(SelectTakeout.class);
		mCityId = cityId;
		mRestId = restaurantId;
		mForcibly = forcibly ? "1" : "0";
	}

	@Override
	public SelectTakeout loadDataFromNetwork() throws Exception {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		// The query carries the city parameter twice: first the city id given to the constructor,
		// then the current city id from CitySingleton.
		String url = Common.ROOT_HTTP + "/" + lang + "/api/shop/selectTakeoutRest?" + Common.CITY_ID + mCityId + "&"
				+ "restId=" + mRestId + "&forcibly=" + mForcibly + "&"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;
		return getRestTemplate().getForObject(url, SelectTakeout.class);
	}
}

/*
 * Fetches the news list for the current locale and city with one GET and maps the JSON body to
 * NewsResponse. It takes no arguments and keeps no state, so each run reads the locale and the
 * city id afresh from the two singletons.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.News.NewsResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class NewsRequest extends SpringAndroidSpiceRequest<NewsResponse> {

	public NewsRequest() {
		super(NewsResponse.class);
	}

	@Override
	public NewsResponse loadDataFromNetwork() throws Exception {

		String lang = CacheResSingleton.getInstance().getActualLocale();

		String url = Common.ROOT_HTTP + "/" + lang + "/api/news?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

		return getRestTemplate().getForObject(url, NewsResponse.class);
	}
}

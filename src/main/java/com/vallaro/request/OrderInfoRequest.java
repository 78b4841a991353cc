/*
 * Loads the details of one order with a GET to the order info endpoint and maps the body to
 * HistoryOrder.Info. The order is identified by the hash given to the constructor. Locale and city
 * id are read from the singletons when the request runs, not when it is built.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.History.HistoryOrder;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class OrderInfoRequest extends SpringAndroidSpiceRequest<HistoryOrder.Info> {

	String orderHash;

	public OrderInfoRequest(String order_hash) {
		super(HistoryOrder.Info.class);
		orderHash = order_hash;
	}

	@Override
	public HistoryOrder.Info loadDataFromNetwork() throws Exception {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		String url = Common.ROOT_HTTP + "/" + lang + "/api/order/" + orderHash + "/info?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;
		return getRestTemplate().getForObject(url, HistoryOrder.Info.class);
	}
}

/*
 * Reads the state of one order by its hash. It calls the same order info URL as OrderInfoRequest
 * but maps the body to OrderState instead of HistoryOrder.Info. Locale and city come from the
 * singletons when the request runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.History.OrderState;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class OrderStatusRequest extends SpringAndroidSpiceRequest<OrderState> {

	private String mOrderHash;

	public OrderStatusRequest(String order_hash) {
		super(OrderState.class);
		mOrderHash = order_hash;
	}

	@Override
	public OrderState loadDataFromNetwork() throws Exception {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		String url = Common.ROOT_HTTP + "/" + lang + "/api/order/" + mOrderHash + "/info?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;
		return getRestTemplate().getForObject(url, OrderState.class);
	}
}

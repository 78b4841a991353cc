/*
 * Loads one product by id from the plain product endpoint and maps the body to ProductDetailed,
 * with no pruning of its contents.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Products.ProductDetailed;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class ProductDetailsRequestOld extends SpringAndroidSpiceRequest<ProductDetailed> {

	private String productId;

	public ProductDetailsRequestOld(String _productId){
		super(ProductDetailed.class);
		productId = _productId ;
	}

	@Override
	public ProductDetailed loadDataFromNetwork() throws Exception {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		String url = Common.ROOT_HTTP + "/" + lang + "/api/product/" + productId + "?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

		return getRestTemplate().getForObject(url, ProductDetailed.class);
	}

	public String createCacheKey() {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		// Uses the same key format as ProductDetailsRequest, so both produce one key for the same
		// locale and product id even though they map to different response types.
		return lang + "_product." + productId;
	}
}

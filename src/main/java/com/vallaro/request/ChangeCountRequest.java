/*
 * Sets the quantity of one cart product through a GET whose path holds the product id and whose
 * query holds the new count, and returns the parsed CountResponse.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.CountResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class ChangeCountRequest  extends SpringAndroidSpiceRequest<CountResponse> {

    String mProductId;
    int mCount;

    public ChangeCountRequest(String product_id, int count) {
        super(CountResponse.class);
        mProductId = product_id;
        mCount = count;
    }

    @Override
    public CountResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        // The count is written in decimal, e.g. 3 gives "count=3"; the int is not checked here, so
        // zero or a negative value goes to the server as is. The city is read at send time.
        String url = Common.ROOT_HTTP + "/" + localestr + "/api/shop/cart/product/"+mProductId+"/changeCount?"+
                "count="+Integer.toString(mCount)  + "&" +
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        return getRestTemplate().getForObject(
                url,
                CountResponse.class);
    }
}

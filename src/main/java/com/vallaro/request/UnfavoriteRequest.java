/*
 * Removes a product from favorites with one GET that passes the product id as a query value and
 * maps the reply to StatusErrors.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class UnfavoriteRequest extends SpringAndroidSpiceRequest<StatusErrors> {
    private String id;

    public UnfavoriteRequest(String id) {
        super(StatusErrors.class);
        this.id = id;
    }

    @Override
    public StatusErrors loadDataFromNetwork() throws Exception {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        // String.format inserts the id as it is, so a null id becomes the text null in the query.
        String url = Common.ROOT_HTTP + "/" + lang + String.format("/api/unfavorite?productId=%s", this.id) + "&"
                     + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
                     + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
        return getRestTemplate().getForObject(url, StatusErrors.class);
    }
}

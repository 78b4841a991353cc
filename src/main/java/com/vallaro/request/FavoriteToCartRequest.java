/*
 * Moves a favorite item into the cart with a GET that passes its id as the productId query value,
 * and returns a StatusErrors reply.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class FavoriteToCartRequest extends SpringAndroidSpiceRequest<StatusErrors> {

    private String id = null;

    public FavoriteToCartRequest(String favorite_id) {
        super(StatusErrors.class);
        this.id = favorite_id;
    }

    @Override
    public StatusErrors loadDataFromNetwork() throws Exception {

        String localeStr = CacheResSingleton.getInstance().getActualLocale();
        // String.format inserts the id without encoding, e.g. "7" gives "add-to-cart?productId=7";
        // the city, API version and device parameters follow after "&".
        String url = Common.ROOT_HTTP + "/" + localeStr
                + String.format("/api/favorite/add-to-cart?productId=%s", this.id) + "&" +
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        return getRestTemplate().getForObject(url, StatusErrors.class);
    }
}

/*
 * Loads the favorites list for the current city with a single GET and returns the parsed
 * FavoritesResponse. It takes no arguments and reads locale and city from singletons when it runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Favorites.FavoritesResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

public class FavoritesRequest extends SpringAndroidSpiceRequest<FavoritesResponse>
{
    public FavoritesRequest() {
        super(FavoritesResponse.class);
    }

    @Override
    public FavoritesResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();
        // No response headers go to the cookie store here; only the body is returned.
        String url = Common.ROOT_HTTP + "/" + localestr +
                "/api/favorite/list?" +
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;
        return getRestTemplate().getForObject(url, FavoritesResponse.class);
    }
}

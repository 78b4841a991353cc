/*
 * Loads the menu groups for one city and passes the response headers to the shared cookie store.
 * The city is picked in the constructor, with the first listed city as the fallback. The key built
 * by createCacheKey depends on the locale alone.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.MenuGroups;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;

public class CategoriesRequest  extends SpringAndroidSpiceRequest<MenuGroups> {

    private String cityId = null;

    /**
     * Same fallback as the banners request: the current city if set, else the first listed city,
     * else null.
     */
    public CategoriesRequest() {
        super(MenuGroups.class);

        if (CitySingleton.getInstance().getCurrentCityId()==null) {
            ArrayList<CityAddress> cities = CitySingleton.getInstance().getCityList();
            if ((cities != null) && (cities.size() > 0))
                cityId = cities.get(0).getId();
        }
        else
            cityId = CitySingleton.getInstance().getCurrentCityId();
    }

    @Override
    public MenuGroups loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        String url = Common.ROOT_HTTP + "/" + localestr +
                "/api/menu/groups?"                                                   +
                Common.CITY_ID + cityId       + "&"                                   +
                Common.API_VERSION            + "&"                                   +
                Common.DEVICE_TYPE;

        HttpEntity<MenuGroups> t = getRestTemplate().getForEntity(url, MenuGroups.class);

        // The response headers reach the shared cookie store before the body is returned.
        CacheResSingleton.getInstance().getCookieStore().addHeaders(t.getHeaders());

        return t.getBody();
    }

    /**
     * For locale "en" this gives "en_groups"; requests for different cities in the same locale
     * therefore share one key.
     */
    public String createCacheKey() {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        return localestr + "_" + "groups";
    }
}

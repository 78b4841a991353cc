package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.Banners.BannersResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;

public class BannersRequest  extends SpringAndroidSpiceRequest<BannersResponse> {

    private String cityId = null;

    /**
     * The city is fixed when the request is built. If none is selected, the first listed city is
     * used. If the list is null or empty, cityId stays null and is sent as "null".
     */
    public BannersRequest() {
        super(BannersResponse.class);

        if (CitySingleton.getInstance().getCurrentCityId()==null) {
            ArrayList<CityAddress> cities = CitySingleton.getInstance().getCityList();
            if ((cities != null) && (cities.size() > 0))
                cityId = cities.get(0).getId();
        }
        else
            cityId = CitySingleton.getInstance().getCurrentCityId();
    }

    @Override
    public BannersResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        String url = Common.ROOT_HTTP + "/" + localestr                     +
                "/api/banners?"                                             +
                Common.CITY_ID + cityId                 + "&"               +
                Common.API_VERSION                      + "&"               +
                Common.DEVICE_TYPE;
        // getForEntity is used so the response headers are available for the cookie store.
        HttpEntity<BannersResponse> t = getRestTemplate().getForEntity(url, BannersResponse.class);

        CacheResSingleton.getInstance().getCookieStore().addHeaders(t.getHeaders());

        return t.getBody();
    }
}

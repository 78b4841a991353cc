/*
 * Fetches the banner list for a city, passes the response headers to the shared cookie store, and
 * downloads any GIF banner to the cache directory so it can be shown from a local file. The city
 * id is fixed when the request object is created, falling back to the first known city. Everything
 * else happens in loadDataFromNetwork.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.Banners.Banner;
import com.vallaro.model.Banners.BannersResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.util.FileCopyUtils;

public class BannersRequest  extends SpringAndroidSpiceRequest<BannersResponse> {

    /**
     * Stays null when no current city is set and the city list is null or empty; string
     * concatenation then writes the text "null" into the URL.
     */
    private String cityId = null;

    /**
     * Because the city is chosen here and not at send time, a city change after construction does
     * not affect this request.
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
        HttpEntity<BannersResponse> t = getRestTemplate().getForEntity(url, BannersResponse.class);

        // Hands the response headers to the cookie store held by CacheResSingleton before the
        // banners are processed.
        CacheResSingleton.getInstance().getCookieStore().addHeaders(t.getHeaders());

        // A .gif banner is decoded from a file path (GifDrawable), so it is saved to the cache
        // directory first and its file becomes that path.
        for (Banner banner : t.getBody().getData()) {
            // Matches ".gif" anywhere in the string, not only at the end.
            if (banner.getFile().contains(".gif")) {
                // The local name is the text after the last '/', e.g. ".../banners/promo.gif"
                // becomes promo.gif in the cache directory; two banners with the same name write
                // to the same file.
                File gif = new File(PHApp.getContext().getCacheDir(), banner.getFile().substring(banner.getFile().lastIndexOf('/') + 1));
                // FileCopyUtils.copy closes both streams when it finishes. A failed download
                // throws, and the whole request fails.
                FileCopyUtils.copy(new URL(banner.getFile()).openStream(), new FileOutputStream(gif));
                banner.setFile(gif.getPath());
            }
        }
        // Returns the same body object whose GIF entries now point to local paths.
        return t.getBody();
    }
}

/*
 * Loads one triple menu item by id and returns the response body, which carries the Status fields
 * plus the item in data. getForEntity gives the full response, but only its body is returned, so
 * the headers are dropped.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Status;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;

public class TripleMenuItemRequest
        extends SpringAndroidSpiceRequest<TripleMenuItemRequest.TripleMenuItemResponse> {
    private String id;

    /**
     * Extends Status with one data field. It has only a getter, so callers can read the item but
     * cannot replace it.
     */
    public static class TripleMenuItemResponse extends Status {
        private TripleMenuItem data;

        public TripleMenuItem getData() {
            return data;
        }
    }

    public TripleMenuItemRequest(String id) {
        super(TripleMenuItemResponse.class);
        this.id = id;
    }

    @Override
    public TripleMenuItemResponse loadDataFromNetwork() throws Exception {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        String url = Common.ROOT_HTTP + "/" + lang + "/api/tripleProduct/" + id + "?"
                     + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
                     + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
        HttpEntity<TripleMenuItemResponse> entity =
                this.getRestTemplate().getForEntity(url, TripleMenuItemResponse.class);
        return entity.getBody();
    }
}

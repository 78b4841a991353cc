/*
 * Loads the triple menu items of one group by id with a GET and returns the body, which holds the
 * Status fields plus the list of items in data. The response headers from getForEntity are not
 * kept.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.BasketModel.TripleMenuItem;
import com.vallaro.model.Status;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.List;

import org.springframework.http.HttpEntity;

public class TripleMenuListRequest
        extends SpringAndroidSpiceRequest<TripleMenuListRequest.TripleMenuListResponse> {
    private String groupId;

    /**
     * Same shape as the single item response in TripleMenuItemRequest, except that data is a list.
     * It exposes data only through a getter.
     */
    public static class TripleMenuListResponse extends Status {
        private List<TripleMenuItem> data;

        public List<TripleMenuItem> getData() {
            return data;
        }
    }

    public TripleMenuListRequest(String groupId) {
        super(TripleMenuListResponse.class);
        this.groupId = groupId;
    }

    @Override
    public TripleMenuListResponse loadDataFromNetwork() throws Exception {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        String url = Common.ROOT_HTTP + "/" + lang + "/api/tripleMenu/" + groupId + "?"
                     + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
                     + Common.API_VERSION + "&" + Common.DEVICE_TYPE;
        HttpEntity<TripleMenuListResponse> entity =
                this.getRestTemplate().getForEntity(url, TripleMenuListResponse.class);
        return entity.getBody();
    }
}

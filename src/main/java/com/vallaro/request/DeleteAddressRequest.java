/*
 * Deletes one saved address with a GET to a path built from its id and returns the server's
 * StatusErrors reply.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;

public class DeleteAddressRequest extends SpringAndroidSpiceRequest<StatusErrors> {

    private String id = null;

    public DeleteAddressRequest(String id) {
        super(StatusErrors.class);
        this.id = id;
    }

    @Override
    public StatusErrors loadDataFromNetwork() throws Exception {

        String localeStr = CacheResSingleton.getInstance().getActualLocale();
        // For id "42" the path ends in "/api/address/42/delete", and a null id is formatted as
        // "null". No city, API version or device parameters are added.
        String url = Common.ROOT_HTTP + "/" + localeStr
                    + String.format("/api/address/%s/delete", this.id);

        return getRestTemplate().getForObject(url, StatusErrors.class);
    }
}

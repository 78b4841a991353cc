/*
 * Fetches the dictionary with a GET and returns it as a StatusErrors subclass whose payload stays
 * an untyped Jackson JsonNode tree. Callers read fields from getData by name.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.codehaus.jackson.JsonNode;

public class DictionaryPostRequest extends SpringAndroidSpiceRequest<DictionaryPostRequest.Response> {

    /**
     * Keeping data as a JsonNode lets the payload be read without a Java class that matches its
     * shape.
     */
    public static class Response extends StatusErrors
    {
        private JsonNode data;

        public JsonNode getData() {
            return data;
        }
    }

    public DictionaryPostRequest() {
        super(Response.class);
    }

    @Override
    public Response loadDataFromNetwork() throws Exception {
        String cityId = CitySingleton.getInstance().getCurrentCityId();
        if (cityId == null) {
            cityId =
                    CitySingleton
                            .getInstance()
                            .getCityList()
                            .get(0)
                            .getId();
        }
        String localestr = CacheResSingleton.getInstance().getActualLocale();
        // The URL carries only the locale, API version and device type, with no city parameter.
        String url = Common.ROOT_HTTP + "/" + localestr+"/api/dictionary?"+
                Common.API_VERSION        + "&"                                   +
                Common.DEVICE_TYPE;
        return getRestTemplate().getForObject(url, Response.class);
    }
}

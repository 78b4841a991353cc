/*
 * Places the order by POSTing the checkout form fields given at construction to the cart's doOrder
 * endpoint, and returns the parsed DoOrderResponse. Locale and current city are read from
 * singletons when the request runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.DoOrder.DoOrderResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class DoOrderPostRequest  extends SpringAndroidSpiceRequest<DoOrderResponse> {

    /**
     * Kept by reference, so changes the caller makes to the map before the request runs are
     * included in what is sent.
     */
    MultiValueMap<String, String> mMapOrderParams;

    public DoOrderPostRequest(MultiValueMap<String, String> map) {
        super(DoOrderResponse.class);
        mMapOrderParams = map;
    }

    @Override
    public DoOrderResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        String url = Common.ROOT_HTTP + "/" + localestr + "/api/shop/cart/doOrder?"+
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // The form converter has to be registered before postForObject so the MultiValueMap body
        // can be written as url-encoded fields.
        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        HttpHeaders headers = new HttpHeaders();
        // Pairs the body with the form content type; the headers carry nothing else.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapOrderParams, headers);


        return getRestTemplate().postForObject(
                url,
                requestEntity,
                DoOrderResponse.class);
    }
}

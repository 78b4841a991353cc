/*
 * Submits edited account fields as a url-encoded form POST and returns the customer data parsed as
 * CustomerResponse. The form map is given in the constructor, and locale and city are looked up
 * when loadDataFromNetwork runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class EditAccountPostRequest  extends SpringAndroidSpiceRequest<CustomerResponse> {

    MultiValueMap<String, String> mMapEditAccountData;

    public EditAccountPostRequest(MultiValueMap<String, String> map) {
        super(CustomerResponse.class);
        mMapEditAccountData = map;
    }

    @Override
    public CustomerResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        // The city goes in the query while the body holds the account fields; if no current city
        // is set, a null id is written as the text "null".
        String url = Common.ROOT_HTTP + "/" + localestr + "/api/account/edit?"+
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // Without a converter that writes a MultiValueMap as form data, the POST body could not be
        // serialized.
        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapEditAccountData, headers);


        // Unlike the login request, this one does not pass the response headers to the cookie
        // store; only the body is returned.
        return getRestTemplate().postForObject(
                url,
                requestEntity,
                CustomerResponse.class);
    }
}

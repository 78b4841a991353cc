/*
 * Sends a new address to the server as a form POST and returns the parsed AddAddressResponse. The
 * caller supplies the form fields and a reset-cart flag when it builds the request. Locale and
 * current city are read from singletons only when loadDataFromNetwork runs, so they reflect the
 * state at that moment.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Addresses.AddAddressResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class AddAddressPostRequest  extends SpringAndroidSpiceRequest<AddAddressResponse> {

    String mResetCart;
    MultiValueMap<String, String> mMapAddressData;

    public AddAddressPostRequest(boolean resetCart, MultiValueMap<String, String> mapAddressData) {
        super(AddAddressResponse.class);
        // The flag travels as the query value "1" or "0", e.g. true gives "resetCart=1".
        mResetCart = resetCart ? "1" : "0";
        mMapAddressData = mapAddressData;
    }

    @Override
    public AddAddressResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        String url = Common.ROOT_HTTP + "/" + localestr + "/api/address/add?"+
                "resetCart=" + mResetCart  + "&" +
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // Adding the form converter lets the RestTemplate write the MultiValueMap body as
        // url-encoded form fields, one field per map key.
        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The content-type header makes the form converter the one chosen to write the map body.
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapAddressData, headers);

        return getRestTemplate().postForObject(
                url,
                requestEntity,
                AddAddressResponse.class);
    }
}

/*
 * Adds a product to the cart by POSTing form parameters to a URL that carries the product id, and
 * returns the parsed AddProductResponse. The id and the parameters are fixed in the constructor,
 * and the locale is read when loadDataFromNetwork runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.AddProductResponse;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class AddProductPostRequest  extends SpringAndroidSpiceRequest<AddProductResponse> {

    /**
     * Placed raw in the URL path, so it must already be a valid path segment.
     */
    String mProductId;

    /**
     * Extra product options sent as form fields; because the map is multi-valued, each key can
     * hold several values.
     */
    MultiValueMap<String, String> mMapProductParams;

    public AddProductPostRequest(String productId, MultiValueMap<String, String> map) {
        super(AddProductResponse.class);
        mProductId = productId;
        mMapProductParams = map;
    }

    @Override
    public AddProductResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        // The product id is placed unencoded as a path segment. For example, "abc" gives
        // ".../cart/addProduct/abc?...". The city id is read when the request runs, not when it is
        // built.
        String url = Common.ROOT_HTTP + "/" + localestr + "/api/shop/cart/addProduct/"+mProductId+"?"+
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // Registers a form converter so the MultiValueMap body can be written; without a converter
        // for this type and content type the POST cannot serialize the body.
        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        HttpHeaders headers = new HttpHeaders();
        // The url-encoded content type makes the form converter the one chosen to write the body.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapProductParams, headers);


        // Blocks until the reply is parsed; an HTTP error status makes the RestTemplate throw, and
        // the exception leaves loadDataFromNetwork.
        return getRestTemplate().postForObject(
                url,
                requestEntity,
                AddProductResponse.class);
    }
}

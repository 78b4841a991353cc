/*
 * Sends feedback as a url-encoded form POST and returns the server's StatusErrors reply. The
 * caller builds the form map, and locale and current city are added to the URL when the request
 * runs.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class FeedbackPostRequest   extends SpringAndroidSpiceRequest<StatusErrors> {

    /**
     * Form field names and values to send; the request itself neither reads nor changes them.
     */
    MultiValueMap<String, String> mMapFeedbackData;

    public FeedbackPostRequest(MultiValueMap<String, String> map) {
        super(StatusErrors.class);
        mMapFeedbackData = map;
    }

    @Override
    public StatusErrors loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        String url = Common.ROOT_HTTP + "/" + localestr + "/api/feedback?"+
                Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&" +
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // Registered before the POST so the RestTemplate can write the map as form data.
        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        // The url-encoded content type makes the form converter, not a JSON one, write the body.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapFeedbackData, headers);

        // The reply is parsed as StatusErrors; an HTTP error status makes the RestTemplate throw
        // instead.
        return getRestTemplate().postForObject(
                url,
                requestEntity,
                StatusErrors.class);
    }
}

/*
 * Logs in by POSTing the login form fields and returns the parsed CustomerResponse, after passing
 * the response headers to the shared cookie store. Before posting, it adds a Jackson JSON
 * converter and a form converter to the RestTemplate.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Account.CustomerResponse;
import com.vallaro.singletons.CacheResSingleton;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.MultiValueMap;

public class LoginPostRequest extends SpringAndroidSpiceRequest<CustomerResponse> {


    MultiValueMap<String, String> mMapLoginData;

    public LoginPostRequest(MultiValueMap<String, String> map) {
        super(CustomerResponse.class);
        mMapLoginData = map;
    }

    @Override
    public CustomerResponse loadDataFromNetwork() throws Exception {

        String localestr = CacheResSingleton.getInstance().getActualLocale();

        // Only the locale, API version and device type are sent, with no city parameter.
        String url = Common.ROOT_HTTP + "/" + localestr + "/api/account/login?"+
                Common.API_VERSION + "&" +
                Common.DEVICE_TYPE;

        // The Jackson converter reads the JSON reply into CustomerResponse, and the form converter
        // writes the request body.
        HttpMessageConverter jsonConverter=new MappingJacksonHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(jsonConverter);

        HttpMessageConverter formConverter = new FormHttpMessageConverter();
        getRestTemplate().getMessageConverters().add(formConverter);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(mMapLoginData, headers);


        // postForEntity is used instead of postForObject because the response headers are needed
        // as well as the body.
        HttpEntity<CustomerResponse> entity =
        getRestTemplate().postForEntity(
                url,
                requestEntity,
                CustomerResponse.class);

        // The login response headers go to the cookie store held by CacheResSingleton before the
        // body is returned to the caller.
        CacheResSingleton.getInstance().getCookieStore().addHeaders(entity.getHeaders());

        return entity.getBody();
    }
}

/*
 * Posts registration or profile edit data as a URL-encoded form and maps the reply to
 * CustomerResponse. The isEdit flag picks the /edit or the /registration path. The form fields
 * passed to the constructor are sent unchanged as the body.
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

public class RegistrationPostRequest extends SpringAndroidSpiceRequest<CustomerResponse> {

	MultiValueMap<String, String> mMapRegistrationData;
    private boolean isEdit;

	public RegistrationPostRequest(MultiValueMap<String, String> map, boolean isEdit) {
		super(CustomerResponse.class);
		mMapRegistrationData = map;
        this.isEdit = isEdit;
	}

	@Override
	public CustomerResponse loadDataFromNetwork() throws Exception {
		String lang = CacheResSingleton.getInstance().getActualLocale();
		String editMode = isEdit ? "/edit" : "/registration";
		String url = Common.ROOT_HTTP + "/" + lang + "/api/account"+editMode +"?"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;

		// FormHttpMessageConverter lets the template write the MultiValueMap body as form fields.
		HttpMessageConverter<?> formHttpMessageConverter = new FormHttpMessageConverter();
		getRestTemplate().getMessageConverters().add(formHttpMessageConverter);
		// Set the Content-Type header
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		// The entity pairs the form map with the form content type, so the converter chosen for
		// the body encodes it as key=value pairs.
		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(mMapRegistrationData, requestHeaders);
		return getRestTemplate().postForObject(url, requestEntity, CustomerResponse.class);
	}
}

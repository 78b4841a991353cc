/*
 * Adds a product to favorites under a given name with one GET. The constructor turns the chosen
 * modifiers into query pairs once, and loadDataFromNetwork splices them into the URL and passes
 * the name as a template variable.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Products.InternalModifier;
import com.vallaro.model.StatusErrors;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.List;

public class ProductToFavoritesRequest extends SpringAndroidSpiceRequest<StatusErrors> {

	private String mProductId;
	private String mFavoriteName;
	/**
	 * Starts empty, so a null or empty modifier list adds nothing to the URL.
	 */
	String mModifiersString = "";

	public ProductToFavoritesRequest(String product_id, String name, List<InternalModifier> modifiers){
		super(StatusErrors.class);
		mProductId = product_id;
		mFavoriteName = name;
		if (modifiers != null){
            for(InternalModifier itModifier : modifiers){
                // Only positive values are sent, so a modifier with value 0 is left out. Example:
                // modifier 5 with value 2 and a linked modifier 7 with value 1 yield
                // &modifiers[5]=2&modifiers[7]=1.
                if(itModifier.getValue() > 0){
                    mModifiersString += "&modifiers[" + itModifier.getId() + "]=" + itModifier.getValue();
                }
                // The linked modifier is checked on its own, so it is sent even when its parent's
                // value is 0.
                if (itModifier.getLinked_modifier() != null && itModifier.getLinked_modifier().getValue() > 0) {
                    mModifiersString += "&modifiers[" + itModifier.getLinked_modifier_id() + "]=" + itModifier.getLinked_modifier().getValue();
                }
            }
        }
	}

	@Override
	public StatusErrors loadDataFromNetwork() throws Exception{
		String lang = CacheResSingleton.getInstance().getActualLocale();
		// Every modifier pair already starts with "&", so the string is appended right after name.
		// The name is a template variable, so the template encodes it as one query value.
		String url = Common.ROOT_HTTP + "/" + lang + "/api/favorite?productId=" + mProductId + "&name={name}" +  mModifiersString + "&"
				+ Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
				+ Common.API_VERSION + "&" + Common.DEVICE_TYPE;
		return getRestTemplate().getForObject(url, StatusErrors.class, mFavoriteName);
	}
}

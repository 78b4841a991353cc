/*
 * Loads one product by id from the synthetic product endpoint. It prunes the product's cases that
 * lack a product or a product id, then calls init on the product before returning the whole
 * response. createCacheKey builds a key from the locale and the product id, so the same id under
 * two locales maps to two keys.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.model.Products.Syntetic.ProductCase;
import com.vallaro.model.Products.Syntetic.SynteticProduct;
import com.vallaro.model.Products.Syntetic.SynteticProductSingle;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsRequest extends SpringAndroidSpiceRequest<SynteticProductSingle> {

    private String productId;

    public ProductDetailsRequest(String _productId){
        super(SynteticProductSingle.class);
        productId = _productId ;
    }

    @Override
    public SynteticProductSingle loadDataFromNetwork() throws Exception {

        String lang = CacheResSingleton.getInstance().getActualLocale();
        String url = Common.ROOT_HTTP + "/" + lang + "/api/synteticProduct/" + productId + "?"
                + Common.CITY_ID + CitySingleton.getInstance().getCurrentCityId() + "&"
                + Common.API_VERSION + "&" + Common.DEVICE_TYPE;

        final SynteticProductSingle forObject = getRestTemplate().getForObject(url, SynteticProductSingle.class);

        final SynteticProduct item = forObject.getData();
        final List<ProductCase> cases = item.getCases();

        // Drop cases without a product or without a product id
        if (cases != null){
            // The loop walks a copy and removes from the original list, because removing from a
            // list while a for-each iterates over it throws ConcurrentModificationException.
            final List<ProductCase> iteration = new ArrayList<>(cases);
            for (ProductCase cze :iteration) {
                if (cze.getProductId() == null || cze.getProduct() == null){
                    cases.remove(cze);
                    continue;
                }
                final Product pp = cze.getProduct();
                if (pp.getId() == null){
                    cases.remove(cze);
                }
            }
        }

        // Runs after pruning, so init sees only the cases whose product and product id are both
        // set.
        item.init();

        return forObject;
    }

    public String createCacheKey() {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        // Example: locale en and id 42 give en_product.42.
        return lang + "_product." + productId;
    }
}

/*
 * Loads the product list of one menu group from the synthetic menu endpoint and prunes it before
 * returning. Cases with no product or no product id are removed, then any product left with no
 * cases is removed. The city id is fixed in the constructor, falling back to the first city in the
 * list when none is selected, while the other requests read it when they run. createCacheKey keys
 * the result by locale and menu group.
 */
package com.vallaro.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.vallaro.Common;
import com.vallaro.model.Addresses.CityAddress;
import com.vallaro.model.Products.Syntetic.Product;
import com.vallaro.model.Products.Syntetic.ProductCase;
import com.vallaro.model.Products.Syntetic.SynteticProduct;
import com.vallaro.model.Products.Syntetic.SynteticProductsList;
import com.vallaro.singletons.CacheResSingleton;
import com.vallaro.singletons.CitySingleton;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

public class ProductsMenuRequest extends SpringAndroidSpiceRequest<SynteticProductsList> {

    private String menuGroup;
    /**
     * Stays null when no city is selected and the city list is null or empty; string concatenation
     * then puts the text null into the URL.
     */
    private String cityId;

    public ProductsMenuRequest(String _menuGroup){
        super(SynteticProductsList.class);
        menuGroup = _menuGroup;
        // Fall back to the first known city when none is selected
        if (CitySingleton.getInstance().getCurrentCityId() == null){
            ArrayList<CityAddress> cList = CitySingleton.getInstance().getCityList();
            if (cList != null && cList.size() > 0){
                cityId = cList.get(0).getId();
            }
        }else{
            cityId = CitySingleton.getInstance().getCurrentCityId();
        }
    }

    @Override
    public SynteticProductsList loadDataFromNetwork() throws Exception {

        String lang = CacheResSingleton.getInstance().getActualLocale();
        String url = Common.ROOT_HTTP + "/" + lang + "/api/synteticMenu/" + menuGroup + "?"
                     + Common.CITY_ID + cityId + "&"
                     + Common.API_VERSION + "&" + Common.DEVICE_TYPE;

        RestTemplate restTemplate = getRestTemplate();
        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

        interceptors.add(new LoggingRequestInterceptor());

        SynteticProductsList list = restTemplate.getForObject(url, SynteticProductsList.class);

        // Drop invalid cases, then products left without any case
        List<SynteticProduct> prods = list.getData();

        if (prods != null){
            // Both loops walk copies and remove from the originals, which avoids
            // ConcurrentModificationException.
            List<SynteticProduct> forIteration = new ArrayList<>(prods);
            for(SynteticProduct product : forIteration){
                if (product.getCases() != null && product.getCases().size() != 0){
                    List<ProductCase> casez = product.getCases();
                    List<ProductCase> iterableC = new ArrayList<>(casez);
                    for (ProductCase cze : iterableC) {
                        if (cze.getProductId() == null || cze.getProduct() == null){
                            casez.remove(cze);
                            continue;
                        }
                        final Product pp = cze.getProduct();
                        if (pp.getId() == null){
                            casez.remove(cze);
                        }
                    }
                    // Checked again after pruning. Example: a product with two cases, one with a
                    // null product id and one whose product has a null id, loses both cases and is
                    // then removed itself.
                    if (product.getCases() == null || product.getCases().size() == 0) {
                        prods.remove(product);
                    }
                }else{
                    // A product whose case list is null or empty is dropped without any further
                    // checks.
                    prods.remove(product);
                }
            }
        }

        return list;
    }

    public String createCacheKey() {
        String lang = CacheResSingleton.getInstance().getActualLocale();
        // Example: locale en and group 3 give en_menu.3; the city id is not part of the key.
        return lang + "_menu." + menuGroup;
    }
}

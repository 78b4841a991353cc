/*
 * Holds app-wide cached data in one lazily created instance: menu categories, banners, a
 * key-to-label dictionary, the chosen locale and a cookie store. Network loads go through the
 * injected spice manager, so setSpiceManager must run before any perform, update or load method.
 * On an OK response, the inner listener classes replace the cached lists and pass them to the
 * caller's callback. The dictionary is flattened from the server's nested JSON and saved to shared
 * preferences as JSON. It is reloaded from there on a lookup that finds it empty; a key missing
 * from it falls back to Android string resources and then to a not-found label.
 */
package com.vallaro.singletons;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.ProgressSpiceManager;
import com.vallaro.R;
import com.vallaro.activity.SplashScreen;
import com.vallaro.fragment.SettingsFragment;
import com.vallaro.model.Banners.Banner;
import com.vallaro.model.Banners.BannersResponse;
import com.vallaro.model.MenuGroups;
import com.vallaro.model.Products.Group;
import com.vallaro.model.Products.Syntetic.SynteticProductsList;
import com.vallaro.request.BannersRequest;
import com.vallaro.request.CategoriesRequest;
import com.vallaro.request.DictionaryPostRequest;
import com.vallaro.request.ProductsMenuRequest;
import com.vallaro.util.PizzaCookieStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Caches application resources such as certain API responses and dictionary labels.
 */

public class CacheResSingleton {

    /**
     * Joins the Android prefix and the name with a dot. For example, "msg_server_error" becomes
     * ANDROID_PREFFIX + ".msg_server_error", which getDictionaryString can map back to a local
     * string resource when the dictionary lacks the key.
     */
    @NonNull
    public static String buildLabelName(String name) {
        return ANDROID_PREFFIX + "." + name;
    }

    /**
     * Null until setSpiceManager is called; every request method dereferences it.
     */
    private ProgressSpiceManager mSpiceManager;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static CacheResSingleton mInstance = null;
    private Context mContext = null;
    /**
     * On success the categories listeners replace this reference rather than refilling the list,
     * so a list obtained earlier from getCategoryList keeps its old contents.
     */
    private List<Group> mCategoryList = new ArrayList<Group>();
    private List<Banner> mBannerList = new ArrayList<Banner>();
    /**
     * Each successful categories load appends every group id here without clearing the list first;
     * ProductsRequestListener removes an id once that group's products load OK.
     */
    private List<String> mGroupIdList = new ArrayList<String>();
    private List<String> mImageLinkList = new ArrayList<String>();

    // dictionary
    private Map<String, String> dictionary;



    /**
     * Built on the first getCookieStore call unless setCookieStore has already supplied one.
     */
    private PizzaCookieStore cookieStore;


    public void setSpiceManager(ProgressSpiceManager spiceManager) {
        this.mSpiceManager = spiceManager;
    }

    /**
     * Takes the application context from PHApp, so that context must exist before the first
     * getInstance call.
     */
    public CacheResSingleton() {
        dictionary = new HashMap<String, String>();
        mContext = PHApp.getContext();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static CacheResSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new CacheResSingleton();
        }
        return mInstance;
    }

    /**
     * The default store uses this class's preferences file, "SESSIONID" as the authenticated
     * cookie name and "vt" as the anonymous one.
     */
    public PizzaCookieStore getCookieStore() {
        if (cookieStore == null) {
            setCookieStore(PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE), "SESSIONID", "vt");
        }
        return cookieStore;
    }

    public void setCookieStore(SharedPreferences settings, String auth_cookie_token, String anon_cookie_token) {
        this.cookieStore = new PizzaCookieStore(settings, auth_cookie_token, anon_cookie_token);
    }

    public List<Group> getCategoryList() {
        return mCategoryList;
    }

    public List<Banner> getBannerList() {
        return mBannerList;
    }

    /**
     * Linear search of the cached categories by id. It returns "" when no group matches, which
     * includes any call made before categories have loaded.
     */
    public String getTitleByGroupId(String group) {
        String title = "";
        for (Group itGroup : getCategoryList()) {
            if (itGroup.getId().equals(group)) {
                title = itGroup.getTitle();
                break;
            }
        }
        return title;
    }

    /**
     * True only when the group with this id has an alias containing "hot-pizza", e.g.
     * "hot-pizza-classic"; an unknown id gives false.
     */
    public boolean isGroupIdPizza(String group_id) {
        boolean hot_pizza = false;
        for (Group itGroup : getCategoryList()) {
            if (itGroup.getId().equals(group_id)) {
                hot_pizza = itGroup.getAlias().contains("hot-pizza");
                break;
            }
        }
        return hot_pizza;
    }

    /**
     * Same lookup as isGroupIdPizza, testing the alias for "refreshments-and-salads" instead.
     */
    public boolean isGroupIdSnack(String group_id) {
        boolean snack = false;
        for (Group itGroup : getCategoryList()) {
            if (itGroup.getId().equals(group_id)) {
                snack = itGroup.getAlias().contains("refreshments-and-salads");
                break;
            }
        }
        return snack;
    }

    /**
     * With banners already cached, the callback runs at once with the cached list and no request
     * is made. Otherwise the callback runs later from BannersRequestListener, and only when the
     * response is OK.
     */
    public void performBannersCacheRequest(final OnListLoadedCallback<Banner> onBannersLoaded) {
        if (mBannerList.size() > 0) {
            onBannersLoaded.onListLoaded(mBannerList);
        } else {
            mBannerList.clear();
            mSpiceManager.execute(new BannersRequest(), new BannersRequestListener(onBannersLoaded));
        }
    }

    /**
     * Always empties the cache and fetches again, so getCategoryList returns an empty list until
     * the response arrives. The callback is invoked only for an OK response.
     */
    public void performCategoriesCacheRequest(OnListLoadedCallback<Group> onGroupsLoaded) {
        mCategoryList.clear();
        mSpiceManager.execute(new CategoriesRequest(), new CategoriesRequestListener(onGroupsLoaded));
    }

    /**
     * Runs the same request as performCategoriesCacheRequest but takes no callback and leaves the
     * group id and image link lists untouched.
     */
    public void updateCategories() {
        mCategoryList.clear();
        mSpiceManager.execute(new CategoriesRequest(), new RequestListener<MenuGroups>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                toastFailureRequest(spiceException);
            }

            @Override
            public void onRequestSuccess(final MenuGroups menuGroups) {
                if (menuGroups == null) {
                    toastSuccessNullRequest();
                } else {
                    if (menuGroups.isOK()) {
                        mCategoryList = menuGroups.getGroupList();
                        // sort by "position" value, highest first
                        Collections.sort(mCategoryList, new Comparator<Group>() {
                            @Override
                            public int compare(Group group1, Group group2) {
                                // Swapping the arguments makes the sort descending: positions 1,
                                // 5, 3 end up ordered 5, 3, 1.
                                return group2.getIntPosition().compareTo(group1.getIntPosition());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends one products request per group id. Each listener removes its own id when its response
     * is OK, so the list shrinks as groups finish.
     */
    private void performProductsCacheRequest(List<String> groupIdList) {
        for (String itGroupId : groupIdList) {
            mSpiceManager.execute(new ProductsMenuRequest(itGroupId), new ProductsRequestListener(itGroupId));
        }
    }


    /**
     * Keys that start with this prefix may fall back to an Android string resource of the same
     * name when the dictionary lacks them.
     */
    public static final String ANDROID_PREFFIX = "pizzahut.newmobile.android";

    public static final String ABOUT_APP_KEY = "pizzahut.about.app";
    public static final String ORDER_EMAIL_PLACEHOLDER = "pizzahut.application.placeholder.email";
    public static final String APPLICATION_HELP1_KEY = "pizzahut.application.help1";
    public static final String APPLICATION_HELP2_KEY = "pizzahut.application.help2";
    public static final String APPLICATION_HELP3_KEY = "pizzahut.application.help3";
    public static final String APPLICATION_HELP4_KEY = "pizzahut.application.help4";
    public static final String HOW_TO_ORDER_DELIVERY_INFO1_KEY = "pizzahut.how_to_order.delivery.info1";
    public static final String HOW_TO_ORDER_DELIVERY_INFO2_KEY = "pizzahut.how_to_order.delivery.info2";
    public static final String HOW_TO_ORDER_DELIVERY_INFO2_1_KEY = "pizzahut.how_to_order.delivery.info2_1";
    public static final String HOW_TO_ORDER_DELIVERY_INFO3_KEY = "pizzahut.how_to_order.delivery.info3";
    public static final String HOW_TO_ORDER_DELIVERY_INFO4_KEY = "pizzahut.how_to_order.delivery.info4";
    public static final String HOW_TO_ORDER_DELIVERY_INFO5_KEY = "pizzahut.how_to_order.delivery.info5";
    public static final String FOOTER_COPYRIGHT = "pizzahut.footer.copyright";
    public static final String CONTACT_KEY = "pizzahut.contact";
    public static final String CONTACT_PHONE_KEY = "pizzahut.contact.phone";
    public static final String CONTACT_PHONE_TEXT_KEY = "pizzahut.contact.phone.text";
    public static final String CONTACT_MAIL_KEY = "pizzahut.contact.mail";
    public static final String CONTACT_MAIL_THEME_KEY = "pizzahut.contact.mail.theme";
    public static final String CONTACT_MAIL_TEXT_KEY = "pizzahut.contact.mail.text";
    public static final String CONTACT_MAIL_LETTER_KEY = "pizzahut.contact.mail.letter";
    public static final String SHOP_ORDER_STEPS = "shop.order.step";
    public static final String MENU_STEP = "shop.order.step.menu";
    public static final String ADDR_STEP = "shop.order.step.address";
    public static final String CHECKOUT_STEP = "shop.order.step.checkout";
    public static final String SHOP_ORDER_STEP_STATUS = "shop.order.step.status";
    public static final String DOUGH_TRAD_TITLE = "rest.product.list.choose_trad";
    public static final String DOUGH_TRAD_DESCR = "rest.product.list.choose_trad.help";
    public static final String DOUGH_PAN_TITLE = "rest.product.list.choose_pan";
    public static final String DOUGH_PAN_DESCR = "rest.product.list.choose_pan.help";
    public static final String REG_DELIVERY_TERMS_ARGEE = "pizzahut.newmobile.ios.REG_DELIVERY_TERMS_ARGEE";



    /**
     * The toast text is the server-error label followed directly by the exception's localized
     * message, with no separator between them.
     */
    private void toastFailureRequest(SpiceException spiceException) {
        Toast.makeText(mContext, getInstance().getDictionaryString(ANDROID_PREFFIX + ".msg_server_error") + spiceException.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    private void toastSuccessNullRequest() {
        Toast.makeText(mContext, getInstance().getDictionaryString(ANDROID_PREFFIX + ".msg_something_went_wrong"), Toast.LENGTH_SHORT).show();
    }



    /*
        ====================================================================
        Dictionary labels
     */

    public String getDictionaryString(String key) {
        // When the map is null or empty, the lookup first reloads it from the copy saved in
        // preferences.
        if (dictionary == null || dictionary.size() == 0) {
            initDictionary();
        }
        String s = dictionary.get(key);
        if (s != null) {
            // turns escaped "\n" sequences into real line breaks
            s = s.replaceAll("\\\\n", "\n");
        } else {
            // The prefix and its dot are stripped and the rest is looked up as a string resource
            // in the app package. For example, ANDROID_PREFFIX + ".msg_server_error" is resolved
            // as "<package>:string/msg_server_error". getIdentifier returns 0 when there is no
            // such resource, which makes the code fall through. Text returned from a resource
            // skips the line-break replacement above.
            if (key.startsWith(ANDROID_PREFFIX)) {
                String rKey = key.replaceFirst(ANDROID_PREFFIX + ".", "");
                String pName = PHApp.getContext().getPackageName();
                String localKey = pName + ":string/" + rKey;
                Integer resourceId = PHApp.getContext().getResources().getIdentifier(localKey, null, null);
                if (resourceId > 0) {
                    return PHApp.getContext().getResources().getString(resourceId);
                }
            }
            // Order-step suffixes map to resource names, e.g. "shop.order.step.menu" becomes
            // "menu_step_text". Any other suffix, such as "status" from SHOP_ORDER_STEP_STATUS, is
            // used unchanged as the resource name.
            if (key.startsWith(SHOP_ORDER_STEPS)) {
                String rKey = key.replaceFirst(SHOP_ORDER_STEPS + ".", "");
                switch (rKey) {
                    case "checkout":
                        rKey = "ordering_step_text";
                        break;
                    case "address":
                        rKey = "delivery_step_text";
                        break;
                    case "menu":
                        rKey = "menu_step_text";
                        break;
                }
                String pName = PHApp.getContext().getPackageName();
                String localKey = pName + ":string/" + rKey;
                Integer resourceId = PHApp.getContext().getResources().getIdentifier(localKey, null, null);
                if (resourceId > 0) {
                    return PHApp.getContext().getResources().getString(resourceId);
                }
            }
            // Reached when neither the dictionary nor either resource fallback produced text.
            s = PHApp.getContext().getString(R.string.not_found_label);
        }
        return s;
    }

    /**
     * ALWAYS_EXPIRED with a null cache key forces a fresh network fetch. onLoaded runs after
     * failure and after success alike, so callers continue either way; a failure leaves the
     * existing dictionary as it was.
     */
    public void loadDictionary(final Runnable onLoaded) {
        mSpiceManager.execute(new DictionaryPostRequest(), null, DurationInMillis.ALWAYS_EXPIRED,
                new RequestListener<DictionaryPostRequest.Response>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        toastFailureRequest(spiceException);
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }

                    @Override
                    public void onRequestSuccess(DictionaryPostRequest.Response dictionaryPostResponse) {
                        // The map is cleared before data is checked. A success with null data
                        // therefore leaves it empty, and the next getDictionaryString call reloads
                        // it from preferences.
                        dictionary.clear();
                        if (dictionaryPostResponse.getData() != null) {
                            parseJsonNode(dictionaryPostResponse.getData());
                            persistDictionary();
                            // reinit to update labels
                            Common.initStatusMap();
                            Common.initStatusMapAsap();
                            Common.initStatusMapExact();
                        }
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
    }


    /**
     * Walks nested objects recursively and stores only text leaves, keyed by their own field name;
     * the parent path is dropped. For example, {"grp":{"a.b":"Hi"},"n":5} yields only "a.b" ->
     * "Hi". Numbers, booleans and arrays are skipped. When two leaves share a name, the one
     * visited later overwrites the earlier one.
     */
    private void parseJsonNode(JsonNode json) {
        Iterator<Map.Entry<String, JsonNode>> iterator = json.getFields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            JsonNode entryNode = entry.getValue();
            if (entryNode.isObject()) {
                parseJsonNode(entryNode);
            } else if (entryNode.isTextual()) {
                String key = entry.getKey();
                dictionary.put(key, entryNode.getTextValue());
            }
        }
    }


    /**
     * Writes the whole map as one JSON string under "dictionary_cache_mapp"; commit saves it
     * synchronously. A serialization error is only printed, and the stored copy then stays
     * unchanged.
     */
    private void persistDictionary() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            String datz = mapper.writeValueAsString(dictionary);
            SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
            settings.edit().putString("dictionary_cache_mapp", datz).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If reading or parsing throws IOException, the dictionary keeps its previous value and the
     * status maps are not rebuilt.
     */
    private void initDictionary() {
        ObjectMapper mapper = new ObjectMapper();
        SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        String datz = settings.getString("dictionary_cache_mapp", "");
        try {
            dictionary = mapper.readValue(datz, Map.class);
            // reinit to update labels
            Common.initStatusMap();
            Common.initStatusMapAsap();
            Common.initStatusMapExact();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
        ====================================================================
        Application localisation = dictionary labels
     */

    private String actualLocale;

    /**
     * Resolved once, then cached. The stored "language" value is used, or the system language when
     * none is stored. Any value containing "ru" gives "ru" and everything else gives "en"; for
     * example, a system language of "de" gives "en".
     */
    public String getActualLocale() {
        if (actualLocale == null) {
            SharedPreferences settings = mContext.getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
            String sys_lng = Locale.getDefault().getLanguage();
            String locale = settings.getString("language", sys_lng);
            if (locale.contains("ru")) {
                actualLocale = "ru";
            } else {
                actualLocale = "en";
            }
        }
        return actualLocale;
    }

    /**
     * Updates the cached value and writes it synchronously to preferences without normalizing it.
     * getActualLocale returns this cached value directly.
     */
    public void setActualLocale(String actualLocale) {
        this.actualLocale = actualLocale;
        SharedPreferences settings = PHApp.getContext().getSharedPreferences("pizzahutPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("language", actualLocale);
        prefsEditor.commit();
    }

    /**
     * Only the "ru" case sets the field and applies the language to the splash screen. Otherwise
     * actualLocale is left untouched, and getActualLocale resolves it later.
     */
    public void initActualLocale(SplashScreen splashScreen, SharedPreferences settings) {
        String sys_lng = Locale.getDefault().getLanguage();
        String locale = settings.getString("language", sys_lng);
        if (locale.contains("ru")) {
            actualLocale = "ru";
            SettingsFragment.setAppLanguage(splashScreen, actualLocale);
        }
    }





    /**
     * On an OK response, replaces and sorts the category cache, appends each group's icon and id
     * to the side lists, then hands the sorted list to the callback. A non-OK status, a null
     * response or a failure only shows a toast, and the callback is not called.
     */
    private class CategoriesRequestListener implements RequestListener<MenuGroups> {

        private OnListLoadedCallback<Group> onGroupsLoaded;

        public CategoriesRequestListener(OnListLoadedCallback<Group> onGroupsLoaded) {
            this.onGroupsLoaded = onGroupsLoaded;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(MenuGroups menuGroups) {
            if (menuGroups == null) {
                toastSuccessNullRequest();
            } else {

                if (menuGroups.isOK()) {
                    mCategoryList = menuGroups.getGroupList();
                    // sort by "position" value, highest first
                    Collections.sort(mCategoryList, new Comparator<Group>() {
                        @Override
                        public int compare(Group group1, Group group2) {
                            return group2.getIntPosition().compareTo(group1.getIntPosition());
                        }
                    });

                    for (Group iter_group : mCategoryList) {
                        mImageLinkList.add(iter_group.getIcon());
                        mGroupIdList.add(iter_group.getId());
                    }

                    onGroupsLoaded.onListLoaded(mCategoryList);

                } else {
                    Toast.makeText(mContext, "Categories cache " + menuGroups.getStatus(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * On an OK response, the banner data becomes the cache that performBannersCacheRequest reuses
     * on later calls, and it is passed to the callback. Any other outcome only shows a toast.
     */
    private class BannersRequestListener implements RequestListener<BannersResponse> {

        OnListLoadedCallback<Banner> onBannersLoaded;

        public BannersRequestListener(OnListLoadedCallback<Banner> onBannersLoaded) {
            this.onBannersLoaded = onBannersLoaded;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(BannersResponse bannersResponse) {
            if (bannersResponse == null) {
                toastSuccessNullRequest();
            } else {
                if (bannersResponse.isOK()) {
                    mBannerList = bannersResponse.getData();
                    onBannersLoaded.onListLoaded(mBannerList);
                } else {
                    Toast.makeText(mContext, "Banners cache " + bannersResponse.getStatus(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    /**
     * Bound to one group id; an OK response removes that id from mGroupIdList.
     */
    private class ProductsRequestListener implements RequestListener<SynteticProductsList> {

        private String groupId;

        ProductsRequestListener(String group_id) {
            groupId = group_id;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            toastFailureRequest(spiceException);
        }

        @Override
        public void onRequestSuccess(SynteticProductsList productsResponse) {
            if (productsResponse == null) {
                toastSuccessNullRequest();
            } else {

                if (productsResponse.isOK()) {
                    mGroupIdList.remove(groupId);

                } else {
                    Toast.makeText(mContext, "Products cache " + productsResponse.getStatus(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * A listener to be called when all the required data and resources are cached.
     */
    public interface CachingCompleteListener {
        /**
         * Is called whenever anything is cached successfully.
         *
         * @param itemNumber Indicates which data/resource has been cached.
         * @param max        Indicates the total number of data/resources being cached.
         */
        void onCachingProgress(int itemNumber, int max);

        /**
         * Is called when all required data/resources are cached.
         */
        void onCachingComplete();
    }

    /**
     * Receives the list a load produced; the listeners in this class pass the cached list itself.
     */
    public interface OnListLoadedCallback<T> {
        void onListLoaded(List<T> data);
    }
}

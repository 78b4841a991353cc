/*
 * Shared constants and status text lookups for the app: preference keys, server roots,
 * query-string fragments, font paths, and three status maps whose display texts come from the
 * CacheResSingleton dictionary. Each init method looks up its texts once, at the moment it is
 * called, and stores them in a new unmodifiable map. Until the matching init method runs, its map
 * field is null. Calling an init method again after the dictionary changes builds a fresh map and
 * reassigns the field, so code holding the old reference keeps the old texts.
 */
package com.vallaro;

import com.vallaro.singletons.CacheResSingleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Common {

    public static final String PREFS_NAME = "pizzahutPrefs";

    public static final String PREFS_HTTP = "http_root";

    public static final String PREFS_TUTOR = "tutorial";
    public static final String PREFS_COOKIE_AUTH = "SESSIONID";
    public static final String PREFS_COOKIE_ANON = "vt";

    public static final String TEST_HTTP = "http://test-oop.restaurant.example";
    public static final String REAL_HTTP = "https://oop.restaurant.example";

    /**
     * Not final, so any code can reassign it at runtime; it starts as TEST_HTTP.
     */
    public static String ROOT_HTTP = TEST_HTTP;

    private static String LANGUAGE = "en";

    /**
     * The query fragments are stored in "key=value" form so they can be joined into a URL as they
     * are.
     */
    public static String API_VERSION = "apiVersion=2.2";

    /**
     * Ends with "=" and no value, so the caller appends one; for example, CITY_ID + "12" gives
     * "cityId=12".
     */
    public static String CITY_ID = "cityId=";

    public static String DEVICE_TYPE = "deviceType=android2.0";
    public static final String VERSION = "1.2.0";

    public static final String CASH = "6";
    public static final String CCOL = "5";
    public static final String CARDS = "7";
    public static final String SNACKS = "7";
    public static final String DRINKS = "11";

    // fonts
    public static final String FONT_REGULAR = "fonts/RFGRegular.ttf";
    public static final String FONT_MEDIUM = "fonts/RFGMedium.ttf";

    // splash screen time out
    public static final int SPLASH_SCREEN_TIME_OUT = 300;

    public static final String PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    /*preferences*/
    public static final String PREF_PASSWORD = "password";
    /**
     * Keys for the stored login state.
     */
    public static final String PREF_LOGIN = "login";
    public static final String PREF_IS_LOGIN = "isLoggedIn";

    public static final String PREF_CITY = "cityId";
    public static final String PREF_LNG = "language";
    public static final String PREF_CITY_LIST = "city_lists";
    /**
     * Preference key under which the cached dictionary is kept.
     */
    public static final String PREF_DICTIONARY = "dictionary_cache_mapp";
    public static final String PREF_CHOSEN_ADDRESS_ID = "chosen_address_id";
    /**
     * Preference key for the chosen restaurant id.
     */
    public static final String PREF_CHOSEN_RESTAURANT_ID = "chosen_restaurant_id";
    //Если пользователь выбрал доставку, то тут храним id адреса (id ресторана)

    public static final String PREF_IS_ORDER_METHOD_CHOSEN = "is_order_method_chosen"; //Сделал ли он выбор между take out и доставкой
    /**
     * Preference key for the takeout choice, stored next to the flag saying whether any order
     * method was chosen.
     */
    public static final String PREF_IS_TAKEOUT = "is_takeout";

    public static final String PREF_LAST_ADDRESS_UPDATED_TIME = "last_address_updated_time";

    //statuses
    public static Map<String, String> statusMap;
    /**
     * All three status maps stay null until their init method has been called, so readers must
     * make sure initialisation came first.
     */
    public static Map<String, String> statusMapAsap;
    public static Map<String, String> statusMapExact;

    /**
     * Builds the map from the full dotted status keys only: six entries, each value found by
     * passing a label to buildLabelName and then to getDictionaryString. A short key such as
     * "pending" is not present here, so looking it up gives null.
     */
    public static void initStatusMap() {
        Map<String, String> aMap = new HashMap<String, String>();
        CacheResSingleton instance = CacheResSingleton.getInstance();
        aMap.put("shop.order.status.new", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_new")));
        aMap.put("shop.order.status.pending", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_pending")));
        aMap.put("shop.order.status.complete", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_complete")));
        aMap.put("shop.order.status.on_the_way", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_on_the_way")));
        aMap.put("shop.order.status.delivered", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_delivered")));
        aMap.put("shop.order.status.canceled", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_canceled")));
        // Wrapped as unmodifiable, so callers can't change the shared map; a later call replaces
        // the field instead of changing the old map.
        statusMap = Collections.unmodifiableMap(aMap);
    }

    /**
     * Maps both the short and the dotted form of each of the six statuses, which gives twelve
     * entries. Only pending uses an asap-specific label: "pending" and "shop.order.status.pending"
     * both resolve through shop_asap_status_pending. The other statuses share their labels with
     * statusMap.
     */
    public static void initStatusMapAsap() {
        CacheResSingleton instance = CacheResSingleton.getInstance();
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("shop.order.status.new", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_new")));
        aMap.put("new", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_new")));
        aMap.put("shop.order.status.pending", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_asap_status_pending")));
        aMap.put("pending", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_asap_status_pending")));
        aMap.put("complete", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_complete")));
        aMap.put("shop.order.status.complete", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_complete")));
        aMap.put("on_the_way", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_on_the_way")));
        aMap.put("shop.order.status.on_the_way", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_on_the_way")));
        aMap.put("delivered", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_delivered")));
        aMap.put("shop.order.status.delivered", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_delivered")));
        aMap.put("canceled", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_canceled")));
        aMap.put("shop.order.status.canceled", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_canceled")));
        statusMapAsap = Collections.unmodifiableMap(aMap);
    }

    /**
     * Like the asap map, it has twelve entries covering short and dotted keys. Pending, on_the_way
     * and delivered use exact-specific labels. New, complete and canceled reuse the labels that
     * the other maps also use.
     */
    public static void initStatusMapExact() {
        CacheResSingleton instance = CacheResSingleton.getInstance();
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put("new", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_new")));
        aMap.put("shop.order.status.new", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_new")));
        aMap.put("pending", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_pending")));
        aMap.put("shop.order.status.pending", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_pending")));
        aMap.put("complete", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_complete")));
        aMap.put("shop.order.status.complete", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_complete")));
        aMap.put("on_the_way", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_on_the_way")));
        aMap.put("shop.order.status.on_the_way", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_on_the_way")));
        aMap.put("delivered", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_delivered")));
        aMap.put("shop.order.status.delivered", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_exact_status_delivered")));
        aMap.put("canceled", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_canceled")));
        aMap.put("shop.order.status.canceled", instance.getDictionaryString(CacheResSingleton.buildLabelName("shop_status_canceled")));
        statusMapExact = Collections.unmodifiableMap(aMap);
    }
}

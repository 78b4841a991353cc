package com.vallaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallaro.PHApp;
import com.vallaro.singletons.CacheResSingleton;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Small helpers for sizes, phone digits, language names, prices and the network state.
 */
public class Utility {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "+7 (916) 123-45-67" gives "79161234567".
     */
    public static String extractDigitsFromObject(Object text) {
        return String.valueOf(text).replaceAll("\\D", "");
    }

    /**
     * A language code or a locale such as "en_US" gives the language's own name: "English",
     * "Русский".
     */
    public static String getLangFullString(String lang) {
        Locale locale = new Locale(lang.split("_")[0]);
        String name = locale.getDisplayLanguage(locale);
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * The delivery line of a cart or an order is recognised by its title.
     */
    public static boolean isDelivery(String title) {
        String lower = title.toLowerCase(Locale.ROOT);
        return lower.contains("delivery") || lower.contains("доставк");
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) PHApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The price without trailing decimal zeros, followed by the currency label: "50.00" gives
     * "50" and the label.
     */
    public static String roublyfy(String price) {
        return new BigDecimal(price).stripTrailingZeros().toPlainString()
                + CacheResSingleton.getInstance().getDictionaryString(CacheResSingleton.buildLabelName("ruble_sign"));
    }
}

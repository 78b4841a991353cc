package com.vallaro.util;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class ScreenUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}

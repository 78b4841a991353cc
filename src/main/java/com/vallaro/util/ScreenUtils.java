/*
 * Converts density-independent pixels to pixels.
 */
package com.vallaro.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size conversions.
 */
public class ScreenUtils {

    public static float convertDpToPixel(float dp, Context context) {
        // At 320 dpi, 10 dp gives 20 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}

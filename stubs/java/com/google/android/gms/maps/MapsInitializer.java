// Stand-in for Google Play Services maps: nothing needs loading before the stand-in map is used.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}

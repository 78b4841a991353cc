// Replacement for RoboSpice's spicelist okhttp module's OkHttpBitmapSpiceManager: a SpiceManager on the core's UncachedSpiceService, which the manifest declares.
package com.octo.android.robospice.spicelist.okhttp;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

public class OkHttpBitmapSpiceManager extends SpiceManager {

    public OkHttpBitmapSpiceManager() {
        super(UncachedSpiceService.class);
    }
}

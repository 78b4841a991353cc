// Replacement for RoboSpice's okhttp module's OkHttpBitmapRequest: the core BitmapRequest downloads the image into the cache file and decodes it (no OkHttp here).
package com.octo.android.robospice.request.okhttp.simple;

import com.octo.android.robospice.request.simple.BitmapRequest;

import java.io.File;

public class OkHttpBitmapRequest extends BitmapRequest {

    /** width and height of -1 decode the image at full size. */
    public OkHttpBitmapRequest(String url, int width, int height, File cacheFile) {
        super(url, width, height, cacheFile);
    }
}

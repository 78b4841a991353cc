/*
 * Registers the device with Google Cloud Messaging on a background thread, then reports the
 * resulting registration ID to the app's server through the SpiceManager given at construction.
 * registerInBackground creates the messaging instance if needed, registers, keeps the ID in mRegId
 * and passes it to performGcmTokenRequest. That method builds the request URL from
 * Common.ROOT_HTTP, the cached locale, the token and fixed API-version and device-type parameters.
 * Every outcome is only logged; nothing is returned to callers.
 */
package com.vallaro.gcm;

import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.SimpleTextRequest;
import com.vallaro.Common;
import com.vallaro.PHApp;
import com.vallaro.singletons.CacheResSingleton;

import java.io.IOException;

public class GCMRegistrator {

    /**
     * Last registration ID obtained; written from the background thread.
     */
    String mRegId;

    GoogleCloudMessaging gcm;

    private SpiceManager spiceManager;

    public GCMRegistrator(SpiceManager spiceManager) {
        this.spiceManager = spiceManager;
    }


    /**
     * Runs on the background thread when called from registerInBackground; the SpiceManager's
     * lifecycle belongs to whoever passed it in.
     */
    public void performGcmTokenRequest(String reg_id) {
        String actual_locale = CacheResSingleton.getInstance().getActualLocale();

        SimpleTextRequest request = new SimpleTextRequest(
                Common.ROOT_HTTP
                + "/" + actual_locale
                + "/api/customer/token/set?token=" + reg_id
                + "&" + Common.API_VERSION + "&" + Common.DEVICE_TYPE);

        // A null cache key with ALWAYS_EXPIRED keeps a cached reply from being used, so each call
        // goes to the server.
        spiceManager.execute(request, null, DurationInMillis.ALWAYS_EXPIRED, new RequestListener<String>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.i("GCM", "Token_sending_error " + spiceException.getMessage());
            }

            @Override
            public void onRequestSuccess(String s) {
                Log.i("GCM", "Token_sent " + s);
            }
        });
    }

    public void registerInBackground() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Created on the first registration and reused by later calls on this
                    // instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(PHApp.getContext());
                    }

                    // register blocks on the network, which is why this runs off the calling
                    // thread; an IOException skips the server report below.
                    mRegId = gcm.register("YOUR_GCM_SENDER_ID");

                    String msg = "Device registered, registration ID=" + mRegId;
                    Log.i("GCM", msg);

                    performGcmTokenRequest(mRegId);


                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();
                    Log.i("GCM", msg);
                }
            }
        }.start();
    }

}

package com.vallaro.singletons;

import com.vallaro.ProgressSpiceManager;

/**
 * Hands every caller the spice manager of the activity that started last.
 */
public class RequestSender {

    private static RequestSender mInstance = null;

    private ProgressSpiceManager mSpiceManager;

    public static RequestSender getInstance() {
        if (mInstance == null) {
            mInstance = new RequestSender();
        }
        return mInstance;
    }

    public void init(ProgressSpiceManager spiceManager) {
        mSpiceManager = spiceManager;
    }

    public ProgressSpiceManager getSpiceManager() {
        return mSpiceManager;
    }
}

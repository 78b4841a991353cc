package com.vallaro;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for the singletons, which read it when they are
 * first created, so it is set in onCreate before any activity starts.
 */
public class PHApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

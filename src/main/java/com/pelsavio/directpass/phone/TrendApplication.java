package com.pelsavio.directpass.phone;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the process-wide context that the helpers read statically.
 */
public class TrendApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }
}

/*
 * Keeps a process-wide context and builds a fresh SystemSpec on every call from Build.MODEL,
 * Build.VERSION.RELEASE and the default locale.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * The device facts the native engine sends with its queries. ScanEngine sets the context before
 * any native call.
 */
public class SystemUtil {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static SystemSpec getSystemSpec() {
        SystemSpec spec = new SystemSpec();
        spec.setPhoneModel(Build.MODEL);
        spec.setOSVersion(Build.VERSION.RELEASE);
        // Locale.toString gives forms such as en_US, so the region is included whenever the locale
        // has one.
        spec.setLanguage(Locale.getDefault().toString());
        return spec;
    }
}

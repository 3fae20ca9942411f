/*
 * Supplies the app's build number and version name, using hard-coded defaults in static fields.
 * The single, lazily created instance overwrites those fields from the package manager's data for
 * this package.
 */
package com.pelsavio.directpass.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionInfo {

    static final Logger Log = LoggerFactory.getLogger(UpdateProductService.class);
    public static String BUILD_NO = "1001";
    public static String VERSION_NO = "1.6.1001";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile VersionInfo sInstance = null;

    /**
     * Rewrites the static fields that every caller shares; if the package lookup fails they keep
     * their defaults, e.g. VERSION_NO stays "1.6.1001".
     */
    private VersionInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            BUILD_NO = Integer.toString(packageInfo.versionCode);
            VERSION_NO = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.error("Cannnot get the Package Info!!!");

            e.printStackTrace();
        }
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static VersionInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VersionInfo.class) {
                if (sInstance == null) {
                    sInstance = new VersionInfo(context);
                }
            }
        }
        return sInstance;
    }

    public String getVerStringForAU() {

        Log.debug("current version = " + VERSION_NO);

        return VERSION_NO;
    }

}

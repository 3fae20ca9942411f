// Stand-in for the Xiaomi GetApps install-referrer API (not served): only the listener type that the AppsFlyer SDK implements; with no GetAppsReferrerClient here, the SDK finds the store absent and skips it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}

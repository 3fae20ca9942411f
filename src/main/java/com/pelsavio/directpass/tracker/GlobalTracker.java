/*
 * Keeps one lazily created shared tracker that callers use to report screen names and category,
 * action and label events; the two- and three-argument sendEvent forms fill in an empty label and
 * a value of 0 and pass on to the four-argument form.
 */
package com.pelsavio.directpass.tracker;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalTracker {

    private final static Logger Log =   LoggerFactory.getLogger(GlobalTracker.class);

    private static GlobalTracker __instance = null;

    /**
     * Synchronized so two first calls cannot each create an instance.
     */
    public static synchronized GlobalTracker getInstance(Context context) {
        if (__instance == null) {
            __instance = new GlobalTracker(context.getApplicationContext());
        }

        return __instance;
    }

    private GlobalTracker(Context context) {
    }

    public void sendScreenName(String name) {
        Log.debug("SendScreenName: " + name + " - Firebase send screen name by default.");

    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, "", 0l);
    }

    public void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0l);
    }

    @SuppressWarnings("unused")
    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void enableDryRun(boolean enable) {
    }

    public boolean isDryRunEnabled() {
        return false;
    }

}

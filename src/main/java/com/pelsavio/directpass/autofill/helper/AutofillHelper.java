/*
 * Keeps the app's own on/off switch for its autofill service in private shared preferences and
 * combines it with the system setting. The switch defaults to enabled, both when it was never
 * written and when no context is given. Writes use apply, so they are saved in the background.
 */
package com.pelsavio.directpass.autofill.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.autofill.AutofillManager;

import androidx.annotation.RequiresApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillHelper {
    private static final String SHARED_PREFERENCE_EXTENSION = "shared_preference_app_extension";
    static final Logger Log = LoggerFactory.getLogger(AutofillHelper.class);

    public static boolean getAutofillServiceSetting(Context context) {
        if (context == null) return true;
        SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION, Context.MODE_PRIVATE);
        return prefs.getBoolean("autofill_service_enable_switch", true);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static boolean isEnableAutofill(Context context) {
        // True only when the app switch is on and hasEnabledAutofillServices reports that the
        // enabled autofill service belongs to this app.
        return getAutofillServiceSetting(context) &&
                context.getSystemService(AutofillManager.class).hasEnabledAutofillServices();
    }

    public static void setAutofillServiceSetting(Context context, boolean enabled) {
        // Without a context nothing is stored.
        if (context == null) return;
        SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autofill_service_enable_switch", enabled);
        editor.apply();
    }
}

/*
 * Stores a single boolean in a private SharedPreferences file. The setter writes it with apply and
 * the getter reads it, returning false when it was never set, so a request stays in place until it
 * is explicitly cleared.
 */
package com.pelsavio.directpass.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether a tapped notification (an expiry reminder or a purchase push) asked the next main screen
 * to open the purchase page; the screen clears the flag when it does so.
 */
public class NotificationScheduleHelper {
    private static final String PREF = "notification_schedule";
    private static final String KEY_SHOW_PURCHASE_PAGE = "need_show_purchase_page";

    public static boolean getNotificationNeedShowPurchasePage(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_PURCHASE_PAGE, false);
    }

    public static void setNotificationNeedShowPurchasePage(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SHOW_PURCHASE_PAGE, show);
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this sees the new value.
        editor.apply();
    }
}

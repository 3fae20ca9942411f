/*
 * Reads and writes string and boolean values in the app-private "ACCOUNT_PREF" shared preferences
 * file, fetching the file from the given Context on every call.
 */
package com.pelsavio.directpass.properties;

import android.content.Context;
import android.content.SharedPreferences;

public class PwmPreferences {

    public String getPreferences_String(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        // A missing key reads as an empty string.
        return preferences.getString(key, "");
    }

    public void setPreferences_String(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread; its success result is not returned
        // to the caller.
        editor.commit();
    }

    public Boolean getPreferences_Bool(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        // A missing key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void setPreferences_Bool(Context context, String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

}

/*
 * Wraps one named private SharedPreferences file and offers typed read and write overloads for
 * boolean, int, long and String, plus a clear. The context comes from the application class when
 * the object is built, and every call looks the file up again by its name. Reads return the stored
 * value, or the supplied default when the key is absent. Writes go through apply(), so the
 * in-memory value changes at once while the disk write happens later. Every read and write passes
 * the key and value to the logger's sensitive-data method.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;

import org.slf4j.LoggerFactory;

public class LocalPreference {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalPreference.class), "[LocalPreference]");
    /**
     * Name of the preferences file; instances built with different names use separate stores.
     */
    private String mStorageName;

    private Context mContext;
    // Constructor
    public LocalPreference(String name) {
        mStorageName = name;
        // Takes the context from the application class rather than from a caller. If that returns
        // null, every method here throws on first use, because none of them checks it.
        mContext = TrendApplication.getContext();
    }

    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removes every key in this named file only; other files are untouched.
        editor.clear();
        editor.apply();
    }

    public boolean read(String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        boolean ret = sharedPreferences.getBoolean(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    public void write(String key, boolean value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

    /**
     * getInt throws ClassCastException if the key holds another type, for example a value stored
     * through write(key, Long).
     */
    public int read(String key, int value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        int ret = sharedPreferences.getInt(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    /**
     * Takes a boxed Integer, so a null argument throws NullPointerException when it unboxes into
     * putInt. A call such as write(k, 5) resolves here by boxing, while write(k, 5L) goes to the
     * Long overload.
     */
    public void write(String key, Integer value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

    public long read(String key, long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        long ret = sharedPreferences.getLong(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    public String read(String key, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        String ret = sharedPreferences.getString(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    /**
     * A null Long also throws on unboxing. Values written here must be read back with a long
     * default such as read(k, 0L), because read(k, 0) selects the int overload.
     */
    public void write(String key, Long value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }


    /**
     * A null value is allowed here, because putString with null removes the key, and a later read
     * then returns its default.
     */
    public void write(String key, String value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

}

/*
 * Gives typed read, write and clear access to one named private SharedPreferences file through a
 * context supplied by the caller. Every method first checks that context. When it is null, reads
 * return the given default, and writes and clear return quietly without touching storage. With a
 * context present, each call looks the file up by name, applies edits asynchronously with apply(),
 * and sends the key and value to the sensitive-data logger.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class MyPref {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MyPref.class), "[MyPref]");
    private String mStorageName;
    /**
     * May be null; every method checks it before use, so a missing context never throws here.
     */
    private Context mContext;

    public MyPref(Context context, String name) {
        mStorageName = name;
        // No check is made at construction; a null context is accepted and handled on each call
        // instead.
        mContext = context;
    }

    public void clear() {
        // With no context there is nothing to clear, so the method returns quietly.
        if(mContext == null)
            return;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.clear();
        editor.apply();
    }

    public boolean read(String key, boolean value) {
        // With a null context the default comes back unchanged; for example, read(k, true) returns
        // true without logging.
        if(mContext == null)
            return value;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        boolean ret = sharedPreferences.getBoolean(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    public void write(String key, boolean value) {
        if(mContext == null)
            return;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

    /**
     * getInt throws ClassCastException if the key was stored with another type, such as a long.
     */
    public int read(String key, int value) {
        if(mContext == null)
            return value;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        int ret = sharedPreferences.getInt(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    /**
     * Passing a null Integer throws NullPointerException on unboxing. An int literal such as
     * write(k, 5) resolves to this overload.
     */
    public void write(String key, Integer value) {
        if(mContext == null)
            return;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

    /**
     * A call with an int default, such as read(k, 0), selects the int overload instead; long
     * values need read(k, 0L) to reach this method.
     */
    public long read(String key, long value) {
        if(mContext == null)
            return value;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        long ret = sharedPreferences.getLong(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    public String read(String key, String value) {
        if(mContext == null)
            return value;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        String ret = sharedPreferences.getString(key, value);
        Log.print_sensitive_data("   - " + key + " == " + ret);
        return ret;
    }

    /**
     * A null Long throws on unboxing. A long literal such as write(k, 5L) resolves here.
     */
    public void write(String key, Long value) {
        if(mContext == null)
            return;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

    /**
     * Passing null for the value removes the key, so a later read returns its default.
     */
    public void write(String key, String value){
        if(mContext == null)
            return;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        Log.print_sensitive_data("   - " + key + " <= " + value);
    }

}

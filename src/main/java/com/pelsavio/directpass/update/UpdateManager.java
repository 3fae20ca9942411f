/*
 * Holds the settings and helpers for pattern updates: the update endpoint, the result and info
 * codes, the JSON keys and defaults for a pattern version, and file and folder names. A static
 * block loads the "fpsa-au-jni" native library when the class loads. Callers get the single
 * instance through getInstance(Context), which also stores the context that update() reads. The
 * nested PatternVersionHelper turns a version into JSON, into a comparable integer, or into a
 * dotted string.
 */
package com.pelsavio.directpass.update;

import android.content.Context;
import android.util.Log;

import com.pelsavio.directpass.properties.EnvProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    final static String LOG_TAG = UpdateManager.class.getSimpleName();
    /**
     * The endpoint is the value EnvProperty.url gives for a fixed default, and only the public
     * update() passes it on.
     */
    final static String AU_ADDRESS = EnvProperty.url("http://10.1.120.50/activeupdate");

    /**
     * update() returns these codes. The number 7 is also the type that
     * UpdateProductNotification.setNotification turns into its network-problem message.
     */
    final static int UPDATE_RESULT_SUCCESSFUL = 0;
    final static int UPDATE_RESULT_FAIL = 7;

    final static int UPDATE_INFO_NEED_UPDATE = -1;
    final static int UPDATE_INFO_UPTODATE = -2;
    final static int UPDATE_INFO_NEWER = -3;
    final static int UPDATE_INFO_FAIL = -4;

    static final String MAJORVERSION = "MajorVersion";
    static final String MINORVERSION = "MinorVersion";
    static final String RESERVED = "Reserved";
    static final String BUILDNUMBER = "BuildNumber";
    static final String PATTERN_INSTALLED = "PatternInstalled";

    static final int DEFAULT_VALUE_MAJORVERSION = 1;
    static final int DEFAULT_VALUE_MINORVERSION = 0;
    static final int DEFAULT_VALUE_RESERVED = 0;
    static final int DEFAULT_VALUE_BUILDNUMBER = 1000;

    /**
     *  It is a folder name of Fpsa
     */
    static final String AU_FOLDER_NAME = "Library";
    static final String JQUERY_FOLDER_NAME = "jQuery";
    static final String PATTERN_FOLDER_NAME = "pattern";
    static final String JQUERY_FILE_NAME = "jQuery.js";
    static final String FPSA_JAVASCRIPT_FILE_NAME = "fpsa.js";
    static final String FPS_ENGINE_FIX_FILE_NAME = "PSFix.js";
    static final String FPS_ENGINE_UTIL_FILE_NAME = "PSUtil.js";
    static final String FPS_ENGINE_SCAN_FILE_NAME = "PSScan.js";

    static {
        String TAG = UpdateManager.class.getSimpleName();
        try{
            System.loadLibrary("fpsa-au-jni");
            Log.i(TAG,"load fpsa-au-jni library success");
        }catch(UnsatisfiedLinkError e){
            Log.i(LOG_TAG,"load fpsa-au-jni library failed");
        }
    }

    private int lastPatternVer;

    /**
     * This is static and replaced on every getInstance call, so update() uses whichever context
     * was passed last.
     */
    private static Context context;

    private static UpdateManager self;

    /**
     * Creates the instance on the first call and returns the same one afterwards, replacing the
     * stored context each time. It must be called before update(), because update() dereferences
     * that context.
     */
    public static UpdateManager getInstance(Context context) {
        if (self == null) {
            self = new UpdateManager();
        }
        UpdateManager.context = context;
        return self;
    }

    /**
     * Passes the fixed endpoint, empty ID and cookie strings, OS version 0, mode -1 and port 1236
     * to the private overload.
     */
    public int update() {
        return update(AU_ADDRESS, "",
                0, "", "", -1, 1236);
    }

    private int update(String AuAddress, String MachineID,
                       int OsVersion, String PingPongCookie, String CRMCookie, int AuMode, int AuPort)
    {
        Log.d(LOG_TAG, "[AU] doInBackground, auAddress = " + AuAddress + " oldVersion = "+ AuPort);
        // This throws a NullPointerException if getInstance has not yet stored a context.
        String dataDir = context.getApplicationInfo().dataDir;
        // ret starts as UPDATE_RESULT_FAIL and nothing changes it before the return, so every call
        // yields 7.
        int ret = UPDATE_RESULT_FAIL;

        Log.d(LOG_TAG, "[AU] update over! ret = " + ret + "datadir = " + dataDir);
        return ret;
    }

    public static class PatternVersionHelper {
        /**
         * Writes the four version fields under the shared key constants. If a JSONException
         * occurs, its stack trace is printed and the object is returned with whatever was already
         * put.
         */
        public static JSONObject toJSON(int majorVer, int minorVer, int reserved, int buildNumber) {
            JSONObject object = new JSONObject();
            try {
                object.put(MAJORVERSION, majorVer);
                object.put(MINORVERSION, minorVer);
                object.put(RESERVED, reserved);
                object.put(BUILDNUMBER, buildNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
        /**
         * The major, minor and build values each take a fixed place in one number,
         * major * 100000000 + minor * 100000 + build, so 1, 0 and 1000 become 100001000 and a
         * later version gives a larger number while major stays below 21, minor below 1000 and
         * build below 100000. Reserved is left out.
         */
        public static int toInteger(JSONObject object) {
            // A missing or non-numeric value returns 0.
            try {
                int intValue = object.getInt(MAJORVERSION) * 100000000
                        + object.getInt(MINORVERSION) * 100000
                        + object.getInt(BUILDNUMBER);
                return intValue;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        /**
         * All four keys, including Reserved, must be present as integers. For example, 1, 0, 0 and
         * 1000 give "1.0.0.1000", and any missing key gives "0". An object without Reserved can
         * therefore still yield a non-zero toInteger value while this returns "0".
         */
        public static String toString(JSONObject patternVersion) {
            try {
                int majorVer = patternVersion.getInt(UpdateManager.MAJORVERSION);
                int minorVer = patternVersion.getInt(UpdateManager.MINORVERSION);
                int reserved = patternVersion.getInt(UpdateManager.RESERVED);
                int buildNumber = patternVersion.getInt(UpdateManager.BUILDNUMBER);
                return majorVer + "." + minorVer + "." + reserved + "." + buildNumber;
            } catch (JSONException e) {
                e.printStackTrace();
                return "0";
            }
        }
    }
}

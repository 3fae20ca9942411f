/*
 * Handles the install-referrer broadcast by parsing its referrer query string into key/value pairs
 * and saving the five utm_* values into the ReferralParamsFile preferences. In the same pass it
 * copies utm_campaign into the static Campaign_Name and EnvProperty.VID. When a campaign is
 * present, it reports an event whose label joins the other utm values. getVID reads the stored
 * campaign back later.
 */
package com.pelsavio.directpass.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsavio.directpass.properties.EnvProperty;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsReceiver extends BroadcastReceiver {

    private final static Logger Log = LoggerFactory.getLogger(AnalyticsReceiver.class);

    /**
     * Holds the last utm_campaign parsed in this process, and is null until one arrives; unlike
     * the copy read by getVID it is not persisted.
     */
    static String Campaign_Name = null;

    public String postBackUrl = "";
    public String deviceId = "0";
    public String androidId = "0";
    public static final String PREFS_FILE_NAME = "ReferralParamsFile";
    /**
     * Only these keys are written by storeReferralParams; other referrer keys are parsed but
     * dropped.
     */
    public static final String[] EXPECTED_PARAMETERS = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

    /**
     * Example: 'utm_source=google&utm_term=' gives {utm_source=google, utm_term=null}, since
     * String.split drops trailing empty strings and a lone key maps to null. 'a=b=c' keeps only
     * 'b', and a repeated key keeps its last value.
     */
    static Map<String, String> parseURLParameters(String s) {
        if (s == null) {
            return null;
        }
        // A string with no literal '=' is treated as fully URL-encoded, so
        // 'utm_source%3Dgoogle%26utm_medium%3Dcpc' decodes to 'utm_source=google&utm_medium=cpc';
        // a string containing any '=' is never decoded.
        if (!s.contains("=")) {
            if (s.contains("%3D")) {
                try {
                    s = URLDecoder.decode(s, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        Log.info("In parseURLParameters, s = " + s);
        Map<String, String> params = new HashMap<>();

        String[] items = s.split("&");
        int length = items.length;

        Log.info("length = " + length);

        for (String item : items) {
            String[] split = item.split("=");
            if (split.length > 1) {
                params.put(split[0], split[1]);
                Log.info("as2[0] = " + split[0] + ", as2[1] = " + split[1]);
            } else if (split.length == 1) {
                params.put(split[0], null);
            }
        }

        return params;
    }


    private void regularOnReceive(Context context, Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // touching the extras forces them to be unparceled, so malformed extras fail here
                extras.containsKey(null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String action = intent.getAction();
        if (action.equals("com.android.vending.INSTALL_REFERRER")) {

            String referrer = intent.getStringExtra("referrer");

            if(TextUtils.isEmpty(referrer)) {
                Log.error("referrer == null");
                return;
            }

            Log.info("referrer=\n" + referrer);

            Map<String, String> params = parseURLParameters(referrer);
            // Called before the null check because storeReferralParams returns early on null
            // itself.
            storeReferralParams(context, params);

            if (params != null) {
                Campaign_Name = params.get("utm_campaign");

                String utm_content = params.get("utm_content");
                String utm_source = params.get("utm_source");
                String utm_medium = params.get("utm_medium");
                String utm_term = params.get("utm_term");

                // Parts are appended in a fixed order and skipped when absent, e.g. source
                // 'google' and term 'x' give '#Campaign_Source[google]#Campaign_Term[x]'.
                String label="";

                if (utm_source != null)
                    label += "#Campaign_Source[" + utm_source +"]";
                if (utm_medium != null)
                    label += "#Campaign_Medium[" + utm_medium +"]";
                if (utm_term != null)
                    label += "#Campaign_Term[" + utm_term +"]";
                if (utm_content != null)
                    label += "#Campaign_Content[" + utm_content +"]";

                Log.debug("Campaign_Name (VID)= " + Campaign_Name +", label = " + label);

                // Assigned even when null, so a referrer without utm_campaign sets VID to null;
                // the event is only sent when a campaign exists.
                EnvProperty.VID = Campaign_Name;
                if (Campaign_Name != null) {
                    //Events(category, action, label)
                    GlobalTracker.getInstance(context).sendEvent("CAT_AndroidInstallReferrer", "ACT_AndroidCampaignName: " + Campaign_Name, label);
                }
            }

        }
    }

    private static String retrieveReferralParams(Context context, String key) {
        SharedPreferences sharedPreferences=context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, "");

    }

    public static void storeReferralParams(Context context, Map<String, String> params)
    {
        if (params == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE).edit();

        // Only non-null expected values are put and nothing is cleared, so keys stored from an
        // earlier referrer survive a later one that lacks them; commit writes synchronously.
        for (String item : EXPECTED_PARAMETERS) {
            String value = params.get(item);
            Log.info("value = " + value);
            if (value != null) {
                editor.putString(item, value);
            }
        }
        editor.commit();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("onReceive = " + intent.getAction());
        regularOnReceive(context, intent);
    }

    /**
     * Returns an empty string when no campaign has been stored.
     */
    public static String getVID(Context applicationContext) {
        return retrieveReferralParams(applicationContext, "utm_campaign");
    }
}

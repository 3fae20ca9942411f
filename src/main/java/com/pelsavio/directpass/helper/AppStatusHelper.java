/*
 * Static accessors over the ACCOUNT_PREF SharedPreferences store. The store holds device
 * identifiers, cached script and settings strings, two pending browser URLs, a JSON footprint
 * payload and a web history set. Most getters read one key with a default (empty string, or "-1"
 * for the port), and every setter writes with commit(), which blocks until the write reaches disk.
 * Identifier getters fetch or generate a value on first use and persist it, so later calls return
 * the stored one. The account tip check combines a test override, a DWMHelper flag, the monitored
 * account hashes and a clicked flag kept in a separate MyPref store.
 */
package com.pelsavio.directpass.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.pelsavio.directpass.data.WebPageData;
import com.pelsavio.directpass.model.FootPrintPayload;
import com.pelsavio.directpass.utils.MyPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStatusHelper {
    /**
     * Key names inside the ACCOUNT_PREF store; ACCOUNT_PREF itself is the name of the preferences
     * file that every method here opens in mode 0.
     */
    public static final String DWM_DEVICE_ID = "DWM_DEVICE_ID";
    public static final String CONTENTSCRIPT = "CONTENTSCRIPT";
    public static final String GENERATESCRIPT = "GENERATESCRIPT";
    public static final String MAINCONSOLESCRIPT = "MAINCONSOLESCRIPT";
    public static final String PASSCARDLIST = "PASSCARDLIST";
    public static final String PORT = "PORT";
    public static final String SETTINGSDATA = "SETTINGSDATA";
    public static final String FOOTPRINTPAYLOAD = "FOOTPRINTPAYLOAD";
    public static final String ANDROID_ADVERTISING_ID = "ANDROID_ADVERTISING_ID";
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String SESSION_CONTROL = "SESSION_CONTROL";
    public static final String ShouldOpenDefaultBrowser = "ShouldOpenDefaultBrowser";
    public static final String ShouldOpenGeneralBrowser = "ShouldOpenGeneralBrowser";
    public static final String ACCOUNT_PREF = "ACCOUNT_PREF";

    /**
     * Monitor for getAdvertisingID, so callers run one at a time and only the first caller that
     * finds no stored ID fetches or generates one; later callers read the saved value.
     */
    public static String lockForGetAdvertisingID = "";

    
    static final Logger Log = LoggerFactory.getLogger(AppStatusHelper.class);

    /**
     * The test override wins outright. Otherwise the tip is shown only when
     * DWMHelper.showMonitorFeature is set, at least one monitored account hash exists, and the tip
     * has not been marked clicked. The checks short-circuit in that order, so the preference reads
     * are skipped when the feature flag is off.
     */
    public static boolean canShowAccountFeatureTip(Context ctx) {
        if (TestControl.canShowAccountFeatureTip()) {
            return true;
        }
        if (!DWMHelper.showMonitorFeature) return false;
        if (!isAccountMonitoringEnabled(ctx)) return false;
        return !isAccountFeatureTipClicked(ctx);
    }
    /**
     * Builds five groups of 8, 4, 4, 4 and 12 characters joined by hyphens, each character drawn
     * uniformly from 36 lowercase letters and digits; 32 drawn characters plus 4 hyphens give 36
     * characters shaped like xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx.
     */
    private static String genRandomAdvertisingID(){
        //Generate the random number.
        String base = "1234567890abcdefghijklmnopqrstuvwxyz";
        int[] randomCount=new int[]{8,4,4,4,12};
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<randomCount.length;i++){
            for (int j = 0; j < randomCount[i]; j++) {
                int number = random.nextInt(base.length());
                sb.append(base.charAt(number));
            }
            // A hyphen follows every group except the last, so five groups get four separators.
            if(i!=randomCount.length-1){
                sb.append("-");
            }
        }
        return sb.toString();
    }
    /**
     * Returns the stored advertising ID. On first use it asks Google Play services for one and
     * falls back to a random ID on any exception. The Runnable is invoked through run(), so it
     * executes on the calling thread and finishes before the value is saved below.
     */
    public static String getAdvertisingID(final Context ctx){
        synchronized (lockForGetAdvertisingID) {
            SharedPreferences preferences = ctx.getSharedPreferences(ACCOUNT_PREF,0);
            // One-element array so the anonymous Runnable can assign the result; a captured local
            // String could not be reassigned from inside it.
            final String[] advertisingID = {preferences.getString(ANDROID_ADVERTISING_ID, "")};
            if (TextUtils.isEmpty(advertisingID[0])) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                            advertisingID[0] =adInfo.getId();
                        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                            // Unrecoverable error connecting to Google Play services.
                            Log.error("The google service can not get the advertising id, the id will be created randomly");
                            // Each catch branch substitutes a random ID, so a failed lookup still
                            // produces a value to persist.
                            advertisingID[0] = genRandomAdvertisingID();
                        } catch (IllegalStateException e) {
                            Log.error("IllegalStateException, reason: " + e.getMessage());
                            advertisingID[0] = genRandomAdvertisingID();
                        } catch (Exception e) {
                            Log.error("UnKnown Exception, reason:" + e.getMessage());
                            advertisingID[0] = genRandomAdvertisingID();
                        }
                    }
                }).run();
            }
            // The value is written back even when it was already stored, and the write is
            // committed inside the lock so the next caller reads it.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ANDROID_ADVERTISING_ID, advertisingID[0]);
            editor.commit();
            return advertisingID[0];
        }
    }
    /**
     * Caches Settings.Secure.ANDROID_ID under ANDROID_ID on the first call. apply() writes to disk
     * in the background, unlike the commit() used elsewhere, but the in-memory preferences update
     * at once, so an immediate second call reads the cached value.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context ctx){
        SharedPreferences preferences = ctx.getSharedPreferences(ACCOUNT_PREF, 0);
        String androidId=preferences.getString(ANDROID_ID,"");
        if(TextUtils.isEmpty(androidId)){
            androidId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ANDROID_ID, androidId);
            editor.apply();
        }
        return androidId;
    }
    /**
     * The script, settings and list getters return an empty string when nothing has been saved,
     * and they read the live store, so a value written by the matching setter is visible at once.
     */
    public static String getCONTENTSCRIPT(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(CONTENTSCRIPT, "");
    }

    /**
     * Generated once with the same random scheme as the advertising fallback and stored under
     * DWM_DEVICE_ID, so it stays the same until the preferences are cleared; this path never
     * consults Play services.
     */
    public static String getDWMDeviceID(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(ACCOUNT_PREF, 0);
        String remoteAccessPointID = preferences.getString(DWM_DEVICE_ID, "");
        if (TextUtils.isEmpty(remoteAccessPointID)) {
            remoteAccessPointID = genRandomAdvertisingID();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DWM_DEVICE_ID, remoteAccessPointID);
            editor.commit();
        }
        return remoteAccessPointID;
    }

    /**
     * A missing key reads as empty and yields null; otherwise Gson rebuilds the object from the
     * JSON written by setFootPrintPayload.
     */
    public static FootPrintPayload getFootPrintPayload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        String js = preferences.getString(FOOTPRINTPAYLOAD, "");
        if (!TextUtils.isEmpty(js)){
            FootPrintPayload payload = new Gson().fromJson(js,FootPrintPayload.class);
            return payload;
        }
        return null;
    }
    public static String getGENERATESCRIPT(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(GENERATESCRIPT, "");
    }

    public static String getMAINCONSOLESCRIPT(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(MAINCONSOLESCRIPT, "");
    }

    public static String getPASSCARDLIST(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(PASSCARDLIST, "");
    }

    /**
     * The port is kept as a string; "-1" comes back when no port has been saved, so callers must
     * treat that value as unset.
     */
    public static String getPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(PORT, "-1");
    }

    public static String getSETTINGSDATA(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(SETTINGSDATA, "");
    }

    /**
     * An empty result means no URL is pending; removeURL4OpenDefaultBrowser deletes the key to
     * return to that state, and the general-browser pair below works the same way.
     */
    public static String getURL4OpenDefaultBrowser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(ShouldOpenDefaultBrowser, "");
    }

    public static String getURL4OpenGeneralBrowser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return preferences.getString(ShouldOpenGeneralBrowser, "");
    }

    /**
     * Copies the stored webSet into a list. Because the data is a string set, the list order is
     * whatever the set yields, not the order given to setWebHistoryList, and duplicates are
     * already gone. When nothing is stored, the default empty set gives an empty list.
     */
    public static ArrayList<String> getWebHistoryList(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        String strName="";
        Set<String> stringSet = preferences.getStringSet("webSet",new HashSet<String>());
        if(stringSet != null){
            Iterator<String> iterator=stringSet.iterator();
            ArrayList<String> data=new ArrayList<>();
            while(iterator.hasNext()){
                strName=iterator.next();
                Log.error("getWebHistoryList = " + strName);
                data.add(strName);
            }
            return data;
        }
        return null;
    }
    
    public static ArrayList<WebPageData> getWebTabList(Context context){
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        String strName="";
        Set<String> stringSet = preferences.getStringSet("webDataSet_"+0,new HashSet<String>());
        if(stringSet != null){
            Iterator<String> iterator=stringSet.iterator();
            ArrayList<String> data = new ArrayList<>();
            while(iterator.hasNext()){
                try {
                    strName=iterator.next();
                }catch (Exception e){
                    strName="";
                }
                Log.info("getWebTabList = " + strName);
                data.add(strName);
            }
        }
        return null;

    }
    /**
     * Read from a MyPref store named account_feature_tip, not ACCOUNT_PREF; it stays false until
     * setAccountFeatureTipClicked writes true.
     */
    public static boolean isAccountFeatureTipClicked(Context ctx) {
        MyPref pref = new MyPref(ctx, "account_feature_tip");
        return pref.read("clicked", false);
    }

    /**
     * True if any of the three monitored account hashes held by the DWMHelper singleton is
     * non-empty. They are checked email first, then phone 1, then phone 2, stopping at the first
     * hit.
     */
    public static boolean isAccountMonitoringEnabled(Context ctx) {
        if (!TextUtils.isEmpty(DWMHelper.getInstance().getMonitoredAccountEmailHashValue())) {
            return true;
        }
        if (!TextUtils.isEmpty(DWMHelper.getInstance().getMonitoredAccountPhone1HashValue())) {
            return true;
        }
        return !TextUtils.isEmpty(DWMHelper.getInstance().getMonitoredAccountPhone2HashValue());
    }


    /**
     * Deleting the key makes getFootPrintPayload return null again.
     */
    public static void removeFootPrintPayload(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(FOOTPRINTPAYLOAD);
        editor.commit();
    }

    public static void removeURL4OpenDefaultBrowser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(ShouldOpenDefaultBrowser);
        editor.commit();
    }

    public static void removeURL4OpenGeneralBrowser(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(ShouldOpenGeneralBrowser);
        editor.commit();
    }

    public static void setAccountFeatureTipClicked(Context ctx) {
        MyPref pref = new MyPref(ctx, "account_feature_tip");
        pref.write("clicked", true);
    }

    /**
     * Overwrites the script later returned by getCONTENTSCRIPT; the other plain setters below
     * follow the same pattern for their own keys.
     */
    public static void setCONTENTSCRIPT(Context context, String contentScriptJavascript) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONTENTSCRIPT, contentScriptJavascript);
        editor.commit();
    }

    /**
     * Serialized by Gson into one JSON string under FOOTPRINTPAYLOAD, replacing any previous
     * payload.
     */
    public static void setFootPrintPayload(Context context, FootPrintPayload footPrintPayload) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        String js = new Gson().toJson(footPrintPayload);
        editor.putString(FOOTPRINTPAYLOAD, js);
        editor.commit();
    }

    public static void setGENERATESCRIPT(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GENERATESCRIPT, data);
        editor.commit();
    }

    public static void setMAINCONSOLESCRIPT(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MAINCONSOLESCRIPT, data);
        editor.commit();
    }

    public static void setPASSCARDLIST(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PASSCARDLIST, data);
        editor.commit();
    }

    public static void setPort(Context context, String port) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PORT, port);
        editor.commit();
    }

    public static void setSETTINGSDATA(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SETTINGSDATA, data);
        editor.commit();
    }

    public static void setURL4OpenDefaultBrowser(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShouldOpenDefaultBrowser, data);
        editor.commit();
    }

    public static void setURL4OpenGeneralBrowser(Context context, String data) {
        SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ShouldOpenGeneralBrowser, data);
        editor.commit();
    }
    
    /**
     * Stores the list as a string set under webSet, so duplicates collapse and order is lost; for
     * example, [a, b, a] reads back as two entries. An empty list leaves the previously stored set
     * untouched rather than clearing it.
     */
    public static void setWebHistoryList(Context context, ArrayList<String> data){
        if(data.size()>0){
            Set<String> set=new HashSet<>();
            for(int i=0;i<data.size();i++){
                set.add(data.get(i));
            }
            SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet("webSet",set);
            editor.commit();
        }
    }
    public static void setWebTabIndex(Context context){
    }
    
    public static void setWebTabList(Context context, ArrayList<WebPageData> data){
        if(data.size()<=0){
            Log.info("data index size = "+data.size());
        }else{
            if(data.size()>0){
                String strTemp= String.valueOf(data.get(0).index);
                throw new NullPointerException();
            }
        }
       
    }
    public static ArrayList<WebPageData> loadArrayList(Context context) {
        return new ArrayList<>();
    }


    /**
     * Plain holder of four strings describing one browser tab; as a non-static inner class, it can
     * only be created through an AppStatusHelper instance.
     */
    public class WebTabPageData{
       public String index;
       public String url;
       public String title;
       public String thumbnail_file_path;
    }
}

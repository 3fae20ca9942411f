/*
 * Wraps a native scanning library in a Java class: the constructor loads the library once per
 * process and hands the Android context to helper classes. Next, start registers a scan context
 * and an event listener with the native side, and stop tears that down only if start succeeded.
 * Scans, pattern updates and background tasks are native methods that take ScanTaskInfo or
 * PTaskInfo records, which carry a path, package name and flags or a string-keyed parameter map.
 * The static libLoaded flag is shared by every instance and gates start, so start returns false
 * until the library has been loaded. A private loader variant counts load attempts in a JSON file
 * in the cache directory and refuses to load after repeated recent attempts.
 */
package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.util.Log;

import com.pelsavio.mars.marssdk.update.UpdateResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanEngine {
    public native String getEngineVersion();
    public native String getPatternVersion();
    public native int getEngineStatus();
    /**
     * reserve1 and reserve2 are handed straight to native code, and nothing on the Java side reads
     * them.
     */
    public native boolean scanFile(ScanTaskInfo info, int reserve1, int reserve2);
    public native boolean scanFiles(ScanTaskInfo[] infos, int reserve1, int reserve2);
    public native UpdateResult updatePattern();
    public native void cancelUpdate();

    public native PTaskResult triggerPTaskBlocked(PTaskInfo info);
    public native int triggerPTask(PTaskInfo info);

    public native ScanResult scanFileBlocked(ScanTaskInfo info, int reserve1, int reserve2);
    public native void cancelScanJobs();
    public native int launchScript(String targetFile, String innerThreadName);

    /**
     * Engine states use the values 0 to 6; the scan-type values further down (LOCAL_SCAN 1,
     * MARS_SCAN 2, PREINSTALL_SCAN 4) are distinct powers of two, so they can be combined with OR
     * without overlap.
     */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_UPDATING = 2;
    public static final int STATUS_CANCELLING_UPDATE = 3;
    public static final int STATUS_SCANNING = 4;
    public static final int STATUS_CANCELLING_SCAN = 5;
    public static final int STATUS_NO_JOB_TO_SCAN = 6;
    public static final int BLOCKED_SCAN = 8;
    public static final int LOCAL_SCAN = 1;
    public static final int MARS_SCAN = 2;

    /**
     * These hold the same numbers as PTaskInfo.TYPE_* (1 to 5), so either set can be passed to the
     * PTaskInfo constructor or setType.
     */
    public static final int PTASK_TYPE_DOWNLOAD_PTN = 1;
    public static final int PTASK_TYPE_UPLOAD_SAMPLE_BASIC = 2;
    public static final int PTASK_TYPE_UPLOAD_SAMPLE = 3;
    public static final int PTASK_TYPE_QUERY_SAMPLE_CATEGORY = 4;
    public static final int PTASK_TYPE_FORCE_UPLOAD_LOGS = 5;

    /**
     * MANUALSCAN_PRIORITY and DEFAULT_PRIORITY share the value 0, so they cannot be told apart
     * once passed on.
     */
    public static final int MANUALSCAN_PRIORITY = 0;
    public static final int DEFAULT_PRIORITY = 0;
    public static final int REALTIME_PRIORITY = 1;

    //options for engine
    public static final int PATRONUS_LOG = 1;
    /**
     * The engine options are distinct single bits, so they combine with OR; for example, update
     * plus upload-only-in-wifi is 2 | 8 = 10.
     */
    public static final int PATRONUS_UPDATE = 2;
    public static final int PATRONUS_UPLOAD = 4;
    public static final int PATRONUS_UPLOAD_ONLY_IN_WIFI = 8;


    /**
     * Called only through start, which first checks that the library is loaded.
     */
    private native boolean startEngine(ScanCtx ctx, OnScanEventsListener listener);
    private native boolean stopEngine();


    /**
     * Public and static, so one value is shared by every ScanEngine instance and any class can
     * change it.
     */
    public static int gScanType = 0;

    public static final int PREINSTALL_SCAN = 4;

    /**
     * Process-wide and set only after System.loadLibrary returns without throwing; start refuses
     * to run while it is false.
     */
    private static boolean libLoaded = false;
    private static Object sync = new Object();

    private static final String TAG = "MxSDK";

    /**
     * Per-instance flag that lets stop skip stopEngine when this instance never started
     * successfully.
     */
    private boolean start = false;

    /**
     * Loads the native library on the first construction, then gives the context to PackageParser,
     * SystemUtil and MxDBHelper on every construction. If loadLibrary throws, libLoaded stays
     * false and the error leaves the constructor.
     */
    public ScanEngine(Context context) {
        if (!libLoaded) {
            synchronized (sync) {
                System.loadLibrary("marssdk");
                libLoaded = true;
            }
        }

        PackageParser.setContext(context);
        SystemUtil.setContext(context);
        MxDBHelper.getInstance(context);
    }

    /**
     * Loads the library with an attempt counter kept in the cache directory. It returns true at
     * once if the library is already loaded, returns false without loading when the counter
     * refuses, and otherwise returns true after loading.
     */
    private boolean TryLoadMxSDKLib(Context context) {
        if(!libLoaded) {
            synchronized (sync) {
                // getCacheDir can return null; then no counter file is used and the library is
                // loaded directly.
                File f = context.getCacheDir();
                String filename = null;

                JSONObject json = null;

                if(f != null){
                    filename = f.getPath() + "/loadMxSDKlib.json";
                    File jsonFile = new File(filename);
                    // An empty new file parses as invalid JSON below, which falls through to
                    // writing a fresh record with try_count 1.
                    if(!jsonFile.exists()){
                        try{
                            jsonFile.createNewFile();
                        }catch(IOException e){
                            Log.e(TAG, "exception:",e);
                        }
                    }

                    if(jsonFile.exists()){
                        try{
                            // Lines are joined without separators, which is harmless for JSON
                            // text.
                            BufferedReader br = new BufferedReader(new FileReader(filename));
                            String str = "";
                            while (true){
                                String s = br.readLine();
                                if(s == null) break;
                                str += s;
                            }

                            try{
                                // A missing key or malformed text throws JSONException, caught
                                // below with json left null.
                                JSONObject root = new JSONObject(str);
                                JSONObject info = root.getJSONObject("load_mxsdk_lib");
                                long sec = info.getLong("last_try_time");
                                int count = info.getInt("try_count");
                                long curSec = System.currentTimeMillis();
                                // The first attempt writes 1 and the eleventh writes 11; the
                                // twelfth reads 11 > 10 and, if the stored time is under an hour
                                // old, returns false without touching the file. If the stored time
                                // is older, the count restarts at 1.
                                if (count > 10){
                                    if(curSec - sec < 60 * 60 * 1000){//过去一小时内尝试10次都load不成功了,直接退出
                                        Log.e(TAG, String.format("Failed to load library more than %d times in one hour.", count));
                                        return false;
                                    } else {
                                        info.put("last_try_time", System.currentTimeMillis());
                                        info.put("try_count", 1);
                                    }
                                } else {
                                    info.put("last_try_time", System.currentTimeMillis());
                                    info.put("try_count", count + 1);
                                }
                                json = root;
                            }
                            catch (JSONException e){}

                            // Covers an empty, unreadable or malformed file by starting a fresh
                            // record.
                            if (json == null){
                                json = new JSONObject();
                                JSONObject info = new JSONObject();
                                info.put("last_try_time", System.currentTimeMillis());
                                info.put("try_count", 1);
                                json.put("load_mxsdk_lib", info);
                            }

                            // The reader is closed before the same file is rewritten.
                            br.close();

                            // The whole file is replaced with the updated record.
                            String content = json.toString();
                            FileWriter fw = new FileWriter(filename);
                            BufferedWriter bw = new BufferedWriter(fw);
                            bw.write(content);
                            bw.flush();
                            bw.close();

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // If this throws, the delete below never runs, so the file keeps the count; it
                // therefore grows only across loads that did not return.
                System.loadLibrary("marssdk");

                if(filename != null){
                    File file = new File(filename);
                    // A successful load clears the counter. If deletion fails, the file is
                    // truncated to empty so the next read parses nothing and restarts the count at
                    // 1.
                    if(!file.delete()){
                        Log.e(TAG, String.format("Delete json file failed,write empty data."));
                        String content = "";
                        try {
                            FileWriter fw = new FileWriter(filename);
                            BufferedWriter bw = new BufferedWriter(fw);
                            bw.write(content);
                            bw.flush();
                            bw.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                libLoaded = true;
            }
        }

        return libLoaded;
    }

    /**
     * Walks depth-first and adds every plain file to result; a file argument is added itself. A
     * null or missing argument adds nothing, and a directory whose listFiles returns null is
     * skipped.
     */
    public static void listAllFiles(File folder, Collection<? super File> result) {
        if ((folder == null) || (!folder.exists())) {
            return;
        }

        if (folder.isFile()) {
            result.add(folder);
            return;
        }

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    listAllFiles(f, result);
                }
            }
        }
    }

    /**
     * The start flag becomes true only when startEngine reports success. It returns false without
     * calling native code if the library is not loaded.
     */
    public boolean start(ScanCtx ctx, OnScanEventsListener listner) {
        if (!libLoaded) {
            return false;
        }

        if(startEngine(ctx, listner)) {
            start = true;
        }

        return start;
    }

    /**
     * stopEngine's return value is ignored, and start is cleared either way.
     */
    public void stop() {
        if (start) {
            stopEngine();
            start = false;
        }
    }

    /**
     * A per-file record passed to the native scan calls. The constructor sets six fields; the
     * property map, the pre-install fields and the locale are optional and stay empty or null
     * until set.
     */
    public static class ScanTaskInfo{

        /**
         * Property keys for setProperty and getProperty.
         */
        public static final String PROPERTY_KEY_FF11 = "ff11";
        public static final String PROPERTY_KEY_FF12 = "ff12";
        private String path;
        private String pkgName;
        private boolean installed;
        private String key;
        private boolean feedback;
        private String localVirusName;
        private HashMap<String, String> mapProperty = new HashMap<>();
        /**
         * Defaults to a fixed string until setSubmit replaces it.
         */
        private String submit = "GooglePlay";
        private String sPreInstallAppName = null;
        private String sPreInstallDevName = null;
        private String sDeviceLocale = null;

        public ScanTaskInfo(String Path, String PkgName, boolean Installed, String Key, boolean IsFeedback, String VirusName) {
            this.path = Path;
            this.pkgName = PkgName;
            this.installed = Installed;
            this.key = Key;
            this.feedback = IsFeedback;
            this.localVirusName = VirusName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setFeedback(boolean feedback) {
            this.feedback = feedback;
        }

        public void setLocalVirusName(String  locaVirsueName) { this.localVirusName = locaVirsueName; }

        /**
         * A later put with the same key replaces the earlier value.
         */
        public void setProperty(String key, String value) {
            this.mapProperty.put(key, value);
        }

        /**
         * Returns null when the key was never set.
         */
        public String getProperty(String key) {
            return this.mapProperty.get(key);
        }

        public String getPath() {
            return path;
        }

        public String getPkgName() {
            return pkgName;
        }

        public boolean isInstalled() {
            return installed;
        }

        public String getKey() {
            return key;
        }

        public boolean isFeedback() {
            return feedback;
        }

        public String getLocalVirusName() { return localVirusName; }

        public void setSubmit(String submit) {
            this.submit = submit;
        }

        public String getSubmit() {
            return submit;
        }

        public String getsPreInstallAppName() {
            return this.sPreInstallAppName;
        }

        public void setsPreInstallAppName(String appName) {
            this.sPreInstallAppName = appName;
        }

        public String getsPreInstallDevName() {
            return this.sPreInstallDevName;
        }

        public void setsPreInstallDevName(String devName) {
            this.sPreInstallDevName = devName;
        }

        public String getsDeviceLocale() {
            return this.sDeviceLocale;
        }

        public void setsDeviceLocale(String deviceLocale) {
            this.sDeviceLocale = deviceLocale;
        }
    }

    /**
     * A background-task request: a type number plus a string-keyed parameter map. The no-argument
     * constructor leaves type at 0, which matches none of the TYPE_* constants.
     */
    public static class PTaskInfo{

        /* 1:dpt */
        /* 2. sample basic upload */
        /* 3. sample detail upload*/
        private int type = 0;
        private HashMap<String, String> mapParam = new HashMap<>();


        /**
         * Keys for setIntParam, setStringParam and getParamByKey.
         */
        public static final String PARAM_URL = "url";
        public static final String PARAM_PATTERN_VERSION = "pattern_version";
        public static final String PARAM_ENGINE_VERSION = "engine_version";
        public static final String PARAM_PATTERN_ID = "pattern_id";
        public static final String PARAM_SAVE_PATTERN_PATH = "save_pattern_path";

        public static final String PARAM_PACKAGE_NAME = "packageName";
        public static final String PARAM_PATH = "path";
        public static final String PARAM_TAG = "tag";
        public static final String PARAM_OTHER = "param_other";

        public static final int TYPE_DOWNLOAD_OTHER_PATTERN = 1;
        public static final int TYPE_BASIC_INFO_UPLOAD = 2;
        public static final int TYPE_SAMPLE_UPLOAD = 3;
        public static final int TYPE_QUERY_CATEGORY = 4;
        public static final int TYPE_LOG_UPLOAD = 5;

        /* define const for PARAM_TAG start*/
        public static final int TAG_TRUEST = 1;//可信，不需要分析样本的行为
        /**
         * The TAG values are distinct bits (1, 2, 4), so they can be ORed before
         * setIntParam(PARAM_TAG, ...) stores them; for example, 2 | 4 = 6 is stored as "6".
         */
        public static final int TAG_UNTRUST = 2;//不可信，需要分析样本的行为
        public static final int TAG_BANK_SEED = 4;//银行种子
        /* define const for PARAM_TAG end*/

        public PTaskInfo(){

        }

        public PTaskInfo(int type){
            this.type = type;
        }

        public void setType(int type){
            this.type = type;
        }

        public int getType(){
            return type;
        }

        /**
         * Stores the number as decimal text, so getParamByKey returns "5" for 5 and readers must
         * parse it back.
         */
        public void setIntParam(String key, int value){
            mapParam.put(key, Integer.toString(value));
        }

        public void setStringParam(String key, String value){
            mapParam.put(key, value);
        }

        /**
         * Returns null for a key that was never set.
         */
        public String getParamByKey(String key){
            return mapParam.get(key);
        }
    }

}

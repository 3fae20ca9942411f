/*
 * Gives a verdict for an installed app from three layers: the last result kept in memory, the
 * SQLite cache keyed by a hash of the package name, APK path and APK file time, and, when both
 * miss, an online MarsDetectionTask. Verdicts are int codes: negatives mean no usable answer and 0
 * to 3 are scan outcomes. getAppScanResult converts server responses into these codes, and
 * getResultForUBM converts codes into tracker values. The shared instance also listens on the
 * EventBus, so mLastResult follows online replies. Cache age is checked per entry when read, and
 * in bulk by clearExpireCache, with isNeedClearCache and setClearCacheTime keeping the last clear
 * time in shared preferences.
 */
package com.pelsavio.directpass.mars;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.mars.MARSScanResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Encryption;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarsHelper {
    static final Logger Log = LoggerFactory.getLogger(MarsHelper.class);

    public static final String PREF_MARS = "pref_mars";
    public static final String PREF_CLEAR_CACHE_TIME = "pref_clear_cache_time";

    // Cache lifetime in seconds (14 days)
    public static final int MARS_CACHE_EXPIRE_DATE = 14 * 24 * 60 * 60;

    public static final int MARS_NO_RESPONSE = -3;
    public static final int MARS_APP_CACHE_EXPIRE = -2;
    public static final int MARS_APP_NO_CACHE = -1;
    public static final int MARS_APP_IS_FAKE = 0;
    public static final int MARS_APP_IS_MALICIOUS = 1;
    public static final int MARS_APP_IS_PUA = 2;
    public static final int MARS_APP_TRUST = 3;

    private Context mContext;

    /**
     * Holds the verdict for mLastHashPackageName, which verifyApp reuses without touching the
     * database while mLastUsed is under 14 days old.
     */
    private int mLastResult = MARS_NO_RESPONSE;
    private String mLastHashPackageName;
    private long mLastUsed;

    public static MarsHelper sInstance;
    /**
     * Lazily creates the shared instance and registers it on the EventBus only once; the context
     * passed on the first call is the one kept.
     */
    public static MarsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MarsHelper(context);
            // Register retrofit event bus
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    public interface MarsDetectionListener {
        public void onResponse(int MarsResult);
    }

    public MarsHelper(Context context) {
        this.mContext = context;
    }

    private String getDate(long milliseconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date d = new Date(milliseconds);
        return formatter.format(d);
    }

    public void clearExpireCache() {
        // 1,209,600 × 1000 = 1,209,600,000 still fits in an int, so the product does not overflow
        // before being subtracted from the long time. Rows older than this cutoff, and rows
        // stamped later than now, are deleted.
        long expire = System.currentTimeMillis() - MARS_CACHE_EXPIRE_DATE * 1000;
        // delete expire data
        MarsCacheDbHelper myDbHelper = new MarsCacheDbHelper(mContext);
        myDbHelper.deleteExpireData(expire);
        myDbHelper.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregister retrofit event bus
        EventBus.getDefault().unregister(sInstance);
        super.finalize();
    }

    /**
     * Builds the cache key from the package name, the APK source path and the APK file's
     * modification time, then hashes it with Encryption.getPBKDF2. Reinstalling or updating the
     * app changes the path or the time, so the key input changes. Returns null when the package is
     * not installed or either hashing exception is thrown.
     */
    public String getAppHashKey(String pkgname) {
        StringBuilder value = new StringBuilder();
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(pkgname, 0);
            String apkDir = appInfo.sourceDir;
            File apk = new File(apkDir);
            long lastModified = apk.lastModified();
            value.append(pkgname);
            value.append(appInfo.sourceDir);
            value.append(lastModified);
        } catch (PackageManager.NameNotFoundException e) {
            value = null;
        }

        if (value == null) {
            Log.error(pkgname + "not found");
            return  null;
        }

        String hashKey = null;
        try {
            hashKey = Encryption.getPBKDF2(value.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return hashKey;
    }

    /**
     * Malware codes are checked before genuineness, so a response with malware 400 and genuine -1
     * yields MARS_APP_IS_MALICIOUS, not FAKE. Null fields fall through to MARS_APP_TRUST, and a
     * non-numeric field makes Integer.valueOf throw NumberFormatException to the caller.
     */
    public int getAppScanResult(MARSScanResponse response) {
        int result;
        if (response.getMalware() != null && Integer.valueOf(response.getMalware()) == 300)
            result = MARS_APP_IS_PUA;
        else if (response.getMalware() != null && Integer.valueOf(response.getMalware()) == 400)
            result = MARS_APP_IS_MALICIOUS;
        else if (response.getGenuine() != null && Integer.valueOf(response.getGenuine()) == -1)
            result = MARS_APP_IS_FAKE;
        else
            result = MARS_APP_TRUST;
        return result;
    }

    /**
     * Any code other than 0, 1 or 2, including the negative no-answer codes, maps to TRUST.
     */
    public UBMProperty.scanAppByMarsResult getResultForUBM(int MarsResult) {
        UBMProperty.scanAppByMarsResult marsResult;
        switch (MarsResult) {
            case MARS_APP_IS_FAKE:
                marsResult = UBMProperty.scanAppByMarsResult.FAKE;
                break;
            case MARS_APP_IS_MALICIOUS:
                marsResult = UBMProperty.scanAppByMarsResult.MALWARE;
                break;
            case MARS_APP_IS_PUA:
                marsResult = UBMProperty.scanAppByMarsResult.PUA;
                break;
            default:
                marsResult = UBMProperty.scanAppByMarsResult.TRUST;
        }
        return marsResult;
    }

    /**
     * A missing stored time (-1) is replaced with now, and the method then returns false because
     * the interval is 0. A stored time in the future is reset to now, and true is returned at
     * once. Otherwise true only when more than 1,209,600 seconds have passed, for example 15 days
     * is 1,296,000 seconds and returns true.
     */
    public boolean isNeedClearCache() {
        SharedPreferences marsPreferences = mContext.getSharedPreferences(PREF_MARS, Context.MODE_PRIVATE);
        long clearTime = marsPreferences.getLong(PREF_CLEAR_CACHE_TIME, -1);
        int skewedTime = 0;
        if (System.currentTimeMillis() - clearTime < 0)
            skewedTime = 1;
        if (clearTime == -1 || skewedTime == 1) {
            clearTime = System.currentTimeMillis();
            setClearCacheTime(clearTime);
            if (skewedTime == 1)
                return true;
        }
        // Dividing by 1000 first keeps the seconds within int range for any realistic gap.
        int timeInterval = (int)((System.currentTimeMillis() - clearTime) / 1000);
        return timeInterval > MARS_CACHE_EXPIRE_DATE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent event){
        int errorCode = event.errorCode;

        Log.debug(getClass().getSimpleName() + "/Http>> " +
                RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        // Keeps mLastResult in step with every online reply for any package. A 1431 also clears
        // the remembered hash, so the next verifyApp call reads the cache again.
        switch (event.what) {
            case 1430:
            case 1432:
                mLastResult = getAppScanResult((MARSScanResponse) event.obj);
                break;
            case 1431:
                mLastResult = MARS_NO_RESPONSE;
                mLastHashPackageName = null;
                break;
        }
    }

    /**
     * Runs an unfiltered query over every cache row; the cursor is not read, and the hash-key
     * argument does not narrow the rows.
     */
    public void queryAllForQA(String packageName) {
        // Cursor to query all data, for QA debug
        MarsCacheDbHelper myDbHelper = new MarsCacheDbHelper(mContext);
        myDbHelper.queryAllForQA(getAppHashKey(packageName));
        myDbHelper.close();
    }

    public void setClearCacheTime(long time) {
        SharedPreferences marsPreferences = mContext.getSharedPreferences(PREF_MARS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = marsPreferences.edit();
        editor.putLong(PREF_CLEAR_CACHE_TIME, time);
        // commit writes synchronously, so the new time is stored before isNeedClearCache returns.
        editor.commit();
    }

    /**
     * The in-memory verdict is reused only for the same hash key, under 14 days old, and when the
     * clock has not moved back past mLastUsed. Otherwise the cache is read and the key and time
     * are remembered. A result from 0 to 3 is delivered to the listener synchronously and tracked.
     * A negative result starts an online task, and the listener is called later from its onEvent.
     */
    public void verifyApp(String packageName, MarsDetectionListener listener) {
        int result;
        if (mLastHashPackageName != null && TextUtils.equals(mLastHashPackageName, getAppHashKey(packageName)) && (System.currentTimeMillis() - mLastUsed) / 1000 < MarsHelper.MARS_CACHE_EXPIRE_DATE && System.currentTimeMillis() >= mLastUsed) {
            result = mLastResult;
        } else {
            result = verifyAppFromCache(mContext, packageName);
            mLastResult = result;
            // cache mLastHashPackageName and mLastUsed for same packageName and reduce query database
            mLastHashPackageName = getAppHashKey(packageName);
            mLastUsed = System.currentTimeMillis();
        }

        switch (result) {
            case MARS_APP_IS_PUA:
            case MARS_APP_IS_MALICIOUS:
            case MARS_APP_IS_FAKE:
            case MARS_APP_TRUST:
                Log.debug( "packageName: " + packageName + " has cache");
                mLastResult = result;
                listener.onResponse(result);
                UBMTracker.getInstance(mContext).recordMarsScanEvent(MarsHelper.getInstance(mContext).getResultForUBM(result), packageName);
                return;
            // No break here, so an expired entry logs both messages before falling back to the
            // online scan.
            case MARS_APP_CACHE_EXPIRE:
                Log.debug("packageName: " + packageName + " cache expire");
            case MARS_APP_NO_CACHE:
                Log.debug("packageName: " + packageName + " no cache");
                break;
            default:
                break;
        }

        MarsDetectionTask marsDetectionTask = new MarsDetectionTask(mContext);
        marsDetectionTask.setListener(listener);
        marsDetectionTask.start(packageName);

    }

    /**
     * Returns MARS_APP_NO_CACHE when there is no hash key or no row, MARS_APP_CACHE_EXPIRE when
     * the row is more than 1,209,600 seconds old or stamped in the future, and otherwise the
     * stored type. Any exception is logged, and the result reached so far is returned.
     */
    public int verifyAppFromCache(Context context, String packageName) {
        String hashKey = getAppHashKey(packageName);
        if (hashKey == null) {
            return MARS_APP_NO_CACHE;
        }

        int result = MARS_APP_NO_CACHE;
        try {
            // Query data to get mars calculate result
            MarsCacheDbHelper myDbHelper = new MarsCacheDbHelper(context);
            Cursor cursor = myDbHelper.query(hashKey);
            if (cursor.moveToNext()) {
                result = cursor.getInt(
                        cursor.getColumnIndexOrThrow(MarsCacheContract.CacheEntry.COLUMN_TYPE)
                );
                Long lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(
                        MarsCacheContract.CacheEntry.COLUMN_LAST_MODIFIED
                ));

                // For example, a row written 15 days ago is 1,296,000,000 ms old, which is
                // 1,296,000 seconds and above 1,209,600, so it counts as expired.
                if ((System.currentTimeMillis() - lastModified) / 1000 > MARS_CACHE_EXPIRE_DATE
                        || lastModified > System.currentTimeMillis()) {
                    // cache is expire
                    result = MARS_APP_CACHE_EXPIRE;
                }
            }
            cursor.close();
            myDbHelper.close();
        } catch (Exception e) {
            Log.error("Query cache fail, message: " + e.getMessage());
        }

        return result;
    }

    public int getLastResult() {
        return mLastResult;
    }

}

/*
 * Connects one online scan request to one listener. start records the package and fires an
 * asynchronous query, and the reply comes back as a RetrofitHttpEvent delivered on the main
 * thread. onEvent drops replies for other packages and turns a matching reply into a MarsHelper
 * result code. It hands that code to the listener, records it with the tracker and, for 1430
 * events only, writes it to the SQLite cache on a background thread. The bus registration in the
 * constructor happens before start, so no reply can be missed, and setListener must be called
 * before any reply arrives.
 */
package com.pelsavio.directpass.mars;

import android.content.Context;
import android.database.Cursor;

import com.pelsavio.directpass.RetrofitTask.mars.queryMARSTask;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.mars.MARSScanResponse;
import com.pelsavio.directpass.tracker.UBMTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one online MARS scan and reports the result to the listener. It registers on the EventBus
 * when constructed and unregisters after the scan response for its package.
 */
public class MarsDetectionTask {
    static final Logger Log = LoggerFactory.getLogger(MarsDetectionTask.class);

    private Context mContext;
    private MarsHelper.MarsDetectionListener mMarsDetectionListener;
    /**
     * Set by start and compared with the reply's package name; while null, every 1430 or 1432
     * reply is accepted.
     */
    private String mPackageName;

    public MarsDetectionTask(Context context) {
        this.mContext = context;

        // Register retrofit event bus
        EventBus.getDefault().register(this);
    }

    /**
     * Upserts the verdict under the app's hash key, not the plain package name, so
     * verifyAppFromCache finds it only while the APK path and file time are unchanged. The key is
     * computed on the calling thread, and the database work runs on a new thread to keep it off
     * the main thread.
     */
    private void doCacheResult(final String packageName, final int type) {
        final String hashKey = MarsHelper.getInstance(mContext).getAppHashKey(packageName);
        if (hashKey == null) {
            Log.error("Cache fail, " + packageName + "not found");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarsCacheDbHelper myDbHelper = new MarsCacheDbHelper(mContext);
                Cursor cursor = myDbHelper.query(hashKey);
                // An existing row is updated rather than inserted because package_name is UNIQUE,
                // so a second insert for the same key would not add a row.
                if (cursor.moveToNext()) {
                    myDbHelper.update(hashKey, type, System.currentTimeMillis());
                } else {
                    myDbHelper.insert(hashKey, type, System.currentTimeMillis());
                }
                myDbHelper.close();
            }
        }).start();
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregister retrofit event bus
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent event){
        int errorCode = event.errorCode;

        Log.debug(getClass().getSimpleName() + "/Http>> " +
                RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1430:
            case 1432:
                // Skips replies for other packages, leaving this task registered and still waiting
                // for its own reply.
                if (mPackageName != null && !mPackageName.equals(((MARSScanResponse) event.obj).getPkgname())) {
                    break;
                }
                int appScanResult = MarsHelper.getInstance(mContext).getAppScanResult((MARSScanResponse) event.obj);
                mMarsDetectionListener.onResponse(appScanResult);
                // 1432 replies are reported and tracked but never written to the cache.
                if (event.what != 1432) {
                    doCacheResult(((MARSScanResponse) event.obj).getPkgname(), appScanResult);
                }
                UBMTracker.getInstance(mContext).recordMarsScanEvent(MarsHelper.getInstance(mContext).getResultForUBM(appScanResult), ((MARSScanResponse) event.obj).getPkgname());
                // Unregister retrofit event bus
                EventBus.getDefault().unregister(this);
                break;
            // Not filtered by package, so every task still registered reports MARS_NO_RESPONSE and
            // unregisters; nothing is cached.
            case 1431:
                mMarsDetectionListener.onResponse(MarsHelper.MARS_NO_RESPONSE);
                // Unregister retrofit event bus
                EventBus.getDefault().unregister(this);
                break;
        }
    }

    /**
     * The query result is not returned here; it arrives later through onEvent.
     */
    public void start(String packageName) {
        mPackageName = packageName;
        queryMARSTask queryMarsTask = new queryMARSTask(mContext);
        queryMarsTask.scanAsync(packageName);
    }

    public void setListener(MarsHelper.MarsDetectionListener listener) {
        mMarsDetectionListener = listener;
    }

}

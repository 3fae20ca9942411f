/*
 * Keeps the dark web monitor alert history behind one shared instance, caching the last server
 * response encrypted in local preferences for offline reads. open() registers on the default
 * EventBus and starts a GetAlertHistoryTask whose result comes back as a RetrofitHttpEvent;
 * onRetrofitHttpEvent passes old and new alert lists to the callback, swaps in the new response
 * and caches it. The default callback flags new alerts and posts DWMEvents, and close() wipes the
 * cache, the flag and the shared instance.
 */
package com.pelsavio.directpass.repository.darkwebmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.RetrofitTask.dwm.GetAlertHistoryTask;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.GetAlertHistoryResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class AlertHistoryRepository {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AlertHistoryRepository.class), "[DWM][Alert] ");

    /**
     * Created on first getInstance() and reset to null by close(), so the next getInstance()
     * builds a fresh repository.
     */
    private static AlertHistoryRepository instance = null;

    public interface Callback {
        void onGetAlertHistory(List<AlertBean> oldAlerts, List<AlertBean> newAlerts);

        void onError();
    }

    private LocalPreference pref;

    private Context context;

    private GetAlertHistoryTask getAlertHistoryTask;
    private GetAlertHistoryResponse alertHistoryResponse;
    /**
     * Set by the default callback when a download has more alerts than the previous response;
     * cleared when read through hasNewAlerts() or by close().
     */
    private boolean hasNewAlerts;

    /**
     * Optional callback.
     */
    private Callback callback;

    private AlertHistoryRepository(Context context) {
        this.context = context;
        pref = new LocalPreference("alert_history");
        // Starts from the cached copy, or from "{}" when nothing is cached, so
        // getAlertHistoryResponse() has a value before any download.
        alertHistoryResponse = GetAlertHistoryResponse.objectFromData(getAlertHistoryData(context));

        hasNewAlerts = false;

        setCallback(new Callback() {
            @Override
            public void onGetAlertHistory(List<AlertBean> oldAlerts, List<AlertBean> newAlerts) {
                int oldNum = oldAlerts.size();
                int newNum = newAlerts.size();
                // Compares counts only: 3 old and 5 new alerts sets true, while 4 and 4 sets false
                // even if the alerts differ.
                hasNewAlerts = newNum > oldNum;

                EventBus.getDefault().post(new DWMEvent(8009, "OK"));
                EventBus.getDefault().post(new DWMEvent(8005, null));
            }

            @Override
            public void onError() {
                EventBus.getDefault().post(new DWMEvent(8009, "NG"));
            }
        });

    }

    private String getAlertHistoryData(Context context) {
        if (context == null) {
            return "{}";
        }
        String data = pref.read("dwm_alert_history", "");
        if (!data.isEmpty()) {
            // The cached text was stored encrypted by setAlertHistoryData under the same key and
            // is decrypted here before parsing.
            return CommonUtils.decryptString(context, data);
        } else {
            return "{}";
        }
    }

    public static AlertHistoryRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AlertHistoryRepository(context);
        }
        return instance;
    }

    private void setAlertHistoryData(Context context, String data) {
        // Empty data leaves the existing cache untouched.
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        String dataEncrypted = CommonUtils.encryptString(context, data);
        pref.write("dwm_alert_history", dataEncrypted);
    }

    public void close() {
        hasNewAlerts = false;

        if (pref != null) {
            // Clears the whole "alert_history" preference store, removing the cached history.
            pref.clear();
        }

        getAlertHistoryTask = null;

        instance = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    public GetAlertHistoryResponse getAlertHistoryResponse() {
        // Offline, the cache is re-read so the result matches what was last stored; online, the
        // in-memory response set by the constructor or the last successful download is returned as
        // is.
        if (!DeviceUtils.isNetworkConnected(context)) {
            String dataLoaded = getAlertHistoryData(context);
            if (!TextUtils.isEmpty(dataLoaded)) {
                try {
                    alertHistoryResponse = GetAlertHistoryResponse.objectFromData(dataLoaded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return alertHistoryResponse;
    }

    public boolean hasAlerts() {
        return !(getAlertHistoryResponse().getAlerts().size() <= 0);
    }

    /**
     * Read-once flag: a second call right after a true result returns false until another download
     * raises it.
     */
    public boolean hasNewAlerts() {
        boolean result = hasNewAlerts;
        hasNewAlerts = false;

        return result;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRetrofitHttpEvent(final RetrofitHttpEvent event) {
        int status = event.errorCode;
        Log.info(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            case 1560:
                Log.info("PORTAL_GET_ALERT_HOSTORY_SUCC");
                GetAlertHistoryResponse response = (GetAlertHistoryResponse) event.obj;
                if (callback != null) {
                    // Called before the field is replaced so the callback gets the previous alerts
                    // as oldAlerts and the downloaded ones as newAlerts.
                    callback.onGetAlertHistory(alertHistoryResponse.getAlerts(), response.getAlerts());
                }

                alertHistoryResponse = response;

                cacheAlertHistory(response);
                break;
            case 1561:
                Log.info("PORTAL_GET_ALERT_HOSTORY_FAIL");
                if (callback != null) {
                    callback.onError();
                }
                break;
        }
    }


    public void open() {
        // Registering before the task starts means the task's result event has a subscriber when
        // it is posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.info("Get alert history");

        getAlertHistoryTask = new GetAlertHistoryTask(context, EnvProperty.CI_SESSION);
        getAlertHistoryTask.executeAsync();
    }

    private void cacheAlertHistory(GetAlertHistoryResponse response) {
        if (response == null) {
            return;
        }
        // The response's string form is what the constructor and getAlertHistoryResponse() later
        // parse with objectFromData.
        setAlertHistoryData(context, response.toString());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

/*
 * Schedules and cancels a one-shot alarm that locks the app after an idle period, and locks the
 * app when an EventBus event with a matching code arrives. resetAutoLockTime turns the stored
 * auto-lock mode into a delay through getAutoLockDuration and hands it to sendMessageDelayed,
 * which replaces any pending alarm. blockAutoLock cancels the alarm and sets a global block flag,
 * which recoverAutoLock clears. The single instance keeps the last alarm intent and the context
 * that scheduled it, and onNcEvent reuses that context when it locks. Locking sets the global
 * user-lock flag, and no new alarm is scheduled while that flag stays set.
 */
package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.BaseActivity;
import com.pelsavio.directpass.activity.ValidateMasterPassword;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.notification.NotificationAlarmReceiver;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class PendingEventHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PendingEventHelper.class), "[PendingLock] ");

    private long mDelayTime;
    private Context mTriggerContext;
    /**
     * Obtained from the application context when the single instance is created, so it does not
     * depend on any context passed in later.
     */
    private AlarmManager mAlarmMgr = (AlarmManager) TrendApplication.getContext().getSystemService(Context.ALARM_SERVICE);
    private PendingIntent mAlarmIntent;

    private volatile static PendingEventHelper sInstance;

    private PendingEventHelper() {
        // Registers this instance with EventBus so onNcEvent can receive events; since this object
        // never goes away, it stays registered for the life of the process.
        EventBus.getDefault().register(this);
    }

    /**
     * The null check runs inside the class lock on every call, so at most one instance, and with
     * it one EventBus registration, is ever made.
     */
    public static PendingEventHelper getInstance() {
        synchronized (PendingEventHelper.class) {
            if (null == sInstance) {
                sInstance = new PendingEventHelper();
            }
        }
        return sInstance;
    }

    private void lockApp(Context context) {
        EnvProperty.USER_LOCK = true;

        // The lock flag is set even in the background, but the password screen starts only while
        // an activity is in the foreground. The transition override applies only when the context
        // is an Activity.
        if (!BaseActivity.isInBackground) {
            Log.debug("Auto lock on ... " + context);
            CommonUtils.startActivityAndClearStack(context, ValidateMasterPassword.class);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        }

    }

    private void stopCallbacksAndThread() {
        if (null != mAlarmMgr && null != mAlarmIntent) {
            mAlarmMgr.cancel(mAlarmIntent);
        }
    }

    public void blockAutoLock() {
        stopAutoLockTime();
        EnvProperty.BLOCK_AUTO_LOCK = true;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNcEvent(NCEvent event) {
        int code = event.code();
        // lock message code
        if (code == 8198) {
            // Falls back to the application context when no alarm has been scheduled yet.
            Context context = mTriggerContext == null ? TrendApplication.getContext() : mTriggerContext;
            lockApp(context);
        }
    }

    public void recoverAutoLock(Context context) {
        EnvProperty.BLOCK_AUTO_LOCK = false;

        resetAutoLockTime(context);
    }

    public void resetAutoLockTime(Context context) {
        int autoLockTimeMode = AccountStatusHelper.getAutoLockTimeMode(context);

        if (EnvProperty.BLOCK_AUTO_LOCK) {
            Log.info("AutoLock is blocking...");
        } else {
            // When the user lock flag is set, or the mode is outside 1..7, nothing is scheduled
            // and any alarm already pending stays in place.
            if (!EnvProperty.USER_LOCK) {
                if (autoLockTimeMode > 0 && autoLockTimeMode < 8) {
                    sendMessageDelayed(context, getAutoLockDuration(autoLockTimeMode));
                }
            }
        }
    }

    public void sendMessageDelayed(Context context, long delay) {
        // Cancelling first keeps at most one pending lock alarm, and the new PendingIntent reuses
        // request code 221.
        stopCallbacksAndThread();
        mDelayTime = delay;

        Intent alarmIntent = new Intent(context, NotificationAlarmReceiver.class);
        alarmIntent.putExtra("type", "com.pelsavio.directpass.alarm.lockAppEvent");
        alarmIntent.putExtra("requestCode", 221);

        mTriggerContext = context;
        Log.debug("Trigger context = " + mTriggerContext);
        mAlarmIntent = PendingIntent.getBroadcast(context, 221, alarmIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

        // ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device, so the
        // alarm can be delivered late while the device sleeps.
        mAlarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + mDelayTime, mAlarmIntent);
    }

    public void stopAutoLockTime() {
        Log.debug("[stopAutoLockTime] " + mDelayTime);

        stopCallbacksAndThread();
    }

    /**
     * Mode 3, for example, returns 300 * 1000 = 300000 ms, which is five minutes. Mode 5 and any
     * unlisted value fall to the default of 900000 ms, fifteen minutes.
     */
    public static long getAutoLockDuration(int autoLockTimeMode) {
        switch (autoLockTimeMode) {
            case 0:
            case 8:
                return 0;
            case 1:
                return 60 * 1000;
            case 2:
                return 120 * 1000;
            case 3:
                return 300 * 1000;
            case 4:
                return 600 * 1000;
            case 6:
                return 1800 * 1000;
            case 7:
                return 3600 * 1000;
            default:
                return 900 * 1000;
        }
    }
}

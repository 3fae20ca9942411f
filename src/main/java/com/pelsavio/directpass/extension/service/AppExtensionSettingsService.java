/*
 * Bound service that lets clients drive the extension's permission-setup flow over an AIDL binder.
 * The static flags sFinalStepFlag and sRecursiveEnabled are shared by the binder, the static
 * setters and a polling loop. With recursion enabled, recursiveCheck polls the overlay permission
 * every 200 ms on a background HandlerThread. Once permission is granted it relaunches this app's
 * package and marks the final step done. onCreate must run before any polling because it creates
 * mHandler.
 */
package com.pelsavio.directpass.extension.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.pelsavio.directpass.extension.IExtensionSettingAidlService;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.ShareActionItem;

import org.slf4j.LoggerFactory;

public class AppExtensionSettingsService extends Service {

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(
            AppExtensionSettingsService.class), "[AppExtension] ");
    private Handler mHandler;
    private HandlerThread mThread;
    private CustomBinder mBinder = new CustomBinder();
    /**
     * Set on bind and cleared on destroy; reported to clients through isStart.
     */
    private boolean mIsStarted = false;
    private boolean mAutoSetup = false;
    /**
     * Static, so the value outlives a single service instance and is shared by every caller in the
     * process.
     */
    private static boolean sFinalStepFlag = false;
    private static boolean sRecursiveEnabled = false;

    /**
     * Returns true to stop polling: when the thread was interrupted by onDestroy, or when overlay
     * permission is granted. A false result resets the final-step flag and lets the loop continue.
     */
    private boolean checkDrawOverlays() {
        if (mThread != null && mThread.isInterrupted()) {
            Log.debug("isInterrupted: " + mThread.isInterrupted());
            return true;
        }
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            sFinalStepFlag = false;
            return false;
        }
        // The Handler binds to the calling thread's looper, which is mThread when called from
        // recursiveCheck. The relaunch therefore runs after the current check, and the flag is set
        // only after it.
        new Handler().post(new Runnable() {
            public void run() {
                AppExtensionUtils.launchLastApplication(
                        getApplicationContext(),
                        new ShareActionItem(getPackageName()));
                sFinalStepFlag = true;
            }
        });
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.debug("Service bind");
        mIsStarted = true;
        // A static enable from before this bind resumes polling as soon as a client connects.
        if (sRecursiveEnabled) {
            recursiveCheck();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.debug("Service onCreate");
        mThread = new HandlerThread("AppExtension-Thread");
        mThread.start();
        // getLooper waits until the started thread's looper exists, so the handler is valid
        // straight away.
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("Service Destroyed");
        mIsStarted = false;
        if (mThread != null) {
            // quit discards pending delayed checks. interrupt sets the flag that checkDrawOverlays
            // reads.
            mThread.quit();
            mThread.interrupt();
        }
    }

    public static boolean isDoneForFinalStep() {
        return sFinalStepFlag;
    }

    private void recursiveCheck() {
        // Each run schedules the next only while polling is enabled and permission is still
        // missing. Clearing sRecursiveEnabled stops the chain at its next tick; permission granted
        // after one second ends it after about five checks.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sRecursiveEnabled && !checkDrawOverlays()) {
                    recursiveCheck();
                }
            }
        }, 200);
    }

    /**
     * Binder calls read and write the same static flags as the static setters, so in-process and
     * remote callers share one state.
     */
    public class CustomBinder extends IExtensionSettingAidlService.Stub {

        @Override
        public boolean canDrawOverlays() throws RemoteException {
            return Settings.canDrawOverlays(getApplicationContext());
        }

        @Override
        public void setFinalStep(boolean done) throws RemoteException {
            AppExtensionSettingsService.sFinalStepFlag = done;
        }

        @Override
        public boolean isDoneForFinalStep() throws RemoteException {
            return sFinalStepFlag;
        }

        @Override
        public void setRecursiveEnabled(boolean enabled) throws RemoteException {
            sRecursiveEnabled = enabled;
            if (sRecursiveEnabled) {
                recursiveCheck();
            }
        }

        @Override
        public boolean isStart() throws RemoteException {
            return mIsStarted;
        }

        @Override
        public boolean isBackground() throws RemoteException {
            return false;
        }

        @Override
        public String getCurrentInformation() throws RemoteException {
            return null;
        }

        @Override
        public void startTutorial(int eventType) throws RemoteException {
            Intent intent = new Intent("com.pelsavio.directpass.activity.AppExtensionTutorialViewActivity");
            intent.putExtra("tutorialType", eventType);
            // NEW_TASK is required to start an activity from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public boolean getAutoSetupFlow() throws RemoteException {
            return mAutoSetup;
        }

        @Override
        public void setAutoSetupFlow(boolean auto) throws RemoteException {
            mAutoSetup = auto;
        }
    }

    public static void setFinalStep(boolean finalStep) {
        sFinalStepFlag = finalStep;
    }

    public static void setRecursiveEnabled(boolean enabled) {
        // Unlike the binder method, this only sets the flag; polling starts on the next onBind.
        sRecursiveEnabled = enabled;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.debug("Service Started");
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}

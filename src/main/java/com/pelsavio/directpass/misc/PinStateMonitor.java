/*
 * Tracks in a static flag whether the app process has been sent to the background, judging this
 * from the process importance reported by ActivityManager. toBackground calls a native routine
 * once per transition and throws a TrendException when that routine reports failure. The flag and
 * a stored Context live in static fields shared by all callers.
 */
package com.pelsavio.directpass.misc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.exception.TrendException;

import java.util.Iterator;
import java.util.List;

public class PinStateMonitor {
    private static boolean isInBackground     = false;
    private static String  LOG_TAG            = "PinStateMonitor";
    private static Context tempActivity       = null;

    private static RunningAppProcessInfo getProcInfo(Context ctx) {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // get the running app processes and find the one of this package
        List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        RunningAppProcessInfo lastAppProc = null;
        Iterator<RunningAppProcessInfo> procListIter = procList.iterator();
        while (procListIter.hasNext()) {
            RunningAppProcessInfo procEntry = procListIter.next();
            // Matches by substring, so the first listed process whose name contains the package
            // name is taken, including names with a suffix after the package; null when none
            // matches.
            if (procEntry.processName.contains(ctx.getPackageName())) {
                lastAppProc = procEntry;
                break;
            }
        }
        return lastAppProc;
    }

    public static void toBackground(Context ctx) throws Exception {
        RunningAppProcessInfo procInfo = getProcInfo(ctx);

        // do nothing if the application is already in background
        if ((isInBackground == false) && procInfo.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.d(LOG_TAG, "Process to background: " + procInfo.importance);

            // The flag is set before the native call, so it stays true even when that call fails
            // and the exception is thrown.
            isInBackground = true;
            int mainThreadId = NativeMethodPool.ToBackground();
            // -1 is the only failure value checked; it becomes TrendException code 10201.
            if (mainThreadId == -1) {
                Log.e(LOG_TAG, "Application move to background failed in doing pin erasing");
                throw new TrendException("Pin erasing failed", 10201);
            }
        }
    }

    public static boolean toForeGround(Context ctx) {
        RunningAppProcessInfo procInfo = getProcInfo(ctx);

        if (isInBackground) {
            if (procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            }
        }

        return false;
    }

    public static Context getTempActivity() {
        return tempActivity;
    }

    public static boolean isInBackground() {
        return isInBackground;
    }

    /**
     * Keeps the reference as given in a static field until it is replaced.
     */
    public static void setTempActivity(Context activity) {
        tempActivity = activity;
    }

}

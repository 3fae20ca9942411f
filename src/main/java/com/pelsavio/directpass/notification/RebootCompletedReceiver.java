/*
 * Reacts to any broadcast it receives by posting NCEvent(8194) on the default EventBus; the log
 * says this restarts the alarm schedule. The toast appears first only when Log.justPrintIt() is
 * true.
 */
package com.pelsavio.directpass.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class RebootCompletedReceiver extends BroadcastReceiver {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(RebootCompletedReceiver.class));

    /**
     * The public no-argument constructor lets Android create the receiver from the manifest.
     */
    public RebootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("[T] RebootCompletedReceiver.onReceive()");

        if (Log.justPrintIt()) {
            printIt(context, "After rebooting, re-register Alarm task");
        }

        Log.debug("[T] Reboot completed, post NCEvent.RestartSchedule");
        EventBus.getDefault().post(new NCEvent(8194));
    }

    private void printIt(Context context, String s) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.show();
    }
}

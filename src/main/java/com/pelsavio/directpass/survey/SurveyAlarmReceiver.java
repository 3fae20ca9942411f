/*
 * Receives the survey alarm broadcast and, based on the intent's type extra, relays it to the
 * default EventBus as an SVEvent.
 */
package com.pelsavio.directpass.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class SurveyAlarmReceiver extends BroadcastReceiver {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SurveyAlarmReceiver.class), "[T][S]");

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String msg = intent.getStringExtra("msg");
        Log.debug("Alarm data = (" + type + ", " + msg + ")");

        // type must not be null, since a switch on a null String throws NullPointerException;
        // unrecognised types are ignored.
        switch (type) {
            case "SurveyAlarm":
                // The toast appears only when Log.justPrintIt() is true; msg holds the phase name
                // that AlarmController put on the intent.
                if (Log.justPrintIt()) {
                    if (msg != null) {
                        Toast.makeText(context, "Survey notification: " + msg, Toast.LENGTH_LONG).show();
                    }
                }
                Log.info("Survey notification: " + msg);
                EventBus.getDefault().post(new SVEvent(8450));
                break;
            case "survey.notify.dismissed":
                if (Log.justPrintIt()) {
                    Toast.makeText(context, "Survey notification is DISMISSED by the user!", Toast.LENGTH_LONG).show();
                }
                // Unlike the alarm case, the dismissed case forwards msg inside the event.
                EventBus.getDefault().post(new SVEvent(8451, msg));
                break;
        }
    }
}

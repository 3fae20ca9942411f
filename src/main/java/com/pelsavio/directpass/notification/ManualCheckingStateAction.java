/*
 * The transition table's action for the manual-checking event in the three non-final states; exec
 * only re-runs the LocalNotification singleton's state check, which may clear the notification and
 * reset or stop the alarm.
 */
package com.pelsavio.directpass.notification;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

class ManualCheckingStateAction extends FSMAction {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ManualCheckingStateAction.class));

    @Override
    public void exec() {
        Log.debug("[T]");
        LocalNotification.getInstance().handlePossibleStateTransition();
    }

    ManualCheckingStateAction(Context ctx) {
        super(ctx,"ManualCheckingStateAction");
    }
}

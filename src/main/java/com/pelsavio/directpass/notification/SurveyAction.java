/*
 * An FSMAction named "SurveyAction" that shows nothing; exec only records a notification result
 * with LocalNotification and acknowledges it.
 */
package com.pelsavio.directpass.notification;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

class SurveyAction extends FSMAction {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SurveyAction.class));

    @Override
    public void exec() {
        Log.debug("[T]");
        LocalNotification.getInstance()
                .trackNotificationResult()
                .acknowledgeTheAction();
    }

    SurveyAction(Context context) {
        super(context, "SurveyAction");

    }


}

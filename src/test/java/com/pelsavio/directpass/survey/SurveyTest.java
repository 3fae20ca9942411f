/*
 * Takes an unlocked account through the survey. It finds the alarm the main console scheduled for
 * SurveyAlarmReceiver, checks that it lies six to seven days ahead, fires it and checks the
 * notification's text and tap target. It then posts the SVEvent the console posts on resume and
 * confirms the popup, which opens GeneralBrowser. The server starts once per class; each test
 * begins a new process and signs out afterwards.
 */
package com.pelsavio.directpass.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.GeneralBrowser;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.testing.NewProcess;
import com.pelsavio.directpass.testing.SignedInApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** The survey: its alarm, its notification, then the popup that opens the survey page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SurveyTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @Before
    public void newProcess() {
        NewProcess.begin();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void theSurveyAlarmLeadsToTheSurveyPage() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Application context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // the main console, unlocked for a user who qualifies, armed the survey's alarm
        ScheduledAlarm alarm = null;
        // Alarms are matched by the receiver class of their PendingIntent's saved intent; if
        // several match, the last one listed is kept.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (SurveyAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarm = a;
            }
        }
        // Whole days come from integer division: an alarm 6 days and 20 hours away gives 6, so the
        // range 6 to 7 allows for time passed since scheduling.
        long days = (alarm.triggerAtTime - System.currentTimeMillis()) / 86_400_000L;
        assertTrue("fires " + days + " days ahead", days >= 6 && days <= 7);

        // Firing delivers the broadcast; idle() lets the work the receiver posted raise the
        // notification.
        shadowOf(alarms).fireAlarm(alarm);
        SignedInApp.idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(12457);
        assertEquals(context.getString(R.string.notify_msg_survey), notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        // Tapping the notification opens the splash screen rather than the survey itself.
        assertEquals(SplashPageActivity.class.getName(), tap.getComponent().getClassName());

        // back on the main console (its onResume posts this), the survey popup asks; the user starts it
        EventBus.getDefault().post(new SVEvent(SVEvent.CheckCondition, app.screen()));
        Dialog popup = ShadowDialog.getLatestDialog();
        // Pressing the popup's confirm button stands for the user choosing to start the survey.
        popup.findViewById(R.id.btn_dialog_confirm).performClick();

        // The survey page opens as an in-app browser screen, so it is read from the application's
        // queue of started activities.
        Intent page = shadowOf(context).getNextStartedActivity();
        assertEquals(GeneralBrowser.class.getName(), page.getComponent().getClassName());
        // The expected address ends with the server account's id, which ties the page to the
        // signed-in user.
        assertEquals("https://survey.example/password-manager?VID=&Locale=EN-US&id=" + app.account().id(),
                page.getStringExtra("url"));
    }
}

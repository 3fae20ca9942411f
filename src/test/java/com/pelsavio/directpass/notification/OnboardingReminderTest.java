/*
 * Checks the onboarding reminders end to end: a StartSchedule event on the EventBus sets an alarm,
 * firing it posts a notification, dismissing it schedules the next phase, and a timezone change
 * reschedules the alarm. Each test sets the default zone before NewProcess.begin, fakes the app
 * into the background so alarms notify, and restores the zone afterwards. Dates are compared as
 * local calendar days and weekday-plus-time, not as milliseconds.
 */
package com.pelsavio.directpass.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.NewProcess;
import com.pelsavio.directpass.testing.SignedInApp;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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

/** The onboarding reminders: the state machine's alarm, its notification, and its schedule after a time change. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OnboardingReminderTest {
    /**
     * Captured when the instance is built, before the test changes it, so restoreZone can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private AlarmManager alarms;

    @Before
    public void startApp() {
        // Set before the process starts, so the app schedules its alarms in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        NewProcess.begin();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The app is in the background when its alarms go off. */
    private void inBackground() {
        // Registers the app's own process with the cached importance, so the app sees itself as
        // being in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // Clears the app state left behind, so the next test starts a new process.
        SignedInApp.reset();
    }

    @Test
    public void theNoMasterPasswordReminderFiresFromItsAlarmAndKeepsItsTimeAcrossAZoneChange() {
        inBackground();
        // the EULA accepted, the next start of the app schedules the reminders
        AccountStatusHelper.acceptEula();
        EventBus.getDefault().post(new NCEvent(NCEvent.StartSchedule));
        ScheduledAlarm first = shadowOf(alarms).peekNextScheduledAlarm();
        // Weekday and local time in New York, recorded to compare after the zone change.
        String wallClock = wallClock(first.getTriggerAtMs());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Broadcasts the change, and idling lets the app's receiver reschedule before the next
        // alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm moved = shadowOf(alarms).peekNextScheduledAlarm();
        // The instant moves but the weekday and local time stay the same: the reminder keeps its
        // wall-clock slot in Tokyo.
        assertNotEquals(first.getTriggerAtMs(), moved.getTriggerAtMs());
        assertEquals(wallClock, wallClock(moved.getTriggerAtMs()));

        shadowOf(alarms).fireAlarm(moved);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetched by the fixed notification id the reminders use.
        Notification reminder = shadowOf(notifications).getNotification(NotificationParam.MsgID);
        assertEquals("Create a Master Password to use Password Manager and protect your data.",
                reminder.extras.getString(Notification.EXTRA_TEXT));

        Intent tapped = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashPageActivity.class.getName(), tapped.getComponent().getClassName());
        // The tap opens the splash screen with a "type" extra marking the notification as tapped.
        assertEquals("directpass.notify.tapped", tapped.getStringExtra("type"));
    }

    @Test
    public void aDismissedReminderComesBackInTheNextPhaseAndThreeAreTheMost() throws Exception {
        inBackground();
        AccountStatusHelper.acceptEula();
        EventBus.getDefault().post(new NCEvent(NCEvent.StartSchedule));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Distances in calendar days of each phase's alarm: 1 day for the first reminder, then 2
        // and 2 after each dismissal. The clock does not move, so each one is counted from today.
        int[] daysAhead = {1, 2, 2};
        for (int days : daysAhead) {
            ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            assertEquals(days, daysFromToday(alarm.getTriggerAtMs()));
            shadowOf(alarms).fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            Notification reminder = shadowOf(notifications).getNotification(NotificationParam.MsgID);
            // The notification is cleared and its delete intent sent, which is what the app sees
            // when a user dismisses it and moves it to the next phase.
            notifications.cancelAll();
            reminder.deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // no reminder after the third: its last alarm only closes the cycle
        ScheduledAlarm last = shadowOf(alarms).peekNextScheduledAlarm();
        // A fourth alarm, one day out, is still scheduled, but after firing it there is neither a
        // notification nor any alarm left.
        assertEquals(1, daysFromToday(last.getTriggerAtMs()));
        shadowOf(alarms).fireAlarm(last);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void onceTheMasterPasswordExistsTheReminderAsksForPasscards() throws Exception {
        SignedInApp.unlocked();
        ScheduledAlarm reminder = null;
        // Picks the alarm whose saved intent carries the local-notification type; if several
        // match, the last one found is taken.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (NCEvent.TYPE_LOCAL_NOTIFICATION.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                reminder = alarm;
            }
        }
        assertEquals(1, daysFromToday(reminder.getTriggerAtMs()));

        // Set only after signing in, which would otherwise have left the app in the foreground,
        // and before the alarm fires.
        inBackground();
        shadowOf(alarms).fireAlarm(reminder);
        SignedInApp.idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Let Password Manager remember your important information for you.",
                shadowOf(notifications).getNotification(NotificationParam.MsgID).extras.getString(Notification.EXTRA_TEXT));
    }

    private static long daysFromToday(long millis) {
        // Counts calendar days in the default zone, so an alarm at 09:00 tomorrow is 1 whatever
        // the current hour.
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(zone),
                java.time.Instant.ofEpochMilli(millis).atZone(zone).toLocalDate());
    }

    private static String wallClock(long millis) {
        // Locale.US fixes the weekday names, so the comparison does not depend on the machine's
        // language.
        return new SimpleDateFormat("EEE HH:mm", Locale.US).format(new Date(millis));
    }
}

/*
 * Drives NotificationSchedulerService's expiry reminders end to end and in part. The first test
 * loads a soon-ending trial from the server, runs the daily job by hand, fires the earliest alarm
 * it scheduled and checks the notification and its tap intent. The second test rewrites the
 * licence through AccountStatusHelper and asks isNeedArranged directly. The server starts once per
 * class; each test begins a new process and signs out afterwards.
 */
package com.pelsavio.directpass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.SettingsBean;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.testing.NewProcess;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Licence-expiry reminders: the daily job, its alarms and the notification they raise. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExpiryReminderTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs before any Application starts, so the app's server override is already set when it
        // first reads it.
        SignedInApp.startStandIns();
    }

    @Before
    public void newProcess() {
        // With LazyApplication ON, the Application starts inside the test, after this has cleared
        // the singletons an earlier test left.
        NewProcess.begin();
    }

    @After
    public void signOut() {
        // Closes the screens and clears sign-in state so the next test starts signed out.
        SignedInApp.reset();
    }

    @Test
    public void aTrialAboutToExpireGetsItsReminder() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Application context = RuntimeEnvironment.getApplication();
        // The server account's trial is set to end in 5 days before the app fetches its data.
        app.account().trialEndsIn(5);
        // Fetches the user data so AccountStatusHelper stores the licence; the wait below steps
        // the main looper until the stored licence reports fewer than 5 days.
        new UserDataTask(context, true, EnvProperty.CI_SESSION).executeAsync();
        SignedInApp.idleUntil(() -> AccountStatusHelper.getLicenseRemainingDays(context) < 5, SignedInApp.TIMEOUT);

        // the system runs the daily job (10006) the app scheduled
        Robolectric.buildService(NotificationSchedulerService.class).create().get().onStartJob(null);
        // The alarms are scheduled by background work, so the test steps until at least one expiry
        // alarm exists.
        SignedInApp.idleUntil(() -> !expiryAlarms(context).isEmpty(), SignedInApp.TIMEOUT);

        // a trial is no store subscription, so its reminders start before it ends: 3 days before
        ScheduledAlarm first = expiryAlarms(context).get(0);
        // Firing the earliest alarm delivers its broadcast; idle() then runs what the receiver
        // posted to the main looper.
        shadowOf(alarms(context)).fireAlarm(first);
        SignedInApp.idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is looked up by the service's own notification id.
        Notification reminder = shadowOf(notifications).getNotification(NotificationSchedulerService.NOTIFICATION_GOING_TO_EXPIRE_ID);
        assertEquals(context.getString(R.string.notification_paid_going_to_expire_title),
                reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashPageActivity.class.getName(), tap.getComponent().getClassName());
        // The extra defaults to 0 here, so reading 3 proves the trigger day was actually written
        // into the intent.
        assertEquals(3, tap.getIntExtra("key_notification_going_to_expire_trigger_day", 0));
    }

    /**
     * One service instance is reused while the licence is rewritten between checks: service 3061
     * without auto-renewal needs reminders for type 1 and type 2, but not with auto-renewal, not
     * for type 0, and not for the CESSP_FULL service.
     */
    @Test
    public void onlyAPremiumOrExpiredLicenceThatDoesNotRenewItselfNeedsReminders() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationSchedulerService.GoingToExpireNotification reminders =
                Robolectric.buildService(NotificationSchedulerService.class).create().get().new GoingToExpireNotification();

        licence(context, "3061", "N", 1);
        assertTrue(reminders.isNeedArranged());
        licence(context, "3061", "N", 2);
        assertTrue(reminders.isNeedArranged());
        licence(context, "3061", "Y", 1);
        assertFalse(reminders.isNeedArranged());
        licence(context, "3061", "N", 0);
        assertFalse(reminders.isNeedArranged());
        licence(context, AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL.getStringValue(), "N", 1);
        assertFalse(reminders.isNeedArranged());
    }

    /** The licence as the server's user data left it: service, auto-renewal and type (0 free, 1 premium, 2 expired). */
    private static void licence(Context context, String serviceId, String autoRenew, int type) {
        // Channel and remaining days stay fixed, so only service id, auto-renewal and type vary
        // between the calls.
        SettingsBean.UserLicenseBean.LicenseInfoBean info = new SettingsBean.UserLicenseBean.LicenseInfoBean();
        info.setChannel("Retail");
        info.setServiceID(serviceId);
        info.setAutoRenew(autoRenew);
        info.setRemainDays("5");
        AccountStatusHelper.setLicenseInfoBean(context, info);
        SettingsBean.SubscriptionInfoBean subscription = new SettingsBean.SubscriptionInfoBean();
        subscription.setLicense_type(type);
        AccountStatusHelper.setSubscriptionInfoBean(context, subscription);
    }

    private static AlarmManager alarms(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** The expiry reminders' alarms, earliest first. */
    private static List<ScheduledAlarm> expiryAlarms(Context context) {
        // Keeps only the alarms whose saved intent carries the going-to-expire "type" extra, then
        // sorts them with ScheduledAlarm's own ordering.
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms(context)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("com.pelsavio.directpass.notification.going_to_expire".equals(intent.getStringExtra("type"))) {
                found.add(alarm);
            }
        }
        Collections.sort(found);
        return found;
    }
}

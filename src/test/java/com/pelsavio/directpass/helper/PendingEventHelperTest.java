/*
 * Checks the auto-lock timer: PendingEventHelper schedules an alarm from the saved auto-lock mode,
 * the alarm leads to a lock of the app, and the master-password screen is started. Robolectric's
 * alarm manager fires scheduled alarms as the main looper's clock moves on.
 */
package com.pelsavio.directpass.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.directpass.activity.BaseActivity;
import com.pelsavio.directpass.activity.ValidateMasterPassword;
import com.pelsavio.directpass.properties.EnvProperty;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PendingEventHelperTest {

    @After
    public void unlock() {
        // Both flags are static, so they are put back for the tests that follow.
        EnvProperty.USER_LOCK = false;
        BaseActivity.isInBackground = true;
    }

    /** The auto-lock alarm reaches NotificationAlarmReceiver, whose event (8198) the helper receives on the default bus. */
    @Test
    public void autoLockAlarmLocksTheAppAndOpensTheMasterPasswordScreen() {
        Application app = RuntimeEnvironment.getApplication();
        EnvProperty.USER_LOCK = false;
        // The app counts as being in the foreground for this test.
        BaseActivity.isInBackground = false;
        AccountStatusHelper.setAutoLockTimeMode(app, 1); // one minute
        // Without auto-scheduling, the shadow alarm manager would never fire the alarm when its
        // time passes.
        ShadowAlarmManager.setAutoSchedule(true);

        PendingEventHelper.getInstance().resetAutoLockTime(app);
        // At 59 seconds the one-minute alarm is still pending; two seconds more, at 61 seconds,
        // takes it past its trigger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(EnvProperty.USER_LOCK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(EnvProperty.USER_LOCK);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ValidateMasterPassword.class.getName(), lock.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked: the lock screen replaces the task, and other flags
        // may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}

/*
 * Checks that TrendApplication.restartApplication, given a running activity and the application,
 * starts SplashPageActivity as a fresh task and finishes the calling activity.
 */
package com.pelsavio.directpass.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrendApplicationTest {

    @Test
    public void restartOpensTheLauncherScreenInANewTaskAndClosesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so isFinishing() is false
        // until the restart call.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        TrendApplication.restartApplication(caller, app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelsavio.directpass.activity.SplashPageActivity", started.getComponent().getClassName());
        // Only the two task flags are masked out of the intent's flags, so any other flags it
        // carries don't affect the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(caller.isFinishing());
    }
}

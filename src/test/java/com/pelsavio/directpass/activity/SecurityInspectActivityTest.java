/*
 * Checks when a screen built on SecurityInspectActivity redirects to the unlock screen, driven
 * only by two static fields on EnvProperty. Each case sets those fields, builds a fresh screen and
 * reads the next started intent. Reading that intent also takes it off the queue, so every case
 * sees only the intent its own screen started.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelsavio.directpass.properties.EnvProperty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SecurityInspectActivityTest {

    @After
    public void unlockNoMore() {
        // The static lock state is shared by every screen in the process, so it is put back after
        // the test for the tests that follow.
        EnvProperty.MASTER_PIN = "";
        EnvProperty.USER_LOCK = false;
    }

    @Test
    public void aScreenComingToTheFrontOfALockedAppAsksForTheMasterPasswordUnlessInspectionIsOff() {
        Application app = RuntimeEnvironment.getApplication();

        // no master password in this process: locked
        Robolectric.buildActivity(SecurityInspectActivity.class).setup();
        // An empty MASTER_PIN alone is enough to send the screen to the unlock screen.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ValidateMasterPassword.class.getName(), lock.getComponent().getClassName());
        // The redirect clears the task, so the back button cannot return to the screen it covered.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // locked by the user or the auto-lock
        EnvProperty.MASTER_PIN = "validated";
        EnvProperty.USER_LOCK = true;
        Robolectric.buildActivity(SecurityInspectActivity.class).setup();
        // A password that is set does not help while USER_LOCK is true.
        assertEquals(ValidateMasterPassword.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // unlocked
        EnvProperty.USER_LOCK = false;
        Robolectric.buildActivity(SecurityInspectActivity.class).setup();
        // With a password set and no user lock, the screen starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a page opened before sign-in, with the inspection off
        EnvProperty.MASTER_PIN = "";
        ActivityController<SecurityInspectActivity> browser = Robolectric.buildActivity(SecurityInspectActivity.class).create();
        // Inspection is switched off after create but before start and resume, so the check run as
        // the screen comes to the front already sees it off.
        browser.get().setSecurityInspectEnabled(false);
        browser.start().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

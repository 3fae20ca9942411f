/*
 * Checks the cold start: the server is started once through AppStart, then a launch from the
 * launcher must land on WelcomePageActivity, with the page scripts already loaded into
 * EnvProperty.CONTENTSCRIPT.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.properties.EnvProperty;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPageActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startStandIns();
    }

    @Test
    public void freshInstallStartsFromTheLauncherAndLandsOnWelcome() throws Exception {
        // Waits up to the given limit for the activity the launch settles on.
        Activity landed = AppStart.launch(60_000);

        assertEquals(WelcomePageActivity.class, landed.getClass());
        // the splash screen read the page scripts, asking for the scout of this install's version
        assertTrue(EnvProperty.CONTENTSCRIPT, EnvProperty.CONTENTSCRIPT.contains("scout.android.bundle.js?ver="));
    }
}

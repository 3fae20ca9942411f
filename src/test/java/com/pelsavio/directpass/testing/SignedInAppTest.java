/*
 * Checks that a freshly created account, once signed in and unlocked through the SignedInApp
 * helper, lands on the main console with its first tab selected and carries a non-empty
 * masterpassword map.
 */
package com.pelsavio.directpass.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedInAppTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, before any SignedInApp state is built.
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        // Resets SignedInApp after every test so the next one does not start from this one's
        // signed-in state.
        SignedInApp.reset();
    }

    @Test
    public void aNewAccountSignedInAndUnlockedOpensTheConsoleOnThePasswordsTab() throws Exception {
        SignedInApp app = SignedInApp.unlocked();

        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        TabLayout tabs = console.findViewById(R.id.main_tablayout);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(app.account().masterpassword().toString(), app.account().masterpassword().entrySet().isEmpty());
    }
}

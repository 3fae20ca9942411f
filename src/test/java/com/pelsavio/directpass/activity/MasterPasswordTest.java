/*
 * Drives the master-password screens end to end under Robolectric: creating, locking and
 * unlocking, blocking after wrong entries, changing, resetting after signing in again, fingerprint
 * unlocking, auto-lock by alarm, and signing out from the unlock screen. Each test gets an app
 * from SignedInApp.signedIn or unlocked and moves between screens with follow. The helpers setting
 * and unlock tap a preference on the console's settings tab or type a password on the unlock
 * screen. Servers start once for the class, and reset runs after each test so that no signed-in
 * account carries over.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.settings.ChangeMasterPasswordFragment;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.SignedInApp;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The master-password jobs from the app's start, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {

    /**
     * PIN is used when the tests create a password, and NEW_PIN when they change or reset it.
     */
    private static final String PIN = "Tr0ub4dor&3-horse";
    private static final String NEW_PIN = "Correct horse 9!";

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    /**
     * Returns the first attached fragment of the class, or fails the test with the class's name.
     * The cast assumes the activity is a FragmentActivity.
     */
    private static <T extends Fragment> T fragment(Activity screen, Class<T> cls) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on " + screen);
    }

    /** Taps a setting of the console's settings tab. */
    private static void setting(SignedInApp app, String key) {
        // Tab index 3 is taken to be the settings tab.
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        // Idling lets the tab switch attach SettingsFragment before it is searched. The idle after
        // the click then lets the preference's work run.
        SignedInApp.idle();
        fragment(console, SettingsFragment.class).findPreference(key).performClick();
        SignedInApp.idle();
    }

    /** Types the master password on the unlock screen and submits it; returns the screen it leads to. */
    private static Activity unlock(SignedInApp app, String pin, Class<? extends Activity> expected) {
        ValidateMasterPassword screen = app.follow(ValidateMasterPassword.class);
        ((EditText) screen.findViewById(R.id.master_password_validate)).setText(pin);
        screen.findViewById(R.id.master_password_validate_submit).performClick();
        // The step count has to cover that delay, or follow would find no console yet.
        for (int i = 0; i < 60; i++) { // the submit button's 500 ms spin before the console opens
            SignedInApp.step();
        }
        // A rejected password leaves the same screen in front, so it is returned as it is rather
        // than followed to a new one.
        return expected == ValidateMasterPassword.class ? screen : app.follow(expected);
    }

    @Test
    public void createdPasswordUnlocksTheAppOnceLocked() throws Exception {
        SignedInApp app = SignedInApp.signedIn();
        app.createMasterPassword(PIN);
        app.follow(IDSafeMainConsoleWebView.class);
        // The hint comes from createMasterPassword and is read back from the server's copy of the
        // account.
        assertEquals("the harbour", app.account().masterpassword().get("Hint").getAsString());

        setting(app, "pref_lock_now");
        unlock(app, PIN, IDSafeMainConsoleWebView.class);
    }

    @Test
    public void passwordCreatedWhileTheUserIsAwayOpensTheConsoleOnReturn() throws Exception {
        SignedInApp app = SignedInApp.signedIn();
        // Kept before the screen stops, because the wait below checks its progress bar.
        MasterPasswordCreateActivity create = (MasterPasswordCreateActivity) app.screen();
        app.createMasterPassword(PIN); // the server's answer waits on the main looper
        app.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class)); // the user switches away: the screen stops
        // The progress bar going away shows the answer was handled while the screen was stopped.
        // Going back must then still lead on to the console.
        SignedInApp.idleUntil(() -> create.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE, SignedInApp.TIMEOUT);
        app.back();
        app.follow(IDSafeMainConsoleWebView.class);
    }

    @Test
    public void fiveWrongPasswordsBlockUntilTheCountdownEndsThenThePasswordUnlocks() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        setting(app, "pref_lock_now");
        // Wrong entries 1 to 4 keep the unlock screen, with the forget link and the stored hint
        // shown. The fifth one leads to the countdown.
        for (int i = 0; i < 4; i++) {
            Activity locked = unlock(app, "wrong " + i, ValidateMasterPassword.class);
            assertTrue(locked.findViewById(R.id.forget_view).isShown());
            assertEquals("Hint: the harbour", ((TextView) locked.findViewById(R.id.hint_view)).getText().toString());
        }
        ShadowChoreographer.setPaused(true); // frames come with the clock, as on a device
        unlock(app, "wrong 4", ValidateMasterPasswordCountDown.class);
        // Opening the unlock screen again while blocked is expected to land on the countdown.
        app.start(new Intent(RuntimeEnvironment.getApplication(), ValidateMasterPassword.class));
        app.follow(ValidateMasterPasswordCountDown.class); // still blocked

        // Advancing the main looper's clock by five minutes lets the countdown run out, after
        // which the right password opens the console.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        unlock(app, app.masterPassword, IDSafeMainConsoleWebView.class);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        setting(app, "change_master_pwd");
        ChangeMasterPasswordFragment change = fragment(app.screen(), ChangeMasterPasswordFragment.class);
        ((EditText) change.getView().findViewById(R.id.change_mp_current)).setText(app.masterPassword);
        ((EditText) change.getView().findViewById(R.id.change_mp_new)).setText(NEW_PIN);
        ((EditText) change.getView().findViewById(R.id.change_mp_confirm)).setText(NEW_PIN);
        change.getView().findViewById(R.id.change_mp_save).performClick();
        // The fragment being removed is what shows that the save finished.
        SignedInApp.idleUntil(() -> !change.isAdded(), SignedInApp.TIMEOUT);

        setting(app, "pref_lock_now");
        // The old password is now rejected and the screen stays, while the new one opens the
        // console.
        unlock(app, app.masterPassword, ValidateMasterPassword.class);
        unlock(app, NEW_PIN, IDSafeMainConsoleWebView.class);
    }

    @Test
    public void resetAfterSigningInAgainLeadsToANewPasswordThatUnlocks() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        setting(app, "pref_lock_now");
        app.follow(ValidateMasterPassword.class).findViewById(R.id.help_btn).performClick();
        app.follow(AboutMasterPassword.class).findViewById(R.id.item_forget_master_password).performClick();
        // The forget item starts the reset screen through an intent. The test takes that intent
        // from the application's started list and launches it itself.
        ResetMasterPasswordOidc reset = app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SignedInApp.browserSignOut(reset); // the screen ends the provider's session first
        reset.findViewById(R.id.reset_master_password_confirm_btn).performClick();
        // The browser sign-in uses the same account's credentials, which leads to creating a new
        // password.
        SignedInApp.browserSignIn(reset, app.email, app.password);

        app.follow(MasterPasswordCreateActivity.class);
        assertEquals(0, app.account().masterpassword().size()); // the server forgot the old one
        app.createMasterPassword(NEW_PIN);
        setting(app, "pref_lock_now");
        unlock(app, NEW_PIN, IDSafeMainConsoleWebView.class);
    }

    @Test
    public void fingerprintChosenAfterCreationUnlocksTheApp() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // A sensor with one enrolled print makes the creation flow offer the fingerprint setup
        // screen, whose OK button chooses fingerprint unlock.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SignedInApp app = SignedInApp.signedIn();
        app.createMasterPassword(PIN);
        app.follow(SetupFingerPrintActivity.class).findViewById(R.id.setup_fp_ok_btn).performClick();

        setting(app, "pref_lock_now");
        app.follow(ValidateMasterPassword.class);
        // The success is reported while the unlock screen is in front, so it has to be listening
        // to the sensor.
        sensor.authenticationSucceeds();
        app.follow(IDSafeMainConsoleWebView.class);
    }

    @Test
    public void autoLockAlarmBringsTheUnlockScreenBack() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm lock = null;
        // Keeps the last alarm whose saved intent has the lock event type. If none matches, lock
        // stays null and the next line fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.pelsavio.directpass.alarm.lockAppEvent".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                lock = alarm;
            }
        }
        // Compared as doubles with a delta of 1, so 14 to 16 minutes pass. For example, 14 min 59
        // s truncates to 14 and still passes.
        assertEquals(15, Duration.ofMillis(lock.getTriggerAtMs() - SystemClock.elapsedRealtime()).toMinutes(), 1);

        // Firing the alarm is expected to bring the unlock screen back, and unlocking there
        // returns to the console.
        alarms.fireAlarm(lock);
        unlock(app, app.masterPassword, IDSafeMainConsoleWebView.class);
    }

    @Test
    public void signOutFromTheUnlockScreenLeadsToWelcome() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        setting(app, "pref_lock_now");
        ValidateMasterPassword locked = app.follow(ValidateMasterPassword.class);
        locked.findViewById(R.id.account_option).performClick();
        SignedInApp.idle();
        // The dialog's negative button is the one that signs out here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedInApp.idle(); // the dialog's click, which starts the sign-out thread
        SignedInApp.idleUntil(locked::isFinishing, SignedInApp.TIMEOUT); // the thread opens the welcome page (the tower answers it on the main looper)
        // The welcome intent is taken off the started list so that it can be launched only after
        // the browser sign-out.
        Intent welcome = SignedInApp.takeStarted(WelcomePageActivity.class.getName());
        SignedInApp.browserSignOut(locked); // after the welcome page, the provider's session ends
        app.start(welcome);
        assertTrue(app.screen() instanceof WelcomePageActivity);
        // After signing out, the stored master-password table reads as an empty string.
        assertEquals("", AccountStatusHelper.getMPtable(locked));
    }
}

/*
 * Runs the strength scorer, the create screen and the lock-out countdown directly, without signing
 * in. The create-form test fills the three fields, taps the button and reads whichever error view
 * has become visible. The countdown tests write a start time into the preference file named after
 * CountDownLogic and check what CountDownLogic derives from it. They rely on each test getting a
 * fresh application, so that file starts empty.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.MyPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The rules the master-password jobs rest on: strength levels, the create form's checks, the lock-out countdown. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordRulesTest {

    @Test
    public void strengthIsTooShortUnderEightCharactersThenFollowsTheZxcvbnScore() {
        // An empty string scores 0, the bottom of the 0–100 range in steps of 25.
        assertEquals(0, ParamChecker.getPinStrength(""));
        // Six characters of mixed classes still score only 25, so length below eight caps the
        // score whatever the content.
        assertEquals(25, ParamChecker.getPinStrength("q7#Lm2"));
        assertEquals(50, ParamChecker.getPinStrength("password"));
        // Two eight-character strings of very different look both score 50, so the score reflects
        // more than character classes.
        assertEquals(50, ParamChecker.getPinStrength("abcd123!"));
        assertEquals(75, ParamChecker.getPinStrength("Sunflower#77"));
        assertEquals(100, ParamChecker.getPinStrength("Tr0ub4dor&3-horse"));
    }

    /**
     * Returns the text of the given error view after a tap, or null when that view is not visible.
     * A null therefore means the form raised no error there.
     */
    private static String tapCreate(Activity screen, String pin, String confirm, String hint, int errorId) {
        ((EditText) screen.findViewById(R.id.setting_create_pwd)).setText(pin);
        ((EditText) screen.findViewById(R.id.setting_confirm_pwd)).setText(confirm);
        ((EditText) screen.findViewById(R.id.setting_create_pwd_hint)).setText(hint);
        screen.findViewById(R.id.master_password_intro_btn).performClick();
        // The click's work is posted to the main looper, so the error views only change after it
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
        TextView error = screen.findViewById(errorId);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void createFormRejectsAnEmptyWeakOrUnmatchedPasswordAndAHintThatIsThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        // Local mode is switched on before the screen is built, so the screen is set up for a
        // local account.
        AccountStatusHelper.setLocalMode(app, true);
        Activity screen = Robolectric.buildActivity(MasterPasswordCreateActivity.class).setup().get();

        // With both fields empty, the error lands on the confirm field rather than the password
        // field.
        assertEquals("Please confirm your master password.",
                tapCreate(screen, "", "", "", R.id.setting_confirm_pwd_error));
        // The expected text comes from the app's resources, so this check follows any rewording of
        // that message.
        assertEquals(app.getString(R.string.create_master_error_desc),
                tapCreate(screen, "password", "password", "", R.id.setting_create_pwd_error));
        // The confirmation is the password with its last character dropped, so a one-character
        // difference must be caught.
        assertEquals("The passwords do not match.",
                tapCreate(screen, "Tr0ub4dor&3-horse", "Tr0ub4dor&3-hors", "", R.id.setting_confirm_pwd_error));
        assertEquals("The hint must not contain your master password.",
                tapCreate(screen, "Tr0ub4dor&3-horse", "Tr0ub4dor&3-horse", "Tr0ub4dor&3-horse",
                        R.id.setting_create_pwd_hint_error));

        // None of the four rejected taps may leave the screen or store a master-password table.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", AccountStatusHelper.getMPtable(app));
    }

    @Test
    public void remainingLockOutTimeCountsFromTheSavedStartEvenWhenTheClockWentBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference file is named after the class, which is how the test reaches
        // CountDownLogic's saved start time.
        MyPref saved = new MyPref(app, CountDownLogic.class.getSimpleName());
        assertEquals(0, CountDownLogic.getRemainingSec(app));

        // Each pair is milliseconds since the start and the seconds expected to remain of a 300 s
        // lock-out. 90 000 ms ago leaves 300 − 90 = 210. A start 90 000 ms in the future, as after
        // the clock went back, also gives 210. 299 000 ms gives 1, and 301 000 ms is clamped to 0
        // rather than going negative.
        long[][] startAgoToRemaining = {{0, 300}, {90_000, 210}, {-90_000, 210}, {299_000, 1}, {301_000, 0}};
        for (long[] c : startAgoToRemaining) {
            saved.write("startTime", System.currentTimeMillis() - c[0]);
            long remaining = CountDownLogic.getRemainingSec(app);
            // One second of slack covers rounding and the time that passes between writing the
            // start and reading the remainder.
            assertTrue(c[0] + " ms ago: " + remaining, Math.abs(remaining - c[1]) <= 1);
        }
        // Clearing the data brings the remainder back to 0, the same as when nothing was saved.
        CountDownLogic.clearData(app);
        assertEquals(0, CountDownLogic.getRemainingSec(app));
    }

    @Test
    public void aSavedCountdownResumesWithItsRemainderAndClearsWhenItEnds() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // frames come with the clock, as on a device
        // A start 90 s ago leaves 210 s, which formats as 03:30, or 03:29 if a second ticks over
        // first.
        new MyPref(app, CountDownLogic.class.getSimpleName()).write("startTime", System.currentTimeMillis() - 90_000);
        List<String> ticks = new ArrayList<>();
        boolean[] finished = {false};
        CountDownLogic.runCountDown(app, new CountDownLogic(new CountDownLogic.Callback() {
            @Override public void onStart(CountDownLogic c) { }
            @Override public void onTick(String time) { ticks.add(time); }
            @Override public void onFinished() { finished[0] = true; }
        }), null);
        // Draining the looper lets the countdown start and post its first tick.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ticks.toString(), ticks.get(0).equals("03:30") || ticks.get(0).equals("03:29"));
        assertFalse(CountDownLogic.isCountDownFinished());
        // 211 s is the 210 s left plus one, enough for the last tick and onFinished to run on the
        // paused frame clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(211));
        assertTrue(finished[0]);
        assertTrue(CountDownLogic.isCountDownFinished());
        // Finishing clears the saved start, so the remainder is 0 again.
        assertEquals(0, CountDownLogic.getRemainingSec(app));
    }
}

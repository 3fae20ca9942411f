package com.pelsavio.directpass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.fragment.vault.VaultScreens;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password list's tutorial over the console of a new account, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        // Runs after every test, while startStandIns runs only once for the whole class.
        SignedInApp.reset();
    }

    /** The list shows the sample passcard the app adds, once, and its tutorial's entry, whose link starts it. */
    @Test
    public void passwordListTutorialWalksItsSteps() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        RecyclerView list = console.findViewById(R.id.list);
        View link = console.findViewById(R.id.tutorial_entry_link);
        // The assertions below read the list, so the test first waits, up to TIMEOUT, until the
        // entry's link has a click listener.
        SignedInApp.idleUntil(link::hasOnClickListeners, SignedInApp.TIMEOUT);   // the entry of a list of one
        assertEquals(1, app.account().passcards().size());
        // Exactly one TextView with the sample's title means the sample passcard was added once,
        // not repeated.
        assertEquals(1, VaultScreens.views(list, TextView.class, console.getString(R.string.demo_passcard_title_jp)).size());
        assertEquals(View.VISIBLE, console.findViewById(R.id.tutorial_entry).getVisibility());

        VaultScreens.click(link);
        // The first step appears only after the click has been handled, so the test waits for it
        // before reading the screen.
        SignedInApp.idleUntil(() -> !shown(console).isEmpty(), SignedInApp.TIMEOUT);
        String first = console.getString(R.string.activation_tutorial_1_icon_jp);
        assertEquals(Arrays.asList(first), shown(console));
        List<String> seen = new ArrayList<>();
        // The cap of 5 ends the loop even if the tutorial never closes. The loop stops as soon as
        // no step is on screen, and every step's text is saved before its button is pressed.
        for (int i = 0; i < 5 && !shown(console).isEmpty(); i++) {
            seen.addAll(shown(console));
            next(console);
        }
        // the password list's tutorial: the detail icon, then the list (the third step needs ID security)
        assertEquals(Arrays.asList(first, console.getString(R.string.activation_tutorial_1_password_jp)), seen);
        // This static check confirms that the tutorial ended after the second step rather than
        // merely hiding its view.
        assertFalse(TutorialView.isShowing());
    }

    private static void next(IDSafeMainConsoleWebView console) {
        // get(0) would throw if no step were shown, so callers only call this while shown() is not
        // empty.
        TutorialShowCaseView step = VaultScreens.views(console.findViewById(android.R.id.content), TutorialShowCaseView.class, null).get(0);
        VaultScreens.views(step, Button.class, null).get(0).performClick();
        // Stepping the app after the click lets the step's fade run out, so that shown() no longer
        // counts a step that is already leaving.
        for (int k = 0; k < 50; k++) {
            SignedInApp.step(); // its fade
        }
    }

    /** The descriptions of the tutorial steps on the screen. */
    private static List<String> shown(IDSafeMainConsoleWebView console) {
        List<String> out = new ArrayList<>();
        for (TutorialShowCaseView v : VaultScreens.views(console.findViewById(android.R.id.content), TutorialShowCaseView.class, null)) {
            for (TextView t : VaultScreens.views(v, TextView.class, null)) {
                // Button is a subclass of TextView, so the step's buttons would be collected as
                // well without this check; only description texts are kept.
                if (!(t instanceof Button)) {
                    out.add(t.getText().toString());
                }
            }
        }
        return out;
    }
}

/*
 * Exercises the settings tab of a signed-in, unlocked console: the screenshot and auto-lock
 * settings and the lock alarm they arm, sync now with and without a network, lock now, the help,
 * about, licence and feedback pages, and the promotion dialogs that lead to the feedback form and
 * the store. settings() signs in, selects the settings tab and returns its SettingsFragment. It
 * also stores app and console in fields that the tests and secure() read, so it must run first in
 * each test. fragment() searches nested child fragments, and lockIn() reads the lock alarm from
 * Robolectric's alarm manager.
 */
package com.pelsavio.directpass.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.ValidateMasterPassword;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PromotionHelper;
import com.pelsavio.directpass.survey.SurveyTask;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The console's settings tab and the pages it opens, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs once for the whole class, before any test signs in.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        // Resets the shared SignedInApp after every test, so each settings() call signs in again.
        SignedInApp.reset();
    }

    /**
     * Set by settings(); null until it has run.
     */
    private SignedInApp app;
    private IDSafeMainConsoleWebView console;

    /** Signed in and unlocked, on the console's settings tab. */
    private SettingsFragment settings() throws Exception {
        app = SignedInApp.unlocked();
        console = app.follow(IDSafeMainConsoleWebView.class);
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        SignedInApp.idle();
        SettingsFragment settings = fragment(console, SettingsFragment.class);
        assertNotNull(settings);
        return settings;
    }

    private static void click(SettingsFragment settings, String key) {
        settings.findPreference(key).performClick();
        SignedInApp.idle();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // Breadth-first over a growing list: each fragment examined appends its child fragments,
        // so nested fragments are found too, and the first added match wins.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (cls.isInstance(all.get(i)) && all.get(i).isAdded()) {
                return cls.cast(all.get(i));
            }
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    private boolean secure() {
        // FLAG_SECURE on the console's window is what keeps screenshots from being taken.
        return (console.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /** The lock alarm the app armed: milliseconds until it goes off, or -1. */
    private static long lockIn() {
        // Looks through the alarms Robolectric recorded for the one whose PendingIntent carries
        // the app's lock event as its type extra, and measures its delay from the current elapsed
        // realtime.
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.pelsavio.directpass.alarm.lockAppEvent".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                return alarm.triggerAtTime - SystemClock.elapsedRealtime();
            }
        }
        // -1 means no lock alarm is scheduled.
        return -1;
    }

    @Test
    public void screenshotsAndAutoLockChangeWhatTheAppDoes() throws Exception {
        SettingsFragment settings = settings();
        // Each click flips FLAG_SECURE and the stored preference, so a second click restores the
        // starting state, whatever it was.
        boolean secure = secure();
        click(settings, "pref_allow_screenshots");
        assertNotEquals(secure, secure());
        assertEquals(!secure, !AccountStatusHelper.getAllowScreenshots(console));
        click(settings, "pref_allow_screenshots");
        assertEquals(secure, secure());

        click(settings, "pref_auto_lock");
        SecureLevelFragment level = fragment(console, SecureLevelFragment.class);
        level.getView().findViewById(R.id.lock_item_2).performClick(); // one minute
        // One minute arms the alarm 60,000 ms ahead; five minutes replaces it with one 300,000 ms
        // ahead and stores mode 3.
        assertEquals(60_000, lockIn());
        level.getView().findViewById(R.id.lock_item_4).performClick(); // five minutes
        assertEquals(300_000, lockIn());
        assertEquals(3, AccountStatusHelper.getAutoLockTimeMode(console));
    }

    @Test
    public void neverLockCancelsTheArmedLockAndSyncNowNeedsANetwork() throws Exception {
        SettingsFragment settings = settings();
        click(settings, "pref_auto_lock");
        SecureLevelFragment level = fragment(console, SecureLevelFragment.class);
        level.getView().findViewById(R.id.lock_item_2).performClick(); // one minute
        assertEquals(60_000, lockIn());
        level.getView().findViewById(R.id.lock_item_9).performClick(); // never
        assertEquals(-1, lockIn());
        level.getView().findViewById(R.id.lock_item_1).performClick(); // always: locks on leaving, no timer
        assertEquals(-1, lockIn());
        console.onBackPressed();
        SignedInApp.idle();

        ConnectivityManager cm = console.getSystemService(ConnectivityManager.class);
        // Robolectric's connectivity manager now reports a disconnected Wi-Fi network as the
        // active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String synced = AccountStatusHelper.getSyncTime(console);
        click(fragment(console, SettingsFragment.class), "pref_sync_now");
        // Without a network, sync now only shows the no-connection toast and leaves the sync_now
        // flag false; after 100 steps the last sync time is unchanged.
        assertEquals(console.getString(R.string.login_dialog_no_wifi_conn_message_title), ShadowToast.getTextOfLatestToast());
        assertFalse(IDSafeMainConsoleWebView.sync_now);
        for (int i = 0; i < 100; i++) {
            SignedInApp.step();
        }
        assertEquals(synced, AccountStatusHelper.getSyncTime(console));
    }

    @Test
    public void syncNowAndLockNowAct() throws Exception {
        SettingsFragment settings = settings();
        click(settings, "pref_sync_now");
        // Waits until the console clears its static sync_now flag; the success toast and a
        // non-empty sync time then show that the sync ran.
        SignedInApp.idleUntil(() -> !IDSafeMainConsoleWebView.sync_now, SignedInApp.TIMEOUT);
        SignedInApp.idle();
        assertEquals(console.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountStatusHelper.getSyncTime(console).isEmpty());

        // Lock now starts the master-password screen and finishes the console.
        click(fragment(console, SettingsFragment.class), "pref_lock_now");
        ValidateMasterPassword lock = app.follow(ValidateMasterPassword.class);
        assertTrue(console.isFinishing());
        assertNotNull(lock);
    }

    @Test
    public void helpAboutAndLicencePagesShow() throws Exception {
        SettingsFragment settings = settings();
        click(settings, "pref_help");
        WebView help = fragment(console, HelpPageFragment.class).getView().findViewById(R.id.web_browser);
        // The help page loads an address that begins with the app's landing-page string.
        assertTrue(shadowOf(help).getLastLoadedUrl().startsWith(console.getString(R.string.gr_link_landingpage_mobilehsc)));
        console.onBackPressed();
        SignedInApp.idle();

        click(settings, "pref_about");
        AboutFragment about = fragment(console, AboutFragment.class);
        // The about page shows some build text, and its licence link opens a page loading the
        // bundled license.htm asset.
        assertTrue(((TextView) about.getView().findViewById(R.id.build_info)).getText().length() > 0);
        about.getView().findViewById(R.id.license_agreement).performClick();
        SignedInApp.idle();
        License3rdFragment licence = fragment(console, License3rdFragment.class);
        WebView page = licence.getView().findViewById(R.id.web_browser);
        assertEquals("file:///android_asset/license.htm", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackFormOpensTheSurveyForTheAccount() throws Exception {
        SettingsFragment settings = settings();
        click(settings, "pref_give_feedback");
        FeedbackFormFragment form = fragment(console, FeedbackFormFragment.class);
        WebView page = form.getView().findViewById(R.id.browser);
        String url = shadowOf(page).getLastLoadedUrl();
        // The survey address carries the account's email, and the page exposes a JSHandler bridge
        // to its script.
        assertTrue(url, url.contains("&email=" + app.email));
        assertNotNull(shadowOf(page).getJavascriptInterface("JSHandler"));
    }

    /** The form page's script closes the form (through its bridge, on a thread of its own) as the user taps back. */
    @Test
    public void theFormsScriptClosesTheFormAsTheUserTapsBack() throws Exception {
        SettingsFragment settings = settings();
        click(settings, "pref_give_feedback");
        WebView page = fragment(console, FeedbackFormFragment.class).getView().findViewById(R.id.browser);
        Object bridge = shadowOf(page).getJavascriptInterface("JSHandler");
        // btnClick is looked up on the JSHandler object and called by reflection on a new thread,
        // as the page's script would call it, after Back has already been pressed.
        Method btnClick = bridge.getClass().getMethod("btnClick", String.class);
        btnClick.setAccessible(true);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        console.onBackPressed();
        Thread script = new Thread(() -> {
            try {
                btnClick.invoke(bridge, "completed");
            } catch (ReflectiveOperationException e) {
                // Keeps the cause of a failed call so the assertion message shows it.
                failed.set(e.getCause());
            }
        });
        script.start();
        // join waits for the call to end before the main looper is idled, so whatever it posted
        // runs before the checks.
        script.join();
        SignedInApp.idle();
        assertNull(String.valueOf(failed.get()), failed.get());
        // The call must not have thrown, and no feedback form may remain added.
        assertNull(fragment(console, FeedbackFormFragment.class));
    }

    /** The form opened for the survey says so and offers a reload. */
    @Test
    public void theSurveyFormShowsItsTitleAndReload() throws Exception {
        settings();
        FeedbackFormFragment form = new FeedbackFormFragment();
        // SurveyTask.evoke opens the form as the survey; it is added straight to the main view, on
        // the settings tab's back stack.
        form.setURL(CommonUtils.getFeedbackURL(console), SurveyTask.evoke);
        CustomFragmentManager.getInstance().beginTransaction().add(R.id.main_view, form)
                .addToBackStack(IDSafeMainConsoleWebView.TAB_SETTINGS, form).commitAllowingStateLoss();
        SignedInApp.idle();
        assertEquals(console.getString(R.string.survey_page_title), ((TextView) form.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.btn_refresh).getVisibility());
    }

    /** The passcard list's tips offer feedback and a rating: the feedback form for the account, the store page. */
    @Test
    public void feedbackAndRatingPromotionsLeadToTheFormAndTheStore() throws Exception {
        settings();
        PromotionHelper.getInstance(console).showFeedbackDialog(console, "AndroidScreen_PasscardList", UBMProperty.promotionType.FEATURETIP);
        SignedInApp.idle();
        // Confirming the feedback tip opens the feedback form, whose address must end with the
        // account's email.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        SignedInApp.idle();
        String url = shadowOf((WebView) fragment(console, FeedbackFormFragment.class).getView().findViewById(R.id.browser)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&email=" + app.email));

        PromotionHelper.getInstance(console).showGiveRatingDialog(console, "AndroidScreen_PasscardList", UBMProperty.promotionType.FEATURETIP);
        SignedInApp.idle();
        // Confirming the rating tip starts an ACTION_VIEW for the market details page of this
        // package.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        SignedInApp.idle();
        assertEquals("market://details?id=" + console.getPackageName(), SignedInApp.takeStarted(Intent.ACTION_VIEW).getDataString());
    }
}

/*
 * Robolectric tests for the console's tools tab and the screens its rows open. They check the
 * password doctor's weak and reused lists, that the doctor finishes its check after lifecycle
 * changes, where each row leads for a trial, and which rows look faded while scrolling in
 * landscape. Helpers select tab 2, find MoreToolsFragment's list, tap rows by title, search nested
 * fragments and gather texts by view id. realTabHosts registers application callbacks that move
 * tab indicators into each TabWidget as fragment views are created, so it has to run before the
 * doctor opens. opened turns whatever the last tap started, whether an intent or a dialog, into a
 * screen name, and builds and destroys MoreToolsActivity when it needs to learn that activity's
 * fragment.
 */
package com.pelsavio.directpass.fragment.moretools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.fragment.doctor.PasswordDoctorFragment;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.activity.PurchaseActivity;
import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.fragment.vault.VaultScreens;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.testing.SignedInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

/** The tools tab of the console and the screens its rows open, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    /**
     * Runs once for the class before any test; each test then builds its own SignedInApp.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        // Resets SignedInApp after each test, so no test starts from the sign-in or passcards of
        // the one before.
        SignedInApp.reset();
    }


    /** The console's tools tab: its list of tools. */
    static RecyclerView toolsList(IDSafeMainConsoleWebView console) {
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        SignedInApp.idle();
        // Searches only the console's top-level fragments for MoreToolsFragment and returns its
        // list view; the test fails when none is present.
        for (Fragment f : console.getSupportFragmentManager().getFragments()) {
            if (f instanceof MoreToolsFragment) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tools tab");
    }

    /** Taps the row whose title is the given text. */
    static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls to each position before reading it, since findViewHolderForAdapterPosition
            // returns null for positions that have no bound row near the visible area.
            list.scrollToPosition(i);
            SignedInApp.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.more_tools_item_title)).getText())) {
                row.performClick();
                SignedInApp.idle();
                return;
            }
        }
        // Reached only when no row's title matches the text exactly.
        throw new AssertionError("no row " + title);
    }

    /**
     * Robolectric's TabHost shadow adds each tab's indicator to the TabHost itself, where a device
     * adds it to the TabWidget (the doctor reads its tab counts there): moved where a device has it.
     */
    static void realTabHosts() {
        // Each activity created after this call gets a fragment callback; the true argument below
        // makes it fire for child fragments too.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated() {
            @Override
            public void onActivityCreated(Activity a, android.os.Bundle b) {
                ((FragmentActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle b) {
                        // Lists the TabHosts inside the view just created.
                        for (TabHost host : VaultScreens.views(v, TabHost.class, null)) {
                            TabWidget widget = host.findViewById(android.R.id.tabs);
                            // Walks backwards, so removing a child never shifts the indexes still
                            // to visit. Every child that is not a ViewGroup holding the tabs
                            // widget moves to the front of that widget. For example, children W
                            // (holding the tabs), I1 and I2 leave W in place, and the widget gets
                            // I1 then I2 ahead of its own children, in their original order.
                            for (int i = host.getChildCount() - 1; i >= 0; i--) {
                                View c = host.getChildAt(i);
                                if (!(c instanceof ViewGroup) || ((ViewGroup) c).findViewById(android.R.id.tabs) == null) {
                                    host.removeView(c);
                                    widget.addView(c, 0);
                                }
                            }
                        }
                    }
                }, true);
            }
        });
    }

    /** Activity callbacks of which only creation matters. */
    abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        /**
         * Empty bodies, so subclasses only have to implement onActivityCreated.
         */
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        // The top-level list is copied into an ArrayList, so child fragments can be appended to
        // it.
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (cls.isInstance(all.get(i))) {
                return cls.cast(all.get(i));
            }
            // The list grows while it is being walked, which makes this a breadth-first search of
            // the whole fragment tree. The first instance of cls is returned, or null when there
            // is none.
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /**
     * Collects, depth first, the text of every TextView with the given id, whether shown or not.
     */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void doctorListsWeakAndReusedPasswords() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        // Mail holds the weak password. Shop and Bank share account alice and one password, so
        // they should form a single reuse group, and Club's password is strong and unique.
        SignedInApp.savePasscard(console, "Mail", "bob", "sunshine", "https://mail.example/login");
        SignedInApp.savePasscard(console, "Shop", "alice", "Tangerine-Falcon-Orbit-62", "https://shop.example/login");
        SignedInApp.savePasscard(console, "Bank", "alice", "Tangerine-Falcon-Orbit-62", "https://bank.example/login");
        SignedInApp.savePasscard(console, "Club", "carol", "Violet+Glacier-Comet-93", "https://club.example/login");
        // the same password under another account is not a reuse
        SignedInApp.savePasscard(console, "Forum", "dave", "Tangerine-Falcon-Orbit-62", "https://forum.example/login");
        // Called before the doctor is opened, so its TabHost is rearranged as its view is created.
        realTabHosts();
        tap(toolsList(console), console.getString(R.string.sidebar_PasswordDoctor));
        MoreToolsActivity tools = app.follow(MoreToolsActivity.class);
        // Reads results only after the loading view is no longer shown.
        SignedInApp.idleUntil(() -> !tools.findViewById(R.id.doctor_loading_view).isShown(), SignedInApp.TIMEOUT);
        // The first tab must list only the weak password's card.
        assertEquals(Arrays.asList("Mail"), texts(tools.findViewById(android.R.id.tabcontent), R.id.password_title));

        ((TabHost) tools.findViewById(R.id.checking_risk_fragment_tabhost)).setCurrentTab(1);
        SignedInApp.idle();
        // one row per group of cards sharing the account and password
        assertEquals(Arrays.asList("Shop is also used by 1 other passcards"),
                texts(tools.findViewById(android.R.id.tabcontent), R.id.password_title));
    }

    /** The doctor left as it opens and come back to, then covered a moment by a dialog-styled screen, still ends its check. */
    @Test
    public void doctorEndsItsCheckAfterItWasLeftAndCovered() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        SignedInApp.savePasscard(console, "Mail", "bob", "sunshine", "https://mail.example/login");
        realTabHosts();
        tap(toolsList(console), console.getString(R.string.sidebar_PasswordDoctor));
        // Builds the activity from the started intent, so the test can drive each lifecycle step
        // itself.
        ActivityController<MoreToolsActivity> doctor = Robolectric.buildActivity(MoreToolsActivity.class,
                SignedInApp.takeStarted(MoreToolsActivity.class.getName())).create().start();
        // Leaves and returns, then pauses and resumes, while the check may still be running; the
        // wait below then needs the loading view to reach GONE.
        doctor.stop().restart().resume();
        doctor.pause().resume();
        SignedInApp.idleUntil(() -> doctor.get().findViewById(R.id.doctor_loading_view).getVisibility() == View.GONE, SignedInApp.TIMEOUT);
        // Destroys the activity so that it does not outlive the test.
        doctor.pause().stop().destroy();
    }

    /** What tapping each row of the tools tab opens: the tool's screen (its fragment), dialog or outside app. */
    @Test
    public void eachToolOpensItsScreen() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        realTabHosts();
        RecyclerView list = toolsList(console);
        List<String> opened = new ArrayList<>();
        // Taps every row in turn, and opened consumes what each tap started, so that one row's
        // result is not counted for the next row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            SignedInApp.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) row.findViewById(R.id.more_tools_item_title)).getText().toString();
            row.performClick();
            SignedInApp.idle();
            opened.add(title + ": " + opened(app));
        }
        // a trial has no ID security (a full licence's feature): its row leads to the purchase
        assertEquals(Arrays.asList("ID Security: PurchaseActivity", "Password Generator: PasswordGeneratorDialog",
                "Password Doctor: PasswordDoctorFragment", "Autofill settings: AutofillSettingsFragment",
                "Secure browser: IDSafeBrowser", "Install on other devices: DownloadOtherClientActivity",
                "Personal details: FormFillingFragment"), opened);

        // the tools screen as others start it: by its action, and the autofill settings from anywhere
        Intent byAction = new Intent("com.pelsavio.directpass.activity.MoreToolsActivity").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("fragment_id", MoreToolsFragment.ITEM_ID_SECURITY).putExtra("dwm_type_id", 1);
        // Resolving by action and default category checks that the manifest routes this intent to
        // MoreToolsActivity.
        android.content.pm.ResolveInfo resolved = console.getPackageManager().resolveActivity(byAction, 0);
        assertEquals(MoreToolsActivity.class.getName(), resolved.activityInfo.name);
        // Sets the resolved class explicitly, because opened finds started intents by class name.
        console.startActivity(byAction.setClassName(console, resolved.activityInfo.name));
        // ID security opened this way shows its introduction fragment first.
        assertEquals("IdSecurityFTEFragment", opened(app));
        MoreToolsActivity.showAutofillSetupFragment(RuntimeEnvironment.getApplication());
        assertEquals("AutofillSettingsFragment", opened(app));
    }

    /** A phone held sideways, the tools scrolled down row by row: only a trial's ID security (disabled) looks faded. */
    @Test
    public void scrolledRowsFadeOnlyWhenDisabled() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");   // fewer rows fit, so rows scrolled off are reused for the next ones
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        RecyclerView list = toolsList(console);
        Set<String> looks = new TreeSet<>();
        // Records each row's title together with the alpha of its image, title and summary, then
        // scrolls until the list can go no further down. The TreeSet drops the repeats that each
        // scroll produces and keeps the comparison free of order.
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                looks.add(((TextView) row.findViewById(R.id.more_tools_item_title)).getText() + ": "
                        + row.findViewById(R.id.more_tools_item_image).getAlpha() + " "
                        + row.findViewById(R.id.more_tools_item_title).getAlpha() + " "
                        + row.findViewById(R.id.more_tools_item_summary).getAlpha());
            }
            if (!list.canScrollVertically(1)) {
                break;
            }
            list.scrollBy(0, list.getChildAt(0).getHeight());   // as a finger drags it up one row
            SignedInApp.idle();
        }
        // Every title must appear exactly once, faded to 0.3 only for ID security. A row reused
        // for another tool must therefore get its alpha back to 1.0.
        assertEquals(new TreeSet<>(Arrays.asList("ID Security: 0.3 0.3 0.3", "Password Generator: 1.0 1.0 1.0",
                "Password Doctor: 1.0 1.0 1.0", "Autofill settings: 1.0 1.0 1.0", "Secure browser: 1.0 1.0 1.0",
                "Install on other devices: 1.0 1.0 1.0", "Personal details: 1.0 1.0 1.0")), looks);
    }

    /**
     * Checks, in order, for a MoreToolsActivity intent, a download screen intent, a showing
     * dialog, and then browser or purchase intents. It returns the first one found, or nothing.
     */
    private static String opened(SignedInApp app) {
        Intent tool = SignedInApp.takeStarted(MoreToolsActivity.class.getName());
        if (tool != null) {
            // setup takes the activity through create, start and resume, so its fragment is
            // attached before it is read.
            ActivityController<MoreToolsActivity> c = Robolectric.buildActivity(MoreToolsActivity.class, tool).setup();
            SignedInApp.idle();
            Fragment f = c.get().getSupportFragmentManager().findFragmentById(R.id.more_tools_main_view);
            if (f instanceof PasswordDoctorFragment) { // its passcards arrive from another thread: let them in before it closes
                TextView summary = f.getView().findViewById(R.id.checking_risk_summary_text);
                SignedInApp.idleUntil(() -> summary.length() > 0, SignedInApp.TIMEOUT);   // shown by refreshView, posted once they are in
            }
            c.pause().stop().destroy();
            // When the main view holds no fragment, the activity's name is reported instead.
            return f == null ? "MoreToolsActivity" : f.getClass().getSimpleName();
        }
        Intent devices = SignedInApp.takeStarted(com.pelsavio.directpass.activity.DownloadOtherClientActivity.class.getName());
        if (devices != null) {
            ActivityController<com.pelsavio.directpass.activity.DownloadOtherClientActivity> c =
                    Robolectric.buildActivity(com.pelsavio.directpass.activity.DownloadOtherClientActivity.class, devices).setup();
            // Reports finished when the screen closes itself during setup.
            String r = c.get().isFinishing() ? "finished" : "DownloadOtherClientActivity";
            c.pause().stop().destroy();
            return r;
        }
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            // Dismissed, so the next row's check does not find this dialog still showing.
            d.dismiss();
            SignedInApp.idle();
            return d.getClass().getSimpleName();
        }
        for (Class<?> screen : new Class<?>[]{IDSafeBrowser.class, PurchaseActivity.class}) {
            if (SignedInApp.takeStarted(screen.getName()) != null) {
                return screen.getSimpleName();
            }
        }
        return "nothing";
    }
}

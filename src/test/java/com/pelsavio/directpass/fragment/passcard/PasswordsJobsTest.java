/*
 * Drives the passcard list of a signed-in, unlocked app through its screens as a user would:
 * adding passcards from templates, searching, sorting, filtering by folder, viewing, copying,
 * editing, deleting, syncing, generating passwords and loading a template's favicon. Each test
 * starts from unlocked() and acts through clicks and typed text. It waits with until(), which
 * idles the app until a condition holds or the shared timeout passes. The screen helpers (list,
 * titles, row, text, field, fragment) read the live views, while passcard and passcardOrNull read
 * the account's passcards on the server's side. Tests share state only through SignedInApp, which
 * the @After method resets after each test.
 */
package com.pelsavio.directpass.fragment.passcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.PasscardChooserActivity;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.dialog.PasswordGeneratorDialog;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.helper.FaviconParserHelper;
import com.pelsavio.directpass.model.Favicon;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The passwords tab's jobs, signed in and unlocked through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsJobsTest {

    /** The passcard the app adds for a new account. */
    private static final String DEMO = "Sample website";

    /**
     * Runs once for the whole class, before any test calls unlocked().
     */
    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    /**
     * Runs after every test, so each test's unlocked() starts from what SignedInApp.reset leaves
     * and not from what the previous test added.
     */
    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void twoPasscardsAddedFromTemplatesAppearInTheListAndSearchFindsOne() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");
        add(app, "Facebook", "alice.fb@mail.example", "Pw-Facebook-2");

        // A new account already holds the demo passcard, so two adds give three rows in the order
        // they were added, and the server's account holds three passcards.
        assertEquals(Arrays.asList(DEMO, "Google", "Facebook"), titles(app));
        assertEquals(3, app.account().passcards().size());

        search(app, "face");
        // The filter applies later, hence the wait; of the three titles, "face" matches only
        // Facebook.
        until(() -> titles(app).equals(Collections.singletonList("Facebook")));
        assertEquals("alice.fb@mail.example", text(row(app, "Facebook"), R.id.password_account));
    }

    @Test
    public void sortOrdersThemByNameAndKeepsTheChoice() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Yahoo", "alice@mail.example", "Pw-Yahoo-1");
        add(app, "Facebook", "alice@mail.example", "Pw-Facebook-2");
        // Before sorting, rows keep the order they were added in, with the demo first.
        assertEquals(Arrays.asList(DEMO, "Yahoo", "Facebook"), titles(app));

        app.screen().findViewById(R.id.btn_sort).performClick();
        SignedInApp.idle();
        clickPopupItem(0);   // by name

        // By name, "Facebook" < "Sample website" < "Yahoo", which moves the demo from first to
        // second.
        until(() -> titles(app).equals(Arrays.asList("Facebook", DEMO, "Yahoo")));
        // The choice is kept in the account's preferences, and the string form of the stored value
        // includes the quotes, hence the escaped quotes in the expected text.
        until(() -> "\"A-Z\"".equals(String.valueOf(app.account().prefs().get("sorting"))));
    }

    @Test
    public void aFolderFiltersThem() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");

        PasscardChooserActivity chooser = openTemplate(app, "Amazon");
        fill(chooser, "alice@mail.example", "Pw-Amazon-2");
        chooser.findViewById(R.id.item_folder).performClick();
        RecyclerView folders = waitFor(chooser, R.id.folder_list);
        until(() -> folders.getChildCount() > 0);
        // The new folder's name goes into the CustomDialog this click opens, through its edit
        // text.
        folders.getChildAt(folders.getChildCount() - 1).performClick();   // create a folder
        CustomDialog create = (CustomDialog) ShadowDialog.getLatestDialog();
        create.getEditText().setText("Shopping");
        assertTrue("OK is enabled for a valid name", create.findViewById(R.id.btn_dialog_confirm).isEnabled());
        create.findViewById(R.id.btn_dialog_confirm).performClick();
        // Waits for the server's account to hold exactly one folder before checking that the
        // chooser's folder list shows it.
        until(() -> app.account().folders().size() == 1);
        until(() -> texts(folders, R.id.folder_content_text).contains("Shopping"));
        chooser.findViewById(R.id.btn_back).performClick();
        // Back leaves the folder list for the form, whose folder row must show the chosen folder
        // before the passcard is saved.
        until(() -> "Shopping".equals(text(chooser.findViewById(R.id.item_folder), R.id.content_pass_card_text)));
        save(app, chooser, "Amazon");

        app.screen().findViewById(R.id.folder_layout).performClick();
        // The folder popup must be showing before one of its rows is clicked.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        clickPopupItem(1);   // row 0 is the whole list

        // Only Amazon was saved into the folder, so Google and the demo drop out, and the action
        // bar title becomes the folder's name.
        until(() -> titles(app).equals(Collections.singletonList("Amazon")));
        assertEquals("Shopping", ((TextView) app.screen().findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void detailsShowAndCopyThePasswordAndOpenTheSite() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");

        View details = openDetails(app, "Google");
        assertEquals("alice@mail.example", field(details, R.id.item_account));
        assertEquals("Pw-Google-1", field(details, R.id.item_password));

        // Copy puts the password on the system clipboard as the first item of the primary clip.
        details.findViewById(R.id.item_password).findViewById(R.id.btn_detail_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Pw-Google-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The website field's sign-in text starts IDSafeBrowser, whose mandatoryURL extra must
        // carry this passcard's server ID as passcard_id, followed by further query parameters.
        details.findViewById(R.id.item_website).findViewById(R.id.detail_sign_in_text).performClick();
        SignedInApp.idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IDSafeBrowser.class.getName(), browser.getComponent().getClassName());
        String id = passcard(app, "Google").get("ID").getAsString();
        assertTrue(browser.getStringExtra("mandatoryURL"), browser.getStringExtra("mandatoryURL")
                .startsWith("https://replay.example/mobile_android/replay_2.html?passcard_id=" + id + "&"));
    }

    @Test
    public void editChangesThePasswordOnTheServer() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");
        // The test later waits for Version to grow past this value, as the sign that the edit
        // reached the server.
        int version = passcard(app, "Google").get("Version").getAsInt();

        View details = openDetails(app, "Google");
        View edit = openEdit(app, details);
        EditText password = edit.findViewById(R.id.item_password).findViewById(R.id.passcard_item_password_1);
        // Waits until the form shows the stored password before replacing it.
        until(() -> "Pw-Google-1".equals(password.getText().toString()));
        password.setText("Pw-Google-NEW");
        SignedInApp.idle();
        edit.findViewById(R.id.btn_save).performClick();

        until(() -> passcard(app, "Google").get("Version").getAsInt() > version);
        // Saving closes the edit form and returns to the same details view, which must then show
        // the new password.
        until(() -> fragment(app.screen(), EditPasswordTypeFragment.class) == null
                && "Pw-Google-NEW".equals(field(details, R.id.item_password)));   // back on the details
        // The fields are stored encrypted; once decrypted, the new password must appear as a
        // quoted string and the old one must be gone.
        String fields = CommonUtils.decryptString(app.screen(), passcard(app, "Google").getAsJsonObject("Fields").get("Encrypted").getAsString());
        assertTrue(fields, fields.contains("\"Pw-Google-NEW\""));
        assertFalse(fields, fields.contains("\"Pw-Google-1\""));
    }

    @Test
    public void deleteRemovesItFromTheServerAndTheList() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");

        View details = openDetails(app, "Google");
        // Delete sits on the edit form and acts only after its confirmation dialog is accepted.
        openEdit(app, details).findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_confirm).performClick();

        // The passcard must leave the server first, then the list, which ends with only the demo.
        until(() -> passcardOrNull(app, "Google") == null);
        until(() -> titles(app).equals(Collections.singletonList(DEMO)));
    }

    @Test
    public void syncNowBringsAPasscardAddedOnTheServer() throws Exception {
        SignedInApp app = unlocked();
        add(app, "Google", "alice@mail.example", "Pw-Google-1");
        // A copy of the Google passcard, without its ID and with a new name and domain, is added
        // straight to the server for the same account.
        JsonObject other = passcard(app, "Google").deepCopy();
        other.remove("ID");
        other.addProperty("DisplayName", "Dropbox");
        other.addProperty("Domain", "dropbox.example");
        SignedInApp.server().addPasscard(app.email, other);   // as another of the user's devices does
        // Fifty steps give background work a chance to run, showing that the list doesn't show the
        // server's new passcard without a sync.
        for (int i = 0; i < 50; i++) {
            SignedInApp.step();
        }
        assertFalse(titles(app).contains("Dropbox"));

        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        TabLayout tabs = console.findViewById(R.id.main_tablayout);
        // The last tab is settings; the sync-now preference's listener is called directly rather
        // than through a click.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        SignedInApp.idle();
        SettingsFragment settings = fragment(console, SettingsFragment.class);
        Preference sync = settings.findPreference("pref_sync_now");
        sync.getOnPreferenceClickListener().onPreferenceClick(sync);
        until(() -> console.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        tabs.getTabAt(0).select();   // the console shows the settings again after a sync

        // Back on the passwords tab, the synced passcard is listed after the others.
        until(() -> titles(app).contains("Dropbox"));
        assertEquals(Arrays.asList(DEMO, "Google", "Dropbox"), titles(app));
    }

    /** A tapped push brings the list back over details shown alone: Back from that list leaves, as from the list always. */
    @Test
    public void backFromTheListAPushBringsOverTheDetailsLeaves() throws Exception {
        SignedInApp app = unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        until(() -> titles(app).contains(DEMO));
        openDetails(app, DEMO);
        TabLayout tabs = console.findViewById(R.id.main_tablayout);
        // Leaving for tab 2 and coming back makes the passwords tab show only its top fragment,
        // the details, with no list under it.
        tabs.getTabAt(2).select();
        SignedInApp.idle();
        tabs.getTabAt(0).select();   // the tab shows its top, the details, alone
        until(() -> fragment(console, PasswordDetailsTypeFragment.class) != null && list(app) == null);
        Bundle push = new Bundle();
        push.putString("id", "app_main");
        // Runs the action of a tapped push whose id is app_main, then a pause and resume as the
        // console comes back to the front.
        FcmHelperFunc.performNotificationAction(console, push);   // as the splash screen leaves a tapped push
        app.pauseAndResume();
        // The push must bring the list over the details; Back from that list must then finish the
        // console instead of returning to the details.
        until(() -> list(app) != null && fragment(console, PasswordDetailsTypeFragment.class) == null);
        console.onBackPressed();
        SignedInApp.idle();
        assertTrue(console.isFinishing());
    }

    @Test
    public void theGeneratorsPasswordHasTheChosenLengthAndClasses() throws Exception {
        SignedInApp app = unlocked();
        PasscardChooserActivity chooser = openTemplate(app, "Google");
        chooser.findViewById(R.id.item_password).findViewById(R.id.tv_generate_password).performClick();
        PasswordGeneratorDialog generator = (PasswordGeneratorDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) generator.findViewById(R.id.silderBar)).setProgress(12);   // length 4 + 12
        generator.findViewById(R.id.complexity_picker4).performClick();       // no special characters
        // Copy writes the generated password into the form's password field and dismisses the
        // generator.
        generator.findViewById(R.id.copy_button).performClick();
        SignedInApp.idle();

        String password = ((EditText) chooser.findViewById(R.id.passcard_item_password_1)).getText().toString();
        // 16 = 4 + the progress of 12; with special characters off, only letters and digits may
        // appear, and lower case, upper case and digits each at least once.
        assertEquals(password, 16, password.length());
        assertTrue(password, password.matches("[A-Za-z0-9]+") && password.matches(".*[a-z].*")
                && password.matches(".*[A-Z].*") && password.matches(".*[0-9].*"));
        assertFalse(generator.isShowing());
    }

    @Test
    public void anEmptySiteNameOrPasswordIsRefusedAsTheFormSays() throws Exception {
        SignedInApp app = unlocked();
        PasscardChooserActivity chooser = openTemplate(app, "Google");
        fill(chooser, "alice@mail.example", "Pw-Google-1");
        View save = chooser.findViewById(R.id.btn_save);
        // With the template's display name and both fields filled, Save is enabled.
        assertTrue(save.isEnabled());

        ((EditText) chooser.findViewById(R.id.passcard_item_password_1)).setText("");
        SignedInApp.idle();
        // An empty password disables Save, and the password row's hint shows the form's password
        // hint text.
        assertFalse(save.isEnabled());
        assertEquals(chooser.getString(R.string.fragment_template_password_hint),
                text(chooser.findViewById(R.id.item_password), R.id.hint_pass_card));

        ((EditText) chooser.findViewById(R.id.passcard_item_password_1)).setText("Pw-Google-1");
        ((EditText) chooser.findViewById(R.id.passcard_item_displayName)).setText("");
        // With the password restored but the display name cleared, Save is disabled again and the
        // display-name hint shows.
        SignedInApp.idle();
        assertFalse(save.isEnabled());
        assertEquals(chooser.getString(R.string.fragment_template_display_name_hint),
                text(chooser.findViewById(R.id.item_displayName), R.id.hint_pass_card));
        // Nothing was saved, so the account still holds only the demo passcard.
        assertEquals(1, app.account().passcards().size());
    }

    @Test
    public void aTemplatesFaviconIsTheTallestImageOfItsSitesIcoFile() throws Exception {
        // as the chooser's templates load theirs (HeaderBottomItemAdapter.loadFavicon): the site and its icon address
        String site = SignedInApp.server().baseUrl() + "/testsite";
        // Synchronized because the callback may add from the helper's pool thread while the test
        // thread reads the list.
        List<Favicon> found = Collections.synchronizedList(new ArrayList<Favicon>());
        CountDownLatch done = new CountDownLatch(1);
        FaviconParserHelper helper = FaviconParserHelper.getInstance(RuntimeEnvironment.getApplication());
        // The pool is started before the task is added; the latch lets the test thread block until
        // the callback has delivered the icons or the timeout passes.
        helper.initThreadPool();
        helper.addTask(helper.createTask(0, site + "/login", site + "/favicon.ico", 40, (task, icons, cached) -> {
            found.addAll(icons);
            done.countDown();
        }));
        assertTrue(done.await(SignedInApp.TIMEOUT, TimeUnit.MILLISECONDS));

        assertEquals(1, found.size());   // of its 16 and 32 px images
        Bitmap icon = found.get(0).getIcon();
        // Only one image of the icon file is kept, and its size must be 32 by 32; the colour of
        // one pixel shows which image was decoded.
        assertEquals(32, icon.getWidth());
        assertEquals(32, icon.getHeight());
        assertEquals(0xFFE07020, icon.getPixel(7, 21));
    }

    // ----- the screens, as a user goes through them

    /** Adds a passcard from the named template through the chooser, then back on the list. */
    private static void add(SignedInApp app, String site, String account, String password) {
        // Open, fill and save together leave the console on the list with the new passcard in it.
        PasscardChooserActivity chooser = openTemplate(app, site);
        fill(chooser, account, password);
        save(app, chooser, site);
    }

    /** From the list's add button, the chooser, its search and the template picked: the form. */
    private static PasscardChooserActivity openTemplate(SignedInApp app, String site) {
        // Waits for the list screen's add button before clicking it.
        until(() -> app.screen().findViewById(R.id.btn_add) != null);
        app.screen().findViewById(R.id.btn_add).performClick();
        // app.follow returns the activity the click started; typing the site into the chooser's
        // search narrows the templates.
        PasscardChooserActivity chooser = app.follow(PasscardChooserActivity.class);
        ((EditText) chooser.findViewById(R.id.edit_search)).setText(site);
        RecyclerView sites = chooser.findViewById(R.id.recycler_view);
        // Waits until exactly one site name shows and it is the requested one, then clicks each
        // row holding a cv_item, skipping rows without one.
        until(() -> texts(sites, R.id.siteName).equals(Collections.singletonList(site)));
        for (int i = 0; i < sites.getChildCount(); i++) {
            if (sites.getChildAt(i).findViewById(R.id.cv_item) != null) {
                sites.getChildAt(i).findViewById(R.id.cv_item).performClick();
            }
        }
        waitFor(chooser, R.id.btn_save);
        // The form is ready once its display name holds the template's site name.
        until(() -> site.equals(((EditText) chooser.findViewById(R.id.passcard_item_displayName)).getText().toString()));
        return chooser;
    }

    private static void fill(Activity form, String account, String password) {
        ((EditText) form.findViewById(R.id.item_account).findViewById(R.id.content_pass_card)).setText(account);
        ((EditText) form.findViewById(R.id.passcard_item_password_1)).setText(password);
        // Idles so the form reacts to the new text before the caller checks or clicks Save.
        SignedInApp.idle();
    }

    private static void save(SignedInApp app, Activity chooser, String site) {
        chooser.findViewById(R.id.btn_save).performClick();
        // Clicking Save finishes the chooser; the steps below also wait for the save's reply to be
        // handled.
        until(chooser::isFinishing);
        // the save's answer, on the tower client's thread, also ends the form from there
        // (AddPasswordTypeFragment.showPasswordList): the system closes the screen after that
        CountDownLatch answered = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(TowerClient.getInstance(), "mHandler")).post(answered::countDown);
        until(() -> answered.getCount() == 0);
        SignedInApp.idle();
        // app.back returns to the console, which shows the new passcard's details; Back from those
        // leads to the list.
        app.back();
        details(app, site);   // the console shows the new passcard
        Fragment details = fragment(app.screen(), PasswordDetailsTypeFragment.class);
        app.screen().onBackPressed();
        // the list settles once the details, gone, have reloaded it (a reload that starts after a
        // tap on the folders takes the tap's answer: PasswordRemoteSource keeps one callback)
        until(() -> titles(app).contains(site) && details.getHost() == null);
    }

    private static void search(SignedInApp app, String text) {
        ((EditText) app.screen().findViewById(R.id.edit_search)).setText(text);
    }

    /** The details of the named passcard, opened with its row's details button. */
    private static View openDetails(SignedInApp app, String title) {
        // row throws an AssertionError if no row with that title is shown.
        row(app, title).findViewById(R.id.btn_details).performClick();
        return details(app, title);
    }

    private static View details(SignedInApp app, String title) {
        // Waits for the details fragment's view to exist, then for it to show the named passcard
        // with any animation over, so that later clicks land on the settled view.
        until(() -> fragment(app.screen(), PasswordDetailsTypeFragment.class) != null
                && fragment(app.screen(), PasswordDetailsTypeFragment.class).getView() != null);
        View details = fragment(app.screen(), PasswordDetailsTypeFragment.class).getView();
        until(() -> title.equals(text(details.findViewById(R.id.item_displayName), R.id.content_pass_card))
                && (details.getAnimation() == null || details.getAnimation().hasEnded()));
        return details;
    }

    /** The edit form of the passcard whose details are shown. */
    private static View openEdit(SignedInApp app, View details) {
        details.findViewById(R.id.btn_edit).performClick();
        // Waits for the edit fragment to be added with its view before returning that view.
        until(() -> fragment(app.screen(), EditPasswordTypeFragment.class) != null
                && fragment(app.screen(), EditPasswordTypeFragment.class).getView() != null);
        return fragment(app.screen(), EditPasswordTypeFragment.class).getView();
    }

    /** Clicks a row of the popup list shown last (the sort or folder popup). */
    private static void clickPopupItem(int position) {
        // Finds the first ListView in the latest popup's content and performs an item click with
        // the adapter's view and id for that position, as a tap would.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        SignedInApp.idle();
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        // Every wait in this class shares SignedInApp.TIMEOUT.
        SignedInApp.idleUntil(condition, SignedInApp.TIMEOUT);
    }

    /**
     * The app signed in and unlocked, on the console. A fragment's view that leaves the console is
     * off the window, where its exit animation never runs on a device; Robolectric runs it anyway,
     * so its end is not delivered here.
     */
    private static SignedInApp unlocked() throws Exception {
        // The true argument registers the callback recursively, so child fragments' views are
        // covered too.
        SignedInApp app = SignedInApp.unlocked();
        ((FragmentActivity) app.screen()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                        if (f.getView() != null && f.getView().getAnimation() != null) {
                            f.getView().getAnimation().setAnimationListener(null);
                        }
                    }
                }, true);
        return app;
    }

    // ----- reading the screen

    private static RecyclerView list(SignedInApp app) {
        PasswordListFragment list = fragment(app.screen(), PasswordListFragment.class);
        // Null when the list fragment isn't added or has no view, so callers can wait for it to
        // appear.
        return list == null || list.getView() == null ? null : (RecyclerView) list.getView().findViewById(R.id.list);
    }

    /** The titles of the passcard rows the list shows, top to bottom. */
    private static List<String> titles(SignedInApp app) {
        RecyclerView list = list(app);
        // A missing list reads as no titles, so until() keeps waiting instead of failing.
        return list == null ? Collections.<String>emptyList() : texts(list, R.id.password_title);
    }

    private static View row(SignedInApp app, String title) {
        RecyclerView list = list(app);
        // Only rows that are laid out as RecyclerView children are searched, so a row scrolled out
        // of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.password_title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(app));
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the id, or with it hidden, give null and are skipped, so header rows
            // add nothing.
            String t = text(list.getChildAt(i), id);
            if (t != null) {
                texts.add(t);
            }
        }
        return texts;
    }

    private static String text(View parent, int id) {
        TextView v = parent.findViewById(id);
        // A view that is missing or not VISIBLE reads as null, so hidden text counts as absent.
        return v == null || v.getVisibility() != View.VISIBLE ? null : v.getText().toString();
    }

    /** The text of a field of the details (the ids of their text views change at run time). */
    private static String field(View details, int item) {
        // Returns the first EditText found depth-first inside the item, whatever its id.
        return find(details.findViewById(item), EditText.class).getText().toString();
    }

    private static <T extends View> T waitFor(Activity screen, int id) {
        until(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first: the view itself first, then each child in order; returns null when nothing
        // of the type is found.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T fragment(Activity screen, Class<T> type) {
        // Only the activity's top-level fragments are searched, and a fragment still listed but no
        // longer added is skipped.
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    // ----- the server's side

    private static JsonObject passcardOrNull(SignedInApp app, String name) {
        for (JsonObject p : app.account().passcards()) {
            // Returns the first passcard whose DisplayName equals name, or null.
            if (name.equals(p.get("DisplayName").getAsString())) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject passcard(SignedInApp app, String name) {
        JsonObject p = passcardOrNull(app, name);
        // Fails the test when no passcard has that name.
        assertNotEquals(null, p);
        return p;
    }
}

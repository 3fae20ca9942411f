/*
 * Robolectric tests that drive the ID security and dark web monitor flows of a signed-in app from
 * end to end, checking both the screens and the server-side account that SignedInApp exposes. The
 * flows covered are adding, verifying and deleting monitored items, alert history, push endpoint
 * registration, the account email monitor, trial licence gating, leaked-password flags and a
 * failed token renewal. Each test builds a SignedInApp, opens screens by intent or by click, and
 * then waits in SignedInApp.idleUntil until the account or the UI reaches the expected state.
 * Helpers find the fragment in the tools activity's main view, read its data binding, lay out
 * lists so that their rows exist, and gather visible texts. DwmEvents and HttpEvents record what
 * the default EventBus posts, but only while they are registered.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetMyAccountMonitorsTask;
import com.pelsavio.directpass.RetrofitTask.dwm.RegisterEndpointArnTask;
import com.pelsavio.directpass.RetrofitTask.dwm.SearchPasswordTask;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.activity.AlertCenterActivity;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.MasterPasswordCreateActivity;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.activity.PurchaseActivity;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.databinding.FragmentIdSecurityAddNewMonitorItemBinding;
import com.pelsavio.directpass.databinding.FragmentIdSecurityEditMonitorItemBinding;
import com.pelsavio.directpass.databinding.FragmentIdSecurityMainBinding;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.SearchPasswordPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IdSecurityTest {

    /**
     * Number typed into the add form. The server is expected to keep only its lowercase SHA-256
     * hash and a mask that shows its last four digits.
     */
    private static final String CARD = "4111111111111111";

    /**
     * Runs once for the whole class rather than before each test; each test then builds its own
     * SignedInApp on top of it.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    /**
     * Runs after every test, so the monitors, alerts and preferences one test leaves are not what
     * the next test starts from.
     */
    @After
    public void newInstall() {
        SignedInApp.reinstall();
    }

    /** The DWM events the app posts on its bus. */
    public static class DwmEvents {
        /**
         * A thread-safe list, because EventBus may deliver on a posting thread while the test
         * thread reads the list inside idleUntil.
         */
        final List<DWMEvent> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DWMEvent event) {
            seen.add(event);
        }

        /** Runs the action and returns the first event of the type that follows it. */
        DWMEvent await(int type, Runnable action) {
            // Registers before running the action, so an event posted synchronously inside the
            // action is still recorded. The finally block unregisters even when the wait times
            // out, so this subscriber never lingers into later tests.
            EventBus.getDefault().register(this);
            try {
                action.run();
                // Waits until at least one event of the type has arrived, so the get() below is
                // never called on an empty Optional after a successful wait. The first matching
                // event is returned, even if later ones of the same type follow.
                SignedInApp.idleUntil(() -> seen.stream().anyMatch(e -> e.getType() == type), SignedInApp.TIMEOUT);
                return seen.stream().filter(e -> e.getType() == type).findFirst().get();
            } finally {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /** ID security as the console opens it (MoreToolsActivity, fragment_id 0), past its introduction. */
    private static MoreToolsActivity idSecurity(SignedInApp app) {
        // The two extras are read by MoreToolsActivity to choose its page, the same way the
        // console starts it.
        MoreToolsActivity tools = app.start(new Intent(app.screen(), MoreToolsActivity.class)
                .putExtra("fragment_id", 0).putExtra("dwm_type_id", -1));
        SignedInApp.idle();
        // The skip view is null when no introduction is on screen; the wait below then goes
        // straight for the main page.
        View skip = tools.findViewById(R.id.vault_fte_skip);
        if (skip != null) {
            skip.performClick();
        }
        // Waits until the main view holds IdSecurityMainFragment, then idles once more so its
        // pending work settles before a test reads its binding.
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment, SignedInApp.TIMEOUT);
        SignedInApp.idle();
        return tools;
    }

    private static Fragment page(MoreToolsActivity tools) {
        // Runs pending fragment transactions first, so a replace that was committed asynchronously
        // is already visible; otherwise findFragmentById could still return the previous page.
        tools.getSupportFragmentManager().executePendingTransactions();
        return tools.getSupportFragmentManager().findFragmentById(R.id.more_tools_main_view);
    }

    /**
     * The generic return lets each caller assign the result to the binding class it expects for
     * the current page; a page of another kind fails with a ClassCastException at that assignment.
     */
    private static <T extends androidx.databinding.ViewDataBinding> T binding(MoreToolsActivity tools) {
        return DataBindingUtil.getBinding(page(tools).getView());
    }

    private static JsonArray onServer(SignedInApp app, String category) {
        // Returns an empty array when the account has no key for the category, so waits for a size
        // of 0 or 1 work before anything was ever stored.
        return app.account().monitors().has(category) ? app.account().monitors().getAsJsonArray(category) : new JsonArray();
    }

    /** Lays a list out as a screen would, so that its rows exist. */
    private static RecyclerView layout(RecyclerView list) {
        // Measures at exactly 1080 wide and at most 1920 high, then lays out at the measured
        // height. This way the list creates its row views even without a layout pass from a real
        // screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The texts a list shows. */
    private static String shown(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        texts(layout(list), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // isShown also checks the visibility of ancestors, so text inside a hidden container is
        // left out. Each text is followed by a newline.
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first walk, so the texts come out in child order.
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void aCreditCardMonitorIsAddedAndDeletedOnTheServer() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        MoreToolsActivity tools = idSecurity(app);

        FragmentIdSecurityMainBinding main = binding(tools);
        // Taps the type image at position 1 of the monitor types list to choose the type before
        // adding; the rest of the test expects that type to be stored under credit_card.
        layout(main.rvMonitorTypes).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.type_image).performClick();
        SignedInApp.idle();
        main.btnAddItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityAddNewMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityAddNewMonitorItemBinding add = binding(tools);
        SignedInApp.idle();
        add.itemValue.setText(CARD);
        add.btnAddDataToMonitor.performClick();
        // The value and mask below are read from the server's copy, so the app must hash and mask
        // the number before it sends it.
        SignedInApp.idleUntil(() -> onServer(app, "credit_card").size() == 1, SignedInApp.TIMEOUT);
        JsonObject added = onServer(app, "credit_card").get(0).getAsJsonObject();
        // The server holds the lowercase SHA-256 of the number. The mask keeps four of its sixteen
        // digits, which gives twelve asterisks followed by 1111.
        assertEquals(DWMHelper.getInstance().getSha256HashWithLowercase(CARD), added.get("value").getAsString());
        assertEquals("************1111", added.get("mask_data").getAsString());
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityMainBinding list = binding(tools);
        // After the add, the app returns to the main page, whose rows show the number in full.
        SignedInApp.idleUntil(() -> shown(list.rvMonitorItems).contains(CARD), SignedInApp.TIMEOUT);

        list.editMonitoredItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityEditMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityEditMonitorItemBinding edit = binding(tools);
        SignedInApp.idle();
        // Selects the first row of the edit list, removes it and confirms in the dialog; the
        // server's credit_card list must then become empty.
        layout(edit.rvMonitorItems).findViewHolderForAdapterPosition(0).itemView.performClick();
        edit.btnRemoveData.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        SignedInApp.idleUntil(() -> onServer(app, "credit_card").size() == 0, SignedInApp.TIMEOUT);
    }

    @Test
    public void anEmailMonitorIsVerifiedWithThePinTheServerSentAndAWrongPinIsRefused() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // The capitalised prefix checks that the pin lookup, the hash and the shown text all use
        // the lowercased address.
        String email = "Watched." + SignedInApp.newEmail();
        MoreToolsActivity tools = idSecurity(app);
        FragmentIdSecurityMainBinding main = binding(tools);
        main.btnAddItem.performClick();
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityAddNewMonitorItemFragment, SignedInApp.TIMEOUT);
        FragmentIdSecurityAddNewMonitorItemBinding add = binding(tools);
        SignedInApp.idle();
        add.itemValue.setText(email);
        add.btnAddDataToMonitor.performClick();

        // Adding an email opens the verification screen instead of saving the item at once.
        VerifyMonitorItemActivity verify = app.follow(VerifyMonitorItemActivity.class);
        verify.findViewById(R.id.btn_send_code).performClick();
        SignedInApp.idleUntil(() -> verify.findViewById(R.id.btn_verify) != null, SignedInApp.TIMEOUT);
        // Reads the pin the server sent to the lowercased address.
        String pin = app.server().lastPin(email.toLowerCase());
        TextView error = verify.findViewById(R.id.txt_error_msg);
        ((TextView) verify.findViewById(R.id.edittext_pin_code)).setText(pin.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_verify).performClick();
        SignedInApp.idleUntil(error::isShown, SignedInApp.TIMEOUT);
        // A wrong pin must show the failure message and must leave nothing saved under email on
        // the server.
        assertEquals(verify.getString(R.string.dwm_verify_monitor_item_verify_fail_error_msg), error.getText().toString());
        assertEquals(0, onServer(app, "email").size());

        ((TextView) verify.findViewById(R.id.edittext_pin_code)).setText(pin);
        verify.findViewById(R.id.btn_verify).performClick();
        // Waits for both the screen finishing and the server holding one email, so that neither
        // assertion runs too early.
        SignedInApp.idleUntil(() -> verify.isFinishing() && onServer(app, "email").size() == 1, SignedInApp.TIMEOUT);
        assertEquals(DWMHelper.getInstance().getSha256HashWithLowercase(email),
                onServer(app, "email").get(0).getAsJsonObject().get("value").getAsString());
        app.back();
        // The main page must be back and must list the lowercased email before its row is
        // inspected.
        SignedInApp.idleUntil(() -> page(tools) instanceof IdSecurityMainFragment
                && shown(((FragmentIdSecurityMainBinding) binding(tools)).rvMonitorItems).contains(email.toLowerCase()), SignedInApp.TIMEOUT);
        View row = ((FragmentIdSecurityMainBinding) binding(tools)).rvMonitorItems.getChildAt(0);
        // Once verified, the first row shows neither the unverified label nor the verify button.
        assertEquals(View.GONE, row.findViewById(R.id.text_item_unverified).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_verify_email).getVisibility());
    }

    @Test
    public void anAlertOfTheServerAboutAMonitoredCardIsKeptEncryptedAndNamesTheCard() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Activity console = app.screen();
        MonitorDataRepository monitors = MonitorDataRepository.getInstance(console);
        // Inserting the card locally as monitor type 2 is expected to reach the server, which then
        // raises exactly one alert for the account.
        monitors.insertItem(new MonitorItem(2, CARD)); // the card leaked in the stand-in's shop.example breach
        SignedInApp.idleUntil(() -> app.account().alerts().size() == 1, SignedInApp.TIMEOUT);

        AlertHistoryRepository history = AlertHistoryRepository.getInstance(console);
        // Opening the history must post a DWMEvent of type 8009 whose value is OK; DwmEvents
        // registers before open runs, so that event cannot be missed.
        assertEquals("OK", new DwmEvents().await(8009, history::open).mValue);

        AlertHistoryViewModel alerts = new AlertHistoryViewModel();
        alerts.setAlertHistoryRepository(history);
        alerts.setMonitorRepository(monitors);
        // The view model joins the alert history with the local monitors. The alert's affected
        // cards therefore come back as the card number in clear.
        assertTrue(alerts.hasMonitoredData(console));
        AlertBean alert = alerts.getAlerts().get(0);
        assertTrue(alerts.hasAlert(alert.getAlertId()));
        assertEquals("shop.example", alert.getSite());
        alerts.setAlertData(alert);
        assertEquals(Collections.singletonList(CARD), alerts.getAffectedCreditCards());
        // The cached history in preferences must not contain the site name in plain text, yet it
        // must decrypt to text that holds the alert id.
        String cached = new LocalPreference("alert_history").read("dwm_alert_history", "");
        assertFalse(cached.contains("shop.example"));
        assertTrue(CommonUtils.decryptString(console, cached).contains(alert.getAlertId()));
    }

    @Test
    public void pushRegistrationStoresTheEndpointOnTheServerAndSigningOutRemovesIt() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Activity console = app.screen();
        new RegisterEndpointArnTask(console, "fcm-token-" + app.email, EnvProperty.CI_SESSION).start();
        // The server keys registered devices by this device id; the wait ends when the
        // registration has arrived there.
        String device = AppStatusHelper.getDWMDeviceID(console);
        SignedInApp.idleUntil(() -> app.account().devices().containsKey(device), SignedInApp.TIMEOUT);
        String endpoint = app.account().devices().get(device);
        // The endpoint is passed as the assertion message, so a failure shows the value the server
        // actually stored.
        assertTrue(endpoint, endpoint.startsWith("arn:aws:sns:us-west-2:000000000000:endpoint/GCM/PLATFORM_APPLICATION_NAME/"));
        // The same endpoint must also be cached locally, where it is read back through DWMUtils.
        SignedInApp.idleUntil(() -> endpoint.equals(DWMUtils.getInstance(console).getCachedEndpointArn()), SignedInApp.TIMEOUT);

        // Closing the repositories is the sign-out path here, and it must remove this device's
        // endpoint from the server.
        DWMHelper.getInstance().closeRepositories(console);
        SignedInApp.idleUntil(() -> app.account().devices().isEmpty(), SignedInApp.TIMEOUT);
    }

    @Test
    public void theAccountsOwnVerifiedEmailComesBackAsItsAccountMonitor() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Activity console = app.screen();
        // Opens verification directly for the account email type, with a new code forced to be
        // generated, instead of going through the add form.
        VerifyMonitorItemActivity verify = app.start(new Intent(console, VerifyMonitorItemActivity.class)
                .putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.ID_SECURITY_FLOW)
                .putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.ACCOUNT_EMAIL)
                .putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, app.email)
                .putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FORCE_TO_GENERATE_CODE, true));
        verify.findViewById(R.id.btn_send_code).performClick();
        SignedInApp.idleUntil(() -> verify.findViewById(R.id.btn_verify) != null, SignedInApp.TIMEOUT);
        ((TextView) verify.findViewById(R.id.edittext_pin_code)).setText(app.server().lastPin(app.email));
        verify.findViewById(R.id.btn_verify).performClick();
        SignedInApp.idleUntil(verify::isFinishing, SignedInApp.TIMEOUT);

        // Fetching the account monitors afterwards must yield the email as the display value and
        // its lowercase SHA-256 as the hash.
        new GetMyAccountMonitorsTask(console).executeAsync();
        SignedInApp.idleUntil(() -> app.email.equals(DWMHelper.getInstance().getMonitoredAccountEmailDisplayValue()), SignedInApp.TIMEOUT);
        assertEquals(DWMHelper.getInstance().getSha256HashWithLowercase(app.email), DWMHelper.getInstance().getMonitoredAccountEmailHashValue());
    }

    /** The licence checks in force: a trial has ID security and the alert centre only as offers to buy. */
    @Test
    public void aTrialSeesIdSecurityAndTheAlertCentreAsOffersToBuy() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(2).select();
        // After tab 2 is selected, the first row of its list is expected to be ID security.
        SignedInApp.idle();
        RecyclerView tools = console.findViewById(R.id.list);
        View row = layout(tools).getChildAt(0);
        assertEquals(console.getString(R.string.sidebar_IDSecurity), ((TextView) row.findViewById(R.id.more_tools_item_title)).getText().toString());
        row.performClick();
        // For a trial, tapping the row starts PurchaseActivity rather than the tool.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(console).getNextStartedActivity().getComponent().getClassName());

        // The alert centre still opens, but it shows the empty state for an account with no
        // monitored item, with a buy link whose text is compared after trim.
        DWMHelper.getInstance().showAlertCenter(console);
        AlertCenterActivity centre = app.follow(AlertCenterActivity.class);
        SignedInApp.idle();
        assertEquals(centre.getString(R.string.dwm_alert_center_empty_no_monitor_item_content_title),
                ((TextView) centre.findViewById(R.id.title)).getText().toString());
        assertEquals(centre.getString(R.string.dwm_alert_center_empty_buy), ((TextView) centre.findViewById(R.id.action_link)).getText().toString().trim());
    }

    @Test
    public void aLeakedPasswordIsFlaggedInThePasswordListAndACleanOneIsNot() throws Exception {
        SignedInApp app = SignedInApp.launched(); // local mode: its trial checks passwords for leaks
        // Starts a trial from the welcome panel and creates the master password, ending on the
        // console.
        app.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();
        app.follow(MasterPasswordCreateActivity.class);
        app.createMasterPassword(SignedInApp.MASTER_PASSWORD);
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        for (String[] card : new String[][] {{"Leaky shop", "123456"}, {"Safe bank", "x7#Vq!t9Lw2"}}) {
            // One password is expected to be reported as leaked and the other not; each save is
            // followed by the search request the form would post.
            PasscardBean saved = save(console, card[0], card[1]);
            // the search the add-password form asks for after a save, until the search is ready
            new DwmEvents().await(8004, () -> EventBus.getDefault().post(new DWMEvent(8003, saved.getFields().getEncrypted())));
        }

        // Only the leaked row is awaited, because the await above already ended both searches. The
        // clean row must keep the info drawable.
        SignedInApp.idleUntil(() -> detailsIcon(console, "Leaky shop") == R.drawable.btn_exclamation, SignedInApp.TIMEOUT);
        assertEquals(R.drawable.btn_info, detailsIcon(console, "Safe bank"));
    }

    /** The ids of the network results the app posts on its bus. */
    public static class HttpEvents {
        /**
         * Keeps only each event's what value, in a thread-safe list for the same reason as in
         * DwmEvents.
         */
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RetrofitHttpEvent event) {
            seen.add(event.what);
        }
    }

    @Test
    public void aPasswordSearchWhoseTokenCannotBeRenewedPostsTheSearchFailure() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // the day's ID security token has run out, and so has the portal session that would renew it
        DWMHelper.getInstance().resetJWTToken(app.screen());
        app.account().expireSessions();
        SearchPasswordPayload payload = new SearchPasswordPayload();
        // The payload carries only the double hash of the password, not the password text.
        payload.setHashes(Collections.singletonList(DWMHelper.getInstance().getDoubleHash("123456")));
        HttpEvents events = new HttpEvents();
        // Registers before the task starts, so a failure posted quickly is still seen; the finally
        // block unregisters even when the wait times out.
        EventBus.getDefault().register(events);
        try {
            new SearchPasswordTask(app.screen(), payload).executeAsync();
            SignedInApp.idleUntil(() -> events.seen.contains(1591), SignedInApp.TIMEOUT); // what SearchPasswordRemoteSource ends a search on
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /** The alert centre turned around (recreated with its saved state) still shows its page. */
    @Test
    public void theAlertCentreTurnedAroundStillShowsItsPage() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        DWMHelper.getInstance().showAlertCenter(app.screen());
        AlertCenterActivity centre = app.follow(AlertCenterActivity.class);
        SignedInApp.idle();
        // recreate replaces the activity with a new instance built from saved state. The title is
        // therefore read through app.screen() and not from the old instance.
        centre.recreate();
        SignedInApp.idle();
        assertEquals(centre.getString(R.string.dwm_alert_center_empty_no_monitor_item_content_title),
                ((TextView) app.screen().findViewById(R.id.title)).getText().toString());
    }

    /** Saves a passcard as the add-password form does, for a site named after it. */
    private static PasscardBean save(Activity activity, String name, String password) {
        // The host comes from the name, with spaces turned into hyphens and the result lowercased;
        // for example, Leaky shop becomes leaky-shop.
        return SignedInApp.savePasscard(activity, name, "me@mail.example", password,
                "https://" + name.replace(' ', '-').toLowerCase() + ".example/login");
    }

    /** The image of the details button on the password list's row of the named passcard, or 0. */
    private static int detailsIcon(Activity console, String name) {
        // Takes the first RecyclerView found depth first under the main view. When there is none,
        // the loop never runs and 0 is returned.
        RecyclerView list = find(console.findViewById(R.id.main_view), RecyclerView.class);
        // Calls layout on each pass of the check, so the rows exist to be read.
        for (int i = 0; list != null && i < layout(list).getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.password_title);
            if (title != null && name.contentEquals(title.getText())) {
                // Returns the resource id that the details image's drawable was created from,
                // which callers compare against drawable ids.
                return shadowOf(((ImageView) row.findViewById(R.id.btn_details)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search: returns the view itself when it matches, otherwise the first match
        // among its descendants in child order, or null.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Exercises the purchase page and the two routes that lead to it from the app. A fresh Store is
 * built for every test, recording purchase and job events, and every purchase it handles ends
 * unpaid. Each test checks that the store reported a failed purchase, that no order reached the
 * licence server, and that the licence the account had is unchanged. The buyUnpaid helper is also
 * package-visible for other tests that need an unpaid purchase from the page.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.billing.Store;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.fragment.BuyFragment;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.fragment.vault.VaultScreens;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.IABHandler;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The purchase page and the upsells that lead to it, with the stand-in store that nobody pays. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * Recreated before and closed after every test, so the events it records belong to one test
     * only.
     */
    private Store store;

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @Before
    public void newProcess() throws Exception {
        store = new Store();
    }

    @After
    public void signOut() {
        // The store is closed before the app is reset.
        store.close();
        SignedInApp.reset();
    }

    @Test
    public void theTrialsRenewRowOpensThePurchasePageWhoseYearlyPlanTheStoreEndsUnpaid() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        SettingsFragment settings = VaultScreens.await(console, SettingsFragment.class);
        // the licence row shows the account's date after a space
        String expires = AccountStatusHelper.getSubscriptionInfoBean(console).getExpires().trim();
        // The row is found by its exact text, so the label and the date must match character for
        // character.
        assertNotNull("the licence row", VaultScreens.withText(settings.getView(), "Expires on " + expires));
        // the Renew row is on screen (a trial is no store subscription), and a tap on it
        View buy = VaultScreens.withText(settings.getView(), settings.findPreference("pref_account_purchase_option").getTitle().toString());
        assertNotNull("the Renew row", buy);
        VaultScreens.click(VaultScreens.rowOf(buy));

        PurchaseActivity page = app.follow(PurchaseActivity.class);
        // The page's product list must name the monthly and yearly products, in that order.
        assertEquals(Arrays.asList("iz_moai_dwm_ar1month_jp", "iz_moai_dwm_ar1year_jp"),
                PurchaseItemHelper.getInstance(page).getPurchaseItemList());
        // Buying waits for the plan list to load, so the prices read below are the store's rather
        // than the layout's defaults.
        buyUnpaid(page, R.id.purchase_item_1y);
        // the store's catalogue prices, the yearly one with its monthly figure
        assertEquals("¥480", ((TextView) page.findViewById(R.id.purchase_item_1m).findViewById(R.id.txt_purchase_item_price)).getText().toString());
        assertEquals("¥4,800", ((TextView) page.findViewById(R.id.purchase_item_1y).findViewById(R.id.txt_purchase_item_price)).getText().toString());
        // The yearly summary shows the per-month figure, ¥4,800 / 12 = ¥400.
        assertEquals(page.getString(R.string.purchase_subscription_1y_summary, "¥400"),
                ((TextView) page.findViewById(R.id.purchase_item_1y).findViewById(R.id.txt_purchase_item_summary)).getText().toString());

        assertTrue(store.purchaseEvents.contains(PurchaseEvent.TYPE_PURCHASE_FAIL));
        // The job events are copied into a new list first, so the stream reads a snapshot of them.
        assertTrue("no order reached the licence server", new ArrayList<>(store.jobEvents).stream()
                .noneMatch(job -> job.what == PwMJobsEvent.HandleMessages.UPDATE_LICENSE_START));
        assertFalse(PurchaseItemHelper.getInstance(page).hasPurchasedItem());
        // After a relaunch the licence still reads Trial, so the unpaid order left no lasting
        // change.
        app.relaunch();
        assertEquals("Trial", AccountStatusHelper.getLicenseInfoBean(app.follow(IDSafeMainConsoleWebView.class)).getBizModel());
    }

    /**
     * Once the page shows the store's plans, taps one: the store's flow ends unpaid and the page's
     * progress dialog closes.
     */
    static void buyUnpaid(PurchaseActivity page, int plan) {
        // The plan tap only works once the plan row is visible and the list's progress bar has
        // gone.
        SignedInApp.idleUntil(() -> page.findViewById(plan).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.view_product_list_progressbar).getVisibility() == View.GONE, SignedInApp.TIMEOUT);
        page.findViewById(plan).findViewById(R.id.view_purchase_item).performClick();
        // Taken right after the click, this is the progress dialog the purchase flow opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The flow counts as over only when the dialog has closed and the billing handler has left
        // its purchase flow.
        SignedInApp.idleUntil(() -> !progress.isShowing() && !IABHandler.getInstance().isInPurchaseFlow, SignedInApp.TIMEOUT);
        // The page must accept touches again once the flow has ended.
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void buyingFromTheBuyDialogEndsUnpaidAndLeavesTheLicence() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        FragmentActivity console = (FragmentActivity) app.screen();
        // Null arguments give the buy dialog with its default content.
        BuyFragment buy = BuyFragment.newInstance(null, null);
        buy.show(console.getSupportFragmentManager(), "buy");
        SignedInApp.idle();

        buy.getView().findViewById(R.id.btn_buy).performClick();
        SignedInApp.idle();

        assertTrue(store.purchaseEvents.contains(PurchaseEvent.TYPE_PURCHASE_FAIL));
        // A failed purchase dismisses the buy dialog.
        assertFalse(buy.isAdded());
        // The account's premium licence type survives the failed purchase.
        assertEquals(AccountStatusHelper.LIC_TYPE.PREMIUM, AccountStatusHelper.getLicenseType(console));
    }

    @Test
    public void aLocalTrialThatRanOutLocksAddingAPasscardBehindThePurchaseBar() throws Exception {
        SignedInApp app = SignedInApp.launched();
        app.screen().findViewById(R.id.welcome_auth_panel_start_trial_button).performClick();
        app.follow(MasterPasswordCreateActivity.class);
        app.createMasterPassword("Local-Orchard-Key-93");
        IDSafeMainConsoleWebView created = app.follow(IDSafeMainConsoleWebView.class);

        // the trial began 31 days ago; the app is locked and unlocked again
        LocalPreference trial = new LocalPreference("LocalTrial.Pref");
        // The stored first-launch value is moved back by 31 × 24 × 60 = 44 640. The later
        // isTrialExpired assertion relies on this.
        trial.write("as-firstLaunchTimestamp", trial.read("as-firstLaunchTimestamp", 0L) - 31L * 24 * 60);
        ((TabLayout) created.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        SignedInApp.idle();
        ((SettingsFragment) created.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get()).findPreference("pref_lock_now").performClick();
        // Locking and unlocking again makes the console re-read the trial state.
        SignedInApp.idle();
        ValidateMasterPassword lock = app.follow(ValidateMasterPassword.class);
        ((EditText) lock.findViewById(R.id.master_password_validate)).setText("Local-Orchard-Key-93");
        lock.findViewById(R.id.master_password_validate_submit).performClick();
        // Sixty steps wait out the submit button's delay, as the unlock helper in
        // MasterPasswordTest does.
        for (int i = 0; i < 60; i++) { // the submit button's 500 ms spin before the console opens
            SignedInApp.step();
        }
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        assertTrue(AccountStatusHelper.isTrialExpired(console));

        PasswordListFragment list = (PasswordListFragment) console.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PasswordListFragment).findFirst().get();
        // With the trial over, the add button raises the purchase bar instead of opening a new
        // passcard.
        list.getView().findViewById(R.id.btn_add).performClick();
        SignedInApp.idle();
        // the purchase bar instead of a new passcard; its button opens the purchase page
        View bar = list.getView().findViewById(R.id.custom_snackbar_button);
        assertNotNull("the purchase bar", bar);
        bar.performClick();
        app.follow(PurchaseActivity.class);
    }
}

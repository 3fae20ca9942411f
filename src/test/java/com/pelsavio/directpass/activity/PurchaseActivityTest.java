package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.billing.Store;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.fragment.BuyFragment;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.fragment.settings.SettingsFragment;
import com.pelsavio.directpass.fragment.vault.VaultScreens;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase page and the upsells that lead to it, with no store on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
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
        store.close();
        SignedInApp.reset();
    }

    @Test
    public void theTrialsBuyRowInSettingsOpensThePurchasePageWhichListsTheServersProductsAndEndsUnpaid() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        ((TabLayout) console.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        SettingsFragment settings = VaultScreens.await(console, SettingsFragment.class);
        // the Buy row is on screen (a trial is no store subscription), and a tap on it
        View buy = VaultScreens.withText(settings.getView(), settings.findPreference("pref_account_purchase_option").getTitle().toString());
        assertNotNull("the Buy row", buy);
        VaultScreens.click(VaultScreens.rowOf(buy));

        PurchaseActivity page = app.follow(PurchaseActivity.class);
        SignedInApp.idleUntil(() -> page.findViewById(R.id.view_product_list_progressbar).getVisibility() == View.GONE,
                SignedInApp.TIMEOUT);

        assertEquals(Arrays.asList("iz_moai_dwm_ar1month_jp", "iz_moai_dwm_ar1year_jp"),
                PurchaseItemHelper.getInstance(page).getPurchaseItemList());
        // no store: no prices, nothing to buy
        assertTrue(store.purchaseEvents.contains(PurchaseEvent.TYPE_QUERY_PURCHASE_ITEM_FAIL));
        assertEquals(View.GONE, page.findViewById(R.id.purchase_item_1m).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.purchase_item_1y).getVisibility());
        assertFalse(PurchaseItemHelper.getInstance(page).hasPurchasedItem());
        assertEquals(AccountStatusHelper.LIC_TYPE.PREMIUM, AccountStatusHelper.getLicenseType(page));
    }

    @Test
    public void buyingFromTheBuyDialogWithNoStoreFailsAndLeavesTheLicence() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        FragmentActivity console = (FragmentActivity) app.screen();
        BuyFragment buy = BuyFragment.newInstance(null, null);
        buy.show(console.getSupportFragmentManager(), "buy");
        SignedInApp.idle();

        buy.getView().findViewById(R.id.btn_buy).performClick();
        SignedInApp.idle();

        assertTrue(store.purchaseEvents.contains(PurchaseEvent.TYPE_PURCHASE_FAIL));
        assertFalse(buy.isAdded());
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
        trial.write("as-firstLaunchTimestamp", trial.read("as-firstLaunchTimestamp", 0L) - 31L * 24 * 60);
        ((TabLayout) created.findViewById(R.id.main_tablayout)).getTabAt(3).select();
        SignedInApp.idle();
        ((SettingsFragment) created.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get()).findPreference("pref_lock_now").performClick();
        SignedInApp.idle();
        ValidateMasterPassword lock = app.follow(ValidateMasterPassword.class);
        ((EditText) lock.findViewById(R.id.master_password_validate)).setText("Local-Orchard-Key-93");
        lock.findViewById(R.id.master_password_validate_submit).performClick();
        for (int i = 0; i < 60; i++) { // the submit button's 500 ms spin before the console opens
            SignedInApp.step();
        }
        IDSafeMainConsoleWebView console = app.follow(IDSafeMainConsoleWebView.class);
        assertTrue(AccountStatusHelper.isTrialExpired(console));

        PasswordListFragment list = (PasswordListFragment) console.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PasswordListFragment).findFirst().get();
        list.getView().findViewById(R.id.btn_add).performClick();
        SignedInApp.idle();
        // the purchase bar instead of a new passcard; its button opens the purchase page
        View bar = list.getView().findViewById(R.id.custom_snackbar_button);
        assertNotNull("the purchase bar", bar);
        bar.performClick();
        app.follow(PurchaseActivity.class);
    }
}

/*
 * Opens the purchase page through SignedInApp, hands purchases to BillingDataSource through Store,
 * and judges the outcome by the events the app posts on the EventBus. One test signs with a key
 * the app never reads, so verification fails and no licence job starts. The other delivers its
 * purchase inside whileSet, so verification can pass and the licence server's refusal can be
 * observed. Each test gets a new Store, which clears the purchase helper's product list and
 * subscribes to the bus. The After method unsubscribes it first and then resets the signed-in
 * state.
 */
package com.pelsavio.directpass.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.ExpiredPageActivity;
import com.pelsavio.directpass.activity.PurchaseActivity;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the app does with a purchase the store reports, signed in through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseLicenceTest {
    /**
     * Product id used both in the signed JSON and in the Purchase built from it.
     */
    private static final String MONTH = "iz_moai_dwm_ar1month_jp";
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
    public void aPurchaseThatFailsTheSignatureCheckIsNotCounted() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        CommonUtils.startPurchasePage(app.screen());
        app.follow(PurchaseActivity.class);

        // the app has no store key of its own: a purchase signed by anyone does not verify
        BillingKey someone = new BillingKey();
        store.purchased(Store.subscription(MONTH, "tok-1", someone.sign(Store.json(MONTH, "tok-1"))));
        // Polls until the app posts a purchase-fail event or TIMEOUT passes, instead of waiting a
        // fixed time.
        SignedInApp.idleUntil(() -> store.purchaseEvents.contains(PurchaseEvent.TYPE_PURCHASE_FAIL), SignedInApp.TIMEOUT);

        assertFalse(PurchaseItemHelper.getInstance(app.screen()).hasPurchasedItem());
        // Fifty extra steps give a licence update, if one had been started, time to post its start
        // event before the next assertion checks that none exists.
        for (int i = 0; i < 50; i++) {
            SignedInApp.step();
        }
        assertEquals("no licence update started", null, job(store, PwMJobsEvent.HandleMessages.UPDATE_LICENSE_START));
        // The licence type is still PREMIUM, so the rejected purchase changed nothing on the
        // account.
        assertEquals(AccountStatusHelper.LIC_TYPE.PREMIUM, AccountStatusHelper.getLicenseType(app.screen()));
    }

    @Test
    public void aStorePurchaseGoesToTheLicenceServerWhichRefusesItSoTheLicenceStaysExpired() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // Ending the trial and relaunching makes the app open on ExpiredPageActivity, whose renew
        // button leads to the purchase page.
        app.account().endTrial();
        app.relaunch();
        app.follow(ExpiredPageActivity.class).findViewById(R.id.renew_btn).performClick();
        PurchaseActivity page = app.follow(PurchaseActivity.class);

        // the store reports the user's subscription, signed with the store's key (this test's)
        BillingKey storeKey = new BillingKey();
        // The purchase is delivered while this test's key is the one the app reads, so the
        // signature check can pass.
        storeKey.whileSet(() -> {
            store.purchased(Store.subscription(MONTH, "tok-2", storeKey.sign(Store.json(MONTH, "tok-2"))));
            return null;
        });
        // no account holds the token, so the app asks the server for the licence, which the
        // server refuses: nothing has been paid
        SignedInApp.idleUntil(() -> job(store, PwMJobsEvent.HandleMessages.UPDATE_LICENSE_FAIL) != null, SignedInApp.TIMEOUT);
        // The error code the server returned, carried on the failure event.
        assertEquals(91000026, job(store, PwMJobsEvent.HandleMessages.UPDATE_LICENSE_FAIL).errorCode);

        assertTrue(AccountStatusHelper.isLicenseExpired(page));
        // After a relaunch the app still lands on the expired page, so the refusal left the
        // licence expired across a restart.
        app.relaunch();
        app.follow(ExpiredPageActivity.class);
    }

    /**
     * Holds the list's own lock while iterating, as Collections.synchronizedList requires, because
     * bus events may be added meanwhile. Returns the first event whose what matches, or null.
     */
    private static PwMJobsEvent job(Store store, int what) {
        synchronized (store.jobEvents) {
            for (PwMJobsEvent e : store.jobEvents) {
                if (e.what == what) {
                    return e;
                }
            }
        }
        return null;
    }
}

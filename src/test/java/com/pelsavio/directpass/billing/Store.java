/*
 * Records the type of each PurchaseEvent and every PwMJobsEvent posted on the default EventBus, in
 * synchronized lists that tests poll. Purchases reach BillingDataSource as an OK
 * onPurchasesUpdated callback. A Store must be built before the purchase flow starts and closed
 * afterwards, because it stays registered on the process-wide bus until close.
 */
package com.pelsavio.directpass.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.phone.TrendApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * What the store (Play Billing) would tell the app, as a test's own calls, and what the app posts
 * back on its event bus. The purchase helper's product list (static, so SignedInApp's reset
 * leaves it) is cleared first, so each test's purchase page asks for it as a new process would.
 */
public final class Store {
    /**
     * Synchronized because bus events can arrive on threads other than the test's; iterate only
     * while holding the list's lock.
     */
    public final List<Integer> purchaseEvents = Collections.synchronizedList(new ArrayList<>());
    public final List<PwMJobsEvent> jobEvents = Collections.synchronizedList(new ArrayList<>());

    public Store() throws Exception {
        PurchaseItemHelper helper = PurchaseItemHelper.getInstance(TrendApplication.getContext());
        if (EventBus.getDefault().isRegistered(helper)) {
            EventBus.getDefault().unregister(helper);
        }
        helper.clearAll();
        // EventBus rejects registering the same object twice, so each Store instance registers
        // exactly once, here.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onPurchaseEvent(PurchaseEvent event) {
        purchaseEvents.add(event.getType());
    }

    @Subscribe
    public void onPwMJobsEvent(PwMJobsEvent event) {
        jobEvents.add(event);
    }

    /** A subscription the store reports bought (not yet acknowledged), with the given signature. */
    public static Purchase subscription(String sku, String token, String signature) throws Exception {
        return new Purchase(json(sku, token), signature);
    }

    /**
     * The order id embeds the token, so each token gives a distinct order: "tok-1" yields
     * "GPA.3301-tok-1". A signature must be made over exactly this string to match the Purchase
     * built from it.
     */
    public static String json(String sku, String token) {
        return "{\"orderId\":\"GPA.3301-" + token + "\",\"packageName\":\"com.pelsavio.directpass\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"autoRenewing\":true,\"acknowledged\":false}";
    }

    /** The store's answer to a finished purchase flow, as Play Billing delivers it. */
    public void purchased(Purchase purchase) {
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Calls the listener directly with one purchase, as a finished purchase flow would,
        // without any BillingClient connection.
        BillingDataSource.getInstance().onPurchasesUpdated(ok, Collections.singletonList(purchase));
    }

    /**
     * Call after each test, so events from later tests do not pile up in this instance.
     */
    public void close() {
        EventBus.getDefault().unregister(this);
    }
}

package com.pelsavio.directpass.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.pelsavio.directpass.billing.BillingDataSource;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.misc.MyLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

/**
 * The app's entry to in-app billing, over BillingDataSource (Play Billing). The first call with a
 * Context or Activity sets the store up with the SKUs of PurchaseItemHelper; calls made before the
 * store has answered find it not ready and do nothing (a SKU query then reports
 * TYPE_QUERY_PURCHASE_ITEM_FAIL, a purchase TYPE_PURCHASE_FAIL). While a page that queried or
 * launched a purchase is shown, the store refreshes purchases each time it resumes; dispose()
 * ends that. isInPurchaseFlow is true from a launched purchase flow until the store reports the
 * flow over without a purchase.
 */
public class IABHandler {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IABHandler.class), "[IAB] ");

    public static final int REQUEST_PURCHASE_CODE = 1049;

    private static IABHandler sInstance;

    public boolean isInPurchaseFlow = false;

    private final BillingDataSource mStore = BillingDataSource.getInstance();
    private boolean mSetUp = false;
    private Lifecycle mObservedLifecycle;

    public static synchronized IABHandler getInstance() {
        if (sInstance == null) {
            sInstance = new IABHandler();
        }
        return sInstance;
    }

    /** Runs on the main thread (the store's LiveData are set there). */
    private void setUp(Context context) {
        if (mSetUp) {
            return;
        }
        mSetUp = true;
        PurchaseItemHelper helper = PurchaseItemHelper.getInstance(context.getApplicationContext());
        mStore.setupBilling((Application) context.getApplicationContext(), helper.getKnownIapSkus(), helper.getKnownSubsSkus(), null);
        mStore.getBillingFlowInProcess().observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean inProcess) {
                if (inProcess != null && !inProcess) {
                    isInPurchaseFlow = false;
                }
            }
        });
    }

    private void observe(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            dispose();
            mObservedLifecycle = ((LifecycleOwner) activity).getLifecycle();
            mObservedLifecycle.addObserver(mStore);
        }
    }

    public void querySKUDetails(Context context, ArrayList<String> skus) {
        Log.info("querySKUDetails: " + skus);
        setUp(context);
        if (!mStore.checkSetupDone("querySKUDetails")) {
            EventBus.getDefault().post(new PurchaseEvent(PurchaseEvent.TYPE_QUERY_PURCHASE_ITEM_FAIL, null));
            return;
        }
        mStore.querySkuDetailsAsync();
    }

    /**
     * The store's purchases of the given SKUs (subscriptions and in-app items each asked of their
     * own type); empty while the store is not ready.
     */
    public List<Purchase> queryPurchaseItem(Activity activity, ArrayList<String> skus) {
        setUp(activity);
        observe(activity);
        List<Purchase> purchases = new LinkedList<>();
        if (skus == null || !mStore.checkSetupDone("queryPurchaseItem")) {
            return purchases;
        }
        List<String> subs = new ArrayList<>();
        List<String> inapp = new ArrayList<>();
        for (String sku : skus) {
            (CommonUtils.isSUBSPurchaseItem(sku) ? subs : inapp).add(sku);
        }
        if (!subs.isEmpty()) {
            purchases.addAll(mStore.getPurchases(subs.toArray(new String[0]), "subs"));
        }
        if (!inapp.isEmpty()) {
            purchases.addAll(mStore.getPurchases(inapp.toArray(new String[0]), "inapp"));
        }
        return purchases;
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        launch(activity, sku);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku) {
        launch(activity, sku);
    }

    private void launch(Activity activity, String sku) {
        Log.info("Launch purchase flow: " + sku);
        setUp(activity);
        observe(activity);
        if (!mStore.checkSetupDone("launchPurchaseFlow") || !mStore.getAvailableSkus().containsKey(sku)) {
            Log.error("Purchase not possible: store not ready or unknown SKU " + sku);
            EventBus.getDefault().post(new PurchaseEvent(PurchaseEvent.TYPE_PURCHASE_FAIL, null));
            return;
        }
        isInPurchaseFlow = true;
        mStore.launchBillingFlow(activity, sku);
    }

    public void consumeAsync(Context context, Purchase purchase) {
        if (purchase == null || !mStore.checkSetupDone("consumeAsync")) {
            return;
        }
        mStore.consumeInappPurchase(purchase.getSkus().get(0));
    }

    public void acknowledgePurchase(Purchase purchase) {
        if (purchase == null || !mStore.checkSetupDone("acknowledgePurchase")) {
            return;
        }
        mStore.acknowledgePurchase(purchase);
    }

    /** Stops following the page that last queried or launched a purchase. */
    public void dispose() {
        if (mObservedLifecycle != null) {
            mObservedLifecycle.removeObserver(mStore);
            mObservedLifecycle = null;
        }
    }
}

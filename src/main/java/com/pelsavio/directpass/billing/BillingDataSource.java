/*
 * Singleton bridge between the app and the Play Billing client: it connects with
 * exponential-backoff retries, keeps one SkuDetails LiveData and one purchase-state LiveData per
 * known SKU, and routes purchases into the app's license and tracking code. setupBilling must run
 * first, because it stores the SKU lists, builds the client, starts the connection and fills both
 * LiveData maps that the later lookups read. Once setup finishes, SKU details and purchases are
 * queried. Details land in onSkuDetailsResponse, while refreshed purchases and OK results from
 * onPurchasesUpdated after launchBillingFlow go through processPurchaseList. That method checks
 * signatures, updates SKU states, consumes or verifies purchases and hands them to license
 * updates, reporting outcomes as EventBus PurchaseEvents with numeric codes.
 */
package com.pelsavio.directpass.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.LocalModeIABPurchased;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own listener for purchase updates, connection state and SKU detail responses, and as
 * a lifecycle observer whose resume hook refreshes purchases; the same instance is passed to the
 * client builder, to startConnection and to both querySkuDetailsAsync calls.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(BillingDataSource.class), "[IAB] ");
    private static final String TAG = "[IAB]" + BillingDataSource.class.getSimpleName();

    /* Get a new fresh SkuDetails list at most 4 hours */
    private static final long SKU_DETAILS_REQUERY_TIME = 4 * 60 * 60 * 1000L;

    /* Reconnect delay: starts at 1 second, doubles on each retry, capped at 15 minutes */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;

    /**
     * Application context from TrendApplication, captured once in the constructor and passed to
     * the helpers, trackers, toast and analytics calls below.
     */
    private Context appContext;
    /* Created with double-checked locking in getInstance(); volatile to ensure proper inter-thread writes */
    private volatile static BillingDataSource sInstance;
    /**
     * Built in setupBilling; the methods that call it assume setupBilling has already run.
     */
    private BillingClient billingClient;
    /**
     * Set true only in onBillingSetupFinished with an OK code and set back to false on disconnect;
     * resume and checkSetupDone read it.
     */
    private boolean billingSetupComplete = false;
    /**
     * Bound to the main looper, so the delayed reconnect attempts run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Current reconnect delay; it is doubled after each scheduled retry and reset to the start
     * value after a successful setup.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    // known inapp SKUs, or empty list
    private List<String> knownInappSKUs;
    // known subscription SKUs, or empty list
    private List<String> knownSubscriptionSKUs;
    // known consumable inapp SKUs, or empty list
    private Set<String> knownAutoConsumeSKUs;

    /**
     * Observe skuDetails live data.
     * Update the value by making a query to google play
     */
    private final Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveDataMap = new HashMap<>();
    /**
     * Purchase state per known SKU, filled in the same loop as skuDetailsLiveDataMap; a SKU
     * missing from this map is logged as unknown by the state setters and processPurchaseList.
     */
    private final Map<String, MutableLiveData<SkuState>> skuStateMap = new HashMap<>();

    // Purchases currently being consumed, so a purchase isn't consumed twice
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();
    /**
     * Emits a purchase's SKU list once it has been acknowledged or consumed; exposed through
     * observeNewPurchases.
     */
    private final SingleMediatorLiveEvent<List<String>> newPurchase = new SingleMediatorLiveEvent<>();
    /**
     * Emits a purchase's SKU list after a successful consume; exposed through
     * observeConsumedPurchases.
     */
    private final SingleMediatorLiveEvent<List<String>> purchaseConsumed = new SingleMediatorLiveEvent<>();
    /**
     * Set true after a successful launchBillingFlow and set false by onPurchasesUpdated on every
     * outcome except OK with a non-null list; while it is true, resume skips refreshing purchases.
     */
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>();

    /**
     * Elapsed-realtime stamp of the last SKU details query. Starting at minus four hours makes the
     * first activation always requery: at elapsed time 10,000 ms the difference is 10,000 +
     * 14,400,000 ms, which is above the 14,400,000 ms limit.
     */
    private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static BillingDataSource getInstance() {
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object; only the context is captured
     * here, and the client and the SKU maps stay empty until setupBilling.
     */
    private BillingDataSource() {
        Log.info("Initializing BillingDataSource: c'tor()");
        appContext = TrendApplication.getContext();
    }

    /**
     * Must be called before the other billing methods, and on the main thread because
     * initializeLiveData uses setValue. Null SKU arrays become empty lists, so the later loops
     * over them never see null.
     */
    public void setupBilling(@NonNull Application application, String[] knownInappSKUs, String[] knownSubscriptionSKUs, String[] autoConsumeSKUs)
    {
        Log.info("Initializing BillingDataSource: setupBilling()");
        // Arrays.asList gives a fixed-size list backed by the caller's array.
        this.knownInappSKUs = (knownInappSKUs == null) ? new ArrayList<>() : Arrays.asList(knownInappSKUs);
        this.knownSubscriptionSKUs = (knownSubscriptionSKUs == null) ? new ArrayList<>() : Arrays.asList(knownSubscriptionSKUs);

        // Copied into a HashSet so processPurchaseList can test each SKU's consumability by
        // lookup.
        this.knownAutoConsumeSKUs = new HashSet<>();
        if (autoConsumeSKUs != null) {
            this.knownAutoConsumeSKUs.addAll(Arrays.asList(autoConsumeSKUs));
        }

        // Create a new BillingClient.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        Log.info("Started connection");
        // The connection result arrives asynchronously in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this);

        // Fills the per-SKU maps that getSkuTitle, canPurchase, launchBillingFlow and the billing
        // callbacks look up.
        initializeLiveData();
    }

    private void initializeLiveData() {
        Log.debug("Initializing LiveData...");
        addSkuLiveData(knownInappSKUs);
        addSkuLiveData(knownSubscriptionSKUs);

        // Default false
        billingFlowInProcess.setValue(false);
    }

    /**
     * For each SKU, registers a state LiveData and a details LiveData whose onActive starts a
     * details query when the last response is more than four hours old. A repeated SKU replaces
     * its earlier entries.
     */
    private void addSkuLiveData(List<String> skuList) {
        for (String skuId : skuList) {
            MutableLiveData<SkuState> skuState = new MutableLiveData<>();
            MutableLiveData<SkuDetails> liveData = new MutableLiveData<SkuDetails>() {
                @Override
                protected void onActive() {
                    // The stamp is set before the query starts, so several details LiveData
                    // becoming active together trigger only one round of queries;
                    // onSkuDetailsResponse later overwrites it with the response time, or rewinds
                    // it on failure so the next activation retries.
                    if (SystemClock.elapsedRealtime() - skuDetailsResponseTime > SKU_DETAILS_REQUERY_TIME) {
                        skuDetailsResponseTime = SystemClock.elapsedRealtime();
                        Log.debug("Skus not fresh, requerying");
                        querySkuDetailsAsync();
                    }
                }
            };
            // Both maps receive an entry for every SKU in the same step, so a SKU found in one map
            // is also found in the other.
            skuStateMap.put(skuId, skuState);
            skuDetailsLiveDataMap.put(skuId, liveData);
        }
    }

    /**
     * Per-SKU purchase state: unpurchased, pending, purchased but not yet acknowledged, or
     * purchased and acknowledged. isPurchased is true only for the last one, and canPurchase
     * requires unpurchased or no state yet.
     */
    private enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Guard that logs the calling method's name and returns false until setup has completed.
     */
    public boolean checkSetupDone(String inMethodName) {
        if (!isBillingSetupComplete()) {
            Log.error("Illegal state for operation (" + inMethodName + "): IAB helper is not set up.");
            return false;
        }

        return true;
    }

    public boolean isBillingSetupComplete()
    {
        return billingSetupComplete;
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchase Purchase to be acknowledged.
     */
    public void acknowledgePurchase(Purchase purchase) {
        Log.info("Acknowledge purchase: " + purchase);
        // Acknowledges by purchase token. On an OK result, every SKU of the purchase moves to
        // SKU_STATE_PURCHASED_AND_ACKNOWLEDGED and the SKU list is emitted on newPurchase; on any
        // other result nothing further happens.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(params, ackPurchaseResult -> {
            // 0 = OK
            if (ackPurchaseResult.getResponseCode() == 0)
            {
                Log.debug("Purchase acknowledged.");
                for (String sku : purchase.getSkus()) {
                    setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                }
                newPurchase.postValue(purchase.getSkus());
            }
        });
    }

    /**
     * Consumes a purchase by token. On success its SKUs return to SKU_STATE_UNPURCHASED so they
     * can be bought again, and the SKU list is emitted on both purchaseConsumed and newPurchase.
     */
    private void consumePurchase(@NonNull Purchase purchase)
    {
        Log.debug("Consuming purchase: " + purchase);

        // weak check to make sure we're not already consuming the sku
        if (purchaseConsumptionInProcess.contains(purchase)) {
            // already consuming
            Log.debug("Already consuming purchase: " + purchase);
            return;
        }

        // Added before the asynchronous call, so a second call with an equal Purchase made while
        // consumption is running returns early.
        purchaseConsumptionInProcess.add(purchase);
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, (result, purchaseToken) -> {
            // Removed before the result is checked, so a failed consumption leaves the purchase
            // free to be consumed on a later pass.
            purchaseConsumptionInProcess.remove(purchase);
            // 0 = OK
            if (result.getResponseCode() == 0)
            {
                Log.debug("Consumption successful. Delivering entitlement.");

                purchaseConsumed.postValue(purchase.getSkus());

                // Update the SKUs state
                for (String sku : purchase.getSkus()) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
                // Since consumption successful, allow listeners to be notified
                newPurchase.postValue(purchase.getSkus());
            } else {
                // Handle error response codes.
                Log.error("Error while consuming: " + result.getDebugMessage());
            }
            Log.debug("End consumption flow.");
        });
    }

    /**
     * Looks up the current inapp purchases and consumes the first one that contains the SKU; the
     * return inside the callback skips the not-found log. A failed query also reaches that log
     * after reporting its own error.
     */
    public void consumeInappPurchase(@NonNull String sku) {
        Log.info("Consuming purchase from SKU: " + sku);
        billingClient.queryPurchasesAsync("inapp", (br, purchasesList) -> {
            if (br.getResponseCode() != 0) {
                Log.error("Problem getting purchases: " + br.getDebugMessage());
            } else {
                for (Purchase purchase : purchasesList) {
                    for (String purchaseSku : purchase.getSkus()) {
                        // Consume the first purchase that's available with the SKU.
                        if (purchaseSku.equals(sku)) {
                            consumePurchase(purchase);
                            return;
                        }
                    }
                }
            }

            // If we've gotten this far, we were unsuccessful in finding the sku, log the error.
            Log.error("Unable to consume SKU: " + sku + " Sku not found.");
        });
    }

    /**
     * SkuDetails for all known SKUs.
     */
    public final Map<String, MutableLiveData<SkuDetails>> getAvailableSkus()
    {
        // Returns the live map itself, so callers see, and can alter, the same entries the billing
        // callbacks update.
        return skuDetailsLiveDataMap;
    }

    /**
     * Maps the SKU's details LiveData to its title. The result stays empty until
     * onSkuDetailsResponse posts details, and observing it activates the source, which can start a
     * fresh details query.
     */
    public final LiveData<String> getSkuTitle(String productId) {
        MutableLiveData<SkuDetails> data = skuDetailsLiveDataMap.get(productId);
        return Transformations.map(data, SkuDetails::getTitle);
    }

    public final LiveData<String> getSkuPrice(String productId) {
        MutableLiveData<SkuDetails> data = skuDetailsLiveDataMap.get(productId);
        // Works like getSkuTitle but maps to the formatted price string.
        return Transformations.map(data, SkuDetails::getPrice);
    }

    public final LiveData<String> getSkuDescription(String productId) {
        MutableLiveData<SkuDetails> data = skuDetailsLiveDataMap.get(productId);
        // Works like getSkuTitle but maps to the description.
        return Transformations.map(data, SkuDetails::getDescription);
    }

    /**
     * Returns whether the SKU is purchased and acknowledged.
     */
    public LiveData<Boolean> isPurchased(String sku) {
        // Maps the state to true only for SKU_STATE_PURCHASED_AND_ACKNOWLEDGED; pending and
        // unacknowledged purchases read as false.
        MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
        return Transformations.map(skuStateLiveData, skuState -> skuState == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
    }

    /**
     * Returns whether the SKU can be purchased: its details are known and it is not already purchased.
     */
    public LiveData<Boolean> canPurchase(String sku) {
        // Combines details and state: the value is computed once now and again whenever either
        // source changes while the mediator is observed.
        final MediatorLiveData<Boolean> canPurchaseLiveData = new MediatorLiveData<>();
        final LiveData<SkuDetails> skuDetailsLiveData = skuDetailsLiveDataMap.get(sku);
        final LiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);

        // set initial state from the current values
        canPurchaseFromSkuDetailsAndPurchaseLiveData(canPurchaseLiveData, skuDetailsLiveData, skuStateLiveData);
        // re-evaluate whenever either source changes
        canPurchaseLiveData.addSource(skuDetailsLiveData, skuDetails ->
                canPurchaseFromSkuDetailsAndPurchaseLiveData(canPurchaseLiveData, skuDetailsLiveData, skuStateLiveData));
        canPurchaseLiveData.addSource(skuStateLiveData, skuState ->
                canPurchaseFromSkuDetailsAndPurchaseLiveData(canPurchaseLiveData, skuDetailsLiveData, skuStateLiveData));
        return canPurchaseLiveData;
    }

    /**
     * Writes false while no SkuDetails are loaded; otherwise it writes true when the state is
     * still null or SKU_STATE_UNPURCHASED. For example, loaded details with state
     * SKU_STATE_PENDING give false, and details loaded before any purchase refresh give true. It
     * uses setValue, so it must run on the main thread.
     */
    private void canPurchaseFromSkuDetailsAndPurchaseLiveData(@NonNull MediatorLiveData<Boolean> result,
                                                              @NonNull LiveData<SkuDetails> skuDetailsLiveData,
                                                              @NonNull LiveData<SkuState> skuStateLiveData) {
        SkuState skuState = skuStateLiveData.getValue();
        if (null == skuDetailsLiveData.getValue()) {
            result.setValue(false);
        } else {
            result.setValue(null == skuState || skuState == SkuState.SKU_STATE_UNPURCHASED);
        }
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }

    /**
     * Launch the billing flow for the SKU. If upgrade SKUs are given and exactly one of them is
     * currently subscribed, the flow is launched as an upgrade of that subscription.
     */
    public void launchBillingFlow(Activity activity, @NonNull String sku, String... upgradeSkusVarargs) {
        // Needs the SKU's details to be loaded already. With upgrade SKUs, the launch waits for an
        // asynchronous subscription query; otherwise it launches at once and only logs if details
        // are missing.
        Log.info("Launch Billing Flow from " + activity.getClass().getSimpleName() + ": " + sku);
        SkuDetails skuDetails = skuDetailsLiveDataMap.get(sku).getValue();
        if (null != skuDetails) {
            if (null != upgradeSkusVarargs && upgradeSkusVarargs.length > 0) {
                // Collects the held subscriptions that match any upgrade SKU; the contains check
                // adds a purchase holding several matching SKUs only once.
                billingClient.queryPurchasesAsync("subs", (br, purchasesList) -> {
                    List<Purchase> heldSubscriptions = new LinkedList<>();
                    if (br.getResponseCode() != 0) {
                        Log.error("Problem getting purchases: " + br.getDebugMessage());
                    } else if (null != purchasesList) {
                        for (Purchase purchase : purchasesList) {
                            for (String upgradeSku : upgradeSkusVarargs) {
                                for (String purchaseSku : purchase.getSkus()) {
                                    if (purchaseSku.equals(upgradeSku) && !heldSubscriptions.contains(purchase)) {
                                        heldSubscriptions.add(purchase);
                                    }
                                }
                            }
                        }
                    }

                    BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                    billingFlowParamsBuilder.setSkuDetails(skuDetails);
                    // Only exactly one held subscription launches the flow, as a replacement of
                    // that subscription by its purchase token. With none the case only breaks, and
                    // with two or more it only logs, so in both cases no flow starts and
                    // billingFlowInProcess stays unchanged.
                    switch (heldSubscriptions.size()) {
                        case 0:
                            break;
                        case 1: {
                            Purchase heldSubscription = heldSubscriptions.get(0);
                            Log.info("Upgrade flow: " + heldSubscription);
                            billingFlowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(heldSubscriptions.get(0).getPurchaseToken()).build());
                            BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
                            if (result.getResponseCode() == 0) {
                                // postValue is used because this runs inside the purchase query
                                // callback.
                                billingFlowInProcess.postValue(true);
                            } else {
                                Log.error("Billing failed: + " + result.getDebugMessage());
                            }
                            break;
                        }
                        default:
                            Log.error(heldSubscriptions.size() + " subscriptions subscribed to. Upgrade not possible.");
                    }
                });
            } else {
                Log.info("Normal flow w/o upgrading Skus.");
                BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
                billingFlowParamsBuilder.setSkuDetails(skuDetails);
                BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParamsBuilder.build());
                if (result.getResponseCode() == 0) {
                    billingFlowInProcess.postValue(true);
                } else {
                    Log.error("Billing failed: + " + result.getDebugMessage());
                }
            }
        } else {
            Log.error("SkuDetails not found for: " + sku);
        }
    }

    /**
     * Handles purchase lists from refreshPurchasesAsync, which passes that type's known SKUs, and
     * from onPurchasesUpdated, which passes null. Purchased items are signature-checked and routed
     * by type, while pending and unspecified ones only get their SKU state updated. At the end,
     * each known SKU not seen in the list is reset to unpurchased, and this step is skipped when
     * knownSKUs is null.
     */
    private void processPurchaseList(List<Purchase> purchases, List<String> knownSKUs) {
        Log.debug("Processing purchase list for SKUs: " + purchases);

        final Set<String> updatedSkus = new HashSet<>();
        if (null != purchases) {
            for (final Purchase purchase : purchases) {
                // Starts true and is overwritten by each known SKU in turn, so the purchase's last
                // known SKU decides the branch; a purchase whose SKUs are all unknown keeps true.
                boolean isSubsPurchaseItem = true;
                for (String sku : purchase.getSkus()) {
                    MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
                    if (null == skuStateLiveData) {
                        Log.error("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                        continue;
                    }
                    // Recorded so the final loop does not reset this SKU to unpurchased.
                    updatedSkus.add(sku);
                    isSubsPurchaseItem = CommonUtils.isSUBSPurchaseItem(sku);
                }

                // 1 = PURCHASED
                if (1 == purchase.getPurchaseState()) {
                    // A purchase that fails verification posts PurchaseEvent 6001 and is skipped;
                    // its SKUs are already in updatedSkus, so they keep their previous state.
                    if (!isSignatureValid(purchase)) {
                        Log.error("Invalid signature on purchase. Check to make sure your public key is correct.");
                        EventBus.getDefault().post(new PurchaseEvent(6001, null));
                        continue;
                    }

                    if (isSubsPurchaseItem) {
                        Log.debug("This is a subscription purchase.");

                        // save the PurchaseItem json string
                        PurchaseItemHelper.getInstance(appContext).setJsonStringOfPurchaseItem(purchase.getOriginalJson());
                        EventBus.getDefault().post(new BooleanEvent(5021, true));

                        // Posts SKU_STATE_PURCHASED or SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
                        // according to the acknowledgement flag.
                        setSkuStateFromPurchase(purchase);

                        // purchase will be consumed only if all items in the purchase is consumable
                        boolean shouldConsume = false;
                        // Example: SKUs [A] with A auto-consumable give true; SKUs [A, B] with
                        // only A consumable set true at A, then B logs the mixture error, resets
                        // the flag to false and stops the loop.
                        for (String sku : purchase.getSkus()) {
                            if (knownAutoConsumeSKUs.contains(sku)) {
                                shouldConsume = true;
                            } else {
                                if (shouldConsume) {
                                    Log.error("Purchase cannot contain a mixture of consumable" +
                                            "and non-consumable items: " + purchase.getSkus().toString());
                                    shouldConsume = false;
                                    break;
                                }
                            }
                        }

                        if (shouldConsume) {
                            Log.debug("Consumable purchase: " + purchase.getSkus().toString());
                            consumePurchase(purchase);

                        } else if (!purchase.isAcknowledged()) {
                            // An unacknowledged subscription is checked for availability through
                            // PurchaseItemHelper, its details are logged, repositories are closed,
                            // analytics and trackers are notified, and it is then passed to
                            // updatePurchaseState, whose listener decides on a license update.
                            Log.warn("The purchase is not Acknowledged: " + purchase.getSkus().toString() + ". Need to ask WSE to get the entitlement for the purchase.");

                            PurchaseItemHelper.getInstance(appContext).checkIsAvailablePurchaseItem(appContext, purchase);

                            Log.debug(purchase.getSkus().get(0));
                            Log.debug(purchase.getDeveloperPayload());
                            Log.debug(new Date(purchase.getPurchaseTime()).toString());
                            Log.debug(purchase.getSignature());
                            Log.debug(purchase.getPurchaseToken());

                            DWMHelper.getInstance().closeRepositories(appContext);
                            FcmAnalytics.logEvent("in_app_purchase_finish", null);
                            TCLogger.sendTCData(appContext, "iap");

                            GlobalTracker.getInstance(appContext).sendEvent("CAT_InAppPurchased", "ACT_PurchaseFinished", AppStatusHelper.getAndroidId(appContext));
                            UBMTracker.getInstance(appContext).recordActionEvent("FinishPurchase", UBMProperty.actionSource.APP, "");

                            //send AF event if the user allow send anonymous data
                            if (AccountStatusHelper.getAnonymousfeedback(appContext)) {
                                // The AppsFlyer purchase event uses the details of the purchase's
                                // first SKU; it is sent only when the anonymous-feedback setting
                                // allows it and that SKU has a details LiveData.
                                MutableLiveData<SkuDetails> skuDetailsLiveData = skuDetailsLiveDataMap.get(purchase.getSkus().get(0));
                                if (skuDetailsLiveData != null) {
                                    sendAppsFlyerEvent(skuDetailsLiveData.getValue());
                                }
                            }
                            updatePurchaseState(purchase);

                        } else {
                            Log.info("Purchase has been acknowledged");

                            // An acknowledged subscription skips the checks and tracking above and
                            // goes straight to the availability listener.
                            updatePurchaseState(purchase);
                        }
                        // Posted for each subscription purchase that passed the signature check,
                        // after whichever path above ran; updatePurchaseState can post further
                        // events later from its listener.
                        EventBus.getDefault().post(new PurchaseEvent(6001, null));
                    } else {
                        // non-subscription purchase
                        if(AccountStatusHelper.isNeedToContinueIAP(appContext, purchase.getSkus().get(0))) {
                            // A non-subscription purchase gets a license update only when
                            // AccountStatusHelper says the IAP for its first SKU must continue;
                            // otherwise PurchaseEvent 6001 is posted.
                            updateLicenseByPurchaseInfo(purchase);
                        } else {
                            EventBus.getDefault().post(new PurchaseEvent(6001, null));
                        }

                        // Returns from the whole method, so any later purchases in the list and
                        // the final reset of missing SKUs are not processed after a purchased
                        // non-subscription item.
                        return;
                    }
                } else {
                    // Mark purchases as pending or unknown
                    setSkuStateFromPurchase(purchase);
                }
            }
        } else {
            Log.debug("Empty purchase list.");
        }
        // Clear purchase state of missing SKUs
        if (null != knownSKUs) {
            // With refreshPurchasesAsync this resets known SKUs that no longer appear among the
            // held purchases; onPurchasesUpdated passes null, so a newly delivered purchase does
            // not reset the other SKUs.
            for (String sku : knownSKUs) {
                if (!updatedSkus.contains(sku)) {
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    /**
     * Posts a state for one SKU. postValue lets billing callbacks call this from any thread, and
     * observers receive the value on the main thread. Unknown SKUs are logged and ignored.
     */
    private void setSkuState(@NonNull String sku, SkuState newSkuState) {
        MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
        if (null == skuStateLiveData) {
            Log.error("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
        } else {
            skuStateLiveData.postValue(newSkuState);
        }
    }

    /**
     * Maps purchase state codes to SkuState for each known SKU: 2 to pending, 0 to unpurchased,
     * and 1 to purchased or purchased-and-acknowledged depending on the acknowledgement flag; any
     * other code is only logged.
     */
    private void setSkuStateFromPurchase(@NonNull Purchase purchase) {
        Log.debug("setSkuStateFromPurchase() called");
        for (String sku : purchase.getSkus()) {
            MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
            if (null == skuStateLiveData) {
                Log.error("Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
                continue;
            }
            switch (purchase.getPurchaseState()) {
                case 2: // PENDING
                    Log.debug("SKU Purchase.PurchaseState.PENDING");
                    skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
                    break;
                case 0: // UNSPECIFIED_STATE
                    Log.debug("SKU Purchase.PurchaseState.UNSPECIFIED_STATE");
                    skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
                    break;
                case 1: // PURCHASED
                    Log.debug("SKU Purchase.PurchaseState.PURCHASED:");
                    if (purchase.isAcknowledged()) {
                        Log.debug("=> SKU_STATE_PURCHASED_AND_ACKNOWLEDGED");
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                    } else {
                        Log.debug("=> SKU_STATE_PURCHASED");
                        skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
                    }
                    break;
                default:
                    Log.error("Purchase in unknown state: " + purchase.getPurchaseState());
            }
        }
    }

    /***
     * Refreshes purchases when the app is resumed, unless a billing flow is in process.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // Runs when the observed lifecycle reaches ON_RESUME. Refreshing is skipped before setup
        // completes and while a billing flow is in process, whose result arrives through
        // onPurchasesUpdated instead.
        Log.debug("ON_RESUME");

        Boolean isFlowInProcess = billingFlowInProcess.getValue();
        if(billingSetupComplete) {
            if (isFlowInProcess == null || !isFlowInProcess) {
                refreshPurchasesAsync();
            }
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    public void refreshPurchasesAsync() {
        // Issues the inapp and subscription queries independently, and each result is processed
        // with its own known SKU list, so each query resets only SKUs of its own type. A failed
        // query leaves that type's states unchanged.
        Log.debug("Refreshing purchases asynchronously");
        billingClient.queryPurchasesAsync("inapp", ((br, purchasesList) -> {
            if (br.getResponseCode() != 0) {
                Log.error("Problem getting INAPP purchases: " + br.getDebugMessage());
            } else {
                processPurchaseList(purchasesList, knownInappSKUs);
            }
        }));
        billingClient.queryPurchasesAsync("subs", (br, purchasesList) -> {
            if (br.getResponseCode() != 0) {
                Log.error("Problem getting subscriptions: " + br.getDebugMessage());
            } else {
                processPurchaseList(purchasesList, knownSubscriptionSKUs);
            }
        });
    }

    /**
     * Synchronous lookup through the blocking queryPurchases. It returns each purchase holding any
     * of the requested SKUs once, in query order; on a failed query it posts PurchaseEvent 6001,
     * shows an error toast and returns an empty list.
     */
    public List<Purchase> getPurchases(String[] skus, String skuType) {
        if (null == skus || skus.length == 0) { Log.warn("getPurchases() called: skus=empty"); }
        else { Log.debug("getPurchases() called: skus[0]=" + skus[0] + ", skuType=" + skuType); }

        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        BillingResult br = result.getBillingResult();
        List<Purchase> purchasesListResult = new LinkedList<>();
        if (br.getResponseCode() != 0) {
            Log.error("Problem getting purchases: " + br.getDebugMessage());
            EventBus.getDefault().post(new PurchaseEvent(6001, null));
            Toast.makeText(appContext, R.string.purchase_iab_service_error, Toast.LENGTH_LONG).show();
        } else {
            List<Purchase> purchasesList = result.getPurchasesList();
            if(null != purchasesList) {
                for (Purchase purchase : purchasesList) {
                    for(String purchaseSku : skus) {
                        for (String sku : purchase.getSkus()) {
                            // If a non-consumed item purchased before, the sku cannot be purchased again before it got consumed.
                            if (sku.equals(purchaseSku) && !purchasesListResult.contains(purchase)) {
                                purchasesListResult.add(purchase);
                                Log.info("Check if purchaseSku is already acked: " + purchase);
                                // 1 = PURCHASED
                                if(purchase.getPurchaseState() == 1) {
                                    Log.warn("The item has already purchased and acked, so cannot purchase again. Broadcast TYPE_PURCHASE_ITEM_NOT_AVAILABLE.");
                                    EventBus.getDefault().post(new PurchaseEvent(6005, null));
                                }
                            }
                        }
                    }
                }
            }
        }

        Log.info("return PurchasesList: " + purchasesListResult);
        return purchasesListResult;
    }

    /**
     * Query Google Play Billing for SkuDetails of the known inapp and subscription SKUs.
     * Results are delivered to onSkuDetailsResponse().
     */
    public void querySkuDetailsAsync()
    {
        // Sends up to two asynchronous queries, one per non-empty SKU type; each response arrives
        // separately in onSkuDetailsResponse, which then runs once per type.
        Log.info("Query sku details");
        if (knownInappSKUs != null && !knownInappSKUs.isEmpty()) {
            Log.debug("Querying IAP sku(s): " + knownInappSKUs);
            billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setType("inapp")
                            .setSkusList(knownInappSKUs)
                            .build(), this);
        }
        if (knownSubscriptionSKUs != null && !knownSubscriptionSKUs.isEmpty()) {
            Log.debug("Querying SUBS sku(s): " + knownSubscriptionSKUs);
            billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setType("subs")
                            .setSkusList(knownSubscriptionSKUs)
                            .build(), this);
        }
    }

    /**
     * Schedules a reconnect on the main looper, then doubles the next delay up to the cap:
     * successive retries wait 1, 2, 4 and so on up to 512 seconds, then 900 seconds each time,
     * until a successful setup resets the delay.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff() {
        handler.postDelayed(
                () -> billingClient.startConnection(this),
                reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Cleared first so checkSetupDone and resume stop using the client until setup finishes
        // again.
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.info("onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // 0 = OK
        if (responseCode != 0) {
            // Any non-OK setup result schedules another connection attempt instead of completing
            // setup.
            retryBillingServiceConnectionWithExponentialBackoff();
        } else {
            Log.debug("billing client is ready");
            // Reset so a later disconnect starts backing off from one second again.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

            billingSetupComplete = true;
            // Details and purchases are fetched as soon as the client is ready, in addition to the
            // requery driven by the details LiveData.
            querySkuDetailsAsync();
            refreshPurchasesAsync();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.info("onPurchasesUpdated() called");
        // Only OK with a non-null list processes purchases. Every other outcome, including OK with
        // a null list, posts PurchaseEvent 6001 and then clears billingFlowInProcess.
        switch (billingResult.getResponseCode()) {
            case 0: // OK
                if (null != purchases) {
                    processPurchaseList(purchases, null);
                    // Returns before the flag reset, so billingFlowInProcess keeps its value on
                    // this path.
                    return;
                } else {
                    Log.debug("Null Purchase List Returned from OK response!");
                    EventBus.getDefault().post(new PurchaseEvent(6001, null));
                }
                break;
            case 1: // USER_CANCELED
                Log.info("onPurchasesUpdated: User canceled the purchase");
                EventBus.getDefault().post(new PurchaseEvent(6001, null));
                break;
            case 7: // ITEM_ALREADY_OWNED
                Log.info("onPurchasesUpdated: The user already owns this item");
                EventBus.getDefault().post(new PurchaseEvent(6001, null));
                break;
            case 5: // DEVELOPER_ERROR
                Log.error("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                EventBus.getDefault().post(new PurchaseEvent(6001, null));
                break;
            default:
                Log.debug("BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                EventBus.getDefault().post(new PurchaseEvent(6001, null));
        }

        billingFlowInProcess.postValue(false);
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        Log.info("onSkuDetailsResponse Enter");

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // OK with details posts a PurchaseEvent 6002 built from the default purchase items, then
        // posts each returned SkuDetails into its LiveData. An empty result and the error codes
        // post PurchaseEvent 6003, and user-canceled posts nothing.
        switch (responseCode) {
            case 0: // OK
                Log.info("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    Log.error("onSkuDetailsResponse: "
                            + "Found null or empty SkuDetails. "
                            + "Check to see if the SKUs you requested are correctly published "
                            + "in the Google Play Console.");
                    EventBus.getDefault().post(new PurchaseEvent(6003, null));
                } else {
                    List<String> defaultPurchaseItemList = PurchaseItemHelper.getInstance(appContext).getDefaultPurchaseItems();
                    ArrayList<SkuDetails> skuDetailsArray = new ArrayList<>();
                    // When PurchaseItemHelper names default items, event 6002 carries one entry
                    // for each default item that has a details LiveData; otherwise it carries an
                    // empty list.
                    if (defaultPurchaseItemList != null && defaultPurchaseItemList.size() != 0) {
                        for (String sku : defaultPurchaseItemList) {
                            MutableLiveData<SkuDetails> skuDetailMap = skuDetailsLiveDataMap.get(sku);
                            if (skuDetailMap != null) {
                                skuDetailsArray.add(skuDetailMap.getValue());
                            }
                        }
                        Log.debug(defaultPurchaseItemList.toString());
                        EventBus.getDefault().post(new PurchaseEvent(6002, skuDetailsArray));
                    } else {
                        ArrayList<SkuDetails> pru = new ArrayList<>();
                        EventBus.getDefault().post(new PurchaseEvent(6002, pru));
                    }
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        MutableLiveData<SkuDetails> skuDetailsMutableLiveData = skuDetailsLiveDataMap.get(sku);
                        if (null != skuDetailsMutableLiveData) {
                            // postValue is used because this callback may run off the main thread;
                            // SKUs not registered in setupBilling are logged and dropped.
                            skuDetailsMutableLiveData.postValue(skuDetails);
                        } else {
                            Log.error("Unknown sku: " + sku);
                        }
                    }
                }
                break;
            case 1: // USER_CANCELED
                Log.info("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case -1: // SERVICE_DISCONNECTED
            case 2: // SERVICE_UNAVAILABLE
            case 3: // BILLING_UNAVAILABLE
            case 4: // ITEM_UNAVAILABLE
            case 5: // DEVELOPER_ERROR
            case 6: // ERROR
                Log.error("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                EventBus.getDefault().post(new PurchaseEvent(6003, null));
                break;
            default:
                Log.warn("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                EventBus.getDefault().post(new PurchaseEvent(6003, null));
        }
        // Success stamps the response time and starts a new four-hour window; any failure rewinds
        // the stamp so the next onActive requeries.
        if (responseCode == 0) {
            skuDetailsResponseTime = SystemClock.elapsedRealtime();
        } else {
            skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
        }

    }

    /**
     * Registers a listener with PurchaseItemHelper that removes itself in either callback, records
     * the availability outcome, and then either continues to a license update or posts a
     * PurchaseEvent.
     */
    private void updatePurchaseState(Purchase purchase) {
        Log.debug("updatePurchaseState() called. To add OnCheckAvailableListener to PurchaseItemHelper.");
        PurchaseItemHelper.getInstance(appContext).addCheckAvailableListener(new PurchaseItemHelper.OnCheckAvailableListener() {
            @Override
            public void onCheckAvailableFail(String reCatchResponseCode) {
                Log.debug("onCheckAvailableFail, return code:"+reCatchResponseCode);

                PurchaseItemHelper.getInstance(appContext).removeCheckAvailableListener(this);

                PurchaseItemHelper.getInstance(appContext).setPurchaseNotAvailable(false);

                // Only the failure response code 91000045 can still lead to a license update; any
                // other code, or null, posts PurchaseEvent 6001.
                if(reCatchResponseCode != null && reCatchResponseCode.equals(String.valueOf(91000045))) {

                    // Continue only if an MP table exists and the IAP still needs to be continued
                    Boolean exists = Boolean.valueOf(!TextUtils.isEmpty(AccountStatusHelper.getMPtable(appContext)));
                    // Continues only when a non-empty MP table is stored and AccountStatusHelper
                    // says the IAP for the purchase's first SKU must continue; otherwise
                    // PurchaseEvent 6001 is posted.
                    if(exists && AccountStatusHelper.isNeedToContinueIAP(appContext, purchase.getSkus().get(0))) {
                        updateLicenseByPurchaseInfo(purchase);
                    } else {
                        EventBus.getDefault().post(new PurchaseEvent(6001, null));
                    }
                } else {
                    EventBus.getDefault().post(new PurchaseEvent(6001, null));
                }
            }

            @Override
            public void onCheckAvailableFinished(boolean isAvailable, String perchasedAccount) {
                Log.debug("onCheckAvailableFinished, isAvailable:" + isAvailable + ", account:"+perchasedAccount);

                PurchaseItemHelper.getInstance(appContext).removeCheckAvailableListener(this);

                // Stores the inverse of isAvailable and the account reported with the result
                // before branching.
                PurchaseItemHelper.getInstance(appContext).setPurchaseNotAvailable(!isAvailable);
                PurchaseItemHelper.getInstance(appContext).setPreviouslyPurchasedAccount(perchasedAccount);
                if (isAvailable) {

                    // Continue only if an MP table exists and the IAP still needs to be continued
                    Boolean exists = Boolean.valueOf(!TextUtils.isEmpty(AccountStatusHelper.getMPtable(appContext)));
                    if(exists && AccountStatusHelper.isNeedToContinueIAP(appContext, purchase.getSkus().get(0))) {
                        updateLicenseByPurchaseInfo(purchase);
                    } else {
                        EventBus.getDefault().post(new PurchaseEvent(6001, null));
                    }

                } else {
                    // An unavailable purchase posts PurchaseEvent 6005 instead of updating the
                    // license.
                    EventBus.getDefault().post(new PurchaseEvent(6005, null));
                }
            }
        });
    }

    /**
     * LiveData with the list of sku strings that a user has purchased
     */
    public final LiveData<List<String>> observeNewPurchases() {
        return newPurchase;
    }

    /**
     * LiveData with the list of sku strings that a user has consumed. These skus will
     * overlap with those returned by observeNewPurchases
     */
    public final LiveData<List<String>> observeConsumedPurchases() {
        return purchaseConsumed;
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean isSignatureValid(@NonNull Purchase purchase) {

        Log.debug("Checking purchase signature");
        // Delegates to Security.verifyPurchase with the raw JSON and the signature; a false result
        // makes processPurchaseList skip the purchase.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Builds the AppsFlyer purchase event from the details' price string, SKU and currency code;
     * null details are only logged.
     */
    private void sendAppsFlyerEvent(SkuDetails skuDetailsInstance) {
        // AF purchase event with the Google Play price, product ID and currency
        if (skuDetailsInstance != null) {
            Log.debug("To send purchase events");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.REVENUE, skuDetailsInstance.getPrice());
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, skuDetailsInstance.getSku());
            eventValue.put(AFInAppEventParameterName.CURRENCY, skuDetailsInstance.getPriceCurrencyCode());
            AppsFlyerLib.getInstance().logEvent(appContext, AFInAppEventType.PURCHASE, eventValue);
            Log.debug("All purchase event sent");
        } else {
            Log.debug("SkuDetails is null");
        }
    }

    /**
     * Chooses how the purchase becomes a license. In local mode with an account already created,
     * it runs the subscription job or the license-and-consume job by SKU type. In local mode
     * without an account, it saves the purchase and posts LocalModeIABPurchased. Outside local
     * mode, it runs the same two jobs. The Purchased action is recorded on every path.
     */
    private void updateLicenseByPurchaseInfo(Purchase purchasedItem) {
        Log.debug("Update license by purchase info: " + purchasedItem.getSkus().get(0) + ", token: " + purchasedItem.getPurchaseToken() + ", state: " + purchasedItem.getPurchaseState());

        boolean localMode = AccountStatusHelper.isLocalMode(appContext);
        Log.info("localMode:" + localMode);
        boolean localModeAccountCreated = AccountStatusHelper.isLocalModeAccountCreatedButNotUploadData(appContext);
        Log.info("localMode Account Created But Not Upload Data:" + localModeAccountCreated);
        Log.info("is Logged In:" + AccountStatusHelper.isCurrentLoggedIn(appContext));
        String productSkuError = purchasedItem.getSkus().get(0);
        if (localMode) {
            if (localModeAccountCreated) {
                if (CommonUtils.isSUBSPurchaseItem(productSkuError)) {
                    CommonUtils.updatesSubscriptionLicenseByPWMJob(appContext, purchasedItem);
                } else {
                    CommonUtils.updateLicenseAndConsumePurchaseByPWMJob(appContext, purchasedItem);
                }
            } else {
                // Flags the purchase as made without an account and saves its info before posting
                // the event that carries it.
                AccountStatusHelper.setLocalModePurchasedButNotCreateAccount(appContext, true);
                // save the purchase info to preferences
                AccountStatusHelper.setLocalmodePurchaseinfo(appContext, purchasedItem);
                //post an eventbus event to IDSafeMainConsoleWebView to start activity CreateAccountIAPActivity
                Log.debug("Local mode purchasedItem: " + purchasedItem + ". Post an event to notify IDSafeMainConsoleWebView to start CreateAccountIAPActivity.");
                EventBus.getDefault().post(new LocalModeIABPurchased(purchasedItem));
            }
        } else {
            if (CommonUtils.isSUBSPurchaseItem(purchasedItem)) {
                CommonUtils.updatesSubscriptionLicenseByPWMJob(appContext, purchasedItem);
            } else {
                CommonUtils.updateLicenseAndConsumePurchaseByPWMJob(appContext, purchasedItem);
            }
        }
        UBMTracker.getInstance(appContext).recordActionEvent("Purchased", UBMProperty.actionSource.BYIAP, "");
    }
}

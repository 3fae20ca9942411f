// Stand-in for the store's billing service (Play Billing), which no machine here has: a store
// that sells the subscriptions of its catalogue below and that nobody pays. Setup succeeds, SKU
// details come from the catalogue, a purchase flow ends cancelled (no store screen is drawn), no
// purchase is ever held and nothing is signed. Answers come on the main thread, as the store's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The store's catalogue: type, SKU, title, description, price text, price in micros, currency. */
    private static final String[][] CATALOGUE = {
            {"subs", "iz_moai_dwm_ar1month_jp", "Monthly plan", "Renews every month", "¥480", "480000000", "JPY"},
            {"subs", "iz_moai_dwm_ar1year_jp", "Yearly plan", "Renews every year", "¥4,800", "4800000000", "JPY"},
    };

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or an enablePendingPurchases call (which does nothing
         * here), whereas the Play Billing library's builder throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult ready() {
        return connected ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the store");
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /** The catalogue's details of the SKUs asked for, of the type asked for; others are left out. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = ready();
        List<SkuDetails> found = new ArrayList<>();
        for (String[] item : CATALOGUE) {
            if (item[0].equals(params.getSkuType()) && params.getSkusList().contains(item[1])) {
                found.add(new SkuDetails(item[1], item[2], item[3], item[4], Long.parseLong(item[5]), item[6]));
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    /** Opens the flow; the buyer never pays, so it ends cancelled, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = ready();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "The purchase of " + params.getSkuDetails().getSku() + " was not paid"), null));
        }
        return result;
    }

    /** Nothing is ever bought here, so no purchase is held. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ready(), new ArrayList<>());
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Purchase.PurchasesResult held = queryPurchases(skuType);
        main.post(() -> listener.onQueryPurchasesResponse(held.getBillingResult(), held.getPurchasesList()));
    }

    /** The answer for a purchase token: no purchase is held, so none holds it. */
    private static BillingResult notOwned(String purchaseToken) {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase holds the token " + purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(notOwned(params.getPurchaseToken())));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(notOwned(params.getPurchaseToken()), params.getPurchaseToken()));
    }
}

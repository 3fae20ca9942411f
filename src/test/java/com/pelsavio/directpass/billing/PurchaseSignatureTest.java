package com.pelsavio.directpass.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.event.PurchaseEvent;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.IABHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSignatureTest {
    private static final String MONTH = "iz_moai_dwm_ar1month_jp";

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startStandIns();
    }

    @Test
    public void aPurchaseThatFailsTheSignatureCheckIsNotCounted() throws Exception {
        Store store = new Store();
        PurchaseItemHelper helper = PurchaseItemHelper.getInstance(TrendApplication.getContext());
        IABHandler.getInstance().querySKUDetails(TrendApplication.getContext(), helper.getDefaultPurchaseItems());
        assertTrue("no store here: the query fails", store.purchaseEvents.contains(PurchaseEvent.TYPE_QUERY_PURCHASE_ITEM_FAIL));

        BillingKey key = new BillingKey();
        store.purchased(Store.subscription(MONTH, "forged", key.sign(Store.json(MONTH, "other"))));
        Store.await(() -> false, 500);
        assertFalse(helper.hasPurchasedItem());
        assertTrue(store.purchaseEvents.contains(PurchaseEvent.TYPE_PURCHASE_FAIL));

        key.whileSet(() -> {
            store.purchased(Store.subscription(MONTH, "signed", key.sign(Store.json(MONTH, "signed"))));
            return null;
        });
        assertTrue(helper.hasPurchasedItem());
        store.close();
    }
}

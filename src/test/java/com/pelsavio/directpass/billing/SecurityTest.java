/*
 * Checks Security.verifyPurchase against keys generated in each test. Outside whileSet no test key
 * is read, so even a correct signature fails. Inside it, only the matching key's signature of
 * exactly the same data passes, while altered data, a foreign key, invalid base64 and an empty
 * signature are all rejected.
 */
package com.pelsavio.directpass.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * A minimal purchase JSON; the second test alters its product id by plain text replacement.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.pelsavio.directpass\","
            + "\"productId\":\"iz_moai_dwm_ar1month_jp\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";

    @Test
    public void withoutTheAppsKeyNoPurchaseVerifies() throws Exception {
        BillingKey store = new BillingKey();

        assertFalse(Security.verifyPurchase(PURCHASE, store.sign(PURCHASE)));
    }

    @Test
    public void onlyTheStoresSignatureOfTheVerySameDataVerifies() throws Exception {
        final BillingKey store = new BillingKey();
        final String signature = store.sign(PURCHASE);
        // Signed by a pair from a default-initialised generator, unrelated to store's pair.
        final String otherKeysSignature = BillingKey.sign(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), PURCHASE);

        store.whileSet(() -> {
            assertTrue(Security.verifyPurchase(PURCHASE, signature));
            assertFalse("changed data", Security.verifyPurchase(PURCHASE.replace("ar1month", "ar1year"), signature));
            assertFalse("another key", Security.verifyPurchase(PURCHASE, otherKeysSignature));
            assertFalse("not base64", Security.verifyPurchase(PURCHASE, "%%%"));
            assertFalse("no signature", Security.verifyPurchase(PURCHASE, ""));
            return null;
        });
    }
}

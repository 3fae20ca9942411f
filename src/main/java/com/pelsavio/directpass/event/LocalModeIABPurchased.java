/*
 * Wraps one billing-library Purchase in a public field, stored as passed, null included.
 */
package com.pelsavio.directpass.event;

import com.android.billingclient.api.Purchase;

public class LocalModeIABPurchased {
    public Purchase item;

    public LocalModeIABPurchased(Purchase item) {
        this.item = item;
    }
}

/*
 * Pairs an int type (6001 to 6005) with a list of billing SkuDetails. The list reference sits in a
 * public field, so callers read it, and may replace it, directly. toString returns the name of the
 * type constant via getEventName.
 */
package com.pelsavio.directpass.event;

import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class PurchaseEvent {
    private static final int INDEX = 6000;

    public static final int TYPE_PURCHASE_FAIL = INDEX + 1;
    public static final int TYPE_QUERY_PURCHASE_ITEM_SUCC = INDEX + 2;
    public static final int TYPE_QUERY_PURCHASE_ITEM_FAIL = INDEX + 3;
    public static final int TYPE_QUERY_PURCHASE_ITEM_GOOGLE_ACCOUNT_FAIL = INDEX + 4;
    public static final int TYPE_PURCHASE_ITEM_NOT_AVAILABLE = INDEX + 5;


    private static SparseBooleanArray sBooleanArray = new SparseBooleanArray();
    private int mType;
    public ArrayList<SkuDetails> mItems;

    /**
     * Stores the list reference as given, null included; later changes to that same list are
     * visible through mItems.
     */
    public PurchaseEvent(int type, ArrayList<SkuDetails> items) {
        mType = type;
        mItems = items;
    }

    @NonNull
    @Override
    public String toString() {
        return getEventName(mType);
    }

    /**
     * Example: TYPE_QUERY_PURCHASE_ITEM_SUCC (6002) yields "TYPE_QUERY_PURCHASE_ITEM_SUCC". A type
     * outside the five returns the empty string, since no case matches and eventName keeps its
     * first value.
     */
    String getEventName(int type) {
        String eventName = "";
        switch (type) {
            case TYPE_PURCHASE_FAIL:
                eventName = "TYPE_PURCHASE_FAIL";
                break;
            case TYPE_QUERY_PURCHASE_ITEM_SUCC:
                eventName = "TYPE_QUERY_PURCHASE_ITEM_SUCC";
                break;
            case TYPE_QUERY_PURCHASE_ITEM_FAIL:
                eventName = "TYPE_QUERY_PURCHASE_ITEM_FAIL";
                break;
            case TYPE_QUERY_PURCHASE_ITEM_GOOGLE_ACCOUNT_FAIL:
                eventName = "TYPE_QUERY_PURCHASE_ITEM_GOOGLE_ACCOUNT_FAIL";
                break;
            case TYPE_PURCHASE_ITEM_NOT_AVAILABLE:
                eventName = "TYPE_PURCHASE_ITEM_NOT_AVAILABLE";
                break;
        }
        return eventName;
    }

    public int getType() {
        return mType;
    }

    public boolean getTypeValue(int type) {
        return sBooleanArray.get(type, false);
    }
}

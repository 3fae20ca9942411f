/*
 * A flat request body for a subscription update: every value, the Play token and package name
 * included, sits at the top level rather than in a nested bean as in UpdateLicenseByIAPPayLoad. It
 * is normally filled through setters; objectFromData instead builds one from JSON with Gson,
 * leaving null any key the JSON lacks.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

/**
 * Request body that reports a Play subscription to the portal so it can update the licence.
 */
public class UpdateLicenseByIAPSubPayload {
    private String Store;
    private String ProductID;
    private String OrderNO;
    private String PurchaseUTCDate;
    private String PlatformAccount;
    private String GoogleSubscriptionToken;
    private String GooglePackageName;

    /**
     * Builds a new Gson on each call; null or empty input returns null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static UpdateLicenseByIAPSubPayload objectFromData(String str) {
        return new Gson().fromJson(str, UpdateLicenseByIAPSubPayload.class);
    }

    public void setStore(String store) {
        this.Store = store;
    }

    public void setProductID(String productID) {
        this.ProductID = productID;
    }

    public void setOrderNO(String orderNO) {
        this.OrderNO = orderNO;
    }

    public void setPurchaseUTCDate(String purchaseUTCDate) {
        this.PurchaseUTCDate = purchaseUTCDate;
    }

    public void setPlatformAccount(String platformAccount) {
        this.PlatformAccount = platformAccount;
    }

    public void setGoogleSubscriptionToken(String googleSubscriptionToken) {
        this.GoogleSubscriptionToken = googleSubscriptionToken;
    }

    public void setGooglePackageName(String googlePackageName) {
        this.GooglePackageName = googlePackageName;
    }
}

/*
 * A write-only request body: the purchase fields are set through setters, and the store-specific
 * extras are filled through the nested bean that getAdditionalData hands out. Nothing here checks
 * that a field was set, so any field left unset stays null.
 */
package com.pelsavio.directpass.model;

/**
 * Request body that reports an in-app purchase to the portal so it can update the licence.
 */
public class UpdateLicenseByIAPPayLoad {
    private String PID;
    private String Store;
    private String ProductID;
    private String OrderNO;
    private String PurchaseUTCDate;
    /**
     * Created together with the payload, so getAdditionalData never returns null and callers can
     * set its fields without attaching a new bean.
     */
    private AdditionalDataBean AdditionalData = new AdditionalDataBean();

    public void setPID(String PID) {
        this.PID = PID;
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

    /**
     * Returns the held bean itself, so setter calls on it change this payload.
     */
    public AdditionalDataBean getAdditionalData() {
        return AdditionalData;
    }

    /**
     * Set-only like the outer body; its three values are nested under AdditionalData rather than
     * sitting beside the purchase fields.
     */
    public static class AdditionalDataBean {
        private String GooglePackageName;
        private String GoogleSubscriptionToken;
        private String PlatformAccount;

        public void setGooglePackageName(String googlePackageName) {
            this.GooglePackageName = googlePackageName;
        }

        public void setGoogleSubscriptionToken(String googleSubscriptionToken) {
            this.GoogleSubscriptionToken = googleSubscriptionToken;
        }

        public void setPlatformAccount(String platformAccount) {
            this.PlatformAccount = platformAccount;
        }
    }
}

/*
 * A write-only request body: the three strings are set one by one through setters, have no
 * getters, and any one never set stays null.
 */
package com.pelsavio.directpass.model;

/**
 * Which store, merchant and project the product list is asked for.
 */
public class GetProductInfoListPayload {
    private String Store;
    private String Merchant;
    private String ProjectCode;

    public void setStore(String store) {
        this.Store = store;
    }

    public void setMerchant(String merchant) {
        this.Merchant = merchant;
    }

    public void setProjectCode(String projectCode) {
        this.ProjectCode = projectCode;
    }
}

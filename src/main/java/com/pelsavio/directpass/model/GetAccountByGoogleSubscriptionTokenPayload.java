/*
 * A write-only request body: the token and order number are set through setters and have no
 * getters, and a value never set stays null.
 */
package com.pelsavio.directpass.model;

/**
 * Asks which account a Play subscription belongs to.
 */
public class GetAccountByGoogleSubscriptionTokenPayload {
    private String GoogleSubscriptionToken;
    private String OrderNO;

    public void setGoogleSubscriptionToken(String googleSubscriptionToken) {
        this.GoogleSubscriptionToken = googleSubscriptionToken;
    }

    public void setOrderNO(String orderNO) {
        this.OrderNO = orderNO;
    }
}

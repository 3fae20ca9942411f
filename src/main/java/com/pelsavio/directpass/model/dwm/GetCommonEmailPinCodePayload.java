/*
 * A write-only request body: the address and locale are set through setters, have no getters, and
 * stay null unless set.
 */
package com.pelsavio.directpass.model.dwm;

/**
 * Asks for a PIN code sent to an e-mail address to be monitored, in the given locale.
 */
public class GetCommonEmailPinCodePayload {
    private String email;
    private String locale;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}

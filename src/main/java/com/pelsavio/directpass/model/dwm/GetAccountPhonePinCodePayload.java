/*
 * Carries a locale and a telephone string, which Gson maps to JSON keys of the same names.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;

public class GetAccountPhonePinCodePayload {

    private String locale;
    private String telephone;

    /**
     * Null or empty input returns null; malformed JSON throws JsonSyntaxException.
     */
    public static GetAccountPhonePinCodePayload objectFromData(String str) {

        return new Gson().fromJson(str, GetAccountPhonePinCodePayload.class);
    }

    public String getLocale() {
        return locale;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}

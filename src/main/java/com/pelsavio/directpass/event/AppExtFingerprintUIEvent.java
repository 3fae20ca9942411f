/*
 * Carries one string type for the fingerprint UI, set by the constructor and read through getType;
 * receivers compare it with the three TYPE_ constants, which all share the "AEFUIE." prefix.
 */
package com.pelsavio.directpass.event;

public class AppExtFingerprintUIEvent {
    public static final String TYPE_UNLOCK_APP_SUCCESS = "AEFUIE.TYPE_UNLOCK_APP_SUCCESS";
    public static final String TYPE_SHOW_BLOCKING_PAGE = "AEFUIE.TYPE_SHOW_BLOCKING_PAGE";
    public static final String TYPE_FINISH_FINGERPRINT_UI = "AEFUIE.TYPE_FINISH_FINGERPRINT_UI";

    private String mType;

    public AppExtFingerprintUIEvent(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }
}

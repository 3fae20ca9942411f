/*
 * Carries one string event type, set by the constructor and read through getType, for receivers to
 * compare with TYPE_FINGERPRINT_AUTH_SUCCESS.
 */
package com.pelsavio.directpass.event;

public class AppExtControllerEvent {
    public static final String TYPE_FINGERPRINT_AUTH_SUCCESS = "fp.auth.ok";

    private String mType;

    public AppExtControllerEvent(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

}

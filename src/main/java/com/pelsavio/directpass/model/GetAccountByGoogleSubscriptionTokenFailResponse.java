/*
 * Parses a refusal reply with Gson into the portal's return code, its data as an untyped object,
 * and a nested bean that holds only the service's own code as a string. The nested bean is null
 * when the reply has no such key, so callers check it before reading the code.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

/**
 * A refused look-up of a Play subscription's account: the portal's return code and data, and the
 * licence service's own return code.
 */
public class GetAccountByGoogleSubscriptionTokenFailResponse {
    private String returncode;
    /**
     * Typed as Object so the parse succeeds whatever JSON shape comes here; Gson turns an object
     * into a map and an array into a list.
     */
    private Object data;
    private GetAccountByGoogleSubscriptionTokenResponseBean GetAccountByGoogleSubscriptionTokenResponse;

    /**
     * Builds a new Gson on each call; null or empty input returns null rather than an object.
     */
    public static GetAccountByGoogleSubscriptionTokenFailResponse objectFromData(String str) {
        return new Gson().fromJson(str, GetAccountByGoogleSubscriptionTokenFailResponse.class);
    }

    public String getReturncode() {
        return returncode;
    }

    public Object getData() {
        return data;
    }

    public GetAccountByGoogleSubscriptionTokenResponseBean getGetAccountByGoogleSubscriptionTokenResponse() {
        return GetAccountByGoogleSubscriptionTokenResponse;
    }

    public static class GetAccountByGoogleSubscriptionTokenResponseBean {
        /**
         * A string here, while the success reply models the same code as an Integer.
         */
        private String ReturnCode;

        public String getReturnCode() {
            return ReturnCode;
        }
    }
}

/*
 * Parses a refused subscription update with Gson: the portal's code and untyped data at the top,
 * and under UpdateLicenseByInAppSubscriptionGoogleResponse the service's own code and message as
 * strings. That nested bean is null when the reply has no such key, so callers check it before
 * reading the service's code.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

/**
 * A refused subscription update: the portal's return code and data, and the licence service's own
 * return code and message.
 */
public class UpdateLicenseByIAPSubFailResponse {
    private String returncode;
    /**
     * Object so that any JSON shape parses; Gson gives a map for an object and a list for an
     * array.
     */
    private Object data;
    private UpdateLicenseByInAppSubscriptionGoogleResponseBean UpdateLicenseByInAppSubscriptionGoogleResponse;

    /**
     * Builds a new Gson on each call; null or empty input returns null rather than an object.
     */
    public static UpdateLicenseByIAPSubFailResponse objectFromData(String str) {
        return new Gson().fromJson(str, UpdateLicenseByIAPSubFailResponse.class);
    }

    public String getReturncode() {
        return returncode;
    }

    public Object getData() {
        return data;
    }

    public UpdateLicenseByInAppSubscriptionGoogleResponseBean getUpdateLicenseByInAppSubscriptionGoogleResponse() {
        return UpdateLicenseByInAppSubscriptionGoogleResponse;
    }

    public static class UpdateLicenseByInAppSubscriptionGoogleResponseBean {
        private String ReturnCode;
        /**
         * A plain string, so a reply that carries a JSON object under this key fails the parse
         * with JsonSyntaxException.
         */
        private String Response;

        public String getReturnCode() {
            return ReturnCode;
        }

        public String getResponse() {
            return Response;
        }
    }
}

/*
 * Parses a successful look-up with Gson into three levels: the portal's return code, the service's
 * numeric code with its response, and that response's account name. Callers go through
 * getGetAccountByGoogleSubscriptionTokenResponse, then getResponse, then getAccount; any level is
 * null when the reply lacks that object.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

/**
 * The account that a Play subscription belongs to.
 */
public class GetAccountByGoogleSubscriptionTokenResponse {
    private String returncode;
    private GetAccountByGoogleSubscriptionTokenResponseBean GetAccountByGoogleSubscriptionTokenResponse;

    public static GetAccountByGoogleSubscriptionTokenResponse objectFromData(String str) {
        return new Gson().fromJson(str, GetAccountByGoogleSubscriptionTokenResponse.class);
    }

    public GetAccountByGoogleSubscriptionTokenResponseBean getGetAccountByGoogleSubscriptionTokenResponse() {
        return GetAccountByGoogleSubscriptionTokenResponse;
    }

    public static class GetAccountByGoogleSubscriptionTokenResponseBean {
        /**
         * A boxed Integer, so a reply without the code gives null, and unboxing it to an int would
         * throw NullPointerException.
         */
        private Integer ReturnCode;
        private ResponseBean Response;

        public Integer getReturnCode() {
            return ReturnCode;
        }

        public ResponseBean getResponse() {
            return Response;
        }

        public static class ResponseBean {
            private String Account;

            public String getAccount() {
                return Account;
            }
        }
    }
}

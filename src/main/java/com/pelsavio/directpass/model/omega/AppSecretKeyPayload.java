/*
 * Builds a request body made of a request ID and a nested pair of app key and app secret, both
 * created together by the outer constructor.
 */
package com.pelsavio.directpass.model.omega;

import com.google.gson.annotations.SerializedName;

public class AppSecretKeyPayload {
    /**
     * Gson writes and reads this field under the hyphenated name omega-request-id instead of the
     * Java field name.
     */
    @SerializedName("omega-request-id")
    private String omegarequestid;
    private PayloadBean payload;

    /**
     * Nested holder for the key and the secret; the outer constructor always creates a fresh one
     * from its last two arguments, and setPayload can replace it afterwards.
     */
    public static class PayloadBean {
        private String app_key;
        private String app_secret;

        public PayloadBean(String appKey, String appSecret) {
            this.app_key = appKey;
            this.app_secret = appSecret;
        }

        public String getApp_key() {
            return this.app_key;
        }

        public String getApp_secret() {
            return this.app_secret;
        }

        public void setApp_key(String appKey) {
            this.app_key = appKey;
        }

        public void setApp_secret(String appSecret) {
            this.app_secret = appSecret;
        }
    }

    public AppSecretKeyPayload(String omegarequestid, String appKey, String appSecret) {
        this.omegarequestid = omegarequestid;
        this.payload = new PayloadBean(appKey, appSecret);
    }

    public String getOmegarequestid() {
        return this.omegarequestid;
    }

    public PayloadBean getPayload() {
        return this.payload;
    }

    public void setOmegarequestid(String omegarequestid) {
        this.omegarequestid = omegarequestid;
    }

    public void setPayload(PayloadBean payloadBean) {
        this.payload = payloadBean;
    }
}

/*
 * Models a reply with a return code and a DataBean holding an access key, a secret access key and
 * a session token, which Gson fills from JSON keys spelled exactly like the field names.
 */
package com.pelsavio.directpass.model.dwm;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class GetAWSAccessTokenResponse {

    private String returncode;
    private DataBean data;

    /**
     * Makes a new Gson on each call; null or empty input gives null, and malformed JSON throws
     * JsonSyntaxException to the caller.
     */
    public static GetAWSAccessTokenResponse objectFromData(String str) {

        return new Gson().fromJson(str, GetAWSAccessTokenResponse.class);
    }

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @NonNull
    @Override
    public String toString() {
        // String concatenation prints a null data or returncode as "null"; otherwise
        // DataBean.toString supplies the data part.
        return "[GetAWSAccessTokenResponse] returncode=" + returncode + " data=" + data;
    }

    /**
     * Has its own objectFromData for parsing the inner JSON object on its own.
     */
    public static class DataBean {
        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        private String access_key;
        private String secret_access_key;
        private String session_token;

        public String getAccess_key() {
            return access_key;
        }

        public String getSecret_access_key() {
            return secret_access_key;
        }

        public String getSession_token() {
            return session_token;
        }

        public void setAccess_key(String access_key) {
            this.access_key = access_key;
        }

        public void setSecret_access_key(String secret_access_key) {
            this.secret_access_key = secret_access_key;
        }

        public void setSession_token(String session_token) {
            this.session_token = session_token;
        }

        @NonNull
        @Override
        public String toString() {
            return "access_key=" + this.access_key + ", secret_access_key=" + this.secret_access_key + ", session_token=" + this.session_token;
        }
    }
}

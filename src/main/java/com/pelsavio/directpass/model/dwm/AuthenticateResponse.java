/*
 * Models an authentication reply that Gson fills from JSON keys named exactly data, returncode and
 * token, with a nested DataBean holding a description.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;

public class AuthenticateResponse {

    private DataBean data;
    private String returncode;
    private String token;

    /**
     * Makes a new Gson on each call; null or empty input returns null, and malformed JSON throws
     * JsonSyntaxException to the caller because nothing here catches it.
     */
    public static AuthenticateResponse objectFromData(String str) {

        return new Gson().fromJson(str, AuthenticateResponse.class);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Can also be parsed on its own from the inner object through its own objectFromData.
     */
    public static class DataBean {

        private String description;

        public static DataBean objectFromData(String str) {
            return new Gson().fromJson(str, DataBean.class);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }


}

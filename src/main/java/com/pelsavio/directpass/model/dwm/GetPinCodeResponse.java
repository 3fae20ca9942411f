/*
 * Models a PIN code reply with a return code and a DataBean holding a description, filled by Gson
 * from JSON keys named like the fields.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;

public class GetPinCodeResponse {

    private DataBean data;
    private String returncode;

    /**
     * Makes a new Gson on each call; null or empty input returns null, and malformed JSON throws
     * JsonSyntaxException uncaught.
     */
    public static GetPinCodeResponse objectFromData(String str) {

        return new Gson().fromJson(str, GetPinCodeResponse.class);
    }

    public DataBean getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    /**
     * Can parse the nested object alone through its own objectFromData.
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

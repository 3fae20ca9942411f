/*
 * Models a reply with a top-level returncode and a data object carrying a description and a
 * LastUsed number, parsed from JSON text by Gson through objectFromData at either level.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

public class UpdatePasscardLastUsedResponse {

    private DataBean data;
    private String returncode;

    public static UpdatePasscardLastUsedResponse objectFromData(String str) {

        return new Gson().fromJson(str, UpdatePasscardLastUsedResponse.class);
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

    public static class DataBean {

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getDescription() {
            return description;
        }

        public int getLastUsed() {
            return LastUsed;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLastUsed(int LastUsed) {
            this.LastUsed = LastUsed;
        }

        private String description;
        /**
         * Stays 0 when the "LastUsed" key is missing, so 0 cannot be told apart from an absent
         * value; a number that is not a whole int makes the parse fail.
         */
        private int LastUsed;
    }
}

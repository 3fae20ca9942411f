/*
 * Parsed reply for a single folder. There are no setters, so the id, the name and the inherited
 * description come only from the parser filling the fields.
 */
package com.pelsavio.directpass.model;

/**
 * Reply of the tower for one folder (get, create, rename).
 */
public class FolderResponseBean {
    private String returncode;
    private DataBean data;

    public String getReturncode() {
        return returncode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends Bean {
        /**
         * An int, so it reads 0 when the reply has no folder id.
         */
        private int FolderID;
        private String FolderName;

        public int getFolderID() {
            return FolderID;
        }

        public String getFolderName() {
            return FolderName;
        }
    }
}

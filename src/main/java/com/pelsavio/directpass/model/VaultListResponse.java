/*
 * Holds a reply made of a return code string and a list of vault entry beans. Unlike the sibling
 * response classes it has no objectFromData; VaultListResponseTypeAdapter builds it step by step,
 * setting returncode itself and handing the data array to plain Gson, which fills each DataBean by
 * matching JSON keys to field names.
 */
package com.pelsavio.directpass.model;

import java.util.List;

public class VaultListResponse {

    private String returncode;
    /**
     * Null when the reply had no array under "data", including the case of an empty data string;
     * an empty array gives an empty list, so check for null before calling size().
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public String getReturncode() {
        return returncode;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public static class DataBean {

        /**
         * Gson fills these by exact, case-sensitive field-name matching, so "ID" and "_ID" are two
         * different keys with separate fields, and AttrEnc is filled independently of Attr;
         * renaming any field stops that key from being read.
         */
        private String AccountID;
        private String AttrEnc;
        private String ID;
        private String Tags;
        private String Title;
        private String Attr;
        private int Category;
        private String Content;
        private String ExtraNote;
        private String ReportMeasure;
        /**
         * The int fields default to 0 when their key is missing, and a JSON number that is not a
         * whole int in range makes the whole list parse fail with an exception rather than
         * skipping one entry.
         */
        private int State;
        private int Version;
        private int LastModified;
        private int CreatedAt;
        private String _ID;
        private int LastUsed;

        public String getAccountID() {
            return AccountID;
        }

        public String getAttr() {
            return Attr;
        }

        public String getAttrEnc() {
            return AttrEnc;
        }

        public int getCategory() {
            return Category;
        }

        public String getContent() {
            return Content;
        }

        public int getCreatedAt() {
            return CreatedAt;
        }

        public String getExtraNote() {
            return ExtraNote;
        }

        public String getID() {
            return ID;
        }

        public int getLastModified() {
            return LastModified;
        }


        public int getLastUsed() {
            return LastUsed;
        }

        public String getReportMeasure() {
            return ReportMeasure;
        }

        public int getState() {
            return State;
        }

        public String getTags() {
            return Tags;
        }

        public String getTitle() {
            return Title;
        }

        public int getVersion() {
            return Version;
        }

        public String get_ID() {
            return _ID;
        }

        public void setAccountID(String AccountID) {
            this.AccountID = AccountID;
        }

        public void setAttr(String Attr) {
            this.Attr = Attr;
        }

        public void setAttrEnc(String AttrEnc) {
            this.AttrEnc = AttrEnc;
        }

        public void setCategory(int Category) {
            this.Category = Category;
        }

        public void setContent(String Content) {
            this.Content = Content;
        }

        public void setCreatedAt(int CreatedAt) {
            this.CreatedAt = CreatedAt;
        }

        public void setExtraNote(String ExtraNote) {
            this.ExtraNote = ExtraNote;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setLastModified(int LastModified) {
            this.LastModified = LastModified;
        }

        public void setLastUsed(int lastUsed) {
            LastUsed = lastUsed;
        }

        public void setReportMeasure(String ReportMeasure) {
            this.ReportMeasure = ReportMeasure;
        }

        public void setState(int State) {
            this.State = State;
        }

        public void setTags(String Tags) {
            this.Tags = Tags;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public void setVersion(int Version) {
            this.Version = Version;
        }

        public void set_ID(String _ID) {
            this._ID = _ID;
        }
    }
}

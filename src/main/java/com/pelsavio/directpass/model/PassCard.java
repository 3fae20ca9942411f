/*
 * Describes a pass card for JSON, with Gson's SerializedName mapping each lower-case Java field to
 * a capitalized key, for example folderID to "FolderID". Encrypted parts are wrapped in
 * EncryptedValue, the attribute block in AttrValue and the strength score in StrengthValue, so
 * each serializes as a nested object rather than a bare value. The fields are package-private and
 * have no getters, so they are read only inside this package or by reflection.
 */
package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

public class PassCard {

    /**
     * Arguments are assigned one to one in order; id, id2 and id3 are all Strings and sit side by
     * side, so swapping them still compiles.
     */
    public PassCard(String domain, String account,
            String displayName, EncryptedValue fields, String location,
            EncryptedValue accountMeta, AttrValue attrValue,
            EncryptedValue attrEnc, String formAction, StrengthValue strength,
            int folderID, int listOrder, int siteID, String id, String id2,
            String id3) {
        this.domain = domain;
        this.account = account;
        this.displayName = displayName;
        this.fields = fields;
        this.location = location;
        this.accountMeta = accountMeta;
        this.attrValue = attrValue;
        this.attrEnc = attrEnc;
        this.formAction = formAction;
        this.strength = strength;
        this.folderID = folderID;
        this.listOrder = listOrder;
        this.siteID = siteID;
        this.id = id;
        this.id2 = id2;
        this.id3 = id3;
    }

    @SerializedName("Domain")
    String domain;
    @SerializedName("Account")
    String account;
    @SerializedName("DisplayName")
    String displayName;
    @SerializedName("Fields")
    EncryptedValue fields;
    @SerializedName("Location")
    String location;
    @SerializedName("AccountMeta")
    EncryptedValue accountMeta;
    /**
     * The Java name attrValue differs from its key, "Attr"; renaming the field leaves the JSON
     * unchanged, but changing the annotation does not.
     */
    @SerializedName("Attr")
    AttrValue attrValue;
    @SerializedName("AttrEnc")
    EncryptedValue attrEnc;
    @SerializedName("FormAction")
    String formAction;
    /**
     * Strength appears here and again inside AttrValue; the constructor takes the two separately,
     * so nothing keeps them equal.
     */
    @SerializedName("Strength")
    StrengthValue strength;
    @SerializedName("FolderID")
    int folderID;
    @SerializedName("ListOrder")
    int listOrder;
    @SerializedName("SiteID")
    int siteID;
    @SerializedName("ID")
    String id;
    @SerializedName("ID2")
    String id2;
    @SerializedName("ID3")
    String id3;

    /**
     * Serializes as {"Encrypted": "..."}, one object per encrypted part.
     */
    public static class EncryptedValue {

        public EncryptedValue(String Encrypted) {
            this.Encrypted = Encrypted;
        }

        @SerializedName("Encrypted")
        String Encrypted;
    }

    public static class AttrValue {

        public AttrValue(StrengthValue strength, boolean imported,
                String accountHash, String qeuryStrHash, boolean hasMemo) {
            this.strength = strength;
            this.imported = imported;
            this.accountHash = accountHash;
            this.qeuryStrHash = qeuryStrHash;
            this.hasMemo = hasMemo;
        }

        @SerializedName("Strength")
        StrengthValue strength;
        @SerializedName("Imported")
        boolean imported;
        @SerializedName("AccountHash")
        String accountHash;
        /**
         * The key is spelled QeuryStrHash, and the JSON must use that exact spelling for the value
         * to map.
         */
        @SerializedName("QeuryStrHash")
        String qeuryStrHash;
        @SerializedName("HasMemo")
        boolean hasMemo;
    }


    /**
     * Wraps the score so it appears as {"Value": n} rather than a bare number; a score of 3
     * becomes {"Value": 3}.
     */
    public static class StrengthValue {

        public StrengthValue(int value) {
            this.value = value;
        }

        @SerializedName("Value")
        int value;
    }
}

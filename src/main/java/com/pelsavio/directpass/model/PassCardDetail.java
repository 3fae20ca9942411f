/*
 * Carries one pass card's details for JSON, with the same keys as PassCard minus ID2 and ID3. It
 * reuses PassCard's nested EncryptedValue, AttrValue and StrengthValue types, so those parts
 * serialize exactly as they do in PassCard. The fields are package-private and are set only
 * through the constructor.
 */
package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

public class PassCardDetail {
    /**
     * The parameters follow the order of PassCard's constructor for its first fourteen, so
     * arguments for one map onto the other position by position.
     */
    public PassCardDetail(String domain, String account,
            String displayName, PassCard.EncryptedValue fields, String location,
            PassCard.EncryptedValue accountMeta, PassCard.AttrValue attrValue,
            PassCard.EncryptedValue attrEnc, String formAction, PassCard.StrengthValue strength,
            int folderID, int listOrder, int siteID, String id) {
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
    }

    @SerializedName("Domain")
    String domain;
    @SerializedName("Account")
    String account;
    @SerializedName("DisplayName")
    String displayName;
    @SerializedName("Fields")
    PassCard.EncryptedValue fields;
    @SerializedName("Location")
    String location;
    @SerializedName("AccountMeta")
    PassCard.EncryptedValue accountMeta;
    /**
     * The key is "Attr" even though the field is named attrValue.
     */
    @SerializedName("Attr")
    PassCard.AttrValue attrValue;
    @SerializedName("AttrEnc")
    PassCard.EncryptedValue attrEnc;
    @SerializedName("FormAction")
    String formAction;
    @SerializedName("Strength")
    PassCard.StrengthValue strength;
    @SerializedName("FolderID")
    int folderID;
    @SerializedName("ListOrder")
    int listOrder;
    @SerializedName("SiteID")
    int siteID;
    @SerializedName("ID")
    String id;
}

/*
 * Carries one pass card's values, including its folder, between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order:
 * the int folderId first, then eight strings. CREATOR is what Android uses to rebuild instances
 * and arrays from a Parcel.
 */
package com.pelsavio.directpass.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassCardModel implements Parcelable {
    public int folderId;
    public String id;
    public String name;
    public String url;
    public String domain;
    public String account;
    public String values;
    public String editable;
    public String folderName;

    public PassCardModel(String id, String name, String url, String domain, String account, String values, String
            editable, int folderId, String folderName) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.domain = domain;
        this.account = account;
        this.values = values;
        this.editable = editable;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    /**
     * Android looks up this static field by name; it delegates to the Parcel constructor or
     * allocates an array of nulls.
     */
    public static final Creator<PassCardModel> CREATOR = new Creator<PassCardModel>() {
        @Override
        public PassCardModel createFromParcel(Parcel in) {
            return new PassCardModel(in);
        }

        @Override
        public PassCardModel[] newArray(int size) {
            return new PassCardModel[size];
        }
    };

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; adding or moving a field
        // means changing both.
        dest.writeInt(folderId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(domain);
        dest.writeString(account);
        dest.writeString(values);
        dest.writeString(editable);
        dest.writeString(folderName);
    }

    protected PassCardModel(Parcel in) {
        folderId = in.readInt();
        id = in.readString();
        name = in.readString();
        url = in.readString();
        domain = in.readString();
        account = in.readString();
        values = in.readString();
        editable = in.readString();
        folderName = in.readString();
    }

    @Override
    public String toString(){
        // Prints every field, including account and values, exactly as stored.
        return "id: ["+id+"], name: ["+name+"], url: ["+url+"], domain: ["+domain+"], account: ["+account+
                "], values: ["+values+"], editable: ["+editable+"], folderId: ["+folderId+
                "], folderName: ["+folderName+"]";
    }
}

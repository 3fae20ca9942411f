/*
 * Holds a folder's id, name, selection flag and edit flag, and can be written to and rebuilt from
 * a Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the same field
 * order: int id, string name, then one byte for selected. The edited flag is not written, so an
 * unparcelled item has edited false.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.os.Parcel;
import android.os.Parcelable;

public class FolderItem implements Parcelable{

    public int folderId = 0;
    public String folderName;
    public boolean selected = false;
    public boolean edited = false;

    public void reset() {
        folderId = 0;
        folderName = "";
        selected = false;
        edited = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderId);
        dest.writeString(folderName);
        // The boolean is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
    }

    public FolderItem(){
        reset();
    }

    public FolderItem(int folderId, String folderName){
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public FolderItem(int folderId, String folderName, boolean selected){
        this.folderId = folderId;
        this.folderName = folderName;
        this.selected = selected;
    }

    /**
     * Leaves folderName null, unlike the no-argument constructor, which sets it to an empty
     * string.
     */
    public FolderItem(boolean selected){
        folderId = 0;
        this.selected = selected;
    }

    protected FolderItem(Parcel in) {
        folderId = in.readInt();
        folderName = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };

    @Override
    public String toString() {
        return "[" + selected + "][" + folderId + ", " + folderName + "]";
    }
}

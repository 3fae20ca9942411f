/*
 * Carries five string fields of a doctor-screen passcard across a Parcel. The constructor that
 * takes a Parcel must read the fields in the same order that writeToParcel writes them, because
 * Parcel values are positional.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorPasscardItem implements Parcelable {
    private String displayName;
    private String account;
    private String stress;
    private String style;
    private String domain;

    public DoctorPasscardItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order written: display name, account, stress, style, domain. Any change here must be
        // matched in the Parcel constructor.
        dest.writeString(this.displayName);
        dest.writeString(this.account);
        dest.writeString(this.stress);
        dest.writeString(this.style);
        dest.writeString(this.domain);
    }

    /**
     * Reads back in exactly the order writeToParcel used. Swapping two reads would put each value
     * into the other field.
     */
    protected DoctorPasscardItem(Parcel in) {
        this.displayName = in.readString();
        this.account = in.readString();
        this.stress = in.readString();
        this.style = in.readString();
        this.domain = in.readString();
    }

    /**
     * Lets Android rebuild items from a Parcel through the protected constructor, and build typed
     * arrays of a given size.
     */
    public static final Creator<DoctorPasscardItem> CREATOR = new Creator<DoctorPasscardItem>() {
        @Override
        public DoctorPasscardItem createFromParcel(Parcel source) {
            return new DoctorPasscardItem(source);
        }

        @Override
        public DoctorPasscardItem[] newArray(int size) {
            return new DoctorPasscardItem[size];
        }
    };
}

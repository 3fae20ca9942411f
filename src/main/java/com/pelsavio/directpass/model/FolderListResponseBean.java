/*
 * Holds a return code and a folder list parsed from a reply, and can be written to a Parcel and
 * rebuilt from one. writeToParcel and the Parcel constructor must keep the same order: return
 * code, then list here, and id, then name in DataBean. If that order differs, rebuilt objects get
 * shifted values. The list is written with writeTypedList and read back with createTypedArrayList
 * through DataBean.CREATOR, so every element goes through DataBean's own write and read pair.
 */
package com.pelsavio.directpass.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the tower's folder list; Parcelable, so the folder screen can take it in its arguments.
 */
public class FolderListResponseBean implements Parcelable {
    private String returncode;
    /**
     * Starts empty, so a bean made with the no-argument constructor has a list; the Parcel
     * constructor replaces it with the list it reads back.
     */
    private List<DataBean> data = new ArrayList<>();

    public FolderListResponseBean() {
    }

    protected FolderListResponseBean(Parcel in) {
        returncode = in.readString();
        data = in.createTypedArrayList(DataBean.CREATOR);
    }

    public String getReturncode() {
        return returncode;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(returncode);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<FolderListResponseBean> CREATOR = new Creator<FolderListResponseBean>() {
        @Override
        public FolderListResponseBean createFromParcel(Parcel in) {
            return new FolderListResponseBean(in);
        }

        @Override
        public FolderListResponseBean[] newArray(int size) {
            return new FolderListResponseBean[size];
        }
    };

    public static class DataBean implements Parcelable {
        private int FolderID;
        private String FolderName;

        protected DataBean(Parcel in) {
            FolderID = in.readInt();
            FolderName = in.readString();
        }

        public int getFolderID() {
            return FolderID;
        }

        public String getFolderName() {
            return FolderName;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in the same order the Parcel constructor reads: id first, then name.
            dest.writeInt(FolderID);
            dest.writeString(FolderName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}

/*
 * Holds the fields of one pass card as shown on the detail screen: names, location, url, domain,
 * account, up to four password strings, memo and folder data. Each constructor fills a different
 * subset of fields, and the rest keep their declared defaults. memo and folderName default to "",
 * folderId and the timestamp to 0, and other strings to null. Only the no-argument constructor
 * sets the name, location, url, domain, account and value to empty strings.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelsavio.directpass.model.PasswordField;

/**
 * passwordFields is filled only by the SparseArray constructor, and editable is filled only by the
 * constructors that take an edit argument.
 */
public class PasswordItem {

    public int icon;
    public String type;
    public String type2;
    public String type3;
    public String type4;
    public String style;
    public int editable;
    public String displayName;
    public String location;
    public String url;
    public String domain;
    public String account;
    public String value;
    public String value2;
    public String value3;
    public String value4;
    public String memo = "";
    public String folderName = "";
    public int folderId = 0;
    public long timestampChangingPwd = 0; //the time when the passwords are changed

    public SparseArray<PasswordField> passwordFields;

    public PasswordItem() {
        displayName = "";
        location = "";
        url = "";
        domain = "";
        account = "";
        value = "";
    }

    /**
     * Returns the highest-numbered password slot that is not empty: for value2 "b", value3 "" and
     * value4 null it returns "b". When value2 through value4 are all empty it returns value, which
     * may itself be null or empty.
     */
    public String getTheLastPassword(){
        if (!TextUtils.isEmpty(value4)){
            return value4;
        }else if (!TextUtils.isEmpty(value3)){
            return value3;
        }else if (!TextUtils.isEmpty(value2)){
            return value2;
        }else{
            return value;
        }
    }

    public PasswordItem(int iID, String name, String location, String url, String domain,
                        String account, String value, String value2, String value3, String value4) {
        this.icon = iID;
        this.displayName = name;
        this.location = location;
        this.url = url;
        this.domain = domain;
        this.account = account;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    /**
     * edit is parsed with Integer.valueOf, so a string such as "1" gives 1 and a non-numeric or
     * null string throws NumberFormatException.
     */
    public PasswordItem(String displayName, String domain, String typoV1, SparseArray<PasswordField> pFields, String edit) {
        this.displayName = displayName;
        this.domain = domain;
        this.account = typoV1;
        this.passwordFields = pFields;
        this.editable = Integer.valueOf(edit);
    }

    public PasswordItem(String displayName, String domain, String typoV1, String value, String edit) {
        this.displayName = displayName;
        this.domain = domain;
        this.account = typoV1;
        this.value = value;
        this.editable = Integer.valueOf(edit);
    }

    public PasswordItem(String displayName, String location, String url, String domain,
                        String account, String value, String folderName) {
        this.displayName = displayName;
        this.location = location;
        this.url = url;
        this.domain = domain;
        this.account = account;
        this.value = value;
        this.folderName = folderName;
    }

    /**
     * The id argument is stored in style, not in a field named id.
     */
    public PasswordItem(String displayName, String location, String url, String domain,
                        String account, String value, String id, int edit) {
        this.displayName = displayName;
        this.location = location;
        this.url = url;
        this.domain = domain;
        this.account = account;
        this.value = value;
        this.style = id;
        this.editable = edit;
    }

    /**
     * Same as the previous constructor, and also records the password change time in
     * timestampChangingPwd.
     */
    public PasswordItem(String displayName, String location, String url, String domain,
                        String account, String value, String id, int edit, long time) {
        this.displayName = displayName;
        this.location = location;
        this.url = url;
        this.domain = domain;
        this.account = account;
        this.value = value;
        this.style = id;
        this.editable = edit;
        this.timestampChangingPwd = time;
    }

    public PasswordItem(String account, String value) {
        this.account = account;
        this.value = value;
    }

    @Override
    public String toString() {
        // Builds a bracketed summary from the main fields, the first three password slots, the
        // folder name and the editable value.
        return "["+ displayName + ", " + url + ", " + account + ", " + value + ", " + value2 + ", " + value3 + memo + ", " + folderName +", " + editable +"]";
    }

}

/*
 * Holds the user's monitored email and telephone entries and stores them as one JSON string under
 * the key "MonitorBasicBean" in the preferences from AccountStatusHelper.myPref. load reads that
 * string and fromGsonString turns it into a bean, falling back to an empty one. Callers then
 * change validation flags on that in-memory bean and pass it to save, which writes it back through
 * toGsonString. The accessor methods read or change only the first email and the first two
 * telephones; further list entries are kept but not touched here.
 */
package com.pelsavio.directpass.model.dwm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import java.util.List;

public class BasicAccountMonitorBean {
    /**
     * Picks which field the ValueByType getters return: maskData, displayValue or value.
     */
    public enum VALUE_TYPE {
        MASK_DATA,
        DISPLAY_NAME,
        HASH_VALUE
    }

    /**
     * Email and Telephone share the same four JSON keys; the outer class reads and sets
     * isValidated directly rather than through these accessors.
     */
    public static class Email {
        @Expose
        @SerializedName("display_value")
        private String displayValue;
        @Expose
        @SerializedName("is_validated")
        private boolean isValidated;
        @Expose
        @SerializedName("mask_data")
        private String maskData;
        @Expose
        @SerializedName("value")
        private String value;

        public String getDisplayValue() {
            return displayValue;
        }

        public boolean getIsValidated() {
            return isValidated;
        }

        public String getMaskData() {
            return maskData;
        }

        public String getValue() {
            return value;
        }

        public void setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
        }

        public void setIsValidated(boolean isValidated) {
            this.isValidated = isValidated;
        }

        public void setMaskData(String maskData) {
            this.maskData = maskData;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class Telephone {
        @Expose
        @SerializedName("display_value")
        private String displayValue;
        @Expose
        @SerializedName("is_validated")
        private boolean isValidated;
        @Expose
        @SerializedName("mask_data")
        private String maskData;
        @Expose
        @SerializedName("value")
        private String value;

        public String getDisplayValue() {
            return displayValue;
        }

        public boolean getIsValidated() {
            return isValidated;
        }

        public String getMaskData() {
            return maskData;
        }

        public String getValue() {
            return value;
        }

        public void setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
        }

        public void setIsValidated(boolean isValidated) {
            this.isValidated = isValidated;
        }

        public void setMaskData(String maskData) {
            this.maskData = maskData;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Both lists stay null when the JSON leaves them out, so every method below checks for null
     * and for too few entries before indexing.
     */
    @Expose
    @SerializedName("email")
    private List<Email> email = null;

    /**
     * Integer rather than int, so it stays null when the JSON has no _last_modified key.
     */
    @Expose
    @SerializedName("_last_modified")
    private Integer lastModified;

    @Expose
    @SerializedName("telephone")
    private List<Telephone> telephone = null;

    /**
     * Never returns null: malformed JSON gives a fresh empty bean, and Gson's null result for
     * empty or "null" input is replaced the same way. Only JsonSyntaxException is caught.
     */
    @NonNull
    public static BasicAccountMonitorBean fromGsonString(String gsonString) {
        Gson gson = new Gson();
        BasicAccountMonitorBean bean;
        try {
            bean = gson.fromJson(gsonString, BasicAccountMonitorBean.class);
        } catch (JsonSyntaxException ex) {
            bean = new BasicAccountMonitorBean();
        }
        return bean == null ? new BasicAccountMonitorBean() : bean;
    }

    public static BasicAccountMonitorBean load(Context context) {
        // The "" passed here is read's fallback, and any empty result gives an empty bean without
        // invoking Gson.
        String json = AccountStatusHelper.myPref(context).read("MonitorBasicBean", "");
        if (TextUtils.isEmpty(json)) return new BasicAccountMonitorBean();
        else return fromGsonString(json);
    }

    /**
     * Replaces the whole stored string; null lists and a null lastModified are left out of the
     * JSON because default Gson skips null fields.
     */
    public static void save(Context context, @NonNull BasicAccountMonitorBean bean) {
        AccountStatusHelper.myPref(context).write("MonitorBasicBean", toGsonString(bean));
    }

    public static String toGsonString(@NonNull BasicAccountMonitorBean bean) {
        Gson gson = new Gson();
        return gson.toJson(bean);
    }

    /**
     * Returns "" when there is no email; otherwise it returns the chosen field of the first entry,
     * which is itself null if that key was missing. For example, MASK_DATA with one email returns
     * emails.get(0).getMaskData(). A null type throws NullPointerException at the switch.
     */
    public String getAccountEmailValueByType(VALUE_TYPE type) {
        List<Email> emails = getEmail();
        if (emails == null || emails.size() == 0) return "";

        switch (type) {
            case MASK_DATA:
                return emails.get(0).getMaskData();
            case DISPLAY_NAME:
                return emails.get(0).getDisplayValue();
            case HASH_VALUE:
                return emails.get(0).getValue();
            default:
                return "";
        }
    }

    /**
     * Same pattern as the email getter, reading the telephone at index 0.
     */
    public String getAccountPhone1ValueByType(VALUE_TYPE type) {
        List<Telephone> telephones = getTelephone();
        if (telephones == null || telephones.size() == 0) return "";

        switch (type) {
            case MASK_DATA:
                return telephones.get(0).getMaskData();
            case DISPLAY_NAME:
                return telephones.get(0).getDisplayValue();
            case HASH_VALUE:
                return telephones.get(0).getValue();
            default:
                return "";
        }
    }

    public String getAccountPhone2ValueByType(VALUE_TYPE type) {
        List<Telephone> telephones = getTelephone();
        // Needs at least two telephones; a list of size 1 gives "" instead of reading index 1.
        if (telephones == null || telephones.size() < 2) return "";

        switch (type) {
            case MASK_DATA:
                return telephones.get(1).getMaskData();
            case DISPLAY_NAME:
                return telephones.get(1).getDisplayValue();
            case HASH_VALUE:
                return telephones.get(1).getValue();
            default:
                return "";
        }
    }

    /**
     * A missing entry counts as verified, so a bean with no email reports true.
     */
    public boolean isEmailVerified() {
        List<Email> emails = getEmail();
        if (emails == null || emails.size() == 0) return true;
        else {
            return emails.get(0).isValidated;
        }
    }

    public boolean isPhone1Verified() {
        List<Telephone> telephones = getTelephone();
        if (telephones == null || telephones.size() == 0) return true;
        else {
            return telephones.get(0).isValidated;
        }
    }

    public boolean isPhone2Verified() {
        List<Telephone> telephones = getTelephone();
        // Likewise true unless a second telephone exists.
        if (telephones == null || telephones.size() < 2) return true;
        else {
            return telephones.get(1).isValidated;
        }
    }

    /**
     * Changes only the in-memory entry; storage sees it only after save is called with this bean,
     * and an empty or null list makes this a no-op.
     */
    public void setEmailValidated() {
        List<Email> emails = getEmail();
        if (emails != null && emails.size() != 0) emails.get(0).isValidated = true;
    }

    public void setPhone1Validated() {
        List<Telephone> telephones = getTelephone();
        if (telephones != null && telephones.size() != 0) telephones.get(0).isValidated = true;
    }

    public void setPhone2Validated() {
        List<Telephone> telephones = getTelephone();
        // Does nothing when there are fewer than two telephones.
        if (telephones == null || telephones.size() < 2) return;
        else {
            telephones.get(1).isValidated = true;
        }
    }

    public List<Email> getEmail() {
        return email;
    }

    public Integer getLastModified() {
        return lastModified;
    }

    public List<Telephone> getTelephone() {
        return telephone;
    }

    public void setEmail(List<Email> email) {
        this.email = email;
    }

    public void setLastModified(Integer lastModified) {
        this.lastModified = lastModified;
    }

    public void setTelephone(List<Telephone> telephone) {
        this.telephone = telephone;
    }
}

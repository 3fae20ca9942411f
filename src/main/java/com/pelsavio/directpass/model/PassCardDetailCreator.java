/*
 * Collects edits to an existing pass card and produces an updated copy of it. Each Builder setter
 * writes straight into one creator. setPassCardBean must come before setWebsite, which reads the
 * bean directly. It should also come before setMemo and a password change, because their reads of
 * the bean otherwise fail into their catch blocks. setPassword merges old and edited fields into
 * JSON passed through CommonUtils.encryptString, and setWebsite sets mLocationState. build() then
 * fills the attributes and computes new IDs only for a changed website. createEditedPassCard()
 * applies everything to a clone of the original bean.
 */
package com.pelsavio.directpass.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Builds an edited pass card: merges edited password fields into the
 * existing ones and, depending on the website change, keeps, recalculates
 * or clears the pass card IDs ("id", "id2" and "id3").
 */

public class PassCardDetailCreator extends BaseCreator {
    private static final boolean DEBUG = false;
    private static final String TAG = "[PassCard] ";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PassCardDetailCreator.class),
            "[PassCardDetailCreator][Leak] ");
    /**
     * Merged password fields as JSON array text passed through CommonUtils.encryptString, written
     * by createFields; stays as it was whenever that method returns early.
     */
    private String mFields;
    /**
     * Password fields keyed by slot; setPasswords replaces it with the same array that
     * Builder.setPassword also puts in mEditedPasswordFieldArray, and the field under key 0 sets
     * the strength score.
     */
    private SparseArray<PasswordField> mPasswords;
    /**
     * Score from ParamChecker.getPinStrength for the key-0 field, also handed to setStrength.
     */
    private int mStrength;

    // 0: website unchanged, 1: website changed, 2: website emptied
    private int mLocationState;

    /**
     * JSON array text of the fields saved before editing; Builder.setPassword sets it before the
     * merge in createFields parses it.
     */
    private String mLastPasswordFieldsJsonArray;
    /**
     * Edited fields keyed by slot; createFields does nothing while this is null.
     */
    private SparseArray<PasswordField> mEditedPasswordFieldArray;

    /**
     * Card being edited: it supplies the IDs, the object that gets cloned and every value kept
     * when the website is unchanged. It stays null until Builder.setPassCardBean runs.
     */
    private UserDataResponse.DataBean.PasscardBean mPassCardBean;

    public PassCardDetailCreator(Context context) {
        super(context);
        mPasswords = new SparseArray<>();
        mLastPasswordFieldsJsonArray = "";
        mFields = "";
        mLocationState = 0;
    }

    /**
     * Merges the existing password fields with the edited ones and stores
     * the encrypted result as the pass card fields.
     */

    private void createFields() {
        // Without an edited array there is nothing to merge, so mFields and mFieldsBean keep their
        // earlier values.
        if (mEditedPasswordFieldArray == null) {
            Log.error("Something wrong in modified passwords array, mEditedPasswordFieldArray. Skip processing.");
            return;
        }

        // copy edited password fields into a List
        List<PasswordField> passwordFieldListEdited = new ArrayList<>(4);
        // A SparseArray iterates by ascending key, so edited fields are merged in slot order; null
        // entries are dropped here.
        for (int i = 0; i < mEditedPasswordFieldArray.size(); i++) {
            int key = mEditedPasswordFieldArray.keyAt(i);
            PasswordField passwordField = mEditedPasswordFieldArray.get(key);
            if (passwordField != null) {
                passwordFieldListEdited.add(passwordField);
            }
        }

        // parse the previously saved password fields
        List<PasswordField> passwordFieldListOld = new ArrayList<>(4);

        // Each stored entry becomes a PasswordField, with optString giving an empty string for a
        // missing key. One malformed entry aborts the whole method, leaving the stored fields
        // unchanged.
        try {
            JSONArray oldFields = new JSONArray(mLastPasswordFieldsJsonArray);
            for (int i = 0; i < oldFields.length(); i++) {
                JSONObject obj = oldFields.getJSONObject(i);
                PasswordField passwordField = new PasswordField(
                        obj.optString("name"),
                        obj.optString("type"),
                        obj.optString("value"),
                        obj.optString("_name"),
                        obj.optString("_id"));
                passwordFieldListOld.add(passwordField);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // Edited fields whose name matches no stored field collect here and are appended after all
        // matched ones.
        List<PasswordField> newPasswordFieldList = new ArrayList<>();

        JSONArray jsonArrayFields = new JSONArray();
        // Each edited field is compared with the first stored field of the same name, which takes
        // the edited type and value. Clearing the value of any field other than PASSWORD to
        // PASSWORD3 also sets its type to "deleted". Only fields that end up deleted or non-empty
        // are written. So a cleared PASSWORD1 disappears, while a NOTE changed from "x" to "" is
        // written as type "deleted" with an empty value. Stored fields with no edited counterpart
        // are never written.
        while (passwordFieldListEdited.size() > 0) {
            PasswordField passwordField = passwordFieldListEdited.get(0);
            if (passwordField == null) {
                continue;
            }
            // remove from head
            passwordFieldListEdited.remove(0);

            // try to find if old fields list contains same field name, if yes,
            // then edit its properties; otherwise, add into new list
            boolean nameFound = false;
            // A JSONException from the conversion below skips both the output and the new-list
            // step for this field, so it is left out of the result.
            try {
                for (int i = 0; i < passwordFieldListOld.size(); i++) {
                    PasswordField passwordFieldOld = passwordFieldListOld.get(i);
                    if (TextUtils.equals(passwordFieldOld.getName(), passwordField.getName())) {

                        // edit old
                        if (!TextUtils.equals(passwordFieldOld.getType(), passwordField.getType())) {
                            passwordFieldOld.setType(passwordField.getType());
                        }
                        if (!TextUtils.equals(passwordFieldOld.getValue(), passwordField.getValue())) {
                            passwordFieldOld.setValue(passwordField.getValue());
                            // a cleared field that is not a password slot is marked as deleted
                            if (TextUtils.isEmpty(passwordField.getValue())
                                    && !TextUtils.equals(passwordField.getName(), "PASSWORD")
                                    && !TextUtils.equals(passwordField.getName(), "PASSWORD1")
                                    && !TextUtils.equals(passwordField.getName(), "PASSWORD2")
                                    && !TextUtils.equals(passwordField.getName(), "PASSWORD3")) {
                                passwordFieldOld.setType("deleted");
                            }
                        }
                        // add to jsonArrayFields
                        if (TextUtils.equals(passwordFieldOld.getType(), "deleted") ||
                                !TextUtils.isEmpty(passwordFieldOld.getValue())) {

                            // convert PasswordField object into json object
                            Gson gson = new Gson();
                            // Gson writes each non-null PasswordField member under its field name,
                            // so the stored field's _name, _id and display_name go out as well.
                            String jsonInString = gson.toJson(passwordFieldOld);
                            jsonArrayFields.put(new JSONObject(jsonInString));
                        }
                        nameFound = true;
                        break;
                    }
                }

                if (!nameFound) {
                    newPasswordFieldList.add(passwordField); // add to new list
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // put new password fields into jsonArrayField
        while (newPasswordFieldList.size() > 0) {

            // Fields new to the card are written key by key; putOpt skips a null _name, _id or
            // display_name.
            PasswordField passwordField = newPasswordFieldList.get(0);
            newPasswordFieldList.remove(0);

            JSONObject obj = new JSONObject();
            try {
                obj.put("name", passwordField.getName());
                obj.put("type", passwordField.getType());
                obj.put("value", passwordField.getValue());
                obj.putOpt("_name", passwordField.get_name());
                obj.putOpt("_id", passwordField.get_id());
                obj.putOpt("display_name", passwordField.getDisplayName());
                jsonArrayFields.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // The merged array is kept both as mFields and wrapped in mFieldsBean, which
        // createEditedPassCard copies onto the clone.
        mFields = CommonUtils.encryptString(mContext, jsonArrayFields.toString());
        mFieldsBean = new UserDataResponse.DataBean.PasscardBean.FieldsBean(mFields);
    }

    private void mergeWithEditedFields(JSONArray array, JSONObject object) throws JSONException {
        for (int i = 0; i < mEditedPasswordFieldArray.size(); i++) {
            PasswordField passwordField = mEditedPasswordFieldArray.get(i);
            if (passwordField == null) {
                throw new Error("Should not happen: mEditedPasswordFieldArray.get(i)==null");
            }
            if (TextUtils.equals(object.optString("name"), passwordField.getName())) {
                boolean deleted = TextUtils.equals(object.optString("type"), "deleted");
                if (!TextUtils.equals(object.optString("type"), passwordField.getType()) && !deleted) {
                    object.put("type", passwordField.getType());
                }
                if (!TextUtils.equals(object.optString("value"), passwordField.getValue())) {
                    object.put("value", passwordField.getValue());
                }
            }
            array.put(object);
        }
    }

    /**
     * Stores the edited fields, rebuilds the fields JSON through createFields, then scores
     * strength from the field under key 0. createFields reads mEditedPasswordFieldArray and
     * mLastPasswordFieldsJsonArray, which Builder.setPassword assigns just before calling this.
     */
    public void setPasswords(SparseArray<PasswordField> passwords) {
        mPasswords = passwords;
        createFields();
        mStrength = ParamChecker.getPinStrength(mPasswords.get(0).getValue());
        setStrength(mStrength);
    }

    /**
     * Returns an edited copy and leaves mPassCardBean itself unchanged; call it after build(),
     * which fills the attribute bean and, for state 1, the new IDs. Old and new pass card ID both
     * start as the original ID. In state 0 location, domain, form action, reserved data and site
     * ID are copied from the original. In states 1 and 2 they come from the edit, the form action
     * becomes "*", reserved is cleared and the card is marked imported. Throws
     * CloneNotSupportedException if the bean refuses to clone.
     */
    public UserDataResponse.DataBean.PasscardBean createEditedPassCard() throws CloneNotSupportedException {
        setPassCardID(mPassCardBean.getID());
        setOldPassCardID(mPassCardBean.getID());

        // Work on a clone so the original pass card stays untouched.
        UserDataResponse.DataBean.PasscardBean clone = (UserDataResponse.DataBean.PasscardBean) mPassCardBean.clone();

        clone.setDisplayName(mDisplayName);
        clone.setAccount(mAccount);
        clone.setAccountMeta(mAccountMetaBean);
        clone.setFields(mFieldsBean);
        clone.setFolderID(mFolderID);
        clone.setFolderName(mFolderName);
        clone.setLocation(mLocationState != 0 ? mLocationPrefix : mPassCardBean.getLocation());
        clone.setDomain(mLocationState != 0 ? mDomain : mPassCardBean.getDomain());
        clone.setFormAction(mLocationState != 0 ? "*" : mPassCardBean.getFormAction());
        clone.setReserved(mLocationState != 0 ? null : mPassCardBean.getReserved());
        // Once imported is true it stays true; any website change also sets it.
        mAttrBean.setImported(mLocationState != 0 || mAttrBean.isImported());
        mAttrBean.setStrength(mStrengthBean);
        clone.setAttr(mAttrBean);
        clone.setAttrEnc(mAttrEncBean);
        clone.setSiteID(mLocationState != 0 ? mSiteID : mPassCardBean.getSiteID());

        clone.setAccountDecrypted(false);

        // State 0 sets no ID here, so the clone keeps whatever IDs clone() gave it.
        if (mLocationState == 1) {
            // recalculate ID, ID2, ID3
            clone.setID(mPasscardID);
            clone.setID2(mPasscardID2);
            clone.setID3(mPasscardID3);
            Log.debug(TAG + "[Recalculate ID, ID2, ID3]");
        } else if (mLocationState == 2) {
            // clear ID, ID2, ID3 for a pass card without url
            clone.setID("");
            clone.setID2("");
            clone.setID3("");
            Log.debug(TAG + "[Empty ID, ID2, ID3]");
        }

        return clone;
    }

    /**
     * Every setter writes into the single creator made in the constructor, and build() hands back
     * that same instance.
     */
    public static class Builder {

        private Context mContext;
        private PassCardDetailCreator mCreator;
        private UserDataResponse.DataBean.PasscardBean mBean;
        /**
         * These defaults are non-null, so build's checks fail only on explicit nulls or a bean
         * that was never set.
         */
        private String mDisplayName = "";
        private String mAccountName = "";
        private SparseArray<PasswordField> mNewPasswords = new SparseArray<>();


        private PasswordItem mPasswordItem;

        public Builder(Context context, PasswordItem passwordItem) {
            mContext = context;
            mCreator = new PassCardDetailCreator(context);
            mPasswordItem = passwordItem;
            // set changing pwd timestamp
            if (passwordItem.timestampChangingPwd != 0) {
                mCreator.mLastChangePWD = String.valueOf(passwordItem.timestampChangingPwd);
            }
        }

        public PassCardDetailCreator build() {
            // $Gson$Preconditions.checkNotNull throws NullPointerException, so building without
            // setPassCardBean fails here.
            $Gson$Preconditions.checkNotNull(mBean);
            $Gson$Preconditions.checkNotNull(mDisplayName);
            $Gson$Preconditions.checkNotNull(mAccountName);
            $Gson$Preconditions.checkNotNull(mNewPasswords);

            mCreator.setAttr();

            // New IDs are computed only when setWebsite has already set state 1, so setWebsite
            // must be called before build().
            if (mCreator.mLocationState == 1) {
                mCreator.setPasscardID();
                mCreator.setPasscardID2();
                mCreator.setPasscardID3();
            }
            return mCreator;
        }

        public Builder setAccount(String account) {
            mAccountName = account;
            mCreator.setAccount(account);
            // The account hash is refreshed right after the new account is stored.
            mCreator.setAccountHash();
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            mCreator.setDisplayName(displayName);
            return this;
        }

        public Builder setMemo(String memo) {
            // setMemo runs before the bean is read, so the memo is kept even if reading the
            // extension field fails. Any failure, including a missing bean or attribute block, is
            // only printed.
            try {
                mCreator.setMemo(memo);

                // Retrieve extension field (aka 延伸欄位)
                Gson gson = new Gson();
                UserDataResponse.DataBean.PasscardBean.AttrEncModelBean attrEncModelBean = gson
                        .fromJson(CommonUtils.decryptString(mContext, mBean.getAttrEnc().getEncrypted()),
                        UserDataResponse.DataBean.PasscardBean.AttrEncModelBean.class);

                // set extension field.
                mCreator.setAttrEnc(attrEncModelBean.getExtensionField());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setPassCardBean(UserDataResponse.DataBean.PasscardBean bean) {
            mBean = bean;
            // The bean goes to the Builder for build's check and the attribute reads, and to the
            // creator for createEditedPassCard.
            mCreator.mPassCardBean = bean;
            return this;
        }

        public Builder setPassword(String oldFields, SparseArray<PasswordField> newPasswords, boolean changePwd) {
            mNewPasswords = newPasswords;
            // Both the old JSON and the edited array must be in place before setPasswords, since
            // its createFields call reads them.
            mCreator.mLastPasswordFieldsJsonArray = oldFields;
            mCreator.mEditedPasswordFieldArray = newPasswords;
            mCreator.setPasswords(mNewPasswords);
            if (changePwd) {
                try {
                    // Retrieve extension field (aka 延伸欄位)
                    Gson gson = new Gson();
                    // The decoded attributes are only logged. If decoding or parsing throws, the
                    // catch also skips the timestamp below, so no change time is recorded.
                    UserDataResponse.DataBean.PasscardBean.AttrEncModelBean attrEncModelBean = gson
                            .fromJson(CommonUtils.decryptString(mContext, mBean.getAttrEnc().getEncrypted()),
                                    UserDataResponse.DataBean.PasscardBean.AttrEncModelBean.class);

                    Log.print_sensitive_data("[attrEncModelBean] getLastChangePWD: " + attrEncModelBean.getLastChangePWD());

                    // record the password change time in the encrypted attributes
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    mCreator.setAttrEncLastChangePWD(timestamp);

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return this;
        }

        public Builder setWebsite(String website) {
            // An empty website sets state 2 and returns before location, domain, extension field
            // and site ID are set.
            if (TextUtils.isEmpty(website)) {
                mCreator.mLocationState = 2;
                return this;
            }
            // A website that differs from the card's stored URL sets state 1; an equal one leaves
            // the state as it was, so this method never resets it to 0.
            if (!TextUtils.equals(website, getUrlFromLocation(mContext, mBean.getLocation(), mBean.getAttrEnc()))) {
                mCreator.mLocationState = 1;
            }
            mCreator.setLocation(website);
            mCreator.setDomain(website);
            mCreator.setQueryStringHash();

            // extension field.
            Gson gson = new Gson();
            UserDataResponse.DataBean.PasscardBean.AttrEncModelBean attrEncModelBean = null;
            // A failure to read the extension field is printed and recorded, and determineSiteID
            // still runs afterwards.
            try {
                attrEncModelBean =
                        gson.fromJson(CommonUtils.decryptString(mContext, mBean.getAttrEnc().getEncrypted()),
                        UserDataResponse.DataBean.PasscardBean.AttrEncModelBean.class);
                // set extension field. (aka 延伸欄位)
                mCreator.setAttrEnc(attrEncModelBean.getExtensionField());

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            mCreator.determineSiteID();

            return this;
        }

        public Builder setFolder(int folderID, String folderName) {
            mCreator.setFolder(folderID, folderName);
            return this;
        }
    }
}

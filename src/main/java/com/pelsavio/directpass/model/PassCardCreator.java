/*
 * Builds a new pass card step by step: the Builder forwards each value to a PassCardCreator and
 * then calls the matching follow-up step, such as setAccountHash after setAccount or setStrength
 * with a score computed from the first field. build checks the required values, then runs the site
 * ID and attribute steps and, only when a location was given, the three card ID steps, and returns
 * the creator. createNewPassCard then copies the creator's current state into a
 * UserDataResponse.DataBean.PasscardBean.
 */
package com.pelsavio.directpass.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelsavio.directpass.misc.ParamChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassCardCreator extends BaseCreator {

    final static Logger Log = LoggerFactory.getLogger(PassCardCreator.class);
    private static final String TAG = PassCardCreator.class.getSimpleName();

    /**
     * setAccountMeta runs once here, before any Builder setter has supplied values.
     */
    public PassCardCreator(Context context) {
        super(context);
        setAccountMeta();
    }

    /**
     * Takes all values as they stand at call time and checks none of them; the last argument is
     * always false.
     */
    public UserDataResponse.DataBean.PasscardBean createNewPassCard() {
        return new UserDataResponse.DataBean.PasscardBean(mPasscardID, mPasscardID2, mPasscardID3,
                mFolderID, mFolderName, mDomain, mAccount, mAccountMetaBean, mFieldsBean,
                mLocationPrefix, mFormAction, mSiteID, mDisplayName, mAttrEncBean, mAttrBean,
                mListOrder, false);
    }

    public static class Builder {
        private PassCardCreator mPassCardCreator;
        private String mDisplayName = "";
        private String mLocation = "";
        private String mAccount = "";
        /**
         * Starts empty, so calling build before setFields finds no entry at key 0: get returns
         * null and the check throws NullPointerException rather than IllegalStateException.
         */
        private SparseArray<PasswordField> mPasswords = new SparseArray<>();

        public Builder(Context context) {
            mPassCardCreator = new PassCardCreator(context);
        }

        /**
         * Location and domain both receive the full url, then the query string hash and encrypted
         * attributes are recomputed.
         */
        private void setUpLocationByDefault(String url) {
            mPassCardCreator.setLocation(url);
            mPassCardCreator.setDomain(url);
            mPassCardCreator.setQueryStringHash();
            mPassCardCreator.setAttrEnc();
        }

        /**
         * The same creator is returned on every call, so a second build reruns the site ID and
         * attribute steps on it instead of making a new card.
         */
        public PassCardCreator build() {

            if (TextUtils.isEmpty(mDisplayName) || TextUtils.isEmpty(mAccount) || TextUtils
                    .isEmpty(mPasswords.get(0).getValue())) {
                throw new IllegalStateException("You have to set values first!");
            }
            // These run here, after the setters, so they see whatever the setters stored, in
            // whatever order they were called.
            mPassCardCreator.determineSiteID();
            mPassCardCreator.setAttr();

            // An empty location, whether never set or set to "", skips all three ID setters.
            if (!TextUtils.isEmpty(mLocation)) {
                mPassCardCreator.setPasscardID();
                mPassCardCreator.setPasscardID2();
                mPassCardCreator.setPasscardID3();
            }

            return mPassCardCreator;
        }

        public Builder setAccount(String account) {
            mAccount = account;
            mPassCardCreator.setAccount(account);
            mPassCardCreator.setAccountHash();
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mDisplayName = displayName;
            mPassCardCreator.setDisplayName(displayName);
            return this;
        }

        /**
         * setAttrEnc is rerun after the extension field, memo and location setters, so the
         * encrypted attributes follow each change.
         */
        public Builder setExtensionField(String xField) {
            mPassCardCreator.setExtensionField(xField);
            mPassCardCreator.setAttrEnc();
            return this;
        }

        /**
         * The array is kept by reference, and strength is scored once from the value at key 0;
         * changing the array later does not update the strength.
         */
        public Builder setFields(SparseArray<PasswordField> passwords) {
            mPasswords = passwords;
            mPassCardCreator.setFields(passwords);
            int strength = ParamChecker.getPinStrength(mPasswords.get(0).getValue());
            mPassCardCreator.setStrength(strength);
            return this;
        }

        public Builder setLocation(String url) {
            mLocation = url;
            if (!TextUtils.isEmpty(url)) {
                setUpLocationByDefault(url);
            } else {
                // With no url, location, domain and query hash are left untouched and only the
                // encrypted attributes are recomputed.
                setUpLocationByNoUrl();
            }
            return this;
        }

        public Builder setMemo(String memo) {
            mPassCardCreator.setMemo(memo);
            mPassCardCreator.setAttrEnc();
            return this;
        }

        private void setUpLocationByNoUrl() {
            mPassCardCreator.setAttrEnc();
        }

        public Builder setFolder(int folderID, final String folderName) {
            mPassCardCreator.setFolder(folderID, folderName);
            return this;
        }

        /**
         * Writes the name straight into the creator and leaves the folder ID as it was, unlike
         * setFolder, which passes both.
         */
        public Builder setFolderName(final String folderName) {
            mPassCardCreator.mFolderName = folderName;
            return this;
        }
    }

}

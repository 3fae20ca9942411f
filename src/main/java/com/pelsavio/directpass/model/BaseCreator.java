/*
 * Assembles a passcard record from user input. It encrypts the account, fields, metadata and
 * attributes through CommonUtils and derives PBKDF2 identifiers and hashes. Each encrypted value
 * is kept in two parallel forms, a PassCard value and a UserDataResponse bean. Later builders read
 * the state that earlier setters fill, so setAccount, setDomain, setLocation, setMemo and
 * setStrength must run before the hash, ID and attribute builders. Static fields mirror the latest
 * name, URL, domain, account, strength, fields and IDs for all instances, and the last write wins.
 */
package com.pelsavio.directpass.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelsavio.directpass.fragment.passcard.FolderItem;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.Encryption;
import com.pelsavio.directpass.utils.UrlUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class BaseCreator {
	private static final boolean DEBUG = false;

	private static final MyLogger Log = new MyLogger(
		LoggerFactory.getLogger(BaseCreator.class),
		"[BaseCreator] "
	);

	final private static String TAG = "[PassCard] ";

	/**
	 * These statics are shared by every instance and read through the static getters, so each
	 * write replaces the value for all readers.
	 */
	protected static int sFolderIDValue;
	protected static int sStrengthValue;
	protected static FolderItem sFolderValue;
	protected static PassCard sPassCardValue;

	protected static String sPassCardIDValue = "";
	protected static String sOldPassCardIDValue = "";
	protected static String sNameValue = "";
	protected static String sUrlValue = "";
	protected static String sDomainValue = "";
	protected static String sAccountValue = "";
	protected static String sValues = "";
	protected static String sEditableValue = "0";
	public static final int STATE_LOCATION_EMPTY = 2;
	public static final int STATE_LOCATION_EDITED = 1;
	public static final int STATE_LOCATION_DEFAULT = 0;
	/**
	 * Equals 3, the sum of the empty and edited location states.
	 */
	public static final int STATE_LOCATION_EDITED_FROM_EMPTY = STATE_LOCATION_EMPTY + STATE_LOCATION_EDITED;

	protected Context mContext;

	protected String mDomain = "";
	protected String mAccountName = "";
	protected String mAccount = "";
	protected String mDisplayName = "";
	protected String mLocation = "";
	protected String mLocationPrefix = "";
	protected String mLocationSuffix = "";
	protected String mMemo = "";
	protected String mLastChangePWD = "";

	protected String mAccountHash = "";
	protected String mQueryStringHash = "";
	/**
	 * Starts as true and has no setter here, so setAttr marks the card as imported unless a
	 * subclass changes this.
	 */
	protected boolean mImported = true;
	protected boolean mHasMemo;

	protected String mFormAction = "*";

	protected int mFolderID = 0;
	protected String mFolderName = "";
	protected int mListOrder = 0;
	protected int mSiteID = 0;

	protected PassCard.StrengthValue mStrength;
	protected UserDataResponse.DataBean.PasscardBean.AttrBean.StrengthBean mStrengthBean;

	protected PassCard.EncryptedValue mFields;
	protected UserDataResponse.DataBean.PasscardBean.FieldsBean mFieldsBean;

	protected PassCard.EncryptedValue mAccountMeta;
	protected UserDataResponse.DataBean.PasscardBean.AccountMetaBean mAccountMetaBean;

	protected PassCard.EncryptedValue mAttrEnc;
	protected UserDataResponse.DataBean.PasscardBean.AttrEncBean mAttrEncBean;

	protected PassCard.AttrValue mAttr;
	protected UserDataResponse.DataBean.PasscardBean.AttrBean mAttrBean;

	protected List<String> mExtensionField;

	/**
	 * Three candidate IDs, each built from the plain account name paired with, in turn, the top
	 * private domain, the URL without its query and the full URL.
	 */
	protected String mPasscardID = "";
	protected String mPasscardID2 = "";
	protected String mPasscardID3 = "";

	/**
	 * Builds the encrypted USERNAME meta right away, so both meta forms exist before any other
	 * setter runs.
	 */
	public BaseCreator(Context context) {
		mContext = context;
		setAccountMeta();
	}

	void determineSiteID() {
		if (TextUtils.isEmpty(mDomain))
			return;

		String[] sitesRelayURLArray = CommonUtils.getSitesRelayURLArray(mContext);
		int[] sitesRelayURLSiteIDs = CommonUtils.getSitesRelayURLSiteIDs(mContext);

		for (int i = 0, length = sitesRelayURLArray.length; i < length; i++) {
			String url = sitesRelayURLArray[i];
			if (!url.contains(mDomain))
				continue;
			int siteId = sitesRelayURLSiteIDs[i];
			setSiteID(siteId);

			Log.debug("[P] user input url = " + mLocation);
			Log.debug("[P] siteId = " + siteId);
			break;
		}
	}

	/**
	 * Keeps the plain account for the passcard IDs and the static mirror, and the encrypted form
	 * for setAccountHash.
	 */
	public void setAccount(String account) {
		mAccountName = account;
		sAccountValue = account;
		mAccount = CommonUtils.encryptString(mContext, account);
	}

	/**
	 * Hashes the encrypted account, so setAccount must run first. If hashing throws, the stack
	 * trace is printed and the previous hash is kept.
	 */
	public void setAccountHash() {
		try {
			mAccountHash = Encryption.getPBKDF2(mAccount);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts the same name/type JSON separately for each of the two meta forms.
	 */
	public void setAccountMeta() {
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("name", "USERNAME");
			obj.putOpt("type", "text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mAccountMeta = new PassCard.EncryptedValue(CommonUtils.encryptString(mContext, obj.toString()));
		mAccountMetaBean = new UserDataResponse.DataBean.PasscardBean.AccountMetaBean(CommonUtils.encryptString(mContext, obj.toString()));
	}

	/**
	 * Takes a snapshot of the current strength, imported flag, hashes and memo flag. setStrength,
	 * setAccountHash, setQueryStringHash and setMemo must therefore come first, and later changes
	 * need another call.
	 */
	public void setAttr() {

		mAttr = new PassCard.AttrValue(mStrength, mImported, mAccountHash, mQueryStringHash, mHasMemo);
		mAttrBean = new UserDataResponse.DataBean.PasscardBean.AttrBean(mStrengthBean, mImported, mAccountHash,
			mHasMemo, mQueryStringHash, 0);
	}

	/**
	 * Adds the extension field only when the list is non-empty and the last-change date only when
	 * one is set, then encrypts the same JSON once for each form.
	 */
	public void setAttrEnc() {
		UserDataResponse.DataBean.PasscardBean.AttrEncModelBean bean = new UserDataResponse.DataBean.PasscardBean.AttrEncModelBean(
			true,
			false,
			false,
			mLocationSuffix,
			mMemo
		);
		if (mExtensionField != null && mExtensionField.size() > 0)
			bean.setExtensionField(mExtensionField);
		if (!TextUtils.isEmpty(mLastChangePWD))
			bean.setLastChangePWD(mLastChangePWD);

		mAttrEnc = new PassCard.EncryptedValue(CommonUtils.encryptString(mContext, bean.toString()));
		mAttrEncBean = new UserDataResponse.DataBean.PasscardBean.AttrEncBean(CommonUtils.encryptString(mContext, bean.toString()));

	}

	/**
	 * A non-empty date is stored and written into the bean. An empty or null date leaves
	 * mLastChangePWD unchanged and adds no date to this bean.
	 */
	public void setAttrEncLastChangePWD(String date) {
		UserDataResponse.DataBean.PasscardBean.AttrEncModelBean bean = new UserDataResponse.DataBean.PasscardBean.AttrEncModelBean(
			true,
			false,
			false,
			mLocationSuffix,
			mMemo,
			mExtensionField
		);
		if (!TextUtils.isEmpty(date)) {
			bean.setLastChangePWD(date);
			mLastChangePWD = date;
		}
		Log.print_sensitive_data("[AttrEnc] " + bean.toString());
		mAttrEnc = new PassCard.EncryptedValue(CommonUtils.encryptString(mContext, bean.toString()));
		mAttrEncBean = new UserDataResponse.DataBean.PasscardBean.AttrEncBean(CommonUtils.encryptString(mContext, bean.toString()));
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
		sNameValue = displayName;
	}

	/**
	 * mDomain and its static mirror hold only the top private domain of url, while sUrlValue keeps
	 * the full url.
	 */
	public void setDomain(String url) {
		mDomain = UrlUtils.getTopPrivateDomain(url);
		sUrlValue = url;
		sDomainValue = mDomain;
	}

	public void setExtensionField(String pkgName) {
		String packageName = "app://" + pkgName;
		mExtensionField = new ArrayList<>();
		mExtensionField.add(packageName);
	}

	/**
	 * Looks entries up by key i from 0 to size()-1, so keys are expected to run 0..n-1. Entries
	 * with empty values are dropped: keys 0 and 1 holding "abc" and "" give a one-element array.
	 */
	public static String getFieldsArray(SparseArray<PasswordField> values) {
		JSONArray valuesArray = new JSONArray();

		try {
			for (int i = 0; i < values.size(); i++) {
				if (!TextUtils.isEmpty(values.get(i).getValue())) {
					JSONObject valueObj = new JSONObject();
					valueObj.putOpt("name", values.get(i).getName());
					valueObj.putOpt("type", values.get(i).getType());
					valueObj.putOpt("value", values.get(i).getValue());
					valuesArray.put(valueObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return valuesArray.toString();
	}

	/**
	 * The plain JSON stays in the static sValues, and encrypted copies go to both field forms.
	 */
	public void setFields(SparseArray<PasswordField> fieldsArray) {
		sValues = getFieldsArray(fieldsArray);
		mFields = new PassCard.EncryptedValue(CommonUtils.encryptString(mContext, sValues));
		mFieldsBean = new UserDataResponse.DataBean.PasscardBean.FieldsBean(CommonUtils.encryptString(mContext, sValues));
	}

	public void setFolder(int folderId, String folderName) {
		mFolderID = folderId;
		mFolderName = folderName;
	}

	public void setLocation(String url) {
		mLocation = url;

		int idx = mLocation.indexOf("?");
		mLocationPrefix = (idx != -1)
			? mLocation.substring(0, idx)
			: mLocation;

		String locationSuffix = null;
		if (idx != -1) {
			locationSuffix = mLocation.substring(idx + 1, mLocation.length());
		}
		mLocationSuffix = locationSuffix;
	}

	/**
	 * A null or empty memo sets mHasMemo to false.
	 */
	public void setMemo(String memo) {
		mHasMemo = !TextUtils.isEmpty(memo);
		mMemo = memo;
	}

	/**
	 * Needs setDomain and setAccount first. If hashing throws, the previous ID is kept.
	 */
	public void setPasscardID() {
		try {
			mPasscardID = Encryption.getPBKDF2(mDomain, mAccountName);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	public void setPasscardID2() {
		try {
			mPasscardID2 = Encryption.getPBKDF2(mLocationPrefix, mAccountName);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	public void setPasscardID3() {
		try {
			mPasscardID3 = Encryption.getPBKDF2(mLocation, mAccountName);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hashes the query part set by setLocation, which is null when the URL has no ?.
	 */
	public void setQueryStringHash() {
		try {
			mQueryStringHash = Encryption.getPBKDF2(mLocationSuffix);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
	}

	public void setSiteID(int siteID) {
		mSiteID = siteID;
	}

	public void setStrength(int strength) {
		mStrength = new PassCard.StrengthValue(strength);
		mStrengthBean = new UserDataResponse.DataBean.PasscardBean.AttrBean.StrengthBean(strength);
		sStrengthValue = strength;
	}

	/**
	 * The passed list seeds the bean, but a non-empty mExtensionField from setExtensionField takes
	 * its place.
	 */
	public void setAttrEnc(List<String> extensionField) {

		UserDataResponse.DataBean.PasscardBean.AttrEncModelBean bean = new UserDataResponse.DataBean.PasscardBean.AttrEncModelBean(
			true,
			false,
			false,
			mLocationSuffix,
			mMemo,
			extensionField
		);
		if (mExtensionField != null && mExtensionField.size() > 0)
			bean.setExtensionField(mExtensionField);
		if (!TextUtils.isEmpty(mLastChangePWD))
			bean.setLastChangePWD(mLastChangePWD);

		mAttrEnc = new PassCard.EncryptedValue(CommonUtils.encryptString(mContext, bean.toString()));

		mAttrEncBean = new UserDataResponse.DataBean.PasscardBean.AttrEncBean(CommonUtils.encryptString(mContext, bean.toString()));

	}

	public static String getEmptyFieldsArray() {
		return getFieldsArray(new SparseArray<PasswordField>());
	}

	/**
	 * Decrypts the bean and returns its LastChangePWD. It returns an empty string when that key is
	 * missing or the text is not JSON.
	 */
	public static String getLastChangingPwdTimeFromAttrEnc(Context mContext, UserDataResponse.DataBean.PasscardBean.AttrEncBean encArrayBean) {
		String encrypted = CommonUtils.decryptString(mContext, encArrayBean.getEncrypted());
		try {
			JSONObject jsonObject = new JSONObject(encrypted);
			return jsonObject.optString("LastChangePWD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getOldPassCardID() {
		return sOldPassCardIDValue;
	}

	public static String getPassCardAccount() {
		return sAccountValue;
	}

	public static String getPassCardDomain() {
		return sDomainValue;
	}

	public static String getPassCardEditable() {
		return sEditableValue;
	}

	public static FolderItem getPassCardFolder() {
		return sFolderValue;
	}

	public static int getPassCardFolderID() {
		return sFolderIDValue;
	}

	public static String getUrlFromLocation(Context mContext, String location, UserDataResponse.DataBean.PasscardBean.AttrEncBean encArrayBean) {

		String encrypted = CommonUtils.decryptString(mContext, encArrayBean.getEncrypted());
		try {
			JSONObject jsonObject = new JSONObject(encrypted);
			String qryStr = jsonObject.optString("QueryStr");
			if (!(TextUtils.isEmpty(qryStr))) {
				if (!(TextUtils.isEmpty(location))) {
					if (location.contains("?")) {
						return location;
					}
					return location + "?" + qryStr;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return location;
	}

	public static String getPassCardID() {
		return sPassCardIDValue;
	}

	public static String getPassCardName() {
		return sNameValue;
	}

	public static int getPassCardStrength() {
		return sStrengthValue;
	}

	public static String getPassCardUrl() {
		return sUrlValue;
	}

	public static String getPassCardValues() {
		return sValues;
	}

	public static void setOldPassCardID(String id) {
		sOldPassCardIDValue = id;
	}

	public static void setPassCardEditable(String editable) {
		sEditableValue = editable;
	}

	public static void setPassCardFolder(FolderItem folderItem) {
		sFolderValue = folderItem;
	}

	public static void setPassCardFolderID(int folderID) {
		sFolderIDValue = folderID;
	}

	public static void setPassCardID(String id) {
		sPassCardIDValue = id;
	}

}

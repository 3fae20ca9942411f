/*
 * Stores and restores a signed-in account (an access token plus a user profile) as JSON strings in
 * a preferences store, one entry per app id. Saving serializes the bean with Gson and keys it by
 * the authorized party read from the token's JWT. Loading reads the entry for an app id and falls
 * back to an empty bean when nothing is stored or the JSON cannot be parsed.
 * getUserInfoByAccessToken ties these together by working out from a token which app's entry to
 * load, and getPrioritizedAccountName picks one display identifier from the loaded profile.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.MyPref;

import java.util.List;

import org.slf4j.LoggerFactory;

public class MyAccountInfoBean {
	/**
	 * Name of the preferences store shared by clearAppId, load and save; within it each key is an
	 * app id and each value is a serialized bean, or "" after clearing.
	 */
	final static String PREF_STORAGE_NAME = "WseAccountInfoBean";
	static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDAuthHelper.class), "[SSO][WseAccountInfo] ");

	/**
	 * Overwrites the entry with "" instead of removing the key; load treats "" the same as a
	 * missing key, so a later load for this id yields an empty default bean. A null or empty appId
	 * is only logged, and nothing is written.
	 */
	public static void clearAppId(Context context, String appId) {
		if (TextUtils.isEmpty(appId)) {
			Log.error("No appId specified for clearClientId()");
			return;
		}
		Log.debug("Clear account info for "+appId);
		new MyPref(context,PREF_STORAGE_NAME).write(appId, "");
	}

	/**
	 * Never returns null: malformed JSON that raises JsonSyntaxException and input that Gson maps
	 * to null (such as null or empty text) both become a default bean with an empty token and an
	 * empty UserInfo.
	 */
	@NonNull
	public static MyAccountInfoBean fromGsonString(String jsonString) {
		Gson gson = new Gson();
		MyAccountInfoBean bean;
		try {
			bean = gson.fromJson(jsonString, MyAccountInfoBean.class);
		} catch (JsonSyntaxException e) {
			bean = new MyAccountInfoBean();
		}

		// Gson returns null rather than throwing when the input holds no JSON value, so this
		// second check is needed to keep the @NonNull contract.
		if (bean == null) {
			bean = new MyAccountInfoBean();
		}
		return bean;
	}

	/**
	 * Returns the first non-empty identifier in this fixed order: passwordless SMS phone number,
	 * passwordless email, profile email, Google email, Apple email, else "". For example, with no
	 * phone number, passwordlessEmail "a@x" and email "b@x", the result is "a@x". The info
	 * argument is dereferenced directly, so it must not be null.
	 */
	public static String getPrioritizedAccountName(MyAccountInfoBean.UserInfo info) {

		String phoneNumber = info.getPasswordlessSmsPhoneNumber();
		String email = info.getPasswordlessEmail();
		String IamEmail = info.getEmail();
		String googleEmail = info.getSocialGoogleEmail();
		String appleEmail = info.getSocialAppleEmail();


		if (!TextUtils.isEmpty(phoneNumber)) {
			return phoneNumber;
		} else if (!TextUtils.isEmpty(email)) {
			return email;
		} else if (!TextUtils.isEmpty(IamEmail)) {
			return IamEmail;
		} else if (!TextUtils.isEmpty(googleEmail)) {
			return googleEmail;
		} else if (!TextUtils.isEmpty(appleEmail)) {
			return appleEmail;
		} else {
			return "";
		}
	}

	/**
	 * An empty token returns a fresh default bean without reading preferences. Otherwise the token
	 * kind is tested in the fixed order PWM, MYACCOUNT, TMMS, PWP, and the first match returns the
	 * bean stored under that fixed id. If none match, the app id carried in the token is used as
	 * the key, and with no app id a default bean is returned.
	 */
	public static MyAccountInfoBean getUserInfoByAccessToken(Context context, String accessToken) {
		if (TextUtils.isEmpty(accessToken)){
			return new MyAccountInfoBean();
		}
		OIDSsoTokenBean tokenBean = new OIDSsoTokenBean(accessToken);
		// Each load runs before its kind check, so a preferences read happens for every kind
		// tested up to the match, and the bean from a non-matching kind is discarded by the next
		// assignment.
		MyAccountInfoBean bean = MyAccountInfoBean.load(context, "PWM_ANDROID");
		if (tokenBean.isPwmToken()) {
			return bean;
		}
		bean = MyAccountInfoBean.load(context, "MYACCOUNT");
		if (tokenBean.isMyAccountToken()) {
			return bean;
		}
		bean = MyAccountInfoBean.load(context, "TMMS_ANDROID");
		if (tokenBean.isTmmsToken()) {
			return bean;
		}
		bean = MyAccountInfoBean.load(context, "PWP_ANDROID");
		if (tokenBean.isPwpToken()) {
			return bean;
		}

		// Fallback for tokens of any other app: the entry is looked up under the app id taken from
		// the token itself.
		String appId = tokenBean.getAppId();
		if (!TextUtils.isEmpty(appId)){
			bean = MyAccountInfoBean.load(context, appId);
			return bean;
		}
		return new MyAccountInfoBean();
	}

	/**
	 * Reads the JSON stored under appId in the shared store; a missing key and a cleared "" entry
	 * both give a default bean, and a stored string that cannot be parsed gives one too via
	 * fromGsonString.
	 */
	public static MyAccountInfoBean load(Context context, String appId){
		Log.debug("Load user info for "+appId);
		String accountInfoBeanString = new MyPref(context, PREF_STORAGE_NAME).read(appId, "");
		MyAccountInfoBean bean;
		if (!TextUtils.isEmpty(accountInfoBeanString)) {
			bean = MyAccountInfoBean.fromGsonString(accountInfoBeanString);
		} else {
			bean = new MyAccountInfoBean();
		}
		return bean;
	}

	/**
	 * Same lookup as load, but it reads from the caller's MyPref instead of opening the shared
	 * store, so the caller decides which store is used.
	 */
	public static MyAccountInfoBean loadFromPref(Context context, String appId, MyPref pref){
		Log.debug("Load user info for "+appId);
		String accountInfoBeanString = pref.read(appId, "");
		MyAccountInfoBean bean;
		if (!TextUtils.isEmpty(accountInfoBeanString)) {
			bean = MyAccountInfoBean.fromGsonString(accountInfoBeanString);
		} else {
			bean = new MyAccountInfoBean();
		}
		return bean;
	}

	/**
	 * Writes only when the token is non-empty, a UserInfo is present and at least one of first or
	 * last name is non-empty; in any other case it returns silently and any earlier entry stays.
	 * The key is the token's authorized party, so a later load finds this entry only when called
	 * with that same id. Building the JWT parses the token, and a token that is not a decodable
	 * JWT makes the JWT constructor throw before anything is written.
	 */
	public static void save(Context context,@NonNull MyAccountInfoBean bean){

		if (TextUtils.isEmpty(bean.getAccessToken())){
			return;
		}
		if (bean.getUserInfo() == null){
			return;
		}
		if (TextUtils.isEmpty(bean.getUserInfo().getFirstName())&&TextUtils.isEmpty(bean.getUserInfo().getLastName())){
			return;
		}

		String beanString = toGsonString(bean);
		String appId = OIDTokenUtils.getAuthorizedParty(new JWT(bean.getAccessToken()));
		Log.debug("Save account info for "+appId);
		Log.print_sensitive_data("AccountInfo = " + beanString);
		new MyPref(context,PREF_STORAGE_NAME).write(appId,beanString);
	}

	/**
	 * Same guards and key choice as save, but it writes to the supplied MyPref, pairing with
	 * loadFromPref on the same store.
	 */
	public static void saveToPref(Context context,@NonNull MyAccountInfoBean bean, MyPref pref){

		if (TextUtils.isEmpty(bean.getAccessToken())){
			return;
		}
		if (bean.getUserInfo() == null){
			return;
		}
		if (TextUtils.isEmpty(bean.getUserInfo().getFirstName())&&TextUtils.isEmpty(bean.getUserInfo().getLastName())){
			return;
		}

		String beanString = toGsonString(bean);
		String appId = OIDTokenUtils.getAuthorizedParty(new JWT(bean.getAccessToken()));
		Log.debug("Save user info for "+appId);
		Log.print_sensitive_data("UserInfo = " + beanString);
		pref.write(appId,beanString);
	}

	public static String toGsonString(@NonNull MyAccountInfoBean myInfoBean) {
		Gson gson = new Gson();
		String s = gson.toJson(myInfoBean);
		return s;
	}

	/**
	 * Raw access token; save decodes it as a JWT to find the storage key, and isValid only checks
	 * that it is non-empty.
	 */
	@SerializedName("access_token")
	@Expose
	private String accessToken;
	/**
	 * Profile serialized under "user_info"; the default constructor sets it to an empty UserInfo,
	 * but JSON carrying an explicit null for this key, or setUserInfo(null), can leave it null,
	 * which save checks for.
	 */
	@SerializedName("user_info")
	@Expose
	private UserInfo userInfo;



	/**
	 * Gson uses this no-arg constructor when deserializing, so keys missing from stored JSON keep
	 * these defaults ("" token, empty UserInfo) instead of becoming null.
	 */
	public MyAccountInfoBean(){
		accessToken = "";
		userInfo = new UserInfo();
	}

	/**
	 * The profile argument is JSON text parsed by UserInfo.fromGsonString, so malformed or empty
	 * text gives an empty UserInfo rather than null.
	 */
	public MyAccountInfoBean(String accessToken, String userInfo) {
		this.accessToken = accessToken;
		this.userInfo = UserInfo.fromGsonString(userInfo);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Only the token's presence counts; the profile may still be empty, so a valid bean can fail
	 * save's first or last name check.
	 */
	public boolean isValid(){
		return !TextUtils.isEmpty(accessToken);
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Profile fields mapped one-to-one to JSON keys; flags and dates stay as raw strings and none
	 * of them is parsed or validated here.
	 */
	public static class UserInfo {

		@SerializedName("account_id")
		@Expose
		private String accountId;
		@SerializedName("ext_account_id")
		@Expose
		private String extAccountId;
		@SerializedName("consumer_account_id")
		@Expose
		private String consumerAccountId;

		@SerializedName("eudb_account_id")
		@Expose
		private String eudbAccountId;
		@SerializedName("country_id")
		@Expose
		private String countryId;
		@SerializedName("email")
		@Expose
		private String email;
		@SerializedName("first_name")
		@Expose
		private String firstName;
		@SerializedName("last_name")
		@Expose
		private String lastName;
		@SerializedName("phone")
		@Expose
		private String phone;
		@SerializedName("fax")
		@Expose
		private String fax;
		@SerializedName("address1")
		@Expose
		private String address1;
		@SerializedName("address2")
		@Expose
		private String address2;
		@SerializedName("postal_code")
		@Expose
		private String postalCode;
		@SerializedName("state")
		@Expose
		private String state;
		@SerializedName("salutation_id")
		@Expose
		private String salutationId;
		@SerializedName("company")
		@Expose
		private String company;
		@SerializedName("department")
		@Expose
		private String department;
		@SerializedName("account_region")
		@Expose
		private String accountRegion;
		@SerializedName("locale")
		@Expose
		private String locale;
		@SerializedName("birthday")
		@Expose
		private String birthday;
		@SerializedName("social_google_email")
		@Expose
		private String socialGoogleEmail;
		@SerializedName("social_google_id")
		@Expose
		private String socialGoogleId;
		@SerializedName("social_apple_email")
		@Expose
		private String socialAppleEmail;
		@SerializedName("social_apple_id")
		@Expose
		private String socialAppleId;
		@SerializedName("passwordless_email")
		@Expose
		private String passwordlessEmail;
		@SerializedName("passwordless_sms")
		@Expose
		private String passwordlessSms;
		@SerializedName("passwordless_sms_phone_number")
		@Expose
		private String passwordlessSmsPhoneNumber;
		@SerializedName("passwordless_sms_country_code")
		@Expose
		private String passwordlessSmsCountryCode;
		@SerializedName("hemail")
		@Expose
		private String hemail;
		@SerializedName("hcaid")
		@Expose
		private String hcaid;

		/**
		 * Starts as null, and stays null when the JSON lacks the key, because Gson sets only the
		 * keys that are present.
		 */
		@SerializedName("support_auth_method")
		@Expose
		private List<String> supportAuthMethod = null;

		@SerializedName("user_type")
		@Expose
		private String userType;
		/**
		 * These is_* values are kept as strings, so callers have to compare text themselves rather
		 * than read a boolean.
		 */
		@SerializedName("is_demand_stop")
		@Expose
		private String isDemandStop;
		@SerializedName("is_email_valid")
		@Expose
		private String isEmailValid;
		@SerializedName("is_sub_mail_enabled")
		@Expose
		private String isSubMailEnabled;
		@SerializedName("is_sub_newsletter")
		@Expose
		private String isSubNewsletter;
		@SerializedName("is_sub_vb_renewal")
		@Expose
		private String isSubVbRenewal;
		@SerializedName("is_sub_promotion")
		@Expose
		private String isSubPromotion;
		@SerializedName("is_address_incorrect")
		@Expose
		private String isAddressIncorrect;
		@SerializedName("is_testing")
		@Expose
		private String isTesting;
		@SerializedName("create_date")
		@Expose
		private String createDate;
		@SerializedName("modify_date")
		@Expose
		private String modifyDate;

		/**
		 * Same fallback rules as the outer fromGsonString: a syntax error or a null result yields
		 * an empty UserInfo whose fields are all null.
		 */
		@NonNull
		public static UserInfo fromGsonString(String jsonString) {
			Gson gson = new Gson();
			UserInfo userInfo;

			try {
				userInfo = gson.fromJson(jsonString, UserInfo.class);
			} catch (JsonSyntaxException e) {
				userInfo = new UserInfo();
			}

			if (userInfo == null) {
				userInfo = new UserInfo();
			}

			return userInfo;
		}

		/**
		 * Serializes the profile alone, without the access token; null fields are left out of the
		 * output.
		 */
		public static String toGsonString(@NonNull MyAccountInfoBean.UserInfo info) {
			Gson gson = new Gson();
			String s = gson.toJson(info);
			return s;
		}

		public String getAccountId() {
			return accountId;
		}

		public String getAccountRegion() {
			return accountRegion;
		}

		public String getAddress1() {
			return address1;
		}

		public String getAddress2() {
			return address2;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getCompany() {
			return company;
		}

		public String getConsumerAccountId() {
			return consumerAccountId;
		}

		public String getCountryId() {
			return countryId;
		}

		public String getCreateDate() {
			return createDate;
		}

		public String getDepartment() {
			return department;
		}

		public String getEmail() {
			return email;
		}

		public String getEudbAccountId() {
			return eudbAccountId;
		}

		public String getExtAccountId() {
			return extAccountId;
		}

		public String getFax() {
			return fax;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getHcaid() {
			return hcaid;
		}

		public String getHemail() {
			return hemail;
		}

		public String getIsAddressIncorrect() {
			return isAddressIncorrect;
		}

		public String getIsDemandStop() {
			return isDemandStop;
		}

		public String getIsEmailValid() {
			return isEmailValid;
		}

		public String getIsSubMailEnabled() {
			return isSubMailEnabled;
		}

		public String getIsSubNewsletter() {
			return isSubNewsletter;
		}

		public String getIsSubPromotion() {
			return isSubPromotion;
		}

		public String getIsSubVbRenewal() {
			return isSubVbRenewal;
		}

		public String getIsTesting() {
			return isTesting;
		}

		public String getLastName() {
			return lastName;
		}

		public String getLocale() {
			return locale;
		}

		public String getModifyDate() {
			return modifyDate;
		}

		public String getPasswordlessEmail() {
			return passwordlessEmail;
		}

		public String getPasswordlessSms() {
			return passwordlessSms;
		}

		public String getPasswordlessSmsCountryCode() {
			return passwordlessSmsCountryCode;
		}

		public String getPasswordlessSmsPhoneNumber() {
			return passwordlessSmsPhoneNumber;
		}

		public String getPhone() {
			return phone;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public String getSalutationId() {
			return salutationId;
		}

		public String getSocialAppleEmail() {
			return socialAppleEmail;
		}

		public String getSocialAppleId() {
			return socialAppleId;
		}

		public String getSocialGoogleEmail() {
			return socialGoogleEmail;
		}

		public String getSocialGoogleId() {
			return socialGoogleId;
		}

		public String getState() {
			return state;
		}

		/**
		 * Returns the stored list reference itself, which is null when no "support_auth_method"
		 * key was read.
		 */
		public List<String> getSupportAuthMethod() {
			return supportAuthMethod;
		}

		public String getUserType() {
			return userType;
		}


		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public void setAccountRegion(String accountRegion) {
			this.accountRegion = accountRegion;
		}

		public void setAddress1(String address1) {
			this.address1 = address1;
		}

		public void setAddress2(String address2) {
			this.address2 = address2;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public void setConsumerAccountId(String consumerAccountId) {
			this.consumerAccountId = consumerAccountId;
		}

		public void setCountryId(String countryId) {
			this.countryId = countryId;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setEudbAccountId(String eudbAccountId) {
			this.eudbAccountId = eudbAccountId;
		}

		public void setExtAccountId(String extAccountId) {
			this.extAccountId = extAccountId;
		}

		public void setFax(String fax) {
			this.fax = fax;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setHcaid(String hcaid) {
			this.hcaid = hcaid;
		}

		public void setHemail(String hemail) {
			this.hemail = hemail;
		}

		public void setIsAddressIncorrect(String isAddressIncorrect) {
			this.isAddressIncorrect = isAddressIncorrect;
		}

		public void setIsDemandStop(String isDemandStop) {
			this.isDemandStop = isDemandStop;
		}

		public void setIsEmailValid(String isEmailValid) {
			this.isEmailValid = isEmailValid;
		}

		public void setIsSubMailEnabled(String isSubMailEnabled) {
			this.isSubMailEnabled = isSubMailEnabled;
		}

		public void setIsSubNewsletter(String isSubNewsletter) {
			this.isSubNewsletter = isSubNewsletter;
		}

		public void setIsSubPromotion(String isSubPromotion) {
			this.isSubPromotion = isSubPromotion;
		}

		public void setIsSubVbRenewal(String isSubVbRenewal) {
			this.isSubVbRenewal = isSubVbRenewal;
		}

		public void setIsTesting(String isTesting) {
			this.isTesting = isTesting;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setLocale(String locale) {
			this.locale = locale;
		}

		public void setModifyDate(String modifyDate) {
			this.modifyDate = modifyDate;
		}

		public void setPasswordlessEmail(String passwordlessEmail) {
			this.passwordlessEmail = passwordlessEmail;
		}

		public void setPasswordlessSms(String passwordlessSms) {
			this.passwordlessSms = passwordlessSms;
		}

		public void setPasswordlessSmsCountryCode(String passwordlessSmsCountryCode) {
			this.passwordlessSmsCountryCode = passwordlessSmsCountryCode;
		}

		public void setPasswordlessSmsPhoneNumber(String passwordlessSmsPhoneNumber) {
			this.passwordlessSmsPhoneNumber = passwordlessSmsPhoneNumber;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setPostalCode(String postalCode) {
			this.postalCode = postalCode;
		}

		public void setSalutationId(String salutationId) {
			this.salutationId = salutationId;
		}

		public void setSocialAppleEmail(String socialAppleEmail) {
			this.socialAppleEmail = socialAppleEmail;
		}

		public void setSocialAppleId(String socialAppleId) {
			this.socialAppleId = socialAppleId;
		}

		public void setSocialGoogleEmail(String socialGoogleEmail) {
			this.socialGoogleEmail = socialGoogleEmail;
		}

		public void setSocialGoogleId(String socialGoogleId) {
			this.socialGoogleId = socialGoogleId;
		}

		public void setState(String state) {
			this.state = state;
		}

		/**
		 * Stores the given list reference as is; later changes the caller makes to that list show
		 * up in the profile and in the next serialization.
		 */
		public void setSupportAuthMethod(List<String> supportAuthMethod) {
			this.supportAuthMethod = supportAuthMethod;
		}

		public void setUserType(String userType) {
			this.userType = userType;
		}

	}
}

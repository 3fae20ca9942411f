/*
 * Central helper for the dark-web monitoring features: it reads each feature's status into static
 * flags, opens and closes the monitor, search and alert repositories, and keeps a JWT and cached
 * account email/phone hashes with their expiry times in the "shared_preference_dwm" preferences.
 * openRepositories must run before the flag-dependent calls (hasNewAlerts, recordAlertsCount,
 * closeRepositories), because refreshDwmStatus sets those flags and closeRepositories clears them
 * all. Hashing helpers turn user values into lowercase hex digests for matching against alert
 * items, with a fallback path through Encryption when Guava hashing throws. Masking helpers
 * replace all but a few characters of sensitive values with "*".
 */
package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.hash.Hashing;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.dwm.GetMyAccountMonitorsTask;
import com.pelsavio.directpass.RetrofitTask.dwm.UnRegisterEndpointArnTask;
import com.pelsavio.directpass.activity.AlertCenterActivity;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.MyValidator;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.BasicAccountMonitorBean;
import com.pelsavio.directpass.model.dwm.EmailItem;
import com.pelsavio.directpass.model.dwm.TelephoneItem;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.SearchPasswordRepository;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.Encryption;
import com.pelsavio.directpass.utils.LocalPreference;
import com.pelsavio.directpass.utils.MyPref;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.LoggerFactory;

public class DWMHelper {
	/**
	 * Static logger; every message from this class carries the "[DWM][Helper] " prefix.
	 */
	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(DWMHelper.class), "[DWM][Helper] ");
	/**
	 * Memo of getDoubleHash results keyed by the raw input string, held per instance for its
	 * lifetime; inputs differing only in case get separate entries.
	 */
	private HashMap<String, String> hashMap = new HashMap<>();
	public static final String PWM_PRODUCT_ID = "T0E9QT";

	/**
	 * Search opens 2010 ms and alert history 1010 ms after openRepositories, so alert history is
	 * queried about one second before the search repository opens.
	 */
	private static final long DWM_INIT_MONITOR_FEATURE_DELAY_MS = 10;
	private static final long DWM_START_SEARCH_BREACH_DELAY_MS = 2000 + DWM_INIT_MONITOR_FEATURE_DELAY_MS;
	private static final long DWM_QUERY_ALERT_HISTORY_DELAY_MS = 1000 + DWM_INIT_MONITOR_FEATURE_DELAY_MS;

	private static final String SHARED_PREFERENCE_DWM = "shared_preference_dwm";

	// Whether data leakage checking is enabled
	public static boolean searchFeatureEnabled;

	// WSE-DWM JWT Token Setting
	private static int JWT_TOKEN_EXPIRATION_DATE = 60 * 60 * 24 * 1; // Hour : 24

	// WSE-DWM Account Email & Phone Data
	private static int MONITOR_ACCOUNT_EXPIRATION_DATE = 60 * 60 * 24 * 1; // Hour : 24

	/**
	 * Derived by refreshDwmStatus and all reset to false by closeRepositories; within one feature
	 * at most one of show/hide/disable is true, and the alert feature has no disable flag.
	 */
	public static boolean showMonitorFeature;
	public static boolean disableMonitorFeature;
	public static boolean hideMonitorFeature;
	public static boolean showSearchFeature;
	public static boolean disableSearchFeature;
	public static boolean hideSearchFeature;
	public static boolean showAlertFeature;
	public static boolean hideAlertFeature;

	/**
	 * Days after license end that still count as grace; a remaining-days value of -30 is the last
	 * grace day.
	 */
	private final int GRACE_PERIOD_DURATION = 30; // 30 days
	/**
	 * The recorded alert count lives in the same preference file as the JWT data, under the key
	 * "count".
	 */
	private final String ALERT_CONF = SHARED_PREFERENCE_DWM;
	/**
	 * Kept only in memory, so it starts false again whenever a new instance is created or the
	 * process restarts.
	 */
	private boolean flagHasNewAlerts = false;
	private final String MONITOR_ACCOUNT_EXPIRED_TIMESTAMP = "monitor_account_expired_timestamp";
	private final String ACCOUNT_EMAIL_HASH = "monitor_account_email_hash_value";
	private final String ACCOUNT_EMAIL_DISPLAY = "monitor_account_email_display_value";
	private final String ACCOUNT_PHONE1_HASH = "monitor_account_phone_hash_value";
	private final String ACCOUNT_PHONE1_DISPLAY = "monitor_account_phone_display_value";
	private final String ACCOUNT_PHONE2_HASH = "monitor_personal_phone_hash_value";
	private final String ACCOUNT_PHONE2_DISPLAY = "monitor_personal_phone_display_value";
	/**
	 * volatile so the double-checked locking in getInstance never publishes a partly built
	 * instance to another thread.
	 */
	private volatile static DWMHelper sInstance;

	/**
	 * Public, so callers may create extra instances; each has its own hash memo and alert flag,
	 * separate from the singleton's.
	 */
	public DWMHelper() {
	}

	/**
	 * Fallback double hash: SHA-1 hex of the input (lowercased), then SHA-256 of that hex string,
	 * again lowercased.
	 */
	private String callAnotherDoubleHashFuncForPassword(String input) {
		return callAnotherSha256FuncWithLowerCase(callAnotherSha1Func(input));
	}

	/**
	 * Input is lowercased before hashing, so "ABC" and "abc" give the same digest; an empty
	 * digest, a null input or any exception yields "".
	 */
	private String callAnotherSha256FuncWithLowerCase(String input) {
		try {
			String output = Encryption.getSHA256Hash(input.toLowerCase());
			if (TextUtils.isEmpty(output)) {
				return "";
			}

			return output.toLowerCase();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().log("callAnotherSha256Func: caught an exception");
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		return "";
	}

	/**
	 * Example "123456" with 2: hideLength is 4, keepRight is "56", result "****56". A value no
	 * longer than the kept length comes back unmasked, so a one-character SSN stays visible.
	 */
	private String censorKeepRight(String input, int keeprightlength) {
		if (input == null) return "";
		int length = input.length();

		if (keeprightlength >= length) {
			return input;
		}

		int hideLength = length - keeprightlength;
		String keepRight = input.substring(hideLength);

		StringBuilder builder = new StringBuilder(hideLength);
		for (int i = 0; i < hideLength; ++i) {
			builder.append('*');
		}

		String hide = builder.toString();
		return hide + keepRight;
	}

	/**
	 * Lazily created; the second null check inside the lock stops two threads that both saw null
	 * from each creating an instance.
	 */
	public static DWMHelper getInstance() {
		if (sInstance == null) {
			synchronized (DWMHelper.class) {
				if (sInstance == null) sInstance = new DWMHelper();
			}
		}

		return sInstance;
	}

	/**
	 * Returns 0 when no count has been recorded yet, so the first non-empty alert list counts as
	 * new.
	 */
	private int getRecordedAlertsCount(Context mContext) {
		MyPref pref = new MyPref(mContext, ALERT_CONF);
		return pref.read("count", 0);
	}

	private boolean isMyAccountCacheEmpty() {
		if (TextUtils.isEmpty(getInstance().getMonitoredAccountEmailHashValue()) &&
				TextUtils.isEmpty(getInstance().getMonitoredAccountPhone1HashValue()) &&
				TextUtils.isEmpty(getInstance().getMonitoredAccountPhone2HashValue())) {
			return true;
		}

		return false;
	}

	/**
	 * Works on two strings: the replaceAll result, in which every character except "@" and "." is
	 * "*", and the original email, read one character at a time to restore chosen positions.
	 */
	private String maskEmail(String email) {
        /*
        Email Example
        Show 2 characters on left, the "@" and "." symbols, and the character following each of them.
        Hide and censor all other characters with "*".

        From this:

        qqqqqqqqqq@qqqqqqqqqq.com

        To:

        qq********@q*********.c**
         */

		if (email == null) {
			email = "";
		}

		// Regex replaces each character that is neither "@" nor "."; those two symbols are never
		// hidden.
		String hidden = email.replaceAll("([^@.])", "*");
		StringBuffer stringBuffer = new StringBuffer(hidden);
		// Restore the first two characters and each character that follows "." or "@".
		String lastCharacter = "";
		for (int i = 0; i < stringBuffer.length(); i++) {
			String character = email.substring(i, i + 1);

			// lastCharacter comes from the original email, not the masked buffer, so the restore
			// test is unaffected by earlier masking.
			if (i <= 1 || lastCharacter.equals(".") || lastCharacter.equals("@")) {
				stringBuffer.replace(i, i + 1, character);
			}

			lastCharacter = character;
		}

		return stringBuffer.toString();
	}

	/**
	 * Uses censorKeepRight, so a value of two characters or fewer is returned as is.
	 */
	private String maskBankAccount(String bankAccountNumber) {
        /*
        Bank Account Number Example
        Show the final 2 characters of the bank account number.
        Hide and censor all other characters with "*".

        From this:

        123456

        To:

        ****56
         */

		return censorKeepRight(bankAccountNumber, 2);
	}

	private String maskCreditCard(String creditCardNumber) {
        /*
        Credit Card Number Example
        Show the final 4 characters of the credit card number.
        Hide and censor all other characters with "*".

        From this:

        1234567812345678

        To:

        ************5678
         */
		return censorKeepRight(creditCardNumber, 4);
	}

	private String maskDriverLicense(String driverLicenseNumber) {
        /*
        Drivers License Example
        Show the final 2 characters of the drivers license
        Hide and censor all other characters with "*".

        Example from this:

        65dl8g24f

        To:

        *******4f
         */
		return censorKeepRight(driverLicenseNumber, 2);
	}

	private String maskPassport(String passportNumber) {
        /*
        Passport Example
        Show the final 2 characters of the passport
        Hide and censor all other characters with "*".

        Example from this:

        A123456789

        To:

        ********89
         */
		return censorKeepRight(passportNumber, 2);
	}

	private String maskSsn(String ssnNumber) {
        /*
        SSN Example
        Show the final 1 characters of the SSN.
        Hide and censor all other characters with "*".

        From this:

        123456789

        To:

        ********9
         */
		return censorKeepRight(ssnNumber, 1);
	}

	/**
	 * Public SHA-1 wrapper returning lowercase hex; any exception is logged to Crashlytics and
	 * turned into "".
	 */
	public String callAnotherSha1Func(String input) {
		try {
			String output = Encryption.sha1(input);
			if (TextUtils.isEmpty(output)) {
				return "";
			}

			return output.toLowerCase();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().log("callAnotherSha1Func: caught an exception");
			FirebaseCrashlytics.getInstance().recordException(ex);
		}

		return "";
	}

	/**
	 * Closes only repositories whose show flag is still set, so it must run before the flags are
	 * cleared at the end; after it returns, hasNewAlerts and recordAlertsCount do nothing until
	 * openRepositories or refreshDwmStatus runs again.
	 */
	public void closeRepositories(Context context) {
		Log.debug("closeRepositories Enter");

		DWMUtils.getInstance(context).unverifiedEmailRemoveAll();
		DWMUtils.getInstance(context).exceptionListRemoveAll();


		if (showMonitorFeature) {
			Log.info("Close monitor");
			MonitorDataRepository.getInstance(context).close();
		}
		if (showSearchFeature) {
			Log.info("Close search");
			SearchPasswordRepository.getInstance(context).close();
		}
		if (showAlertFeature) {
			Log.info("Close alert");
			AlertHistoryRepository.getInstance(context).close();
		}



		// The endpoint unregistration is started asynchronously only when a session value exists;
		// this method does not wait for it.
		if (EnvProperty.CI_SESSION != null) {
			new UnRegisterEndpointArnTask(context, EnvProperty.CI_SESSION).executeAsync();
		}

		DWMUtils.getInstance(context).unverifiedEmailClear();
		DWMUtils.getInstance(context).exceptionListClear();

		// Resetting all flags makes later flag checks behave as if every feature were neither
		// shown, hidden nor disabled.
		showMonitorFeature = false;
		disableMonitorFeature = false;
		hideMonitorFeature = false;

		showSearchFeature = false;
		disableSearchFeature = false;
		hideSearchFeature = false;

		showAlertFeature = false;
		hideAlertFeature = false;

	}

	/**
	 * Ensures a leading "+": "886912345678" becomes "+886912345678", "+1555" is returned
	 * unchanged, and null or "" gives "".
	 */
	public String decoratePhoneNumber(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}

		String startWith = input.substring(0, 1);

		if (TextUtils.equals(startWith, "+")) {
			return input;
		}

		return "+" + input;
	}

	/**
	 * Returns the lowercase hex SHA-256 of the lowercase hex SHA-1 of the UTF-8 input, memoized in
	 * hashMap; null or empty input returns "" without touching the memo.
	 */
	public String getDoubleHash(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}

		String value = hashMap.get(input);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}

		String temp1HashOutput;
		String result;

		try {
			// The SHA-256 step hashes the 40-character hex text of the SHA-1 digest, not its raw
			// bytes.
			temp1HashOutput = Hashing.sha1().hashString(input, StandardCharsets.UTF_8).toString();
			result = Hashing.sha256().hashString(temp1HashOutput, StandardCharsets.UTF_8).toString();
			hashMap.put(input, result);
			Log.print_sensitive_data("doublehash() == " + result);
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().log("[DWMHelper] Caught a getDoubleHash() crash");
			FirebaseCrashlytics.getInstance().recordException(ex);

			// The fallback result is memoized only when non-empty, so a failed hash is retried on
			// the next call.
			result = callAnotherDoubleHashFuncForPassword(input);

			if (!TextUtils.isEmpty(result)) {
				hashMap.put(input, result);
			}
		}

		Log.print_sensitive_data("doublehash() == " + result);

		return result;
	}

	/**
	 * Returns "" while the license still has days left; otherwise the due date is today plus (30 -
	 * |remainingDays|) days, formatted for the display language.
	 */
	public String getGracePeriodDueDateString(Context context) {
		// Integer.valueOf throws on a null or non-numeric remaining-days string; nothing here
		// catches it.
		int remainingDays = Integer.valueOf(AccountStatusHelper.getLicenseInfoBean(context).getRemainDays());

        /*
        int remainingDaysPerspective = 29;
        When you use LS to check "Your subscription ended 29 days ago, and remaining 1 grace days."
        We will need to translate remainingDaysPerspective(29 days ago) into remainingDaysPerspective(1 day)
        because GRACE_PERIOD_DURATION is 30 days.
         */

		if (remainingDays >= 0) {
			return "";
		}

		// Example remainingDays -29: perspective 29, 30 - 29 = 1, so the due date is tomorrow; -40
		// would give -10 and a date ten days in the past.
		int remainingDaysPerspective = Math.abs(remainingDays);
		int positiveGracePeriodRemainingDays = GRACE_PERIOD_DURATION - remainingDaysPerspective;

		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		Log.debug("today => " + date.toString());

		c.add(Calendar.DAY_OF_YEAR, positiveGracePeriodRemainingDays);

		Date gracePeriodDate = c.getTime();
		Log.debug("grace period due date => " + gracePeriodDate.toString());

		// Convert to String
		SimpleDateFormat sdf;
		String displang = CommonUtils.getDispLocale(context);
		// Traditional Chinese and Japanese use a numeric year-month-day pattern; every other
		// language uses an abbreviated US English month, two-digit day and four-digit year.
		if (displang.equalsIgnoreCase("zh-TW")) { // Traditional Chinese
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
			sdf.setTimeZone(TimeZone.getDefault());
		} else if (displang.equalsIgnoreCase("ja-JP")) { // Japanese
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);
			sdf.setTimeZone(TimeZone.getDefault());
		} else { // Others will use English
			sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
		}

		return sdf.format(c.getTime());
	}

	/**
	 * Reads the encrypted token stored by setJWTToken and decrypts it through CommonUtils; a null
	 * context yields "".
	 */
	public String getJWTToken(Context mContext) {
		if (mContext == null) {
			return "";
		}

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_DWM, Context.MODE_PRIVATE);
		String encryptToken = sharedPreferences.getString("dwm_jwt_token", "");
		return CommonUtils.decryptString(mContext, encryptToken);
	}

	/**
	 * Chooses a masking rule by the item's type id; types 6 and any id not listed leave output as
	 * "", as does an empty value.
	 */
	public String getMaskData(@NonNull MonitorItem monitorItem) {
		String value = monitorItem.getValue();

		if (TextUtils.isEmpty(value)) {
			return "";
		}

		String output = "";
		int type = monitorItem.getTypeId();
		switch (type) {
			case 0: // Email
				output = maskEmail(value);
				break;
			case 1: // SSN   USA
			case 7: // SSN Canada
			case 8: // SIN
				output = maskSsn(value);
				break;
			case 2: // Credit Card
				output = maskCreditCard(value);
				break;
			case 3: // Banking Account
				output = maskBankAccount(value);
				break;
			case 4: // Driving License
				output = maskDriverLicense(value);
				break;
			case 5: // Passport
				output = maskPassport(value);
				break;
		}

		Log.print_sensitive_data("Mask data: " + output);

		return output;
	}

	/**
	 * The getters below read the preference name "shared_preference_dwm" through LocalPreference
	 * without a Context and default to "" when a key is missing.
	 */
	public String getMonitoredAccountEmailDisplayValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_EMAIL_DISPLAY, "");
	}

	public String getMonitoredAccountEmailHashValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_EMAIL_HASH, "");
	}

	public String getMonitoredAccountPhone1DisplayValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_PHONE1_DISPLAY, "");
	}

	public String getMonitoredAccountPhone1HashValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_PHONE1_HASH, "");
	}

	public String getMonitoredAccountPhone2DisplayValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_PHONE2_DISPLAY, "");
	}

	public String getMonitoredAccountPhone2HashValue() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		return pref.read(ACCOUNT_PHONE2_HASH, "");
	}

	/**
	 * Fetches account monitors only when the cached expiry has passed, and never when the monitor
	 * feature is disabled or hidden.
	 */
	public void getMyAccountMonitorsAsync(Context context) {
		Log.info("[acount] Get MyAccount basic info");

		if (disableMonitorFeature || hideMonitorFeature) {
			Log.info("getMyAccountMonitorsAsync(): Doesn't support IDS monitor feature.");
			return;
		}

		if (isMyAccountMonitorsExpired(context)) {
			// Cached account data expired, request it again.
			new GetMyAccountMonitorsTask(context).executeAsync();
		}
	}

	/**
	 * Same feature checks as getMyAccountMonitorsAsync, but ignores the cache expiry and always
	 * starts the task.
	 */
	public void getMyAccountMonitorsForceAsync(Context context) {
		Log.info("[acount] Get MyAccount basic info (force)");

		if (disableMonitorFeature || hideMonitorFeature) {
			Log.info("Doesn't support IDS monitor feature.");
			return;
		}

		new GetMyAccountMonitorsTask(context).executeAsync();
	}

	public String getSha256HashWithLowercase(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}

		input = input.toLowerCase();
		String result;

		try {
			result = Hashing.sha256().hashString(input, StandardCharsets.UTF_8).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().log("[DWMHelper] Caught a getSha256HashWithLowercase() crash");
			FirebaseCrashlytics.getInstance().recordException(ex);

			result = callAnotherSha256FuncWithLowerCase(input);
		}
		Log.print_sensitive_data("sha256(" + input + ") == " + result);
		return result;
	}

	/**
	 * Parses with the default locale and time zone, giving epoch milliseconds at local midnight;
	 * empty input or a parse failure returns 0.
	 */
	public long getTimestampFromDateStr_YYYY_MM_DD( String dateStr ){
		long timestamp=0;
		if( !TextUtils.isEmpty(dateStr) ){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				timestamp = format.parse(dateStr).getTime();
			} catch (ParseException e) {
				Log.info(e.getLocalizedMessage());
			}
		}

		return timestamp;
	}

	/**
	 * True only when the alert list has grown past the count last saved by recordAlertsCount; e.g.
	 * saved 3 and now 5 gives true, while a shrink to 2 gives false and the saved 3 stays.
	 */
	public boolean hasNewAlerts(Context mContext) {
		boolean result = false;

		if (showAlertFeature) {
			AlertHistoryRepository repository = AlertHistoryRepository.getInstance(mContext);
			if (repository.hasAlerts()) {
				int lastRecordedAlertsCount = getRecordedAlertsCount(mContext);
				int newAlertsCount = repository.getAlertHistoryResponse().getAlerts().size();

				if (newAlertsCount > lastRecordedAlertsCount) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * True only when an alert email value equals the account email hash and the account email is
	 * not verified; the first match decides, and every null or empty case returns false.
	 */
	public boolean isAlertEmailUnverified(Context context, AlertBean alertBean) {
		// Unverified email list value is from [Alert Item]
		if (alertBean == null) {
			return false;
		}

		if (alertBean.getTriggerItems() == null) {
			return false;
		}

		List<EmailItem> emailItems = alertBean.getTriggerItems().getEmail();
		int emailItemSize = emailItems != null ? emailItems.size() : 0;
		if (emailItemSize == 0) {
			return false;
		}

		// Get my-acount email
		BasicAccountMonitorBean accountBean = BasicAccountMonitorBean.load(context);
		// Compares hashes on both sides, so the alert's trigger items must carry the same hash
		// form as the stored account value.
		String myEmail = accountBean.getAccountEmailValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);

		if (TextUtils.isEmpty(myEmail)) {
			return false;
		}

		for (int index = 0; index < emailItemSize; index++) {
			String email = emailItems.get(index).getValue();
			if (TextUtils.equals(myEmail, email)) {
				return accountBean.isEmailVerified() == false;
			}
		}

		return false;
	}

	/**
	 * Same rule as isAlertEmailUnverified, applied to phone 1 against the alert's telephone items.
	 */
	public boolean isAlertPhone1Unverified(Context context, AlertBean alertBean) {
		// Unverified phone list value is from [Alert Item]
		if (alertBean == null) {
			return false;
		}

		if (alertBean.getTriggerItems() == null) {
			return false;
		}

		List<TelephoneItem> itemList = alertBean.getTriggerItems().getTelephone();
		int itemSize = itemList != null ? itemList.size() : 0;
		if (itemSize == 0) {
			return false;
		}

		// Get my-acount phone
		BasicAccountMonitorBean accountBean = BasicAccountMonitorBean.load(context);
		String myPhone1 = accountBean.getAccountPhone1ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);

		if (TextUtils.isEmpty(myPhone1)) {
			return false;
		}

		for (int index = 0; index < itemSize; index++) {
			String email = itemList.get(index).getValue();

			if (TextUtils.equals(myPhone1, email)) {
				return accountBean.isPhone1Verified() == false;
			}
		}

		return false;
	}

	/**
	 * Same rule as isAlertPhone1Unverified, but checks phone 2 and its verification state.
	 */
	public boolean isAlertPhone2Unverified(Context context, AlertBean alertBean) {
		// Unverified phone list value is from [Alert Item]
		if (alertBean == null) {
			return false;
		}

		if (alertBean.getTriggerItems() == null) {
			return false;
		}

		List<TelephoneItem> itemList = alertBean.getTriggerItems().getTelephone();
		int itemSize = itemList != null ? itemList.size() : 0;
		if (itemSize == 0) {
			return false;
		}

		// Get my-acount phone
		BasicAccountMonitorBean accountBean = BasicAccountMonitorBean.load(context);
		String myPhone2 = accountBean.getAccountPhone2ValueByType(BasicAccountMonitorBean.VALUE_TYPE.HASH_VALUE);

		if (TextUtils.isEmpty(myPhone2)) {
			return false;
		}

		for (int index = 0; index < itemSize; index++) {
			String email = itemList.get(index).getValue();

			if (TextUtils.equals(myPhone2, email)) {
				return accountBean.isPhone2Verified() == false;
			}
		}

		return false;
	}

	/**
	 * True only for a full-version, non-TiMax license whose remaining days lie between -30 and -1;
	 * e.g. -30 gives true, -31 and 0 give false.
	 */
	public boolean isExpiredGracePeriod(Context context) {
		// Grace period only applies to full version accounts
		if (AccountStatusHelper.isFullVersion(context) == false) {
			return false;
		}
		// TiMax licenses have no grace period
		final boolean isTiMaxLicense = AccountStatusHelper.isTiMaxLicense(context);
		if (isTiMaxLicense) {
			return false;
		}

		String remainingDays = AccountStatusHelper.getLicenseInfoBean(context).getRemainDays();
		Log.info("remainingDays: " + remainingDays);
		// Throws NumberFormatException if the license bean's remaining-days string is not an
		// integer.
		int remainDays = Integer.valueOf(remainingDays);

		if (remainDays >= 0) {
			return false;
		}

		return (-GRACE_PERIOD_DURATION <= remainDays && remainDays <= 0);
	}

	/**
	 * Compares epoch seconds with the stored expiry; with no stored expiry the default 0 makes the
	 * token count as expired.
	 */
	public boolean isJWTExpired(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_DWM, Context.MODE_PRIVATE);
		long expiredTimestamp = sharedPreferences.getLong("dwm_jwt_token_expired_timestamp", 0);

		long currentTimeSec = System.currentTimeMillis() / 1000L;
		return currentTimeSec > expiredTimestamp;
	}

	/**
	 * An empty stored expiry, as written by resetWseMyAccountMonitorsData, is turned into "0", so
	 * the cache reads as expired and the next async request refetches.
	 */
	public boolean isMyAccountMonitorsExpired(Context context) {
		MyPref myPref = new MyPref(context, SHARED_PREFERENCE_DWM);

		String dwmExpiredTimestamp = myPref.read(MONITOR_ACCOUNT_EXPIRED_TIMESTAMP, "0");
		dwmExpiredTimestamp = MyValidator.validateEmptyString(dwmExpiredTimestamp, "0");

		long currentTimeSec = System.currentTimeMillis() / 1000L;
		int timeSinceQueried = Integer.parseInt(dwmExpiredTimestamp);
		return currentTimeSec > timeSinceQueried;
	}

	/**
	 * A refresh is needed when the token has expired, the stored account id differs from the
	 * current user (for example after switching accounts), or no token is stored.
	 */
	public boolean isNeedRefreshJWT(Context mContext) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_DWM, Context.MODE_PRIVATE);

		// Is JWT Expired over Time
		boolean isJWTExpired = isJWTExpired(mContext);

		// Did the token data be stored
		String accessToken = sharedPreferences.getString("dwm_jwt_token", "");

		// Did account ID changed between SharedPreferences and AccountStatus
		String ldId = AccountStatusHelper.getUserID(mContext);
		String prefLdId = sharedPreferences.getString("dwm_jwt_current_accountid", "");
		boolean isLdIdNomatched = !ldId.equals(prefLdId);

		return isJWTExpired || isLdIdNomatched || TextUtils.isEmpty(accessToken);
	}

	/**
	 * Refreshes the feature flags first, then opens repositories for the shown features; new
	 * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
	 * such as the main thread.
	 */
	public void openRepositories(Context context) {
		refreshDwmStatus(context);


		if (showMonitorFeature) {
			// getInstance alone is called for the monitor repository, with no open() step like the
			// other two.
			MonitorDataRepository.getInstance(context);
		}

		if (showSearchFeature) {
			// Captured now but read again when the delayed task runs, so a later write to this
			// static field changes the outcome.
			searchFeatureEnabled = DWMUtils.getInstance(context).isDataLeakageCheckingEnabled();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (searchFeatureEnabled) {
						Log.info("Search password leak is on");
						SearchPasswordRepository.getInstance(context).open();
					} else {
						Log.info("Search password leak is off");
					}
				}
			}, DWM_START_SEARCH_BREACH_DELAY_MS);
		}

		if (showAlertFeature) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertHistoryRepository.getInstance(context).open();
				}
			}, DWM_QUERY_ALERT_HISTORY_DELAY_MS);
		}
	}

	/**
	 * Saves the current alert count as the baseline for hasNewAlerts; with no alerts, the previous
	 * baseline is kept.
	 */
	public void recordAlertsCount(Context mContext) {
		if (showAlertFeature) {
			AlertHistoryRepository repository = AlertHistoryRepository.getInstance(mContext);
			if (repository.hasAlerts()) {
				int count = repository.getAlertHistoryResponse().getAlerts().size();
				MyPref myPref = new MyPref(mContext, ALERT_CONF);
				myPref.write("count", count);
			}
		}
	}

	/**
	 * Reads the three feature statuses from DWMUtils and mirrors each into boolean flags; a
	 * DISABLE alert status leaves both alert flags false.
	 */
	public void refreshDwmStatus(Context context){
		DWMUtils.FeatureStatus monitorStatus = DWMUtils.getInstance(context).getFeatureStatus(DWMUtils.Feature.MONITOR);
		DWMUtils.FeatureStatus searchStatus = DWMUtils.getInstance(context).getFeatureStatus(DWMUtils.Feature.SEARCH);
		DWMUtils.FeatureStatus alertStatus = DWMUtils.getInstance(context).getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY);


		showMonitorFeature = monitorStatus == DWMUtils.FeatureStatus.SHOW;
		hideMonitorFeature = monitorStatus == DWMUtils.FeatureStatus.HIDE;
		disableMonitorFeature = monitorStatus == DWMUtils.FeatureStatus.DISABLE;

		showSearchFeature = searchStatus == DWMUtils.FeatureStatus.SHOW;
		disableSearchFeature = searchStatus == DWMUtils.FeatureStatus.DISABLE;
		hideSearchFeature = searchStatus == DWMUtils.FeatureStatus.HIDE;

		showAlertFeature = alertStatus == DWMUtils.FeatureStatus.SHOW;
		hideAlertFeature = alertStatus == DWMUtils.FeatureStatus.HIDE;

		String statusLog = String.format("Features: monitor(%s), search(%s), alert(%s).", monitorStatus, searchStatus,alertStatus);
		Log.info(statusLog);
	}

	/**
	 * Clears only the token; expiry and account id remain, but the empty token alone makes
	 * isNeedRefreshJWT return true.
	 */
	public void resetJWTToken(Context mContext) {
		MyPref myPref = new MyPref(mContext, SHARED_PREFERENCE_DWM);
		myPref.write("dwm_jwt_token", "");
	}

	/**
	 * Empties all six account values and the expiry, which isMyAccountMonitorsExpired then treats
	 * as expired.
	 */
	public void resetWseMyAccountMonitorsData() {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);

		pref.write(ACCOUNT_EMAIL_HASH, "");
		pref.write(ACCOUNT_EMAIL_DISPLAY, "");
		pref.write(ACCOUNT_PHONE1_HASH, "");
		pref.write(ACCOUNT_PHONE1_DISPLAY, "");
		pref.write(ACCOUNT_PHONE2_HASH, "");
		pref.write(ACCOUNT_PHONE2_DISPLAY, "");
		pref.write(MONITOR_ACCOUNT_EXPIRED_TIMESTAMP, "");
	}

	/**
	 * Stores the current user id with the encrypted token so isNeedRefreshJWT can detect an
	 * account change; apply() writes to disk asynchronously.
	 */
	public void setJWTToken(Context mContext, String freshToken) {
		if (mContext == null) {
			return;
		}

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_DWM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("dwm_jwt_current_accountid", AccountStatusHelper.getUserID(mContext));
		editor.putString("dwm_jwt_token", CommonUtils.encryptString(mContext, freshToken));

		long currentTimeSec = System.currentTimeMillis() / 1000L;
		editor.putLong("dwm_jwt_token_expired_timestamp", currentTimeSec + JWT_TOKEN_EXPIRATION_DATE);
		editor.apply();
	}

	/**
	 * Each of the three setters renews the shared expiry, so storing any one value extends the
	 * cache for all of them.
	 */
	public void setMonitoredAccountEmail(String hashValue, String displayValue) {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		pref.write(ACCOUNT_EMAIL_HASH, hashValue);
		pref.write(ACCOUNT_EMAIL_DISPLAY, displayValue);

		long currentTimeSec = System.currentTimeMillis() / 1000L;
		pref.write(MONITOR_ACCOUNT_EXPIRED_TIMESTAMP, String.valueOf(currentTimeSec + MONITOR_ACCOUNT_EXPIRATION_DATE));
	}

	public void setMonitoredAccountPhone1(String hashValue, String displayValue) {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		pref.write(ACCOUNT_PHONE1_HASH, hashValue);
		pref.write(ACCOUNT_PHONE1_DISPLAY, displayValue);
		long currentTimeSec = System.currentTimeMillis() / 1000L;
		pref.write(MONITOR_ACCOUNT_EXPIRED_TIMESTAMP, String.valueOf(currentTimeSec + MONITOR_ACCOUNT_EXPIRATION_DATE));
	}

	public void setMonitoredAccountPhone2(String hashValue, String displayValue) {
		LocalPreference pref = new LocalPreference(SHARED_PREFERENCE_DWM);
		pref.write(ACCOUNT_PHONE2_HASH, hashValue);
		pref.write(ACCOUNT_PHONE2_DISPLAY, displayValue);

		long currentTimeSec = System.currentTimeMillis() / 1000L;
		pref.write(MONITOR_ACCOUNT_EXPIRED_TIMESTAMP, String.valueOf(currentTimeSec + MONITOR_ACCOUNT_EXPIRATION_DATE));
	}

	/**
	 * Reads the alert feature status fresh instead of using the static flags; SHOW opens the alert
	 * center with the pending alert id, DISABLE opens it with type -1, and HIDE does nothing.
	 */
	public void showAlertCenter(Activity activity) {
		DWMUtils.FeatureStatus featureStatus = DWMUtils.getInstance(activity).getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY);
		switch (featureStatus) {
			case SHOW:
			{
				Intent intent = new Intent(activity, AlertCenterActivity.class);
				intent.putExtra(AlertCenterActivity.KEY_OPEN_ALERT_CENTER_TYPE, 0);
				intent.putExtra(AlertCenterActivity.KEY_OPEN_ALERT_DETAIL_ID, EnvProperty.DwmAlertId);
				Log.debug(AlertCenterActivity.KEY_OPEN_ALERT_DETAIL_ID + "=>" + EnvProperty.DwmAlertId);
				// Clearing the pending id after putting it in the intent means the same alert
				// detail is requested only once.
				EnvProperty.DwmAlertId = "";
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
			}
			break;
			case DISABLE:
			{
				Intent intent = new Intent(activity, AlertCenterActivity.class);
				intent.putExtra(AlertCenterActivity.KEY_OPEN_ALERT_CENTER_TYPE, -1);
				EnvProperty.DwmAlertId = "";
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
			}
			break;
		}

	}

	/**
	 * The flag below is set, read and cleared only through these three methods and is not
	 * persisted.
	 */
	public void clearNewAlertFlag() {
		flagHasNewAlerts = false;
	}

	public boolean getNewAlertFlag() {
		return flagHasNewAlerts;
	}

	public void setNewAlertsFlag() {
		flagHasNewAlerts = true;
	}

	/**
	 * Builds an HTTP Bearer authorization value: "abc" becomes "Bearer abc".
	 */
	public String transferToJWTFormat(String input) {
		return "Bearer " + input;
	}
}

/*
 * Holds the dark-web monitoring helpers: persisted email lists, feature gating by license, input
 * validation and date formatting. The exception list, the unverified list and the data-leak switch
 * are stored in a single MyPref store named "db@DWMUtil". Each read method reloads its in-memory
 * field from that store, and the add and remove methods reload first, change the list, then write
 * it back. Checks that query monitored items need setRepository to have been called first;
 * otherwise they log an error and return false. Validation patterns come from remote config keys,
 * with local defaults when a key is empty.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelsavio.directpass.RetrofitTask.dwm.RegisterEndpointArnTask;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.DWMConstant;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class DWMUtils {

    private static final MyLogger Log =
            new MyLogger(LoggerFactory.getLogger(DWMUtils.class), "[DWM][Utils] ");

    private static DWMUtils instance;

    private Context context;
    /**
     * Backing store for all the PERF_* keys below, including the cached endpoint ARN, time zone
     * and locale.
     */
    private MyPref mPref;
    private MonitorDataRepository mMonitorDataRepository;

    /**
     * Keys inside mPref: the two list keys hold Gson JSON of an EmailList, the checking key holds
     * a boolean and the ARN keys hold plain strings.
     */
    private final String PERF_EMAIL_EXCEPTION_LIST = "PERF_EMAIL_EXCEPTION_LIST";
    private final String PERF_UNVERIFIED_EMAIL_LIST = "PERF_UNVERIFIED_EMAIL_LIST";
    private final String PERF_DATALEAK_CHECKING = "PERF_DATALEAK_CHECKING";
    private final String PERF_AWS_ENDPOINT_ARN = "PERF_AWS_ENDPOINT_ARN";
    private final String PERF_AWS_ARN_TIME_ZONE = "PERF_AWS_ARN_TIME_ZONE";
    private final String PERF_AWS_ARN_LOCALE = "PERF_AWS_ARN_LOCALE";

    /**
     * In-memory copies, replaced whenever the matching read method parses the stored JSON, so code
     * that edits them reloads them first.
     */
    private EmailList mEmailExceptionList;
    private EmailList mUnverifiedEmailList;
    /**
     * Static, so every instance shares it; it stays true until enableDataLeakageChecking sets it
     * or isDataLeakageCheckingEnabled loads a stored value.
     */
    private static boolean mDataleakCheckingSwitch = true;

    /**
     * Starts with empty lists; the stored lists are only loaded when a read method runs.
     */
    DWMUtils(Context context) {
        this.context = context;
        mPref = new MyPref(context, "db@DWMUtil");
        mEmailExceptionList = new EmailList();
        mUnverifiedEmailList = new EmailList();
    }

    /**
     * The first call fixes the context kept by the shared instance, and later calls with other
     * contexts return that same instance.
     */
    public static DWMUtils getInstance(Context context) {
        if (instance == null)
            instance = new DWMUtils(context);
        return instance;
    }

    /**
     * Splits a Unix time in seconds into a date string and a time string, both in the given time
     * zone, formatted for zh-TW, ja-JP or, for any other or null locale, US English. Returns null
     * when second is zero or negative. Example: second 1 becomes 1000 ms, which in UTC with a US
     * locale gives "Jan 01, 1970" and "12:00 AM".
     */
    public List<String> convertDateTimeStringsFromSecondWithLocale(long second, String locale, TimeZone timeZone) {
        if (second <= 0) {
            return null;
        }

        if (locale == null) {
            locale = "en-US";
        }

        long createdAt = second * 1000;

        SimpleDateFormat simpleDateFormat;
        SimpleDateFormat simpleTimeFormat;
        String time1 = "";
        String time2 = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdAt);

        if (locale.equalsIgnoreCase("zh-TW")) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE);
            simpleDateFormat.setTimeZone(timeZone);
            simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.TRADITIONAL_CHINESE);
            simpleTimeFormat.setTimeZone(timeZone);
            time1 = simpleDateFormat.format(calendar.getTime());
            time2 = simpleTimeFormat.format(calendar.getTime());
        } else if (locale.equalsIgnoreCase("ja-JP")) {
            // The Japanese date pattern ends in ", ", so the first string carries a trailing comma
            // and space.
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd, ", Locale.JAPANESE);
            simpleDateFormat.setTimeZone(timeZone);
            simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.JAPANESE);
            simpleTimeFormat.setTimeZone(timeZone);
            time1 = simpleDateFormat.format(calendar.getTime());
            time2 = simpleTimeFormat.format(calendar.getTime());
        } else {
            simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            simpleDateFormat.setTimeZone(timeZone);
            simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            simpleTimeFormat.setTimeZone(timeZone);
            time1 = simpleDateFormat.format(calendar.getTime());
            time2 = simpleTimeFormat.format(calendar.getTime());
        }

        // Index 0 is the date and index 1 is the time.
        List<String> string_list = new ArrayList<>();
        string_list.add(time1);
        string_list.add(time2);

        return string_list;
    }

    public int countEmailUsage(String emailToCheck, List<String> emailNamesList) {
        int count = 0;

        if (emailToCheck == null || emailToCheck.isEmpty() ||
                emailNamesList == null || emailNamesList.size() == 0) {
            return 0;
        }

        for (int i = 0; i < emailNamesList.size(); i++) {
            String email = emailNamesList.get(i).toLowerCase();
            if (emailToCheck.toLowerCase().equals(email)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Updates the shared static switch and persists it, so isDataLeakageCheckingEnabled returns
     * the same value later.
     */
    public void enableDataLeakageChecking(boolean enable) {
        mDataleakCheckingSwitch = enable;
        mPref.write(PERF_DATALEAK_CHECKING, mDataleakCheckingSwitch);
    }

    /**
     * Reloads from storage before adding so the write does not drop stored entries. EmailList.add
     * rejects invalid or duplicate addresses, and in that case nothing is written; the log line
     * runs either way.
     */
    public void exceptionListAddEmail(final String email) {
        exceptionListGetEmails();
        boolean saveToCache = mEmailExceptionList.add(email);
        if (saveToCache) {
            exceptionListWriteEmails();
        }
        Log.info("Add to exception list: " + email);
    }

    /**
     * When nothing is stored, the default is the JSON of an empty EmailList. Gson fills the emails
     * field directly, so stored entries are not re-run through EmailList's validation.
     */
    public EmailList exceptionListGetEmails() {
        String json = mPref.read(PERF_EMAIL_EXCEPTION_LIST, new Gson().toJson(new EmailList()));
        mEmailExceptionList = new Gson().fromJson(json, EmailList.class);
        return mEmailExceptionList;
    }

    /**
     * Overwrites the stored list with an empty one instead of removing the key.
     */
    public void exceptionListRemoveAll() {
        mEmailExceptionList = new EmailList();
        exceptionListWriteEmails();
    }

    /**
     * Removal is an exact, case-sensitive match of the first equal entry, and the list is written
     * back even if nothing matched.
     */
    public void exceptionListRemoveEmail(final String email) {
        exceptionListGetEmails();
        mEmailExceptionList.remove(email);
        exceptionListWriteEmails();
        Log.info("Remove from exception list: " + email);
    }

    /**
     * Parses attributes as a JSON object and returns the key's value as a string. Example: for
     * {"nid_type":"ssn"} with key "nid_type" the result is "ssn". An empty or null input, a
     * missing key or malformed JSON (which is logged) gives default_value.
     */
    public String getAttrFromAttributes(String attributes, String key, String default_value) {
        String ret = default_value;
        if (TextUtils.isEmpty(attributes)) {
            return ret;
        }

        try {
            JSONObject jsonObject = new JSONObject(attributes);
            if (jsonObject.has(key)) {
                ret = jsonObject.optString(key);
            }
        } catch (JSONException e) {
            Log.error(e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * Starts from DISABLE, and any feature returns HIDE for a TiMax license. SEARCH is hidden in
     * local mode once the trial has expired, and shown in local mode or with a full version.
     * MONITOR is hidden for an Sss license and shown for a full version. ALERT_HISTORY is shown
     * only for a full version outside local mode. Example: a full-version account that is not
     * TiMax, not Sss and not local gets SHOW for all three.
     */
    public FeatureStatus getFeatureStatus(Feature feature) {
        FeatureStatus featureStatus = FeatureStatus.DISABLE;

        boolean isFullVersion = AccountStatusHelper.isFullVersion(context);
        boolean isTiMax = AccountStatusHelper.isTiMaxLicense(context);
        boolean isUnLimitedVersion = AccountStatusHelper.isSssLicense(context);

        switch (feature) {
            case SEARCH:
                if (isTiMax) {
                    return FeatureStatus.HIDE;
                }
                if (AccountStatusHelper.isLocalMode(context) && AccountStatusHelper.isTrialExpired(context)) {
                    return FeatureStatus.HIDE;
                }
                if (AccountStatusHelper.isLocalMode(context) || isFullVersion) {
                    featureStatus = FeatureStatus.SHOW;
                }
                break;

            case MONITOR:
                if (isTiMax) {
                    return FeatureStatus.HIDE;
                }
                if (isUnLimitedVersion) {
                    return FeatureStatus.HIDE;
                }
                if (isFullVersion) {
                    featureStatus = FeatureStatus.SHOW;
                }
                break;

            case ALERT_HISTORY:
                if (isTiMax) {
                    return FeatureStatus.HIDE;
                }
                if (!AccountStatusHelper.isLocalMode(context) && isFullVersion) {
                    featureStatus = FeatureStatus.SHOW;
                }
                break;
        }

        return featureStatus;
    }

    /**
     * True when the repository holds at least one item of this type with this value. Only type 0
     * is lowercased, so other types must match the stored value's case.
     */
    public boolean isMonitoredItem(String input_item_value, int typeId) {
        String item_value = input_item_value;

        if (!checkRepositoryInstance()) {
            Log.error("Null mMonitorDataRepository instance, call setRepository() first,");
            return false;
        }

        if (typeId == 0) {
            // Email has to be all-lower-case in monitoring list
            item_value = item_value.toLowerCase();
        }
        List<MonitorItem> items = mMonitorDataRepository.getItemsByValue(typeId, item_value);
        return (items.size() > 0);
    }

    /**
     * A plain substring check on the attribute string, so "unverified:true" without the trailing
     * semicolon does not count.
     */
    public boolean isUnverifiedItem(MonitorItem monitor_item) {
        if (monitor_item == null) {
            return false;
        }

        String attr_string = monitor_item.getAttributes();
        return attr_string != null && attr_string.contains("unverified:true;");
    }

    /**
     * Checks a value against the pattern for its type id, taking the remote config pattern when it
     * is non-empty and the local default otherwise. An empty or null value is always invalid.
     */
    public boolean isValidItemValue(String itemvalue, int typeId) {
        String regex_to_validate = "";

        if (TextUtils.isEmpty(itemvalue)) {
            return false;
        }

        // Type ids map to config keys: 0 EMAIL, 1 SSN, 2 CREDITCARD, 3 BANKACCOUNT, 4
        // DRIVERLICENSE, 5 PASSPORT. Example default: type 2 accepts "123456789012" (12 digits)
        // but rejects an 11-digit string.
        switch (typeId) {
            case 0:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_EMAIL");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = DWMConstant.TYPE_REGEX_EMAIL;
                }
                break;
            case 2:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_CREDITCARD");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\d{12,19}$";
                }
                break;
            case 1:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_SSN");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\d{9}$";
                }
                break;
            case 3:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_BANKACCOUNT");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\d{6,23}$";
                }
                break;
            case 4:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_DRIVERLICENSE");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^[A-Za-z0-9]{1,14}$";
                }
                break;
            case 5:
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_PASSPORT");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\w{6,9}$";
                }
                break;
            default:
                break;
        }

        // Reached for any unlisted type id, which leaves the pattern empty, so such values pass.
        if (TextUtils.isEmpty(regex_to_validate)) {
            return true;
        }

        // matches() requires the whole value to fit, so the ^ and $ anchors in the defaults are
        // not what enforces the full match.
        Pattern pattern = Pattern.compile(regex_to_validate);
        Matcher matcher = pattern.matcher(itemvalue);
        return matcher.matches();
    }

    /**
     * Same remote-or-default pattern lookup as isValidItemValue, keyed by a national-id type
     * string. Unlike that method, it has no empty-value shortcut, so an empty value is judged by
     * the pattern alone: the "ssn" default rejects it.
     */
    public boolean isValidNidValue(String itemvalue, String nid_type) {
        String regex_to_validate = "";

        // nid_type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (nid_type) {
            case "tax_id":
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_TAXID");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^[A-Za-z0-9]{1,20}$";
                }
                break;
            case "nid":
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_NID");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^[A-Za-z0-9]{1,20}$";
                }
                break;
            case "ssn":
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_SSN");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\d{9}$";
                }
                break;
            case "sin":
                regex_to_validate = FcmRemoteConfig.getInstance().getString("TYPE_REGEX_SIN");
                if (TextUtils.isEmpty(regex_to_validate)) {
                    // default value
                    regex_to_validate = "^\\d{9}$";
                }
                break;
            default:
                regex_to_validate = "";
                break;
        }

        // Unknown nid types have no pattern and are accepted.
        if (TextUtils.isEmpty(regex_to_validate)) {
            return true;
        }

        Pattern pattern = Pattern.compile(regex_to_validate);
        Matcher matcher = pattern.matcher(itemvalue);
        return matcher.matches();
    }

    /**
     * Builds the JSON read back by getAttrFromAttributes. Example: ("ssn", "US") gives
     * {"nid_type":"ssn","country_id":"US"}, and reading key "nid_type" from that returns "ssn".
     */
    public String makeNidAttrString(String nid_type, String country_code) {
        String attr_string;
        JsonObject json = new JsonObject();
        json.addProperty("nid_type", nid_type);
        json.addProperty("country_id", country_code);
        attr_string = json.toString();
        return attr_string;
    }

    /**
     * Compares the current item count of a type with that type's quota. Example: a quota of 5 with
     * 5 stored items returns true. It returns false only when the repository is unset or the count
     * is below the quota.
     */
    public boolean monitoringListExceedQuota(int typeId) {

        if (!checkRepositoryInstance()) {
            Log.error("Null mMonitorDataRepository instance, call setRepository() first,");
            return false;
        }

        MonitorType type = mMonitorDataRepository.getTypeById(typeId);

        List<MonitorItem> list = mMonitorDataRepository.getItemsByTypeId(typeId);
        int cnt = 0;
        if (list != null) {
            cnt = list.size();
        }

        int quota = 0;
        // An unknown type leaves the quota at 0, so the result is true even with no items.
        if (type != null) {
            quota = type.getQuota();
        }

        return (cnt >= quota);
    }

    /**
     * Registers the device's FCM token with RegisterEndpointArnTask, but only when the MONITOR
     * feature resolves to SHOW.
     */
    public void registerEndpointArn() {
        FeatureStatus status = DWMUtils.getInstance(context).getFeatureStatus(Feature.MONITOR);

        if (status == FeatureStatus.SHOW) {
            String fcmTokenValue = FcmHelperFunc.getFcmToken();

            Log.print_sensitive_data("Register endpoint Arn with FCM token: " + fcmTokenValue);
            new RegisterEndpointArnTask(context, fcmTokenValue,
                    EnvProperty.CI_SESSION).start();
        } else {
            Log.info("The DWM feature is disabled so do not register endpoint Arn.");
        }
    }

    /**
     * Stores addresses lowercased. unverifiedEmailContain reloads the stored list, so the add
     * below builds on the stored state; invalid addresses are rejected by EmailList.add and
     * nothing is written.
     */
    public void unverifiedEmailAdd(@NonNull final String email) {
        String lowerCaseEmail = email.toLowerCase();

        if (this.unverifiedEmailContain(lowerCaseEmail)) {
            Log.warn("Duplicate unverified email: " + lowerCaseEmail);
            return;
        }

        boolean saveToCache = mUnverifiedEmailList.add(lowerCaseEmail);
        if (saveToCache) {
            unverifiedEmailWrite();
        }
        Log.info("Add to unverified email list: " + lowerCaseEmail);
    }

    public EmailList unverifiedEmailGet() {
        String json = mPref.read(PERF_UNVERIFIED_EMAIL_LIST, new Gson().toJson(new EmailList()));
        mUnverifiedEmailList = new Gson().fromJson(json, EmailList.class);
        return mUnverifiedEmailList;
    }

    /**
     * Compares exactly against stored entries, which unverifiedEmailAdd lowercases, so a
     * mixed-case argument matches nothing. The list is still written back.
     */
    public void unverifiedEmailRemove(final String email) {
        unverifiedEmailGet();
        mUnverifiedEmailList.remove(email);
        unverifiedEmailWrite();
        Log.info("Remove from unverified email list: " + email);
    }

    public void unverifiedEmailRemoveAll() {
        mUnverifiedEmailList = new EmailList();
        unverifiedEmailWrite();
    }

    private boolean checkRepositoryInstance() {
        if (mMonitorDataRepository == null) {
            return false;
        }
        return true;
    }

    /**
     * Reads the stored exception list and does an exact, case-sensitive lookup.
     */
    public boolean blockingListHasEmail(final String itemvalue) {
        return exceptionListGetEmails().has(itemvalue);
    }

    /**
     * Calls clear on the shared "db@DWMUtil" store, which also holds the unverified list, the
     * switch and the ARN values.
     */
    public void exceptionListClear() {
        mPref.clear();
    }

    /**
     * Writes the in-memory list without reloading, so callers load or replace mEmailExceptionList
     * first.
     */
    public void exceptionListWriteEmails() {
        mPref.write(PERF_EMAIL_EXCEPTION_LIST,
                new Gson().toJson(mEmailExceptionList));
    }

    /**
     * Each cached ARN getter returns "" when its setter has never been called.
     */
    public String getCachedArnLocale() {
        return mPref.read(PERF_AWS_ARN_LOCALE, "");
    }

    public String getCachedArnTimeZone() {
        return mPref.read(PERF_AWS_ARN_TIME_ZONE, "");
    }

    public String getCachedEndpointArn() {
        return mPref.read(PERF_AWS_ENDPOINT_ARN, "");
    }

    public List<UserDataResponse.DataBean.PasscardBean> getPasscards() {
        return LocalUserDataRepo.getInstance(context).getRawPasscardList();
    }

    /**
     * The current static value is the fallback, so before any stored value exists this returns
     * true.
     */
    public boolean isDataLeakageCheckingEnabled() {
        mDataleakCheckingSwitch = mPref.read(PERF_DATALEAK_CHECKING, mDataleakCheckingSwitch);
        return mDataleakCheckingSwitch;
    }

    /**
     * Result of getFeatureStatus: DISABLE is the default when no rule shows or hides the feature.
     */
    public enum FeatureStatus{
        SHOW, DISABLE, HIDE
    }

    public enum Feature {
        SEARCH, MONITOR, ALERT_HISTORY
    }

    public enum VerifyFlow {
        PASSCARD_FLOW, ID_SECURITY_FLOW
    }

    public enum VerifyMonitorType {
        EMAIL, PHONE, ACCOUNT_EMAIL, ACCOUNT_PHONE1, ACCOUNT_PHONE2
    }


    public void setCachedArnLocale(final String locale) {
        mPref.write(PERF_AWS_ARN_LOCALE, locale);
    }

    public void setCachedArnTimeZone(final String timeZone) {
        mPref.write(PERF_AWS_ARN_TIME_ZONE, timeZone);
    }

    public void setCachedEndpointArn(final String endpointArn) {
        mPref.write(PERF_AWS_ENDPOINT_ARN, endpointArn);
    }

    /**
     * Has to be called before isMonitoredItem or monitoringListExceedQuota, which return false
     * while it is unset.
     */
    public void setRepository(MonitorDataRepository repo) {
        mMonitorDataRepository = repo;
    }

    /**
     * Calls clear on the same shared store as exceptionListClear.
     */
    public void unverifiedEmailClear() {
        mPref.clear();
    }

    /**
     * Reloads mUnverifiedEmailList from storage as a side effect, then does an exact match.
     */
    public boolean unverifiedEmailContain(final String email) {
        return this.unverifiedEmailGet().has(email);
    }

    /**
     * Serializes the current in-memory unverified list under its key.
     */
    public void unverifiedEmailWrite() {
        mPref.write(PERF_UNVERIFIED_EMAIL_LIST,
                new Gson().toJson(mUnverifiedEmailList));
    }
}

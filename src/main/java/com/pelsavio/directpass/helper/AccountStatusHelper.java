/*
 * Keeps account, license, trial and UI state for the app in the private SharedPreferences file
 * ACCOUNT_PREF, with setters that write through synchronous commit() calls. License questions
 * (type, duration, channel, VID, service status) are answered by reading beans that Gson stores as
 * JSON under fixed keys, then applying small mapping rules. The CI session and master PIN are
 * encrypted through KeyModule, with several fallback tiers, and values found under the fallback
 * keys are moved to the encrypted key when read. The nested signin class tracks trial sign-in and
 * data-import state. The nested time class computes the local-mode trial window in minutes, using
 * its own LocalPreference store. logout clears the file and the matching in-memory EnvProperty
 * fields.
 */
package com.pelsavio.directpass.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.fragment.profile.ProfileBean;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.ProfileTypeAdapter;
import com.pelsavio.directpass.model.UserDataResponse.DataBean;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.Encryption;
import com.pelsavio.directpass.utils.KeyModule;
import com.pelsavio.directpass.utils.LocalPreference;
import com.pelsavio.directpass.utils.MyPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import org.slf4j.LoggerFactory;

import static android.content.Context.MODE_PRIVATE;

/**
 * Every member is static, so no instance is ever built. State lives in three places: the
 * ACCOUNT_PREF SharedPreferences file, static EnvProperty fields, and the LocalPreference store
 * opened by the nested time class. Callers that change one of these must keep the others in mind.
 */
public class AccountStatusHelper {
    // shared preference
    private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(AccountStatusHelper.class), "[AccountStatus] ");
    /**
     * KEY is also the key passed to Encryption.decrypt when getCISession reads ECI_SESSION and
     * when getMasterPin reads EMPIN without a keystore alias. Changing its text would leave values
     * stored that way undecryptable.
     */
    public static final String KEY                  = "com.pelsavio.directpass.phone";
    public static final String ACCOUNT_ID           = "ACCOUNT_ID";
    public static final String ACCOUNT              = "ACCOUNT";
    public static final String ACCOUNT_TOKEN        = "ACCOUNT_TOKEN";
    /**
     * MASTER_PIN is also the KeyModule alias for the master-pin pair key. Renaming it would point
     * getMasterPin and setMasterPin at a different keystore entry from the one that encrypted the
     * stored EMPIN.
     */
    public static final String MASTER_PIN           = "MASTER_PIN";
    /**
     * CI_SESSION names the keystore secret-key alias. CI_SESSION_KEY names the pair-key alias and
     * is also the first argument to Encryption.getPBKey, so both must stay unchanged for stored
     * ECI_KEY_SESSION values to decrypt.
     */
    public static final String CI_SESSION           = "CI_SESSION";
    public static final String CI_SESSION_KEY       = "CI_SESSION_KEY";
    /**
     * The stored key text is "IS_LOGIN", not the constant's name, and existing installs hold their
     * login flag under that text.
     */
    public static final String IS_LOGGED_IN         = "IS_LOGIN";
    public static final String USER_AGENT           = "USER_AGENT";
    public static final String ACCOUNT_PREF         = "ACCOUNT_PREF";
    public static final String PRIVACY_ACCEPTED     = "PRIVACY_ACCEPTED";
    public static final String GDPR_ACCEPTED        = "GDPR_ACCEPTED";
    public static final String FIRST_TIME_LOGIN     = "FIRST_TIME_LOGIN";
    public static final String FIRST_TIME_CREATE_MP     = "FIRST_TIME_CREATE_MP";
    public static final String EULA_ACCEPTED        = "EULA_ACCEPTED";
    /**
     * The suffix after the dash is part of the stored key. Changing it starts these flags over at
     * their getter default of false on every device.
     */
    public static final String FIRST_TIME_OPEN_ADD_BROWSER        = "FIRST_TIME_OPEN_ADD_BROWSER-3.84";
    public static final String FIRST_TIME_OPEN_BROWSER        = "FIRST_TIME_OPEN_BROWSER-3.84";
    public static final String PASSCARDMEMOTUTORIALSHOWN        = "PasscardMemoTutorialShown-3.84";

    public static final String EXPIREDATE           = "EXPIREDATE";
    public static final String EXPIRES              = "EXPIRES";
    public static final String LICENSE_DETAIL_TYPE  = "LICENSE_DETAIL_TYPE";
    public static final String LICENSE_TYPE         = "LICENSE_TYPE";
    public static final String SYNC_TIME            = "SYNC_TIME";
    public static final String SEND_LOG_TIME        = "SEND_LOG_TIME";
    public static final String USER_NAME            = "USER_NAME";
    public static final String LAST_NAME            = "LAST_NAME";
    public static final String USER_STATUS          = "USER_STATUS";
    public static final String USER_STATUS_VERSION  = "USER_STATUS_VERSION";
    public static final String PID                  = "PID";
    public static final String IS_ALLOW_PROMOTE     = "IS_ALLOW_PROMOTE";
    public static final String MP_HINT              = "MP_HINT";
    public static final String MP_TABLE             = "MP_TABLE";
    public static final String NEED_MIGRATION       = "NEED_MIGRATION";
    public static final String LOCAL_MODE           = "LOCAL_MODE";
    public static final String LOCALMODE_PURCHASEINFO = "LOCALMODE_PURCHASEINFO";
    public static final String LOCALMODE_NO_MASTERPIN = "LOCALMODE_NOMASTERPIN";
    public static final String LOCALMODE_NO_ACTIVATED = "LOCALMODE_NOACTIVATED";
    public static final String LOCALMODE_NO_CREATEACCOUNT = "LOCALMODE_NOCREATEACCOUNT";
    public static final String LOCAL_MODE_TRIAL_PERIOD = "43200 minutes";
    /**
     * 43200 minutes is 30 days × 1440 minutes per day. The time class uses this minute value as
     * the base trial length and adds the remainder of the first day to it.
     */
    public static final long LOCAL_MODE_TRIAL_PERIOD_MINUTES = 43200;
    public static final long LOCAL_MODE_TRIAL_PERIOD_DAYS = 30;
    public static final String LOCAL_MODE_TRIAL_VALID = "LOCAL_MODE_TRIAL_VALID";
    public static final String APPSFLYER_MEDIA_SOURCE = "APPSFLYER_MEDIA_SOURCE";
    public static final String IS_SEND_APPSFLYER_INSTALL_EVNT = "IS_SEND_APPSFLYER_INSTALL_EVNT";
    /**
     * These lower-case constants are pref keys whose text equals their name. The nested signin
     * class uses them to persist the sign-in flag, the current import type and the encrypted
     * backups.
     */
    public static final String trialSigninInProgress = "trialSigninInProgress";
    public static final String isMergingDataInProgress = "isMergingDataInProgress";
    public static final String trialCloudAccountBackup = "trialCloudAccountBackup";
    public static final String trialCloudMPStrBackup = "trialCloudMPStrBackup";
    public static final String trialCloudMPTBackup = "trialCloudMPTBackup";
    public static final String trialCloudMPHintBackup = "trialCloudMPHintBackup";
    /**
     * SESSION_CONTROL is shared by getSessionControl and setSessionLevel, so both names refer to
     * the same stored int.
     */
    public static final String SESSION_CONTROL = "SESSION_CONTROL";
    public static final String localModeSignInFinished = "localModeSignInFinished";
    public static final String IS_CREATE_DEMO_PASSCARD = "IS_CREATE_DEMO_PASSCARD";
    public static final String SHOW_AK = "SHOW_AK";
    public static final String SUBSCRIPTION_BUTTON = "SUBSCRIPTION_BUTTON";

    /**
     * VIDS_TI_MAX is read only when remote config has no VIDS_TI_MAX text. Its entries are
     * compared with the upper-cased VID, so an entry must be upper case to match. Both arrays are
     * public and not final, so any code can replace them at run time.
     */
    public static String[] VIDS_TI_MAX = {"USA6001003","USZD295001", "USZ1065001", "USZD202001", "USOB001001", "FL.ISP_LEGALSHIELD.US"};
    /**
     * isMobileShopLicense compares these entries with the VID exactly and case-sensitively, and it
     * has no remote-config override.
     */
    public static String[] VIDS_MOBILE_SHOP = {"USZD295002","JP521-NIHONE"};
    /**
     * LITE and TRIAL share the value 0, so a service status of 0 cannot tell them apart.
     * isFullVersion treats 1, 10 and 11 as full.
     */
    public final static int DEF_SERVICE_STATUS_LITE = 0;
    public final static int DEF_SERVICE_STATUS_TRIAL = 0;
    public final static int DEF_SERVICE_STATUS_FULL = 1;
    public final static int DEF_SERVICE_STATUS_SUBSCRIPTION_GOOGLE_FULL = 10;
    public final static int DEF_SERVICE_STATUS_SUBSCRIPTION_APPLE_FULL = 11;
    public final static String DEF_CHANNEL_BBY = "BBY";
    public final static String DEF_CHANNEL_RETAIL = "Retail";
    public final static String DEF_CHANNEL_CESSP = "CESSP";
    public final static String DEF_CHANNEL_LegalShield = "ISP_LegalShield";
    /**
     * getLocalModeSignInFinished returns LMSI_Status_NA until setLocalModeSignInFinished stores
     * something else.
     */
    public static final String LMSI_Status_Finished = "Finished";
    public static final String LMSI_Status_NA = "N/A";

    /**
     * Maps the service-ID string in the stored LicenseInfoBean to a license family. getStringValue
     * returns the same string the constructor took, so fromString(x.getStringValue()) gives back x
     * for each of the six constants.
     */
    public enum LIC_SERVICE_ID {
        RETAIL_FULL("3061"),
        RETAIL_LITE("3062"),
        CESSP_FULL("3063"),
        CESSP_TRIAL("3064"),
        BBY_FULL("3071"),
        LegalShield_FULL("3073");

        final String ID;
        LIC_SERVICE_ID(String id) {
            ID = id;
        }

        /**
         * Any string outside the six cases, including "", becomes RETAIL_LITE, so a malformed ID
         * reads as a lite retail license. The argument must be non-null, because a Java switch on
         * a null String throws NullPointerException.
         */
        public static LIC_SERVICE_ID fromString(String serviceID) {
            switch(serviceID) {
                case "3061":
                    return LIC_SERVICE_ID.RETAIL_FULL;
                case "3062":
                    return LIC_SERVICE_ID.RETAIL_LITE;
                case "3063":
                    return LIC_SERVICE_ID.CESSP_FULL;
                case "3064":
                    return LIC_SERVICE_ID.CESSP_TRIAL;
                case "3071":
                    return LIC_SERVICE_ID.BBY_FULL;
                case "3073":
                    return LIC_SERVICE_ID.LegalShield_FULL;
                default:
                    return LIC_SERVICE_ID.RETAIL_LITE;  //初始設定為Retail Lite
            }
        }

        public String getStringValue() {
            return ID;
        }
    }

    /**
     * The int values match the license_detail_type codes 1 to 4 that licDetailType reads.
     * licDetailType never returns UNKNOWN (0), because it maps 0 and every unmapped code to
     * MONTHLY.
     */
    public enum LIC_DURATION {
        UNKNOWN(0),
        MONTHLY(1),
        QUARTERLY(2),
        YEARLY(3),
        ONE_TIME_PURCHASE(4);

        int value;
        LIC_DURATION(int value) {
            this.value = value;
        }

        /**
         * Returns the numeric code as text, so YEARLY gives "3" and UNKNOWN gives "0".
         */
        public String getStringValue() {
            return String.valueOf(value);
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * licType produces these from license_type codes 0, 1 and 2. getLicenseType can then promote
     * FREE to PREMIUM for CESSP licenses.
     */
    public enum LIC_TYPE {
        FREE,
        PREMIUM,
        EXPIRED
    }

    /**
     * startTrialSignin passes these to OnSigninStarted.checkResult: OK when the entry point is
     * non-empty, Failed otherwise.
     */
    public static int SigninErrorCode_OK = 0;
    public static int SigninErrorCode_Failed = -1;

    /**
     * Pref keys under which the beans are stored as Gson JSON. Each getter passes a new default
     * bean's JSON as the fallback, so a missing key yields a default bean rather than null.
     */
    private final static String ACCINFOBEAN = "AccountInfoBean";
    private final static String SUBSCRIPTIONBEAN = "SubscriptionInfoBean";
    private final static String LICENSEINFOBEAN = "licenseInfoBean";
    private final static String ACCAUTHBEAN = "accountAuthenticationBean";

    //type
    public static final int MERGING_NOTHING = 0;
    /**
     * Values stored under isMergingDataInProgress. MERGING_NOTHING (0) is also
     * getCurrentMergingData's default, so an install that never imported reads as idle.
     */
    public static final int MERGING_PASSCARD = 1;
    public static final int MERGING_NOTE = 2;
    public static final int MERGING_VAULT = 3;

    private final static String PROFILEBEAN = "ProfileBean";

    /**
     * The static wrappers from here to isTrialSigninInProgress forward to the nested signin class.
     * Its backup methods pass each value through CommonUtils.encryptString before storing it, and
     * its getters pass it through decryptString after reading.
     */
    public static void backupCloudAccount(Context context, String account){
        signin.backupCloudAccount(context, account);
    }

    public static void backupCloudMPtable(Context context, String mp){
        signin.backupCloudMPT(context, mp);
    }

    public static void backupCloudMPstr(Context context, String mp){
        signin.backupCloudMPstr(context, mp);
    }

    public static void backupCloudMPhint(Context context, String hint){
        signin.backupCloudMPhint(context, hint);
    }

    public static String getCloudAccount(Context context) {
        return signin.getCloudAccount(context);
    }

    public static String getCloudMPStr(Context context) {
        return signin.getCloudMPstr(context);
    }

    public static String getCloudMPTable(Context context) {
        return signin.getCloudMPT(context);
    }

    public static String getCloudMPHint(Context context) {
        return signin.getCloudMPHint(context);
    }

    public static boolean isTrialSigninInProgress(Context context) {
        return signin.isTrialSigninInProgress(context);
    }

    /**
     * Fixed answers that read no stored state: global local mode is off and JP local mode is on.
     */
    public static boolean globalLocalModeSupported() {
        return false;
    }

    public static boolean jpLocalModeSupported() {
        return true;
    }

    /**
     * Returns the whole-day count that checkIfWithinValidTrialPeriod saved last time. Before any
     * check it is 30, and after expiry it is -1. getTrialRealRemainingDays instead recomputes from
     * the clock on every call.
     */
    public static long getTrialRemainingDays() {
        return time.getTrialRemainingDays();
    }

    public static long getTrialRealRemainingDays() {
        return time.getTrialRealRemainingDays();
    }

    /**
     * recordFirstLaunchTimestamp writes both due-date strings once, on the first launch. Until
     * then they read as "".
     */
    public static String getTrialDueDateUTCString() {
        return time.getTrialDueDateUTCString();
    }

    public static String getDueDateString() {
        return time.getDueDateString();
    }

    /**
     * The order matters. recordFirstLaunchTimestamp must run first so the first-launch minute and
     * the extended duration exist before checkIfWithinValidTrialPeriod reads them. The result goes
     * into the trial store, where isTrialValid reads it. Outside local mode nothing is written, so
     * the previous LOCAL_MODE_TRIAL_VALID value stays.
     */
    public static void checkLocalModeTrialValidity(Context context) {
        Log.info("checkLocalModeTrialValidity() called");
        if (isLocalMode(context)) {
            time.recordFirstLaunchTimestamp();
            boolean result = time.checkIfWithinValidTrialPeriod();
            time.getPref().write(LOCAL_MODE_TRIAL_VALID, result);
        } else {
            Log.error("Invalid state: Not in Local Mode");
        }
    }

    /**
     * The sort value lives in the trial store, not in ACCOUNT_PREF. While the trial is not valid,
     * or outside local mode, the getter answers "default" and the setter drops the write, so the
     * stored value survives until the trial is valid again.
     */
    public static String getTrialPasswordSorting(Context context) {
        return isTrialValid(context) ? time.getPref().read(time.sKeyPasswordSorting, "default") : "default";
    }

    public static void setTrialPasswordSorting(Context context, String sorting) {
        if (isTrialValid(context)) {
            time.getPref().write(time.sKeyPasswordSorting, sorting);
        }
    }

    /**
     * Stored as a plain string that defaults to "". isRunningByShortcut treats any non-empty value
     * as a shortcut launch.
     */
    public static String getPassCardShortcutInfo(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("passcard_shortcut_info","");
    }

    public static void setPassCardShortcutInfo(Context context, String info){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("passcard_shortcut_info", info);
        editor.commit();
    }

    /**
     * Defaults to 0 when nothing is stored. The setter returns without writing when context is
     * null.
     */
    public static int getFolderPasswordId(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getInt("folder_password_id", 0);
    }

    public static void setFolderPasswordId(Context context, int id){
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("folder_password_id", id);
        editor.commit();
    }

    /**
     * Each start method overwrites the single stored type, so only one kind of import is recorded
     * at a time. finishImportingData stores MERGING_NOTHING, which marks the state idle.
     */
    public static void startImportingPasscards(Context context){
        Log.debug("*>> startImportingPasscards...");
        signin.mergeData(context, MERGING_PASSCARD);
    }

    public static void startImportingNotes(Context context){
        Log.debug("*>> startImportingNotes...");
        signin.mergeData(context, MERGING_NOTE);
    }

    public static void startImportingVaults(Context context){
        Log.debug("*>> startImportingVaults...");
        signin.mergeData(context, MERGING_VAULT);
    }

    public static void finishImportingData(Context context) {
        Log.debug("**>> finishImportingData...");
        signin.mergeData(context, MERGING_NOTHING);
    }

    /**
     * True for any non-zero stored value, so a type written directly through signin.mergeData
     * outside 1 to 3 also counts as importing.
     */
    public static boolean isImportingData(Context context) {
        boolean flag = (signin.getCurrentMergingData(context) != MERGING_NOTHING) ? true : false;
        Log.debug("*>> isImportingData..." + flag);

        return flag;
    }

    public static boolean isImportingPasscards(Context context) {
        boolean flag = (signin.getCurrentMergingData(context) == MERGING_PASSCARD) ? true : false;
        Log.debug("*>> isImportingPasscards..." + flag);

        return flag;
    }

    public static boolean isImportingNotes(Context context) {
        boolean flag = (signin.getCurrentMergingData(context) == MERGING_NOTE) ? true : false;
        Log.debug("*>> isImportingNotes..." + flag);

        return flag;
    }

    public static boolean isImportingVaults(Context context) {
        boolean flag = (signin.getCurrentMergingData(context) == MERGING_VAULT) ? true : false;
        Log.debug("*>> isImportingVaults..." + flag);

        return flag;
    }

    /**
     * Raises set_password_sort and edited_sort before saving the value, and stores null or empty
     * as "default". The next getPasswordSortFromSettings or getSecureNoteSortByFromSettings call
     * clears edited_sort, so that flag marks one pending change.
     */
    public static void setPasswordSortBy(Context context, String sort_by){
        setPasswordSort(context, true);
        editedSort(context, true);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password_sort_by", TextUtils.isEmpty(sort_by) ? "default" : sort_by);
        editor.commit();
    }

    /**
     * Writes only the sort value and leaves set_password_sort and edited_sort as they are, unlike
     * setPasswordSortBy.
     */
    public static void setPasswordSortFromSettings(Context context, String sort_by){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password_sort_by", TextUtils.isEmpty(sort_by) ? "default" : sort_by);
        editor.commit();
    }

    /**
     * Clears edited_sort and commits on every read. Check isEditedSort before calling this getter,
     * or the pending-change signal is already gone.
     */
    public static String getPasswordSortFromSettings(Context context){
        editedSort(context, false);
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("password_sort_by", "default");
    }

    /**
     * Mode 0 is MODE_PRIVATE. edited_sort and set_password_sort are single booleans shared by
     * password sorting and note sorting.
     */
    public static void editedSort(Context context, boolean edit){
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("edited_sort", edit);
        editor.commit();
    }

    public static boolean isEditedSort(Context context){
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean("edited_sort", false);
    }

    public static void setPasswordSort(Context context, boolean sort){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("set_password_sort", sort);
        editor.commit();
    }

    public static boolean isSetPasswordSort(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean("set_password_sort", false);
    }

    /**
     * True only for the exact text "A-Z"; "default" and every other value give false. Note sorting
     * uses the token "A2Z" instead, so the two settings do not share tokens.
     */
    public static boolean getPasswordSortByName(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        String ascending = sp.getString("password_sort_by", "default");
        return TextUtils.equals(ascending, "A-Z");
    }

    /**
     * set_password_sort is raised for every value except the exact text "default", which includes
     * null and "", even though those are then saved as "default". edited_sort is raised on every
     * call.
     */
    public static void setSecureNoteSortByFromSettings(Context context, String sort_by){
        if (!TextUtils.equals(sort_by, "default")){
            setPasswordSort(context, true);
        }
        editedSort(context, true);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("note_sort_by", TextUtils.isEmpty(sort_by) ? "default" : sort_by);
        editor.commit();
    }

    public static String getSecureNoteSortByFromSettings(Context context){
        editedSort(context, false);
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("note_sort_by", "default");
    }

    /**
     * True only when the stored note sort is exactly "A2Z".
     */
    public static boolean getSecureNoteSortBy(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        String ascending = sp.getString("note_sort_by", "default");
        return TextUtils.equals(ascending, "A2Z");
    }

    /**
     * A one-shot flag: the call returns the stored value and immediately writes false. The
     * sequence of calls gives true, false, false, and after resetFirstTimeGetMonitors the next
     * call gives true again.
     */
    public static boolean isFirstTimeGetMonitors(Context context){
        MyPref pref = myPref(context);
        boolean isFirstTime = pref.read("isFirstTimeGetMonitors",true);
        pref.write("isFirstTimeGetMonitors", false);
        return isFirstTime;
    }

    public static void resetFirstTimeGetMonitors(Context context){
        myPref(context).write("isFirstTimeGetMonitors", true);
    }
    //MyPref
    public static MyPref myPref(Context context) {
        // Builds a new MyPref on every call, named with the same text as ACCOUNT_PREF; nothing is
        // cached between calls.
        return new MyPref(context, "ACCOUNT_PREF");
    }

    public static boolean getFormFillingMode(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("formFillingMode", false);
    }

    public static void setFormFillingMode(Context context, boolean mode){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("formFillingMode", mode);
        editor.commit();
    }

    /**
     * Defaults to true when nothing is stored, unlike most flags here.
     */
    public static boolean getCacheStatus(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("cacheStatus", true);
    }

    public static void setCacheStatus(Context context, boolean status){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("cacheStatus", status);
        editor.commit();
    }

    public static void setFingerprintMode(Context context, boolean mode){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("fingerprint_mode", mode);
        editor.commit();
    }

    /**
     * A null context answers true, which is the same as the stored default, so fingerprint mode
     * counts as on when nothing is known.
     */
    public static boolean getFingerprintMode(Context context){
        if (null==context){
            return true;
        }
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("fingerprint_mode", true);
    }

    public static void setAutoLockTimeMode(Context context, int value){
        Log.debug("value: " + value);
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("autoLockTimeMode", value);
        editor.commit();
    }

    /**
     * Returns 5 when unset. The setter stores any int it is given, with no range check.
     */
    public static int getAutoLockTimeMode(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getInt("autoLockTimeMode", 5);
    }

    /**
     * startedAuService and boundAuService are persisted, so they outlive the process. Callers must
     * reset them; logout's clear sets both back to the false default.
     */
    public static void setStartedService(Context context, boolean isStarted){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("startedAuService", isStarted);
        editor.commit();
    }

    public static boolean getStartedService(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("startedAuService", false);
    }

    /**
     * Defaults to true until setFirstAskPermission stores false.
     */
    public static boolean getFirstAskPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("firstAskPermission",true);
    }

    public static void setFirstAskPermission(Context context,boolean isFirstStart) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstAskPermission",isFirstStart);
        editor.commit();
    }

    public static void setBoundService(Context context, boolean isBound){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("boundAuService", isBound);
        editor.commit();
    }

    public static boolean getBoundService(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        return sp.getBoolean("boundAuService", false);
    }

    /**
     * Both timestamps read as "" until their setter runs. They are stored as formatted local-time
     * text and are never parsed in this class.
     */
    public static String getSyncTime(Context context){
        SharedPreferences sp ;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(SYNC_TIME,"");
    }

    public static String getSendLogTime(Context context){
        SharedPreferences sp ;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(SEND_LOG_TIME,"");
    }

    /**
     * Formats the current instant in the device's default time zone with a 24-hour clock, for
     * example "… 14:05:09", and stores the text.
     */
    public static void setSyncTime(Context context){
        CharSequence nowTime;
        nowTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", (new Date()).getTime());
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(SYNC_TIME, nowTime.toString());
        editor.commit();
    }

    public static void setSendLogTime(Context context){
        CharSequence nowTime;
        nowTime = DateFormat.format("yyyy-MM-dd hh:mm:ss", (new Date()).getTime());
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(SEND_LOG_TIME, nowTime.toString());
        editor.commit();
    }

    /**
     * False until setLoggedIn runs, and false again after logout. setLoggedIn takes a Boolean
     * object, so passing null would throw when it is unboxed for putBoolean.
     */
    public static boolean isCurrentLoggedIn(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean(IS_LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context, Boolean loggedIn){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(IS_LOGGED_IN, loggedIn);
        editor.commit();
    }

    /**
     * With no stored license bean, getLicenseInfoBean supplies RETAIL_LITE's ID, so the result is
     * RETAIL_LITE.
     */
    public static LIC_SERVICE_ID getServiceID(Context context) {
        String serviceID = getLicenseInfoBean(context).getServiceID();
        return LIC_SERVICE_ID.fromString(serviceID);
    }

    /**
     * A null or empty channel falls back to "Retail" (DEF_CHANNEL_RETAIL).
     */
    public static String getChannelInfo(Context context) {
        String channel = getLicenseInfoBean(context).getChannel();

        return (TextUtils.isEmpty(channel) ? DEF_CHANNEL_RETAIL : channel);
    }

    /**
     * The stored string is turned into an int by CommonUtils.intValue and then compared with the
     * DEF_SERVICE_STATUS_* values.
     */
    public static int getServiceStatus(Context context) {
        String serviceStatus = getLicenseInfoBean(context).getServiceStatus();
        return CommonUtils.intValue(serviceStatus);
    }

    public static boolean getAllowScreenshots(Context context) {
        // These three flags go through MyPref, not raw SharedPreferences, under the same file
        // name; all default to false.
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        return pref.read("AllowScreenshots", false);
    }

    public static void setAllowScreenshots(Context context, boolean value) {
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        pref.write("AllowScreenshots", value);
    }

    public static boolean getIDSPromoted(Context context) {
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        return pref.read("flagIDSPromoted", false);
    }

    public static void setIDSPromoted(Context context, boolean value) {
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        pref.write("flagIDSPromoted", value);
    }

    public static boolean getSentMaskData(Context context) {
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        return pref.read("already_send_mask_data", false);
    }

    public static void setSentMaskData(Context context, boolean value) {
        MyPref pref = new MyPref(context, ACCOUNT_PREF);
        pref.write("already_send_mask_data", value);
    }

    public static boolean isLicenseGoingToExpire(Context context) {
        // An example: a RETAIL_FULL license that is premium, not auto-renewing, has status neither
        // 10 nor 11, and has remainDays "30" gives true, while "31" gives false. Non-numeric
        // remainDays parses as 0, so it also counts as about to expire.
        return !AccountStatusHelper.isGoogleSubscriptionLicense(context) && !AccountStatusHelper.isAppleSubscriptionLicense(context)
                && getServiceID(context) == LIC_SERVICE_ID.RETAIL_FULL
                && isLicensePremium(context)
                && !isAutoRenewAccount(context)
                && getLicenseRemainingDays(context) <= 30;  //30days
    }

    /**
     * Promotes FREE to PREMIUM for CESSP licenses and leaves EXPIRED alone. For example,
     * license_type 0 with service ID "3064" gives PREMIUM. license_type 7 maps to FREE and,
     * without CESSP, stays FREE.
     */
    public static LIC_TYPE getLicenseType(Context context) {
        DataBean.SettingsBean.SubscriptionInfoBean subsBean = getSubscriptionInfoBean(context);
        int license = subsBean.getLicense_type();
        if(licType(license) == LIC_TYPE.FREE && isCESSP(context)) {
            return LIC_TYPE.PREMIUM;
        }
        return licType(license);
    }

    /**
     * Codes 0, 1 and 2 give FREE, PREMIUM and EXPIRED; every other code also gives FREE.
     */
    private static LIC_TYPE licType(int license_type) {
        LIC_TYPE lic;
        switch (license_type) {
            case 0:
                lic = LIC_TYPE.FREE;
                break;
            case 1:
                lic = LIC_TYPE.PREMIUM;
                break;
            case 2:
                lic = LIC_TYPE.EXPIRED;
                break;
            default:
                lic = LIC_TYPE.FREE;
                break;
        }
        return lic;
    }

    /**
     * Reads license_detail_type from the stored subscription bean. An unknown code falls back to
     * MONTHLY.
     */
    public static LIC_DURATION getLicenseDuration(Context context) {
        DataBean.SettingsBean.SubscriptionInfoBean subsBean = getSubscriptionInfoBean(context);
        int detail_type = subsBean.getLicense_detail_type();
        return licDetailType(detail_type);
    }

    private static LIC_DURATION licDetailType(int detail_type) {
        LIC_DURATION ld;
        switch (detail_type) {
            case 1:
                ld = LIC_DURATION.MONTHLY;
                break;
            case 2:
                ld = LIC_DURATION.QUARTERLY;
                break;
            case 3:
                ld = LIC_DURATION.YEARLY;
                break;
            case 4:
                ld = LIC_DURATION.ONE_TIME_PURCHASE;
                break;
            default:
                ld = LIC_DURATION.MONTHLY;
                break;
        }

        return ld;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty and non-numeric text. The
     * exception is caught, so all three cases give 0. Negative values are kept so isLicenseExpired
     * can see them.
     */
    public static int getLicenseRemainingDays(Context context) {
        String days = getLicenseInfoBean(context).getRemainDays();
        int remaining = 0;
        try {
            remaining = Integer.parseInt(days);
        }
        catch (NumberFormatException ex) {

        }
        return remaining;
    }

    /**
     * Defaults to "-1" when no version is stored.
     */
    public static String getExtFrameVersion(Context context) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("EXTFRAMEVERSION", "-1");
    }

    public static void setExtFrameVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("EXTFRAMEVERSION", version);
        editor.commit();
    }

    public static void setPatternCertPinned(Context context, boolean isPatternCertPinned) {
        // The certificate-pinning flags live only in static EnvProperty fields. The context
        // parameter is unused, nothing is persisted, and the values last only as long as the
        // process.
        EnvProperty.isPatternCertPinned = isPatternCertPinned;
    }

    public static boolean isPatternCertPinned(Context context) {
        boolean isPatternCertPinned = EnvProperty.isPatternCertPinned;
        return isPatternCertPinned;
    }

    public static void setFeedbackCertPinned(Context context, boolean isFeedbackCertPinned) {
        EnvProperty.isFeedbackCertPinned = isFeedbackCertPinned;
    }

    public static boolean isFeedbackCertPinned(Context context) {
        boolean isFeedbackCertPinned = EnvProperty.isFeedbackCertPinned;
        return isFeedbackCertPinned;
    }

    public static void setPwmCertPinned(Context context, boolean isPwmCertPinned) {
        EnvProperty.isPwmCertPinned = isPwmCertPinned;
    }

    public static boolean isPwmCertPinned(Context context) {
        boolean isPwmCertPinned = EnvProperty.isPwmCertPinned;
        return isPwmCertPinned;
    }

    public static boolean isFullVersion(Context context) {
        // Service status 1, 10 or 11 counts as full. getServiceStatus is called again for each
        // comparison, so one call can read and parse the license JSON up to three times.
        if (getServiceStatus(context) == DEF_SERVICE_STATUS_FULL || getServiceStatus(context) == DEF_SERVICE_STATUS_SUBSCRIPTION_APPLE_FULL || getServiceStatus(context) == DEF_SERVICE_STATUS_SUBSCRIPTION_GOOGLE_FULL) {
            Log.debug("isFullVersion(true");
            return true;
        }
        else{
            Log.debug("isFullVersion(false");
            return false;
        }
    }

    /**
     * Accepts "Y" or "true" in any letter case; null and every other value give false.
     */
    public static boolean isAutoRenewAccount(Context context) {
        boolean flag = false;
        String autoRenew = getLicenseInfoBean(context).getAutoRenew();
        if (autoRenew != null && (autoRenew.equalsIgnoreCase("Y") || autoRenew.equalsIgnoreCase("true")))
            flag = true;
        Log.debug("isAutoRenewAccount:" + flag);
        return flag;
    }

    public static boolean isAllowPromote(Context context) {
        // True only when the stored IsAllowPromote text equals "True" in any letter case.
        boolean flag = getLicenseInfoBean(context).getIsAllowPromote().equalsIgnoreCase("True");
        Log.debug("isAllowPromote:" + flag);
        return flag;
    }

    public static boolean isSubscribedAccount(Context context) {
        boolean flag = false;
        // A CESSP channel always counts as subscribed. A Retail channel counts only when
        // auto-renew is on, and any other channel (for example BBY) gives false. An empty channel
        // is read as Retail.
        if (getChannelInfo(context).equalsIgnoreCase(DEF_CHANNEL_CESSP) ||
                (getChannelInfo(context).equalsIgnoreCase(DEF_CHANNEL_RETAIL) && isAutoRenewAccount(context)))
            flag = true;
        Log.debug("isSubscribedAccount(" + flag);
        return flag;
    }

    public static boolean isGMOVewsion(Context context) {
        boolean flag = false;
        // Requires service status exactly 1, which excludes the subscription statuses 10 and 11,
        // and also requires auto-renew.
        if (getServiceStatus(context) == DEF_SERVICE_STATUS_FULL && isAutoRenewAccount(context))
            flag = true;
        Log.debug("isGMOVewsion(" + flag);
        return flag;
    }

    public static boolean isMobileShopLicense(Context context) {
        // getVID turns a missing VID into "", which never equals a list entry, so an unset VID
        // gives false.
        String VID = getVID(context);
        for (String vid : VIDS_MOBILE_SHOP) {
            if (TextUtils.equals(VID, vid)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isTiMaxLicense(Context context) {
        String VID = getVID(context);
        if (TextUtils.isEmpty(VID)) return false;

        // When remote config has non-empty text, it wins, and the test is a substring search for
        // the upper-cased VID. For example, VID "usa6001003" becomes "USA6001003" and matches
        // config text "USA6001003,USZD295001". Any run of characters inside the config text also
        // matches, whatever separator the config uses.
        String vids_from_config = FcmRemoteConfig.getInstance().getString("VIDS_TI_MAX");
        if (!TextUtils.isEmpty(vids_from_config)) {
            return vids_from_config.contains(VID.toUpperCase());
        }

        // Without remote config text, the upper-cased VID must equal an entry exactly.
        for (String vid : VIDS_TI_MAX) {
            if (TextUtils.equals(VID.toUpperCase(), vid)) {
                return true;
            }
        }

        return false;
    }

    public static String getVID(Context context){
        String VID = getLicenseInfoBean(context).getVID();
        // Null or empty VIDs are returned as "", so callers can compare without null checks.
        if (TextUtils.isEmpty(VID) || VID == null) {
            VID = "";
        }
        Log.debug("getVID =" + VID);
        return VID;
    }

    public static int getSessionControl(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // Defaults to 0 when unset. setSessionLevel writes the same SESSION_CONTROL key.
        return sp.getInt(SESSION_CONTROL, 0);
    }

    public static void setSessionLevel(Context context, int level){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SESSION_CONTROL, level);
        editor.commit();
    }

    /**
     * Persisted counters that default to 0. Callers own incrementing and resetting them; logout's
     * clear returns them to 0.
     */
    public static void setInvalidKeyErrorCount(Context context, int counter){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("invalidKeyErrorCount", counter);
        editor.commit();
    }

    public static int getInvalidKeyErrorCount(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getInt("invalidKeyErrorCount", 0);
    }

    public static void setKeystoreErrorCount(Context context, int counter){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("keystoreErrorCount", counter);
        editor.commit();
    }

    public static int getKeystoreErrorCount(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getInt("keystoreErrorCount", 0);
    }

    public static int getTMCOMReminderDate(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // -1 is returned when no date was ever stored.
        return sp.getInt("TMCOMReminderDate", -1);
    }

    public static void setTMCOMPermissionReminder(Context context, int date){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("TMCOMReminderDate", date);
        editor.commit();
    }

    // Returns the time stored under the tag; the first call stores the current time.
    public static long getTaggedTimeMillis(Context context, String tag){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        long tagged = sp.getLong(tag, 0);
        // A stored 0 cannot be told apart from a missing tag, so it is stamped again. A tag shares
        // ACCOUNT_PREF with every other key, and getLong on a key that holds a string throws
        // ClassCastException, so tags must not reuse other keys' names.
        if (tagged != 0) {
            return tagged;
        }
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(tag, now);
        editor.commit();
        return now;
    }

    public static void logout(Context context) {

        // Send TC Data for logout event
        TCLogger.sendTCData(context, "signout");
        // The clear removes every key in ACCOUNT_PREF, including login, license beans, the CI
        // session, the master PIN, EULA and GDPR flags, sort settings and local-mode flags.
        // Getters then return their defaults; for example, isExistingUser and getAnonymousfeedback
        // become true.
        SharedPreferences sp;
        sp = context.getSharedPreferences(AccountStatusHelper.ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.clear();
        editor.commit();
        // Once the file is cleared, the port is reset to EnvProperty.PORT through AppStatusHelper,
        // and EnvProperty.GetTowerAPI is called with the same port.
        AppStatusHelper.setPort(context, EnvProperty.PORT);
        EnvProperty.GetTowerAPI(EnvProperty.PORT);
        // The in-memory copies must be blanked as well. getCISession and getMasterPin return
        // EnvProperty.CI_SESSION and EnvProperty.MASTER_PIN first whenever they are non-empty,
        // without looking at the cleared prefs.
        EnvProperty.SESSION_KEY = "";
        EnvProperty.CI_SESSION = "";
        EnvProperty.MASTERPIN_TABLE = "";
        EnvProperty.encryptedSessionKeyPackage = "";
        EnvProperty.RESULT = "";
        EnvProperty.AUTH_KEY = "";
        EnvProperty.MASTER_PIN = "";
        EnvProperty.Auxiliary = "";
        EnvProperty.Signature = "";
        EnvProperty.Initiator = "";

        // Stops the auto-lock timer and empties the note, password and vault caches held by their
        // helper singletons.
        PendingEventHelper.getInstance().stopAutoLockTime();
        NoteHelper.getInstance(context).clearSecureNotes();
        PasswordHelper.getInstance(context).clearAllPasswords();
        VaultHelper.getInstance(context).clearVaults();
    }

    /**
     * Forwards to signin. Only the settings entry point has a wrapper here, and it passes
     * SIGNIN_ENTRY_SETTINGS_UI.
     */
    public static void cancelTrialSignin(Context context, OnSigninCanceled onSigninCanceled) {
        signin.cancelTrialSignin(context, onSigninCanceled);
    }

    public static void finishTrialSignin(Context context, OnSigninFinished onSigninFinished) {
        signin.finishTrialSignin(context, onSigninFinished);
    }

    public static void resetTrialSignin(Context context, OnSigninReset onSigninReset) {
        signin.resetTrialSignin(context, onSigninReset);
    }

    public static void startTrialSigninOnSettings(Context context, OnSigninStarted clickedListener) {
        signin.startTrialSignin(context, AccountStatusHelper.SIGNIN_ENTRY_SETTINGS_UI, clickedListener);
    }

    /**
     * These tags are stored in signin.mEntryPointUI and handed back through OnSigninCanceled.
     * startTrialSignin accepts any non-empty string.
     */
    public static final String SIGNIN_ENTRY_SETTINGS_UI = "settings_signin";
    public static final String SIGNIN_ENTRY_BUY_UI = "buy_signin";


    /**
     * The session key and key package are stored as plain strings. The CI session uses its own
     * encrypted keys instead.
     */
    public static void setSessionKey(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SESSION_KEY", key);
        editor.commit();

    }

    public static String getSessionKey(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("SESSION_KEY","");
    }

    public static void setSessionKeyPackage(Context context, String pack){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("KEYPACKAGE", pack);
        editor.commit();
    }

    public static String getSessionKeyPackage(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString("KEYPACKAGE","");
    }

    public static void setCISession(Context context, String session) {
        // Passes ignoreKeystore=false, so the keystore secret key is tried first.
        setCISession(context, session, false);
    }

    /**
     * An empty value is ignored; setCISession and setEmptyCISession drop the older parameters
     * themselves when the pair-key encryption fails.
     */
    public static void setCISessionKeyParameters(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            Log.debug("empty value");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ECI_KEY_PARAMETERS", value);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved. getCISession uses that to choose the context-based
     * Encryption key instead of the pair-key path.
     */
    public static String getCISessionKeyParameters(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getString("ECI_KEY_PARAMETERS", null);
    }

    public static void setCISession(Context context, String session, boolean ignoreKeystore) {
        // A null or empty session is ignored, which leaves any stored session untouched; clearing
        // needs setEmptyCISession or forceClearCISession.
        if (TextUtils.isEmpty(session)) {
            Log.debug("empty value");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();

        KeyModule keyModule = KeyModule.getInstance();

        // First tier: when the keystore secret key under alias CI_SESSION can be created and the
        // caller did not ask to skip it, the session is encrypted with that key.
        if (keyModule.createSecretKey(context, CI_SESSION) && !ignoreKeystore) {
            Log.debug(">= 23");
            String secret = keyModule.encryptBySecretKey(context, CI_SESSION, session);
            // If encryption fails, the method calls itself with ignoreKeystore=true. That call
            // opens and commits its own editor, while this editor, still empty, is abandoned by
            // the return.
            if (TextUtils.isEmpty(secret)) {
                Log.debug("encrypt error");
                setCISession(context, session, true);
                return;
            }

            editor.putString("ECI_KEY_SESSION", secret);
        } else {
            // Second tier: the pair key under alias CI_SESSION_KEY protects the key parameters,
            // not the session itself.
            if (keyModule.createPairKey(context, CI_SESSION_KEY)) {
                Log.debug(">= 18");

                // arr[1] feeds Encryption.getPBKey and arr[2] is the second argument to
                // Encryption.encrypt, while arr[0] is stored encrypted. getCISession later
                // decrypts arr[0], splits it on ']', and uses part 0 and part 1 in the roles of
                // arr[1] and arr[2]. The round trip therefore holds only when arr[0] carries those
                // two Base64 values joined by ']'.
                String[] arr = Encryption.getKeyParameters();
                // The pair-key-encrypted parameters must be saved before the session itself,
                // because getCISession needs them to derive the same key; when the pair key cannot
                // encrypt them, the stale ones are dropped and the session is written as on "< 18",
                // which is how getCISession reads it without parameters.
                String parameters = keyModule.encryptByPairKey(context, CI_SESSION_KEY, arr[0]);
                if (TextUtils.isEmpty(parameters)) {
                    editor.remove("ECI_KEY_PARAMETERS");
                    editor.putString("ECI_KEY_SESSION", Encryption.encrypt(Encryption.obfuscateKey(context), session));
                } else {
                    setCISessionKeyParameters(context, parameters);

                    SecretKey pbk = Encryption.getPBKey(CI_SESSION_KEY, Base64.decode(arr[1], Base64.DEFAULT));
                    String secret = Encryption.encrypt(pbk, Base64.decode(arr[2], Base64.DEFAULT), session);
                    editor.putString("ECI_KEY_SESSION", secret);
                }
            } else {
                // Third tier: the session is encrypted with the context-based Encryption key.
                Log.debug("< 18");

                String secret = Encryption.encrypt(Encryption.obfuscateKey(context), session);
                editor.putString("ECI_KEY_SESSION", secret);
            }
        }

        // Whichever tier wrote ECI_KEY_SESSION, the fallback keys are dropped in the same commit.
        // Putting a null string removes a key under the SharedPreferences contract, so
        // getCISession will not read KEY_SESSION, ECI_SESSION or CI_SESSION afterwards.
        editor.putString("KEY_SESSION", null);
        editor.remove("ECI_SESSION");
        editor.remove("CI_SESSION");
        editor.commit();
    }

    /**
     * Follows the same tiers as setCISession, but stores an empty session and has no retry through
     * ignoreKeystore. The keystore branch writes a raw "" rather than ciphertext. getCISession
     * then finds ECI_KEY_SESSION empty, finds the fallback keys removed, and returns "", and its
     * setCISession("") call is ignored.
     */
    public static void setEmptyCISession(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();

        KeyModule keyModule = KeyModule.getInstance();

        if (keyModule.createSecretKey(context, CI_SESSION)) {
            Log.debug(">= 23");
            editor.putString("ECI_KEY_SESSION", "");
        } else {
            if (keyModule.createPairKey(context, CI_SESSION_KEY)) {
                Log.debug(">= 18");

                String[] arr = Encryption.getKeyParameters();
                String parameters = keyModule.encryptByPairKey(context, CI_SESSION_KEY, arr[0]);
                if (TextUtils.isEmpty(parameters)) {
                    editor.remove("ECI_KEY_PARAMETERS");
                    editor.putString("ECI_KEY_SESSION", Encryption.encrypt(Encryption.obfuscateKey(context), ""));
                } else {
                    setCISessionKeyParameters(context, parameters);

                    SecretKey pbk = Encryption.getPBKey(CI_SESSION_KEY, Base64.decode(arr[1], Base64.DEFAULT));
                    String secret = Encryption.encrypt(pbk, Base64.decode(arr[2], Base64.DEFAULT), "");
                    editor.putString("ECI_KEY_SESSION", secret);
                }
            } else {
                Log.debug("< 18");

                String secret = Encryption.encrypt(Encryption.obfuscateKey(context), "");
                editor.putString("ECI_KEY_SESSION", secret);
            }
        }

        editor.putString("KEY_SESSION", null);
        editor.remove("ECI_SESSION");
        editor.remove("CI_SESSION");
        editor.commit();
    }

    /**
     * Does not use KeyModule at all; the result matches the keystore branch of setEmptyCISession.
     * EnvProperty.CI_SESSION is not touched, so getCISession keeps returning a non-empty cached
     * value until that field is cleared, as logout does.
     */
    public static void forceClearCISession(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ECI_KEY_SESSION", "");
        editor.putString("KEY_SESSION", null);
        editor.remove("ECI_SESSION");
        editor.remove("CI_SESSION");
        editor.commit();
    }

    public static String getCISession(Context context) {
        return getCISession(context, false);
    }

    /**
     * alreadyTried=true skips the keystore decrypt. The method sets it only when it calls itself
     * after a failed keystore decrypt, so it recurses at most once.
     */
    public static String getCISession(Context context, boolean alreadyTried) {
        // A non-empty in-memory session always wins, even if the stored value has since been
        // cleared or changed.
        if (!TextUtils.isEmpty(EnvProperty.CI_SESSION)) {
            return EnvProperty.CI_SESSION;
        }

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        String secret = pref.getString("ECI_KEY_SESSION", null);
        String session;

        // An empty ECI_KEY_SESSION means nothing is stored there yet. The value is taken from
        // ECI_SESSION (decrypted with KEY) or from plain CI_SESSION, then re-saved through
        // setCISession, which deletes both fallback keys so the next call takes the encrypted
        // path.
        if (TextUtils.isEmpty(secret)) {
            String enc = pref.getString("ECI_SESSION", null);

            if (!TextUtils.isEmpty(enc)) {
                session = Encryption.decrypt(KEY, enc);
            } else {
                session = pref.getString("CI_SESSION", "");
            }

            setCISession(context, session);

            if (TextUtils.isEmpty(session))
                Log.debug("empty error");

            return session;
        }

        KeyModule keyModule = KeyModule.getInstance();

        // A keystore decrypt failure retries with alreadyTried=true, so the parameters or the
        // context-based key are tried next. That covers sessions written by the lower tiers while
        // the CI_SESSION alias exists, for example after setCISession fell back through
        // ignoreKeystore.
        if (keyModule.containsAlias(context, CI_SESSION)
                && !alreadyTried) {
            session = keyModule.decryptBySecretKey(context, CI_SESSION, secret);

            if (TextUtils.isEmpty(session)) {
                Log.debug("decrypt error");
                return getCISession(context, true);
            }
        } else {
            String parameters = getCISessionKeyParameters(context);

            if (!TextUtils.isEmpty(parameters)) {
                String dis = keyModule.decryptByPairKey(context, CI_SESSION_KEY, parameters);

                if (TextUtils.isEmpty(dis)) {
                    // Returns null, not "", when the pair key cannot decrypt the parameters, so
                    // callers must handle null here.
                    return null;
                }

                // Splits the decrypted parameters on ']'. Part 0 goes to getPBKey and part 1 is
                // the second argument to decrypt, matching arr[1] and arr[2] at write time. The
                // stored secret is Base64-decoded here before decrypting.
                String[] arr = dis.split("]");

                SecretKey pbk = Encryption.getPBKey(CI_SESSION_KEY, Base64.decode(arr[0], Base64.DEFAULT));

                session = Encryption.decrypt(pbk, Base64.decode(arr[1], Base64.DEFAULT), Base64.decode(secret, Base64.DEFAULT));
            } else {
                // A session read with the context-based key is saved again through setCISession.
                // That can move it to the keystore tier or the pair-key tier when those keys are
                // available.
                session = Encryption.decrypt(Encryption.obfuscateKey(context), secret);
                setCISession(context, session);
            }
        }

        return session;
    }

    public static String getConsumerAccountID(Context context) {
        String accountId="";
        // Reads the consumer account ID from the current OpenID access token, decoded as a JWT. It
        // stays "" when there is no token.
        String token = OIDAuthManager.getInstance(context).getTokenState().getAccessToken();
        if(!TextUtils.isEmpty(token)) {
            JWT jwt = new JWT(token);
            accountId = OIDTokenUtils.getConsumerAccountId(jwt);
        }
        return accountId;
    }

    public static String getUserID(Context context) {
        // Local mode has no account, so "" is returned. Otherwise the stored account ID is
        // encrypted with CommonUtils.encryptString; with no stored bean it is the fixed default ID
        // that getAccountAuthenticationBean supplies.
        if (isLocalMode(context)) {
        //for local mode no account id
            return "";
        }
        String accountId = getAccountAuthenticationBean(context).getAccountID();
        return CommonUtils.encryptString(context, accountId);
    }

    public static String getUserIDNoEnc(Context context) {
        // In local mode the ID is TCLogger's SHA-1 module UUID, so local users still get a stable
        // identifier. Otherwise the raw stored account ID is returned.
        if (isLocalMode(context)) {
            return TCLogger.getModuleUuidSHA1(context);
        }
        return getAccountAuthenticationBean(context).getAccountID();
    }

    public static boolean isRunningByShortcut(Context context){
        return !TextUtils.isEmpty(getPassCardShortcutInfo(context));
    }

    /**
     * Holds two kinds of state: the static mEntryPointUI, kept only in memory, and the persisted
     * trialSigninInProgress flag. The entry point is not persisted, so after a process restart the
     * flag can still be true while cancel and finish find no entry point and skip their callbacks.
     */
    public static class signin {
        private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(signin.class), "[Trial][signin] ");

        /**
         * Empty or null means no sign-in entry point is recorded; TextUtils.isEmpty treats the two
         * alike.
         */
        private static String mEntryPointUI = "";

        public static void cancelTrialSignin(Context context, OnSigninCanceled onSigninCanceled) {
            Log.debug("cancel >> " + context.getClass().getSimpleName());

            // The flag is cleared first. OnSigninCanceled gets the entry point only when one was
            // recorded, and the entry point is then reset to "".
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(trialSigninInProgress, false);
            editor.commit();

            if (!TextUtils.isEmpty(mEntryPointUI)) {
                Log.error("cancelTrialSignin: starting point is " + mEntryPointUI);

                if (onSigninCanceled != null)
                    onSigninCanceled.checkResult(mEntryPointUI);
            }

            mEntryPointUI = "";
        }

        public static void resetTrialSignin(Context context, OnSigninReset onSigninReset) {
            Log.debug("reset >> " + context.getClass().getSimpleName());

            // Clears the flag and always runs doHouseWork, but leaves mEntryPointUI unchanged, so
            // a later cancel or finish still sees the old entry point.
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(trialSigninInProgress, false);
            editor.commit();

            if (onSigninReset != null)
                onSigninReset.doHouseWork();
        }

        public static void finishTrialSignin(Context context, OnSigninFinished onSigninFinished) {
            Log.debug("finish >> " + context.getClass().getSimpleName());

            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(trialSigninInProgress, false);
            editor.commit();

            // Works like cancel, but the callback takes no argument and the entry point is reset
            // to null rather than "".
            if (!TextUtils.isEmpty(mEntryPointUI)) {
                Log.debug("finishTrialSignin: starting point is " + mEntryPointUI);

                if (onSigninFinished != null)
                    onSigninFinished.checkResult();
            }

            mEntryPointUI = null;
        }

        public static void startTrialSignin(Context context, String entryPoint, OnSigninStarted onSigninStarted) {
            Log.debug("start >> " + context.getClass().getSimpleName());

            // Only a non-empty entry point starts a sign-in; it replaces any earlier one, sets the
            // flag and reports OK after the commit. An empty entry point stores nothing and
            // reports Failed.
            if (!TextUtils.isEmpty(entryPoint)) {
                mEntryPointUI = entryPoint;
                SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(trialSigninInProgress, true);
                editor.commit();
                if (onSigninStarted != null)
                    onSigninStarted.checkResult(SigninErrorCode_OK);
            } else {
                Log.error("startTrialSignin on incorrect param:");

                if (onSigninStarted != null)
                    onSigninStarted.checkResult(SigninErrorCode_Failed);
            }
        }

        public static boolean isTrialSigninInProgress(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            boolean result = pref.getBoolean(trialSigninInProgress, false);

            return result;
        }

        public static void mergeData(Context context, int type) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            // Stores the given int with no range check; the MERGING_* values are the ones the
            // helpers expect.
            editor.putInt(isMergingDataInProgress, type);
            editor.commit();
        }

        public static int getCurrentMergingData(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            return pref.getInt(isMergingDataInProgress, 0);
        }

        public static void backupCloudAccount(Context context, String account) {
            Log.debug("backupCloudAccount >> ");
            // Stored encrypted with CommonUtils.encryptString. The matching getters read "" when
            // the key is missing and pass the result through decryptString.
            String enc_account = CommonUtils.encryptString(context, account);
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(trialCloudAccountBackup, enc_account);
            editor.commit();
        }

        public static String getCloudAccount(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            String enc_account = pref.getString(trialCloudAccountBackup, "");
            String account = CommonUtils.decryptString(context, enc_account);
            return account;
        }

        public static void backupCloudMPT(Context context, String mpt) {
            Log.debug("backupCloudMPtable >> ");
            String enc_str = CommonUtils.encryptString(context, mpt);
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(trialCloudMPTBackup, enc_str);
            editor.commit();
        }

        public static void backupCloudMPstr(Context context, String mp) {
            Log.debug("backupCloudMPstr >> ");
            String enc_str = CommonUtils.encryptString(context, mp);
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(trialCloudMPStrBackup, enc_str);
            editor.commit();
        }

        public static void backupCloudMPhint(Context context, String hint) {
            Log.debug("backupCloudMPhint >> ");
            String enc_str = CommonUtils.encryptString(context, hint);
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(trialCloudMPHintBackup, enc_str);
            editor.commit();
        }

        public static String getCloudMPT(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            String enc_str = pref.getString(trialCloudMPTBackup, "");
            String mpTable = CommonUtils.decryptString(context, enc_str);
            return mpTable;
        }

        public static String getCloudMPstr(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            String enc_str = pref.getString(trialCloudMPStrBackup, "");
            String mpstr = CommonUtils.decryptString(context, enc_str);
            return mpstr;
        }

        public static String getCloudMPHint(Context context) {
            SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
            String enc_str = pref.getString(trialCloudMPHintBackup, "");
            String hint = CommonUtils.decryptString(context, enc_str);
            return hint;
        }
    }

    public interface OnSigninFinished {
        void checkResult();
    }

    public interface OnSigninCanceled {
        void checkResult(String entryPoint);
    }

    public interface OnSigninStarted {
        void checkResult(int errorCode);
    }

    public interface OnSigninReset {
        void doHouseWork();
    }


    /**
     * Uses whole minutes since the epoch as its time unit. The first launch, the valid duration,
     * the extra minutes, the due dates and the remaining days all live in the LocalPreference
     * opened by getPref, not in ACCOUNT_PREF.
     */
    @SuppressLint("SimpleDateFormat")
    static class time {
        private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(time.class), "[Trial][time] ");

        private static LocalPreference mPref = null;

        static final String Day = "day(s)";
        static final String Hour = "hour(s)";
        static final String Minute = "minute(s)";
        static final String Month = "month(s)";
        static final String Week = "week(s)";
        static final String Year = "year(s)";

        /**
         * Keys in the trial store. The sorting keys let trial-only sort choices sit beside the
         * trial timing values.
         */
        static final String sKeyFirstLaunchTimeMinutes = "as-firstLaunchTimestamp";
        static final String sKeyValidDurationMinutes = "as-validDurationTimestamp";
        static final String sKeyExtraTimeMinutes = "as-extraTimestamp";
        static final String sKeyDueDateString = "as-dueDateString";
        static final String sKeyDueDateUTCString = "as-dueDateUTCString";
        static final String sKeyRemainingDays = "as-remainingDays";

        static final String sKeyPasswordSorting = "as-passwordSorting";
        static final String sKeyNoteSorting = "as-noteSorting";

        static long currentLaunchTimeMinutes() {
            // Integer division truncates, so minutes since the epoch drop any partial minute.
            return convertMilliSec2TimeUnit(System.currentTimeMillis(), Minute);
        }

        static long firstLaunchTimeMinutes() {
            // Falls back to the current minute when no first launch is stored, which makes
            // elapsedMinutes 0 before recordFirstLaunchTimestamp runs.
            return getPref().read(sKeyFirstLaunchTimeMinutes,
                    convertMilliSec2TimeUnit(System.currentTimeMillis(), Minute));
        }

        static long elapsedMinutes() {
            long now = currentLaunchTimeMinutes();
            long firstLaunchTime = firstLaunchTimeMinutes();

            // If the clock reads earlier than the recorded first launch, the method returns
            // 9000000 minutes. That exceeds any stored duration (43200 plus at most 1440 extra
            // minutes), so checkIfWithinValidTrialPeriod reports the trial as over.
            if (now < firstLaunchTime) {
                return 9000000L;
            }

            return now - firstLaunchTime;
        }

        static String getDueDateString() {
            return getPref().read(sKeyDueDateString, "");
        }

        static String getTrialDueDateUTCString() { return getPref().read(sKeyDueDateUTCString, ""); };

        public static long getTrialRemainingDays() {
            return getPref().read(sKeyRemainingDays, 30L);
        }

        static long getTrialRealRemainingDays() {
            long duration = getPref().read(time.sKeyValidDurationMinutes, LOCAL_MODE_TRIAL_PERIOD_MINUTES);
            long elapsedMinutes = time.elapsedMinutes();
            Log.info("Elapsed minutes: " + elapsedMinutes + " (" + time.convertMilliSec2TimeUnit(elapsedMinutes * 60 * 1000, time.Day) + " days).");

            // Example: duration 43710 and 41700 elapsed minutes leave 2010 minutes, which is 33
            // hours and so 1 day. With 43720 elapsed, -10 minutes truncates to 0 days and is
            // decremented to -1, so any overrun reads as at least one day negative.
            long remainingTime = duration - elapsedMinutes;
            long remainingDays  = time.convertMilliSec2TimeUnit(remainingTime * 60 * 1000, time.Day);
            return (remainingTime < 0) ? --remainingDays : remainingDays;
        }

        //return if it is within valid time
        static boolean checkIfWithinValidTrialPeriod() {
            long duration = getPref().read(sKeyValidDurationMinutes, LOCAL_MODE_TRIAL_PERIOD_MINUTES);
            long elapsedMinutes = elapsedMinutes();
            Log.info("Elapsed minutes: " + elapsedMinutes + " (" + convertMilliSec2TimeUnit(elapsedMinutes * 60 * 1000, Day) + " days).");

            long remainingTime = duration - elapsedMinutes;
            // Exactly 0 remaining minutes counts as expired and writes -1. Otherwise whole days
            // are written, so 1439 remaining minutes store 0 days while the trial is still valid.
            if (remainingTime <= 0) {
                getPref().write(sKeyRemainingDays, -1L);
                Log.info("Remaining minutes: " + "0 " + remainingTime + ".");
                return false;
            } else {
                long remainingDays  = convertMilliSec2TimeUnit(remainingTime * 60 * 1000, Day);
                getPref().write(sKeyRemainingDays, remainingDays);

                Log.info("Remaining minutes: " + remainingTime + " (" + remainingDays + " days).");

                return true;
            }
        }

        public static LocalPreference getPref() {
            // Created on first use, then shared by every trial read and write.
            if (mPref == null) {
                mPref = new LocalPreference("LocalTrial" + ".Pref");
            }

            return mPref;
        }

        static long getTodayRemainingTimestamp() {
            Calendar currCalendar;
            Calendar nextCalendar;

            currCalendar = Calendar.getInstance();
            nextCalendar = Calendar.getInstance();
            // With a lenient Calendar, setting HOUR_OF_DAY to 24 rolls over to the next midnight.
            // At 15:30:00 the difference is 8.5 hours, or 30,600,000 ms. A negative difference is
            // clamped to 0.
            nextCalendar.set(Calendar.HOUR_OF_DAY, 24);
            nextCalendar.set(Calendar.MINUTE, 0);
            nextCalendar.set(Calendar.SECOND, 0);
            nextCalendar.set(Calendar.MILLISECOND, 0);

            long diff = nextCalendar.getTimeInMillis() - currCalendar.getTimeInMillis();
            if (diff < 0)
                diff = 0;
            return diff;
        }

        private static String transReadableDateWithMs(long ms) {
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dtDate = new Date(ms);
            return dtFormat.format(dtDate);
        }

        /**
         * Formats the same instant in UTC rather than the local zone, so near midnight the UTC
         * date can differ from the local due date by one day.
         */
        private static String transReadableUTCDateWithMs(long ms) {
            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date dtDate = new Date(ms);
            return dtFormat.format(dtDate);
        }

        static void recordFirstLaunchTimestamp() {
            long currentTime = convertMilliSec2TimeUnit(System.currentTimeMillis(), Minute);

            // Reading with the current minute as the default returns that minute only when nothing
            // is stored, so this block runs on the first launch. Example: a first launch at 15:30
            // on day D gives todayRemain 510 and duration 43710, so the due instant is midnight
            // starting day D+31, and the due string shows that date.
            if (getPref().read(sKeyFirstLaunchTimeMinutes, currentTime)
                    == currentTime) {
                getPref().write(sKeyFirstLaunchTimeMinutes, currentTime);
                long todayRemain = convertMilliSec2TimeUnit(time.getTodayRemainingTimestamp(), time.Minute);
                getPref().write(sKeyExtraTimeMinutes, todayRemain);
                long duration = LOCAL_MODE_TRIAL_PERIOD_MINUTES + todayRemain;
                getPref().write(sKeyValidDurationMinutes, duration);

                Log.debug("This is 1st time launch. Trial valid period starts from: " + time.transReadableDateWithMs(currentTime * 60 * 1000));
                getPref().write(sKeyDueDateString, time.transReadableDateWithMs((duration + currentTime) * 60 * 1000));
                getPref().write(sKeyDueDateUTCString, time.transReadableUTCDateWithMs((duration + currentTime) * 60 * 1000));
            }
            Log.debug("The time is " + time.transReadableDateWithMs(currentTime * 60 * 1000));
            Log.debug("Trial will be due on: " + getPref().read(sKeyDueDateString, "(N/A)"));
        }

        /**
         * Each step truncates: weeks are 7 days, months 30 days, and years 12 months (360 days).
         * Any other unit string returns 0. For example, 90,000,000 ms gives 1500 minutes, 25 hours
         * and 1 day. Negative input truncates toward zero.
         */
        static long convertMilliSec2TimeUnit(long ms, String unit) {
            long mins = 0;
            long hours = 0;
            long days = 0;

            mins = ms / 1000 / 60;
            if (isSameUnit(Minute, unit))
                return mins;
            hours = mins / 60;
            if (isSameUnit(Hour, unit))
                return hours;
            days = hours / 24;
            if (isSameUnit(Day, unit))
                return days;

            long weeks = days / 7;
            if (isSameUnit(Week, unit))
                return weeks;

            days = hours / 24;
            long months = days / 30;
            if (isSameUnit(Month, unit))
                return months;

            long years = months / 12;
            if (isSameUnit(Year, unit))
                return years;

            return 0;
        }

        static String formatMillis(long ms) {
            String result = "";

            long days = 0;

            // For example, 172,800,000 ms gives "2 days.", and anything under one day gives "0
            // day.".
            days = time.convertMilliSec2TimeUnit(ms, time.Day);
            if (days != 0) {
                result += String.valueOf(days) + " days.";
            } else
                result += "0 day.";

            return result;
        }

        static boolean isSameUnit(String unit1, String unit2) {
            return unit1.equals(unit2) ? true : false;
        }
    }

    public static String getLocalModeSignInFinished(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        String localModeSignInFinished = sp.getString(AccountStatusHelper.localModeSignInFinished,LMSI_Status_NA);
        return localModeSignInFinished;
    }

    public static void setLocalModeSignInFinished(Context context, String s){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(AccountStatusHelper.localModeSignInFinished, s);
        editor.commit();
    }

    public static void setProfile(Context context, @NonNull String profile) {
        // Stores the given text as is. getProfile expects encrypted text, possibly wrapped in
        // double quotes, and setMPtable passes "" here to reset the profile.
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PROFILEBEAN, profile);
        editor.commit();
    }

    public static ProfileBean getProfile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        //decrypt;
        String profile = pref.getString(PROFILEBEAN, "");
        // Returns a fresh default bean when nothing is stored, which includes the state right
        // after setMPtable.
        if(TextUtils.isEmpty(profile)){
            return new ProfileBean();
        }

        String decProfile;
        // Surrounding double quotes are stripped before decryption; either way the remaining text
        // is decrypted with CommonUtils.decryptString.
        if(!TextUtils.isEmpty(profile) && profile.startsWith("\"") && profile.endsWith("\"")){
            profile = profile.substring(1, profile.length() - 1);
            decProfile = CommonUtils.decryptString(context, profile);
        }else{
            decProfile = CommonUtils.decryptString(context, profile);
        }

        // The registered ProfileTypeAdapter controls how the decrypted JSON maps onto ProfileBean.
        Gson gson =new GsonBuilder().registerTypeAdapter(ProfileBean.class, new ProfileTypeAdapter()).setPrettyPrinting().create();
        ProfileBean profileBean = null;
        try{
            profileBean = gson.fromJson(decProfile, ProfileBean.class);
        }catch (Exception e){
            e.printStackTrace();
            // A parse failure gives a bean filled with 0 and empty strings, so callers get an
            // object instead of an exception.
            profileBean = new ProfileBean(0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "");
        }
        return profileBean;
    }

    public static void setAddBrowserFlag(Context context, Boolean bool) {
        // The browser flags default to false, and their stored key text includes the suffix after
        // the dash.
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.FIRST_TIME_OPEN_ADD_BROWSER, bool);
        editor.commit();
    }

    public static Boolean getAddBrowserFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.FIRST_TIME_OPEN_ADD_BROWSER, false);
    }

    public static void setBrowserFlag(Context context, Boolean bool) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.FIRST_TIME_OPEN_BROWSER, bool);
        editor.commit();
    }

    public static Boolean getBrowserFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.FIRST_TIME_OPEN_BROWSER, false);
    }

    public static void setDownloadScout(Context context, Boolean bool) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("DL_SCOUT", bool);
        editor.commit();
    }

    public static Boolean getDownloadScout(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean("DL_SCOUT", false);
    }

    public static void setPasscardMemoTutorialAsShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.PASSCARDMEMOTUTORIALSHOWN, true);
        editor.commit();
    }

    public static Boolean isPasscardMemoTutorialShown (Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.PASSCARDMEMOTUTORIALSHOWN, false);
    }

    public static void setFirstTimeLogin(Context context, Boolean bool) {
        // The first-time-login and first-time-create-MP flags default to true until a setter
        // stores false.
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.FIRST_TIME_LOGIN, bool);
        editor.commit();
    }

    public static Boolean getFirstTimeLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.FIRST_TIME_LOGIN, true);
    }

    public static void setFirstTimeCreateMP(Context context, Boolean bool) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.FIRST_TIME_CREATE_MP, bool);
        editor.commit();
    }

    public static Boolean getFirstTimeCreateMP(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.FIRST_TIME_CREATE_MP, true);
    }

    public static Boolean eulaAccepted() {
        // The EULA and GDPR methods take no Context and use the application-wide context. The EULA
        // state is stored under PRIVACY_ACCEPTED, while the EULA_ACCEPTED key holds the
        // anonymous-feedback choice.
        Context mContext = TrendApplication.getContext();
        SharedPreferences pref = mContext.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.PRIVACY_ACCEPTED, false);
    }

    public static void acceptEula() {
        Context mContext = TrendApplication.getContext();
        SharedPreferences pref = mContext.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.PRIVACY_ACCEPTED, true);
        editor.commit();
    }

    public static void unacceptEula() {
        Context mContext = TrendApplication.getContext();
        SharedPreferences pref = mContext.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.PRIVACY_ACCEPTED, false);
        editor.commit();
    }

    public static Boolean GDPRAccepted() {
        Context mContext = TrendApplication.getContext();
        SharedPreferences pref = mContext.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.GDPR_ACCEPTED, false);
    }

    public static void acceptGDPR() {
        Context mContext = TrendApplication.getContext();
        SharedPreferences pref = mContext.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.GDPR_ACCEPTED, true);
        editor.commit();
    }

    public static void setAnonymousfeedback(final Context context, Boolean bool) {
        LicenseRestClient licenseRestClient = new LicenseRestClient();
        licenseRestClient.setServiceURL(EnvProperty.DP_TOWER_SETGAFEEDBACK);
        // The callback only resets the GET_COOKIE and USE_COOKIE flags and ignores the result code
        // and the payload.
        licenseRestClient.registerJsonCallback(new LicenseRestClient.JsonCallback() {
            @Override
            public void result(int i, Object o) {
                EnvProperty.GET_COOKIE = false;
                EnvProperty.USE_COOKIE = false;
            }
        });
        licenseRestClient.setTowerGAfeedback(bool);
        // The local value is committed whatever the server result. FcmAnalytics is updated after
        // the commit.
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.EULA_ACCEPTED, bool);
        Log.debug(AccountStatusHelper.EULA_ACCEPTED + " = " + bool);
        editor.commit();
        FcmAnalytics.setAnalyticsCollectionEnabled();
    }

    public static Boolean getAnonymousfeedback(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        // Defaults to true, so anonymous feedback counts as on until it is set, including after
        // logout.
        return pref.getBoolean(AccountStatusHelper.EULA_ACCEPTED, true);
    }

    public static Boolean isExistingUser(Context context) {
        // TestControl.isExistingUser() short-circuits to true. Otherwise a missing USER_STATUS
        // also reads as true, so only an explicit false marks a new user.
        if (TestControl.isExistingUser())
            return true;

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.USER_STATUS, true);
    }

    public static void setExistingUser(Context context, boolean action) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.USER_STATUS, action);
        editor.commit();
    }

    public static Boolean isCreateDomoPasscard(Context context) {
        // The demo-passcard flag defaults to false.
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        return pref.getBoolean(AccountStatusHelper.IS_CREATE_DEMO_PASSCARD, false);
    }

    public static void setCreateDomoPasscard(Context context, boolean action) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(AccountStatusHelper.IS_CREATE_DEMO_PASSCARD, action);
        editor.commit();
    }

    public static void updateUserStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        Boolean isExistingUser = isExistingUser(context);
        // Only a user already marked new is examined. If no version stamp is stored, the fixed
        // stamp is written and the user stays new. Any other non-empty stamp turns the user into
        // an existing user. Calling again with the same stamp changes nothing.
        if (!isExistingUser) {
            String version = pref.getString(AccountStatusHelper.USER_STATUS_VERSION, "");
            Log.error("[demo passcard] is new user, version = " + version);
            if (!TextUtils.equals(version, "") && !version.equals("5.80.1306")) {
                Log.error("[demo passcard] version update, change to existing");
                setExistingUser(context, true);
            } else {
                Log.error("[demo passcard] first login");
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(AccountStatusHelper.USER_STATUS_VERSION, "5.80.1306");
                editor.commit();
            }
        }
    }

    public static String getUSERNAME(Context context){
        SharedPreferences sp ;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // Defaults to "" when no user name is stored.
        return sp.getString(USER_NAME,"");
    }

    public static String getDomain(Context context) {
        String domain;
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        domain = sp.getString("DOMAIN","");

        return domain;
    }

    public static void setDomain(Context context, String domain) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DOMAIN", domain);
        editor.commit();
    }

    public static String getEncryptionIv(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // The IV is stored as plain text and is not validated here.
        return sp.getString("encryptionIv","");
    }

    public static void setEncryptionIv(Context context, String encryptionIv){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("encryptionIv", encryptionIv);
        editor.commit();
    }

    public static String getExpires(Context context){
        SharedPreferences sp ;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // The literal "EXPIRES" is the same text as the EXPIRES constant, so both refer to one
        // key.
        return sp.getString("EXPIRES","");
    }

    public static void setExpires(Context context, String expires){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("EXPIRES", expires);
        editor.commit();
    }

    public static String getMasterPin(Context context) {
        // A non-empty in-memory PIN wins. If the pair key cannot be created, the in-memory value,
        // which is empty at that point, is returned without touching prefs.
        if (!TextUtils.isEmpty(EnvProperty.MASTER_PIN))
            return EnvProperty.MASTER_PIN;

        KeyModule keyModule = KeyModule.getInstance();
        if (!keyModule.createPairKey(context, MASTER_PIN))
            return EnvProperty.MASTER_PIN;

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        String epin = pref.getString("EMPIN", null);
        String mp;

        // With no EMPIN stored, the plain MPIN value is returned and cached in
        // EnvProperty.MASTER_PIN, so later calls skip decryption.
        if (TextUtils.isEmpty(epin)) {
            mp = pref.getString("MPIN", "");
            EnvProperty.MASTER_PIN = mp;
            return mp;
        }

        // Without the MASTER_PIN alias, EMPIN is decrypted with KEY; otherwise it is decrypted
        // with the pair key. The decrypted result is not cached in EnvProperty.
        if (!keyModule.containsAlias(context, MASTER_PIN)) {
            mp = Encryption.decrypt(KEY, epin);
        } else {
            mp = keyModule.decryptByPairKey(context, MASTER_PIN, epin);
        }

        if (TextUtils.isEmpty(mp)) {
            Log.debug("empty error");
        }

        return mp;
    }

    public static void setMasterPin(Context context, String masterpin){
        // The runtime golden key is reset before the empty check, so even an ignored empty PIN
        // resets it.
        CommonUtils.resetRuntimeGoldenKey(context);
        if (TextUtils.isEmpty(masterpin)) {
            Log.debug("empty value");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREF, 0);
        SharedPreferences.Editor editor = pref.edit();

        KeyModule keyModule = KeyModule.getInstance();

        // When the pair key cannot be created, both stored forms are removed rather than saved
        // unencrypted.
        if (!keyModule.createPairKey(context, MASTER_PIN)) {
            editor.remove("EMPIN");
            editor.remove("MPIN");
            editor.commit();

            return;
        }

        String dis = keyModule.encryptByPairKey(context, MASTER_PIN, masterpin);

        // If encryption fails, the method returns before committing, so the previous EMPIN and
        // MPIN stay.
        if (TextUtils.isEmpty(dis)) {
            Log.debug("empty error");
            return;
        }

        // EnvProperty.MASTER_PIN is not updated here, and getMasterPin returns that field first
        // while it is non-empty.
        editor.putString("EMPIN", dis);
        editor.remove("MPIN");
        editor.commit();
    }

    public static String getMPtable(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(MP_TABLE, "");
    }

    public static void setMPtable(Context context, String table){
        // Saving a new table first clears the profile, so getProfile returns a default bean until
        // a new profile is stored.
        setProfile(context, "");    //clear profile
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(MP_TABLE, table);
        editor.commit();
    }

    public static String getMPHINT(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(MP_HINT, "");
    }

    public static void setMPHint(Context context, String hint){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(MP_HINT, hint);
        editor.commit();
    }

    public static boolean isLocalMode(Context context){
        // A null context gives false, so null-tolerant callers treat an unknown state as cloud
        // mode.
        if (context!=null) {
            MyPref pref = new MyPref(context, ACCOUNT_PREF);
            return pref.read(LOCAL_MODE, false);
        }else{
            return false;
        }
    }

    public static void setLocalMode(Context context, Boolean mode){
        Log.info("setLocalMode:" + mode);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(LOCAL_MODE, mode);
        editor.commit();
    }

    public static void rollbackToTrialMode(Context context) {
        Log.error("Not implemented!");
    }

    /**
     * The local-mode progress flags default to false and are plain stored booleans.
     */
    public static boolean isLocalModeAccountCreatedButNotUploadData(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean(LOCALMODE_NO_ACTIVATED,false);
    }

    public static void setLocalModeAccountCreatedButNotUploadData(Context context, Boolean isCreatedButNoActivated){
        Log.debug("setLocalModeAccountCreatedButNotActivated:" + isCreatedButNoActivated);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(LOCALMODE_NO_ACTIVATED, isCreatedButNoActivated);
        editor.commit();
    }

    public static boolean isLocalModeAccountCreatedButNoMasterPin(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean(LOCALMODE_NO_MASTERPIN,false);
    }

    public static void setLocalModeAccountCreatedButNoMasterPin(Context context, Boolean isCreatedButNoMasterPin){
        Log.debug("setLocalModeAccountCreatedButNoMasterPin:" + isCreatedButNoMasterPin);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(LOCALMODE_NO_MASTERPIN, isCreatedButNoMasterPin);
        editor.commit();
    }

    public static boolean isLocalModePurchasedButNotCreateAccount(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean(LOCALMODE_NO_CREATEACCOUNT,false);
    }

    public static void setLocalModePurchasedButNotCreateAccount(Context context, Boolean isPurchasedButNoCreateAcc){
        Log.debug("setLocalModePurchasedButNotCreateAccount:" + isPurchasedButNoCreateAcc);
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(LOCALMODE_NO_CREATEACCOUNT, isPurchasedButNoCreateAcc);
        editor.commit();
    }

    public static String getLocalmodePurchaseinfo(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(LOCALMODE_PURCHASEINFO, "");
    }

    public static void setLocalmodePurchaseinfo(Context context, Purchase purchase) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        // The whole Purchase object is stored as Gson JSON. The getter returns that raw JSON, or
        // "" when nothing is stored.
        editor.putString(LOCALMODE_PURCHASEINFO, new Gson().toJson(purchase));
        editor.commit();
    }

    public static boolean isTrialValid(Context context) {
        if (isLocalMode(context)) {
            // The value is the last result written by checkLocalModeTrialValidity, and false
            // before any check. Outside local mode the answer is always false.
            return time.getPref().read(AccountStatusHelper.LOCAL_MODE_TRIAL_VALID, false);
        }

        return false;
    }

    public static boolean isTrialExpired(Context context) {
        // Outside local mode both isTrialValid and isTrialExpired return false, so callers must
        // check isLocalMode to tell the cases apart.
        if (isLocalMode(context)) {
            return !isTrialValid(context);
        }

        return false;
    }

    public static boolean isLicenseExpired(Context context) {
        // An EXPIRED type or negative remaining days gives true. For example, remainDays "-3"
        // counts as expired even with license_type 1.
        return (AccountStatusHelper.getLicenseType(context) == LIC_TYPE.EXPIRED || getLicenseRemainingDays(context) < 0);
    }

    public static boolean isLicenseFree(Context context) {
        return (AccountStatusHelper.getLicenseType(context) == LIC_TYPE.FREE);
    }

    public static boolean isLicensePremium(Context context) {
        return (AccountStatusHelper.getLicenseType(context) == LIC_TYPE.PREMIUM);
    }

    public static void setAppsflyerMediaSource(Context context, String appsflyerMediaSource){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(APPSFLYER_MEDIA_SOURCE, appsflyerMediaSource);
        editor.commit();
    }

    public static String getAppsflyerMediaSource(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getString(APPSFLYER_MEDIA_SOURCE, "");
    }

    public static void setNeedMigration(Context context, String need){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        // Stored as a string rather than a boolean. The getter returns true only for "true" in any
        // letter case and treats a missing value as "false".
        editor.putString(NEED_MIGRATION, need);
        editor.commit();
    }

    public static boolean getNeedMigration(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        String need = sp.getString(NEED_MIGRATION,"false");

        if(need.equalsIgnoreCase("True")){
            return true;
        }else{
            return false;
        }
    }

    public static void setSendAppsflyerInstallEvent(Context context, boolean isSent){
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putBoolean(IS_SEND_APPSFLYER_INSTALL_EVNT, isSent);
        editor.commit();
    }

    public static boolean isSendAppsflyerInstallEvent(Context context){
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        return sp.getBoolean(IS_SEND_APPSFLYER_INSTALL_EVNT, false);
    }

    public static void setAccountAuthenticationBean(Context context, @NonNull DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean accountAuthenticationBean) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        // The bean setters store Gson JSON of the whole bean; the getters parse it back into a new
        // object.
        editor.putString(ACCAUTHBEAN, new Gson().toJson(accountAuthenticationBean));
        editor.commit();
    }

    public static DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean getAccountAuthenticationBean(Context context) {
        DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean AccountAuthenticationBean = new DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean();
        SharedPreferences pr = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);

        // Avoid account id get null
        AccountAuthenticationBean.setAccountID("01b5ca3d612e6eddaf28fbd990570a3f");

        Log.debug(new Gson().toJson(AccountAuthenticationBean));

        // The default bean, with its fixed account ID, is used only when the key is missing. Its
        // JSON is logged on every call.
        String accountAuthenticationBeanStr = pr.getString(ACCAUTHBEAN, new Gson().toJson(AccountAuthenticationBean));
        AccountAuthenticationBean = new Gson().fromJson(accountAuthenticationBeanStr, DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean.class);
        return AccountAuthenticationBean;
    }

    public static void setLicenseInfoBean(Context context, @NonNull DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(LICENSEINFOBEAN, new Gson().toJson(licenseInfoBean));
        editor.commit();
    }

    public static DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean getLicenseInfoBean(Context context) {
        DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = new DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean();
        SharedPreferences pr = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        // Without a stored bean, the result has the Retail channel and RETAIL_LITE's service ID.
        // The stored JSON is logged on every call.
        licenseInfoBean.setChannel(DEF_CHANNEL_RETAIL);
        licenseInfoBean.setServiceID(LIC_SERVICE_ID.RETAIL_LITE.getStringValue());
        String licenseInfoBeanStr = pr.getString(LICENSEINFOBEAN, new Gson().toJson(licenseInfoBean));
        Log.debug("LicenseInfoBean: "+licenseInfoBeanStr);
        licenseInfoBean = new Gson().fromJson(licenseInfoBeanStr, DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean.class);
        return licenseInfoBean;
    }

    public static void setAccountInfo(Context context, @NonNull DataBean.SettingsBean.UserLicenseBean.AccountInfoBean accountInfo) {
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(ACCINFOBEAN, new Gson().toJson(accountInfo));
        editor.commit();
    }

    public static DataBean.SettingsBean.UserLicenseBean.AccountInfoBean getAccountInfo(Context context) {
        DataBean.SettingsBean.UserLicenseBean.AccountInfoBean accountInfo = new DataBean.SettingsBean.UserLicenseBean.AccountInfoBean();
        SharedPreferences pr = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        Log.debug(new Gson().toJson(accountInfo));

        // Falls back to an empty AccountInfoBean's JSON when the key is missing.
        String accountInfoStr = pr.getString(ACCINFOBEAN, new Gson().toJson(accountInfo));
        accountInfo = new Gson().fromJson(accountInfoStr, DataBean.SettingsBean.UserLicenseBean.AccountInfoBean.class);
        return accountInfo;

    }

    public static void setSubscriptionInfoBean(Context context, @NonNull DataBean.SettingsBean.SubscriptionInfoBean subscriptionIB) {
        Log.debug("setSubscriptionInfoBean");
        SharedPreferences sp;
        sp = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(SUBSCRIPTIONBEAN, new Gson().toJson(subscriptionIB));
        editor.commit();
    }

    public static DataBean.SettingsBean.SubscriptionInfoBean getSubscriptionInfoBean(Context context) {
        DataBean.SettingsBean.SubscriptionInfoBean subscriptionIB = new DataBean.SettingsBean.SubscriptionInfoBean();
        Log.debug(new Gson().toJson(subscriptionIB));

        // A null context returns a new default bean without touching prefs.
        if (context == null)
            return subscriptionIB;

        SharedPreferences pr = context.getSharedPreferences(ACCOUNT_PREF, MODE_PRIVATE);
        String subscriptionIBStr = pr.getString(SUBSCRIPTIONBEAN, new Gson().toJson(subscriptionIB));
        subscriptionIB = new Gson().fromJson(subscriptionIBStr, DataBean.SettingsBean.SubscriptionInfoBean.class);
        return subscriptionIB;
    }

    public static boolean isGoogleSubscriptionLicense(Context context) {
        // Compares the stored service status with 10 (Google) and 11 (Apple) respectively.
        return AccountStatusHelper.getServiceStatus(context) == AccountStatusHelper.DEF_SERVICE_STATUS_SUBSCRIPTION_GOOGLE_FULL;
    }

    public static boolean isAppleSubscriptionLicense(Context context) {
        return AccountStatusHelper.getServiceStatus(context) == AccountStatusHelper.DEF_SERVICE_STATUS_SUBSCRIPTION_APPLE_FULL;
    }

    public static String getSubscriptionSkuName(Context context) {
        // Returns a SKU only for premium MONTHLY or YEARLY licenses that are neither CESSP nor
        // GMO. Every other combination, including QUARTERLY, one-time, expired and free, gives "".
        if (isLicenseFree(context)) {
            return "";
        } else if (isLicensePremium(context)) {
            LIC_DURATION duration = getLicenseDuration(context);
            boolean isGMP = isGMOVewsion(context);
            boolean isCESSP = isCESSP(context);
            if (isCESSP) Log.info("getSubscriptionSkuName: isCESSP license.");
            if (isGMP) Log.info("getSubscriptionSkuName: isGMP license.");
            PurchaseItemHelper.getInstance(context);
            switch (duration) {
                case MONTHLY:
                    Log.info("getSubscriptionSkuName: got MONTHLY license duration.");
                    if (!isCESSP && !isGMP)
                        return PurchaseItemHelper.IAP_IZ_MOAI_AR1_MONTH;
                    break;
                case YEARLY:
                    Log.info("getSubscriptionSkuName: got YEARLY license duration.");
                    if (!isCESSP && !isGMP)
                        return PurchaseItemHelper.IAP_IZ_MOAI_AR1_YEAR;
                    break;
                case QUARTERLY:
                    Log.error("getSubscriptionSkuName: mistakenly got QUARTERLY license duration.");
                    return "";
                case ONE_TIME_PURCHASE:
                    Log.info("getSubscriptionSkuName: got ONE_TIME_PURCHASE license duration.");
                    return "";
                default:
                    break;
            }
            Log.error("getSubscriptionSkuName: mistakenly got UNKNOWN license duration.");
            return "";
        } else if (isLicenseExpired(context)) {
            Log.error("getSubscriptionSkuName: license expired.");
            return "";
        } else {
            return "";
        }
    }

    public static boolean isNeedToContinueIAP(Context context, String sku){
        boolean flag = true;
        // A premium license buying a subscription SKU is refused while MONTHLY or YEARLY.
        // QUARTERLY and one-time licenses are refused only with more than 30 days left, so 31 days
        // gives false and 30 gives true.
        if(isLicensePremium(context)) {
            getSubscriptionInfoBean(context);
            LIC_DURATION duration = getLicenseDuration(context);
            boolean isAutoRenew = isAutoRenewAccount(context);
            if (CommonUtils.isSUBSPurchaseItem(sku)) {
                switch (duration) {
                    case MONTHLY:
                    case YEARLY:
                        Log.debug("Subscription user is not expired, detail_type:" + duration.name());
                        flag = false;
                        break;

                    case QUARTERLY:
                    case ONE_TIME_PURCHASE:
                        if (getLicenseRemainingDays(context) > 30) {
                            Log.debug("IAP user can not switch to Subscription, remain day:" + getLicenseRemainingDays(context));
                            flag = false;
                        } else {
                            Log.debug("IAP user switch to Subscription, detail_type:" + duration.name());
                        }
                        break;
                }
            } else {
                // A premium license buying a non-subscription item is refused only for MONTHLY or
                // YEARLY with auto-renew on. QUARTERLY and one-time licenses may extend.
                switch (duration) {
                    case MONTHLY:
                    case YEARLY:
                        //check if auto renew is off
                        if (isAutoRenew) {
                            Log.debug("Subscription user is still auto renew, detail_type:" + duration.name());
                            flag = false;
                        } else {
                            Log.debug("Subscription user switch to IAP, detail_type:" + duration.name());
                        }
                        break;

                    case QUARTERLY:
                    case ONE_TIME_PURCHASE:
                        Log.debug("IAP user extends");
                        break;
                }
            }
        }else{
            // Outside premium the branches only log, so the result stays true for free and expired
            // licenses alike.
            if(!CommonUtils.isSUBSPurchaseItem(sku)){
                if (isLicenseFree(context)) {
                    Log.debug("Is free user");
                } else if (isLicenseExpired(context)) {
                    Log.debug("Is expire user");

                }
            }
        }

        return flag;
    }

    public static boolean isCESSP(Context context) {
        // TestControl.isCESSP() short-circuits to true. Otherwise only the CESSP_FULL and
        // CESSP_TRIAL service IDs count.
        if (TestControl.isCESSP()) {
            return true;
        }
        LIC_SERVICE_ID serviceID = getServiceID(context);
        return serviceID == LIC_SERVICE_ID.CESSP_FULL || serviceID == LIC_SERVICE_ID.CESSP_TRIAL;
    }

    public static boolean isSssLicense(Context context) {
        // Service names must match "JP-SSS" or "JP-SSSP" exactly and case-sensitively. A null name
        // matches neither.
        return isSssStandard(context) || isSssPremium(context);
    }

    public static boolean isSssStandard(Context context) {
        return TextUtils.equals(getLicenseInfoBean(context).getServiceName(), "JP-SSS");
    }

    public static boolean isSssPremium(Context context) {
        return TextUtils.equals(getLicenseInfoBean(context).getServiceName(), "JP-SSSP");
    }


}

/*
 * Reports app usage to Firebase Analytics through static helpers. Feature code calls methods such
 * as addPasscard or enableAutoFillSwitch, which adjust in-memory counters or switch flags and then
 * route through logEvent and setUserPropety to the one FirebaseAnalytics instance built in the
 * static initializer. logEvent, logScreenView and logPushNotificationEvent check the
 * anonymous-feedback consent; setUserPropety and setUserID do not, and
 * setAnalyticsCollectionEnabled passes that consent to the SDK-wide collection flag. The counters
 * start at zero and only match stored data after sendUserDataAnalytics loads totals from the
 * footprint metadata. resetAnalyticsState zeroes them and resends the switch states kept in the
 * analytics.pref store.
 */
package com.pelsavio.directpass.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.FootPrintPayload;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.MyPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public class FcmAnalytics {

	/**
	 * Preference file shared by the two switch writers and setUserFeatureSwitch; renaming it makes
	 * stored switch states read back as their default, false.
	 */
	private static final String PREF_DB = "analytics.pref";
    /**
     * Every log line from this class carries this prefix, so log filters can select analytics
     * output.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmAnalytics.class), "[FCM][Analytics] ");

    /**
     * Mirrors the last value written to the preference store; it is reloaded from there in
     * setUserFeatureSwitch.
     */
    private static boolean bAppAssistantEnabled = false;
    private static boolean bAutoFillEnabled = false;
    /**
     * Shared SDK handle set once in the static block; every event, property and user ID goes
     * through it.
     */
    static FirebaseAnalytics mAnalytics;
    /**
     * Running totals that are sent as string user properties. Add and delete calls adjust them
     * locally until sendUserDataAnalytics overwrites them with stored totals.
     */
    static int iPasscardCount = 0;
    static int iVaultFreeCount = 0;
    static int iVaultBankCount = 0;
    static int iVaultContactCount = 0;
    static int iVaultCreditCount = 0;
    static int iVaultPassportCount = 0;
    static int iVaultMembershipCount = 0;

    static {
        // The analytics instance is built from the application-wide context when the class is
        // first used, before any static method body runs.
        Context context = TrendApplication.getContext();
        mAnalytics = FirebaseAnalytics.getInstance(context);
        // Resolves the user identifier up front; the result is not kept here.
        if (!AccountStatusHelper.eulaAccepted()) {
            AppStatusHelper.getAndroidId(context);
        } else {
            getUserID(context);
        }
    }

    /**
     * Local mode returns the device's Android ID. Otherwise it returns the signed-in account ID
     * after it passes through CommonUtils.encryptString, so the two modes yield different kinds of
     * identifier.
     */
    public static String getUserID(Context context) {
        if (AccountStatusHelper.isLocalMode(context)) {
            return AppStatusHelper.getAndroidId(context);
        }
        String id = AccountStatusHelper.getAccountAuthenticationBean(context).getAccountID();
        return CommonUtils.encryptString(context, id);
    }

    /**
     * Consent is read again on every call rather than cached, so a change in the setting applies
     * to the next event.
     */
    static boolean hasUserAgreedAnonymousfeedback() {
        return AccountStatusHelper.getAnonymousfeedback(TrendApplication.getContext());
    }

    public static void logEvent(String name, Bundle bundle) {
        // TextUtils.isEmpty treats a null name like an empty one, so both are dropped here
        // together with events sent without consent.
        if (!hasUserAgreedAnonymousfeedback() || TextUtils.isEmpty(name)) {
            Log.info("Anonymousfeedback is off - logEvent: " + name);
            return;
        }

        // The bundle is optional; a null bundle is logged without the " => ..." suffix and passed
        // to the SDK as null.
        String msg = "logEvent: " +name+ ((bundle!=null) ? " => "+bundle.toString() : "");
        Log.info(msg);
        mAnalytics.logEvent(name, bundle);
    }

    /**
     * How a passcard was created; addPasscard maps each constant to the "method" parameter of the
     * add_passcard event.
     */
    public enum ADD_METHOD {
    	by_template,
        manually,
        autofill,
        by_assistant,
    }

    /**
     * The counter is raised before sending, so the property carries the new total: with a count of
     * 4, adding manually sends add_passcard with method "manually" and then passcard_count "5".
     */
    public static void addPasscard(ADD_METHOD method) {
        iPasscardCount++;

        Bundle bundle = new Bundle();
        String s = "";
        // Only by_assistant is reported under a string that differs from its constant name; the
        // other three echo their names.
        switch (method) {
            case by_template:
                s = "by_template";
                break;
            case manually:
                s = "manually";
                break;
            case autofill:
                s = "autofill";
                break;
            case by_assistant:
                s = "chrome_app_assistant";
                break;
        }
        bundle.putString("method", s);
        logEvent(evAddPasscard, bundle);
        setUserPropety(propPasscardCount, String.valueOf(iPasscardCount));
    }

    /**
     * Each known category raises its own counter and sends that property before the event. An
     * unmatched category returns early, so it changes no counter and sends no add_securenote
     * event.
     */
    public static void addSecureNote(int category) {
        if (category == SNCategory.FREEFORMAT.value()) {
            iVaultFreeCount++;
            setUserPropety(propVaultFreeCount, String.valueOf(iVaultFreeCount));
        } else if (category == SNCategory.BANK.value()) {
            iVaultBankCount++;
            setUserPropety(propVaultBankCount, String.valueOf(iVaultBankCount));
        } else if (category == SNCategory.CONTACT.value()) {
            iVaultContactCount++;
            setUserPropety(propvaultContactCount, String.valueOf(iVaultContactCount));
        } else if (category == SNCategory.CREDITCARD.value()) {
            iVaultCreditCount++;
            setUserPropety(propvaultCreditCount, String.valueOf(iVaultCreditCount));
        } else if (category == SNCategory.PASSPORT.value()) {
            iVaultPassportCount++;
            setUserPropety(propvaultPassportCount, String.valueOf(iVaultPassportCount));
        } else if (category == SNCategory.MEMBERSHIP.value()) {
            iVaultMembershipCount++;
            setUserPropety(propvaultMembershipCount, String.valueOf(iVaultMembershipCount));
        } else {
            return;
        }

        Bundle bundle = new Bundle();
        // The raw numeric category is sent, not a name, so reports must map the SNCategory values
        // themselves.
        bundle.putInt("securenote_category", category);
        logEvent(evAddSecureNote, bundle);
    }

    /**
     * The count stays at zero or above, so a delete after a reset or before a sync cannot report a
     * negative total. Unlike deleteSecureNote, the event and the property are always sent.
     */
    public static void deletePasscard() {
        if (iPasscardCount > 0) {
            iPasscardCount--;
        }
        logEvent(FcmAnalytics.evDeletePasscard, null);
        setUserPropety(propPasscardCount, String.valueOf(iPasscardCount));
    }

    /**
     * Mirrors addSecureNote: a known category lowers its counter, but not below zero, and resends
     * it. An unknown category returns with nothing sent.
     */
    public static void deleteSecureNote(int category) {
        if (category == SNCategory.FREEFORMAT.value()) {
            if (0 < iVaultFreeCount) {
            	iVaultFreeCount--;
            }
            setUserPropety(propVaultFreeCount, String.valueOf(iVaultFreeCount));
        } else if (category == SNCategory.BANK.value()) {
            if (0 < iVaultBankCount) {
            	iVaultBankCount--;
            }
            setUserPropety(propVaultBankCount, String.valueOf(iVaultBankCount));
        } else if (category == SNCategory.CONTACT.value()) {
            if (0 < iVaultContactCount) {
            	iVaultContactCount--;
            }
            setUserPropety(propvaultContactCount, String.valueOf(iVaultContactCount));
        } else if (category == SNCategory.CREDITCARD.value()) {
            if (0 < iVaultCreditCount) {
            	iVaultCreditCount--;
            }
            setUserPropety(propvaultCreditCount, String.valueOf(iVaultCreditCount));
        } else if (category == SNCategory.PASSPORT.value()) {
            if (0 < iVaultPassportCount) {
            	iVaultPassportCount--;
            }
            setUserPropety(propvaultPassportCount, String.valueOf(iVaultPassportCount));            
        } else if (category == SNCategory.MEMBERSHIP.value()) {
            if (0 < iVaultMembershipCount) {
            	iVaultMembershipCount--;
            }
            setUserPropety(propvaultMembershipCount, String.valueOf(iVaultMembershipCount));
        } else {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("securenote_category", category);
        logEvent(FcmAnalytics.evDeleteSecureNote, bundle);
    }

    /**
     * The switch is saved first so that setUserFeatureSwitch can restore it after a reset. It then
     * sends "On" or "Off" as a property and the matching enable or disable event.
     */
    public static void enableAutoFillSwitch(Context context, boolean enable) {
        MyPref pref = new MyPref(context, PREF_DB);
        bAutoFillEnabled = enable;
        pref.write(propAutofillSwitch, bAutoFillEnabled);

        if (bAutoFillEnabled) {
            setUserPropety(propAutofillSwitch, "On");
            logEvent(evEnableAutofill, null);
        } else {
        	setUserPropety(propAutofillSwitch, "Off");
            logEvent(evDisableAutofill, null);
        }
    }

    /**
     * Same save-then-report sequence as enableAutoFillSwitch, for the app assistant switch and its
     * two events.
     */
    public static void enableChromeAppAssistantSwitch(Context context, boolean enable) {
        MyPref pref = new MyPref(context, PREF_DB);
        bAppAssistantEnabled = enable;
        pref.write(propChromeAppAssistantSwitch, bAppAssistantEnabled);

        if (bAppAssistantEnabled) {
            setUserPropety(propChromeAppAssistantSwitch, "On");
            logEvent(evEnableChromeAppAssistant, null);
        } else {
            setUserPropety(propChromeAppAssistantSwitch, "Off");
            logEvent(evDisableChromeAppAssistant, null);
        }
    }

    /**
     * Copies each passcard's password while holding the lock on the wrapper list, which is the
     * object the first getPasscardDataWrappers call returns. Any exception, including a concurrent
     * modification during the loop, is logged and sent to Crashlytics, and an empty list is
     * returned. Callers then report zero counts instead of failing.
     */
    private static List<String> getCurrentPasswords(LocalUserDataRepo repo) {
        try {
            synchronized (repo.getPasscardDataWrappers()) {
                List<String> list = new ArrayList<>();
                for (LocalUserDataRepo.PasscardDataWrapper wrap : repo.getPasscardDataWrappers()) {
                    list.add(wrap.getPassword());
                }
                return list;
            }
        } catch( ConcurrentModificationException e ) {
            Log.error( e.getMessage() );
            FirebaseCrashlytics.getInstance().log("[getCurrentPasswords] ConcurrentModificationException");
            FirebaseCrashlytics.getInstance().recordException( e );
        } catch( Exception e ) {
            Log.error( e.getMessage() );
            FirebaseCrashlytics.getInstance().log("[getCurrentPasswords] Exception");
            FirebaseCrashlytics.getInstance().recordException( e );
        }
        return new ArrayList<>();
    }

    /**
     * The category is a monitor data type. Types that convertCategoryFromDataType does not know
     * map to "", which skips add_monitor. Type 0 (Email) also logs finish_email_verification with
     * success 1 and reason "None", even though its add_monitor event was already sent.
     */
    public static void logEventAddMonitor(int category) {
        if (!TextUtils.isEmpty(convertCategoryFromDataType(category))) {
            Bundle bundle = new Bundle();
            bundle.putString("category", convertCategoryFromDataType(category));            
            logEvent(evAddMonitor, bundle);
        }

        // Adding an email monitor completes the email verification
        if (0 == category) {
        	Bundle bundle = new Bundle();
            bundle.putInt("success", 1);
            bundle.putString("reason", "None");
        	logEvent(evFinishEmailVerification, bundle);
        }
    }

    /**
     * Same category mapping as logEventAddMonitor, but with no verification event on removal.
     */
    public static void logEventRemoveMonitor(int category) {
        if (!TextUtils.isEmpty(convertCategoryFromDataType(category))) {
            Bundle bundle = new Bundle();
            bundle.putString("category", convertCategoryFromDataType(category));
            logEvent(evRemoveMonitor, bundle);
        }
    }

    /**
     * The caller's int goes in unchanged as the success flag; nothing here limits it to 0 or 1.
     */
    public static void logEventMfaVerification(int completed, String term, String category) {
        Bundle bundle = new Bundle();
        bundle.putInt("success", completed);
        bundle.putString("reason", term);
        bundle.putString("category", category);
        logEvent(FcmAnalytics.evFinishMfaFlow, bundle);
    }

    public static void logEventClickLearnMoreLink(String content, String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("origin", origin);
        logEvent(evClickLearnMoreLink, bundle);
    }

    /**
     * Failure counterpart of the success case logged in logEventAddMonitor. It uses the same event
     * name with success 0 and the caller's reason.
     */
    public static void logEventFinishEmailVerificationFailed(String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("success", 0);
        bundle.putString("reason", reason);
        logEvent(evFinishEmailVerification, bundle);
    }

    /**
     * Source becomes "origin", and completed and term become "success" and "reason", the same keys
     * as the MFA and email events.
     */
    public static void logEventFinishInputMP(String source, int completed, String term) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", source);
        bundle.putInt("success", completed);
        bundle.putString("reason", term);
        logEvent(evFinishInputMP, bundle);
    }

    /**
     * Sign-in result with an origin and success flag but no reason key.
     */
    public static void logEventFinishSignin(String source, int completed) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", source);
        bundle.putInt("success", completed);
        logEvent(evFinishLogin, bundle);
    }

    /**
     * Clears the language property, since setUserPropety always sends null for it. It zeroes every
     * counter without resending the count properties, so their last reported values stay until the
     * next sync or add/delete. Finally it re-sends both switch states from preferences.
     */
    public static void resetAnalyticsState(Context context) {
        Log.debug("Reset Analytics State");

        setUserPropety("language", null);

        iPasscardCount = 0;
        iVaultFreeCount = 0;
        iVaultBankCount = 0;
        iVaultContactCount = 0;
        iVaultCreditCount = 0;
        iVaultPassportCount = 0;
        iVaultMembershipCount = 0;

        //Autofill and AppAssistant switch
        setUserFeatureSwitch(context);
    }

    /**
     * Loads stored totals from the footprint metadata. It returns with nothing changed if the
     * metadata or its category map is null. Passcard and free-form counts come from dedicated
     * fields. Other vault types come from map keys 1 to 5, and a missing key keeps that counter's
     * previous value. For example, {1:2, 4:1} sets bank to 2 and passport to 1, and contact,
     * credit and membership are left as they were.
     */
    public static void sendUserDataAnalytics(Context context) {
        FootPrintPayload.MetadataBean metadata = CommonUtils.computeFootPrintPayloadMetadata(context);
        if (metadata == null) return;
    	HashMap<Integer, Integer> map = metadata.getVaultQuantityByCategory();
    	if (map == null) return;

    	iPasscardCount = metadata.getPasscardQuantity();
        iVaultFreeCount = metadata.getSecureNoteQuantity();

        // Category keys: 1 bank, 2 contact, 3 credit card, 4 passport, 5 membership
        if (map.get(1) != null) {
            // Unboxing is guarded by the null check above; get is called twice per key.
            int iCount = map.get(1);
            iVaultBankCount = iCount;
        }
        if (map.get(2) != null) {
            int iCount = map.get(2);
            iVaultContactCount = iCount;
        }
        if (map.get(3) != null) {
        	int iCount = map.get(3);
        	iVaultCreditCount = iCount;
        }
        if (map.get(4) != null) {
        	int iCount = map.get(4);
        	iVaultPassportCount = iCount;
        }
        if (map.get(5) != null) {
        	int iCount = map.get(5);
        	iVaultMembershipCount = iCount;
        }

        // All seven count properties are resent, including those whose map key was absent, so they
        // carry the retained in-memory values.
        setUserPropety(propPasscardCount, String.valueOf(iPasscardCount));
        setUserPropety(propVaultFreeCount, String.valueOf(iVaultFreeCount));
        setUserPropety(propVaultBankCount, String.valueOf(iVaultBankCount));
        setUserPropety(propvaultContactCount, String.valueOf(iVaultContactCount));
        setUserPropety(propvaultCreditCount, String.valueOf(iVaultCreditCount));
        setUserPropety(propvaultPassportCount, String.valueOf(iVaultPassportCount));
        setUserPropety(propvaultMembershipCount, String.valueOf(iVaultMembershipCount));
    }

    /**
     * Builds the license profile: mode Cloud or Local, VID, auto-renew as 1 or 0, the renewal
     * period's enum name, service status, service ID and remaining days. It sets the user ID
     * before any of these properties are sent.
     */
    public static void sendUserLicenseAnalytics(Context context) {
        String vid;
    	String mode = "Cloud";
        String serviceStatus;
        String renewStatus;
        AccountStatusHelper.LIC_DURATION renewPeriod;
        int autoRenew;
        String remainDays;

        String userID = getUserID(context);
        
        if (AccountStatusHelper.isLocalMode(context)) {
            mode = "Local";
        }
        
        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(context);
        vid = licenseInfoBean.getVID();
        autoRenew = AccountStatusHelper.isAutoRenewAccount(context) ? 1 : 0;
        AccountStatusHelper.getSubscriptionInfoBean(context);
        renewPeriod = AccountStatusHelper.getLicenseDuration(context);
        renewStatus = renewPeriod.name();
        serviceStatus = licenseInfoBean.getServiceStatus();

        // Local mode reports service status "None" in place of the license's value.
        if (AccountStatusHelper.isLocalMode(context)) {
        	serviceStatus = "None";
        }
        
        setUserID(userID);
        
        setUserPropety(FcmAnalytics.propMode, mode);
        setUserPropety(FcmAnalytics.propVID, vid);
        setUserPropety(FcmAnalytics.propAutoRenew, String.valueOf(autoRenew));
        setUserPropety(FcmAnalytics.propAutoRenewPeriod, renewStatus);
        setUserPropety(FcmAnalytics.propServiceStatus, serviceStatus);
        setUserPropety(FcmAnalytics.propServiceID, AccountStatusHelper.getServiceID(context).getStringValue());        

        // Local mode runs checkLocalModeTrialValidity before getTrialRemainingDays reads the
        // count. Cloud mode sends the license's remaining-days string as is, and an empty one
        // becomes "None" in setUserPropety.
        if (TextUtils.equals(mode, "Local")) {
            AccountStatusHelper.checkLocalModeTrialValidity(context);
            remainDays = String.valueOf(AccountStatusHelper.getTrialRemainingDays());
        }
        else {
        	remainDays = licenseInfoBean.getRemainDays();
        }
        setUserPropety(FcmAnalytics.propRemainingDays, remainDays);
    }

    /**
     * Applies consent at the SDK level as well as per event; call it after the consent setting
     * changes so collection follows it.
     */
    public static void setAnalyticsCollectionEnabled() {
        boolean agreed = hasUserAgreedAnonymousfeedback();
        if (!agreed) {
            Log.info("The user didn't agree to send anonymous feedback to trend micro.");
        }
        mAnalytics.setAnalyticsCollectionEnabled(agreed);
    }

    /**
     * The screen class override is passed as null; the path string alone names the screen.
     */
    public static void logScreenView(Activity activity, String path) {
        if (!hasUserAgreedAnonymousfeedback()) return;

        Log.info("logScreenView: " +path);
        mAnalytics.setCurrentScreen(activity, path, null);
    }

    /**
     * Bypasses logEvent, so it checks consent itself. It writes a category marker into the
     * caller's bundle, which alters that bundle, and logs it under the fixed name fcm_event.
     */
    public static void logPushNotificationEvent(Bundle data) {
        if (!hasUserAgreedAnonymousfeedback()) return;

        if (data == null) {
            Log.debug("logPushNotificationEvent(bundle) => bundle is null.");
            return;
        }

        data.putString("categroy", "push_notification");

        Log.debug("Firebase event: fcm_event: " + data.toString());

        mAnalytics.logEvent("fcm_event", data);
    }

    /**
     * No consent check here; the ID is logged in clear and handed to the SDK.
     */
    public static void setUserID(String id) {
    	final String msg = "{ user_id, \"" +id+ "\" }";
    	Log.info(msg);
		mAnalytics.setUserId(id);
    }

    /**
     * Both flags default to false, so a store with no saved switch reports "Off" for each.
     */
    private static void setUserFeatureSwitch(Context context) {
        MyPref pref = new MyPref(context, PREF_DB);
    	bAppAssistantEnabled = pref.read(propChromeAppAssistantSwitch, false);
    	String value = bAppAssistantEnabled ? "On" : "Off";
        setUserPropety(propChromeAppAssistantSwitch, value);

    	bAutoFillEnabled = pref.read(propAutofillSwitch, false);
    	value = bAutoFillEnabled ? "On" : "Off";
        setUserPropety(propAutofillSwitch, value);
    }

    /**
     * Property names as sent to Firebase; changing a value starts a new property in reports
     * instead of continuing the old one.
     */
    public static final String propIDSecurityToggle = "id_security_toggle";	// On, Off, None
    private static final String propAutoRenew = "auto_renew";
    private static final String propAutoRenewPeriod = "auto_renew_period";
    private static final String propAutofillSwitch = "autofill_switch";
    private static final String propChromeAppAssistantSwitch = "app_assistant_switch";
    private static final String propDuplicatePasscard = "duplicate_passcard";
    private static final String propDuplicatePassword = "duplicate_password";
    private static final String propLeakedPasscard = "leaked_passcard";
    private static final String propMfa = "mfa";
    public static final String propMode = "mode";
    public static final String propPasscardAttributes = "PasscardAttributes";
    private static final String propPasscardCount = "passcard_count";
    private static final String propPasswordStrength = "password_strength";
    private static final String propRemainingDays = "remaining_days";
    private static final String propServiceID = "service_id";
    private static final String propServiceStatus = "service_status";
    private static final String propUniquePassword = "unique_password";
    public static final String propUserID = "user_id";
    private static final String propVaultFreeCount = "vault_free_count";
    private static final String propVaultBankCount = "vault_bank_count";
    private static final String propvaultContactCount = "vault_contact_count";
    private static final String propvaultCreditCount = "vault_credit_count";
    private static final String propvaultPassportCount = "vault_passport_count";
    private static final String propvaultMembershipCount = "vault_membership_count";
    private static final String propVID = "VID";

    /**
     * The branches are checked in order and the first match wins. If search is neither shown nor
     * hidden and the account is full version or local mode, no property is sent and the previous
     * value stays.
     */
    public static void setUserPropertyIDSecurityToggle(Context context) {
    	if (DWMHelper.showSearchFeature) {
            boolean enable = DWMUtils.getInstance(context).isDataLeakageCheckingEnabled();
            String value = enable ? "On" : "Off";
            setUserPropety(propIDSecurityToggle, value);
    	}
    	else if (DWMHelper.hideSearchFeature) {
    		setUserPropety(propIDSecurityToggle, "None");
    	}
        else if (!AccountStatusHelper.isFullVersion(context) && !AccountStatusHelper.isLocalMode(context)) {
            setUserPropety(propIDSecurityToggle, "None");
        }
    }

    /**
     * For each distinct password, counts how often it occurs in the full list. Each password seen
     * more than once adds 1 to duplicate_password and its frequency to duplicate_passcard. For
     * example, a, a, b, c, c, c gives 2 and 5. Empty passwords are counted like any other value
     * here, unlike in the strength report.
     */
    static private void setUserPropertyDuplicatePassword(Context context) {
        List<String> list = getCurrentPasswords(LocalUserDataRepo.getInstance(context));

        int duplicatePassword = 0;
        int duplicatePasscard = 0;

        for (String item:(new HashSet<>(list))) {            
            int iFrequency = Collections.frequency(list, item);
            // Only the frequency is printed, not the password, through the sensitive-data logger.
            Log.print_sensitive_data("<unique> => " +iFrequency);
            if (1 < iFrequency) {
                duplicatePassword++;
                duplicatePasscard += iFrequency;
            }
        }

    	setUserPropety(propDuplicatePassword, String.valueOf(duplicatePassword));
    	setUserPropety(propDuplicatePasscard, String.valueOf(duplicatePasscard));
    }

    /**
     * Builds a histogram of password strength, skipping empty passwords. Each distinct password's
     * strength is computed once and cached in uniqueMap for repeats.
     */
    static private void setUserPropertyPasswordStrength(Context context) {
        HashMap<String, Integer> uniqueMap = new HashMap<>();

        int bad = 0;
        int strong25 = 0;
        int strong50 = 0;
        int strong75 = 0;
        int strong100 = 0;
        int strength;

        List<String> plist = getCurrentPasswords(LocalUserDataRepo.getInstance(context));
        for (String pwd:plist) {
            if (TextUtils.isEmpty(pwd)) continue;

            if (null != uniqueMap.get(pwd)) {
                strength = uniqueMap.get(pwd);
                Log.print_sensitive_data("Hit a cached strength: " +strength);
            }
            else {
                strength = ParamChecker.getPinStrength(pwd);
                uniqueMap.put(pwd, strength);
            }

            // Only 25, 50, 75 and 100 are counted. Any other value goes to bad, which is logged
            // but left out of the sent string.
            switch (strength) {
                case 100:
                    strong100++;
                    break;
                case 75:
                    strong75++;
                    break;
                case 50:
                    strong50++;
                    break;
                case 25:
                    strong25++;
                    break;
                default:
                    bad++;
                    break;
            }
        }

        if (bad > 0) Log.error("Bad strength value.");

        // Fixed order is weakest to strongest, with US locale so digits stay ASCII. For example,
        // strengths 25, 100, 100 give "1/0/0/2".
        String value = String.format(Locale.US, "%d/%d/%d/%d", strong25, strong50, strong75, strong100);

    	setUserPropety(propPasswordStrength, value);
    }

    /**
     * Uses the repository's own unique-password collection, not the list built by
     * getCurrentPasswords.
     */
    static private void setUserPropertyUniquePassword(Context context) {
        LocalUserDataRepo repo = LocalUserDataRepo.getInstance(context);
    	int size = repo.getPasscardUniquePasswords().size();
    	String value = String.valueOf(size);

    	setUserPropety(propUniquePassword, value);
    }

    /**
     * Adds the leaked email and leaked password counts that PasswordListFragment holds statically,
     * so the value is only as current as that screen's last count.
     */
    static private void setUserPropertyLeakedPasscard(Context context) {
    	int passwords = PasswordListFragment.getLeakedPasswordNumber();
        int emails = PasswordListFragment.getLeakedEmailNumber();
    	
    	int value = emails + passwords;    	

    	setUserPropety(propLeakedPasscard, String.valueOf(value));
    }

    /**
     * Sends the four passcard-quality properties in a fixed order; the strength and duplicate
     * reports each read the password list separately.
     */
    public static void setUserPropertyPasscardAttributes(Context context) {
        setUserPropertyPasswordStrength(context);
        setUserPropertyDuplicatePassword(context);
        setUserPropertyUniquePassword(context);
        setUserPropertyLeakedPasscard(context);
    }

    public static final String evAcceptEULA = "accept_eula";

    /*
     * ex. mfa: SMS
     */
    public static void setUserPropertyMfaDefaultMethod(Context context, String category) {

    	String value;
    	// Null or empty category becomes "None"; any other string is sent as given.
    	if (TextUtils.isEmpty(category)) value = "None";
    	else value = category;

        setUserPropety(propMfa, value);
    }

    public static void setUserPropety(String name, String value) {
        // The language property is always cleared
        if (TextUtils.equals(name, "language")) {
            mAnalytics.setUserProperty(name, null);
            return;
        }
        // Null or empty values become "None", so apart from language no property can be cleared
        // through this method.
        if (TextUtils.isEmpty(value)) {
            value = "None";
        }
        Log.info("setUserPropety: { " + name + ", \"" + value + "\" }");
        mAnalytics.setUserProperty(name, value);
    }

    /**
     * Maps monitor data types 0 to 5 to report names. Any other value returns "", which the
     * monitor loggers treat as "skip the event".
     */
    private static String convertCategoryFromDataType(int dataType) {
        switch (dataType) {
            case 0:
                return "Email";
            case 1:
                return "SSN";
            case 2:
                return "CreditCard";
            case 3:
                return "BankAccount";
            case 4:
                return "DrivingLicense";
            case 5:
                return "Passport";
            default:
                return "";
        }
    }

    public static void sendEvent(String category, String action, String label, Long value) {
    }

    /**
     * Event names as sent to Firebase; renaming one splits its history in reports.
     */
    public static final String evAddPasscard = "add_passcard";
    public static final String evDeletePasscard = "delete_passcard";

    public static final String evEnableAutofill = "enable_auto_fill";
    public static final String evDisableAutofill = "disable_auto_fill";
    public static final String evEnableChromeAppAssistant = "enable_chrome_app_assistant";
    public static final String evDisableChromeAppAssistant = "disable_chrome_app_assistant";

    public static final String evInAppPurchase = "in_app_purchase";
    public static final String evInAppPurchaseFinish = "in_app_purchase_finish";

    // Screen views
    public static final String scrCreateAccountPage = "CreateAccountPage";    
    /**
     * Screen names passed as the path to logScreenView.
     */
    public static final String scrSigninPage = "SigninPage";
    public static final String scrCreateMPPage = "CreateMPPage";
    public static final String scrInputMSPage = "InputMSPage";
    public static final String scrDCNPage = "DCNPage";
    public static final String scrIDSecurityPage = "IDSecurityPage";
    public static final String scrPasscardListPage = "PasscardListPage";
    public static final String scrSecureNoteDetail = "SecureNoteDetail";
    public static final String scrWelcomeAndEULAPage = "WelcomeAndEULAPage";
    public static final String scrPasscardDetail = "PasscardDetail";
    public static final String scrMFAVerificationPage = "MFAVerificationPage";
    public static final String scrPurchasePage = "PurchasePage";

    public static final String scrForceUpdateBlockingPage = "ForceUpdateBlockingPage";
    // Local mode
    public static final String scrLocalModeSigninPage = "LocalModeSigninPage";
    public static final String scrLocalModeSignInInputMSPage = "LocalModeSignInInputMSPage";
    
    public static final String scrVaultDetail = "VaultDetail";
    public static final String scrAlertPage = "AlertPage";

    // Mfa verification page
    public static final String evClickResendEmailBtn = "click_resend_email_btn";
    public static final String evClickResendPhoneBtn = "click_resend_phone_btn";
    public static final String evClickVerifyBtn = "click_verify_btn";
    
    public static final String evClickMfaResend = "click_mfa_resend";
	public static final String evClickMfaAnotherMethod = "click_mfa_another_method";
	public static final String evClickSendPinCodeBtn = "click_send_pin_code_btn";
	public static final String evClickUpdateButton = "click_update_btn";
	
    /**
     * General event names used by callers through logEvent.
     */
    public static final String evScreenView = "screen_view";
    public static final String evClickContactSupport = "click_contact_support";
    public static final String evClickSystemNotification = "click_system_notification";
    public static final String evShowSystemNotification = "show_system_notification";
    public static final String evClickAlertPushNotification = "click_alert_push_notification";
    public static final String evEmailLeakageClear = "email_leakage_clear";
    public static final String evPasscardLeakageClear = "passcard_leakage_clear";
    public static final String evClickViewPasscardDetail = "click_view_passcard_detail";
    public static final String evClickViewProdFeatureLink = "click_view_product_feature_link";
    public static final String evClickLearnMoreLink = "click_learn_more_link";
    
    public static final String evClickEditPasscard = "click_edit_passcard";
    public static final String evClickSavePasscard = "click_save_passcard";

    public static final String evStartMfaSetup = "start_mfa_setup";
    public static final String evFinishMfaFlow = "finish_mfa_flow";
    public static final String evStartEmailVerificationFlow = "start_email_verification_flow";
    public static final String evFinishEmailVerification = "finish_email_verification";
    public static final String evFinishInputMP = "finish_input_mp";
    public static final String evFinishCreateMP = "finish_create_mp";
    public static final String evFinishDataMerge = "finish_data_merge";
    public static final String evClickAddPasscardShortcut = "click_add_passcard_shortcut";
    public static final String evFinishLogin = "finish_login";
    public static final String evFinishSubscriptionFlow = "finish_subscription_flow";
    public static final String evSelectContent = "select_content";
    // Sign-in page
    public static final String evClickPasscardSignin = "click_passcard_signin";
    public static final String evCopyPassword = "copy_password";
    public static final String evCopyAccount = "copy_account";
    public static final String evClickCopyPassword = "click_copy_password";
    public static final String evClickShowPassword = "click_show_password";
    
    public static final String evAcceptDCN = "accept_dcn";
    
    public static final String evOpenPasswordGenerator = "open_password_generator";
    public static final String evOpenSecureBrowser = "open_secure_browser";
    public static final String evShowMpBlockPage = "show_mp_block_page";
    public static final String evPredictionResult = "EV_Prediction_Result";
    public static final String evClickSurveyFeatureTip = "click_survey_feature_tip";
    public static final String evShowSurveyPopup = "show_survey_popup";
    public static final String evClickSurveyPopup = "click_survey_popup";

    /**
     * Used by logEventAddMonitor and logEventRemoveMonitor, with the category from
     * convertCategoryFromDataType.
     */
    public static final String evAddMonitor = "add_monitor";
    public static final String evRemoveMonitor = "remove_monitor";

    /**
     * Used by addSecureNote and deleteSecureNote, with the numeric category in the bundle.
     */
    public static final String evAddSecureNote = "add_securenote";
    public static final String evDeleteSecureNote = "delete_securenote";

}

/*
 * Records UI telemetry events and sends each one as a GET request whose query string is a
 * comma-joined record built by TCUrl. Events are held in a static in-memory queue until anonymous
 * feedback and EULA acceptance both hold, then flushed ahead of the next event. On first launch,
 * setInstallParam reads the Play install referrer, pulls out event_id, utm_source and any
 * access_token, and posts a device fingerprint to the OneLink backend. The backend reply's source
 * and custom_id are stored in the SET_INSTALL_PARAM preference group, which sendTCDataRaw later
 * reads for every event, and the reply finally triggers the 1st_time_launch event.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.OpenID.OIDAuthManager;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenState;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.Encryption;
import com.pelsavio.directpass.utils.MyPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Sends TC data (tc.png) and reports the install parameters to the OneLink backend.
 */
public class TCLogger {
    /**
     * Every message from this class goes through this logger with the "[TCLogger] " prefix, so all
     * its log lines can be filtered together.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TCLogger.class), "[TCLogger] ");
    /**
     * Preference group shared by the first-launch flag, the install source, the OneLink event id
     * and the custom id; the referrer callback, the OneLink reply and sendTCDataRaw all open
     * MyPref with this same name.
     */
    private static final String DATA_PARAM_GROUP = "SET_INSTALL_PARAM";
    private static final String KEY_IS_SENT = "isSent";
    private static final String KEY_TEMP_OIDC_TOKEN = "KEY_TEMP_OIDC_TOKEN";
    private static final String KEY_INSTALL_SOURCE = "INSTALL_SOURCE";
    private static final String KEY_ONELINK_EVENT_ID = "ONELINK_EVENT_ID";
    private static final String KEY_ONELINK_CUSTOM_ID = "PDG_SRC_CUSTOM_ID";
    private static final boolean TEST_1ST_TIME = false;
    private static final boolean FAKE_TC_DATA = false;
    /**
     * Events that arrive before sending is allowed wait here in call order. The 50 is only the
     * starting capacity of the ArrayList, not a limit, so the list keeps growing. It lives only in
     * memory, so queued events are gone if the process ends before a flush.
     */
    static List<Pair<String, String>> dataQueue = new ArrayList<>(50);
    /**
     * Holds the last install referrer string read in onInstallReferrerSetupFinished; it stays
     * empty until a referrer connection succeeds.
     */
    static String referralUrl = "";
    /**
     * Event names sent through sendTCData. Several share the same text, such as "next_step",
     * "finish", "skip" and "login_TM_account", so the collector can only tell those events apart
     * by the page name sent with them.
     */
    public static final String TC_EVENT_VIEW_PAGE = "PageView";
    public static final String TC_EVENT_FIRST_LAUNCH = "1st_time_launch";
    public static final String TC_EVENT_MONTHLY_SUBSCRIPTION = "monthly_subscription";
    public static final String TC_EVENT_YEARLY_SUBSCRIPTION = "yearly_subscription";
    public static final String TC_EVENT_REPLAY_DEMO = "replay_demo";
    public static final String TC_EVENT_CREATE_MP = "create_master_pin";
    public static final String TC_EVENT_UNLOCK_PIN = "unlock_pin";
    public static final String TC_EVENT_SEARCH_PASSCARD = "search_passcard";
    public static final String TC_EVENT_VAULT_CREATE_OTHER = "create_other";
    /**
     * This constant and the next one hold a %s placeholder, so a caller must format them before
     * passing the result as an event name.
     */
    public static final String TC_EVENT_VAULT_ADD_HOLDER = "create_%s";
    public static final String TC_EVENT_DWM_ADD_ITEM_HOLDER = "dwm_add_%s";
    public static final String TC_EVENT_CREATE_ACCOUNT = "create_account";
    public static final String TC_EVENT_PREF_LOCK_NOW = "lock_now";
    public static final String TC_EVENT_PREF_SYNC_NOW = "sync_now";
    public static final String TC_EVENT_PREF_DEBUG = "debug_logs";
    public static final String TC_EVENT_PREF_HELP = "help_center";
    public static final String TC_EVENT_PREF_FEEDBACK = "my_suggestion";
    public static final String TC_EVENT_PREF_LOGIN_TM_ACCOUNT = "login_TM_account";
    public static final String TC_EVENT_PREF_CHANGE_MP = "change_master_pin";
    public static final String TC_EVENT_PREF_2FA = "manage_2fa";
    public static final String TC_EVENT_CLICK_CANCEL = "click_cancel";
    public static final String TC_EVENT_CLICK_OK = "click_ok";
    public static final String TC_EVENT_PREF_ABOUT = "about_pwm";
    public static final String TC_EVENT_LAUNCH_APP = "app_launch";
    public static final String TC_EVENT_ACCEPT_EULA = "accept_eula";
    public static final String TC_EVENT_ACCOUNT_STATUS = "account_status";
    public static final String TC_EVENT_WELCOME_LOGIN = "welcome_login";
    public static final String TC_EVENT_AUTO_LOCK = "auto_lock";
    public static final String TC_EVENT_HIGH_SEC_LEVEL = "high_security_level";
    public static final String TC_EVENT_MID_SEC_LEVEL = "mid_security_level";
    public static final String TC_EVENT_ENABLE_ANDROID_AUTOFILL = "enable_android_autofill";
    public static final String TC_EVENT_DISABLE_ANDROID_AUTOFILL = "disable_android_autofill";
    public static final String TC_EVENT_ENABLE_APP_ASSISTANT = "enable_app_assistant";
    public static final String TC_EVENT_DISABLE_APP_ASSISTANT = "disable_app_assistant";
    public static final String TC_EVENT_SORT_PASSCARD = "sort_passcard";
    public static final String TC_EVENT_ALLOW_NOTIFICATION = "allow_notification";
    public static final String TC_EVENT_DENY_NOTIFICATION = "deny_notification";
    public static final String TC_EVENT_COPY_RANDOM_PASSWORD = "copy_random_password";
    public static final String TC_EVENT_FILL_RANDOM_PASSWORD = "fill_random_password";
    public static final String TC_EVENT_CREATE_PASSCARD = "create_passcard";
    public static final String TC_EVENT_NEXT_PASSCARD_TUTORIAL = "next_step";
    public static final String TC_EVENT_FINISH_PASSCARD_TUTORIAL = "finish";
    public static final String TC_EVENT_DWM_VERIFY_ACCOUNT_EMAIL = "dwm_verify_account_email";
    public static final String TC_EVENT_DWM_VERIFY_ACCOUNT_PHONE1 = "dwm_verify_account_phone1";
    public static final String TC_EVENT_DWM_VERIFY_ACCOUNT_PHONE2 = "dwm_verify_account_phone2";
    public static final String TC_EVENT_DWM_ADD_EMAIL = "dwm_add_Email";
    public static final String TC_EVENT_DWM_SEE_ALERT = "see_alert_details";
    public static final String TC_EVENT_SUCCEEDED_ENROLL_BIOMETRIC = "succeeded_enroll_biometric";
    public static final String TC_EVENT_FAILED_ENROLL_BIOMETRIC = "failed_enroll_biometric";
    public static final String TC_EVENT_ALLOW_BIOMETRIC = "allow_biometric";
    public static final String TC_EVENT_DENY_BIOMETRIC = "deny_biometric";
    public static final String TC_EVENT_CANCEL_PAYMENT = "cancel_payment";
    public static final String TC_EVENT_IAP = "iap";
    public static final String TC_EVENT_LOGIN_SSO = "login_SSO";
    public static final String TC_EVENT_LOGIN_SSO_OTHERS = "login_others";
    public static final String TC_EVENT_LOGIN = "login_TM_account";
    public static final String TC_EVENT_SIGNOUT = "signout";
    public static final String TC_EVENT_DWM_TUTORIAL_NEXT = "next_step";
    public static final String TC_EVENT_DWM_TUTORIAL_FINISH = "finish";
    public static final String TC_EVENT_DWM_TUTORIAL_SKIP = "skip";
    public static final String TC_EVENT_SURVEY_NOT_NOW = "survey_not_now";
    public static final String TC_EVENT_SURVEY_START = "start_survey";
    public static final String TC_EVENT_SECURENOTE_TUTORIAL_NEXT = "next_step";
    public static final String TC_EVENT_SECURENOTE_TUTORIAL_FINISH = "finish";
    public static final String TC_EVENT_SECURENOTE_TUTORIAL_SKIP = "skip";
    public static final String TC_EVENT_REPLAY = "replay";
    public static final String TC_EVENT_WELCOME_TRY_NOW = "welcome_try_now";
    public static final String TC_EVENT_PREF_PASSWORD_CHECKING = "password_checking";

    /**
     * Passes the Android ID to DWMHelper's callAnotherSha1Func and returns the result. Both the
     * OneLink uuid and the TC module_uuid come from here, so the two backends get the same device
     * value.
     */
    public static String getModuleUuidSHA1(Context context) {
        String deviceId = AppStatusHelper.getAndroidId(context);
        String sha1StandardId = DWMHelper.getInstance().callAnotherSha1Func(deviceId);
        return sha1StandardId;
    }

    /**
     * Reads the account ID and, if asked, runs it through CommonUtils.encryptString. A null or
     * empty result becomes "", so callers can put it straight into the comma-joined TC record.
     * Every caller in this class passes false and gets the plain ID.
     */
    private static String getAccountIdWithEncryption(Context context, boolean encryption) {
        String accountId = AccountStatusHelper.getAccountAuthenticationBean(context).getAccountID();
        if (encryption) {
            accountId = CommonUtils.encryptString(context, accountId);
        }
        // This check runs after the optional encryption, so an empty value coming back from
        // encryption is also normalised to "".
        if (TextUtils.isEmpty(accountId)) {
            accountId = "";
        }
        return accountId;
    }

    /**
     * Returns the license serial number, or "" when it is null or empty; getGUID below follows the
     * same rule for the license GUID.
     */
    private static String getSN(Context context) {
        String sn = AccountStatusHelper.getLicenseInfoBean(context).getSN();
        return TextUtils.isEmpty(sn) ? "" : sn;
    }

    private static String getGUID(Context context) {
        String guid = AccountStatusHelper.getLicenseInfoBean(context).getGUID();
        return TextUtils.isEmpty(guid) ? "" : guid;
    }

    /**
     * Always returns "", so the environment column of every TC record is blank.
     */
    private static String getEnv() {
        return "";
    }

    /**
     * Queues a (page, event) pair for a later flush. An empty event is dropped with an error log,
     * while an empty or null page becomes "". The context argument is not used here.
     */
    public static void enqueueEvnet(Context context, String pageName, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            Log.error("[TC] enqueueEvnet: Null event, ignore.");
            return;
        }
        // The page is normalised to "" before it goes into the Pair, so a later sendTCDataRaw call
        // never receives a null page name.
        if (TextUtils.isEmpty(pageName)) {
            pageName = "";
            Log.info("[TC] enqueueEvnet: " + eventName);
        } else {
            Log.info("[TC] enqueueEvnet: " + eventName + " on the page " + pageName);
        }
        Pair<String, String> data = new Pair<>(pageName, eventName);
        dataQueue.add(data);
    }

    /**
     * Sends every queued pair in its original order through sendTCDataRaw, which skips the consent
     * check. The list is then cleared so the same events are not sent again. Each send is an
     * asynchronous Retrofit call, so this method returns before any reply arrives.
     */
    public static void flushDataQueue(Context context) {
        printDataQueue();
        Log.info("[TC] Flush the data queue.");
        for (Pair<String, String> data : dataQueue) {
            sendTCDataRaw(context, data.first, data.second);
        }
        // The queue is cleared only after the loop has started a call for every item; each
        // sendTCDataRaw call has already built its request by then.
        dataQueue.clear();
    }

    /**
     * Logs the queue size and each pair with a running number from 1, for example "[TC] 1:
     * Pair{welcome_page create_account}". Called just before a flush so the logs show what is
     * about to be sent.
     */
    private static void printDataQueue() {
        if (dataQueue == null) {
            Log.error("[TC] DataQueue is null.");
            return;
        }
        Log.info("[TC] Queue#: " + dataQueue.size());
        int count = 0;
        for (Pair<String, String> data : dataQueue) {
            Log.info("[TC] " + (++count) + ": " + data.toString());
        }
    }

    /**
     * Returns true until the OneLink reply handler stores true under isSent. A fresh install has
     * no stored value, so the false default makes it count as the first launch.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        MyPref myPref = new MyPref(context, DATA_PARAM_GROUP);
        final boolean isSent = myPref.read(KEY_IS_SENT, false);
        if (isSent) {
            Log.debug("[OneLink] Install param has sent.");
        }
        return !isSent;
    }

    /**
     * Reads the install referrer and reports the device fingerprint to OneLink,
     * unless the install parameters have already been sent.
     * An OIDC access token found in the referrer parameters is saved for auto sign-in.
     *
     * @param context
     */
    public static void setInstallParam(Context context) {
        // Skip if have contacted OneLink.
        if (!isFirstTimeLaunch(context)) {
            return;
        }

        // The referrer client connects asynchronously; the method returns at once, and all later
        // work happens in the listener callbacks below.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            // These start as "" and are replaced only when the parsed fingerprint array has two
            // entries, so an empty event_id and source still get stored and sent if the referrer
            // yields nothing.
            private String event_id = "";
            private String utm_source = "";

            // Returns {event_id, utm_source} from the referrer query. For
            // "utm_source=abc&event_id=42" the split on "&" gives two pairs, and each first match
            // gives "42" and "abc". If a key is missing, its slot stays "", so an empty referrer
            // still returns two empty strings.
            private String[] getAppFingerprintFromReferralResponse(String referralUrl) {
                try {
                    // The whole string is decoded before splitting, so an encoded "%26" becomes
                    // "&" and splits as a separator. If decoding throws, the exception is recorded
                    // and parsing goes on with the raw text.
                    referralUrl = URLDecoder.decode(referralUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    CommonUtils.recordNonFatalException("getAppFingerprintFromReferralResponse - URLDecoder.decode: " + referralUrl);
                }

                Log.debug("[OneLink][InstallReferrer] referral = " + referralUrl);

                String[] fpStringArray = referralUrl.split("&");
                String event_id = "";
                String source = "";
                if (fpStringArray == null || fpStringArray.length == 0) {
                    CommonUtils.recordNonFatalException("getAppFingerprintFromReferralResponse, referralUrl.split() returns an empty string: " + referralUrl);
                } else {
                    for (String s : fpStringArray) {
                        if (s.contains("event_id=")) {
                            // Only the part after the first "=" is kept, so for "event_id=a=b" the
                            // value is "a". A pair with nothing after "=" is recorded as an error
                            // and the search moves on to the next match.
                            String[] keyValue = s.split("=");
                            if (keyValue.length < 2) {
                                CommonUtils.recordNonFatalException("getAppFingerprintFromReferralResponse, fpStringArray lacks one element of key=value: " + referralUrl);
                            } else {
                                event_id = keyValue[1];
                                break;
                            }
                        }
                    }

                    for (String s : fpStringArray) {
                        if (s.contains("utm_source=")) {
                            String[] keyValue = s.split("=");
                            if (keyValue.length < 2) {
                                CommonUtils.recordNonFatalException("getAppFingerprintFromReferralResponse, sourceStringArray lacks one element of key=value: " + referralUrl);
                            } else {
                                source = keyValue[1];
                                break;
                            }
                        }
                    }

                    // The first loop stops at the first event_id match and the second loop at the
                    // first utm_source match, so any later repeats of either key are ignored.
                    return new String[]{event_id, source};
                }
                return new String[0];
            }

            // Turns every key=value pair of the decoded referrer into a JSONObject entry. Pairs
            // without "=" are skipped. A malformed percent escape throws IllegalArgumentException,
            // which is not caught here and reaches the catch in
            // getOidcAccessTokenFromReferralResponse.
            private JSONObject getReferralParamObject(String referralUrl) {
                JSONObject jsonResultEmptyObject = new JSONObject();
                try {
                    referralUrl = URLDecoder.decode(referralUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return jsonResultEmptyObject;
                }
                Log.debug("[OneLink][InstallReferrer] referral = " + referralUrl);
                final JSONObject jsonResult = new JSONObject();
                String[] paramPairs = referralUrl.split("&");
                if (paramPairs == null || paramPairs.length == 0) {
                    CommonUtils.recordNonFatalException("getReferralParamObject, referralUrl.split() returns an empty string: " + referralUrl);
                } else {
                    for (String param : paramPairs) {
                        // For a pair such as "access_token=xyz", the key "access_token" maps to
                        // "xyz". Anything after a second "=" in the pair is dropped.
                        if (param.contains("=")) {
                            String[] fpStringArray = param.split("=");
                            if (fpStringArray == null || fpStringArray.length < 2) {
                                CommonUtils.recordNonFatalException("getReferralParamObject, fpStringArray lacks one element of key=value: " + referralUrl);
                            } else {
                                String key = fpStringArray[0];
                                String value = fpStringArray[1];
                                try {
                                    // JSONObject.put replaces an existing key, so when a key
                                    // repeats in the referrer the last occurrence wins.
                                    jsonResult.put(key, value);
                                } catch (JSONException e) {
                                    Log.error(e.getLocalizedMessage());
                                    CommonUtils.recordNonFatalException("getReferralParamObject, jsonResult.put(): " + key + "/" + value + " - " + referralUrl);
                                }
                            }
                        }
                    }
                    return jsonResult;
                }

                return jsonResultEmptyObject;
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads the referrer. FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE and any
                // other code leave isSent unset, so the next launch tries again.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            // Stored in the shared static field as well, and then passed on to
                            // both parsers below.
                            referralUrl = response.getInstallReferrer();
                            // The connection is ended once the referrer string is read, because
                            // nothing after this point uses the client. If reading throws, the
                            // callback returns with nothing stored or sent.
                            referrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.error("[OneLink][InstallReferrer] " + e.getLocalizedMessage());
                            return;
                        }
                        Log.debug("[OneLink][InstallReferrer] Connection established.");
                        // The token is saved before the fingerprint is sent, so it is already in
                        // the auto sign-in buffer whether or not the OneLink call succeeds.
                        getOidcAccessTokenFromReferralResponse(referralUrl);
                        String[] appFingerPrint = getAppFingerprintFromReferralResponse(referralUrl);
                        // Two entries mean the parser got past the split. The values are copied
                        // into the listener fields, which keep their "" defaults otherwise.
                        if (appFingerPrint.length == 2) {
                            event_id = appFingerPrint[0];
                            utm_source = appFingerPrint[1];
                        } else {
                            Log.error(msgGetReferralDataError);
                        }
                        Log.debug("event_id: \t" + event_id);
                        Log.debug("utm_source: \t" + utm_source);
                        // The referrer's event id and source are written before sendFingerprint,
                        // so TC records sent before the OneLink reply already carry this install
                        // source. A non-empty source in the reply later overwrites it.
                        final MyPref myPref = new MyPref(context, DATA_PARAM_GROUP);
                        myPref.write(KEY_ONELINK_EVENT_ID, event_id);
                        myPref.write(KEY_INSTALL_SOURCE, utm_source);
                        if(!TextUtils.isEmpty(utm_source)){
                            FcmAnalytics.setUserPropety("onelinksource", utm_source);
                        }

                        // Passes the referrer event_id to OneLink so the backend can match this
                        // install to the campaign click it came from.
                        sendFingerprint(context, event_id);

                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.warn("[OneLink][InstallReferrer] Service not available on the current Play Store app. No sendFingerprint().");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.error("[OneLink][InstallReferrer] Connection couldn't be established. No sendFingerprint().");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.debug("[OneLink][InstallReferrer] Connection disconnected.");
            }

            // Looks for an access_token parameter in the referrer and, when it is present, wraps
            // it in an OIDSsoTokenBean and stores it in the auto sign-in buffer. Any parse failure
            // is recorded as a non-fatal exception, and nothing is saved in that case.
            private void getOidcAccessTokenFromReferralResponse(String referralUrl) {
                JSONObject jsonParams;
                try {
                    jsonParams = getReferralParamObject(referralUrl);
                    Log.debug("[OneLink][OIDC] referral parameters is " + jsonParams.toString());
                } catch (Exception e) {
                    Log.error(e.getLocalizedMessage());
                    CommonUtils.recordNonFatalException("getOidcAccessTokenFromReferralResponse: " + referralUrl);
                    return;
                }

                // optString returns "" for a missing key, so the empty check below covers both an
                // absent and a blank token.
                final String accessToken = jsonParams.optString("access_token");
                if (!TextUtils.isEmpty(accessToken)) {
                    Log.info("[TC] Got the access_token from install referrer parameters.");
                    OIDSsoTokenBean tokenBean = new OIDSsoTokenBean(accessToken);
                    setTempOidcAccessToken(context, tokenBean);
                }
            }
        });
    }

    /**
     * Delegates to OIDSsoTokenBean.saveToAutoSignInBuf; a null bean is ignored.
     */
    private static void setTempOidcAccessToken(Context context, OIDSsoTokenBean sso_token) {
        // Temporarily save the OIDC access token.
        if (sso_token != null) {
            sso_token.saveToAutoSignInBuf(context);
        }
    }

    /**
     * Builds the additional-info JSON with an empty source and page and a placeholder event name.
     * That event is not in the welcome list, so user_type is worked out from the account state.
     */
    public static String getAdditionalInfo(Context context) {
        return getTCAdditionalInfo(context, "", "", "recordNonFatalException");
    }

    /**
     * Posts the device fingerprint to OneLink: screen size, time zone, SDK level, hashed Android
     * ID, fixed platform and product names, and the referrer event id. The reply is handled
     * asynchronously and, on any HTTP response, finishes the first-launch flow.
     */
    private static void sendFingerprint(Context context, String event_id) {
        // Sent as a two-element array in [width, height] order.
        final int[] screenResolution = new int[]{DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()};
        final String timezone = TimeZone.getDefault().getID();
        final String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Uses the same hashed Android ID as the TC records, so OneLink and the telemetry data can
        // be joined on it.
        final String uuid = getModuleUuidSHA1(context);
        Log.debug("[OneLink] platform: \t" + OneLinkBean.PLATFORM_ANDROID);
        Log.debug("[OneLink] product name: \t" + OneLinkBean.PRODUCT_NAME);
        Log.debug("[OneLink] os version: \t" + osVersion);
        Log.debug("[OneLink] screen resolution: \t" + Arrays.toString(screenResolution));
        Log.debug("[OneLink] timezone: \t" + timezone);
        Log.debug("[OneLink] device_uuid: \t" + uuid);

        // The base address goes through EnvProperty.url, and Gson turns OneLinkBean into the JSON
        // body and parses the OneLinkResponse reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EnvProperty.url("https://api.onelink.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        OneLinkService apiOneLink = retrofit.create(OneLinkService.class);
        Call<OneLinkResponse> call = apiOneLink.connectOneLinkBackend(
                new OneLinkBean(
                        uuid,
                        OneLinkBean.PLATFORM_ANDROID,
                        osVersion,
                        screenResolution,
                        timezone,
                        OneLinkBean.PRODUCT_NAME,
                        event_id
                ));
        call.enqueue(new RetrofitCallback<OneLinkResponse>(context) {
            @Override
            public void onResponse(Call<OneLinkResponse> call, Response<OneLinkResponse> response) {
                super.onResponse(response);

                // isSent is written before the status check, so any HTTP response, even an error
                // code, stops later setInstallParam attempts. Only onFailure, with no response at
                // all, leaves the flag unset so the next launch retries.
                final MyPref myPref = new MyPref(context, DATA_PARAM_GROUP);
                myPref.write(KEY_IS_SENT, true);
                // A non-2xx status is recorded as a non-fatal exception, and the later steps are
                // skipped, including the 1st_time_launch event.
                if (!response.isSuccessful()) {
                    reportError("[OneLink] Failed to call api.connectBackend, code = " + response.code());
                    return;
                }

                OneLinkResponse resp = response.body();
                if (resp == null) {
                    reportError("[OneLink] Error response (null) on the call api.connectBackend.");
                    return;
                }
                reportSuccess("[OneLink] sendFingerprint(): " + resp.toString());

                // This event_id is only checked and logged; the value that was sent is not
                // replaced with it.
                String event_id = resp.getEvent_id();
                if (TextUtils.isEmpty(event_id)) {
                    reportError("[OneLink] event_id is empty. Backend cannot identify the user. OneLinkResponse = " + resp.toString());
                } else {
                    reportSuccess("[OneLink] event_id is " + event_id);
                }

                final String source = resp.getSource();
                final String customId = resp.getCustom_id();
                Log.debug("[OneLink] source = " + source);
                Log.debug("[OneLink] custom_id = " + customId);
                // custom_id is stored only when non-empty. sendTCDataRaw reads it back as the
                // social_id column of every later TC record, and it defaults to "" until then.
                if (TextUtils.isEmpty(customId)) {
                    reportError("[OneLink] Cannot get custom_id from onelink response. OneLinkResponse = " + resp.toString());

                } else {
                    myPref.write(KEY_ONELINK_CUSTOM_ID, customId);
                }
                // The backend source wins over the referrer utm_source: it overwrites both the
                // stored install source and the analytics user property set in the referrer
                // callback.
                if (!TextUtils.isEmpty(source)) {
                    FcmAnalytics.setUserPropety("onelinksource", source);
                    myPref.write(KEY_INSTALL_SOURCE, source);
                    Log.debug("[OneLink] install_source=" + source);
                }

                // Goes through the consent-checked path, so before EULA acceptance this
                // first-launch event is queued rather than sent.
                sendTCData(context, TC_EVENT_FIRST_LAUNCH);
            }

            @Override
            public void onFailure(Call<OneLinkResponse> call, Throwable t) {
                reportError("[OneLink] onFailure: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Logs at debug level and records a non-fatal exception, so failures show up in crash reports
     * without stopping the app.
     */
    private static void reportError(String errorMsg) {
        Log.debug(errorMsg);
        CommonUtils.recordNonFatalException(errorMsg);
    }

    private static void reportSuccess(String msg) {
    }

    /**
     * Sends an event with an empty page name through the consent-checked path below.
     */
    public static void sendTCData(Context context, String eventName) {
        sendTCData(context, "", eventName);
    }

    /**
     * Sends one event, or queues it when sending is not allowed. A null context or empty event is
     * dropped. Once both anonymous feedback and EULA acceptance hold, any queued events are
     * flushed first, so they leave before the current one.
     */
    public static void sendTCData(Context context, String pageName, String eventName) {
        if (TextUtils.isEmpty(eventName) || context == null) {
            Log.error("[TC] sendTCData: Invalid(empty) event name");
            return;
        }

        // Both conditions must hold; if either is false the event only joins the in-memory queue
        // and waits for a later sendTCData call made while both hold.
        boolean canSend = AccountStatusHelper.getAnonymousfeedback(context) && AccountStatusHelper.eulaAccepted();
        if (!canSend) {
            Log.info("Add the event to data queue.");
            enqueueEvnet(context, pageName, eventName);
            return;
        } else {
            // The flush comes before the current send, so events keep their order. A queued
            // 1st_time_launch, for example, is requested before a later create_passcard.
            if (dataQueue.size() > 0) {
                flushDataQueue(context);
            }
        }
        sendTCDataRaw(context, pageName, eventName);
    }

    /**
     * Builds one TC record and sends it with no consent check. The install source and custom id
     * come from preferences, the page and event are hex-encoded, the account fields are fetched,
     * and the additional-info JSON is URL-encoded, because it contains quotes, commas and braces.
     */
    private static void sendTCDataRaw(Context context, String pageName, String eventName) {
        final MyPref myPref = new MyPref(context, DATA_PARAM_GROUP);
        // Both values default to "" before the OneLink flow has stored anything, which leaves the
        // Source field and the social_id column empty.
        final String installSource = myPref.read(KEY_INSTALL_SOURCE, "");
        final String onelinkCustomId = myPref.read(KEY_ONELINK_CUSTOM_ID, "");
        // This uses the page and event names before hex encoding, because the user_type rules
        // compare the plain names.
        final String additionalInfo = getTCAdditionalInfo(context, installSource, pageName, eventName);
        // The hex form keeps commas or other separators inside a page or event name from breaking
        // the comma-joined query record.
        final String page = string2Hex(pageName);
        final String event = string2Hex(eventName);
        // The caid column carries the plain account ID, because encryption is off here.
        final String caid = getAccountIdWithEncryption(context, false);
        final String sn = getSN(context);
        final String guid = getGUID(context);
        final String env = getEnv();
        final String uuid = getModuleUuidSHA1(context);

        // Make encoded URL.
        final String utfencodedAdditionalInfo = urlEncoded(additionalInfo);

        // The @Url argument is an absolute address, and Retrofit lets it replace the base URL, so
        // the base only satisfies the builder. No converter is added because ResponseBody is
        // returned raw.
        TelemetryCollectorService apiTC = new Retrofit.Builder()
                .baseUrl("https://www.yahoo.com/")
                .build()
                .create(TelemetryCollectorService.class);
        // The argument order must match the TCUrl constructor, which maps them to the eleven
        // comma-separated columns. The fingerprint column is always "" and module_id is a fixed
        // string.
        TCUrl tcUrl = new TCUrl(
                "YOUR_TC_MODULE_ID",
                page,
                event,
                "",
                caid,
                sn,
                guid,
                env,
                utfencodedAdditionalInfo,
                uuid,
                onelinkCustomId);

        Log.debug("Encoded URL => " + tcUrl + " // Event: " + eventName + " on page " + pageName);

        // tcUrl.toString() returns the full request address, query included.
        Call<ResponseBody> call = apiTC.sendTCData(tcUrl.toString());
        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(response);
                if (response.raw() == null) {
                    reportError("[TC] sendTCData() Null response body");
                    return;
                }
                // Only status 200 counts as success; any other code, other 2xx codes included, is
                // recorded as a non-fatal error.
                int tcStatus = response.raw().code();
                if (tcStatus == 200) {
                    reportSuccess("[TC] sendTCData() Succeed!");
                } else {
                    reportError("[TC] sendTCData() Failed, code=" + tcStatus);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                reportError("[TC] sendTCData() " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Builds the seven-field additional-info JSON text from the account hash, install source,
     * user_type, a fixed build number and package name, the OIDC consumer account id, and the
     * notification switch. The page and event names decide user_type, and for the welcome, EULA
     * and notification events the account fields stay empty.
     */
    private static String getTCAdditionalInfo(Context context, String installSource, String pageName, String eventName) {
        final String dwm_build_no = "5.80.1306";
        final String packageName = "com.pelsavio.directpass.phone.jp";
        String oidcAccountIdStr = "";
        OIDTokenState tokenState = OIDAuthManager.getInstance(context).getTokenState();
        if (tokenState != null) {
            String oidcAccessToken = tokenState.getAccessToken();
            if (!TextUtils.isEmpty(oidcAccessToken)) {
                //convert String to JWT
                JWT jwt = new JWT(oidcAccessToken);
                oidcAccountIdStr = OIDTokenUtils.getConsumerAccountId(jwt);
            }
        }

        // Reports "on" or "off" from NotificationManagerCompat, so the value follows the current
        // system setting each time a record is built.
        String notifySwitch = "on";
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            notifySwitch = "off";
        }

        String wseAccountHash = "";
        String user_type;
        // Onboarding pages and events get ":" as their user_type, and the account hash stays
        // empty. For example, accept_eula on any page gives ":", while create_passcard on another
        // page moves on to the account checks.
        if ("welcome_page".equals(pageName) ||
                "accept_eula_popup".equals(pageName) ||
                "IAM_sign_in".equals(pageName) ||
                "sso_page".equals(pageName) ||
                eventName.equals(TC_EVENT_FIRST_LAUNCH) ||
                eventName.equals(TC_EVENT_ACCEPT_EULA) ||
                eventName.equals(TC_EVENT_WELCOME_TRY_NOW) ||
                eventName.equals(TC_EVENT_WELCOME_LOGIN) ||
                eventName.equals(TC_EVENT_ALLOW_NOTIFICATION) ||
                eventName.equals(TC_EVENT_DENY_NOTIFICATION)) {
            user_type = ":"; // Empty value
        } else {
            user_type = "local";
        }
        // For non-onboarding events: local mode, or the master_pin_form page, keeps "local" with
        // no account hash. Otherwise the type is "lite" for a free license and "paid" for any
        // other, and an expired license overrides either one with "expired".
        if (!user_type.equals(":")) {
            final boolean isLocalMode = AccountStatusHelper.isLocalMode(context) || pageName.equals("master_pin_form");
            if (!isLocalMode) {
                wseAccountHash = getAccountIdWithEncryption(context, false);
                if (AccountStatusHelper.isLicenseFree(context)) {
                    user_type = "lite";
                } else {
                    user_type = "paid";
                }

                // Licene expired.
                if (AccountStatusHelper.isLicenseExpired(context)) {
                    user_type = "expired";
                }
            }
        }
        // The returned text comes from JSON_FORMAT, with the values in the same order as its
        // placeholders. The jsonTC object below only feeds the debug log.
        String additionalInfo = String.format(JSON_FORMAT, wseAccountHash, installSource, user_type, dwm_build_no, packageName, oidcAccountIdStr, notifySwitch);

        // A JSONException here only affects the log output; the formatted string is returned
        // either way.
        JSONObject jsonTC = new JSONObject();
        try {
            jsonTC.put("wse_account_hash", wseAccountHash);
            jsonTC.put("Source", installSource);
            jsonTC.put("user_type", user_type);
            jsonTC.put("build_no", dwm_build_no);
            jsonTC.put("build_product_id", packageName);
            jsonTC.put("consumer_account_id", oidcAccountIdStr);
            jsonTC.put("allow_notification", notifySwitch);
            Log.debug("[TC] additional_info:\n" + jsonTC.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return additionalInfo;
    }

    /**
     * Delegates to CommonUtils.urlEncoded. The result goes into one comma-separated column of the
     * query string.
     */
    private static String urlEncoded(String encodeStr) {
        return CommonUtils.urlEncoded(encodeStr);
    }

    /**
     * Seven %s slots, filled in this order: account hash, source, user_type, build number, package
     * name, consumer account id and notification switch. Values go in as given, with no JSON
     * escaping.
     */
    private static final String JSON_FORMAT = "{\"wse_account_hash\": \"%s\"," +
            "\"Source\": \"%s\"," +
            "\"user_type\":\"%s\"," +
            "\"build_no\":\"%s\"," +
            "\"build_product_id\":\"%s\"," +
            "\"consumer_account_id\":\"%s\"," +
            "\"allow_notification\":\"%s\"}";

    /**
     * Logged when the referrer parser returns an array without two entries. In that case the
     * fingerprint goes to OneLink with an empty event_id.
     */
    private final static String msgGetReferralDataError = "Failed to get install referral data. Keep data empty while connecting to OneLink backend.";

    /**
     * OneLink basic: reports the app fingerprint to the OneLink backend.
     */
    public interface OneLinkService {
        /**
         * Relative path, resolved against the base URL given to the Retrofit builder in
         * sendFingerprint.
         */
        @POST("events/app-information")
        Call<OneLinkResponse> connectOneLinkBackend(@Body OneLinkBean onelinkBean);
    }

    /**
     * Request body for OneLink. Gson writes each field under its own name, so the field names
     * (os_version, screen_resolution and so on) are the JSON keys the backend receives.
     */
    static class OneLinkBean {
        public final static String PLATFORM_ANDROID = "Android";
        public final static String PRODUCT_NAME = "Password Manager";
        private String uuid;
        private String platform;
        private String os_version;
        private int[] screen_resolution;
        private String timezone;
        private String product_name;
        private String event_id;

        public OneLinkBean(String uuid, String platform, String os_version, int[] screen_resolution, String timezone, String product_name, String event_id) {
            this.uuid = uuid;
            this.platform = platform;
            this.os_version = os_version;
            this.screen_resolution = screen_resolution;
            this.timezone = timezone;
            this.product_name = product_name;
            this.event_id = event_id;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getOs_version() {
            return os_version;
        }

        public String getPlatform() {
            return platform;
        }

        public String getProduct_name() {
            return product_name;
        }

        public int[] getScreen_resolution() {
            return screen_resolution;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getUuid() {
            return uuid;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public void setScreen_resolution(int[] screen_resolution) {
            this.screen_resolution = screen_resolution;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * Parsed by Gson from the OneLink reply by field name. Any key that is absent leaves its field
     * null, which the TextUtils.isEmpty checks in the reply handler treat as empty.
     */
    static class OneLinkResponse {
        String event_id;
        String referrer;
        String source;
        String custom_id;
        String params;

        public OneLinkResponse(String event_id, String referrer, String source, String custom_id, String params) {
            this.event_id = event_id;
            this.referrer = referrer;
            this.source = source;
            this.custom_id = custom_id;
            this.params = params;
        }

        public String getCustom_id() {
            return custom_id;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getParams() {
            return params;
        }

        public String getReferrer() {
            return referrer;
        }

        public String getSource() {
            return source;
        }

        public void setCustom_id(String custom_id) {
            this.custom_id = custom_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public void setReferrer(String referrer) {
            this.referrer = referrer;
        }

        public void setSource(String source) {
            this.source = source;
        }

        @Override
        public String toString() {
            // Used in the OneLink success and error messages to log the whole reply.
            return "OneLinkResponse{" +
                    "event_id='" + event_id + '\'' +
                    ", referrer='" + referrer + '\'' +
                    ", source='" + source + '\'' +
                    ", custom_id='" + custom_id + '\'' +
                    ", params='" + params + '\'' +
                    '}';
        }
    }

    /**
     * Telemetry collector URL; the fields are joined by commas in this order.
     */
    static class TCUrl {
        /**
         * The eleven fields below are written out in declaration order. Callers must pass values
         * that are already encoded, because toString adds no escaping.
         */
        private String module_id;
        private String page;
        private String event;
        private String fingerprint;
        private String caid;
        private String sn;
        private String guid;
        private String environment;
        private String additional_info;
        private String module_uuid;
        private String social_id;

        /**
         * The uuid argument is stored in module_uuid, and social_id receives the OneLink
         * custom_id.
         */
        public TCUrl(String module_id, String page, String event, String fingerprint, String caid, String sn, String guid, String environment, String additional_info, String uuid, String social_id) {
            this.module_id = module_id;
            this.page = page;
            this.event = event;
            this.fingerprint = fingerprint;
            this.caid = caid;
            this.sn = sn;
            this.guid = guid;
            this.environment = environment;
            this.additional_info = additional_info;
            this.module_uuid = uuid;
            this.social_id = social_id;
        }

        @NonNull
        @Override
        public String toString() {
            // For example, module "m", page "70", event "65" and all other fields empty gives
            // "m,70,65,,,,,,,," — ten commas, which keep the column positions fixed even when
            // values are empty.
            String result = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                    module_id,
                    page,
                    event,
                    fingerprint,
                    caid,
                    sn,
                    guid,
                    environment,
                    additional_info,
                    module_uuid,
                    social_id);
            // The collector address with the record as its query string goes through
            // EnvProperty.url, and the result is the full GET target.
            return EnvProperty.url("https://dataservice.example/tc.png?" + result);
        }
    }

    public interface TelemetryCollectorService {
        @GET
        Call<ResponseBody> sendTCData(@Url String url);
    }

    /**
     * Encodes a page or event name for the TC record: empty input gives "", and longer input is
     * cut to its first 30 characters before its bytes are handed to Encryption.convertToHex.
     */
    private static String string2Hex(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        // The cut counts characters, not bytes. "create_passcard" (15 characters) passes whole,
        // while a 40-character name keeps only its first 30.
        if (source.length() > 30) {
            source = source.substring(0, 30);
        }
        // getBytes uses the platform default charset, which on Android is UTF-8.
        return Encryption.convertToHex(source.getBytes());
    }
}

/*
 * Applies server responses to local account state, with return code "0" meaning success. Master
 * password data is serialized to JSON and stored both as the in-memory table and in the account
 * status. When that data changes, the runtime key is reset and a job event may be posted. Settings
 * go to the account status and a preferences file, followed by an event. One error code clears the
 * master password hint and table, and another opens the session-expired screen. A successful
 * account check stores the session value and the migration flag, then starts an asynchronous
 * monitor fetch.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelsavio.directpass.activity.SessionExpiredActivity;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.model.MPResponse;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class ResponseUtils {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ResponseUtils.class), "[ResponseUtils] ");

    public static void handleMPResponse(Context context, MPResponse response) {
        String returnCode = response.getReturncode();
        // On success the bean is stored without posting a change event, because
        // CompareMasterpassword is false.
        if (TextUtils.equals(returnCode, "0")) {
            processMasterpasswordBean(context, response.getData(), /*CompareMasterpassword = */ false);
        } else if (TextUtils.equals(returnCode, String.valueOf(94010002))) {
            AccountStatusHelper.setMPHint(context, "");
            EnvProperty.MASTERPIN_TABLE = "";
            AccountStatusHelper.setMPtable(context, EnvProperty.MASTERPIN_TABLE);
        }
    }

    public static void handleUserDataResponse(Context context, UserDataResponse response, boolean CompareMasterpassword) {
        UserDataResponse.DataBean.MasterpasswordBean curMPBean;
        // A null response, or any code other than "0" and "94010001", leaves all state unchanged.
        if (response != null && TextUtils.equals(response.getReturncode(), "0")) {
            // Clears the edited-sort flag before the settings are processed, so
            // processSettingsBean applies the server's sort orders.
            AccountStatusHelper.editedSort(context, /* is Edited = */ false);
            processSettingsBean(context, response.getData().getSettings());
            // Only the first master password entry is used, and an empty list throws
            // IndexOutOfBoundsException.
            curMPBean = response.getData().getMasterpassword().get(0);
            processMasterpasswordBean(context, curMPBean, CompareMasterpassword);
            // The sync time is recorded only after the settings and the master password have been
            // stored.
            AccountStatusHelper.setSyncTime(context);

            FcmAnalytics.sendUserLicenseAnalytics(context);
            FcmAnalytics.sendUserDataAnalytics(context);

        } else if (response != null && TextUtils.equals(response.getReturncode(), "94010001")) {
            Log.info("Session Expired, force sign out.");
            Intent intent = new Intent(context, SessionExpiredActivity.class);
            // NEW_TASK is required when an activity is started from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void processCheckAccountResponse(Context context, CheckAccountResponse checkAccountResponse) {

        // Any code other than "0" leaves state unchanged.
        if (checkAccountResponse.getReturncode().equals("0")) {
            CommonUtils.initDecryptionMap();

            // nullCheck turns null into "", so the emptiness test below covers both cases.
            String ci = nullCheck(checkAccountResponse.getCi_session());
            Log.print_sensitive_data("processCheckAccountResponse: ci_session=" + ci);

            if (!TextUtils.isEmpty(ci)) {
                // The session is kept in memory and also persisted. When the value is empty, the
                // previous session stays in place.
                EnvProperty.CI_SESSION = ci;
                AccountStatusHelper.setCISession(context, EnvProperty.CI_SESSION);
                Log.debug("processCheckAccountResponse: Obtained CI_SESSION.");
            } else {
                Log.error("processCheckAccountResponse: Can't get CI_SESSION Somehow.");
            }

            // Stores the boolean as a string such as "true", then reads it back into MIGRATION so
            // memory matches storage.
            AccountStatusHelper.setNeedMigration(context, String.valueOf(checkAccountResponse.getData().isNeed_migration()));
            EnvProperty.MIGRATION = AccountStatusHelper.getNeedMigration(context);

            // Starts only after the session has been stored.
            DWMHelper.getInstance().getMyAccountMonitorsAsync(context);
        }
    }

    public static void processMasterpasswordBean(Context context, UserDataResponse.DataBean.MasterpasswordBean mpBean, boolean CompareMasterpassword) {
        boolean bChanged = false;

        if (mpBean != null) {
            String newHint = nullCheck(mpBean.getHint());
            // The hint is stored even when it is empty, which replaces any earlier hint.
            AccountStatusHelper.setMPHint(context, newHint);

            Gson gson = new Gson();
            // The whole bean is serialized, so a change to any field counts as a change, not only
            // a change to the password data.
            String str = gson.toJson(mpBean);

            // Compares against the previous in-memory table before overwriting it. When the table
            // was empty or null, any non-empty JSON counts as changed.
            bChanged = !TextUtils.equals(EnvProperty.MASTERPIN_TABLE, str);
            EnvProperty.MASTERPIN_TABLE = str;
            AccountStatusHelper.setMPtable(context, str);

            if (bChanged) {
                Log.debug("MP Changed?");
                if (CompareMasterpassword) {
                    // Posts only when something subscribes to PwMJobsEvent; otherwise the change
                    // is just logged.
                    if (EventBus.getDefault().hasSubscriberForEvent(PwMJobsEvent.class)) {
                        PwMJobsEvent evnet = new PwMJobsEvent(5501,
                                8002,
                                String.valueOf(49010002),
                                "master password changed");

                        EventBus.getDefault().post(evnet);

                        Log.debug("CODE_MASTERPASSWORDCHANGED post!!");
                    } else {
                        Log.debug("NoSubscriberForEvent(PwMJobsEvent.class).");
                    }
                }
                /* master password table changed: reset the runtime golden key */
                CommonUtils.resetRuntimeGoldenKey(context);
            }

        } else {
            Log.error("null MasterpasswordBean!!");
        }
    }

    /**
     * Only logs each passcard as JSON; nothing is stored, and the context is not used.
     */
    public static void processPasscards(Context context, List<UserDataResponse.DataBean.PasscardBean> passcardBeanList) {
        Gson gson = new Gson();
        String res;
        for (UserDataResponse.DataBean.PasscardBean bean : passcardBeanList) {
            res = gson.toJson(bean);
            Log.print_sensitive_data(res);
        }
    }

    public static void processSecurenotes(Context context, List<UserDataResponse.DataBean.SecurenoteBean> secureNoteBeanList) {
        Gson gson = new Gson();
        String res;
        // Counts notes per category; for example, categories 1, 1 and 3 give {1=2, 3=1}.
        Map<Integer, Integer> map = new HashMap<>();

        for (UserDataResponse.DataBean.SecurenoteBean bean : secureNoteBeanList) {
            res = gson.toJson(bean);
            Log.print_sensitive_data(res);

            int cat = bean.getCategory();
            Integer count = map.get(cat);
            // The first note in a category stores 1, and each later note adds 1.
            map.put(cat, (count == null) ? 1 : count + 1);
        }
        Log.debug("map:" + gson.toJson(map));
    }

    public static void processSettingsBean(Context context, UserDataResponse.DataBean.SettingsBean settingsBean) {
        if (settingsBean != null) {
            // ACCOUNT_PREF holds only the user name here; the other values go through
            // AccountStatusHelper.
            SharedPreferences preference = context.getSharedPreferences("ACCOUNT_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            //----user name----------------------------------------------------------------------------
            editor.putString("USER_NAME", "   " + nullCheck(settingsBean.getUser_name()));
            //----user license-------------------------------------------------------------------------
            UserDataResponse.DataBean.SettingsBean.UserLicenseBean userLicenseBean = settingsBean.getUser_license();
            if (userLicenseBean != null) {

                //----user license->account authentication------------------------------------------
                UserDataResponse.DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean accountAuthBean = userLicenseBean.getAccountAuthentication();
                if (accountAuthBean != null) {

                    Gson gson = new Gson();
                    String aAuthStr = gson.toJson(accountAuthBean);
                    Log.debug(aAuthStr);
                    AccountStatusHelper.setAccountAuthenticationBean(context, accountAuthBean);

                } else {
                    Log.error("null UserLicenseBean");
                }
                //----user license->license info------------------------------------------
                UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = userLicenseBean.getLicenseInfo();
                if (licenseInfoBean != null) {

                    AccountStatusHelper.setLicenseInfoBean(context, licenseInfoBean);
                }

                //----user license->account info------------------------------------------
                UserDataResponse.DataBean.SettingsBean.UserLicenseBean.AccountInfoBean accountInfoBean = userLicenseBean.getAccountInfo();
                if (accountInfoBean != null) {

                    Gson gson = new Gson();
                    String aInfoStr = gson.toJson(accountInfoBean);
                    Log.debug(aInfoStr);
                    AccountStatusHelper.setAccountInfo(context, accountInfoBean);
                } else {
                    Log.error("null AccountInfoBean");
                }
            } else {
                Log.error("null UserLicenseBean");
            }
            //----subscription info--------------------------------------------------------------------
            UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean subInfoBean = settingsBean.getSubscription_info();
            if (subInfoBean != null) {

                Gson gson = new Gson();
                String subInfoStr = gson.toJson(subInfoBean);
                Log.debug(subInfoStr);
                AccountStatusHelper.setSubscriptionInfoBean(context, subInfoBean);
            } else {
                Log.error("null SubscriptionInfoBean");
            }
            //----------------------------------------------------------------------------------------
            if (!AccountStatusHelper.isEditedSort(context)) {
                AccountStatusHelper.setPasswordSortFromSettings(context, settingsBean.getSorting());
                AccountStatusHelper.setSecureNoteSortByFromSettings(context, settingsBean.getNote_sorting());
            }
            //----------------------------------------------------------------------------------------
            editor.commit();

            // Posted only after all settings are saved, so subscribers see the new values.
            FcmEvent event = new FcmEvent(8451, context);
            EventBus.getDefault().post(event);

        } else {
            Log.error("null settingsBean!!");
        }
    }

    public static void processSettingsResponse(Context context, SettingsResponse settingsResponse) {
        if (settingsResponse.getReturncode().equals("0")) {
            // A return code other than "0" leaves the settings untouched.
            processSettingsBean(context, settingsResponse.getData());
        }
    }

    /**
     * Maps both null and "" to "" and returns any other string unchanged; for example, " " stays "
     * ".
     */
    public static String nullCheck(String str) {
        return (!TextUtils.isEmpty(str)) ? str : "";
    }
}

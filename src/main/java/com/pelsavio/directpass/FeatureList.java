/*
 * Holds static feature flags and decides which parts of the account screens to show, based on the
 * account state that AccountStatusHelper reports for a Context. It also picks server addresses for
 * the current release stage. Each address getter first calls getProcessStage, which reads the
 * "process_stage" string resource into the shared static mProcessStage. It then looks up a
 * stage-specific string resource and passes the result through EnvProperty.url. The
 * testing-account getters share mScenarioType, so the name getter must run before the password
 * getter.
 */
package com.pelsavio.directpass;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * This file contains some flag definitions of feature.
 */
public class FeatureList {
    private static final String LOG_TAG = "FeatureList";
    /**
     * Debug switch; nothing in this class reads it, and logging below happens regardless.
     */
    public static final boolean DBG = false;
    
    /**
     * Case-insensitive spellings accepted in the "process_stage" resource; getProcessStage maps
     * each one to the STAGE_ number below.
     */
    public static final String PROCESS_STAGE_DEV = "dev";
    public static final String PROCESS_STAGE_ALPHA = "alpha";
    public static final String PROCESS_STAGE_BETA = "beta";
    public static final String PROCESS_STAGE_PRODUCTION = "production";
    public static final int STAGE_DEV = 1;
    public static final int STAGE_ALPHA = 2;
    public static final int STAGE_BETA = 3;
    public static final int STAGE_PRODUCTION = 4;

    /**
     * Shared, public and mutable: getProcessStage overwrites it on every address lookup. It keeps
     * its previous value, starting at STAGE_ALPHA, when the resource text matches none of the four
     * stage names.
     */
    public static int mProcessStage = STAGE_ALPHA;

    public static final boolean FEATURE_USE_CESSPAPI_1_3 = true;
    public static final boolean FEATURE_FAKE_CESSPAPI = false;

    private static final int SCENARIO_TYPE_RETAIL_LITE = 1;
    private static final int SCENARIO_TYPE_RETAIL_FULL = 2;
    private static final int SCENARIO_TYPE_RETAIL_FULL_EXPIRED = 3;
    private static final int SCENARIO_TYPE_CESSP_TRIAL = 4;
    private static final int SCENARIO_TYPE_CESSP_GRACE_PERIOND_NO_AK = 5;
    private static final int SCENARIO_TYPE_CESSP_TRIAL_EXPIRED = 6;
    /**
     * Starts at 0, which matches no SCENARIO_TYPE_ case, until getTestingAccountName assigns it.
     */
    private static int mScenarioType;

    public static String getTestingAccountName() {
        String strAccountName = "";

        // Hard-wired on every call, so the switch always takes the CESSP_TRIAL_EXPIRED branch;
        // changing the scenario means editing this assignment.
        mScenarioType = SCENARIO_TYPE_CESSP_TRIAL_EXPIRED;

        switch (mScenarioType) {
            case SCENARIO_TYPE_RETAIL_LITE:
                strAccountName = "qa.user1@mail.example";
                break;
            case SCENARIO_TYPE_RETAIL_FULL:
                strAccountName = "qa.user4@mail.example";
                break;
            case SCENARIO_TYPE_RETAIL_FULL_EXPIRED:
                strAccountName = "qa.user5@mail.example";
                break;
            case SCENARIO_TYPE_CESSP_TRIAL:
                strAccountName = "qa.user6@mail.example";
                break;
            case SCENARIO_TYPE_CESSP_GRACE_PERIOND_NO_AK:
                strAccountName = "qa.user9@mail.example";
                break;
            case SCENARIO_TYPE_CESSP_TRIAL_EXPIRED:
                strAccountName = "qa.user10@mail.example";
                break;
            default:
                strAccountName = "qa.default@mail.example";
                break;
        }
        return strAccountName;
    }

    /**
     * Reads mScenarioType without setting it. If this runs before getTestingAccountName, the value
     * is still 0 and the default branch is used.
     */
    public static String getTestingAccountPwd() {
        String strAccountPwd = "";

        switch (mScenarioType) {
            case SCENARIO_TYPE_RETAIL_LITE:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            case SCENARIO_TYPE_RETAIL_FULL:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            case SCENARIO_TYPE_RETAIL_FULL_EXPIRED:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            case SCENARIO_TYPE_CESSP_TRIAL:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            case SCENARIO_TYPE_CESSP_GRACE_PERIOND_NO_AK:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            case SCENARIO_TYPE_CESSP_TRIAL_EXPIRED:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
            default:
                strAccountPwd = "<TEST_ACCOUNT_PASSWORD>";
                break;
        }
        return strAccountPwd;
    }

    public static boolean isNeededToShowExpiredDate(boolean isGooglePlayVersion, Context context) {
        // Defaults to showing the date. Only the non-CESSP, non-(BBY_FULL and auto-renew) path
        // below can clear it.
        boolean result = true;

        // CESSP accounts and auto-renewed BBY full accounts always show the expired date
        if (!AccountStatusHelper.getChannelInfo(context).equalsIgnoreCase("CESSP")
                && !((AccountStatusHelper.getServiceID(context) == AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL)
                        && AccountStatusHelper.isAutoRenewAccount(context))) {
            // In that path the first match wins. For example, a subscribed, unexpired, full
            // account with isGooglePlayVersion false reaches the second branch and gets false. An
            // expired account that is not auto-renew falls through every branch and keeps true.
            if (isGooglePlayVersion) {
                result = false;
            } else if (AccountStatusHelper.isSubscribedAccount(context)
                    && !AccountStatusHelper.isLicenseExpired(context)
                    && AccountStatusHelper.isFullVersion(context)) {
                result = false;
            } else if (AccountStatusHelper.isAutoRenewAccount(context)) {
                result = false;
            }
        }

        // Logged on every call, whether or not DBG is set.
        Log.d(LOG_TAG, "isNeededToShowExpiredDate(" + result);

        return result;
    }

    /**
     * Always returns false, and the context is not consulted.
     */
    public static boolean isNeededToShowBuyNow(Context context) {
        boolean result = false;

        return result;
    }

    public static boolean isNeededToShowInputAK(Context context) {
        boolean result = false;

        // These three values are fetched before the BBY_FULL check, so the helper is queried even
        // when that check returns early.
        boolean isCESSPVersion = AccountStatusHelper.getChannelInfo(context).equalsIgnoreCase(
                "CESSP");
        boolean isFullVersion = AccountStatusHelper.isFullVersion(context);
        boolean isAutoRenew = AccountStatusHelper.isAutoRenewAccount(context);
        // BBY_FULL accounts are decided here alone, and the channel and version rules below are
        // skipped. The result is true only when the license is expired and promotion is allowed.
        if (AccountStatusHelper.getServiceID(context) == AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL) {
            if (AccountStatusHelper.isLicenseExpired(context) && AccountStatusHelper.isAllowPromote(context)) {
                result = true;
            }
            return result;
        }
        
        // CESSP channel shows input for any account that is not the full version. Other channels
        // show it unless the account auto-renews. For example, a non-CESSP, non-auto-renew account
        // returns true.
        if (isCESSPVersion) {
            result = isFullVersion ? false : true;
        } else {
            if (isAutoRenew) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /*
     * This method determines whether this device is a tablet or not.
     */
    public static boolean isThisTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static String getAUAddrByConfig(Context context) {
        String auAddress = "";

        // Re-reads the stage resource on every call, so a changed "process_stage" value takes
        // effect at the next lookup.
        int result = FeatureList.getProcessStage(context);

        switch (result) {
            case FeatureList.STAGE_DEV:
            {
                auAddress = context.getString(context.getResources().getIdentifier("au_address_dev",
                        "string", context.getPackageName()));
            }
                break;
            // The alpha stage resolves the same "au_address_dev" resource as dev, so those two
            // stages get one address.
            case FeatureList.STAGE_ALPHA:
            {
                auAddress = context.getString(context.getResources().getIdentifier("au_address_dev",
                        "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_BETA:
            {
                auAddress = context.getString(context.getResources().getIdentifier("au_address_beta",
                        "string", context.getPackageName()));
            }
                break;
            // Production uses a fixed string literal instead of a resource, so changing it needs a
            // code edit.
            case FeatureList.STAGE_PRODUCTION:
            {
                auAddress = "https://homesafety-p.activeupdate.pelsavio.co.jp/activeupdate/japan";
            }
                break;
        }

        // If mProcessStage was set externally to a number outside 1 to 4, no case matches and an
        // empty string is passed to EnvProperty.url.
        return EnvProperty.url(auAddress);
    }

    /**
     * Follows the same stage-to-resource pattern as getForgetPwdServiceAddress and
     * getUniserviceFdn: one "<name>_<stage>" string resource per stage, all four read from
     * resources.
     */
    public static String getAccountServiceAddress(Context context) {
        String accountSvcAddr = "";

        int result = FeatureList.getProcessStage(context);

        switch (result) {
            case FeatureList.STAGE_DEV:
            {
                // getIdentifier returns 0 when the named resource does not exist, and getString
                // then fails; so each stage-named resource must be defined in the package.
                accountSvcAddr = context.getString(context.getResources().getIdentifier(
                        "account_service_dev", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_ALPHA:
            {
                accountSvcAddr = context.getString(context.getResources().getIdentifier(
                        "account_service_alpha", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_BETA:
            {
                accountSvcAddr = context.getString(context.getResources().getIdentifier(
                        "account_service_beta", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_PRODUCTION:
            {
                accountSvcAddr = context.getString(context.getResources().getIdentifier(
                        "account_service_production", "string", context.getPackageName()));
            }
                break;
        }

        return EnvProperty.url(accountSvcAddr);
    }

    public static String getForgetPwdServiceAddress(Context context) {
        String resetPwdAddr = "";

        int result = FeatureList.getProcessStage(context);

        switch (result) {
            case FeatureList.STAGE_DEV:
            {
                resetPwdAddr = context.getString(context.getResources().getIdentifier(
                        "forgetpwd_service_dev", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_ALPHA:
            {
                resetPwdAddr = context.getString(context.getResources().getIdentifier(
                        "forgetpwd_service_alpha", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_BETA:
            {
                resetPwdAddr = context.getString(context.getResources().getIdentifier(
                        "forgetpwd_service_beta", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_PRODUCTION:
            {
                resetPwdAddr = context.getString(context.getResources().getIdentifier(
                        "forgetpwd_service_production", "string", context.getPackageName()));
            }
                break;
        }

        return EnvProperty.url(resetPwdAddr);
    }

    /**
     * Besides returning the stage, this updates the shared mProcessStage. An unrecognized resource
     * value therefore reuses whatever stage was last stored.
     */
    private static int getProcessStage(Context context) {
        // The resource is located by name at run time, so a missing "process_stage" entry surfaces
        // here, not at build time.
        String processStage = context.getString(context.getResources().getIdentifier("process_stage",
                "string", context.getPackageName()));
        if (processStage.equalsIgnoreCase(PROCESS_STAGE_DEV)) {
            mProcessStage = STAGE_DEV;
        } else if (processStage.equalsIgnoreCase(PROCESS_STAGE_ALPHA)) {
            mProcessStage = STAGE_ALPHA;
        } else if (processStage.equalsIgnoreCase(PROCESS_STAGE_BETA)) {
            mProcessStage = STAGE_BETA;
        } else if (processStage.equalsIgnoreCase(PROCESS_STAGE_PRODUCTION)) {
            mProcessStage = STAGE_PRODUCTION;
        }
        return mProcessStage;
    }

    public static String getUniserviceFdn(Context context) {
        String returnVal = "";
        int result = FeatureList.getProcessStage(context);

        switch (result) {
            case FeatureList.STAGE_DEV:
            {
                returnVal = context.getString(context.getResources().getIdentifier(
                        "api_address_for_uniservice_dev", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_ALPHA:
            {
                returnVal = context.getString(context.getResources().getIdentifier(
                        "api_address_for_uniservice_alpha", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_BETA:
            {
                returnVal = context.getString(context.getResources().getIdentifier(
                        "api_address_for_uniservice_beta", "string", context.getPackageName()));
            }
                break;
            case FeatureList.STAGE_PRODUCTION:
            {
                returnVal = context.getString(context.getResources().getIdentifier(
                        "api_address_for_uniservice_production", "string", context.getPackageName()));
            }
                break;
        }

        return EnvProperty.url(returnVal);
    }

}

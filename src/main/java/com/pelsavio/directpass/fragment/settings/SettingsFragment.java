/*
 * Builds the app's settings list from R.xml.preferences and keeps it in step with the account,
 * license and device state read through AccountStatusHelper and the DWM helpers. onCreate reads
 * the CESSP flag, loads the XML and creates the shared click listener. It then fills items once
 * through loadAccountInfo, initApplication and initAboutHelp, and runs refreshUI, which rewrites
 * the state-dependent items and runs again on the REFRESH broadcast and on a BooleanEvent refresh.
 * Item clicks go through one listener that maps the item's key to a PREF_* request code and hands
 * it to the host activity through SettingListener; the fingerprint, screenshot and data-leak
 * switches are flipped and stored locally instead. The broadcast receiver and the EventBus
 * registration made during creation are released in onDestroy.
 */
package com.pelsavio.directpass.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The host activity must implement SettingListener, which onStart checks by casting. It receives
 * one PREF_* request code for each click that the shared listener maps.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final Logger Log = LoggerFactory.getLogger(SettingsFragment.class);

    /**
     * Broadcast action that makes the receiver registered in onCreate run refreshUI and redraw the
     * list. The registration lasts until onDestroy.
     */
    public static final String REFRESH = "com.pelsavio.intent.action.settingsrefresh";
    /**
     * Request codes passed to SettingListener.onPreferenceClick. The click listener maps each
     * known key to one of these, and uses -1 for clicks that produce no callback.
     */
    public static final int PREF_CHANGE_MASTER_PWD = 1;
    public static final int PREF_SYNC_NOW = 2;
    public static final int PREF_ABOUT = 3;
    public static final int PREF_HELP = 4;
    public static final int PREF_DEBUG = 5;
    public static final int PREF_MUP_ACCOUNT = 6;
    public static final int PREF_LICENSE_AGREEMENT = 7;
    public static final int PREF_SIGN_OUT = 8;
    public static final int PREF_PURCHASE = 9;
    public static final int PREF_LOCK_LEVEL = 10;
    public static final int PREF_PURCHASE_2 = 11;
    public static final int PREF_LICENSE_TYPE = 12;
    public static final int PREF_FORM_FILLING_TYPE = 13;
    public static final int PREF_SUBSCRIPTION_DETAILS = 14;
    public static final int PREF_GIVE_FEEDBACK = 15;
    public static final int PREF_LOCK_NOW = 16;
    public static final int PREF_TRIAL_SIGNIN = 17;
    public static final int PREF_ID_SECURITY_SETTING = 18;
    public static final int PREF_MANAGE_2FA = 19;
    public static final int PREF_MANAGE_SUBSCRIPTION = 20;

    /**
     * Set by casting the activity in onStart and cleared in onDetach. The click listener calls it
     * whenever a key maps to a request code other than -1.
     */
    private SettingListener mCallback;
    private PreferenceManager mPreferenceManager;
    private CustomTwoLinePreference mClearClipboardPreference;
    private CustomTwoLinePreference mFingerprintPreference;
    private CustomTwoLinePreference mFloatingPreference;
    private CustomTwoLinePreference mSecureScreenPreference;
    private CustomTwoLinePreference mFormFillingPreference;
    private CustomTwoLinePreference mAutoLockTimePreference;
    private CustomNotificationPreference mNotificationPreference;
    /**
     * Labels from R.array.security_auto_lock_time, read in onCreate. addLockTimePreference uses
     * index 5 as its default summary and indexes by modes 1 to 7, so the array needs at least
     * eight entries.
     */
    private String[] mLockLevel;
    private String currentIAPSkuName = "";
    private CustomTwoLinePreference mDriveUploadPreference;
    private DataLeakCheckingPreference mDataLeakCheckingPreference;
    /**
     * Holds the result of removePreference for the fingerprint item. On API levels below M it
     * keeps later refreshes from removing the item a second time.
     */
    private boolean mFingerprintRemoved = false;
    private boolean mFloatingRemoved = false;
    private boolean mIsUnbindService = false;
    private CustomTwoLinePreference mAllowScreenshotsPreference;
    /**
     * Remaining-days limit for showing the purchase item as a renew offer on a non-subscription
     * RETAIL_FULL license. For example, 30 days left shows the offer and 31 days hides it.
     */
    private static final int DAYS_ENABLE_RENEW_BUTTON = 30;
    private BroadcastReceiver mReceiver;
    /**
     * One click handler shared by all configured items. setupEventListener creates it, onDetach
     * clears it, and the next onStart creates it again.
     */
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener;
    /**
     * Read once in onCreate, before any item is filled. loadAccountInfo uses it to choose the
     * CESSP license title and to hide the license item in the default duration case.
     */
    private boolean isCESSP = false;

    /**
     * Fills the license-type and subscription-details items from the license state, then refreshes
     * the purchase items through initPurchaseItem. It runs from onCreate and at the end of every
     * refreshUI, so it first resets titles, summaries and the details item's visibility before
     * branching. If either item is missing, it logs and returns before the purchase items are
     * touched.
     */
    private void loadAccountInfo(Context context) {
        CustomTwoLinePreference license_type = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_license_type");

        if (null == license_type) {
            Log.error("loadAccountInfo(): failed to load account info item.");
            return;
        } else {
            license_type.setContentDescription("txt_setting_license_type");
            license_type.setTitle(R.string.setting_license_type);
            license_type.setSummary(getString(R.string.setting_license_type_msg));
        }

        //initiate subscription_info
        CustomTwoLinePreference subscription_info = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_subscription_details");
        if (null == subscription_info) {
            Log.error("loadAccountInfo(): failed to load sunscription info item.");
            return;
        } else {
            // Hidden by default. Only the QUARTERLY case and the isGMOVewsion branches of MONTHLY
            // and YEARLY make it visible again.
            subscription_info.setVisible(false);
            subscription_info.setSummary(getString(R.string.setting_subscription_summary));
            subscription_info.setOnPreferenceClickListener(mOnPreferenceClickListener);

        }

        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean subscriptionInfoBean = AccountStatusHelper.getSubscriptionInfoBean(context);

        // License states are tested in the order free, premium, expired. A state that matches none
        // of them keeps the default title and summary set above.
        if (AccountStatusHelper.isLicenseFree(context)) {
            license_type.setTitle(getString(R.string.setting_license_type_title_free));
            license_type.setSummary("");
            // Local mode replaces the free title with the trial title. The summary becomes the
            // validity text, a space, then the due date string.
            if (AccountStatusHelper.isLocalMode(context)) {

                license_type.setTitle(getString(R.string.setting_license_type_title_trial));
                license_type.setSummary(getString(R.string.setting_license_type_message_trial_valid)+" "+AccountStatusHelper.getDueDateString());
            }

        } else if (AccountStatusHelper.isLicensePremium(context)) {
            String expires = subscriptionInfoBean.getExpires().trim();
            // Remaining days arrive as a string; Integer.parseInt throws NumberFormatException on
            // an empty or non-numeric value.
            int remain_days = Integer.parseInt(subscriptionInfoBean.getRemain_days());
            boolean isAutoRenew = AccountStatusHelper.isAutoRenewAccount(context);
            // isActive is true only when remaining days are zero or more, the account does not
            // auto-renew and an expiry is present. For example, 0 days, no auto-renew and an
            // expiry give true, while -1 days gives false. It is read only by the service check
            // after the switch.
            boolean isActive = remain_days >= 0 && !isAutoRenew && !TextUtils.isEmpty(expires);
            boolean isGMOVewsion = AccountStatusHelper.isGMOVewsion(context);
            // MONTHLY and YEARLY follow the same pattern. The CESSP flag wins first and breaks out
            // early; otherwise isGMOVewsion picks between two string sets, and only the GMO branch
            // shows the subscription-details item.
            switch (AccountStatusHelper.getLicenseDuration(context)) {
                case QUARTERLY:
                    // QUARTERLY keeps the generic license-type title set at the top, and shows the
                    // subscription-details item.
                    license_type.setSummary(getString(R.string.setting_license_type_message_trial_valid));
                    subscription_info.setVisible(true);
                    break;
                case MONTHLY:
                    if (isCESSP) {
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_cessp));
                        break;
                    }
                    if(isGMOVewsion){
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_monthly_gmo));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_gmo));
                        subscription_info.setVisible(true);
                    }else{
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_monthly_store));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_store));
                    }



                    break;
                case YEARLY:
                    if (isCESSP) {
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_cessp));
                        break;
                    }
                    if(isGMOVewsion){
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_yearly_gmo));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_gmo));
                        subscription_info.setVisible(true);
                    }else{
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_yearly_store));
                        license_type.setSummary(getString(R.string.setting_license_type_summary_subscription_store));
                    }

                    break;
                case ONE_TIME_PURCHASE:
                    if (isCESSP) {
                        license_type.setTitle(getString(R.string.setting_license_type_title_subscription_cessp));
                    } else {
                        license_type.setTitle(getString(R.string.setting_license_type_title_full));
                    }

                    // With an expiry, the summary is the validity text followed directly by the
                    // expiry, with no separating space, unlike the trial summary above.
                    if (!TextUtils.isEmpty(expires)) {
                        license_type.setSummary(getString(R.string.setting_license_type_message_trial_valid) + expires);

                    } else {
                        license_type.setSummary(getString(R.string.setting_license_type_summary_full_Activate));
                    }
                    break;
                default:
                    // Any other duration clears the summary, and for CESSP accounts hides the
                    // license item completely.
                    license_type.setSummary("");
                    if (isCESSP) {
                        license_type.setVisible(false);
                    }
                    break;
            }
            // Runs after the switch, so for this service ID it overrides whatever the duration
            // case set, hiding the license item whenever isActive is false.
            if ((AccountStatusHelper.getServiceID(context) == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL)) {
                if (isActive == false) {
                    license_type.setVisible(false);
                }
            }

        } else if (AccountStatusHelper.isLicenseExpired(context)) {
            license_type.setTitle(getString(R.string.setting_license_type_title_expired));
            // An expired license shows the validity text followed directly by the trimmed expiry
            // from the subscription info.
            license_type.setSummary(getString(R.string.setting_license_type_message_trial_valid) + subscriptionInfoBean.getExpires().trim());
        }
        // The purchase items are refreshed only here, so they update only when both account items
        // were found above.
        initPurchaseItem(getContext());
        // Set after the branches, so the license item is clickable even when a branch hid it or
        // changed its text.
        license_type.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * Sets accessibility descriptions, arrows and the shared listener on the about, help, feedback
     * and troubleshooting items once, during onCreate. refreshUI later rewrites their titles and
     * summaries. The test-parameter category is hidden when the XML defines it.
     */
    private void initAboutHelp() {

        // About
        final CustomTwoLinePreference about = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_about");
        about.setContentDescription("btn_setting_about");
        about.setTitle(getString(R.string.setting_about));
        about.setArrawEnable(true);
        about.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Help
        final CustomTwoLinePreference help = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_help");
        help.setContentDescription("btn_setting_help");
        help.setTitle(getString(R.string.setting_online_help));
        help.setArrawEnable(true);
        help.setOnPreferenceClickListener(mOnPreferenceClickListener);

        //Give Feedback
        final CustomTwoLinePreference feedback = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_give_feedback");
        feedback.setContentDescription("btn_setting_give_feedback");
        feedback.setTitle(getString(R.string.sidebar_feedback));
        feedback.setArrawEnable(true);
        feedback.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Debug
        final CustomTwoLinePreference debug = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_debug");
        debug.setContentDescription("btn_setting_send_troubshooting_logs");
        debug.setTitle(getString(R.string.setting_troubleshooting));
        debug.setSummary(getString(R.string.setting_troubleshooting_collected));
        debug.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Hide the testing parameters
        final PreferenceCategory testing_params = (PreferenceCategory) findPreference("pref_category_test_param");
        if (null != testing_params) {
            testing_params.setVisible(false);
        }

    }

    /**
     * Decides the visibility and wording of three account items: purchase (buy now or renew),
     * purchase_2 (activation key or subscription) and manage subscription. Both purchase items are
     * first made visible with the generic purchase text. Then the service ID, license duration,
     * auto-renew flag and license state hide or reword them.
     */
    private void initPurchaseItem(Context context) {
        // Upgrade Now
        final CustomTwoLinePreference purchase = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_purchase_option");
        purchase.setContentDescription("btn_setting_buy_now");
        purchase.showBottomLine(true);
        purchase.setTitle(getString(R.string.setting_purchase_option));
        purchase.setSummary(getString(R.string.setting_purchase_option_msg));
        purchase.setOnPreferenceClickListener(mOnPreferenceClickListener);

        final CustomTwoLinePreference purchase_2 = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_purchase_option_2");
        purchase_2.setContentDescription("btn_setting_ak");
        purchase_2.setTitle(getString(R.string.setting_purchase_option));
        purchase_2.setSummary(getString(R.string.setting_purchase_option_msg));
        purchase_2.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // A non-empty subscription SKU name is the only thing that shows the manage-subscription
        // item; otherwise the item is hidden.
        String GoogleSku = AccountStatusHelper.getSubscriptionSkuName(context);
        CustomTwoLinePreference manageSubscription = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_account_manage_subscription");
        if (!TextUtils.isEmpty(GoogleSku)) {
            manageSubscription.setTitle(getString(R.string.setting_manage_subscription));
            manageSubscription.setSummary(getString(R.string.setting_manage_subscription_msg));
            manageSubscription.setOnPreferenceClickListener(mOnPreferenceClickListener);
        } else {
            manageSubscription.setVisible(false);
        }
        // Both entries are reset to visible on every run, so a hide from an earlier refresh does
        // not carry over once the account state changes.
        purchase.setVisible(true);
        purchase_2.setVisible(true);

        UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean subscriptionInfoBean = AccountStatusHelper.getSubscriptionInfoBean(getContext());
        AccountStatusHelper.LIC_DURATION duration = AccountStatusHelper.getLicenseDuration(context);
        boolean isAutoRenew = AccountStatusHelper.isAutoRenewAccount(getContext());
        // Only MONTHLY and YEARLY count as subscriptions here; QUARTERLY does not.
        boolean isSubscription = duration == AccountStatusHelper.LIC_DURATION.MONTHLY || duration == AccountStatusHelper.LIC_DURATION.YEARLY;
        AccountStatusHelper.LIC_SERVICE_ID serviceID = AccountStatusHelper.getServiceID(context);

        // 1. purchase: buy now / renew entry
        if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_TRIAL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL) {
            // These four service IDs never show the buy-now or renew entry.
            purchase.setVisible(false);
        } else if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.RETAIL_FULL) {
            // For RETAIL_FULL the entry survives only as a renew offer. The license must not be a
            // subscription, not matched by isGoogleSubscriptionLicense, have at most
            // DAYS_ENABLE_RENEW_BUTTON days left, and not be an Sss license. For example, 12 days
            // left on a one-time license shows "renew now", while 45 days hides the entry.
            if (isSubscription) {
                purchase.setVisible(false);
            } else {
                if (AccountStatusHelper.isGoogleSubscriptionLicense(context)) {
                    purchase.setVisible(false);
                } else {
                    // Integer.valueOf parses the same remaining-days string as loadAccountInfo and
                    // throws NumberFormatException on a non-numeric value.
                    if (Integer.valueOf(subscriptionInfoBean.getRemain_days()) <= DAYS_ENABLE_RENEW_BUTTON) {
                        if (AccountStatusHelper.isSssLicense(requireContext())) {
                            purchase.setVisible(false);
                        } else {
                            purchase.setTitle(R.string.account_renew_now);
                            purchase.setSummary(R.string.account_renew_msg);
                        }
                    } else {
                        purchase.setVisible(false);
                    }
                }
            }
        } else {
            // Every other service ID gets a buy-now entry. Local mode drops its bottom line and
            // switches to the local-mode message.
            if (AccountStatusHelper.isLocalMode(getContext())) {
                purchase.showBottomLine(false);
            }
            purchase.setTitle(R.string.account_buynow);
            purchase.setSummary(AccountStatusHelper.isLocalMode(context) ? R.string.account_buynow_msg_localmode : R.string.account_buynow_msg);
        }

        // 2. purchase_2: activation key entry
        if (!isAutoRenew && (AccountStatusHelper.isSssLicense(requireContext()) ? false : subscriptionInfoBean.isShow_ak())
                && serviceID != AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL
                && !AccountStatusHelper.isLocalMode(getActivity())) {
            // Reached only when the account does not auto-renew and the subscription info allows
            // an activation key. That permission is always false for an Sss license, the service
            // must not be BBY_FULL, and the app must not be in local mode; otherwise the outer
            // else hides the entry. CESSP service IDs get the activate text with the
            // cancel-auto-renew message whatever the license state.
            if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL
                    || serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_TRIAL) {
                purchase_2.setTitle(R.string.account_activate_now);
                purchase_2.setSummary(R.string.account_activate_now_cancel_auto_renew_msg);
            } else {
                // Free licenses are offered activation with the CESSP activation message.
                if (AccountStatusHelper.isLicenseFree(context)) {
                    purchase_2.setTitle(R.string.account_activate_now);
                    purchase_2.setSummary(R.string.account_activate_now_cessp_msg);
                } else {
                    // A license that is neither free, premium nor expired keeps the generic
                    // purchase text set at the start.
                    if (AccountStatusHelper.isLicensePremium(context)) {
                        purchase_2.setTitle(R.string.account_activate_now);
                        // Premium MONTHLY and YEARLY licenses hide the entry. Other durations also
                        // hide it when isGoogleSubscriptionLicense is true; otherwise they show
                        // the activate message.
                        switch (duration) {
                            case MONTHLY:
                            case YEARLY:
                                purchase_2.setVisible(false);
                                break;
                            default:
                                if (AccountStatusHelper.isGoogleSubscriptionLicense(context)) {
                                    purchase_2.setVisible(false);
                                } else {
                                    purchase_2.setSummary(R.string.account_activate_now_msg);
                                }
                                break;
                        }

                    } else if (AccountStatusHelper.isLicenseExpired(context)) {
                        purchase_2.setTitle(R.string.account_activate_now);
                        purchase_2.setSummary(R.string.account_activate_now_msg);

                        // An expired license of any periodic duration, QUARTERLY included, gets
                        // the subscription entry instead of the activate text set just above.
                        if (duration == AccountStatusHelper.LIC_DURATION.MONTHLY
                                || duration == AccountStatusHelper.LIC_DURATION.QUARTERLY || duration == AccountStatusHelper.LIC_DURATION.YEARLY) {
                            purchase_2.setTitle(R.string.setting_subscription);
                            purchase_2.setSummary(R.string.setting_subscription_summary);
                        }
                    }
                }
            }

        } else {
            purchase_2.setVisible(false);
        }

    }

    /**
     * Configures the master-password, auto-lock, notification and lock-now items once, during
     * onCreate. It caches the notification item for refreshNotificationPreference.
     */
    private void initApplication(Context context) {

        // Change Master PIN/Password
        final CustomTwoLinePreference changeMasterPwd = (CustomTwoLinePreference) mPreferenceManager.findPreference("change_master_pwd");
        changeMasterPwd.setContentDescription("btn_setting_change_pin");
        changeMasterPwd.showBottomLine(false);
        changeMasterPwd.setTitle(getString(R.string.setting_tag_change_master_password));
        changeMasterPwd.setArrawEnable(true);
        changeMasterPwd.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Auto Lock Time
        final CustomTwoLinePreference autoLockTime = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_auto_lock");
        autoLockTime.setContentDescription("btn_setting_auto_lock");
        autoLockTime.setTitle(getString(R.string.setting_auto_lock));
        autoLockTime.setSummary(getString(R.string.setting_auto_lock_title_low));
        // Session control 1 selects the high summary and 0 the low one; any other value keeps the
        // low default. During onCreate, refreshUI runs afterwards, and its addLockTimePreference
        // replaces this summary with the auto-lock mode text.
        if (AccountStatusHelper.getSessionControl(context) == 1) {
            autoLockTime.setSummary(getString(R.string.setting_auto_lock_title_high));
        } else if (AccountStatusHelper.getSessionControl(context) == 0) {
            autoLockTime.setSummary(getString(R.string.setting_auto_lock_title_low));
        }
        autoLockTime.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Push Notification
        mNotificationPreference = (CustomNotificationPreference) mPreferenceManager.findPreference("pref_notification");
        if (AccountStatusHelper.isLocalMode(getContext())) {
            mNotificationPreference.showBottomLine(false);
        }
        mNotificationPreference.setTitle(getString(R.string.setting_notification));
        mNotificationPreference.setSummary(getString(R.string.setting_notification_msg));

        // lock now
        final CustomTwoLinePreference lock_now = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_lock_now");
        lock_now.setContentDescription("btn_setting_lock_now");
        lock_now.setSummary(getString(R.string.setting_lock_now_desc));
        lock_now.setOnPreferenceClickListener(mOnPreferenceClickListener);

    }

    // for adding account
    private void addAccountPreference(PreferenceCategory prefCategory) {
        // Configures the account item when present. Its summary is HTML with the account name, a
        // blank line and an underlined description, rendered by Html.fromHtml; for example, an
        // account "user1" gives user1<br><br><u>description</u>. In local mode the item is
        // configured and then removed, so later refreshes find nothing and skip it.
        final CustomTwoLinePreference contactUs = (CustomTwoLinePreference) prefCategory.findPreference("pref_account_email");
        if (null != contactUs) {
            contactUs.setTitle(R.string.setting_account_manage);
            String string = String.format
                    (
                            "%s<br><br><u>%s</u>"
                            , AccountStatusHelper.getAccountInfo(requireContext()).getAccount()
                            , getResources().getString(R.string.settings_account_description_dcn)
                    );
            contactUs.setSummary(Html.fromHtml(string));
            contactUs.setOnPreferenceClickListener(mOnPreferenceClickListener);
            // For local mode.
            if (AccountStatusHelper.isLocalMode(getActivity())) {
                prefCategory.removePreference(contactUs);
            }
        }
    }

    private void addLogoutPreference(PreferenceCategory prefCategory) {
        // Same pattern as the account item: configure the item if the category still holds it,
        // then remove it in local mode.
        final CustomTwoLinePreference prefLogout = (CustomTwoLinePreference) prefCategory.findPreference("pref_account_sign_out");
        if (null != prefLogout) {
            // Sign Out
            prefLogout.setContentDescription("btn_setting_sign_out");
            prefLogout.showBottomLine(false);
            prefLogout.setTitle(getString(R.string.setting_sign_out));
            prefLogout.setOnPreferenceClickListener(mOnPreferenceClickListener);
            if (AccountStatusHelper.isLocalMode(getActivity())) {
                prefCategory.removePreference(prefLogout);
            }
        }
    }

    private void addManage2faPreference(PreferenceCategory pref) {
        // Returns early when the 2FA item is absent, which includes any refresh after local mode
        // has removed it.
        final CustomTwoLinePreference mManage2fa = (CustomTwoLinePreference) pref.findPreference("pref_manage_2fa");
        if (mManage2fa == null) return;
        mManage2fa.setContentDescription("btn_setting_manage_2fa");
        mManage2fa.showBottomLine(true);
        mManage2fa.setTitle(R.string.setting_manage_2fa);
        mManage2fa.setSummary(R.string.setting_manage_2fa_msg);
        mManage2fa.setOnPreferenceClickListener(mOnPreferenceClickListener);
        if (AccountStatusHelper.isLocalMode(getActivity())) {
            pref.removePreference(mManage2fa);
        }
    }

    private void addLoginEntryPreference(PreferenceCategory prefCategory) {
        // Login for trial users
        final CustomTwoLinePreference preferenceSignIn = (CustomTwoLinePreference) prefCategory.findPreference("pref_account_sign_in");
        if (AccountStatusHelper.isLocalMode(getContext())) {
            if (preferenceSignIn != null) {
                preferenceSignIn.setContentDescription("btn_setting_local_sign_in");
                preferenceSignIn.setTitle(getString(R.string.setting_sign_in));
                preferenceSignIn.setSummary(getString(R.string.setting_sign_in_msg));
                preferenceSignIn.setArrawEnable(true);
                preferenceSignIn.setOnPreferenceClickListener(mOnPreferenceClickListener);
            }
        } else {
            if (preferenceSignIn != null) {
                prefCategory.removePreference(preferenceSignIn);
            }
        }
    }

    private void addSyncPreference(PreferenceCategory prefCategory) {
        // Sets up the sync item; the summary is the last-sync label, a space and the stored sync
        // time, or empty when no time is stored. Local mode removes the item from the category
        // before the summary is set.
        final CustomTwoLinePreference prefSync = (CustomTwoLinePreference) prefCategory.findPreference("pref_sync_now");
        if (null != prefSync) {
            // Sync Now
            prefSync.setContentDescription("btn_setting_sync_now");
            prefSync.showBottomLine(false);
            prefSync.setTitle(getString(R.string.sync_data));
            prefSync.setSummary(getString(R.string.sync_data_last_sync_time));
            prefSync.setOnPreferenceClickListener(mOnPreferenceClickListener);
            if (AccountStatusHelper.isLocalMode(getActivity())) {
                prefCategory.removePreference(prefSync);
            }
            if (TextUtils.isEmpty(AccountStatusHelper.getSyncTime(getActivity().getApplicationContext()))) {
                prefSync.setSummary("");
            } else {
                prefSync.setSummary(
                        getString(R.string.sync_data_last_sync_time) + " "
                                + AccountStatusHelper.getSyncTime(getActivity().getApplicationContext()));
            }
        }
    }

    private void addFingerprintPreference(PreferenceCategory prefCategory) {
        // The item stays only on API level M or later, with a FingerprintManager, detected
        // hardware and at least one enrolled fingerprint. In every other case it is removed from
        // the security category. When kept, the switch shows the stored fingerprint mode.
        mFingerprintPreference = (CustomTwoLinePreference) prefCategory.findPreference("pref_fingerprint");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintRemoved = false;
            FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || mFingerprintPreference == null
                    || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                if (!mFingerprintRemoved && null != mFingerprintPreference) {
                    mFingerprintRemoved = prefCategory.removePreference(mFingerprintPreference);
                }
            } else {
                // Fingerprint
                mFingerprintPreference.setTitle(getString(R.string.unlock_with_fingerprint));
                mFingerprintPreference.setContentDescription("btn_setting_touch_id");
                mFingerprintPreference.setSwitchChecked(AccountStatusHelper.getFingerprintMode(getActivity()));
                mFingerprintPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
            }
        } else if (!mFingerprintRemoved && null != mFingerprintPreference) {
            mFingerprintRemoved = prefCategory.removePreference(mFingerprintPreference);
        }
    }

    private void addScreenshotPreference(PreferenceCategory prefCategory) {

        // Copies the in-memory EnvProperty.ENABLE_SCREEN_CAPTURE flag into the stored setting
        // before the switch reads it back. So on each refresh the switch shows the static flag,
        // which onClickAllowScreenshotsPreference updates together with the stored value.
        AccountStatusHelper.setAllowScreenshots(getActivity(), EnvProperty.ENABLE_SCREEN_CAPTURE);

        mAllowScreenshotsPreference = (CustomTwoLinePreference) prefCategory.findPreference("pref_allow_screenshots");
        mAllowScreenshotsPreference.setTitle(getString(R.string.preference_allow_screenshot_title));
        mAllowScreenshotsPreference.setSummary(getString(R.string.preference_allow_screenshot_summary));
        mAllowScreenshotsPreference.setSwitchChecked(AccountStatusHelper.getAllowScreenshots(getActivity()));
        mAllowScreenshotsPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }


    /**
     * Inserts the feature name into the title and summary format strings, wires the learn-more
     * link and the shared listener, and sets the switch. With isFeatureEnabled false the switch
     * shows off whatever is stored; with true it mirrors the state stored in DWMUtils.
     */
    private void addDataLeakCheckingPreference(boolean isFeatureEnabled) {
        mDataLeakCheckingPreference = (DataLeakCheckingPreference) mPreferenceManager.findPreference("pref_dataleak_checking");
        String formatString = getString(R.string.setting_data_leak_checking);
        String summaryFormatString = getString(R.string.setting_data_leak_checking_summary);
        String DwmName = getString(R.string.dwm_feature_name);
        String titleString = String.format(formatString, DwmName);
        String summaryString = String.format(summaryFormatString, DwmName);
        mDataLeakCheckingPreference.setTitle(titleString);
        mDataLeakCheckingPreference.setContentDescription("btn_setting_dwm_toggle");
        mDataLeakCheckingPreference.setSummary(summaryString);
        mDataLeakCheckingPreference.setArrawEnable(false);
        // The learn-more link has its own listener, separate from the item click, so tapping it
        // opens the link and logs an analytics event without toggling the switch.
        mDataLeakCheckingPreference.setLearnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCheckingForPasswordLeakLearnmoreLink(getActivity());
                FcmAnalytics.logEventClickLearnMoreLink("IDSecurityIntro", "SettingsPage");
            }
        });
        if (isFeatureEnabled) {
            mDataLeakCheckingPreference.setSwitchChecked(DWMUtils.getInstance(getContext()).isDataLeakageCheckingEnabled());
        } else {
            mDataLeakCheckingPreference.setSwitchChecked(false);
        }
        mDataLeakCheckingPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void removeDataLeakCheckingPreference() {
        // Hides the item instead of removing it, so it stays findable by key. No method in this
        // class makes it visible again.
        mDataLeakCheckingPreference = (DataLeakCheckingPreference) mPreferenceManager.findPreference("pref_dataleak_checking");
        mDataLeakCheckingPreference.setVisible(false);
    }

    /**
     * Order matters here. isCESSP is read before loadAccountInfo uses it, mPreferenceManager and
     * mLockLevel are set before any lookup, and the REFRESH receiver registered at the end is
     * released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isCESSP = AccountStatusHelper.isCESSP(requireContext());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        mPreferenceManager = getPreferenceManager();

        mLockLevel = getResources().getStringArray(R.array.security_auto_lock_time);

        // Must come before the init calls below, because they attach mOnPreferenceClickListener,
        // which would still be null without this call.
        setupEventListener();

        // Init preference items
        loadAccountInfo(getContext());
        initApplication(getContext());
        initAboutHelp();

        // Fills the category items the init methods skip, replaces the auto-lock summary from
        // initApplication, and runs loadAccountInfo a second time.
        refreshUI();

        IntentFilter filter = new IntentFilter(REFRESH);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
                // refreshUI changes item state in place, so the adapter is told to redraw the
                // rows; this needs the list view to exist when the broadcast arrives.
                getListView().getAdapter().notifyDataSetChanged();
            }
        };
        // Registered on the activity rather than the fragment; onDestroy unregisters it on the
        // same activity.
        getActivity().registerReceiver(mReceiver, filter);

        tc("settings", "PageView");
    }

    /**
     * Looks the item up again if initApplication has not cached it. Then it shows whether the
     * app's notifications are enabled in the system settings, as reported by
     * NotificationManagerCompat.
     */
    private void refreshNotificationPreference() {
        if (null == mNotificationPreference) {
            mNotificationPreference = (CustomNotificationPreference) mPreferenceManager.findPreference("pref_notification");
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getActivity());
        mNotificationPreference.setNotificationStatus(notificationManager.areNotificationsEnabled());
    }


    /**
     * Reconfigures every state-dependent item: account entries, auto-lock summary, data-leak
     * switch, troubleshooting, sync, fingerprint, screenshots and about items, then license info
     * and notification status. It runs from onCreate, the REFRESH broadcast and the BooleanEvent
     * refresh. Only the account category is null-checked, so the security, info and about
     * categories must exist in the XML.
     */
    private void refreshUI() {

        // Called first, before the DWMHelper flags are read by the data-leak branch below.
        DWMHelper.getInstance().refreshDwmStatus(getContext());

        PreferenceCategory category_account = (PreferenceCategory) findPreference("pref_acc_1");
        PreferenceCategory category_Security = (PreferenceCategory) findPreference("pref_category_security");
        PreferenceCategory category_MUPs = (PreferenceCategory) findPreference("pref_category_info");
        PreferenceCategory category_about = (PreferenceCategory) findPreference("pref_category_about");

        if (null != category_account) {
            addLoginEntryPreference(category_account);
            addAccountPreference(category_account);
            addManage2faPreference(category_account);
            addLogoutPreference(category_account);
        }

        // Auto Lock Time
         addLockTimePreference();

        // Priority order: an expired trial shows the item switched off; otherwise
        // hideSearchFeature hides it; otherwise showSearchFeature shows the stored state; and any
        // other combination shows it switched off.
        if (AccountStatusHelper.isTrialExpired(getContext())) {
            addDataLeakCheckingPreference(false);
        } else if (DWMHelper.hideSearchFeature) {
            removeDataLeakCheckingPreference();
        } else if (DWMHelper.showSearchFeature) {
            addDataLeakCheckingPreference(true);
        } else {
            addDataLeakCheckingPreference(false);
        }

        CustomTwoLinePreference debug = (CustomTwoLinePreference) category_about.findPreference("pref_debug");
        debug.setTitle(getString(R.string.setting_troubleshooting));
        debug.setSummary(getString(R.string.setting_troubleshooting_collected));
        // An empty stored send-log time clears the summary. Otherwise the collected label is
        // followed directly by the time, with no space.
        if (AccountStatusHelper.getSendLogTime(getActivity().getApplicationContext()).equals("")) {
            debug.setSummary("");
        } else {
            debug.setSummary(getString(R.string.setting_troubleshooting_collected) + AccountStatusHelper.getSendLogTime(getActivity().getApplicationContext()));
        }
        addSyncPreference(category_MUPs);
        addFingerprintPreference(category_Security);
        addScreenshotPreference(category_Security);

        // About, Help, Feedback
        final CustomTwoLinePreference about = (CustomTwoLinePreference) category_about.findPreference("pref_about");
        // These three items are reset to their titles with empty summaries on every refresh.
        about.setTitle(getString(R.string.setting_about));
        about.setSummary("");
        final CustomTwoLinePreference help = (CustomTwoLinePreference) category_about.findPreference("pref_help");
        help.setTitle(getString(R.string.setting_online_help));
        help.setSummary("");
        final CustomTwoLinePreference feedback = (CustomTwoLinePreference) category_about.findPreference("pref_give_feedback");
        feedback.setTitle(getString(R.string.sidebar_feedback));
        feedback.setSummary("");
        loadAccountInfo(getContext());
        refreshNotificationPreference();
    }

    /**
     * Inserts a title bar at index 0 of the view built by the superclass, so it sits above the
     * list. The cast needs that view's root to be a LinearLayout.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parent is LinearLayout
        LinearLayout parent = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, which is why the InflateParams warning is suppressed; its
        // layout params are set explicitly just below.
        View header_title = inflater.inflate(R.layout.preference_title_bar, null);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rlp.addRule(RelativeLayout.ALIGN_TOP);
        header_title.setLayoutParams(rlp);

        parent.addView(header_title, 0);
        return parent;
    }

    /**
     * Undoes the receiver registration from onCreate and the EventBus registration from
     * setupEventListener.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Both fields are restored in onStart: the callback by the activity cast, and the listener
        // by setupEventListener.
        mCallback = null;
        mOnPreferenceClickListener = null;
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Implemented by the host activity; it receives one of the PREF_* request codes from the
     * shared click listener.
     */
    public interface SettingListener {
        void onPreferenceClick(int requestCode);
    }

    /**
     * Delivered on the main thread. A refresh happens only when the event's value for its own type
     * is true and the type matches the case below; all other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent event) {
        if(event.getTypeValue(event.getType())){
            switch(event.getType()) {
                // settings refresh event
                case 5021:
                    refreshUI();
                    getListView().getAdapter().notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records a page event on every resume, not only on first creation.
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_Settings");

        // Redraws the rows so that changes made while the fragment was in the background show up.
        getListView().getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called again on each start. It recreates mOnPreferenceClickListener after onDetach nulls
        // it, and the check inside avoids a second register(this) call.
        setupEventListener();
        // Fails fast with a ClassCastException when the host activity does not implement
        // SettingListener.
        try {
            mCallback = (SettingListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement UiListener");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sends a category and action pair through TCLogger with the fragment's context. It is used
     * for the page view in onCreate and for the click events.
     */
    protected void tc(String category, String action) {
        TCLogger.sendTCData(this.getContext(), category, action);
    }

    private void prepareFirebaseToken() {
        PreferenceGroup testing_params = (PreferenceCategory) findPreference("pref_category_test_param");
        if (testing_params == null) return;

        CustomTwoLinePreference fcm_token = (CustomTwoLinePreference) testing_params.findPreference("pref_firebase_token");
        if (fcm_token == null) return;

        String token = FcmHelperFunc.getFcmToken();
        fcm_token.setSummary(token);
        fcm_token.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = SettingsFragment.this.getContext();
                if (null != context) {
                    CommonUtils.sharePlainText(context, "Firebase Token", token);
                }
                return true;
            }
        });
    }

    private void setupEventListener() {
        // Guarded by isRegistered(this), because this runs from both onCreate and onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created only when null. An onStart after onDetach builds a fresh listener, while
        // onCreate followed by the first onStart reuses one. Items configured earlier keep
        // whichever instance they were given.
        if (null == mOnPreferenceClickListener) {
            mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Maps the clicked key to a request code by exact string match. Unmatched
                    // keys, and the fingerprint and screenshot switches, leave -1, so no callback
                    // is made. For example, "pref_sync_now" gives 2 and logs a sync_now event,
                    // while "pref_fingerprint" toggles locally and stays at -1.
                    int requestCode = -1;
                    String keyId = preference.getKey();
                    if (keyId.equals("change_master_pwd")) {
                        requestCode = PREF_CHANGE_MASTER_PWD;
                    } else if (keyId.equals("pref_sync_now")) {
                        requestCode = PREF_SYNC_NOW;
                        tc("settings", "sync_now");
                    } else if (keyId.equals("pref_about")) {
                        requestCode = PREF_ABOUT;
                        tc("settings", "about_pwm");
                    } else if (keyId.equals("pref_help")) {
                        requestCode = PREF_HELP;
                        tc("settings", "help_center");
                    } else if (keyId.equals("pref_debug")) {
                        requestCode = PREF_DEBUG;
                        tc("settings", "debug_logs");
                    } else if (keyId.equals("pref_account_email")) {
                        requestCode = PREF_MUP_ACCOUNT;
                    } else if (keyId.equals("pref_license")) {
                        requestCode = PREF_LICENSE_AGREEMENT;
                    }
                    else if (keyId.equals("pref_manage_2fa")) {
                        requestCode = PREF_MANAGE_2FA;
                        tc("settings", "manage_2fa");
                    }else if (keyId.equals("pref_account_sign_out")) {
                        requestCode = PREF_SIGN_OUT;
                    } else if((keyId.equals("pref_account_sign_in"))){
                        requestCode = PREF_TRIAL_SIGNIN;
                    } else if (keyId.equals("pref_account_purchase_option")) {
                        requestCode = PREF_PURCHASE;
                    } else if (keyId.equals("pref_account_purchase_option_2")) {
                        requestCode = PREF_PURCHASE_2;
                    } else if(keyId.equals("pref_account_manage_subscription")){
                        requestCode = PREF_MANAGE_SUBSCRIPTION;
                    }else if (keyId.equals("pref_auto_lock")) {
                        requestCode = PREF_LOCK_LEVEL;
                        tc("settings", "auto_lock");
                    } else if (keyId.equals("pref_dataleak_checking")) {
                        // The data-leak switch toggles and reports code 18 only while
                        // showSearchFeature is set; otherwise the click changes nothing and
                        // produces no callback.
                        if (DWMHelper.showSearchFeature) {
                            requestCode = PREF_ID_SECURITY_SETTING;
                            handleIdSecuritySettingSwitch();
                            tc("settings", "password_checking");
                        }
                    } else if (keyId.equals("pref_account_license_type")) {
                        requestCode = PREF_LICENSE_TYPE;
                    } else if (keyId.equals("pref_form_filling")) {
                        requestCode = PREF_FORM_FILLING_TYPE;
                        onClickFormFillingPreference();
                    } else if (keyId.equals("pref_fingerprint")) {
                        onClickFingerprintPreference();
                    } else if (keyId.equals("pref_allow_screenshots")) {
                        onClickAllowScreenshotsPreference();
                    } else if (keyId.equals("pref_account_subscription_details")) {
                        requestCode = PREF_SUBSCRIPTION_DETAILS;
                    }

                    else if (keyId.equals("pref_give_feedback")) {
                        requestCode = PREF_GIVE_FEEDBACK;
                        tc("settings", "my_suggestion");
                    } else if(keyId.equals("pref_lock_now")) {
                        requestCode = PREF_LOCK_NOW;
                        tc("settings", "lock_now");
                    }
                    // Logged at error level for every click, unmatched keys included.
                    Log.error("onPreferenceClick, id =" + requestCode + " key:" + keyId);

                    if (requestCode != -1) {
                        mCallback.onPreferenceClick(requestCode);
                    }
                    // Returns true for every key, so the click counts as handled.
                    return true;
                }
            };
        }
    }

    private void onClickFingerprintPreference() {
        // Flips the switch and the stored fingerprint mode together, so the next refresh reads
        // back the same state.
        boolean checked = mFingerprintPreference.isSwitchChecked();
        mFingerprintPreference.setSwitchChecked(!checked);
        AccountStatusHelper.setFingerprintMode(getActivity(), !checked);
    }

    private void onClickAllowScreenshotsPreference(){
        // Flips the switch, stores the new value, then assigns it to
        // EnvProperty.ENABLE_SCREEN_CAPTURE inside the call that applies it to the window.
        // addScreenshotPreference writes that static flag back into the stored setting on the next
        // refresh, so without the assignment a refresh would undo the toggle.
        boolean checked = mAllowScreenshotsPreference.isSwitchChecked();
        mAllowScreenshotsPreference.setSwitchChecked(!checked);
        AccountStatusHelper.setAllowScreenshots(getActivity(), !checked);
        DeviceUtils.setWindowCaptureCapability(this, EnvProperty.ENABLE_SCREEN_CAPTURE = !checked);
    }

    private void onClickFormFillingPreference() {
        boolean checked = mFormFillingPreference.isSwitchChecked();
        Log.debug("onClickFormFillingPreference: " + checked);
        mFormFillingPreference.setSwitchChecked(!checked);
        AccountStatusHelper.setFormFillingMode(getActivity(), !checked);
    }

    private void handleIdSecuritySettingSwitch() {
        // Flips the switch and stores the new state through DWMUtils. The next refresh with the
        // feature shown reads that stored state back into the switch.
        boolean checked = mDataLeakCheckingPreference.isSwitchChecked();
        mDataLeakCheckingPreference.setSwitchChecked(!checked);
        DWMUtils.getInstance(getContext()).enableDataLeakageChecking(!checked);
    }

    private void openCheckingForPasswordLeakLearnmoreLink(Activity activity) {
        // Delegates to the DWMViews instance obtained for the given activity.
        DWMViews dwmViews = DWMViews.getInstance(activity);
        dwmViews.openCheckingForPasswordLeakLearnmoreLink();
    }

    /**
     * Sets the summary from the auto-lock time mode. Mode 0 shows the always text and 8 the never
     * text; modes 1 to 7 insert the matching mLockLevel label into a unit string, and any other
     * value keeps mLockLevel[5]. For example, mode 3 formats security_auto_lock_unit_s with
     * mLockLevel[3], while mode 1 uses security_auto_lock_unit.
     */
    private void addLockTimePreference() {
        CustomTwoLinePreference autoLockTime = (CustomTwoLinePreference) mPreferenceManager.findPreference("pref_auto_lock");
        autoLockTime.setTitle(getString(R.string.setting_auto_lock));
        autoLockTime.setSummary(mLockLevel[5]);
        autoLockTime.setArrawEnable(true);
        int timeMode = AccountStatusHelper.getAutoLockTimeMode(getActivity());
        if (timeMode == 0) {
            autoLockTime.setSummary(getString(R.string.security_auto_lock_always));
        } else if (timeMode == 8) {
            autoLockTime.setSummary(getString(R.string.security_auto_lock_never));
        } else if (timeMode > 0 && timeMode < 8) {
            String str;
            if (timeMode != 1) {
                str = getString(R.string.security_auto_lock_unit_s, mLockLevel[timeMode]);
            } else {
                str = getString(R.string.security_auto_lock_unit, mLockLevel[timeMode]);
            }
            autoLockTime.setSummary(str);
        }
    }
}

/*
 * Builds and shows the popups and dialogs of the DWM feature. A single shared instance from
 * getInstance holds the current activity and the two WhatsNewView popups it last built, and each
 * show method dismisses a still-visible popup in the same field before replacing it. The message
 * builders turn string resources into a CharSequence that ends in an underlined link span; tapping
 * the link opens a locale-specific web page or the purchase page. The password-leak notice is
 * shown once: getFlagCheckingPasswordLeakPopup checks the feature status, the account mode and a
 * stored flag, and the notice's OK button confirms that flag. Static factories build CustomDialog
 * instances whose buttons all report to one caller listener.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DWMUtils.Feature;
import com.pelsavio.directpass.utils.DWMUtils.FeatureStatus;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * A process-wide singleton that holds per-activity UI state; because getInstance rebinds mActivity
 * on every call, instance methods act on the activity of the most recent caller.
 */
public class DWMViews {
    /**
     * Created lazily in getInstance and kept for the life of the process, so its popup fields
     * outlive any single activity.
     */
    private static DWMViews sInstance;
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(DWMViews.class), "[DWM][Views] ");
    /**
     * Supplies resources, browser launches and the leak notice's context; the constructor and
     * every getInstance call set it, and showMonitorThisEmailPopup returns null while it is null.
     */
    private Activity mActivity;
    /**
     * The last leak notice built; keeping it lets a visible one be dismissed before it is
     * replaced, and lets its link span and OK button close it.
     */
    private WhatsNewView mDataLeakCheckingPopup;
    /**
     * Shared by the expired notice and both switch-to-free prompts, so showing any one of these
     * three closes whichever of them is visible.
     */
    private WhatsNewView mIdSecurityExpiredPopup;

    /**
     * Package-private, so code outside the package goes through getInstance; it only stores the
     * activity.
     */
    DWMViews(Activity activity) {
        setActivity(activity);
    }

    /**
     * Formats the notice text with the feature name, then appends a newline and the learn-more
     * label, whose full length carries a click span. TextUtils.concat keeps the spans of its
     * parts, so only the learn-more part reacts to taps.
     */
    private CharSequence clickableMessageOfDataleakChecking() {
        String spannableForLearnMore = mActivity.getResources().getString(R.string.purchase_subscription_items_learn_more);
        String appName = mActivity.getResources().getString(R.string.dwm_feature_name);
        String textString = String.format(
                mActivity.getResources().getString(R.string.dataleak_checking_popup_message), appName);

        SpannableString spannableText = new SpannableString(textString);
        SpannableString ss = new SpannableString(spannableForLearnMore);
        ClickableSpan clickLearnMore = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // The null check covers a span that is tapped before any notice has been built;
                // otherwise the notice closes before the page opens.
                if (mDataLeakCheckingPopup != null)
                    mDataLeakCheckingPopup.dismiss();

                openCheckingForPasswordLeakLearnmoreLink();
                // Records the learn-more tap with fixed source and placement labels.
                FcmAnalytics.logEventClickLearnMoreLink("IDSecurityIntro", "PasscardListPopup");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(mActivity.getResources().getColor(R.color.link_on_light_background));
            }
        };
        // Spanning 0 to length covers the whole label, e.g. a 10-character label gets the range
        // [0,10); EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        ss.setSpan(clickLearnMore, 0, spannableForLearnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence a = TextUtils.concat(spannableText, "\n");
        a = TextUtils.concat(a, ss);
        return a;
    }

    /**
     * Same shape as the leak-notice text, but the body is formatted with the feature name and the
     * email, and it is joined to the link by two spaces instead of a newline; the link opens the
     * expired learn-more page with the given activity.
     */
    private CharSequence clickableMessageOfExpiredLearnMore(final Activity activity, String email) {
        String spannableForLearnMore = activity.getResources().getString(R.string.app_extension_expire_learn_more);
        String appName = activity.getResources().getString(R.string.dwm_feature_name);
        String textString = String.format(
                activity.getResources().getString(R.string.dwm_expired_notice_message), appName, email);
        SpannableString spannableText = new SpannableString(textString);
        SpannableString ss = new SpannableString(spannableForLearnMore);
        ClickableSpan clickLearnMore = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (mDataLeakCheckingPopup != null)
                    mDataLeakCheckingPopup.dismiss();
                openIdSecurityExpiredLearnmoreLink(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(activity.getResources().getColor(R.color.link_on_light_background));
            }
        };
        ss.setSpan(clickLearnMore, 0, spannableForLearnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence a = TextUtils.concat(spannableText, "  ");
        a = TextUtils.concat(a, ss);
        return a;
    }

    /**
     * Builds the dialog without showing it; the Later and Verify buttons both receive cb, so the
     * caller tells them apart inside cb.
     */
    public static CustomDialog createCancelAccountEmailVerificationDialog(Context context, OnClickListener cb) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dwm_verify_email_cancel_popup_title))
                .setMessage(context.getString(R.string.dwm_verify_email_cancel_popup_content))
                .setNegativeButton(context.getString(R.string.common_later), cb)
                .setPositiveButton(context.getString(R.string.dwm_verify_email_verify_button), cb)
                .build();
        return dialog;
    }

    /**
     * Phone counterpart of the email cancel dialog; both buttons share cb and the dialog is
     * returned unshown.
     */
    public static CustomDialog createCancelAccountPhoneVerificationDialog(Context context, OnClickListener cb) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dwm_verify_phone_cancel_popup_title))
                .setMessage(context.getString(R.string.dwm_verify_phone_cancel_popup_content))
                .setNegativeButton(context.getString(R.string.common_later), cb)
                .setPositiveButton(context.getString(R.string.dwm_verify_phone_verify_button), cb)
                .build();
        return dialog;
    }

    /**
     * Uses the same title, message and buttons as createCancelAccountEmailVerificationDialog; both
     * buttons share cb.
     */
    public static CustomDialog createCloseEmailVerificationDialog(Context context, String email, OnClickListener cb) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dwm_verify_email_cancel_popup_title))
                .setMessage(context.getString(R.string.dwm_verify_email_cancel_popup_content))
                .setNegativeButton(context.getString(R.string.common_later), cb)
                .setPositiveButton(context.getString(R.string.dwm_verify_email_verify_button), cb)
                .build();
        return dialog;
    }

    /**
     * Uses the same title, message and buttons as createCancelAccountPhoneVerificationDialog; both
     * buttons share cb.
     */
    public static CustomDialog createClosePhoneVerificationDialog(Context context, String phoneNumber, OnClickListener cb) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dwm_verify_phone_cancel_popup_title))
                .setMessage(context.getString(R.string.dwm_verify_phone_cancel_popup_content))
                .setNegativeButton(context.getString(R.string.common_later), cb)
                .setPositiveButton(context.getString(R.string.dwm_verify_phone_verify_button), cb)
                .build();
        return dialog;
    }

    /**
     * Returns the plain monitor description string from resources, with no link span attached.
     */
    private CharSequence createMonitorMessage(DwmMonitorThisEmailPopup popup, String email, int breachCount) {
        String spannableForLearnMore = mActivity.getString(R.string.app_extension_expire_learn_more);

        String msg = mActivity.getString(R.string.dwm_monitor_email_popup_desc);
        return msg;
    }

    /**
     * Uses the plural description when breachCount > 1 and the single one otherwise, so 0 and 1
     * both get the single text; e.g. breachCount 3 formats the plural text with the email and 3. A
     * space and a learn-more span that opens the purchase page follow.
     */
    private CharSequence createUnlockMonitoringFeatureMessage(DwmMonitorThisEmailPopup popup, String email, int breachCount) {
        String spannableForLearnMore = mActivity.getString(R.string.purchase_subscription_items_learn_more);
        String fmtMessage = mActivity.getString(breachCount > 1
                ? R.string.dwm_promote_monitor_feature_popup_desc : R.string.dwm_promote_monitor_feature_single_popup_desc);
        String msg = String.format(fmtMessage, email, breachCount);
        SpannableString ss = new SpannableString(msg);

        SpannableString ssLearnMore = new SpannableString(spannableForLearnMore);
        ssLearnMore.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Log.debug("[DWM][Monitor] Learn More for unlocking feature");
                CommonUtils.startPurchasePage(mActivity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(mActivity.getResources().getColor(R.color.link_on_light_background));
            }
        }, 0, spannableForLearnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence a = TextUtils.concat(ss, " ");
        a = TextUtils.concat(a, ssLearnMore);
        return a;
    }

    /**
     * expiryTime fills a format argument of the description resource; both buttons share cb and
     * the dialog is returned unshown.
     */
    public static CustomDialog createVerifyExpiredDialog(Context context, String expiryTime, OnClickListener cb) {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.dwm_dialog_new_code_required_title))
                .setMessage(context.getString(R.string.dwm_dialog_new_code_required_desc, expiryTime))
                .setNegativeButton(context.getString(R.string.dwm_dialog_new_code_required_cancel_button), cb)
                .setPositiveButton(context.getString(R.string.dwm_dialog_new_code_required_yes_button), cb)
                .build();
        return dialog;
    }

    /**
     * Creates the instance under the class lock the first time, then returns the same object on
     * every later call.
     */
    public static DWMViews getInstance(Activity activity) {
        synchronized (DWMViews.class) {
            if (sInstance == null) {
                synchronized (DWMViews.class) {
                    if (sInstance == null)
                        sInstance = new DWMViews(activity);
                }
            }
            // Runs on every call, not only the first, so the instance always points at the
            // activity passed in most recently.
            sInstance.setActivity(activity);
            return sInstance;
        }
    }

    /**
     * Builds the address as resource base + display locale + "?view=WebView", so for a locale
     * string L the result is base + L + "?view=WebView", and opens it through
     * CommonUtils.startGeneralBrowser under a fixed label.
     */
    private void openIdSecurityExpiredLearnmoreLink(Activity activity) {
        String url = activity.getResources().getString(R.string.gr_link_id_security_expired_learnmore);
        String uriStr = url + CommonUtils.getDispLocale(activity) + "?view=WebView";
        Log.debug("uriStr: " +uriStr);
        CommonUtils.startGeneralBrowser(activity, uriStr, "IdSecurityExpiredLearnMore", false);
    }

    /**
     * Same address pattern and launch as the expired learn-more link, using the monitor-this-email
     * page and label.
     */
    private void openMonitorThisEmailLearnmoreLink() {
        String url = mActivity.getResources().getString(R.string.gr_link_monitor_this_email_learnmore);
        String uriStr = url + CommonUtils.getDispLocale(mActivity) + "?view=WebView";
        Log.debug("uriStr: " +uriStr);
        CommonUtils.startGeneralBrowser(mActivity, uriStr, "MonitorThisEmailPopup", false);
    }

    // Returns the flag to confirm once the popup is shown, or null when the popup should not be shown.
    public String getFlagCheckingPasswordLeakPopup() {
        // Only the SEARCH feature's status decides whether the notice may appear.
        final Feature feature = Feature.SEARCH;
        FeatureStatus featureStatus = DWMUtils.getInstance(mActivity).getFeatureStatus(feature);
        Log.info("[Search] showDataLeakCheckingPopup Search feature: "+ featureStatus.toString());
        // Any status other than SHOW hides the notice.
        if (featureStatus != FeatureStatus.SHOW) {
            Log.info("[Search] showDataLeakCheckingPopup: hidden.");
            return null;
        }

        // Local mode counts as a trial account here and never gets the notice.
        boolean isTrialUser = AccountStatusHelper.isLocalMode(mActivity);
        if (isTrialUser) {
            Log.info("[Search] showDataLeakCheckingPopup: hidden for trial users.");
            return null;
        }

        // The OK button passes this same key to WhatsNewView.confirm, so once it is confirmed this
        // method returns null.
        final String flag = "showDataLeakCheckingPopup@flag";
        boolean confirmed = WhatsNewView.isConfirmed(flag);
        if (confirmed) {
            Log.info("[Search] showDataLeakCheckingPopup: has already shown.");
            return null;
        }
        return flag;
    }

    /**
     * Dismisses a non-null popup and returns the same reference; a null input comes back as null.
     */
    public DwmMonitorThisEmailPopup hideMonitorThisEmailPopup(DwmMonitorThisEmailPopup popup) {
        Log.debug("hideMonitorThisEmailPopup");
        if (popup != null) {
            popup.dismiss();
        }
        return popup;
    }

    /**
     * Public because the leak notice's link span also calls it; it follows the same address
     * pattern as the other learn-more links.
     */
    public void openCheckingForPasswordLeakLearnmoreLink() {
        String url = mActivity.getResources().getString(R.string.gr_link_check_for_password_leak_learnmore);
        String uriStr = url + CommonUtils.getDispLocale(mActivity) + "?view=WebView";
        Log.debug("uriStr: " +uriStr);
        CommonUtils.startGeneralBrowser(mActivity, uriStr, "CheckForPasswordLeakLearnMore", false);
    }

    /**
     * Builds the message first, then replaces any visible popup in the shared field with a notice
     * that only its OK button closes.
     */
    public void showIdSecurityExpiredNoticePopup(Activity activity, String email) {
        CharSequence ss = clickableMessageOfExpiredLearnMore(activity, email);
        final String appName = activity.getResources().getString(R.string.dwm_feature_name);
        final String title = activity.getResources().getString(R.string.dwm_expired_notice_title, appName);
        final String okString = activity.getResources().getString(R.string.common_ok);

        // Closes a visible expired or switch-to-free popup so two of them never stack.
        if ( mIdSecurityExpiredPopup != null && mIdSecurityExpiredPopup.isShowing() ) {
            mIdSecurityExpiredPopup.dismiss();
        }

        // A bold, centered title at size 18 in opaque dark gray sits over a left-aligned message
        // at size 14 in lighter gray; setMessageClickable lets the link span take taps.
        mIdSecurityExpiredPopup = new WhatsNewView.Builder(activity)
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(ss)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(okString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIdSecurityExpiredPopup.dismiss();
                    }
                })
                .setVerticalButtonEnable(true)
                .build();

        // Outside taps and cancel are both turned off, so the button or the link is the only way
        // to close it.
        mIdSecurityExpiredPopup.setCanceledOnTouchOutside(false);
        mIdSecurityExpiredPopup.setCancelable(false);
        mIdSecurityExpiredPopup.show();
    }

    /**
     * Anchors a popup to clickView, fills in the layout, title, message and OK / Not now commands,
     * routes both commands and close to clickListener, and shows it in parent. The caller keeps
     * the returned popup so it can later hand it to hideMonitorThisEmailPopup.
     */
    public DwmMonitorThisEmailPopup showMonitorThisEmailPopup(String email, int breachCount, OnClickListener clickListener,
                                                          ViewGroup clickView, ViewGroup parent) {
        Log.debug("showMonitorThisEmailPopup");
        // With no activity bound, nothing is built and the caller gets null.
        if (mActivity == null) return null;
        String okButton = mActivity.getString(R.string.dwm_monitor_this_email_popup_cmd_ok);
        String notnowButton = mActivity.getString(R.string.dwm_monitor_this_email_popup_cmd_notnow);
        String title = mActivity.getString(R.string.dwm_monitor_email_popup_title);

        DwmMonitorThisEmailPopup popup = DwmMonitorThisEmailPopup.make(clickView, -1);
        CharSequence s = createMonitorMessage(popup, email, breachCount);
        popup.setLayout(R.layout.dwm_monitor_this_email_popup);
        popup.setTitle(title);
        popup.setMessage(s);
        popup.setPositiveAction(okButton, clickListener);
        popup.setCmdSeparator(true);
        popup.setNegativeAction(notnowButton, clickListener);
        popup.setCloseAction(clickListener);
        popup.show(parent);
        return popup;
    }

    /**
     * Shows nothing unless the gate returns a flag. Only the OK button confirms that flag; the
     * learn-more link dismisses without confirming, so after a link tap the notice comes back on
     * the next call.
     */
    public void showPasswordLeakCheckingPopup() {
        final String flag = getFlagCheckingPasswordLeakPopup();
        if (flag == null) {
            return;
        }

        CharSequence ss = clickableMessageOfDataleakChecking();
        final String title = mActivity.getResources().getString(R.string.dataleak_checking_popup_title);
        final String okString = mActivity.getResources().getString(R.string.common_ok);

        // Closes an already visible leak notice so the new one replaces it rather than stacking.
        if ( mDataLeakCheckingPopup != null && mDataLeakCheckingPopup.isShowing() ) {
            mDataLeakCheckingPopup.dismiss();
        }

        mDataLeakCheckingPopup = new WhatsNewView.Builder(mActivity)
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(ss)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(okString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Recording the flag here, on OK rather than when the notice is shown, is
                        // what makes later gate checks return null.
                        WhatsNewView.confirm(flag);
                        mDataLeakCheckingPopup.dismiss();
                    }
                })
                .setVerticalButtonEnable(true)
                .build();

        // Outside taps and cancel are both turned off, leaving OK and the link as the ways out.
        mDataLeakCheckingPopup.setCanceledOnTouchOutside(false);
        mDataLeakCheckingPopup.setCancelable(false);
        mDataLeakCheckingPopup.show();
    }

    /**
     * A yes/no prompt that lays out its buttons horizontally and reuses the expired-popup field;
     * only the yes button posts an event.
     */
    public void showSwitchToFreeVersionPopup(Activity activity) {
        final String title = activity.getResources().getString(R.string.dwm_switch_to_free_title);
        final String okString = activity.getResources().getString(R.string.dwm_switch_to_free_popup_yes_button);
        final String noString = activity.getResources().getString(R.string.dwm_switch_to_free_popup_no_button);
        final String message = activity.getResources().getString(R.string.dwm_non_grace_period_switch_to_free_message);

        if (mIdSecurityExpiredPopup != null && mIdSecurityExpiredPopup.isShowing()) {
            mIdSecurityExpiredPopup.dismiss();
        }

        mIdSecurityExpiredPopup = new WhatsNewView.Builder(activity)
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(message)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(okString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIdSecurityExpiredPopup.dismiss();
                        // After dismissing, posts a DWMEvent with code 8008 and a null payload to
                        // the default EventBus for its subscribers.
                        EventBus.getDefault().post(new DWMEvent(8008, null));
                    }
                })
                .setNegativeButton(noString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIdSecurityExpiredPopup.dismiss();
                    }
                })
                .setVerticalButtonEnable(false)
                .build();

        mIdSecurityExpiredPopup.setCanceledOnTouchOutside(false);
        mIdSecurityExpiredPopup.setCancelable(false);
        mIdSecurityExpiredPopup.show();
    }

    /**
     * Same prompt and event as showSwitchToFreeVersionPopup; only the message differs, a resource
     * formatted with the feature name.
     */
    public void showSwitchToFreeVersionPopupInGracePeriod(Activity activity) {
        String appName = activity.getResources().getString(R.string.dwm_feature_name);
        final String title = activity.getResources().getString(R.string.dwm_switch_to_free_title);
        final String okString = activity.getResources().getString(R.string.dwm_switch_to_free_popup_yes_button);
        final String noString = activity.getResources().getString(R.string.dwm_switch_to_free_popup_no_button);
        final String message = activity.getResources().getString(R.string.dwm_grace_period_switch_to_free_message, appName);

        if (mIdSecurityExpiredPopup != null && mIdSecurityExpiredPopup.isShowing()) {
            mIdSecurityExpiredPopup.dismiss();
        }

        mIdSecurityExpiredPopup = new WhatsNewView.Builder(activity)
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(0xff, 0x22, 0x22, 0x22))
                .setMessageTopTextStyle(Typeface.BOLD)
                .setMessageTopGravity(Gravity.CENTER)
                .setMessageClickable(true)
                .setSpannableMessage(message)
                .setMessageTextSize(14)
                .setMessageTextColor(Color.argb(0xff, 0x55, 0x55, 0x55))
                .setMessageGravity(Gravity.LEFT)
                .setPositiveButton(okString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIdSecurityExpiredPopup.dismiss();
                        EventBus.getDefault().post(new DWMEvent(8008, null));
                    }
                })
                .setNegativeButton(noString, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIdSecurityExpiredPopup.dismiss();
                    }
                })
                .setVerticalButtonEnable(false)
                .build();

        mIdSecurityExpiredPopup.setCanceledOnTouchOutside(false);
        mIdSecurityExpiredPopup.setCancelable(false);
        mIdSecurityExpiredPopup.show();
    }

    /**
     * Like showMonitorThisEmailPopup, but it uses the promotion layout and the breach-count
     * message, passes null command labels and draws no separator; every action still goes to
     * clickListener.
     */
    public DwmMonitorThisEmailPopup showUnlockMonitorThisEmailFeaturePopup(String email, int breachCount, OnClickListener clickListener,
                                                                       ViewGroup clickView, ViewGroup parent) {
        Log.debug("showUnlockMonitorThisEmailFeaturePopup: show");
        String title = mActivity.getString(R.string.dwm_promote_monitor_feature_popup_title);
        String content = mActivity.getString(R.string.dwm_promote_monitor_feature_popup_desc);

        DwmMonitorThisEmailPopup popup = DwmMonitorThisEmailPopup.make(clickView, -1);
        // The message chooses its text by breachCount and ends in a learn-more link to the
        // purchase page.
        CharSequence s = createUnlockMonitoringFeatureMessage(popup, email, breachCount);
        popup.setLayout(R.layout.dwm_monitor_promotion_popup);
        popup.setTitle(title);
        popup.setMessage(s);
        popup.setPositiveAction(null, clickListener);
        popup.setCmdSeparator(false);
        popup.setNegativeAction(null, clickListener);
        popup.setCloseAction(clickListener);
        popup.show(parent);
        return popup;
    }

    /**
     * True only while a leak notice exists and is visible; false before the first one is shown.
     */
    public boolean isPasswordLeakCheckingPopupShowing() {
        return ((mDataLeakCheckingPopup != null) && (mDataLeakCheckingPopup.isShowing()));
    }

    /**
     * Changes the activity used by later calls; popups that were already built keep the activity
     * they were built with.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}

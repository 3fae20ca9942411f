/*
 * Runs a persisted survey state machine that decides when to invite a user to an external survey,
 * driven by SVEvent messages that onSvEvent dispatches by code. The state string lives in the
 * SurveyState.Pref file and moves from NotYet to Postponed when checkCondition first finds the
 * user eligible and unlocked, which also arms the alarm. When the alarm event arrives,
 * onAlarmTriggered sets the state to Ongoing and posts a notification, and the next checkCondition
 * then shows the popup on the passed activity. Start Survey opens the browser, sets Never and
 * stops the alarm, while Not Now returns to Postponed, schedules the next alarm and raises a
 * feature-tip flag.
 */
package com.pelsavio.directpass.survey;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.NotificationTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.MyPref;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Survey task as the singleton to
 * 1. receive SVEvent messages.
 * 2. manage the State transition for
 * - initialized
 * - confirmation alert
 * - ask user to take part in the survey task.
 */

public class SurveyTask {
    public static final String evoke = "SurveyTask"; // tell the source who are talking with.
    /**
     * Every message from this class carries the "[Survey] " prefix, which makes survey lines easy
     * to filter in the log.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SurveyTask.class), "[Survey] ");
    private static final boolean __DEBUG__ = false;
    private static final int NotificationID = 12457; // just a random int value
    /**
     * This key in the SurveyStateStorage file holds one of the four ShowPopup_* values below;
     * getCurState falls back to ShowPopup_NotYet when the key is absent.
     */
    private static final String flagShowPopup = "SurveyState.ShowPopup";
    private static final String flagInitialized = "Initialized";
    private static final String SurveyStateStorage = "SurveyState.Pref";
    /**
     * Ongoing means the popup should appear on the next checkCondition, Never means the user
     * started the survey and every later event is ignored, and Postponed means the code is waiting
     * for an alarm.
     */
    private static final String ShowPopup_Now = "Ongoing";
    private static final String ShowPopup_Done = "Never";
    private static final String ShowPopup_Paused = "Postponed";
    private static final String ShowPopup_NotYet = "NotYet";
    /**
     * Once this flag is true, hasCreatedEnoughData returns without counting any data again, so
     * eligibility based on data never goes back to false.
     */
    private final static String flagPasscardEverCreated = "passcard.ever";
    /**
     * This is static and set from the Android ID in the constructor, and every tracker call sends
     * it as the client identifier.
     */
    private static String clientID;  // to track a user click
    /**
     * The singleton holds only the application context from TrendApplication, not an activity, and
     * keeps it for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static SurveyTask theInstance;
    // Private Members
    private final AlarmController controller;
    private final Context context;
    private final NotificationTracker tracker;

    /**
     * Singleton model to get this instance.
     * Get the Application context.
     */
    public static SurveyTask getInstance() {
        // The first call builds the instance, and building it reads preferences, writes the
        // first-run state if needed and restores the alarm, so the first caller pays for all of
        // that work.
        if (theInstance == null) {
            synchronized (SurveyTask.class) {
                theInstance = new SurveyTask();
            }
        }
        return theInstance;
    }


    /**
     * Private constructor.
     */
    private SurveyTask() {
        // The application context is used rather than an activity so that the long-lived singleton
        // keeps no screen alive.
        this.context = TrendApplication.getContext();
        clientID = AppStatusHelper.getAndroidId(context);
        // The controller is given this instance, so the alarm it manages is tied to the singleton
        // that created it.
        controller = new AlarmController(context, this);
        tracker = new NotificationTracker(context, "CAT_SurveyNotification");
        // On a fresh install the Initialized flag is missing, so the state is written explicitly
        // as NotYet, while later launches keep whatever state was stored.
        if (notYetInitialized()) {
            initialize();
        }
        // This runs on every construction, whatever the current state is.
        controller.restoreAlarm();  // make sure the alarm is still ticking.
    }

    ///////////////////////////////////////
    // Major Functions
    ///////////////////////////////////////

    /**
     * Check if the survey is ready. If yes, advance the state or show the survey popup.
     */
    private void checkCondition(Activity activity) {
        // Nothing happens in any state unless the master password check passes and the user meets
        // the license and data criteria.
        if (meetCriteriaAndUnlocked()) {
            // This runs before the state is examined, so a survey notification still in the tray
            // is removed whenever the criteria pass, even in the Postponed or Never state.
            clearNotification(); // dismiss the possible Notification
            // On the first eligible check the popup is not shown; the alarm is armed and the state
            // moves to Postponed, so the popup needs an alarm cycle before it can appear.
            if (isState(ShowPopup_NotYet)) {
                Log.debug("Meet survey criteria, and current state is ShowPopup_NotYet.");
                setupAlarm();
                gotoPausedState();
            } else if (isState(ShowPopup_Now)) {
                Log.debug("Meet survey criteria, and current state is ShowPopup_Now.");
                showSurveyPopup(activity);
            } else if (isState(ShowPopup_Done)) {
                Log.debug("The user has done the survey.");
            } else if (isState(ShowPopup_Paused)) {
                Log.debug("The survey popup is waiting for scheduled alarm.");
            }
        }
    }

    /**
     * Clear notification from the notification tray.
     */
    private void clearNotification() {
        NotificationManagerCompat.from(context).cancel(NotificationID);
    }

    /**
     * Create an Intent with SurveyAlarmReceiver as the listener for dismiss action,
     * which get triggered while user swiping the notification.
     *
     * @return PendingIntent as a hook for onDismiss callback
     */
    private PendingIntent createOnDismissedIntent() {
        // The dismissal broadcast goes to SurveyAlarmReceiver with a type extra that marks it as a
        // dismissal.
        Intent mIntent = new Intent(context, SurveyAlarmReceiver.class);
        mIntent.putExtra("type", "survey.notify.dismissed");
        mIntent.putExtra("msg", "SurveyNotification"); // for debugging
        // NotificationID is also the request code here, which keeps this broadcast separate from
        // the tap intent, which uses request code 0.
        return PendingIntent.getBroadcast(
                context, NotificationID, mIntent,
                FcmHelperFunc.getPortablePendingIntentFlags(0));
    }

    /**
     * Check if a user meet the criteria for getting survey popup-up.
     * Only users with a full Retail (not expired), CESSP or BBY license qualify.
     *
     * @return true if the user meet the criteria.
     */
    private boolean doesMeetCriteria() {
        // The data check runs first, so license lookups happen only for users who have created
        // enough entries.
        if (!hasCreatedEnoughData()) {
            Log.debug("User hasn't yet created enough data.");
            return false;
        }

        // The default is a non-Full value, so a channel other than Retail, CESSP or BBY always
        // leads to false.
        String meet = "Lite (no survey)";
        AccountStatusHelper.LIC_SERVICE_ID serviceID = AccountStatusHelper.getServiceID(context);
        String channel = AccountStatusHelper.getChannelInfo(context);
        if ("Retail".equals(channel)) {
            // For a Retail channel, a free license gives Lite and a paid one gives Full, and then
            // expiry overrides either result; for example, a paid license that has expired ends as
            // "Expired (no survey)" and the method returns false.
            meet = AccountStatusHelper.isLicenseFree(context) ? "Lite (no survey)" : "Full";
            if (AccountStatusHelper.isLicenseExpired(context)) meet = "Expired (no survey)";
            Log.debug("Retail license: " + meet);
        } else if ("CESSP".equals(channel)) {
            // For the CESSP and BBY channels only the matching FULL service ID qualifies, and any
            // other service ID gives Lite.
            if (AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL == serviceID) {
                Log.debug("License ServiceID: CESSP_FULL");
                meet = "Full";
            } else {
                meet = "Lite (no survey)";
            }
        } else if ("BBY".equals(channel)) {
            if (AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL == serviceID) {
                Log.debug("License ServiceID: BBY_FULL");
                meet = "Full";
            } else {
                meet = "Lite (no survey)";
            }
        }
        // Only the exact string "Full" counts, so every other label returns false.
        return "Full".equals(meet);
    }

    private String getLocaleString() {
        String locale = CommonUtils.getDispLocale(context);
        // Any display locale other than the three supported ones falls back to en-US; for example,
        // "fr-FR" becomes "EN-US" and "zh-TW" becomes "ZH-TW".
        if (!"en-US".equals(locale) && !"zh-TW".equals(locale) && !"ja-JP".equals(locale)) {
            locale = "en-US";
        }
        Log.debug("App UI language -> " + locale.toUpperCase());
        return locale.toUpperCase();
    }

    public boolean canShowFeatureTip() {
        // The flag is read through MyPref from the same storage name as the survey state;
        // prepareFeatureTip sets it true and disableShowingFeatureTip clears it.
        boolean show = new MyPref(context, SurveyStateStorage).read("show_feature_tip", false);
        Log.debug("**[Survey] canShowFeatureTip = " + show);
        return show;
    }

    public void disableShowingFeatureTip() {
        new MyPref(context, SurveyStateStorage).write("show_feature_tip", false);
        Log.debug("**[Survey] disable Show FeatureTip");
    }

    /**
     * Better to emphasize that the state is only about showing notification and survey Popup
     */
    String getCurState() {
        SharedPreferences prefs = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE);
        // A missing key reads as NotYet, so a preference file that was never written behaves like
        // the first-run state.
        return prefs.getString(flagShowPopup, ShowPopup_NotYet);
    }

    /**
     * Go to [ShowPopup_Now] state
     * - get triggered by the coming alarm
     */
    private void gotoOngoingState() {
        Log.debug("gotoOngoingState-> ready to show survey popup");
        SharedPreferences.Editor ed = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).edit();
        ed.putString(flagShowPopup, ShowPopup_Now);
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a getCurState call that follows in the same process already sees the new state.
        ed.apply(); // save into file system
    }

    void gotoNoPopupState() {
        Log.debug("gotoNoPopupState-> No more notification and popup");
        SharedPreferences.Editor ed = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).edit();
        ed.putString(flagShowPopup, ShowPopup_Done);
        ed.apply(); // save into file system
    }

    /**
     * Go to [ShowPopup_Paused] state
     * - waiting for the next alarm coming
     */
    private void gotoPausedState() {
        Log.debug("gotoPausedState-> waiting for coming alarm");
        SharedPreferences.Editor ed = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).edit();
        ed.putString(flagShowPopup, ShowPopup_Paused);
        ed.apply(); // save into file system
    }

    /**
     * Both the popup's Start Survey button and event 8453 reach this method; once the state is
     * Never, onSvEvent drops every later event, and the alarm is stopped so that no further
     * notification is scheduled.
     */
    private void handleStartSurvey(Activity activity) {
        openSurveyPage(activity);
        gotoNoPopupState();
        controller.stopAlarm(); // disarming the alarm;
    }

    private boolean hasCreatedEnoughData() {
        // The stored flag short-circuits the counting, so the repository is queried only until the
        // threshold has been met once.
        boolean hasData = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).getBoolean(flagPasscardEverCreated, false);
        if (!hasData) {
            int passcard = LocalUserDataRepo.getInstance(context).getPasscardDataWrappers().size();
            // Vault entries and notes are added into a single count, which is tested against the
            // same threshold as the passcard count.
            int vaultNote = LocalUserDataRepo.getInstance(context).getRawVaultList().size()
                    + LocalUserDataRepo.getInstance(context).getRawNoteList().size();
            // When the display locale is en-US, the passcard count is forced to 2, so the data
            // check passes whatever the user has stored.
            if (CommonUtils.getDispLocale(context).equals("en-US")) {
                passcard = 2;
                Log.info("UI language is en-US.");
            }
            // Either count must exceed 1; for example, in a non-en-US locale, 1 passcard, 1 vault
            // entry and 0 notes give 1 and 1, which fails, while 2 vault entries give a
            // vault-and-note count of 2, which passes and stores the flag.
            if (passcard > 1 || vaultNote > 1) {
                markPasscardHasCreated();
                hasData = true;
            }
        }
        if (hasData) {
            Log.info("Can schedule the survey task.");
        }
        return hasData;
    }

    // Handling the very first start
    private void initialize() {
        Log.info("Initialize Survey State.");
        // Both keys are written in one editor, so the Initialized flag and the NotYet state are
        // stored together.
        SharedPreferences.Editor ed = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).edit();
        ed.putBoolean(flagInitialized, true);
        ed.putString(flagShowPopup, ShowPopup_NotYet);
        ed.apply();
    }

    private boolean isState(String stateExpected) {
        return getCurState().equals(stateExpected);
    }

    private void markPasscardHasCreated() {
        SharedPreferences.Editor ed = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE).edit();
        ed.putBoolean(flagPasscardEverCreated, true);
        ed.apply();
    }

    private boolean meetCriteriaAndUnlocked() {
        // The app counts as locked unless all three hold: USER_LOCK is false, MASTER_PIN is not
        // empty and the master password validates; if any one fails, the survey check is skipped.
        boolean pwmLocked = !(!EnvProperty.USER_LOCK
                && !TextUtils.isEmpty(EnvProperty.MASTER_PIN)
                && CommonUtils.validateMasterPassword(context));
        // When the app is locked, doesMeetCriteria is not called at all, so neither the data count
        // nor the license lookup happens.
        if (pwmLocked) { // PWM locked, it is too early to show the dialog
            Log.debug("Pwm locked! Skip survey criteria checking.");
        } else if (doesMeetCriteria()) {
            return true; // [Ready to take the survey]
        }
        return false;
    }

    private boolean notYetInitialized() {
        SharedPreferences prefs = context.getSharedPreferences(SurveyStateStorage, Context.MODE_PRIVATE);
        // A missing flag counts as not initialized, which lets the constructor's first-run branch
        // run once per preference file.
        return !prefs.getBoolean(flagInitialized, false);
    }

    /////////////////////////////////////////////
    // Survey pop-up related stuff
    /////////////////////////////////////////////

    private boolean isSignedOut() {
        return !AccountStatusHelper.isCurrentLoggedIn(context);
    }

    private boolean isUserRespondedSurvey() {
        // Only gotoNoPopupState writes ShowPopup_Done, and that happens only after the survey page
        // has been opened.
        return isState(ShowPopup_Done);
    }

    ///////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////

    /**
     * Callback to handle ALARM_TRIGGERED message sent from Alarm Receiver.
     * The scenario:
     * (1) It is time to ring!
     * (2) Update the current status to SurveyState = ShowPopup_Now.  -- save into File
     * (3) Show the survey notification.
     */
    private void onAlarmTriggered() {
        Log.debug("onAlarmTriggered");
        // When the user is signed out or not eligible, the method returns without changing the
        // state, so it stays Postponed until a later alarm.
        if (isSignedOut()) {
            Log.info("Survey Notification won't show on sign-out.");
            return;
        }
        if (!doesMeetCriteria()) {
            Log.info("Survey Notification won't show because the user doesn't meet the criteria.");
            return;
        }
        // The state is set to Ongoing before the notification is posted, so the popup will appear
        // on the next eligible activity check even if the user ignores the notification.
        gotoOngoingState(); // ready to show popup window.
        // When the app is in the foreground, the code only records a suppressed display, and the
        // notification below is still posted.
        if (TrendApplication.isForegroundApp(context))
        {
            Log.info("It is NOT a good timing for showing notification (because Pwm is the foreground App).");
            tracker.trackSuppressedAction(clientID);
        }
        // Below API 26 the notification is built without a channel; from API 26 onward a channel
        // is created first.
        if (Build.VERSION.SDK_INT < 26) {
            showOldStyleNotification();
        } else {
            showSurveyNotification();
        }
    }

    private void onClickStartSurvey(Activity activity) {
        // Google Analytics
        Bundle bundle = new Bundle();
        // Firebase and TC logging happen before the state changes, so each Start Survey click is
        // counted once.
        bundle.putString("content_type", "button");
        bundle.putString("item_name", "start_survey");
        FcmAnalytics.logEvent("click_survey_popup", bundle);
        // TC Data
        TCLogger.sendTCData(activity, "start_survey");
        handleStartSurvey(activity);
    }

    /**
     * Callback for handling ON_CREATE event of Pwm MainActivity.
     * It is a passive way to check if a Notification is tapped by users
     */
    private void onCreateActivity(Activity activity) {
        // The tap intent built by both notification methods carries the type extra checked here,
        // which is how a launch from the notification is detected.
        Intent curIntent = activity.getIntent();
        String type = curIntent.getStringExtra("type");
        if (type != null && type.equals("survey.notify.tapped")) {
            // The toast appears only when the logger's justPrintIt returns true, while the tap is
            // tracked in every case.
            if (Log.justPrintIt()) {
                Toast.makeText(activity, "Notification is TAPPED!", Toast.LENGTH_LONG).show();
            }
            tracker.trackUserTapAction(clientID);
        }
    }

    /**
     * Callback for handling users dismissing the notification.
     */
    private void onNotificationDismissed() {
        // This only records the dismissal; the survey state and the alarm stay as they were.
        tracker.trackUserDismissAction(clientID);
    }

    /**
     * The simplest way to open Browser mode
     */
    private void openSurveyPage(Activity activity) {
        Log.debug("openSurveyPage -> ShowPopup_Done, no alarm anymore.");
        // The account authentication bean is read from the application context, and its account ID
        // becomes the survey id whenever the app is not in local mode.
        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean accountAuthenticationBean = AccountStatusHelper.getAccountAuthenticationBean(activity.getApplicationContext());
        String managerId = EnvProperty.VID;
        String uiLanguage = getLocaleString();
        String accountId = accountAuthenticationBean.getAccountID();
        // In local mode the id is the Android ID prefixed with "local_".
        String localID = "local_" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getLocaleString returns an uppercase value, so this comparison matches "JA-JP"; that
        // locale gets the Japan survey link resource and every other locale gets the global link.
        String surveyUrl = ("JA-JP".equals(getLocaleString())) ? context.getString(R.string.gr_link_survey_page)
                : context.getString(R.string.gr_link_survey_page_global);
        // The fixed query adds Locale and id to the link; for example, a zh-TW UI and account "A1"
        // append "VID=&Locale=ZH-TW&id=A1".
        String surveyUrlByLocale = String.format(surveyUrl + "VID=&Locale=%s&id=%s",
                uiLanguage,
                AccountStatusHelper.isLocalMode(activity) ? localID : accountId);
        Log.info("Survey feedback URL: " + surveyUrlByLocale);
        CommonUtils.startGeneralBrowser(activity, surveyUrlByLocale, "", true);
        // The slide animation is applied to the activity that launched the browser.
        activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    /**
     * It is the start of displaying a feature tip on Main Screen.
     * Just write a flag here to be queried later.
     */
    private void prepareFeatureTip() {
        MyPref pref = new MyPref(context, SurveyStateStorage);
        // canShowFeatureTip reads this flag later, and disableShowingFeatureTip clears it.
        pref.write("show_feature_tip", true);
    }

    /////////////////////////////////
    // Alarm related stuff
    /////////////////////////////////

    /**
     * The first start, we will preset the next alarm.
     */
    private void setupAlarm() {
        // controller is final and assigned in the constructor, so this null check guards against a
        // call made before construction finishes.
        if (controller != null)
            controller.setupAlarm();
    }

    /**
     * Schedule the next alarm after the user pressed [Not Now].
     */
    private void setupNextAlarm() {
        Log.debug("setupNextAlarm");
        if (controller != null) {
            // This is the Not Now path, so the controller schedules the next attempt instead of
            // arming the first alarm.
            controller.goForNextAction();
        }
    }

    /**
     * Show the survey notification on devices before Android O.
     */
    private void showOldStyleNotification() {
        Log.debug("showSurveyNotification");
        // The display is tracked before the notification is built, so a failure later in this
        // method still counts as a display.
        tracker.trackDisplayAction(clientID);
        NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
        String title = context.getText(R.string.notify_title).toString();
        String msg = context.getText(R.string.notify_msg_survey).toString();
        bts.bigText(msg);
        bts.setBigContentTitle(title);

        // The builder takes no channel ID, which is allowed only on the pre-26 path this method
        // serves.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_about_dp))
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(bts)
                .setAutoCancel(true)
                .setDeleteIntent(createOnDismissedIntent());

        // Tapping the notification opens SplashPageActivity with the type extra that
        // onCreateActivity looks for.
        final Intent mIntent = new Intent(context, SplashPageActivity.class);
        mIntent.putExtra("type", "survey.notify.tapped");
        mIntent.putExtra("msg", "SurveyNotification"); // for debugging
        // set the intent as the pending intent
        final PendingIntent mPendingIntent = PendingIntent.getActivity(
                context, 0, mIntent,
                FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        // The tap intent uses request code 0 and asks for FLAG_UPDATE_CURRENT through
        // FcmHelperFunc, so its extras are updated when a new notification is posted.
        mBuilder.setContentIntent(mPendingIntent);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        Notification notice = mBuilder.build();
        // hide the system right icon in every notification layout
        int identifier = context.getResources().getIdentifier(
                "right_icon", "id", android.R.class.getPackage().getName());
        if (identifier != 0) {
            // Each RemoteViews layout can be null depending on the style and the platform, so each
            // one is checked before the icon is hidden.
            if (notice.contentView != null) {
                notice.contentView.setViewVisibility(identifier, View.INVISIBLE);
            }
            if (notice.headsUpContentView != null) {
                notice.headsUpContentView.setViewVisibility(identifier, View.INVISIBLE);
            }
            if (notice.bigContentView != null) {
                notice.bigContentView.setViewVisibility(identifier, View.INVISIBLE);
            }
        }

        // Posting with the fixed NotificationID replaces any earlier survey notification, and
        // clearNotification cancels by the same ID.
        managerCompat.notify(NotificationID, notice);
    }

    @TargetApi(26)
    private void showSurveyNotification() {
        Log.debug("showNewStyleNotification");
        tracker.trackDisplayAction(clientID);
        String title = context.getText(R.string.notify_title).toString();
        String msg = context.getText(R.string.notify_msg_survey).toString();
        // The channel ID comes from EnvProperty, and the channel name falls back to a fixed title
        // when the app_name resource is empty.
        String channelID = EnvProperty.NotificationDefaultChannelID;
        String channelTitle = context.getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(channelTitle)) {
            channelTitle = "Password Manager";
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(channelID, channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists is allowed, so this call runs safely on every
        // alarm.
        manager.createNotificationChannel(channel);
        Notification.Builder mBuilder = new Notification.Builder(context, channelID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_about_dp)) // icon inside the notification bar
                .setSmallIcon(R.drawable.login_logo) // small icon in the status bar.
                .setContentTitle(title)
                .setContentText(msg)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setDeleteIntent(createOnDismissedIntent());

        final Intent mIntent = new Intent(context, SplashPageActivity.class);
        mIntent.putExtra("type", "survey.notify.tapped");
        mIntent.putExtra("msg", "SurveyNotification"); // for debugging
        // set the intent as the pending intent
        final PendingIntent mPendingIntent = PendingIntent.getActivity(
                context, 0, mIntent,
                FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setContentIntent(mPendingIntent);

        Notification notice = mBuilder.build();
        // The same NotificationID as the pre-26 path is used, so clearNotification removes this
        // notification as well.
        manager.notify(NotificationID, notice);
    }

    private void showSurveyPopup(Activity activity) {
        Log.debug("Preparing to show survey dialog...");
        // Google Analytics
        FcmAnalytics.logEvent("show_survey_popup", null);
        // Each call builds a new dialog bound to the passed activity, and its button handler moves
        // the state to Never or Postponed.
        SurveyPopupDlg dlg = new SurveyPopupDlg(activity);
        dlg.showDialogBox();
    }


    /**
     * Track UI event for strategy.
     */
    private void trackUiEvent(String category, String action) {
        // Every event is sent with the static clientID set in the constructor.
        GlobalTracker.getInstance(context).sendEvent(category, action, clientID);
        Log.info("[GA] " + category + " / " + action + " / " + clientID);
    }

    /**
     * Track UI screen visiting for strategy.
     */
    private void trackUiScreen(String screenNameToDisplay) {
        // The screen name is handed to UBMTracker and then logged.
        UBMTracker ubmTracker = UBMTracker.getInstance(context);
        ubmTracker.recordPageEvent(screenNameToDisplay);
        Log.info("[GA] User visited the screen: " + screenNameToDisplay);
    }

    /////////////////////////////////////////////////////////
    // Handle the Broadcast Events
    /////////////////////////////////////////////////////////

    /**
     * SVEvent callback for receiving survey related messages
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSvEvent(SVEvent event) {
        // The Never check runs before the null check and the switch, so once the survey has been
        // started, every event, tap and dismissal tracking included, is dropped.
        if (isUserRespondedSurvey()) {
            Log.error("The user has done the survey.");
            return;
        }
        Log.debug("SurveyTask is receiving " + event);
        if (event == null) {
            return;
        }
        // The codes that carry an activity cast the event's value to Activity, and a code with no
        // value is skipped without doing anything.
        switch (event.code()) {
            case 8450: // alarm triggered
                onAlarmTriggered();
                break;
            case 8449: // check condition
                if (event.data().hasValue()) {
                    checkCondition((Activity) event.data().getValue());
                }
                break;
            case 8452: // activity created
                if (event.data().hasValue()) {
                    onCreateActivity((Activity) event.data().getValue());
                }
                break;
            case 8453: // start survey
                if (event.data().hasValue()) {
                    handleStartSurvey((Activity) event.data().getValue());
                }
                break;
            case 8451: // notification dismissed
                onNotificationDismissed();
                break;
            default:
                break;
        }
    }

    /////////////////////////////
    //  Inner Class
    /////////////////////////////

    /**
     * UI for survey dialog
     */
    public class SurveyPopupDlg implements View.OnClickListener {

        /**
         * The Not Now counter lives in its own preference file, separate from the survey state.
         */
        private static final String PopupStateStorage = "PopupState.Pref";
        private static final String flagCount = "PopupState.count";
        private final Activity activity;  // Pwm MainActivity
        /**
         * showDialogBox assigns this field, and onClick dismisses it, so the dialog must be shown
         * before any click arrives.
         */
        private CustomDialog dlg;

        SurveyPopupDlg(Activity activity) {
            this.activity = activity;
        }

        private int getCount() {
            // The count is 0 until Not Now has been pressed at least once.
            return activity.getSharedPreferences(PopupStateStorage, Context.MODE_PRIVATE)
                    .getInt(flagCount, 0);
        }

        /**
         * Not Now increments the counter, returns the state to Postponed, asks for the next alarm
         * and raises the feature-tip flag, in that order.
         */
        private void handleNotNow() {
            // The log shows the count after this press; for example, the first press logs 1 while
            // the stored value is still 0.
            Log.debug("Clicked [Not Now] button x " + (getCount() + 1));
            incCount();
            gotoPausedState(); // waiting for next coming alarm
            setupNextAlarm(); // Ask to schedule the next alarm, if any.
            prepareFeatureTip();
        }

        private void onClickNotNow() {
            // Google Analytics
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "button");
            bundle.putString("item_name", "not_now");
            FcmAnalytics.logEvent("click_survey_popup", bundle);
            // TC Data
            TCLogger.sendTCData(activity, "survey_not_now");

            handleNotNow();
        }

        void incCount() {
            // The method reads, adds one and writes; for example, a stored 1 becomes 2.
            int count = getCount() + 1;
            Log.debug("SurveyPopupDlg.incCount-> " + count);
            SharedPreferences.Editor ed = activity.getSharedPreferences(PopupStateStorage, Context.MODE_PRIVATE).edit();
            ed.putInt(flagCount, count);
            ed.apply(); // save into file system
        }

        @Override
        public void onClick(View v) {
            // Both buttons run their handler before dismissing the dialog, and clicks on any other
            // view are ignored.
            switch (v.getId()) {
                case R.id.btn_dialog_cancel:
                    Log.debug("[Note Now] clicked!");
                    onClickNotNow();
                    dlg.dismiss();
                    break;
                case R.id.btn_dialog_confirm:
                    Log.debug("[Start Survey] clicked!");
                    onClickStartSurvey(activity);
                    dlg.dismiss();
                    break;
                default:
                    break;
            }
        }

        void showDialogBox() {
            /**
             * prepare the dialog box
             */
            String messageTop = activity.getString(R.string.survey_popup_title);
            String messageText = activity.getString(R.string.survey_popup_msg);
            // For the en-US display locale, the title and message come from the global-version
            // strings instead.
            if (CommonUtils.getDispLocale(activity).equals("en-US")) {
                messageTop = activity.getString(R.string.survey_popup_title_global_version);
                messageText = activity.getString(R.string.survey_popup_msg_global_version);
            }
            // This instance listens to both buttons, and because touching outside does not cancel
            // the dialog, the user has to choose Start Survey or Not Now.
            dlg = new CustomDialog.Builder(activity)
                    .setContentImage(R.drawable.illustration_survey)
                    .setMessageTop(messageTop)
                    .setMessageTopTextSize(20)
                    .setMessageTopTextColor(Color.argb(0xff, 0x16, 0x16, 0x16))
                    .setMessageTopTextStyle(Typeface.BOLD)
                    .setMessageTopGravity(Gravity.CENTER)
                    .setMessage(messageText)
                    .setMessageTextSize(16)
                    .setMessageTextColor(Color.argb(0xff, 0x37, 0x37, 0x37))
                    .setVerticalButtonEnable(true)
                    .setPositiveButton(activity.getString(R.string.survey_popup_button_start_survey), this)
                    .setNegativeButton(activity.getString(R.string.survey_popup_button_not_now), this)
                    .setCanceledOnTouchOutside(false)
                    .build();
            dlg.show(); // finally show the dialog box.
        }

        private boolean canPopupSurvey() {
            // The result is true only for counts 0 and 1, that is, before the second Not Now
            // press.
            return getCount() < 2;
        }

    }
}

/*
 * Reminder notifications are driven by a small state machine keyed on how far the user has
 * progressed: no account, no master password, too few passcards, or done. The state is computed
 * from AuxiliaryData, which is refreshed from the account and passcard helpers and kept as JSON in
 * SharedPreferences. EventBus events reach onNcEvent, which re-checks the state. A change clears
 * the notification and resets the alarm, or stops it at the final state. An unchanged state lets
 * the transition table run the action for the event that AlarmController's current phase selects.
 * Show, tap and dismiss are sent to the tracker, and a persisted action tag links a displayed
 * notification to the next state change. A separate daily job is scheduled for going-to-expire
 * notifications.
 */
package com.pelsavio.directpass.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.misc.Maybe;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.service.NotificationSchedulerService;
import com.pelsavio.directpass.tracker.GlobalTracker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Used only as a lazily built singleton through getInstance, because the constructor is private.
 */
public class LocalNotification {
    /**
     * Because this is true, the third branch of calculateState always matches, so UserState_0 is
     * never computed and its transitions are never reached.
     */
    private static final boolean needToSkipMyAccountNotification = true;

    private static LocalNotification theInstance = null;
    /**
     * Initialized before the constructor body runs, so the controller and every preference access
     * below use the application context.
     */
    private final Context context = TrendApplication.getContext();


    /**
     * Owns the alarm schedule and its phase; getNextEvent reads that phase to choose which FSM
     * event to fire.
     */
    private final AlarmController controller;
    /**
     * Maps each (state, event) pair to an action; built once in the constructor and never modified
     * afterwards.
     */
    private final FSMTransitionTable table;

    /*********************************************************************
     *
     * User's state definitions
     *
     *********************************************************************/
    private static final String UserState_0 = "<Has No MyAccount>";
    /**
     * States rise with progress, and calculateState returns the furthest one reached; UserState_3
     * is the only final state in the table.
     */
    private static final String UserState_1 = "<Has No Master Password>";
    private static final String UserState_2 = "<Has No Passcard>";
    // Knows DirectPass
    private static final String UserState_3 = "<I like DP>";

    /*********************************************************************
     *
     * Preference keys
     *
     *********************************************************************/
    private static final String key_initialized = "Initialized";
    /**
     * Key inside the UserActionTag file that holds "seeing" or "tapping" between a notification
     * and the next state change.
     */
    private static final String key_Action = "ActionKey";
    /*********************************************************************
     *
     * FSM event definitions
     *
     *********************************************************************/
    private static final String Event_ScheduledChecking = "scheduledCheckState";
    /**
     * Paired with a state to select a table row; getNextEvent chooses among the scheduled, survey
     * and stop events, while onCreateActivity fires the manual one.
     */
    private static final String Event_ManualChecking = "manuallyCheckState";
    private static final String Event_Survey = "surveyResult";
    private static final String Event_Stop = "stopAlarm";

    private static final String val_SeeingNotification = "seeing";
    private static final String val_TappingNotification = "tapping";

    /**
     * AuxiliaryData is stored as a JSON string under AuxiliaryData.PrefName in this file.
     */
    private static final String AuxDataPrefFileName = "EFD230__AuxData.Pref";
    private static final String UserActionTag = "UserActionTag";
    private static final String NCPrefFileName = "EFD230__NContext.Pref";
    /**
     * Preference file holding per-platform booleans for alreadyTracked and markTracked; the two
     * keys below are platform names for it.
     */
    private static final String OnceTimeTracking = "OnceTimeTracking";
    private static final String SupportedPlatforms = "SupportedPlatformGaSent";
    private static final String UnsupportedPlatforms = "UnsupportedPlatformGaSent";
    private static final String AUX_LAST_ACTIVITY = "auxLastActivity";
    private static final String AUX_USER_ACCOUNT = "auxUserAccount";
    private static final String AUX_PASSCARD_AMOUNT = "auxImportantInfoAmount";
    private static final String AUX_SIGNIN_ALREADY = "auxSigninAlready";
    private static final String AUX_MASTERPIN_CREATED = "auxMasterPinCreated";

    /**
     * The device's Android ID, appended to every tracker label by gaLabelPostfix so events can be
     * grouped per device.
     */
    private final String clientID;
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalNotification.class));
    /**
     * Replaced wholesale by restoreData, and afterwards mutated field by field through updateData
     * and persisted by saveData.
     */
    private AuxiliaryData auxData;  // Entire of user's journey
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_NOTIFICATION_OBJ = "key_notification_obj";
    public static final String KEY_NOTIFICATION_GOING_TO_EXPIRE_TRIGGER_DAY = "key_notification_going_to_expire_trigger_day";
    /**
     * Set in the constructor by restoreUserState and afterwards only by
     * handlePossibleStateTransition; calculateState never returns null.
     */
    @Nullable
    @UserState
    private String currentState;

    /**
     * restoreData must run before restoreUserState, because calculateState reads auxData.
     */
    private LocalNotification() {
        controller = new AlarmController(context);
        clientID = AppStatusHelper.getAndroidId(context);

        restoreData();
        restoreUserState();
        // Keys are the English texts, each mapped to a string resource; tr is called while the
        // NotificationParam objects are built.
        final TextPool pool = new TextPool(context)
            .put("Password Manager", R.string.notify_title)
            .put("Create a Trend Micro Account to use Password Manager and view your data across your devices.", R.string.notify_msg_no_account)
            .put("Create a Master Password to use Password Manager and protect your data.", R.string.notify_msg_no_masterpin)
            .put("Let Password Manager remember your important information for you.", R.string.notify_msg_no_passcard);

        // There are 16 rows, covering four states times four events. On a scheduled check, states
        // 0 to 2 post a notification with their own message and state 3 does nothing. A manual
        // check re-runs the state check and a survey runs SurveyAction. A stop does nothing in any
        // state. Every row for state 3 is marked final.
        table = new FSMTransitionTable()
            .addTransition(new FSMTransition().setState(UserState_0).setEvent(Event_ScheduledChecking)
                .setAction(new NotificationAction(context, UserState_0,
                        new NotificationParam(pool.tr("Password Manager"),
                                pool.tr("Create a Trend Micro Account to use Password Manager and view your data across your devices."),
                                SplashPageActivity.class))))
            .addTransition(new FSMTransition().setState(UserState_1).setEvent(Event_ScheduledChecking)
                .setAction(new NotificationAction(context, UserState_1,
                        new NotificationParam(pool.tr("Password Manager"),
                                pool.tr("Create a Master Password to use Password Manager and protect your data."),
                                SplashPageActivity.class))))
            .addTransition(new FSMTransition().setState(UserState_2).setEvent(Event_ScheduledChecking)
                .setAction(new NotificationAction(context, UserState_2,
                        new NotificationParam(pool.tr("Password Manager"),
                                pool.tr("Let Password Manager remember your important information for you."),
                                SplashPageActivity.class))))
            .addTransition(new FSMTransition().setState(UserState_3).setEvent(Event_ScheduledChecking).noAction()
                .finalState())

            .addTransition(new FSMTransition().setState(UserState_0).setEvent(Event_ManualChecking)
                .setAction(new ManualCheckingStateAction(context)))
            .addTransition(new FSMTransition().setState(UserState_1).setEvent(Event_ManualChecking)
                .setAction(new ManualCheckingStateAction(context)))
            .addTransition(new FSMTransition().setState(UserState_2).setEvent(Event_ManualChecking)
                .setAction(new ManualCheckingStateAction(context)))
            .addTransition(new FSMTransition().setState(UserState_3).setEvent(Event_ManualChecking).noAction()
                .finalState())

            .addTransition(new FSMTransition().setState(UserState_0).setEvent(Event_Survey)
                .setAction(new SurveyAction(context)))
            .addTransition(new FSMTransition().setState(UserState_1).setEvent(Event_Survey)
                .setAction(new SurveyAction(context)))
            .addTransition(new FSMTransition().setState(UserState_2).setEvent(Event_Survey)
                .setAction(new SurveyAction(context)))
            .addTransition(new FSMTransition().setState(UserState_3).setEvent(Event_Survey).noAction()
                .finalState())

            .addTransition(new FSMTransition().setState(UserState_0).setEvent(Event_Stop).noAction())
            .addTransition(new FSMTransition().setState(UserState_1).setEvent(Event_Stop).noAction())
            .addTransition(new FSMTransition().setState(UserState_2).setEvent(Event_Stop).noAction())
            .addTransition(new FSMTransition().setState(UserState_3).setEvent(Event_Stop).noAction()
                .finalState())
                ;

        // The going-to-expire job is not scheduled for this one service ID and is scheduled for
        // all others.
        if (AccountStatusHelper.getServiceID(context) != AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL) {
            initGoingToExpireScheduler();
        } else {
            Log.info("[LS] ServiceID==LegalShield_FULL, do not call initGoingToExpireScheduler()");
        }
    }

    /**
     * Double-checked lazy creation; the first call pays for preference reads and possibly job
     * scheduling.
     */
    public static LocalNotification getInstance() {
        if (theInstance == null) {
            synchronized (LocalNotification.class) {
                if (theInstance == null) theInstance = new LocalNotification();
            }
        }
        return theInstance;
    }

    /**
     * An empty Maybe means the state changed or is final, and the caller must not dispatch an
     * event. A Maybe holding the state means it is unchanged and non-final. Example: the state was
     * UserState_1 and a master pin now exists, so the new state is UserState_2. The event is
     * tracked, the notification cleared, the alarm reset, the tag cleared and an empty Maybe
     * returned.
     */
    public Maybe<String> handlePossibleStateTransition() {
        final String oldState = currentState;
        @UserState final String newState = calculateState();

        if (!table.isFinalState(newState)) {
            if (!newState.equals(oldState)) {
                Log.info("[T] Now the state changes to " + newState);
                // Must run before currentState is overwritten and before clearActionTag, because
                // it reads both the old state and the tag.
                trackWhatUserDid();
                clearNotification();
                onTransition();
                clearActionTag();
                // The state is committed last, so trackWhatUserDid still sees the old state.
                currentState = newState;
                return new Maybe<>();
            } else {
                currentState = newState;
                Log.info("[T] Current state is " + currentState);
                return new Maybe<String>(currentState);
            }
        } else {
            Log.info("[T] Get to the FINAL_STATE state: " + newState);
            // Reaching the final state again with no change skips tracking, but the notification
            // is still cleared and the alarm stopped.
            if (!oldState.equals(newState)) {
                trackWhatUserDid();
            }
            clearNotification();
            onFinalTransition();
            clearActionTag();
            currentState = newState;
            return new Maybe<>();
        }
    }

    /**
     * The table runs the event only when the state is unchanged; a changed state has already reset
     * or stopped the alarm instead.
     */
    private void handleEvent(String nextEvent) {
        final Maybe<String> possibleState = handlePossibleStateTransition();
        if (possibleState.hasValue()) {
            table.handle(possibleState.getValue(), nextEvent);
        }
    }

    /**
     * Tells the controller the user reacted, so its schedule moves on; called after a tap and
     * after a dismiss.
     */
    public void acknowledgeTheAction() {
        if (controller != null) {
            controller.goForNextAction();
        }
    }

    private void onTransition() {
        controller.resetAlarm();
    }

    private void onFinalTransition() {
        controller.stopAlarm();
    }

    private void restoreUserState() {
        currentState = calculateState();
    }

    @UserState
    public String getCurrentState() {
        return currentState;
    }

    // state = F( AuxiliaryData )
    @UserState
    private String calculateState() {
        // The checks run from most to least progress. Example: 2 passcards gives UserState_3
        // whatever the flags say. 1 passcard with a master pin gives UserState_2. 1 passcard and
        // no pin gives UserState_1 even when signed out, because needToSkipMyAccountNotification
        // is true.
        if (auxData.passcardAmount > 1) {
            // the user has created more than one passcard
            return LocalNotification.UserState_3;
        } else if (auxData.masterPinCreated) {
            return LocalNotification.UserState_2;
        } else if (auxData.signinAlready || needToSkipMyAccountNotification) {
            return LocalNotification.UserState_1;
        } else {
            return LocalNotification.UserState_0;
        }
    }

    /**
     * POSTING mode runs this on the thread that posted the event, so every branch below runs
     * synchronously there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNcEvent(final NCEvent event) {
        Log.debug("[T] Receiving " + event);

        // Until the EULA is accepted, every event is dropped without touching the state or the
        // alarm.
        if (!AccountStatusHelper.eulaAccepted()) {
            Log.debug("[T] EULA not accepted, ignore " + event);
            return;
        }

        // Skip all notification event handling and put this in FSM handling
        if (isAnEngagedUser()) {
            Log.info("[T] This is an engaged user. No need to handle notification events.");
            // An engaged user has more than one passcard, so this reaches UserState_3, which
            // clears the notification and stops the alarm.
            handlePossibleStateTransition();    // let FSM transite to final state
            return;
        }

        if (event != null) {
            switch (event.code()) {
                case 8193:
                    // Initialization must come first, because scheduleChecking returns early while
                    // the initialized flag is unset.
                    initialize();
                    scheduleChecking();
                    break;
                case 8194:
                    scheduleChecking();
                    break;
                case 8195:
                    // The payload is cast to Activity; an empty payload skips the handling
                    // entirely.
                    if (event.data().hasValue()) {
                        onCreateActivity((Activity)event.data().getValue());
                    }
                    break;
                case 8196:
                    // The controller's phase chooses between the survey, stop and scheduled-check
                    // events.
                    handleEvent(getNextEvent());
                    break;
                case 8197:
                    // Without a payload, the current state name is used as the dismiss label.
                    final String type = event.data().hasValue() ? (String)event.data().getValue() : getCurrentState();
                    Log.info("[T] Notification is DISMISSED by the user - " + type);
                    trackUserDismissAction(type);
                    acknowledgeTheAction();
                    break;
                default:break;
            }
        }
    }

    /**
     * Runs for any activity passed in, but tap tracking happens only when the launch intent
     * carries the tapped marker. The label is the "msg" extra, or the activity's local class name
     * when that extra is absent. Clearing, refreshing and the manual check always run.
     */
    private void onCreateActivity(Activity act) {
        final Intent intent = act.getIntent();
        final String msg = intent.getStringExtra("type");
        if (msg != null && msg.equals("directpass.notify.tapped")) {
            // The toast appears only when the logger's justPrintIt returns true.
            if (Log.justPrintIt()) Toast.makeText(act, "Notification is TAPPED!", Toast.LENGTH_LONG).show();
            final String param = intent.getStringExtra("msg");
            final String label = param == null ? act.getLocalClassName() : param;
            trackUserTapAction(label).acknowledgeTheAction();
        }
        clearNotification();
        refreshUserData(act);
        handleEvent(Event_ManualChecking);
    }

    /**
     * Cancels notification id 13226, the same id cleared on every transition.
     */
    private void clearNotification() {
        final NotificationManagerCompat man = NotificationManagerCompat.from(context);
        man.cancel(13226);
    }

    // Engaged = signed in, master password created and more than one passcard
    private boolean isAnEngagedUser() {
        // Refreshing also persists AuxiliaryData, so even this check writes to preferences.
        refreshUserData(TrendApplication.getContext());
        return isTMAccountReady() && isMasterPasswordReady() && hasPasscard();
    }

    private boolean hasPasscard() {
        return auxData.passcardAmount > 1;
    }

    private boolean isMasterPasswordReady() {
        return auxData.masterPinCreated;
    }

    private boolean isTMAccountReady() {
        return auxData.signinAlready;
    }

    /**
     * The flag persists across restarts, and nothing here clears it.
     */
    private void initialize() {
        Log.info("[T] Initialize notification context.");
        final SharedPreferences.Editor editor = context.getSharedPreferences(NCPrefFileName, 0).edit();
        editor.putBoolean(key_initialized, true);
        editor.apply();
    }

    /**
     * Alarms are set up only after initialize has run and only for users who are not yet engaged.
     */
    private void scheduleChecking() {
        if (notYetInitialized()) {
            Log.info( "[T] Notification context hasn't yet initialized.");
            return;
        }

        if (isAnEngagedUser()) {
            Log.info("[T] This is an engaged user. No more notification will display.");
            return;
        }

        Log.info("[T] Setup an alarm");
        controller.setupAlarm();
    }

    /**
     * A missing key reads as false, so a fresh install counts as not initialized.
     */
    private boolean notYetInitialized() {
        final SharedPreferences pref = context.getSharedPreferences(NCPrefFileName, 0);
        return !pref.getBoolean(key_initialized, false);
    }

    /**
     * Written when a notification is shown; a later tap overwrites it with "tapping", and
     * clearActionTag erases it on each transition.
     */
    private void tagSeeingAction() {
        final SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, 0).edit();
        editor.putString(key_Action, val_SeeingNotification);
        editor.apply();
    }

    private void tagTappingAction() {
        final SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, 0).edit();
        editor.putString(key_Action, val_TappingNotification);
        editor.apply();
    }

    private String getActionTag() {
        final SharedPreferences pref = context.getSharedPreferences(UserActionTag, 0);
        // Returns an empty string when no tag is stored, which trackWhatUserDid treats as "no
        // notification seen".
        return pref.getString(key_Action, "");
    }

    private void clearActionTag() {
        final SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, 0).edit();
        editor.clear();
        editor.apply();
    }

    private boolean areNotificationsEnabled() {
        final NotificationManagerCompat man = NotificationManagerCompat.from(context);
        return man.areNotificationsEnabled();
    }

    /**
     * A missing key reads as false, so each platform counts as untracked until markTracked stores
     * true for it.
     */
    private boolean alreadyTracked(String platform) {
        final SharedPreferences pref = context.getSharedPreferences(OnceTimeTracking, 0);
        return pref.getBoolean(platform, false);
    }

    private void markTracked(String platform) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(OnceTimeTracking, 0).edit();
        editor.putBoolean(platform, true);
        editor.apply();
    }

    /**
     * A marker annotation with no members or retention setting, used only to show that a String
     * holds one of the UserState constants.
     */
    public @interface UserState {}

    /**
     * Serialized with Gson under the SerializedName keys. The fields hold the user's progress that
     * calculateState and isAnEngagedUser read.
     */
    class AuxiliaryData {
        static final String PrefName = "UsrMsg.AuxiliaryData";
        // Class name of the last seen activity
        @SerializedName("lastActivityName")
        String lastActivityName = "";
        // The user's trend micro account.
        @SerializedName("userAccount")
        String userAccount = "";
        // How many passcard has this user created
        @SerializedName("passcardAmount")
        int passcardAmount = 0;
        // Whether the user's TM account is used
        @SerializedName("signinAlready")
        boolean signinAlready = false;
        // Whether a master pin was created
        @SerializedName("masterPinCreated")
        boolean masterPinCreated = false;

        public AuxiliaryData() {}

        /**
         * The last activity is reported only when no account is stored. Example: "class
         * a.b.SplashPageActivity" is cut at its last dot, giving ".SplashPageActivity".
         */
        @Override
        public String toString() {
            final String msg1 = signinAlready ? "The user has a TM account.\n" : "The user hasn't yet signed in.\n";
            final String msg2 = masterPinCreated ? "His master password was created.\n" : "He has no master password.\n";
            final String msg3 = "Till now he created " + passcardAmount + " passcards.";
            if (userAccount == null || userAccount.isEmpty()) {
                if (lastActivityName.isEmpty()) {
                    return msg1 + msg2 + msg3;
                } else {
                    final String name = lastActivityName.substring(lastActivityName.lastIndexOf('.'));
                    return "The user is on " + name + "\n" + msg1 + msg2 + msg3;
                }
            } else {
                return msg1 + msg2 + msg3;
            }
        }
    }

    /**
     * An absent entry parses from "{}", and the fromJson result replaces auxData.
     */
    private void restoreData() {
        SharedPreferences pref = context.getSharedPreferences(AuxDataPrefFileName, 0);
        final Gson gson = new Gson();
        final String jsonString = pref.getString(AuxiliaryData.PrefName, "{}");
        if (auxData == null) {
            auxData = new AuxiliaryData();
        }
        auxData = gson.fromJson(jsonString, AuxiliaryData.class);
    }

    /**
     * Stores the whole object as one JSON string, overwriting the previous copy.
     */
    private void saveData() {
        SharedPreferences.Editor editor = context.getSharedPreferences(AuxDataPrefFileName, 0).edit();
        final Gson gson = new Gson();
        final String jsonString = gson.toJson(auxData);
        editor.putString(AuxiliaryData.PrefName, jsonString);
        editor.apply();
    }

    /**
     * The parameter shadows the field, so the last activity name comes from the caller's context.
     * Apart from the activity name, values are written only when true, non-empty or non-zero, so
     * flags never fall back. Example: 3 passcards dropping to 0 keeps 3 stored. The result is
     * saved on every call.
     */
    private void refreshUserData(Context context) {
        final String lastActivityName = context != null ? context.getClass().toString() : "";
        final String userAccount = AccountStatusHelper.getAccountInfo(context).getAccount();
        // Booleans and counts are turned into strings so that every update goes through the same
        // key-and-string path in updateData.
        final String singinAlready = Boolean.toString(!TextUtils.isEmpty(userAccount));
        final String masterPws = Boolean.toString(!TextUtils.isEmpty(AccountStatusHelper.getMasterPin(context)));
        final String passcardAmount = Integer.toString(PassCardHelper.getInstance(context).getPasscardAmount());

        updateData(AUX_LAST_ACTIVITY, lastActivityName);
        if (!TextUtils.isEmpty(userAccount)) updateData(AUX_USER_ACCOUNT, userAccount);
        if ("true".equals(singinAlready)) updateData(AUX_SIGNIN_ALREADY, singinAlready);
        if ("true".equals(masterPws)) updateData(AUX_MASTERPIN_CREATED, masterPws);
        if (!"0".equals(passcardAmount)) updateData(AUX_PASSCARD_AMOUNT, passcardAmount);

        Log.info("[T] " + dumpData());
        saveData();
    }

    private String dumpData() {
        return auxData.toString();
    }

    /**
     * Unknown keys are ignored. The passcard value must be a decimal integer string, as produced
     * by Integer.toString in refreshUserData.
     */
    private void updateData(String k, String v) {
        switch (k) {
            case AUX_LAST_ACTIVITY:
                auxData.lastActivityName = v;
                break;
            case AUX_PASSCARD_AMOUNT:
                auxData.passcardAmount = Integer.parseInt(v);
                break;
            case AUX_USER_ACCOUNT:
                auxData.userAccount = v;
                break;
            case AUX_SIGNIN_ALREADY:
                auxData.signinAlready = Boolean.parseBoolean(v);
                break;
            case AUX_MASTERPIN_CREATED:
                auxData.masterPinCreated = Boolean.parseBoolean(v);
                break;
        }
    }

    /**
     * Returns this so that onCreateActivity can chain acknowledgeTheAction; it also tags the
     * action as a tap.
     */
    private LocalNotification trackUserTapAction(String msg) {
        final String label = msg + gaLabelPostfix();
        GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_Tap", label);
        Log.info("[T] GA = CAT_LocalNotification / action_Tap / " + label);
        tagTappingAction();
        return this;
    }

    private void trackUserDismissAction(@NonNull String msg) {
        final String label = msg + gaLabelPostfix();
        GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_Dismiss", label);
        Log.info("[T] GA = CAT_LocalNotification / action_Dismiss / " + label);
    }

    /**
     * When notifications are enabled, it sends a show event, tags the action as seen and returns
     * an empty Maybe. When they are disabled, it sends a disabled event, sets no tag and returns a
     * Maybe holding this.
     */
    public Maybe<LocalNotification> trackDisplayAction(final String msg) {
        final String label = msg + gaLabelPostfix();
        if (areNotificationsEnabled()) {
            GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_Show", label);
            Log.info("[T] GA = CAT_LocalNotification / action_Show / " + label);
            tagSeeingAction();
            return new Maybe<>();
        } else {
            GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_Disabled", label);
            Log.info("[T] GA = CAT_LocalNotification / action_Disabled / " + label);
            return new Maybe<>(this);
        }
    }

    /**
     * The label comes from the current state, not from an argument.
     */
    LocalNotification trackNotificationResult() {
        final String label = getCurrentState() + gaLabelPostfix();
        GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_UserHasNoAction", label);
        Log.info("[T] GA = CAT_LocalNotification / action_UserHasNoAction / " + label);
        return this;
    }

    public LocalNotification trackSuppressedAction(final String msg) {
        final String label = msg + gaLabelPostfix();
        GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification","action_Suppressed", label);
        Log.info("[T] GA = CAT_LocalNotification / action_Suppressed / " + label);
        return this;
    }

    @NonNull
    private String userStateToGaActionString(String state) {
        String action = "";
        switch (state) {
            case UserState_0:
                action = ("action_CreateMyAccount");
                break;
            case UserState_1:
                action = ("action_CreateMasterPassword");
                break;
            case UserState_2:
                action = ("action_CreatePasscard");
                break;
            case UserState_3:
                action = ("action_Done");
                break;
            default:
        }
        return action;
    }

    /**
     * The action is named after the state the user is leaving. Example: leaving UserState_1 with
     * tag "tapping" while the controller reports "STOP" sends action_CreateMasterPassword with
     * label "After tapping THIRD <Has No Master Password> notification @ <clientID>". When no tag
     * is stored, nothing is sent.
     */
    private void trackWhatUserDid() {
        final String action = userStateToGaActionString(currentState);
        final String msg = getActionTag();
        if (TextUtils.isEmpty(msg)) {
            Log.debug("[T] " + "Before seeing FIRST " + getCurrentState() + " notification @ " + clientID);
            Log.debug("[T] " + "The user's action should not relate to the notification. No GA event sent out");
        } else {
            final String cycle = controller.getLastPhaseStr();
            // Both "NO ACTION" and "STOP" are reported as THIRD; any other phase string is used as
            // it is.
            final String label = "After " + msg + " " + (cycle.equals("NO ACTION") || cycle.equals("STOP") ? "THIRD" : cycle) + " " + getCurrentState() + " notification @ " + clientID;
            GlobalTracker.getInstance(context).sendEvent("CAT_LocalNotification", action, label);
            Log.info("[T] GA = CAT_LocalNotification / " + action + " / " + label);
        }
    }

    private String gaLabelPostfix() {
        return " @ " + clientID;
    }

    /**
     * The survey phase is checked before the stop phase, so it wins if both report true.
     */
    private String getNextEvent() {
        if (controller.isSurveyPhase()) {
            return Event_Survey;
        } else if (controller.isStopPhase()) {
            return Event_Stop;
        } else {
            return Event_ScheduledChecking;
        }
    }

    // Schedule the daily job for going-to-expire notifications
    private void initGoingToExpireScheduler() {
        // Without a stored MP table, no job is scheduled.
        if (TextUtils.isEmpty(AccountStatusHelper.getMPtable(context))) {
            Log.info("The user do not have master pin, ignore job scheduler");
            return;
        }

        Log.info("Start going to expire notification job scheduler.");

        final JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        final int latencyTime = 86400000; // 1 day
        final ComponentName componentName = new ComponentName(context, NotificationSchedulerService.class);

        final JobInfo.Builder builder = new JobInfo.Builder(10006, componentName);
        // From Android N onward this is a one-shot job with a one-day minimum latency; on earlier
        // versions it is a periodic job with a one-day period.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // schedule on Android version >= N
            builder.setMinimumLatency(latencyTime);
            builder.setOverrideDeadline(10000);  // wait at most 10 second
            builder.setBackoffCriteria(latencyTime, 0);
        } else {
            builder.setPeriodic(latencyTime);
        }
        // Persisted so the job survives a reboot. Scheduling again with id 10006 replaces any
        // pending job with that id instead of adding another.
        builder.setPersisted(true);
        scheduler.schedule(builder.build());
    }

    /**
     * AlarmManager.cancel matches an equal PendingIntent, so the request code 10000 + d and the
     * receiver intent must equal those used when the alarm for trigger day d was set.
     */
    public void cancelAllGoingToExpireNotification() {
        Log.info("Cancel all going to expire notification.");

        for (int day : NotificationSchedulerService.GOING_TO_EXPIRE_TRIGGER_DAYS) {
            final Intent newIntent = new Intent(context, NotificationAlarmReceiver.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 10000 + day,
                    newIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

            final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
        }
    }
}

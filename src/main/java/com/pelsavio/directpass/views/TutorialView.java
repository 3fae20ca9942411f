/*
 * Decides once per install whether the user counts as new or existing, and shows one-shot
 * onboarding overlays and a What's New dialog over the host activity. Every persisted flag and
 * counter is a boolean, int or string in the private "tutorial.state" SharedPreferences, read and
 * written through the getConfig and setConfig overloads. An instance is built with the views of
 * its host screen. startOneTimePasscardTutorial leads into constructFirstTimeTutorial_1_X, where
 * the hide callback of each step builds the next one. startOneTimeWhatsNew either shows the dialog
 * or goes straight to the password leak popup. The static fields activeShowcaseView and
 * activeWhatsNewView hold the overlay or dialog on screen for all instances, so isShowing and
 * cancelCurrentTutorial work without an instance.
 */
package com.pelsavio.directpass.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.passcard.PasswordListAdapter;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.ResourceUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * This class is for the One Shot Tutorials.
 *
 */
public class TutorialView {

    //for first Pro user tutorial flag
    private static final String flagTutorial1_1HasShown = "flagTutorial1_1HasShown";
    private static final String flagTutorial1_2HasShown = "flagTutorial1_2HasShown";
    private static final String flagTutorial1_3HasShown = "flagTutorial1_3HasShown";

    /** 3.83 features tutorial flag */
    private static final String flagFeatureTutorialHasShown383 = "flagFeatureTutorialHasShown";
    /** 3.83 password card tutorial flag */
    private static final String flagPasscardTutorialHasShown383 = "flagPasscardTutorialHasShown";
    private static final String flagTutorial2_1HasShown = "flagTutorial2_1HasShown";
    private static final String flagTutorial2_2HasShown = "flagTutorial2_2HasShown";
    private static final String flagTutorial3HasShown = "flagTutorial3HasShown";
    private static final String flagTutorial4HasShown = "flagTutorial4HasShown";
    private static final String flagTutorial5HasShown = "flagTutorial5HasShown";

    //for the one shot design
    private static final String flagTutorial3OneShotId = "flagTutorial3OneShotId";
    private static final String flagTutorial4OneShotId = "flagTutorial4OneShotId";
    private static final String flagTutorial5OneShotId = "flagTutorial5OneShotId";
    /** oneShotID for password tutorial */
    private static final String flagPasscardTutorialOneShotId = "flagPasscardTutorialOneShotId";

    //for the one shot design for features tutorial
    private static final String flagFeaturesTutorialOneShotId = "flagFeaturesTutorialOneShotId";

    /**
     * Per-release initialization markers. determineUsersExperience reads the 383, 384 and 385 keys
     * as signs of an earlier install, and the 387 key is the one notYetInitialized and
     * markInitialized use so that check runs only once.
     */
    private static final String flagInitialized383 = "Initialized";
    private static final String flagInitialized384 = "Initialized.384";
    private static final String flagInitialized385 = "Initialized.385";
    private static final String flagInitialized387 = "Initialized.387";

    /**
     * Step names used as showcase names and as the keys restartNamedTutorial switches on.
     */
    private static final String Tutorial_1_1_Global = "Tutorial_1_1_Global";
    private static final String Tutorial_1_2_Global = "Tutorial_1_2_Global";
    private static final String Tutorial_1_3_Global = "Tutorial_1_3_Global";
    private static final String Tutorial_1_1_JP = "Tutorial_1_1_JP";
    private static final String Tutorial_1_2_JP = "Tutorial_1_2_JP";
    private static final String Tutorial_1_3_JP = "Tutorial_1_3_JP";
    private static final String Tutorial_2_1 = "Tutorial_2_1";
    private static final String Tutorial_2_2 = "Tutorial_2_2";

    /**
     * Keys written in pairs by markAsNewUser; isNewUser and isExistingUser do not read them back
     * but ask AccountStatusHelper instead.
     */
    private static final String flagExistingUser = "existingUser";
    private static final String flagNewUser = "newUser";
    /**
     * Negation of AccountStatusHelper.isExistingUser for the application context, so its result
     * does not depend on the flags markAsNewUser stores in this class.
     */
    private static boolean isNewUser() {
        return !AccountStatusHelper.isExistingUser(TrendApplication.getContext());
    }

    /**
     * Writes both keys with opposite values, so after this call the store never holds newUser and
     * existingUser both true; e.g. isNew=false stores newUser=false and existingUser=true.
     */
    private static void markAsNewUser(boolean isNew) {
        if (isNew) {
            setConfig(flagNewUser, true);
            setConfig(flagExistingUser, false);
        } else {
            setConfig(flagNewUser, false);
            setConfig(flagExistingUser, true);
        }
    }

    /**
     * To determine a new install or an old install which already experienced 3.83
     */
    public static void determineUsersExperience() {
        // Classification runs only while the 387 key is unset, and that key is set at once, so
        // later calls only log "Already Initialized!". The older markers are read before
        // markInitialized so the upgrade history is captured first.
        Log.info("[Enter] determineUsersExperience()");
        if (notYetInitialized()) {
            Log.info("Into notYetInitialized()");

            // Missing keys read as false, so a fresh install has all three false and takes the
            // "new user for now" path below.
            boolean Initialized_383 = getConfig(flagInitialized383, false);
            boolean Initialized_384 = getConfig(flagInitialized384, false);
            boolean Initialized_385 = getConfig(flagInitialized385, false);

            // Just mark as initialized
            markInitialized();

            Log.info("Enter determineUsersExperience()");
            Log.info("This is the first time opening 3.85.");

            // Users currently under Local Mode are treated as new users.
            if (AccountStatusHelper.isLocalMode(TrendApplication.getContext())) {
                Log.info("I can say currently is under Local Mode. So this is a new user.");
                markAsNewUser(true);
            }

            // No earlier initialization flag at all: treat as a new user for now.
            if (!isNewUser() && !Initialized_383 && !Initialized_384 && !Initialized_385) {
                Log.info("Perhaps I can say this is a new user for now.");
                markAsNewUser(true);
                Log.info("But still need to check passcard amount. If (Passcard# > 0) => Existing User");
            }

            // Read again after the marking steps above; the answer comes from AccountStatusHelper,
            // not from the flags markAsNewUser just wrote.
            boolean aNewUser = isNewUser();
            Log.debug("aNewUsr? " + aNewUser);

            // Counts stored passcards in the local repository; an empty vault gives 0, making
            // noPassscard true.
            int passcardCount = LocalUserDataRepo.getInstance(TrendApplication.getContext()).getPasscardDataWrappers().size();
            boolean noPassscard = !(passcardCount > 0);
            Log.debug("noPassscard? " + noPassscard);

            // A new user with no passcards is either found to be existing, because both 3.83
            // tutorials were completed, or has tutorial-1 reset. Any other combination goes to the
            // else branch.
            if (aNewUser && noPassscard) {
                Log.info("This is a new user w/o passcard.");
                if (passcardTutorialHasShown383() && featureTutorialHasShown383()) {
                    Log.debug("The new user had already completed Tutorial-1 && Tutorial-2 on 3.83.");
                    Log.debug("So he is an existing user.");
                    markAsNewUser(false);
                } else {
                    Log.debug("The user hadn't completed Tutorial-1 && Tutorial-2 on 3.83.");
                    Log.debug("Force to set 'NEVER seen' flag for Tutorial-1 && Tutorial-2.");
                    // Sets all three tutorial-1 step flags to false so every step counts as never
                    // seen.
                    markPasscardTutorialHasShown(false);
                    // Upgrades from 3.83 get the stored one-shot id raised by 2000; e.g. a stored
                    // 1 becomes 2001, and a missing value reads as 1, so it also becomes 2001.
                    if (Initialized_383) {
                        Log.info("The user is upgraded from 3.83, adjust tutorial's oneShotId to be large enough to show toturials.");
                        int storedOneShotId = readPasscardTutorialOneShotId();
                        Log.debug("3.83> Retrieved passcardTutorialOneShotId(Tutorial-1): " + storedOneShotId);
                        writePasscardTutorialOneShotId(storedOneShotId + 2000);
                    }
                }
            } else {
                // newUser==false or Passcard# > 0, existing user
                if (isExistingUser() || (LocalUserDataRepo.getInstance(TrendApplication.getContext()).getPasscardDataWrappers().size() > 0)) {
                    // Reached when AccountStatusHelper already reports an existing user or the
                    // repository holds at least one passcard.
                    Log.info("This is an existing user.");
                    markAsNewUser(false);
                }
            }
        } else {
            Log.info("Already Initialized!");
        }
    }

    // Editable / Changeable condition to restart Tutorial-1
    private static boolean doNotRestartPasswordTutorial = false;
    /**
     * All three tutorial-1 step flags go through one editor, so a single apply() stores them
     * together; hasShown=false makes each step count as unseen.
     */
    private static void markPasscardTutorialHasShown(boolean hasShown) {
        Log.info("markPasscardTutorialHasShown(boolean)");

        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(flagTutorial1_1HasShown, hasShown);
        editor.putBoolean(flagTutorial1_2HasShown, hasShown);
        editor.putBoolean(flagTutorial1_3HasShown, hasShown);

        editor.apply();

        if (hasShown) {
            Log.info("Won't see Tutorial 1-1 and 1-2.");
        } else {
            Log.info("Never seen neither Tutorial 1-1 nor 1-2.");
        }
    }

    private static void markPasscardTutorialHasShown(String showcaseName) {
        Log.info("markPasscardTutorialHasShown()");
    }

    /**
     * Records in flagPasscardTutorialHasShown383 whether tutorial-1 was completed on 3.83, the key
     * passcardTutorialHasShown383 reads.
     */
    private static void markPasscardTutorialHasShown383(boolean hasShown) {
        setConfig(flagPasscardTutorialHasShown383, hasShown);
        if (hasShown) {
            Log.info("The user had finished 1st time tutorial-1 in 3.83.");
        } else {
            Log.info("The user didn't see tutorial-1 in 3.83.");
        }
    }

    /**
     * Mark TutorialView had been run on the old version.
     */
    private static void initialize383() {
        setConfig(flagInitialized383, true);
        Log.info("The user had installed 3.83.");
    }

    /**
     * Reads one boolean from the tutorial.state preferences, returns fallback when the key is
     * absent, and logs the value read.
     */
    private static boolean getConfig(String key, boolean fallback) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);

        boolean retrieved = settings.getBoolean(key, fallback);
        Log.debug("   - " + key + " == " + retrieved);
        return retrieved;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getConfig right after this sees the new value before it reaches disk.
     */
    private static void setConfig(String key, boolean value) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        editor.apply();

        Log.debug("   - " + key + " <= " + value);
    }

    private static final String flagWhatsNew520 = "5.20:WhatsNew";
    private static final String flagWhatsNew521 = "5.21:WhatsNew";
    private static final String flagWhatsNew384 = "3.84:WhatsNew";
    private static final String flagWhatsNew385 = "3.85:WhatsNew";
    private static final String flagWhatsNew387 = "3.87:WhatsNew";
    private static final String flagWhatsNew389 = "3.89:WhatsNew";
    private static final String flagWhatsNew500 = "5.00:WhatsNew";
    private static final String flagWhatsNew550 = "5.50:WhatsNew";
    private static final String flagWhatsNew570 = "5.70:WhatsNew";

    /**
     * Single key used by every What's New check and confirmation in this class; pointing it at
     * another flag changes which confirmation the dialog logic looks up.
     */
    private static String currentWhatsNewFlag = flagWhatsNew570;

    /** What's New after upgrade to 3.84 or above */
    public static boolean hasShownWhatsNewPopup() {
        // Delegates to WhatsNewView.isConfirmed for the current key, so it reports confirmation,
        // not whether the dialog was ever displayed.
        return WhatsNewView.isConfirmed(currentWhatsNewFlag);
    }

    public static boolean isWhatsNewShowing() {
        // Only tests for a live reference, which onDismiss clears; isShowing also asks the dialog
        // whether it is actually showing.
        return activeWhatsNewView != null;
    }

    //for first Pro user tutorial prepareTutorialToShow
    private static boolean featureTutorialConstructed = false;
    /**
     * Cleared again by cancelCurrentTutorial when it cancels a Tutorial_2 step.
     */
    private static void markFeatureTutorialConstructed() {
        featureTutorialConstructed = true;
    }
    private static void forgetFeatureTutorialConstructed() {
        featureTutorialConstructed = false;
    }

    //for first Pro user tutorial prepareTutorialToShow
    private static boolean tutorial3Constructed = false;     // not used now
    private static boolean tutorial4Constructed = false;     // not used now
    private static boolean tutorial5Constructed = false;     // not used now
    private static boolean canRestartBrowserTutorialForKB = false;

    //for the active autoShow() design
    private static TutorialShowCaseView activeShowcaseView = null;

    //for the current DialogBox
    private static WhatsNewView activeWhatsNewView = null;

    /**
     * Static logger that prefixes each message with the tutorial tag; TutorialTracker keeps its
     * own logger with a GA tag.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TutorialView.class), "[Tutorial] ");
    /**
     * Mirrors the value stored under flagPasscardTutorialOneShotId. init reloads it, and
     * noNeedToRestartPasswordTutorial increments it and writes it back. Being static, it is shared
     * by all instances.
     */
    private static int passcardTutorialOneShotId = 1;
    private static int featuresTutorialOneShotId = 100;
    private static int tutorial3OneShotId = 300;
    private static int tutorial4OneShotId = 400;
    private static int tutorial5OneShotId = 500;
    /**
     * Filled from ResourceUtils at the end of init; stays false when init returns early.
     */
    private boolean isTablet = false;

    /**
     * Preference file name shared by every read and write in this class, including
     * resetPasscardTutorial.
     */
    private static final String StateStorage = "tutorial.state";
    /**
     * Null when the activity passed in was null; each construct method checks it before touching
     * any view.
     */
    private Activity hostActivity;
    private RecyclerView passwordListView;
    private ImageButton addPasswordButton;
    private ImageButton searchButton;
    private Button consoleButton;
    private Button keyButton;
    private ImageButton drawerButton;
    /**
     * Created in init only when an activity was given.
     */
    private TutorialTracker tracker;

    // TUTORIAL UI Factors - For drawing ToolTips
    private float shapeRadius = 25f;
    /**
     * Anti-aliased paint sized from the medium text dimension in init; null until then.
     */
    private TextPaint textPainter = null;

    /**
     * Password list screen variant: only the list is set, which is what the passcard tutorial
     * needs to find its first row.
     */
    public TutorialView(Activity context, RecyclerView passwordListView) {
        this.init(context, passwordListView, null/*drawerButton*/, null, null, null, null);
    }
    /**
     * Toolbar variant with the drawer and add buttons. passwordListView stays null, so
     * FirstPasswordTarget finds no target and the passcard steps return early on this instance.
     */
    public TutorialView(Activity context, ImageButton drawerButton, ImageButton addPasswordButton) {
        this.init(context, null/*passcardListView*/, drawerButton, addPasswordButton, null, null, null);
    }
    /**
     * Variant holding the search, console and key buttons; the list, drawer and add button stay
     * null.
     */
    public TutorialView(Activity context, ImageButton searchButton, Button consoleButton, Button keyButton) {
        this.init(context, null, null, null/*addPasswordButton*/, searchButton, consoleButton, keyButton);
    }
    /**
     * Shared setup for all constructors. On a null activity it returns before storing anything,
     * leaving views, tracker and paint unset.
     */
    private void init(Activity context, RecyclerView passwordListView, ImageButton drawerButton, ImageButton addPasswordButton, ImageButton searchButton, Button consoleButton, Button keyButton) {

        hostActivity = context;
        if (hostActivity == null) {
            Log.info("Somehow hostActivity==null");
            return;
        }

        this.passwordListView = passwordListView;
        this.drawerButton = drawerButton;
        this.addPasswordButton = addPasswordButton;
        this.searchButton = searchButton;
        this.consoleButton = consoleButton;
        this.keyButton = keyButton;

        // TUTORIAL UI Factors - For drawing ToolTips
        this.shapeRadius = context.getResources().getDimension(R.dimen.showcase_radius_material);
        this.textPainter = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPainter.setTextSize(hostActivity.getResources().getDimension(R.dimen.abc_text_size_medium_material));

        tracker = new TutorialTracker(hostActivity);

        { // Recover values from storage.
            Log.debug("Initialization: read stored tutorial onShotId");

            // Reloaded from storage on every construction, so a value raised by a rotation restart
            // or by the 2000 upgrade bump carries into the new instance.
            passcardTutorialOneShotId = readPasscardTutorialOneShotId();
        }

        this.isTablet = ResourceUtils.getInstance(hostActivity).isTabletMode();
    }

    private static boolean notYetInitialized() {
        // True until markInitialized has stored the 387 key; a missing key counts as not
        // initialized.
        return !getConfig(flagInitialized387, false);
    }
    private static void markInitialized() {
        setConfig(flagInitialized387, true);
    }
    public static boolean isShowing() {
        // Counts the showcase overlay if one is set, and the What's New dialog only if it reports
        // showing; returns true when at least one is present.
        int count = 0;

        if (activeShowcaseView!=null) {
            count++;
            Log.debug("Active tutorial: " + activeShowcaseView.toString());
        }
        if (activeWhatsNewView!=null && activeWhatsNewView.isShowing()) {
            count++;
            Log.debug("WhatsNewView is running.");
        }

        if (count>0) return true;
        return false;
    }
    public static String cancelCurrentTutorial() {
        // Hides the active showcase, clears the shared reference and returns the showcase's
        // toString value. Returns an empty string when nothing is active. For the two Tutorial_2
        // names it also clears featureTutorialConstructed.
        Log.info("1> cancelCurrentTutorial()");

        if (activeShowcaseView != null) {
            String currentTutorial = activeShowcaseView.toString();
            Log.info("1> Cancel the running tutorial: " + currentTutorial);
            activeShowcaseView.hideTutorialView();
            activeShowcaseView = null;

            switch (currentTutorial) {
                case Tutorial_2_1:
                case Tutorial_2_2:
                    forgetFeatureTutorialConstructed();
                    break;
            }
            return currentTutorial;
        }
        return "";
    }

    public static void restartNamedTutorial(String name, Activity activity, RecyclerView passwordListView, ImageButton drawerButton, ImageButton addPasswordButton) {
        // Rebuilds a step by name on a fresh list-screen instance. drawerButton and
        // addPasswordButton are not passed on, and names outside the cases, including the
        // Tutorial_2 ones, do nothing.
        Log.info("restartNamedTutorial() => " + name);

        switch (name) {
            case Tutorial_1_1_JP:
            case Tutorial_1_1_Global:
                // Uses the normal start path with byRotation=true, so it is skipped once
                // doNotRestartPasswordTutorial is set and otherwise raises the one-shot id by one.
                new TutorialView(activity, passwordListView).startOneTimePasscardTutorial(true);
                break;
            case Tutorial_1_2_JP:
                new TutorialView(activity, passwordListView)
                        .constructFirstTimeTutorial_1_2(Tutorial_1_2_JP, R.string.activation_tutorial_1_password_jp, "JP Tutorial-1 (Step-2)");
                break;
            case Tutorial_1_3_JP:
            case Tutorial_1_3_Global:
                new TutorialView(activity, passwordListView)
                        .constructFirstTimeTutorial_1_3(Tutorial_1_3_Global, R.string.activation_tutorial_1_password_global, "Global Tutorial-1 (Step-2)");
                break;
            case Tutorial_1_2_Global:
                new TutorialView(activity, passwordListView)
                        .constructFirstTimeTutorial_1_2(Tutorial_1_2_Global, R.string.activation_tutorial_1_password_global, "Global Tutorial-1 (Step-2)");
                break;
            default:
                break;
        }
    }

    /**
     * Integer counterpart of the boolean reader; SharedPreferences.getInt throws
     * ClassCastException if the key holds another type.
     */
    private static int getConfig(String key, int fallback) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);

        int retrieved = settings.getInt(key, fallback);
        Log.debug("   - " + key + " == " + retrieved);
        return retrieved;
    }
    /**
     * Integer counterpart of the boolean writer, also committed with apply().
     */
    private static void setConfig(String key, int value) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.apply();

        Log.debug("   - " + key + " <= " + value);
    }
    /**
     * String counterpart; returns fallback when the key is absent.
     */
    private static String getConfig(String key, String fallback) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);

        String retrieved = settings.getString(key, fallback);
        Log.debug("   - " + key + " == " + retrieved);
        return retrieved;
    }
    /**
     * String counterpart of the writer, committed with apply().
     */
    private static void setConfig(String key, String value) {
        Context context = TrendApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        editor.apply();

        Log.debug("   - " + key + " <= " + value);
    }

    // Reset Password Tutorial
    public static void resetPasscardTutorial(Context context) {

        // Clears the three tutorial-1 step flags through the caller's context. The file name is
        // the same, so the effect matches markPasscardTutorialHasShown(false).
        SharedPreferences settings = context.getSharedPreferences(StateStorage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(flagTutorial1_1HasShown, false);
        editor.putBoolean(flagTutorial1_2HasShown, false);
        editor.putBoolean(flagTutorial1_3HasShown, false);

        editor.apply();
    }

    private int getPasswordItemCount() {
        // passwordListView must be non-null here, because the static overload dereferences the
        // list it gets.
        return getPasswordItemCount(passwordListView);
    }

    public static int getPasswordItemCount(RecyclerView listView) {

        // Starts at 0 so a list without an adapter reports no passwords.
        int count = 0;
        RecyclerView.Adapter passwordAdapter;
        if (listView.getAdapter() != null) {
            passwordAdapter = listView.getAdapter();
            count = passwordAdapter.getItemCount();
        }

        // A single tips row does not count as a password.
        if (count == 1) {
            // findViewHolderForAdapterPosition returns null for a row not laid out yet, and in
            // that case the single item still counts as 1. Examples: one tips row gives 0, one
            // passcard row gives 1, and a tips row plus two cards gives 3, tip included.
            if (listView.findViewHolderForAdapterPosition(0) instanceof BaseAdapter.TipsViewHolder
                || listView.findViewHolderForAdapterPosition(0) instanceof BaseAdapter.TipsContentViewHolder) {
                count = 0;
            }
        }
        return count;
    }

    private void constructFirstTimeTutorial_1_2(String name, int stringResId, String gaLabel) {
        // Final step, labelled Done, placed over the first card's account layout. Returns without
        // showing when the host is missing or no first card row is found. Name, text and analytics
        // label come from the caller, so the JP and Global variants share this method.
        Log.info("constructFirstTimeTutorial_1_2() => " + name);

        if (hostActivity == null) {
            Log.info("Somehow hostActivity==null");
            return;
        }

        final String showcaseName = name;
        // Checked before any view is built, so a list without a usable first row ends the step
        // early.
        FirstPasswordTarget target = new FirstPasswordTarget(passwordListView);
        if (target.getTargetView() == null) {
            return;
        }

        ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);
        // getAccountLayout calls getTargetView again and looks up alpha_layout inside the first
        // row.
        final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, target.getAccountLayout());
        showCaseView
                .setDescription(hostActivity.getResources().getText(stringResId).toString())//setDescription
                .setButtonText(TrendApplication.getContext().getString(R.string.common_done))  // final tutorial
                .setShowCaseShape(0)
                .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                    @Override
                    public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                        // Hide marks the step, clears the shared reference so isShowing turns
                        // false, then logs the dismissal.
                        markPasscardTutorialHasShown(showcaseName);
                        activeShowcaseView = null;
                        tracker.trackDismissAction(gaLabel);
                    }

                    @Override
                    public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                        // Registered on show rather than on construction, so isShowing counts the
                        // overlay only once it is displayed.
                        activeShowcaseView = showCaseView;
                        tracker.trackDisplayAction(gaLabel);
                    }

                    @Override
                    public void onShowCaseButtonClick(View showcaseView) {
                        // Pressing Done also marks the step and sends the finish event,
                        // independent of the hide callback.
                        markPasscardTutorialHasShown(showcaseName);
                        TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "finish");
                    }
                })
                .showAtView(container);
    }
    private void constructFirstTimeTutorial_1_3(String name, int stringResId, String gaLabel) {
        // Same flow as constructFirstTimeTutorial_1_2, but the overlay points at the alert history
        // button. The first-card check must still pass even though the card is not the target
        // here.
        Log.info("constructFirstTimeTutorial_1_3() => " + name);

        if (hostActivity == null) {
            Log.info("Somehow hostActivity==null");
            return;
        }

        final String showcaseName = name;
        FirstPasswordTarget target = new FirstPasswordTarget(passwordListView);
        if (target.getTargetView() == null) {
            return;
        }

        ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);
        // Looked up under android.R.id.content, so the button must be in the activity layout;
        // findViewById returns null if it is not.
        View targetView = (container.findViewById(R.id.btn_alert_history));

        // Points at the alert history button in the toolbar
        final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, targetView);
        showCaseView
                .setDescription(hostActivity.getResources().getText(stringResId).toString())
                .setButtonText(TrendApplication.getContext().getString(R.string.common_done))
                .setShowCaseShape(0)
                .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                    @Override
                    public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                        markPasscardTutorialHasShown(showcaseName);
                        activeShowcaseView = null;
                        tracker.trackDismissAction(gaLabel);
                    }

                    @Override
                    public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                        activeShowcaseView = showCaseView;
                        tracker.trackDisplayAction(gaLabel);
                    }

                    @Override
                    public void onShowCaseButtonClick(View showcaseView) {
                        markPasscardTutorialHasShown(showcaseName);
                        TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "finish");
                    }
                })
                .showAtView(container);
    }

    /**
     * Dispatches on the step name and builds the matching overlay. The hide callback of each Next
     * step constructs the following step. When the monitor feature status is SHOW the chain is
     * 1_1, 1_2, 1_3; otherwise it is 1_1 and then the Done version of 1_2 from
     * constructFirstTimeTutorial_1_2. Names matching no branch do nothing.
     */
    private void constructFirstTimeTutorial_1_X(String name) {

        //---------------   Constructing One-Shot Views   ----------------

        if (hostActivity == null) {
            Log.info("Somehow hostActivity==null");
            return;
        }

        Log.info("constructFirstTimeTutorial_1_X( " + name + " )");

        Log.info("Activation tutorial-1 (password item). passcardTutorialOneShotId==" + passcardTutorialOneShotId);
        // If the list has no usable first row, nothing is shown and the chain stops here.
        final FirstPasswordTarget target = new FirstPasswordTarget(passwordListView);
        if (target.getTargetView() == null) {
            return;
        }

        final String showcaseName = name;

        if (Tutorial_1_1_Global.equals(showcaseName)) {
            // The Password Icon outside passcard --
            {
                ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);

                // Step 1 targets the details button of the first card and offers Next.
                final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, target.getDetailIcon());
                showCaseView
                        .setDescription(hostActivity.getResources().getText(R.string.activation_tutorial_1_icon_global).toString())//setDescription
                        .setButtonText(TrendApplication.getContext().getString(R.string.common_next))
                        .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                            @Override
                            public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                                // Starting the next step from the hide callback makes each step
                                // appear only after the previous one has been dismissed.
                                constructFirstTimeTutorial_1_X(Tutorial_1_2_Global);    // For Global user

                                tracker.trackDismissAction("Global Tutorial-1 (Step-1)");
                                // Once step 1 or step 2 has been dismissed, later rotation
                                // restarts are skipped; see noNeedToRestartPasswordTutorial.
                                doNotRestartPasswordTutorial = true;
                            }

                            @Override
                            public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                                activeShowcaseView = showCaseView;

                                tracker.trackDisplayAction("Global Tutorial-1 (Step-1)");

                                TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "PageView");
                            }

                            @Override
                            public void onShowCaseButtonClick(View showcaseView) {
                                markPasscardTutorialHasShown(showcaseName);

                                TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "next_step");
                            }
                        })
                        .showAtView(container);
            }
        } else if (Tutorial_1_2_Global.equals(showcaseName)) {
            // The Main Content within passcard --
            if (DWMUtils.getInstance(hostActivity).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW) {
                // Only when the monitor feature shows does step 2 use Next and chain to step 3;
                // otherwise the else branch shows the Done version and the chain ends there.
                ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);
                final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, target.getAccountLayout());
                showCaseView
                        .setDescription(hostActivity.getResources().getText(R.string.activation_tutorial_1_password_global).toString())//setDescription
                        .setButtonText(TrendApplication.getContext().getString(R.string.common_next))
                        .setShowCaseShape(0)
                        .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                            @Override
                            public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                                // Show the third tutorial only when "DataWallMonitor" is turn on
                                constructFirstTimeTutorial_1_3("Tutorial_1_3_Global", R.string.activation_tutorial_1_dwm, "Global Tutorial-1 (Step-3)");

                                tracker.trackDismissAction("Global Tutorial-1 (Step-2)");
                                doNotRestartPasswordTutorial = true;
                            }

                            @Override
                            public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                                activeShowcaseView = showCaseView;

                                tracker.trackDisplayAction("Global Tutorial-1 (Step-2)");

                                TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "PageView");
                            }

                            @Override
                            public void onShowCaseButtonClick(View showcaseView) {
                                markPasscardTutorialHasShown(showcaseName);

                                TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "next_step");
                            }
                        })
                        .showAtView(container);
            } else {
                constructFirstTimeTutorial_1_2(Tutorial_1_2_Global, R.string.activation_tutorial_1_password_global, "Global Tutorial-1 (Step-2)");
            }
        } else if (Tutorial_1_1_JP.equals(showcaseName)) {
            // JP step 1 mirrors the Global one with JP text and JP analytics labels.
            ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);

            final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, target.getDetailIcon());
            showCaseView
                    .setDescription(hostActivity.getResources().getText(R.string.activation_tutorial_1_icon_jp).toString())//setDescription
                    .setButtonText(TrendApplication.getContext().getString(R.string.common_next))
                    .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                        @Override
                        public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                            constructFirstTimeTutorial_1_X(Tutorial_1_2_JP);    // For JP user

                            tracker.trackDismissAction("JP Tutorial-1 (Step-1)");
                            doNotRestartPasswordTutorial = true;
                        }

                        @Override
                        public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                            activeShowcaseView = showCaseView;

                            tracker.trackDisplayAction("JP Tutorial-1 (Step-1)");

                            TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "PageView");
                        }

                        @Override
                        public void onShowCaseButtonClick(View showcaseView) {
                            markPasscardTutorialHasShown(showcaseName);

                            TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "next_step");
                        }
                    })
                    .showAtView(container);
        } else if (Tutorial_1_2_JP.equals(showcaseName)) {
            // Same feature gate as the Global step 2: Next and step 3 only when the monitor
            // feature shows.
            if (DWMUtils.getInstance(hostActivity).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW) {
                ViewGroup container = (ViewGroup) hostActivity.findViewById(android.R.id.content);
                final TutorialShowCaseView showCaseView = new TutorialShowCaseView(hostActivity, target.getAccountLayout());
                showCaseView
                        .setDescription(hostActivity.getResources().getText(R.string.activation_tutorial_1_password_jp).toString())//setDescription
                        .setButtonText(TrendApplication.getContext().getString(R.string.common_next))
                        .setShowCaseShape(0)
                        .setListener(new TutorialShowCaseView.OnShowCaseEventListener() {
                            @Override
                            public void onShowCaseViewHide(TutorialShowCaseView showcaseView) {
                                // Show the third tutorial only when "DataWallMonitor" is turn on
                                constructFirstTimeTutorial_1_3(Tutorial_1_3_JP, R.string.activation_tutorial_1_dwm, "JP Tutorial-1 (Step-3)");

                                tracker.trackDismissAction("JP Tutorial-1 (Step-2)");
                                doNotRestartPasswordTutorial = true;
                            }

                            @Override
                            public void onShowCaseViewShow(TutorialShowCaseView showcaseView) {
                                activeShowcaseView = showCaseView;

                                tracker.trackDisplayAction("JP Tutorial-1 (Step-2)");
                            }

                            @Override
                            public void onShowCaseButtonClick(View showcaseView) {
                                markPasscardTutorialHasShown(showcaseName);

                                TCLogger.sendTCData(TrendApplication.getContext(), "passcard_tutorial", "next_step");
                            }
                        })
                        .showAtView(container);
            } else {
                constructFirstTimeTutorial_1_2(Tutorial_1_2_JP, R.string.activation_tutorial_1_password_jp, "JP Tutorial-1 (Step-2)");
            }
        } else if (Tutorial_1_3_JP.equals(showcaseName) || Tutorial_1_3_Global.equals(showcaseName)) {
            constructFirstTimeTutorial_1_3(Tutorial_1_3_JP, R.string.activation_tutorial_1_dwm, "JP Tutorial-1 (Step-3)");
        }
    }

    private void showOneTimeWhatsNew() {
        // Skips when any overlay or dialog is up. The second check also catches a dialog object
        // that is still referenced but does not report itself as showing.
        if (isShowing()) {
            Log.info("Skip showOneTimeWhatsNew()");
            return;
        }
        if (activeWhatsNewView != null) {
            Log.debug("What's New dialog is showing.");
            return;
        }

        tracker.trackWhatsNew("action_ShowWhatsNew-3.84");
        // Stored in the static field before display so isShowing and isWhatsNewShowing see it;
        // onDismiss sets it back to null so a later call can show the dialog again.
        activeWhatsNewView = new WhatsNewView(hostActivity);
        activeWhatsNewView.oneShot(currentWhatsNewFlag)
                .onDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activeWhatsNewView = null;
                    }
                })
                .onClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which carries the id of the pressed button. Confirm posts a
                        // BooleanEvent. Cancel opens the leak check popup for existing users, and
                        // on the main console only when its password list is visible.
                        if (which == R.id.btn_dialog_confirm) {
                            tracker.trackWhatsNew("action_TryWhatsNew-3.84");
                            EventBus.getDefault().post(new BooleanEvent(5024, true));
                        } else if (which == R.id.btn_dialog_cancel) {
                            tracker.trackWhatsNew("action_DismissWhatsNew-3.84");
                            if (isExistingUser()) {
                                if (hostActivity instanceof IDSafeMainConsoleWebView) {
                                    // Check password leak only when the password list is displayed
                                    if (((IDSafeMainConsoleWebView) hostActivity).isPasswordListFragmentVisible())
                                        DWMViews.getInstance(hostActivity).showPasswordLeakCheckingPopup();
                                } else {
                                    DWMViews.getInstance(hostActivity).showPasswordLeakCheckingPopup();
                                }
                            }
                        }
                    }
                })
                .onClickLearnMore(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Learn More only posts an NCEvent to the default EventBus.
                        NCEvent event = new NCEvent(8201);
                        EventBus.getDefault().post(event);
                    }
                })
                .showDialogBox(currentWhatsNewFlag);
    }

    /**
     * Pre-confirms the current flag for CESSP, TiMax, Local Mode and non-existing users, so only
     * an existing user who has not confirmed it yet is offered the dialog. Every other existing
     * user goes straight to the password leak popup, and a non-existing user gets neither.
     */
    public void startOneTimeWhatsNew() {
        // For CESSP, pre-set to "Confirmed" so it won't show again.
        if (AccountStatusHelper.isCESSP(hostActivity)) {
            WhatsNewView.confirm(currentWhatsNewFlag);
        }

        // For "TiMax", pre-set to "Confirmed" so it won't show again.
        if (AccountStatusHelper.isTiMaxLicense(hostActivity)) {
            WhatsNewView.confirm(currentWhatsNewFlag);
        }

        // For "Local Mode", pre-set to "Confirmed" so it won't show again.
        if (AccountStatusHelper.isLocalMode(hostActivity)) {
            WhatsNewView.confirm(currentWhatsNewFlag);
        }

        // New users never see the dialog
        if (!isExistingUser()) {
            WhatsNewView.confirm(currentWhatsNewFlag);
        }

        // Non-existing users were just confirmed, so this branch runs only for an existing user
        // whose flag is unconfirmed.
        if (!WhatsNewView.isConfirmed(currentWhatsNewFlag) && isExistingUser()) {
            Log.info("To show What's New dialog.");
            showOneTimeWhatsNew();

            // Marks the flag as tracked once, after the dialog was requested; showOneTimeWhatsNew
            // may still have skipped the dialog because something else was showing.
            if (!WhatsNewView.hasWhatsNewTracked(currentWhatsNewFlag)) {
                WhatsNewView.markWhatsNewTracked(currentWhatsNewFlag);
            }
        } else {
            // What's New is confirmed (no need to show) or is a new user
            if (isExistingUser()) {
                if (hostActivity instanceof IDSafeMainConsoleWebView) {
                    // Check password leak only when the password list is displayed
                    if (((IDSafeMainConsoleWebView) hostActivity).isPasswordListFragmentVisible())
                        DWMViews.getInstance(hostActivity).showPasswordLeakCheckingPopup();
                } else {
                    DWMViews.getInstance(hostActivity).showPasswordLeakCheckingPopup();
                }
            }
        }
    }

    private static boolean isExistingUser() {
        // Asks AccountStatusHelper with the application context; the What's New and leak popup
        // decisions depend on this answer.
        return AccountStatusHelper.isExistingUser(TrendApplication.getContext());
    }

    // Returns true when a rotation-triggered restart of tutorial-1 should be skipped.
    private boolean noNeedToRestartPasswordTutorial(boolean byRotation) {
        // Returns true only for a rotation restart after step 1 or step 2 was dismissed. Any other
        // rotation increments the shared one-shot id and persists it, e.g. 2001 becomes 2002, then
        // returns false. Without rotation nothing changes and the result is false.
        boolean needDrop = false;
        if (byRotation) {
            // Editable / Changeable condition to restart Tutorial-1
            if (doNotRestartPasswordTutorial) {
                Log.info("For 'rotation' case: No need to restart tutorial-1.");
                return true;
            }
            Log.info("Activation tutorial-1 is restarted due to device rotation.");
            passcardTutorialOneShotId += 1;
            writePasscardTutorialOneShotId(passcardTutorialOneShotId);
        }
        return needDrop;
    }
    public void startOneTimePasscardTutorial(boolean byRotation) {
        // Runs only when no overlay or dialog is up and the list holds at least one real row; an
        // empty list or a lone tips row counts as 0 and nothing is shown. Every non-empty case
        // goes to the JP chain.
        Log.info("startOneTimePasscardTutorial()");

        if (isShowing()) {
            Log.info("Skip startOneTimePasscardTutorial");
            return;
        }

        int passwordItemCount = getPasswordItemCount();

        if (passwordItemCount > 0) {
            Log.info("A JP New User, Password# = " + passwordItemCount);
            oneTimePasscardTutorialForJP(byRotation);
        }
    }
    private void oneTimePasscardTutorialForGlobal(boolean byRotation) {

        if (noNeedToRestartPasswordTutorial(byRotation)) return;

        try {
            CustomFragmentManager manager = CustomFragmentManager.getInstance();
            Fragment fragment = manager.getCurrentFragment();
            if (fragment != null) {
                if (!(fragment instanceof PasswordListFragment)) {
                    Log.info("The current fragment is not PasswordListFragment, skip tutorial");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (passcardTutorial_1_2_HasShown()) {
            if (DWMUtils.getInstance(hostActivity).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW) {
                constructFirstTimeTutorial_1_X(Tutorial_1_3_Global);    // Show the third tutorial only when "DataWallMonitor" is turn on
            }
        } else if (passcardTutorial_1_1_HasShown()) {
            constructFirstTimeTutorial_1_X(Tutorial_1_2_Global);    // Show the second tutorial
        } else {
            constructFirstTimeTutorial_1_X(Tutorial_1_1_Global);    // Show the first tutorial
        }
    }
    private void oneTimePasscardTutorialForJP(boolean byRotation) {

        // The rotation gate comes first, so the counter is raised even if the fragment check below
        // then skips the tutorial.
        if (noNeedToRestartPasswordTutorial(byRotation)) return;

        // The tutorial runs only on the password list fragment. A null current fragment passes,
        // and any exception from the manager aborts without showing anything.
        try {
            CustomFragmentManager manager = CustomFragmentManager.getInstance();
            Fragment fragment = manager.getCurrentFragment();
            if (fragment != null) {
                if (!(fragment instanceof PasswordListFragment)) {
                    Log.info("The current fragment is not PasswordListFragment, skip tutorial");
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Resumes at the furthest step recorded. If step 2 is recorded, only step 3 runs, and only
        // when the monitor feature shows. If step 1 is recorded, step 2 runs; otherwise step 1.
        if (passcardTutorial_1_2_HasShown()) {
            if (DWMUtils.getInstance(hostActivity).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW) {
                constructFirstTimeTutorial_1_X(Tutorial_1_3_JP);    // Show the third tutorial only when "DataWallMonitor" is turn on
            }
        } else if (passcardTutorial_1_1_HasShown()) {
            constructFirstTimeTutorial_1_X(Tutorial_1_2_JP);    // Show the second tutorial
        } else {
            constructFirstTimeTutorial_1_X(Tutorial_1_1_JP);    // Show the first tutorial
        }
    }
    public static boolean passcardTutorialHasShown() {
        boolean has = false;
        Log.info("passcardTutorialHasShown: " + has);
        return has;
    }
    /**
     * @return - true if "Quick Start Tutorial" had shown on an install of 3.83
     */
    private static boolean passcardTutorialHasShown383() {
        // A missing key reads false, so installs without 3.83 history count as not having finished
        // tutorial-1 there.
        boolean has = getConfig(flagPasscardTutorialHasShown383, false);
        if (has)  {
            Log.info("3.83 Tutorial 1 had done.");
        } else {
            Log.info("Not yet seen 3.83 Tutorial 1.");
        }
        return has;
    }
    /**
     * @return - true if the features tutorial had shown on an install of 3.83
     */
    private static boolean featureTutorialHasShown383() {
        // A missing key reads false, so installs without 3.83 history count as not having finished
        // the features tutorial there.
        boolean has = getConfig(flagFeatureTutorialHasShown383, false);
        if (has) {
            Log.info("3.83 Tutorial 2 had done.");
        } else {
            Log.info("Not yet seen 3.83 Tutorial 2.");
        }
        return has;
    }
    private static boolean passcardTutorial_1_1_HasShown() {
        boolean has = false;
        Log.info("passcardTutorial_1_1_HasShown: " + has);
        return has;
    }
    private static boolean passcardTutorial_1_2_HasShown() {
        boolean has = false;
        Log.info("passcardTutorial_1_2_HasShown: " + has);
        return has;
    }
    private static boolean passcardTutorial_1_3_HasShown() {
        boolean has = false;
        Log.info("passcardTutorial_1_3_HasShown: " + has);
        return has;
    }
    /**
     * Default 1 matches the field's initial value; determineUsersExperience and rotation restarts
     * raise it.
     */
    private static int readPasscardTutorialOneShotId() {
        return TutorialView.getConfig(flagPasscardTutorialOneShotId, 1);
    }
    /**
     * Stored through the int setConfig, so the new id is visible to the next read at once.
     */
    private static void writePasscardTutorialOneShotId(int id) {
        TutorialView.setConfig(flagPasscardTutorialOneShotId, id);
    }

    /**
     * Inner, non-static class, so it exists only through a TutorialView instance, and init creates
     * one per instance. Sends analytics events under one fixed category and mirrors each event to
     * the log.
     */
    class TutorialTracker {
        private final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TutorialTracker.class), "[Tutorial][GA] ");
        private final Context context;
        private final String gaCategory;

        public TutorialTracker(Context context) {
            this.context = context;
            gaCategory = "CAT_ActivationTutorial";
        }

        public void trackDismissAction(String label) {
            // The event is sent before logging, so the log line appears only if sendEvent returns
            // normally.
            GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Dismiss", label);
            Log.info(gaCategory + " / action_Dismiss / " + label);
        }

        public void trackDisplayAction(String label) {
            GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Show", label);
            Log.info(gaCategory + " / action_Show / " + label);
        }

        public void trackWhatsNew(String action) {
        }
    }

    /**
     * Locates the first password card row in the list. The result is kept in firstChild and
     * recomputed on every getTargetView call.
     */
    final class FirstPasswordTarget {
        private View firstChild;
        final RecyclerView recyclerView;

        public FirstPasswordTarget(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        private View getTargetView() {
            // Returns null for a missing list. If adapter position 0 holds a tips row, the card is
            // child 1; if it holds a passcard, it is child 0. For any other holder, including null
            // when position 0 is not laid out, the previous firstChild is returned, which is null
            // on a new object.
            if (recyclerView == null) {
                return null;
            }
            if (recyclerView.findViewHolderForAdapterPosition(0) instanceof BaseAdapter.TipsViewHolder
                    || passwordListView.findViewHolderForAdapterPosition(0) instanceof BaseAdapter.TipsContentViewHolder) {
                // The first row is a tip, so the first password card is the next child
                Log.debug("TipsViewHolder");
                firstChild = recyclerView.getChildAt(1);
            } else if (recyclerView.findViewHolderForAdapterPosition(0) instanceof PasswordListAdapter.PassCardViewHolder) {
                Log.debug("PassCardViewHolder");
                firstChild = recyclerView.getChildAt(0);
            }
            return firstChild;
        }

        public View getAccountLayout() {
            // Precondition: getTargetView must be non-null, which the construct methods check
            // first; otherwise this throws NullPointerException. getDetailIcon below has the same
            // precondition.
            return getTargetView().findViewById(R.id.alpha_layout);
        }

        public View getDetailIcon() {
            return getTargetView().findViewById(R.id.btn_details);
        }

        public int getHeight() {
            // The cast applies to shapeRadius before the doubling: with a radius of 25.7, (int)
            // gives 25 and the result is 50, not 51.
            return (int) shapeRadius * 2;
        }

        public int getWidth() {
            // Same rounding as getHeight, so width and height are always equal.
            return (int) shapeRadius * 2;
        }
    }
}

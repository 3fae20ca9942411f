/*
 * Common base for the app's screens. It uses the static isInBackground flag, shared by every
 * instance, to track whether the whole app has left the foreground or come back. On return it runs
 * the count-down blocking page, resumes the analytics session, and opens the main console in place
 * of the master-password screen. onStart clears the flag when the process ranks foreground, and
 * onStop sets it again when the process no longer ranks foreground or the accessibility service is
 * the reason. onDestroy resets parameters only while the flag is set. onCreate registers a
 * "jump_page" receiver that onDestroy unregisters, and the progress helpers either block touches
 * behind a progress view or, for SsoLoginActivity, show a ProgressDialog.
 */
package com.pelsavio.directpass.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.extension.service.AppExtensionAccessibilityService;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.PermissionHelper;
import com.pelsavio.directpass.helper.ShortcutHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.utils.ResourceUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static and shared by all screens; reassigned from the UBMTracker singleton in every
     * onCreate, and used by onStart and onStop to resume and pause the session, skipped while
     * null.
     */
    protected static MobileAnalyticsManager mobileAnalytics;
    static final MyLogger log = new MyLogger(LoggerFactory.getLogger(BaseActivity.class), "[BaseActivity] ");
    /**
     * Static, so one value covers the whole process; it starts true so the first onStart with a
     * foreground process runs the return-from-background block.
     */
    public static boolean isInBackground = true;  //whether to do something when enter foreground
    protected View mProgressBar;
    protected ProgressDialog progressDialog;
    /**
     * Passed to CommonUtils.resetParameters in onDestroy; subclasses can set it false before the
     * screen is destroyed.
     */
    protected boolean mResetEnvPropertyMasterPinOnDestroy = true;

    /**
     * Returns the first running process whose name contains this package name, so a name with a
     * suffix after the package also matches; returns null when the list is null or nothing
     * matches, and callers then skip every importance check.
     */
    private static ActivityManager.RunningAppProcessInfo getProcInfo(Context context) {
        ActivityManager.RunningAppProcessInfo myProcInfo = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Get Process info
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // Make sure we have a valid list of processes
        if (procInfos != null) {
            // Iterate through the list of processes
            for (ActivityManager.RunningAppProcessInfo appProcInfo : procInfos) {
                if (appProcInfo.processName.contains(context.getPackageName())) {
                    // Found our process : EXIT the loop
                    myProcInfo = appProcInfo;
                    break;
                }
            }
        }
        return myProcInfo;
    }

    /**
     * Reads the manifest class name of this activity's own component, not of whichever screen is
     * on top; returns an empty string when the package manager cannot find it.
     */
    private String getTopActivityName() {
        String ClassName = "";
        try {
            ClassName = getPackageManager().getActivityInfo(getComponentName(), 0).name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ClassName;
    }

    /**
     * Opens the count-down screen with no animation and finishes the current one so it is not left
     * beneath the blocking page.
     */
    private void launchBlockingPage() {
        Intent intent = new Intent(BaseActivity.this, ValidateMasterPasswordCountDown.class);
        this.startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * SsoLoginActivity shows a dialog instead of the bar, so the dialog is dismissed first; the
     * view work is posted with runOnUiThread so callers may be on any thread.
     */
    protected void dismissProgressBar(int percentage) {
        log.debug("dismissProgressBar");
        if (this instanceof SsoLoginActivity) {
            dismissProgressDialog();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("dismissProgressBar: run()");
                // Hides the bar only if it is visible, but the touch block below is cleared either
                // way, so a block set by showProgressBar is lifted even if the bar was already
                // gone.
                if (mProgressBar != null && mProgressBar.isShown()) {
                    log.debug("dismissProgressBar: really hiding progress bar");
                    mProgressBar.setVisibility(View.GONE);
                }
                //Release the background by removing FLAG_NOT_TOUCHABLE
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            }
        });
    }

    /**
     * Does nothing for a null or hidden dialog; any exception from dismiss is logged rather than
     * thrown.
     */
    void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
        }
    }

    /**
     * Dismisses at once on the main thread; from any other thread the dismissal is handed to
     * CommonUtils.delayedUiAction with a 500 ms delay.
     */
    void dismissProgressDialogSafe() {
        if (CommonUtils.isMainThread()) {
            dismissProgressDialog();
        } else {
            CommonUtils.delayedUiAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    },
                    500
            );
        }
    }

    /**
     * Unlike showProgressBar, which returns early for SsoLoginActivity, this also runs the
     * bar-hiding step for that subclass after dismissing its dialog.
     */
    protected void hideProgressBar() {
        log.debug("hideProgressBar");
        if (this instanceof SsoLoginActivity) {
            dismissProgressDialog();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("hideProgressBar: run()");
                if (mProgressBar != null && mProgressBar.isShown()) {
                    log.debug("hideProgressBar: really hiding progress bar");
                    mProgressBar.setVisibility(View.GONE);
                }
                //Release the background by removing FLAG_NOT_TOUCHABLE
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
            }
        });
    }

    /**
     * True only when the launch intent's extra fragment_type equals the literal text
     * "AppExt.FRAGMENT_TYPE_UNLOCK_PIN"; a missing intent, missing extras or missing key all give
     * false.
     */
    boolean isIntentFromAppExtController() {
        boolean flag = false;
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String fragmentType = bundle.getString("fragment_type");
                if (TextUtils.equals(fragmentType, "AppExt.FRAGMENT_TYPE_UNLOCK_PIN")) {
                    flag = true;
                }
            }

        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 801 only logs whether write-external-storage is now granted, 4321 hands the
        // returned data to OIDAuthHelper to parse an end-session response, and every code is then
        // passed to the superclass.
        if (requestCode == 801) {
            if (PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                log.debug("true");
            } else {
                log.debug("false");
            }
        } else if (requestCode == 4321) {
            OIDAuthHelper.getInstance().parseEndSessionResponse(this, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Disable Android O auto-fill feature
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disableAutoFill();
        }

        // The receiver is live for the whole life of this screen; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app, and it must stay paired with unregisterReceiver in
        // onDestroy.
        IntentFilter fltr = new IntentFilter();
        fltr.addAction("jump_page");
        ContextCompat.registerReceiver(this, serviceCreatrePinReceiver, fltr, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Posts event code 8195 with this instance as payload on the default EventBus each time a
        // screen is created.
        EventBus.getDefault().post(new NCEvent(8195, this));

        log.debug(getTopActivityName());

        UBMTracker ubmTracker = UBMTracker.getInstance(getApplicationContext());
        // Refreshes the shared static manager from the tracker singleton on every creation of any
        // subclass.
        mobileAnalytics = ubmTracker.getAnalyticsManager();

        // Applies EnvProperty.ENABLE_SCREEN_CAPTURE to this window through DeviceUtils.
        configWindowCaptureCapability();

        // Lets the application inspect this screen's launch intent for a dynamic link.
        TrendApplication.checkDynamicLinkIntent(this, getIntent());
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        log.debug("onRestoreInstanceState ...");
        // Runs application initialization again through the Initializer singleton whenever saved
        // state is restored.
        Initializer initializer = Initializer.getSingleInstance(getBaseContext());
        initializer.applicationInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static EnvProperty context at the application context on every resume.
        EnvProperty.Mcontext = getApplicationContext();
        log.debug(getTopActivityName());

        final Class<?> currentClass = this.getClass();
        // Only these four exact classes act on URLs stored by AppStatusHelper; equals compares
        // exact classes, so their subclasses do not qualify.
        if (currentClass.equals(ValidateMasterPassword.class)
                || currentClass.equals(IDSafeMainConsoleWebView.class)
                || currentClass.equals(ExpiredPageActivity.class)
                || currentClass.equals(FirstDataActivity.class)
            ) {
            // Each stored URL is opened 1000 ms later but removed at once, before the delayed run,
            // so a second resume in that window finds nothing to open; the final copy lets the
            // Runnable capture the value.
            String urlToOpen = AppStatusHelper.getURL4OpenGeneralBrowser(this);
            if (!TextUtils.isEmpty(urlToOpen)) {
                final String inAppUrl = urlToOpen;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String realUrl = UrlUtils.getNormalUrl(inAppUrl);
                        CommonUtils.startGeneralBrowser(BaseActivity.this, realUrl, "NotificationMessagePage", false);
                        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                    }
                }, 1000);

                AppStatusHelper.removeURL4OpenGeneralBrowser(this);
            }

            // The default-browser URL follows the same flow, but opens through an ACTION_VIEW
            // intent instead of the in-app browser.
            urlToOpen = AppStatusHelper.getURL4OpenDefaultBrowser(this);
            if (!TextUtils.isEmpty(urlToOpen)) {
                final String defaultBrowserUrl = urlToOpen;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String realUrl = UrlUtils.getNormalUrl(defaultBrowserUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
                        BaseActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                    }
                }, 1000);

                AppStatusHelper.removeURL4OpenDefaultBrowser(this);
            }
        }

        log.debug("Base class = " + currentClass);
        // For these exact classes the dynamic-link purchase flag is cleared before the page opens,
        // so each request shows the page once.
        if (currentClass.equals(IDSafeMainConsoleWebView.class) ||
                currentClass.equals(SecureNoteContainerActivity.class) ||
                currentClass.equals(MoreToolsActivity.class) ||
                currentClass.equals(PreferenceActivity.class)) {
            if (EnvProperty.SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK) {
                EnvProperty.SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK = false;

                CommonUtils.startPurchasePage(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.info("onStart");
        //Check if application became foreground
        ActivityManager.RunningAppProcessInfo myProcInfo = getProcInfo(getApplicationContext());
        log.debug("isInBackground:" + isInBackground);
        if (myProcInfo != null) {
            log.debug("myProcInfo.importance:" + myProcInfo.importance);
        }
        // Needs both the static flag set and importance IMPORTANCE_FOREGROUND; null process info
        // skips the whole block.
        if (isInBackground && myProcInfo != null && myProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            { //Back from background state
                log.debug("App back from background");
                //check count down
                if (CountDownLogic.isCountDownFinished() || CountDownLogic.getRemainingSec(this) <= 0) {
                    //let pass
                } else {
                    // Reached only when the count-down is unfinished and more than zero seconds
                    // remain; the rest of the block still runs after the blocking page is
                    // launched.
                    launchBlockingPage();
                }

                final Context appContext = getApplicationContext();

                { //Common logic, do and only do in here
                    {
                        // Cleared here and set again only in onStop, so this block runs once per
                        // return from background.
                        isInBackground = false;   // back from background
                    }
                    if (null != mobileAnalytics) {
                        mobileAnalytics.getSessionClient().resumeSession();
                        log.debug(mobileAnalytics.getSessionClient().toString());
                    }
                    { //Anonymous ConversionTracking
                        // Leaves a footprint only when anonymous feedback is on, passing whether
                        // the launch came from a shortcut, then clears that marker so a later
                        // return is not counted as a shortcut launch.
                        if (AccountStatusHelper.getAnonymousfeedback(appContext)) {
                            CommonUtils.leaveAppFootPrint(appContext, ShortcutHelper.getInstance().wasLaunchFromShortCut());
                            ShortcutHelper.getInstance().resetLaunchFromShortCut();
                        }
                    }
                }

                { //prevent show master pin console first when launching app, if the toppest Activity is ValidateMasterPassword
                    // When the app is not locked and this screen's class name contains
                    // ValidateMasterPassword, the main console opens in a new task with a fade and
                    // this screen finishes.
                    if(!AppExtensionUtils.isAppLocked(getApplicationContext())) {
                        if(! TextUtils.isEmpty(getTopActivityName())
                            && getTopActivityName().contains(ValidateMasterPassword.class.getSimpleName())) {
                            Intent intent = new Intent();
                            intent.setClass(this, IDSafeMainConsoleWebView.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                            finish();
                        }
                    }
                }
            }
        }
        log.debug(getTopActivityName());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: decides from process importance whether the whole app has left the
        // foreground.
        ActivityManager.RunningAppProcessInfo myProcInfo = getProcInfo(getApplicationContext());
        if (myProcInfo != null) {
            log.debug("myProcInfo.importance:" + myProcInfo.importance);
        }
        if (null != myProcInfo) {
            log.debug("importanceReasonComponent: " + myProcInfo.importanceReasonComponent);
        }
        //Check if enter background
        if (!isInBackground && null != myProcInfo) {
            // Foreground or foreground-service importance means still visible, unless the
            // accessibility service is the reason. Example: FOREGROUND with a null reason returns
            // early and the flag stays false.
            if (myProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                    myProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                // Still in foreground unless the accessibility service is the reason
                if (null == myProcInfo.importanceReasonComponent
                        || !myProcInfo.importanceReasonComponent.getClassName().contains(AppExtensionAccessibilityService.class.getSimpleName())) {
                    log.debug(getTopActivityName());
                    return;
                }
            }

            log.debug("app goto background");
            // Setting the flag lets the next foreground onStart run the return logic and lets
            // onDestroy reset parameters.
            isInBackground = true;
            if (null != mobileAnalytics) {
                mobileAnalytics.getSessionClient().pauseSession();
                log.debug(mobileAnalytics.getSessionClient().toString());
            }
        }
        log.debug(getTopActivityName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause hides the soft keyboard for the focused view and then flushes queued UBM
        // tracker events.
        KeypadUtils.hideKeyboard(this, getCurrentFocus());

        UBMTracker.getInstance(getApplicationContext()).submitEvents();

        log.debug(getTopActivityName());
    } 

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing on a window that is
        // going away.
        dismissProgressDialog();
        if (serviceCreatrePinReceiver != null) {
            this.unregisterReceiver(serviceCreatrePinReceiver);
        }

        log.debug(getTopActivityName());
        // Resets only while the app is in background, so destroying one screen while another is in
        // front keeps the parameters; the master-pin field decides the argument.
        if (isInBackground) {
            log.debug("Process destroying...");
            CommonUtils.resetParameters(mResetEnvPropertyMasterPinOnDestroy);
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log.debug("");
        // For request 800, only the first entry is inspected: when the result is empty or not
        // granted, it logs the first permission and result, then asks PermissionHelper to check
        // write-external-storage.
        if (requestCode == 800) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                log.debug("denied: " + (permissions.length > 0 ? permissions[0] : "")
                        + ", " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""));
                PermissionHelper.checkAllowedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        log.debug(getTopActivityName());
    }

    @Override
    public void onTrimMemory(final int iLevel) {
        super.onTrimMemory(iLevel);
    }

    /**
     * For SsoLoginActivity it shows the dialog and stops; otherwise it shows a hidden bar on the
     * UI thread and sets FLAG_NOT_TOUCHABLE until hideProgressBar or dismissProgressBar clears it,
     * while a visible or null bar leaves the flag alone.
     */
    protected void showProgressBar() {
        log.debug("showProgressBar");
        if (this instanceof SsoLoginActivity) {
            showProgressDialog();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.debug("showProgressBar: run()");
                if (mProgressBar != null && !mProgressBar.isShown()) {
                    log.debug("showProgressBar: really showing progress bar");
                    mProgressBar.setVisibility(View.VISIBLE);

                    //Disable screen-touch
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; exceptions from show are logged
     * rather than thrown.
     */
    void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.sso_login_signin_loading));
        }
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage());
        }
    }

    //Setting Default Orientation
    public void setDefaultOrientation(final Activity activity) {
        // Works on the activity passed in, which need not be this one.
        ResourceUtils.getInstance(activity).setDefaultOrientation(activity);
    }

    /**
     * Sends tracking data through TCLogger with this screen as context, with a category here and
     * without one in the overload below.
     */
    protected void tc(String categoryName, String eventName) {
        TCLogger.sendTCData(this, categoryName, eventName);
    }

    protected void tc(String eventName) {
        TCLogger.sendTCData(this, eventName);
    }

    /**
     * Only int extra page equal to 1 acts: it opens MasterPasswordCreateActivity in a new task and
     * finishes this screen; missing extras return early and a missing key reads as 0.
     */
    private final BroadcastReceiver serviceCreatrePinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle receiveBundle = intent.getExtras();
            if (receiveBundle == null) {
                return;
            }
            int result = receiveBundle.getInt("page");
            if (1 == result) {
                Intent MasterPasswordCreate = new Intent(BaseActivity.this, MasterPasswordCreateActivity.class);
                MasterPasswordCreate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.this.startActivity(MasterPasswordCreate);
                BaseActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                BaseActivity.this.finish();
            }
        }
    };

    private void configWindowCaptureCapability() {
        DeviceUtils.setWindowCaptureCapability(this, EnvProperty.ENABLE_SCREEN_CAPTURE);
    }

    //Disable auto-fill for the whole window
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutoFill() {
        // NO_EXCLUDE_DESCENDANTS excludes the decor view and every view beneath it, so the rule
        // covers the whole window.
        getWindow().getDecorView()
                .setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}

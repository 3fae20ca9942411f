/*
 * Shows a lock screen that asks for the master password before opening IDSafeMainConsoleWebView,
 * with optional fingerprint unlock and a hidden WebView that runs a one-time password migration. A
 * submit goes through submitButtonListener. That listener either checks the entry locally with
 * CommonUtils.validateMasterPassword or, while a migration is pending, hands it to the page's
 * migration JavaScript, whose result returns through JSHandler. Failures are counted in
 * mErrorCount, and reaching MAX_TRIES, or a countdown from CountDownLogic still running at create
 * or resume, sends the user to ValidateMasterPasswordCountDown. Dialogs are requested through
 * messageHandler so they open on the main thread after the progress dialog is hidden, and EventBus
 * delivers RetrofitHttpEvent and BooleanEvent only between onStart and onStop.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.SessionKeyTask;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.FingerprintDialogFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.FingerprintCipherHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.notification.LocalNotification;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.PinEditText;

import java.io.IOException;
import java.security.Signature;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity itself handles clicks on the help, account, fingerprint and forget views, and
 * receives fingerprint results through FingerprintDialogFragment.OnFingerprintListener; the lint
 * suppression covers enabling JavaScript on the migration WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ValidateMasterPassword extends BaseActivity implements
        View.OnClickListener, FingerprintDialogFragment.OnFingerprintListener {

    /**
     * Dialog ids, used both as Message.what values for messageHandler and as showDialog ids
     * resolved in onCreateDialog, so their values must stay distinct from one another.
     */
    public static final int DIALOG_SIGN_IN_FAIL = 20;
    private static final int DIALOG_VALIDATE_MASTERPIN_FAILED = 1;

    private static final int DIALOG_VALIDATE_ACCOUNT_OPTION = 2;
    private static final int DIALOG_UNLINK_CONFIRM = 3;
    private static final int DIALOG_GENERAL_ERROR = 4;
    private static final int DIALOG_MIGRATION_PIN_ERROR = 5;

    private final static int REQUEST_FINGERPRINT = 10101;
    private static final String TAG_FINGERPRINT = "tag_fingerprint";
    /**
     * Pieces of the help URL joined in getSupportUrl: base link, then this page id, then the
     * function id tag and value, then the locale tag and value.
     */
    private static final String SUPPORT_PAGE_PID = "ID10";
    private static final String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    private static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";
    /**
     * Consecutive wrong entries allowed before countErrorTries moves to the countdown page; the
     * fifth failure triggers it.
     */
    private static final int MAX_TRIES = 5;

    private static final boolean DBG = false;
    static final Logger Log = LoggerFactory.getLogger(ValidateMasterPassword.class);
    private Button mAccountOptionButton;
    private RelativeLayout mMainLayout;
    private InputMethodManager mInputMethodManager;
    /**
     * Set true when the user leaves through the wrong-password help button or signs out from the
     * account dialog; onCreate and onResume set it back to false.
     */
    private boolean mIsLaunchWrongPwd;
    private FingerprintManager mFingerprintManager;
    private FingerprintCipherHelper mFingerprintCipherHelper;
    private FingerprintDialogFragment mFingerprintFragment;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    private ImageButton mHelpButton;
    private LayoutInflater mInflater = null;
    private PinEditText mPinText = null;
    private TextView mFocusText = null;
    /**
     * Last text taken from the PIN field on submit; doValidatePin and the 1142/1150 event branch
     * validate this value again later, so it must be set by a submit before those run.
     */
    private String masterPin = null;
    private ImageButton mSubmitButton = null;
    private TextView mHintView = null;
    private TextView mForgetView = null;
    private Button mFingerprintButton = null;
    private WebView webview = null;
    private Toast mToast = null;
    /**
     * Records whether the current submit came from typing or from a fingerprint;
     * setSuccessAuthenticated sets FINGERPRINT just before clicking submit, and trackingUnlockPin
     * sets it back to INPUTMANUALLY after reporting.
     */
    private UBMProperty.actionSource unlockWay = UBMProperty.actionSource.INPUTMANUALLY;
    private String mHintJSONString = null;
    /**
     * Failed attempts since the last success or reset; countErrorTries raises it and zeroes it on
     * reaching MAX_TRIES, and a successful local validation zeroes it too.
     */
    private int mErrorCount = 0;

    /**
     * Error code shown in the error dialogs and used by getSupportUrl to pick the help page;
     * written by getDataJson, by the migration error callback and by the 1143/1151 event branch.
     */
    protected String mLatestErrorCode;
    protected TextView mTextViewDialogErrorDescription;
    protected TextView mTextViewDialogErrorCode;
    /**
     * Inflated once in onCreate; the migration error callback fills its description and code text
     * views.
     */
    protected RelativeLayout mGeneralErrorView;
    protected String mGeneralErrorTitle;
    protected String mGeneralErrorContent;

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper, and callers on other threads such as the JavaScript bridge post
     * here so view work runs on the main thread. Every message first dismisses the progress
     * dialog. It then opens the dialog with the same id, except DIALOG_MIGRATION_PIN_ERROR, which
     * refreshes the hint and shakes the field instead of opening a dialog.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressLayout();
            switch (msg.what) {
                case DIALOG_VALIDATE_MASTERPIN_FAILED:
                    showDialog(DIALOG_VALIDATE_MASTERPIN_FAILED);
                    break;
                case DIALOG_VALIDATE_ACCOUNT_OPTION:
                    showDialog(DIALOG_VALIDATE_ACCOUNT_OPTION);
                    break;
                case DIALOG_UNLINK_CONFIRM:
                    showDialog(DIALOG_UNLINK_CONFIRM);
                    break;
                case DIALOG_GENERAL_ERROR: {
                        showDialog(DIALOG_GENERAL_ERROR);
                        break;
                }
                case DIALOG_SIGN_IN_FAIL: {
                    showDialog(DIALOG_SIGN_IN_FAIL);
                    break;
                }
                case DIALOG_MIGRATION_PIN_ERROR: {
                    errorMP_event();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Creates the CookieSyncManager instance, then removes every cookie held by the WebView cookie
     * store for this app.
     */
    public static void clearCookies(final Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * Runs the sign-out on a new thread. Only the result "OK" continues: analytics are reset, the
     * browser is told to close through a broadcast, local account state is cleared, and
     * WelcomePageActivity starts in a fresh task before this activity finishes and cached browser
     * data and pending notifications are dropped. Any other result is only logged and the user
     * stays on this screen.
     */
    private void doLogout() {
        new Thread(new Runnable() {
            public void run() {

                GlobalTracker.getInstance(getApplicationContext()).
                        sendEvent("CAT_AndroidValidateMasterPWD",
                                "action_VMP_LogOut");

                String res = CommonUtils.executeLogoutTask(ValidateMasterPassword.this);
                if (res.equals("OK")) {
                    FcmAnalytics.resetAnalyticsState(ValidateMasterPassword.this);
                    FcmAnalytics.setUserPropety("mode", "None");
                    Intent intent = new Intent("com.directpass.browser.ForceCloseBrowser");
                    ValidateMasterPassword.this.sendBroadcast(intent);
                    Log.error("logout res ---- ");
                    AccountStatusHelper.logout(getApplicationContext());
                    EnvProperty.STOP_TOWER = true;
                    Intent it = new Intent(ValidateMasterPassword.this, WelcomePageActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the current task, so back
                    // cannot return to the lock screen after sign-out.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                    ValidateMasterPassword.this.finish();
                    IDSafeBrowser.removeAllCacheData();
                    AppExtensionUtils.cancelLaunchNotification(getApplicationContext());
                    LocalNotification.getInstance().cancelAllGoingToExpireNotification();
                } else {
                    Log.error("logout res failed ---- ");
                }
            }
        }).start();
    }

    /**
     * Re-checks masterPin synchronously against the stored MP table and session key; onResume
     * calls it once when EnvProperty.MIGRATION_ALERT_DISMISS is set. A failure counts toward
     * MAX_TRIES and shows the red shake plus the hint and forget links. Success clears the count,
     * saves the session key package and opens the main console with the back stack cleared.
     */
    private void doValidatePin() {
        boolean isValid = CommonUtils.validateMasterPassword(ValidateMasterPassword.this,
                AccountStatusHelper.getMPtable(ValidateMasterPassword.this),
                masterPin, AccountStatusHelper.getSessionKey(ValidateMasterPassword.this));

        if (!Boolean.valueOf(isValid)) {
            // Make shaking affect
            Log.debug("doValidatePin() -> countErrorTries()");
            // Counted before the visual feedback; on the fifth failure countErrorTries already
            // starts the countdown page and finishes this activity, and the shake still runs on
            // the finishing view.
            countErrorTries();

            Log.debug("Master password validation failed.");
            mPinText.getBackground()
                    .setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            shake.setRepeatCount(3);
            mPinText.startAnimation(shake);
            mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
            mForgetView.setVisibility(View.VISIBLE);
        } else {
            mErrorCount = 0;
            AccountStatusHelper.setSessionKeyPackage(getApplicationContext(),
                    EnvProperty.encryptedSessionKeyPackage);
            CommonUtils.startActivityAndClearStack(ValidateMasterPassword.this,
                    IDSafeMainConsoleWebView.class);
            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        }
    }

    /**
     * Moves focus off the PIN field onto the mFocusText view; used after taps on the background,
     * after errors, on pause and on BooleanEvent 5003.
     */
    private void clearPinViewFocus() {
        mPinText.clearFocus();
        mFocusText.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls AccountStatusHelper.updateUserStatus before uiInit, which reads account state for
        // the account label, the signed-in banner and the hint.
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.validate_master_password);
        Log.error("[demo passcard] updateUserStatus");
        AccountStatusHelper.updateUserStatus(this);

        Log.debug("savedInstanceState:" + savedInstanceState);

        getSupportActionBar().hide();

        uiInit();
        mIsLaunchWrongPwd = false;
        // While a migration is pending, a WebView that is created here but not added to this
        // layout loads the migration page. Submit later calls its migration() JavaScript, and
        // results come back through the JSHandler bridge registered below.
        if (AccountStatusHelper.getNeedMigration(getApplicationContext())) {
            String userAgent;
            webview = new WebView(getApplicationContext());
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setAllowFileAccess(false);
            webview.getSettings().setSavePassword(false);
            userAgent = webview.getSettings().getUserAgentString();
            userAgent = EnvProperty.USER_AGENT;
            webview.getSettings().setUserAgentString("DP_ANDROID_Tower_3_5");
            webview.setWebViewClient(new MyWebViewClient());
            webview.getSettings().setJavaScriptEnabled(true);
            // LOAD_CACHE_ELSE_NETWORK serves cached copies of the migration page and its resources
            // whenever they exist, even if stale, and only goes to the network otherwise.
            webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // Exposes a JSHandler instance to page scripts under the name JSHandler; the page
            // calls PostMessageToNative on it to report migration success or error.
            webview.addJavascriptInterface(new JSHandler(), "JSHandler");
            String bootstrapUrl = EnvProperty.MIGRATION_URL;
            String str_cookie = EnvProperty.Set_Cookie_STR;
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are always dropped. When EnvProperty.Set_Cookie_STR holds a value,
            // every other cookie is replaced by it for the migration host and synced, and the
            // thread then pauses one second before the page load starts. With an empty cookie
            // string the existing persistent cookies stay.
            cookieManager.removeSessionCookie();
            if (!TextUtils.isEmpty(str_cookie)) {
                cookieManager.removeAllCookie();
                cookieManager.setCookie("https://pwm35.service.example", str_cookie);
                CookieSyncManager.getInstance().sync();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            webview.loadUrl(bootstrapUrl);

        }

        mInflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the view has no layout params of its own; the migration
        // error callback writes the description and code into its two text views.
        mGeneralErrorView = (RelativeLayout) mInflater.inflate(R.layout.general_error_dialog, null);
        mTextViewDialogErrorDescription = mGeneralErrorView.findViewById(
                R.id.login_general_error_decription_textview);
        mTextViewDialogErrorCode = mGeneralErrorView.findViewById(
                R.id.login_general_error_code_textview);

        // A countdown still running from an earlier lockout sends the user straight back. Setting
        // mErrorCount to MAX_TRIES (5) makes countErrorTries raise it to 6, which passes the limit
        // and launches the countdown page.
        long remainSec = CountDownLogic.getRemainingSec(this);
        if (remainSec > 0) {
            Log.debug("onCreate() -> countErrorTries()");
            mErrorCount = MAX_TRIES;
            countErrorTries();
        }

        // Starts DWMHelper's asynchronous account-monitor fetch; nothing in this activity waits
        // for its result.
        DWMHelper.getInstance().getMyAccountMonitorsAsync(this);
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard for the PIN field and parks focus on mFocusText whenever the
        // screen goes to the background.
        Log.debug("");
        KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);
        clearPinViewFocus();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Sends user data analytics, then unregisters from EventBus, pairing with the registration
        // in onStart so the subscriber methods only run while the screen is started.
        FcmAnalytics.sendUserDataAnalytics(this);
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The migration WebView exists only when a migration was pending at create time, hence the
        // null check before releasing it.
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
        }
    }

    @Override
    protected void onResume() {

        // Focus moves to the PIN field before super.onResume. The soft input mode set next asks
        // for the keyboard, and the fingerprint dialog or a hiddenKb extra can switch it to hidden
        // further down.
        mFocusText.clearFocus();
        mPinText.requestFocus();
        mPinText.requestFocusFromTouch();
        super.onResume();

        // Stops the auto-lock timer in PendingEventHelper while this lock screen is showing.
        PendingEventHelper.getInstance().stopAutoLockTime();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        );

        // Fingerprint unlock needs API 23 for FingerprintManager, a stored master PIN to fill in
        // after a scan, fingerprint mode enabled, and no fragment made yet. The null check keeps
        // later resumes from opening the dialog again once it was created. If a check inside
        // initFingerprintStatus fails, the fragment stays null and the next resume tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String tmpPin = AccountStatusHelper.getMasterPin(getApplicationContext());
            boolean fingerprintMode = AccountStatusHelper.getFingerprintMode(this);
            boolean isEmptyAMP = TextUtils.isEmpty(tmpPin);
            if (isEmptyAMP) {
                Log.debug("[Empty][VERSION] " + Build.VERSION.SDK_INT);
            }

            if (!isEmptyAMP && fingerprintMode && mFingerprintFragment == null) {
                initFingerprintModule();
                initFingerprintStatus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }

        // An intent extra hiddenKb set to true keeps the keyboard hidden regardless of the mode
        // chosen above.
        Bundle extra = this.getIntent().getExtras();
        if (extra != null && extra.getBoolean("hiddenKb")) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        }

        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ValidateMasterPassword");
        FcmAnalytics.logScreenView(this, "InputMSPage");

        Log.info("Validate page");
        // One-shot flag: it is cleared before revalidating, so a later resume does not repeat the
        // check, and doValidatePin uses the masterPin left from the previous submit.
        if (EnvProperty.MIGRATION_ALERT_DISMISS) {
            EnvProperty.MIGRATION_ALERT_DISMISS = false;
            doValidatePin();
        }

        mIsLaunchWrongPwd = false;

        // Same countdown check as in onCreate, so a lockout that is still running also blocks a
        // return from the background.
        long remainSec = CountDownLogic.getRemainingSec(this);
        if (remainSec > 0) {
            Log.debug("onCreate() -> countErrorTries()");
            mErrorCount = MAX_TRIES;
            countErrorTries();
        }
    }

    @Override
    public void onBackPressed() {
        // On a device whose manufacturer matches the hard-coded name, back opens the home screen
        // and leaves this activity in place; on other devices the default back handling applies.
        if ((Build.MANUFACTURER).equalsIgnoreCase("HTC")) {
            Log.debug("Build.MODEL:" + Build.MODEL);
            Log.debug("Build.BRAND:" + Build.BRAND);
            Log.debug("Build.MANUFACTURER:" + Build.MANUFACTURER);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialogs opened by showDialog from messageHandler; an unknown id returns null.
        Dialog dialog = null;
        String tmp_str;
        String strOK;
        String strCancel;
        switch (id) {
            // The help button opens ResetMasterPasswordOidc and marks mIsLaunchWrongPwd; OK clears
            // the field through onValidateAgain.
            case DIALOG_VALIDATE_MASTERPIN_FAILED:
                tmp_str = getString(R.string.common_dialog_try_again);
                strOK = getString(android.R.string.ok);
                strCancel = getString(R.string.common_help);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.common_dialog_wrong_password))
                        .setMessage(tmp_str)
                        .setNeutralButton(strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Log.debug("Launch ResetMasterPasswordOidc activity");
                                mIsLaunchWrongPwd = true;
                                Intent intent = new Intent();
                                intent.setClass(ValidateMasterPassword.this, ResetMasterPasswordOidc.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                            }
                        })

                        .setNegativeButton(strOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onValidateAgain();
                            }
                        })
                        .create();
                break;

            // Appends the signed-in account name to the message; the sign-out button logs out
            // through doLogout, and the close button clears the field through onValidateAgain.
            case DIALOG_VALIDATE_ACCOUNT_OPTION:
                String account_msg = getString(R.string.account_option_msg);
                String account_name = AccountStatusHelper.getAccountInfo(this).getAccount();

                account_msg = account_msg + " " + account_name;
                strOK = getString(R.string.account_option_signout);
                strCancel = getString(R.string.account_option_close);
                dialog = new AlertDialog.Builder(this)
                        .setMessage(account_msg)
                        .setNegativeButton(strOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mIsLaunchWrongPwd = true;
                                doLogout();
                            }
                        })
                        .setNeutralButton(strCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onValidateAgain();
                            }
                        })
                        .create();
                break;
            // Both buttons have empty handlers, so either one only closes the dialog; the account
            // text view keeps its layout text when the account is empty.
            case DIALOG_UNLINK_CONFIRM: {
                View v = mInflater.inflate(R.layout.dialog_unlink_text_entry, null);

                TextView tv_hint = v.findViewById(R.id.dialog_unlink_cfm_hint_txtview);
                String hint = AccountStatusHelper.getMasterPin(this);
                if (!TextUtils.isEmpty(hint)) {
                    tv_hint.setText(hint);
                }

                TextView tv_account = v.findViewById(R.id.dialog_unlink_cfm_account_txtview);
                String account = AccountStatusHelper.getAccountInfo(this).getAccount();
                if (!TextUtils.isEmpty(account)) {
                    tv_account.setText(account);
                }

                dialog = new AlertDialog.Builder(this).setTitle(R.string.unlink_cfm_account_description)
                        .setView(v)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
            }
            break;
            // The message is followed by a newline and mLatestErrorCode, and the last occurrence
            // of the link phrase becomes a coloured link that opens OnlineHelpActivity with the
            // URL from getSupportUrl. If the phrase does not occur, lastIndexOf gives -1, setSpan
            // throws IndexOutOfBoundsException, and the catch leaves the text plain.
            case DIALOG_GENERAL_ERROR: {
                TextView tv = new TextView(this);
                RelativeLayout rl = new RelativeLayout(this);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: 20 px on the left, and the same params object is
                // applied to both the wrapper layout and the text view.
                rlp.setMargins(20, 0, 0, 0);
                String string1 = getResources().getString(R.string.error_page_cantretry_error_msg);
                String string2 = string1 + "\n" + mLatestErrorCode;
                SpannableString ss = new SpannableString(string2);
                String clickString = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                // With message M whose last part is the phrase P, string2 is M + "\n" + code,
                // linkSpan is M.length() - P.length() and linkSlan2 is M.length(), so the span
                // covers exactly P.
                int linkSpan = string2.lastIndexOf(clickString);
                int len = clickString.length();
                int linkSlan2 = linkSpan + len;
                rl.setLayoutParams(rlp);
                rl.addView(tv);
                tv.setLayoutParams(rlp);
                // The span is created with callback id 1, and doClick acts only when it receives
                // that id.
                final TrendStrSpan span = new TrendStrSpan(1);
                span.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int callbackId) {
                        if (callbackId == 1) {
                            String supUrl = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(ValidateMasterPassword.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", supUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                try {
                    ss.setSpan(span, linkSpan, linkSlan2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), linkSpan, linkSlan2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ex) {
                }
                tv.setText(ss);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                mGeneralErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                AlertDialog.Builder builder = new AlertDialog.Builder(ValidateMasterPassword.this)
                        .setView(rl)
                        .setTitle(mGeneralErrorTitle)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });

                dialog = builder.create();
            }
            break;
            // Unlike the general error, the clickable part is the error code itself at the end of
            // the text. For message M and code 1234, the span runs from M.length() + 1 to
            // M.length() + 5.
            case DIALOG_MIGRATION_PIN_ERROR: {
                TextView tv = new TextView(this);
                RelativeLayout rl = new RelativeLayout(this);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.setMargins(20, 0, 0, 0);
                String string1 = getResources().getString(R.string.change_check_pin_error);
                String string2 = string1 + "\n" + mLatestErrorCode;
                SpannableString ss = new SpannableString(string2);
                String clickString = mLatestErrorCode;
                int linkSpan = string2.lastIndexOf(clickString);
                int len = clickString.length();
                int linkSlan2 = linkSpan + len;
                rl.setLayoutParams(rlp);
                rl.addView(tv);
                tv.setLayoutParams(rlp);
                final TrendStrSpan span = new TrendStrSpan(1);
                span.registerCallback(new TrendStrSpan.SpanCallback() {
                    @Override
                    public void doClick(int callbackId) {
                        if (callbackId == 1) {
                            String supUrl = getSupportUrl();
                            Intent intent = new Intent();
                            intent.setClass(ValidateMasterPassword.this, OnlineHelpActivity.class);
                            intent.putExtra("IKB_HELP_URL", supUrl);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                try {
                    ss.setSpan(span, linkSpan, linkSlan2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), linkSpan, linkSlan2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ex) {
                }
                tv.setText(ss);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                mGeneralErrorTitle = getResources().getString(R.string.dialog_sign_in_fail_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(ValidateMasterPassword.this)
                        .setView(rl)
                        .setTitle(mGeneralErrorTitle)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                dialog = builder.create();
            }
            break;
            // Single OK button with an empty handler, so it only closes the dialog.
            case DIALOG_SIGN_IN_FAIL: {
                String fail_msg = getResources().getString(R.string.account_unlink_wrong_pwd);
                String ok_msg = getResources().getString(R.string.common_ok);
                dialog = new AlertDialog.Builder(ValidateMasterPassword.this)
                        .setMessage(fail_msg)
                        .setTitle(R.string.dialog_sign_in_fail_title)
                        .setPositiveButton(ok_msg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
            }
            break;
            default: {
                dialog = null;
                break;
            }
        }
        return dialog;
    }

    /**
     * Runs on the main thread through messageHandler after a migration PIN error. It re-reads the
     * hint, which the migration error callback may just have stored so the hint link can appear,
     * then shows the same red shake feedback as a local failure.
     */
    public void errorMP_event() {
        String mHintJSONString = AccountStatusHelper.getMPHINT(this);

        if (TextUtils.isEmpty(mHintJSONString)) {
            mHintView.setText(getString(R.string.common_no_hint));
        } else {
            mHintView.setText(getText(R.string.common_hint) + mHintJSONString);
        }

        mPinText.getBackground()
                .setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shake.setRepeatCount(3);
        mPinText.startAnimation(shake);
        mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
        mForgetView.setVisibility(View.VISIBLE);
    }

    /**
     * The hint counts as present when the hint view shows anything other than the no-hint string,
     * so every caller sets mHintView's text before asking.
     */
    private boolean shouldShowPasswordHint() {
        return !TextUtils.equals(getString(R.string.common_no_hint), mHintView.getText().toString());
    }

    /**
     * Trace with MAX_TRIES 5: failures one to four only raise the count; the fifth makes it 5,
     * which resets it to 0 and opens the countdown page.
     */
    private void countErrorTries() {
        mErrorCount++;
        Log.info("[Countdown] Current trieds -> " + mErrorCount);

        if (mErrorCount >= MAX_TRIES) {
            Log.info("[Countdown] Exceed MAX trieds (" + MAX_TRIES + ")");

            // Clear error number
            mErrorCount = 0;

            // Go to blocking page and count down
            launchBlockingPage();
        }
    }

    /**
     * Starts the countdown screen with no transition animation and finishes this one, so back does
     * not return to the lock screen.
     */
    private void launchBlockingPage() {
        startActivity(new Intent(this, ValidateMasterPasswordCountDown.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Looks up the views and wires the listeners; later methods use these fields without null
     * checks, so uiInit runs from onCreate before any of them.
     */
    private void uiInit() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mMainLayout = findViewById(R.id.validate_master_password_scroll_container);

        mAccountOptionButton = findViewById(R.id.account_option);
        mHelpButton = findViewById(R.id.help_btn);
        mPinText = findViewById(R.id.master_password_validate);
        mFocusText = findViewById(R.id.focus_text);
        mHintView = findViewById(R.id.hint_view);
        mForgetView = findViewById(R.id.forget_view);
        mSubmitButton = findViewById(R.id.master_password_validate_submit);

        // In cloud mode the account button shows the user name, or the last name for a Japanese
        // locale, and stays visible even when the name is empty; in local mode it is invisible but
        // still takes its space.
        if (!AccountStatusHelper.isLocalMode(this)) {
            String account = AccountStatusHelper.getUSERNAME(this);
            if (!TextUtils.isEmpty(account)) {
                String lastName = AccountStatusHelper.getAccountInfo(this).getLastName();
                mAccountOptionButton.setText(CommonUtils.isJPLocale(this) ? lastName : account);
            }
            mAccountOptionButton.setVisibility(View.VISIBLE);
        } else {
            Log.debug("local mode");
            mAccountOptionButton.setVisibility(View.INVISIBLE);
        }

        RelativeLayout rl_signin_as = findViewById(R.id.signin_as_account);
        if (AccountStatusHelper.isLocalMode(this)) {
            rl_signin_as.setVisibility(View.GONE);
        } else {
            String account = AccountStatusHelper.getAccountInfo(this).getAccount();
            String signin_as = String.format(getString(R.string.signed_in_as), account);
            TextView signin_as_account_txt = findViewById(R.id.signin_as_account_text);
            signin_as_account_txt.setText(signin_as);

            // Shows the signed-in-as banner only for a period; the three values are passed to
            // CommonViews.showForPeriodTime as given.
            CommonViews.showForPeriodTime(rl_signin_as, 700
                    , 1000, 2000);
        }

        mPinText.getBackground().setColorFilter(
                getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
        mPinText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Enter on a hardware or soft keyboard acts like tapping submit; other keys and key-up
        // events fall through to default handling.
        mPinText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            mSubmitButton.performClick();
                            return true;
                    }
                }
                return false;
            }
        });

        // Any edit turns the field's underline back from the red error tint to the normal blue.
        mPinText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                mPinText.getBackground().setColorFilter(
                        getResources().getColor(R.color.blue_line), PorterDuff.Mode.SRC_ATOP);
            }
        });

        mHintJSONString = AccountStatusHelper.getMPHINT(this);

        // An empty hint is reported to ExceptionHandler with code 30012 but does not stop setup;
        // the view then shows the no-hint string.
        if (TextUtils.isEmpty(mHintJSONString)) {
            TrendException ex = new TrendException("PIN GET HINT FAILS", 30012);
            ExceptionHandler.handleTrendException(ex);
        }

        mHintView.setText(!TextUtils.isEmpty(mHintJSONString) ? getText(R.string.common_hint) + mHintJSONString :
                getString(R.string.common_no_hint));
        // The hint and forget links stay hidden until the first failed attempt.
        mHintView.setVisibility(View.GONE);
        mForgetView.setVisibility(View.GONE);

        mAccountOptionButton.setOnClickListener(this);
        mHelpButton.setOnClickListener(this);
        mForgetView.setOnClickListener(this);
        mSubmitButton.setOnClickListener(submitButtonListener);

        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(this, mGestureListener);

        // Every touch on the main layout is passed to the gesture detector and consumed; only a
        // confirmed single tap acts, through GestureListener.
        mMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);

                return true;
            }
        });

    }

    /**
     * Central submit path, also reached by Enter and by fingerprint success. An empty entry only
     * shakes the field and shows a toast. With a migration pending, the PIN goes to the WebView
     * and the result arrives later through JSHandler. Otherwise it is checked locally, counting
     * failures or, on success, saving the PIN and opening the main console after a spin of the
     * submit button.
     */
    View.OnClickListener submitButtonListener = new View.OnClickListener() {
        public void onClick(View v) {

            KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);

            masterPin = mPinText.getEditableText().toString();

            if (TextUtils.isEmpty(masterPin)) {
                mPinText.getBackground().setColorFilter(
                        getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

                Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                shake.setRepeatCount(3);
                mPinText.startAnimation(shake);

                clearPinViewFocus();

                // Cancels the previous toast so repeated empty submits do not queue several
                // toasts.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getApplicationContext(), getString(R.string.provide_new_pwd_empty), Toast.LENGTH_SHORT);
                mToast.show();

                return;
            }

            // The progress dialog also makes the window untouchable, and each branch below hides
            // it: a failure directly, a success in onAnimationStart, and a migration when the
            // JavaScript callback arrives.
            showProgressLayout();

            if (AccountStatusHelper.getNeedMigration(getApplicationContext())) {
                // Pass the password as a quoted JavaScript string literal
                String javaScript = "javascript:migration(" + JSONObject.quote(masterPin) + ");";
                // JSONObject.quote escapes quotes and backslashes, so a PIN such as ab"c becomes
                // the literal "ab\"c" and cannot end the script string early.
                webview.loadUrl(javaScript);
                return;
            }

            // Reloads the hint on every submit, so a hint stored by an earlier migration error is
            // shown.
            String mHintJSONString = AccountStatusHelper.getMPHINT(ValidateMasterPassword.this);
            mHintView.setText(!TextUtils.isEmpty(mHintJSONString)
                    ? getText(R.string.common_hint) + mHintJSONString : getString(R.string.common_no_hint));

            // When no hint is stored, the account button text is refreshed with the user name, or
            // with the last name for a Japanese locale.
            if (TextUtils.equals(mHintView.getText(), getString(R.string.common_no_hint))) {
                String account = AccountStatusHelper.getUSERNAME(getApplicationContext());
                if (!TextUtils.isEmpty(account)
                        && mAccountOptionButton != null) {
                    // show user name, or last name for a Japanese locale
                    String locale = ValidateMasterPassword.this.getResources().
                            getConfiguration().locale.toString();
                    String lastName = AccountStatusHelper.getAccountInfo(getApplicationContext()).getLastName();
                    // Counts as Japanese when the locale string contains jp or JP, as in ja_JP.
                    mAccountOptionButton.setText(locale.indexOf("jp") != -1 ||
                            locale.indexOf("JP") != -1 ?
                            lastName : account);
                }

                if (!TextUtils.isEmpty(mHintJSONString)) {
                    mHintView.setText(getText(R.string.common_hint) + mHintJSONString);
                }

            }

            // Validation runs synchronously on the main thread against the stored MP table and the
            // stored session key.
            boolean isValid = CommonUtils.validateMasterPassword(ValidateMasterPassword.this,
                    AccountStatusHelper.getMPtable(ValidateMasterPassword.this),
                    masterPin, AccountStatusHelper.getSessionKey(ValidateMasterPassword.this));

            if (!Boolean.valueOf(isValid)) {
                // Track event
                FcmAnalytics.logEventFinishInputMP("Normal", 0, "IncorrectMP");

                // Make shaking affect
                Log.debug("submitButtonListener -> countErrorTries()");
                countErrorTries();

                Log.debug("Master password validation failed");
                mPinText.getBackground()
                        .setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                shake.setRepeatCount(3);
                mPinText.startAnimation(shake);

                clearPinViewFocus();

                mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
                mForgetView.setVisibility(View.VISIBLE);
                hideProgressLayout();

                // Reports the failure with the current unlock source; trackingUnlockPin then
                // resets that source to manual.
                trackingUnlockPin(unlockWay, false);

            } else {
                mErrorCount = 0; // Clear error number.

                tc("master_pin", "unlock_pin");

                // Track event
                FcmAnalytics.logEventFinishInputMP("Normal", 1, "None");

                AccountStatusHelper.checkLocalModeTrialValidity(ValidateMasterPassword.this);

                trackingUnlockPin(unlockWay, true);

                // Spins the submit button once around its centre in 500 ms. The unlock finishes in
                // the animation listener, so nothing further happens unless the animation runs.
                Animation rotate = new RotateAnimation(
                        0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                rotate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Opens the main console with isAfterValidated set, posts BooleanEvent
                        // type 5001 with true to EventBus subscribers, then finishes so the lock
                        // screen leaves the back stack.
                        EnvProperty.USER_LOCK = true;
                        AppExtensionHelper.setAppExtensionMasterPinChanged(ValidateMasterPassword.this, false);
                        Intent intent = new Intent();
                        intent.putExtra("isAfterValidated", true);
                        intent.setClass(ValidateMasterPassword.this, IDSafeMainConsoleWebView.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        EventBus.getDefault().post(new BooleanEvent(5001, true));
                        // Animation transitions
                        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                        // End current activity
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Stores the accepted PIN in memory and in account status, saves the
                        // session key package and records the sync time when the spin starts, so
                        // these are in place before the main console launches at its end.
                        EnvProperty.MASTER_PIN = masterPin;
                        AccountStatusHelper.setMasterPin(getApplicationContext(), masterPin);
                        AccountStatusHelper.setSessionKeyPackage(getApplicationContext(), EnvProperty.encryptedSessionKeyPackage);
                        // Formatted as yyyy-MM-dd HH:mm:ss, 24-hour clock.
                        EnvProperty.SYNC_TIME = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
                        hideProgressLayout();
                    }
                });

                if (mSubmitButton != null) {
                    mSubmitButton.startAnimation(rotate);
                }

            }
        }
    };

    @Override
    public void onAuthenticated() {
        setSuccessAuthenticated(AccountStatusHelper.getMasterPin(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_btn: {
                GlobalTracker gb = GlobalTracker.getInstance(getApplicationContext());
                gb.sendEvent("CAT_AndroidValidateMasterPWD",
                        "action_VMP_E_Support");

                String uriStr;
                String locale = CommonUtils.getDispLocale(getApplicationContext());

                if (!AccountStatusHelper.isLocalMode(this)) {
                    uriStr = getString(R.string.gr_link_landingpage_resetmasterpin) + locale;
                } else {
                    uriStr = getString(R.string.gr_link_landingpage_resetmasterpin_localmode) + locale;
                }
                Log.debug("uriStr:" + uriStr);
                new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));

                // The help button opens AboutMasterPassword with a slide transition.
                Intent intent = new Intent();
                intent.setClass(this, AboutMasterPassword.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            }
            case R.id.account_option: {
                // Routed through messageHandler, which hides any progress dialog before the
                // account option dialog opens.
                Message msg = new Message();
                msg.what = DIALOG_VALIDATE_ACCOUNT_OPTION;
                messageHandler.sendMessage(msg);
                break;
            }

            case R.id.btn_fingerprint: {
                // Reattaches the listener and shows the existing fragment again; the button only
                // gets this click listener after initFingerprintStatus has created the fragment.
                mFingerprintFragment.setOnFingerprintListener(this);
                mFingerprintFragment.show(getFragmentManager(), TAG_FINGERPRINT);
                break;
            }

            case R.id.forget_view:
                // The false argument is passed unchanged to
                // CommonUtils.actionForForgetMasterPassword.
                CommonUtils.actionForForgetMasterPassword(this, false);
                break;
        }
    }

    /**
     * A single tap on the background hides the keyboard and takes focus from the PIN field.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            KeypadUtils.hideKeyboard(ValidateMasterPassword.this, mPinText);
            clearPinViewFocus();
            return true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int resultErrorCode = event.errorCode;
        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            case 1220:
            case 1221:
                new SessionKeyTask(this, false, AppStatusHelper.getAndroidId(getApplicationContext())).executeAsync();
                break;

            case 1160:
            case 1161:
                new UserDataTask(this, false, EnvProperty.CI_SESSION).executeAsync();
                break;

            case 1143:
            case 1151: {
                // Result code 94010002 leaves for MasterPasswordCreateActivity and finishes this
                // screen; every other code is stored in mLatestErrorCode and shown in the general
                // error dialog with its help link.
                if (resultErrorCode == 94010002) {
                    Log.debug("(checkWhichPage) Do not have master password, transfer to creation page.");
                    Intent it = new Intent(this, MasterPasswordCreateActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                    // Hide the progress dialog
                    hideProgressLayout();

                    // Close current activity
                    finish();
                    break;
                }
                mLatestErrorCode = String.valueOf(resultErrorCode);
                Message msg = new Message();
                msg.what = DIALOG_GENERAL_ERROR;
                messageHandler.sendMessage(msg);
                break;
            }

            case 1142:
            case 1150:
                // Uses EnvProperty.SESSION_KEY, while the submit path uses the session key stored
                // in account status.
                boolean isValid = CommonUtils.validateMasterPassword(this,
                        AccountStatusHelper.getMPtable(this), masterPin, EnvProperty.SESSION_KEY);

                if (Boolean.valueOf(isValid)) {
                    // On a match the PIN is saved, the user is marked logged in and
                    // MigrationPopupActivity starts; this activity is not finished here.
                    AccountStatusHelper.setMasterPin(getApplicationContext(), masterPin);
                    Intent intent = new Intent(this, MigrationPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Set user status as "logged in"
                    AccountStatusHelper.setLoggedIn(getApplicationContext(), true);
                    // Hide the progress dialog
                    hideProgressLayout();
                    startActivity(intent);

                } else {

                    // A mismatch gives the same red shake, hint and forget feedback as a local
                    // failure, but does not count toward MAX_TRIES.
                    Log.debug("TOWER_USERDATA_SUCC/PORTAL_MASTERPASSWORD_SUCC -> countErrorTries() ??");

                    Log.debug("Master password validation failed.");
                    mPinText.getBackground()
                            .setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                    shake.setRepeatCount(3);
                    mPinText.startAnimation(shake);
                    mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
                    mForgetView.setVisibility(View.VISIBLE);
                    hideProgressLayout();
                }
                break;
        }
    }

    /**
     * Records the unlock result through UBMTracker and GlobalTracker, labelled manual or
     * fingerprint by type. Resetting unlockWay afterwards means only the submit right after a
     * fingerprint scan is labelled as fingerprint.
     */
    public void trackingUnlockPin(UBMProperty.actionSource type, Boolean result) {
        UBMTracker.getInstance(this).recordUnlockPinResult(type, result);

        if (type == UBMProperty.actionSource.INPUTMANUALLY) {
            GlobalTracker gb = GlobalTracker.getInstance(getApplicationContext());
            gb.sendEvent("CAT_AndroidValidateMasterPWD",
                    "action_VMP_Validate", "UNLOCKMANUALLY");
        } else {
            GlobalTracker gb = GlobalTracker.getInstance(getApplicationContext());
            gb.sendEvent("CAT_AndroidValidateMasterPWD",
                    "action_VMP_Validate", "UNLOCKWITHFINGERPRINT");
        }
        unlockWay = UBMProperty.actionSource.INPUTMANUALLY;

    }

    protected void showProgressLayout() {
        // Blocks the whole window with FLAG_NOT_TOUCHABLE as well as the modal dialog. Each call
        // replaces the field with a new dialog, and hideProgressLayout dismisses only the one
        // stored last.
        progress = ProgressDialog.show(this,
                getResources().getString(R.string.menu_sync),
                getResources().getString(R.string.sync_data_syncing), true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Current progress dialog; null until the first showProgressLayout.
     */
    private ProgressDialog progress;

    protected void hideProgressLayout() {
        // Callable from any thread and when no dialog was shown: dismiss is skipped for null, and
        // the window flag is cleared through runOnUiThread.
        if (progress != null) {
            progress.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    protected void onValidateAgain() {
        // Called from the OK button of the wrong-password dialog and the close button of the
        // account dialog; it empties the field and shows the error feedback with the hint and
        // forget links.
        mPinText.setText("");
        onRestart();
        mPinText.getBackground()
                .setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        shake.setRepeatCount(3);
        mPinText.startAnimation(shake);
        mHintView.setVisibility(shouldShowPasswordHint() ? View.VISIBLE : View.GONE);
        mForgetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.debug("savedInstanceState:" + savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        Log.debug("savedInstanceState:" + savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent event) {
        switch (event.getType()) {
            case 5003:
                clearPinViewFocus();
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintStatus() {
        mFingerprintButton = (Button) findViewById(R.id.btn_fingerprint);
        // The span's onClick is empty and only gives the text link styling; taps are handled by
        // the button's own OnClickListener set further down.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };
        SpannableString sp = new SpannableString(mFingerprintButton.getText().toString());
        sp.setSpan(span, 0, mFingerprintButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mFingerprintButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFingerprintButton.setText(sp);

        try {
            // A null manager returns without changing the button's visibility, unlike the other
            // failures below, and leaves mFingerprintFragment null.
            if (mFingerprintManager == null) {
                return;
            }

            if (!mFingerprintManager.isHardwareDetected() || !mFingerprintManager.hasEnrolledFingerprints()) {
                Log.debug("detect gone");
                mFingerprintButton.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("exception gone");
            return;
        }

        if (!mFingerprintCipherHelper.createKeyPair()) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("cipher gone");
            return;
        }

        Signature sign = mFingerprintCipherHelper.getSignature();
        if (sign == null) {
            mFingerprintButton.setVisibility(View.GONE);
            Log.debug("signature gone");
            return;
        } else {
            Log.debug("fingerprint visible");
            mFingerprintButton.setVisibility(View.VISIBLE);
        }

        mFingerprintButton.setOnClickListener(this);
        mFingerprintFragment = new FingerprintDialogFragment();
        mFingerprintFragment.setOnFingerprintListener(this);
        // Wraps the signature from FingerprintCipherHelper as the CryptoObject the dialog
        // authenticates with.
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(sign);
        mFingerprintFragment.setCryptoObject(cryptoObject);
        mFingerprintFragment.show(getFragmentManager(), TAG_FINGERPRINT);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintModule() {
        // Sets both fields that initFingerprintStatus reads; getSystemService returns null where
        // the fingerprint service is absent, which initFingerprintStatus checks.
        mFingerprintManager = getSystemService(FingerprintManager.class);
        mFingerprintCipherHelper = FingerprintCipherHelper.getInstance(this);
    }

    public void setSuccessAuthenticated(String pin) {
        // Fills the field with the stored PIN, closes the dialog, marks the source as fingerprint
        // and runs the submit listener synchronously through performClick, so validation and
        // tracking happen before focus moves.
        mPinText.setText(pin);
        mFingerprintFragment.dismiss();
        unlockWay = UBMProperty.actionSource.FINGERPRINT;
        mSubmitButton.performClick();
        mFocusText.requestFocus();
    }

    @Override
    public void onDismiss() {
        // After the fingerprint dialog closes, focus returns to the field and
        // mShowKeyboardRunnable requests the keyboard 500 ms later.
        mPinText.requestFocus();
        mPinText.postDelayed(mShowKeyboardRunnable, 500);
    }

    private final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            mInputMethodManager.showSoftInput(mPinText, 0);
        }
    };

    /**
     * Extracts a result code from a migration error payload. If the text contains NetworkError,
     * that key is read as a string and parsed as JSON again, and its errCode is stored in
     * mLatestErrorCode and returned; for {"NetworkError":{"errCode":"E1"}} the result is E1.
     * Otherwise, or if that fails, the top-level returncode is returned, or "-1" when neither is
     * present or the text is not JSON.
     */
    public String getDataJson (String str) {

        if (str.indexOf("NetworkError") != -1) {
            try {
                JSONObject job = new JSONObject(str);
                if (!job.isNull("NetworkError")) {
                    JSONObject jb2 = new JSONObject(job.getString("NetworkError"));
                    if (!jb2.isNull("errCode")) {
                        mLatestErrorCode = jb2.getString("errCode");
                        return jb2.getString("errCode");
                    } else
                        Log.error("errCode err1");
                } else
                    Log.error("errCode err2");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {
            JSONObject job = new JSONObject(str);
            if (!job.isNull("returncode")) return job.getString("returncode");
            else Log.error("returncode err");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * Returns the hint field of the payload, or the no-hint string when the text is not JSON or
     * lacks hint, since getString throws JSONException for a missing key.
     */
    public String getMigrationHint (String str) {
        try {
            JSONObject job = new JSONObject(str);
            String migrationHint = job.getString("hint");
            return migrationHint;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return getString(R.string.common_no_hint);
    }

    /**
     * Bridge object called by the migration page. migrationSuccess clears the migration flag and
     * sends a SettingsForceTask on a new thread. For license type 2 or negative remaining days the
     * task runs synchronously, then WelcomePageActivity restarts with sign-in-directly in a new
     * task; otherwise the task runs asynchronously and the screen stays. migrationError turns the
     * payload into an error code: 94020001 stores the returned hint and takes the PIN-error path,
     * and any other code opens the general error dialog.
     */
    public class JSHandler {

        @JavascriptInterface
        public void PostMessageToNative(String string1, String string2) {
            if (string1.equals("migrationSuccess")) {
                // migration success , remove migration flag
                AccountStatusHelper.setNeedMigration(getApplicationContext(), "false");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SettingsForceTask sending = null;

                        int mPlanID = AccountStatusHelper.getSubscriptionInfoBean(ValidateMasterPassword.this).getLicense_type();

                        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean tmpInfoBean = AccountStatusHelper.getLicenseInfoBean(ValidateMasterPassword.this);
                        // An unparsable remaining-days value leaves remainDays at 0, which on its
                        // own does not take the sign-in-directly branch.
                        int remainDays = 0;
                        try {
                            remainDays = Integer.parseInt(tmpInfoBean.getRemainDays());
                        } catch (NumberFormatException e) {

                        }
                        if (mPlanID == 2 || remainDays < 0) {
                            sending = new SettingsForceTask(ValidateMasterPassword.this,
                                    false, EnvProperty.CI_SESSION);
                            try {
                                sending.execute();
                            } catch (IOException e) {
                                Log.error(e.toString());
                            }
                            Log.debug("Open WelcomePageActivity: Sign in directly");
                            Intent intent = new Intent(ValidateMasterPassword.this, WelcomePageActivity.class);
                            intent.putExtra(WelcomePageActivity.EXTRA_SigninDirectly, true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            AccountStatusHelper.setLoggedIn(getApplicationContext(), true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                            hideProgressLayout();
                            finish();
                        } else {
                            sending = new SettingsForceTask(ValidateMasterPassword.this,
                                    false, EnvProperty.CI_SESSION);
                            sending.executeAsync();
                        }
                    }
                }).start();

            } else if (string1.equals("migrationError")) {
                String str1 = getResources().getString(R.string.error_page_cantretry_error_msg);
                String str = getDataJson(string2);
                mTextViewDialogErrorDescription.setText(str1);
                mTextViewDialogErrorCode.setText(str);
                mLatestErrorCode = str;
                if (str.equals("94020001")) {
                    String migrationHint = getMigrationHint(string2);
                    if (!TextUtils.isEmpty(migrationHint)) {
                        AccountStatusHelper.setMPHint(ValidateMasterPassword.this, migrationHint);
                    }
                    // Posted to messageHandler because WebView calls JavascriptInterface methods
                    // on a thread other than the main thread.
                    Message msg = new Message();
                    msg.what = DIALOG_MIGRATION_PIN_ERROR;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = DIALOG_GENERAL_ERROR;
                    messageHandler.sendMessage(msg);
                }

                // Dismisses the progress dialog started by submit; messageHandler also hides it
                // when it handles the posted message.
                hideProgressLayout();
            }
        }
    }

    /**
     * Keeps every navigation inside this WebView and cancels loads with certificate errors; the
     * remaining overrides only call the defaults.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) return false;
            String str_cookie = EnvProperty.Set_Cookie_STR;
            CookieSyncManager.createInstance(ValidateMasterPassword.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            if (!TextUtils.isEmpty(str_cookie)) {
                cookieManager.removeAllCookie();
                cookieManager.setCookie("https://pwm35.service.example", str_cookie);
                CookieSyncManager.getInstance().sync();
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.debug("onReceivedSslError:" + error.toString());
            // cancel() stops the load on any certificate error, so the migration page does not
            // load over a certificate the platform rejects.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    protected String getSupportUrl() {
        // Looks up the help function id for mLatestErrorCode in
        // LicenseRestClient.UNISERVICE_IKB_FUNID and falls back to MOB0018 when there is no entry
        // or it is empty. The result is the base link + "ID10&FunID=" + id + "&Locale=" + locale,
        // for example the base link + "ID10&FunID=MOB0018&Locale=" + locale for an unmapped code.
        String ikbHelpURL = getString(R.string.gr_link_ikb);
        String funId = (LicenseRestClient.UNISERVICE_IKB_FUNID.get(mLatestErrorCode));
        if ((funId==null)||(funId.equals("")))
            funId = "MOB0018";
        String locale = CommonUtils.getDispLocale(this);

        String supportUrl = ikbHelpURL + SUPPORT_PAGE_PID + SUPPORT_PAGE_FUNCID_TAG + funId + SUPPORT_PAGE_LOCALE_TAG + locale;
        return supportUrl;
    }

}

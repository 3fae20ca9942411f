/*
 * Drives account creation after an in-app purchase. A button starts an OpenID Connect sign-up, and
 * onActivityResult parses the returned authorization and saves the account info. Later steps
 * arrive as EventBus events, handled on the main thread while the activity is started.
 * onRetrofitHttpEvent chains network tasks (license update, master password creation, local data
 * upload, settings, device status) by starting the next task when a given event code arrives, and
 * it updates the local-mode flags in AccountStatusHelper. Failure codes go through
 * showErrorDialog, which records latestErrorCode and maps the code to one of the managed dialogs
 * built in onCreateDialog; two of those dialogs hold a tappable link whose target getSupportUrl
 * derives from that code. The purchase and the fromSplashPage flag read from the launching intent
 * decide whether a license is updated and whether the flow ends by opening the main console or by
 * simply finishing.
 */
package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.LocalmodeCreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeSettingsTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeUploadlocaldata;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.account.AccountService;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class CreateAccountIAPActivity extends BaseActivity {
    /**
     * The logger is created with the "[IAB][Signup] " prefix so this activity's lines can be told
     * apart in the log output.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CreateAccountIAPActivity.class), "[IAB][Signup] ");
    private static final String CLOUD_ACCOUNT_CACHE = "CLOUD_ACCOUNT_CACHE-signup";

    /**
     * Ids passed to showDialog and matched in onCreateDialog, so each must be distinct within this
     * activity. The derived ones work out as 4, 5, 6 and 8 here, and 36, 37 and 21 below, so
     * changing a base value shifts every id built from it.
     */
    public static final int DIALOG_SIGN_ON_PROGRESS = 3;
    public static final int DIALOG_UNABLE_TO_SIGN = DIALOG_SIGN_ON_PROGRESS + 1;
    public static final int DIALOG_UNABLE_TO_CONN_INTERNET = DIALOG_UNABLE_TO_SIGN + 1;
    public static final int DIALOG_NO_CONNECTIVITY = DIALOG_UNABLE_TO_CONN_INTERNET + 1;
    public static final int DIALOG_GENERAL_ERROR = DIALOG_NO_CONNECTIVITY + 2;
    public static final int DIALOG_SIGN_IN_FAIL = 32;
    public static final int DIALOG_SERVER_ERROR = 34;
    /**
     * 34 + 2 = 36; DIALOG_VOA_ERROR and DIALOG_ACCOUNT_EXPIRED are derived from this value in
     * turn.
     */
    public static final int DIALOG_TOWER_IOEXCEPTION = DIALOG_SERVER_ERROR + 2;
    public static final int DIALOG_VOA_ERROR = DIALOG_TOWER_IOEXCEPTION - 1; // 35
    public static final int DIALOG_ACCOUNT_EXPIRED = DIALOG_VOA_ERROR + 2; // 37
    public static final int DIALOG_SYNC_GENERAL_ERROR = DIALOG_ACCOUNT_EXPIRED - 16; // 21

    /**
     * Error code of the most recent showErrorDialog call, kept as a string because getSupportUrl
     * uses it as a map key and the general-error dialog appends it to its text; "0" until an error
     * is shown.
     */
    private String latestErrorCode = "0";
    /**
     * Set to this activity in onCreate; the dialog, span, auth and event callbacks pass it as the
     * Context, so it is usable only after onCreate has run.
     */
    AppCompatActivity activity;
    /**
     * True when the launching intent carried fromSplashPage=true; switchLocalMode reads it to
     * choose between opening the main console and just finishing.
     */
    private boolean launchedBySplash = false;
    /**
     * Purchase rebuilt from the purchaseInfo JSON extra, or null when that extra is absent; when
     * null, the session event in onRetrofitHttpEvent skips the license update.
     */
    Purchase purchaseInfo;

    /**
     * Inflates the layout and wires the sign-up button; onCreate calls it before the intent extras
     * are read.
     */
    private void initViews() {
        setContentView(R.layout.create_account_iap_activity);
        getSupportActionBar().hide();
        mProgressBar = findViewById(R.id.marker_progress);
        Button oidcSignupBtn = (Button) findViewById(R.id.create_account_btn);
        oidcSignupBtn.setOnClickListener(view -> {
            tc("create_account_form", "create_account");
            performOidcSignup();
        });
    }

    /**
     * Shows the progress bar and schedules it to be hidden 5000 ms later, whatever the sign-up
     * flow is doing by then, so the user sees activity while the OIDC login is launched;
     * onActivityResult shows the bar again once a result comes back.
     */
    private void runTrickyProgressBar() {
        showProgressBar();
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();
            }
        }, 5000);

    }

    /**
     * Builds the help link opened from the tappable text in the VOA and general-error dialogs,
     * based on latestErrorCode. The function id comes from LicenseRestClient.UNISERVICE_IKB_FUNID,
     * and a code with no entry falls back to "MOB0018". A code with no entry therefore yields
     * gr_link_ikb + "ID10&FunID=MOB0018&Locale=" + the display locale. The VOA code 95000630 skips
     * all of that and returns the landing page link plus the locale.
     */
    protected String getSupportUrl() {
        String ikbBase = getString(R.string.gr_link_ikb);
        String funId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(latestErrorCode);
        String ikbUrl = "";
        if (TextUtils.isEmpty(funId))
            funId = "MOB0018";
        String dispLocale = CommonUtils.getDispLocale(this);

        // the VOA error links to the landing page instead of the IKB
        if (latestErrorCode.equals("95000630"))
            return getString(R.string.gr_link_landingpage) + dispLocale;
        else
            ikbUrl = ikbBase + "ID10" + "&FunID=" + funId + "&Locale=" + dispLocale;

        Log.debug("getSupportUrl: " + ikbUrl);
        return ikbUrl;
    }

    /**
     * Handles activity results, with request code 12934 logged as the OIDC login result. Only a
     * RESULT_OK result with that code is parsed; anything else goes straight to the superclass.
     * After a token is saved the progress bar is left shown; it is hidden later by the error
     * paths, by dialog creation or by switchLocalMode. On a parse failure the bar is hidden here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        MyLogger mLog = Log;
        mLog.info("onActivityResult() called");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12934) {
                mLog.info("onActivityResult() got OIDC login result, start parsing the response. Display the progress UI from here.");
                showProgressBar();
                mLog.debug("OIDAuthHelper.parseAuthResponse()");
                OIDAuthHelper.getInstance().parseAuthResponse(this, intent, new OIDAuthHelper.OnAuthCallback() {
                    @Override
                    public void onGotAccessToken(String jsonData) {
                        mLog.debug("onGotAccessToken()");
                        // The JSON handed over by the token callback is stored through
                        // AccountService; this callback itself neither hides the progress bar nor
                        // starts the next step.
                        AccountService.saveAccountInfo(activity, jsonData);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        mLog.error(errorMsg);
                        hideProgressBar();
                        showInternalErrorMsgSafe(activity, errorMsg);
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
        // Reached for every result, after the OIDC handling, so the superclass still sees all of
        // them.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is assigned below, before the user can tap the button or any callback that uses
        // it can fire.
        super.onCreate(savedInstanceState);
        MyLogger mLog = Log;
        mLog.info("onCreate() called");
        setDefaultOrientation(this);
        activity = this;
        // Keeps the soft keyboard from opening when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();
        tc("create_account_form", "PageView");

        Intent receivedIntent = getIntent();
        String purchaseInfoJsonStr = receivedIntent.getStringExtra("purchaseInfo");
        if (purchaseInfoJsonStr != null) {
            // Gson rebuilds the Purchase from the JSON extra; this same object is later passed to
            // updateLicense when the session event arrives.
            purchaseInfo = new Gson().fromJson(purchaseInfoJsonStr, Purchase.class);
            mLog.info("The purchaseInfo: " + purchaseInfoJsonStr);
        } else {
            purchaseInfo = null;
            mLog.error("PurchaseInfo is not available");
        }

        // A missing extra defaults to false, which makes switchLocalMode just finish this
        // activity.
        launchedBySplash = receivedIntent.getBooleanExtra("fromSplashPage", false);
        if (launchedBySplash) {
            mLog.debug("CreateAccountIAP is launched by Splash.");
        } else {
            mLog.debug("CreateAccountIAP is NOT launched by Splash.");
        }
    }

    /**
     * Builds the dialog for a showDialog id. The progress bar is hidden first, so it is gone
     * whenever an error dialog is created. DIALOG_VOA_ERROR and DIALOG_GENERAL_ERROR build a
     * custom view holding text with one tappable span that opens OnlineHelpActivity with the link
     * from getSupportUrl.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        hideProgressBar();
        switch (id) {
            // Informational only; the OK handler is empty, so tapping it just dismisses the
            // dialog.
            case DIALOG_ACCOUNT_EXPIRED: {
                String confirm =  getResources().getString(R.string.common_ok);
                String message = getResources().getString(R.string.dialog_expired_account_msg);
                String title = getResources().getString(R.string.dialog_expired_account_title);
                final Dialog dg = new AlertDialog.Builder(this).
                        setMessage(message).
                        setTitle(title).
                        setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        create();
                return dg;
            }
            case DIALOG_VOA_ERROR: {
                String hardcodedStr = getResources().getString(R.string.error_voa_sign_in);
                // The leading newline puts a blank line above the message in the custom view,
                // which has no title.
                String msg = "\n" + hardcodedStr;

                String confirm = getResources().getString(R.string.common_ok);
                String customerCareLink = getResources().getString(R.string.error_voa_sign_in_link);

                // lastIndexOf returns -1 when the link text does not occur in the message; the
                // range -1..(length-1) then makes setSpan throw IndexOutOfBoundsException, which
                // the catch below turns into plain, unlinked text.
                int linkStartIndex = msg.lastIndexOf(customerCareLink);
                int linkEndIndex = linkStartIndex + customerCareLink.length();

                // The same params object, with its 20-pixel left margin, is applied to both the
                // container and the TextView.
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rllp.setMargins(20, 0, 0, 0);

                TextView textMsg = new TextView(this);
                RelativeLayout rl = new RelativeLayout(this);
                SpannableString sp = new SpannableString(msg);
                rl.setLayoutParams(rllp);
                rl.addView(textMsg);

                textMsg.setLayoutParams(rllp);
                // The 1 given here is the id matched by case 1 in doClick below.
                TrendStrSpan trendStringSpan = new TrendStrSpan(1);
                TrendStrSpan.SpanCallback spanCallback = new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int mSpanId) {
                        switch (mSpanId) {
                            case 1:
                                // getSupportUrl is evaluated at tap time, so it uses whatever
                                // latestErrorCode holds then.
                                String helpLink = getSupportUrl();
                                Intent help_intent = new Intent();
                                help_intent.setClass(activity, OnlineHelpActivity.class);
                                help_intent.putExtra("IKB_HELP_URL", helpLink);
                                startActivity(help_intent);
                                // Slide-in transition for the help page; it takes effect because
                                // it directly follows startActivity.
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                break;
                        }

                    }
                };
                trendStringSpan.registerCallback(spanCallback);
                try {
                    sp.setSpan(trendStringSpan, linkStartIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.primary)),
                            linkStartIndex, linkEndIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    // Fallback: the message is shown without link or colour.
                    sp = new SpannableString(msg);
                }
                textMsg.setText(sp);
                // LinkMovementMethod routes taps on the text to the clickable spans in it; without
                // it the link would not react.
                textMsg.setMovementMethod(LinkMovementMethod.getInstance());

                // Only a negative button is set; its empty handler relies on AlertDialog
                // dismissing itself on any button tap.
                Dialog d = new AlertDialog.Builder(this).
                        setView(rl).
                        setNegativeButton(confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing since the dialog will disappear.
                            }
                        }).
                        create();

                return d;
            }
            case DIALOG_SERVER_ERROR: {
                String text = getResources().getString(R.string.error_page_server_error_msg);
                String confirm = getResources().getString(R.string.common_ok);
                String title = getResources().getString(R.string.error_page_server_error_title);
                // setCancelable(false) means back or an outside tap cannot close it; the OK button
                // is the only way out.
                final Dialog dg = new AlertDialog.Builder(this).
                        setCancelable(false).
                        setMessage(text).
                        setTitle(title).
                        setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Just leave this Dialog to inform user directly.
                            }
                        }).
                        create();

                return dg;
            }
            case DIALOG_TOWER_IOEXCEPTION: {
                String text = getResources().getString(R.string.tower_error_dialog_des);
                String confirm = getResources().getString(R.string.common_ok);
                String title = getResources().getString(R.string.error_page_common_error_title);
                // Not cancelable, and OK restarts the whole application through
                // TrendApplication.restartApplication instead of returning to this screen.
                final Dialog dg = new AlertDialog.Builder(this).
                        setCancelable(false).
                        setMessage(text).
                        setTitle(title).
                        setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TrendApplication.restartApplication(null, getApplicationContext());
                            }
                        }).
                        create();
                return dg;
            }

            // Shown by showErrorDialog for codes 91000009, 94010004 and 98000004.
            case DIALOG_SIGN_IN_FAIL: {
                String sign_in_fail_msg = getResources().getString(R.string.dialog_sign_in_fail_msg);
                String confirm = getResources().getString(R.string.common_ok);
                String title = getResources().getString(R.string.dialog_sign_in_fail_title);
                final Dialog sign_in_fail_dg = new AlertDialog.Builder(this).
                        setMessage(sign_in_fail_msg).
                        setTitle(title).
                        setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        create();
                return sign_in_fail_dg;
            }

            case DIALOG_UNABLE_TO_SIGN: {
                Dialog ut_dg;
                String text = getResources().getString(R.string.login_dialog_signin_err_message_description);
                String confirm = getResources().getString(R.string.common_ok);
                String title = getResources().getString(R.string.login_dialog_signin_err_message_title);
                ut_dg = new AlertDialog.Builder(this).
                        setTitle(title).
                        setMessage(text).
                        setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        create();
                return ut_dg;
            }

            // Shown by showErrorDialog for code 49010005.
            case DIALOG_UNABLE_TO_CONN_INTERNET: {
                String title = getResources().getString(R.string.login_dialog_no_network_conn_message_title);
                String text = getResources().getString(R.string.login_dialog_no_wifi_conn_message_description);
                Dialog ut_dg = new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton(getResources().getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                return ut_dg;
            }

            // Shown by showErrorDialog for codes 190001 to 190003.
            case DIALOG_NO_CONNECTIVITY: {
                String title = getResources().getString(R.string.error_page_internet_error_title);
                String text = getResources().getString(R.string.error_page_internet_error_msg);
                Dialog ut_dg = new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton(getResources().getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                return ut_dg;
            }

            // Fallback for any non-zero code that showErrorDialog maps to no other dialog.
            case DIALOG_GENERAL_ERROR: {
                final String errorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                final TextView msg = new TextView(this);
                final RelativeLayout rl = new RelativeLayout(this);
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rllp.setMargins(20, 0, 0, 0);

                // The visible text is the cannot-retry message, a newline and latestErrorCode, so
                // the raw code appears under the message.
                String text = getResources().getString(R.string.error_page_cantretry_error_msg) + "\n" + latestErrorCode;

                SpannableString sp = new SpannableString(text);
                String linkText = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                // Searched in the combined text; if the link text is absent, the span calls throw
                // and the catch falls back to plain text, as in the VOA dialog.
                int linkStartIndex = text.lastIndexOf(linkText);
                int linkEndIndex = linkStartIndex + linkText.length();
                rl.setLayoutParams(rllp);
                rl.addView(msg);

                msg.setLayoutParams(rllp);
                TrendStrSpan trendStringSpan = new TrendStrSpan(1);
                TrendStrSpan.SpanCallback spanCallback = new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int mSpanId) {
                        switch (mSpanId) {
                            case 1:
                                String helpLink = getSupportUrl();
                                Intent help_intent = new Intent();
                                help_intent.setClass(activity, OnlineHelpActivity.class);
                                help_intent.putExtra("IKB_HELP_URL", helpLink);
                                startActivity(help_intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                break;
                        }

                    }
                };
                trendStringSpan.registerCallback(spanCallback);
                try {
                    sp.setSpan(trendStringSpan, linkStartIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.primary)),
                            linkStartIndex, linkEndIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    sp = new SpannableString(text);
                }
                msg.setText(sp);
                msg.setMovementMethod(LinkMovementMethod.getInstance());
                String confirm = getResources().getString(R.string.common_ok);
                Dialog d = new AlertDialog.Builder(this)
                        .setView(rl)
                        .setTitle(errorTitle)
                        .setNegativeButton(confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing since the dialog will disappear.
                            }
                        }).create();
                return d;
            }
        }
        // Reached for ids without a case, such as DIALOG_SIGN_ON_PROGRESS or
        // DIALOG_SYNC_GENERAL_ERROR; with null, showDialog shows nothing.
        return null;
    }

    @Override
    protected void onDestroy() {
        Log.info("onDestroy() called");
        super.onDestroy();
    }

    /**
     * Delivered on the main thread while this activity is registered, between onStart and onStop.
     * Codes 5500 and 5501, logged as sync success and failure, both close the activity; other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPwMJobsEvent(final PwMJobsEvent event) {
        Log.info("onPwMJobsEvent: " + event.what);
        switch (event.what) {
            case 5500:
                Log.info("SYNC_DATA_SUCC");
                finish();
                break;
            case 5501:
                Log.error("SYNC_DATA_FAIL");
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.info("onResume() called");
        super.onResume();
        // Logged on every resume, not just the first, so returns from the login or help screens
        // count again.
        FcmAnalytics.logScreenView(this, "CreateAccountPage");
    }

    /**
     * Drives the signup sequence: each case reacts to the outcome of one asynchronous step and,
     * where the flow continues, starts the next task with a fresh TowerRetrofit base API. Runs on
     * the main thread, so the toasts, dialogs and activity switches inside are allowed. Codes
     * without a case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) throws RemoteException {
        MyLogger mLog = Log;
        int errorCode = event.errorCode;
        mLog.info(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what)
                + " desc: " + event.description);
        switch (event.what) {
            // Session-ready event: the license is updated only if a purchase came with the intent.
            // The flags then record that the account exists but still needs a master PIN and a
            // data upload.
            case 1194: {
                mLog.debug("Got PWM ci_session");
                if(purchaseInfo != null) {
                    mLog.debug("Update license information with purchase info");
                    updateLicense(purchaseInfo);
                }
                AccountStatusHelper.setLocalModePurchasedButNotCreateAccount(activity, false);
                AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(activity, true);
                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(activity, true);
                break;
            }
            case 1195: {
                mLog.error("OIDC checkaccount_by_credential failure: " + errorCode + ", " + event.description);
                // A zero code is only logged, which matches showErrorDialog returning early on 0;
                // non-zero codes hide the progress bar and open the matching dialog.
                if (errorCode != 0) {
                    hideProgressBar();
                    handleServerError(errorCode);
                }
                break;
            }

            case 1181:
            case 1441:
                mLog.error("ReadDeviceStatusTask() called");
                // Declared here but in scope for the whole switch block, so later cases assign it
                // without redeclaring. Each of them must assign before use, because jumping to a
                // later label skips this initializer.
                RetrofitBaseApi mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                // Uses the CI session read through AccountStatusHelper, while the local-mode tasks
                // below pass EnvProperty.CI_SESSION.
                new ReadDeviceStatusTask(activity, mRetrofitBaseApi, AccountStatusHelper.getCISession(activity, false)).executeAsync();
                break;

            case 1111:
                mLog.error("LocalmodeUploadLocaldata() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeUploadlocaldata(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            // 1170 and 1171 start the same LocalmodeSettingsTask; only the log level differs.
            case 1170:
                mLog.debug("LocalmodeSettingsTask() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeSettingsTask(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            case 1171:
                mLog.error("LocalmodeSettingsTask() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeSettingsTask(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            // The no-master-PIN flag is cleared before the upload starts, so that state stays
            // recorded even if the upload then fails.
            case 1110:
                mLog.debug("AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(false)");
                AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(activity, false);
                mLog.debug("LocalmodeUploadlocaldata() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeUploadlocaldata(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            // 1100 and 1101 both start LocalmodeCreateMasterPasswordTask; only the log level
            // differs.
            case 1100:
                mLog.debug("LocalmodeCreateMasterPasswordTask() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeCreateMasterPasswordTask(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            case 1101:
                mLog.error("LocalmodeCreateMasterPasswordTask() called");
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                new LocalmodeCreateMasterPasswordTask(activity, mRetrofitBaseApi, EnvProperty.CI_SESSION).executeAsync();
                break;

            // 1120 (logged as a successful upload) and 1121 (a failed one) both clear the
            // upload-pending flag, leave local mode and call switchLocalMode; the failure path
            // also records a non-fatal exception with event.obj.
            case 1120:
                mLog.debug("setLocalMode(false)");
                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(activity, false);
                AccountStatusHelper.setLocalMode(activity, false);
                mLog.debug("Successfully upload user data.");
                switchLocalMode();
                break;

            case 1121:
                CommonUtils.recordNonFatalException("[Create Account] LOCALMODE_UPLOADLOCALDATA_FAIL: ", event.obj);
                mLog.error("setLocalMode(false)");
                AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(activity, false);
                AccountStatusHelper.setLocalMode(activity, false);
                mLog.error("Failed to upload user data.");
                switchLocalMode();
                break;

            case 1440:
                // Expects event.obj to be an UpdateLicenseByIAPSubResponse; five license fields
                // are sent with the UpdateLicenseAfterPurchase custom action.
                UpdateLicenseByIAPSubResponse.UpdateLicenseByInAppSubscriptionGoogleResponseBean data =
                        ((UpdateLicenseByIAPSubResponse) event.obj).getUpdateLicenseByInAppSubscriptionGoogleResponse();
                Map<String, String> customProperties = new HashMap<>();
                customProperties.put("license_service_id", data.getResponse().getLicenseInfo().getServiceID());
                customProperties.put("license_service_status", data.getResponse().getLicenseInfo().getServiceStatus());
                customProperties.put("license_auto_renew", data.getResponse().getLicenseInfo().getAutoRenew());
                customProperties.put("license_period", data.getResponse().getLicenseInfo().getAutoRenewPeriod());
                customProperties.put("license_remaining_days", data.getResponse().getLicenseInfo().getRemainDays());

                Log.debug("UBMTracker " + customProperties);
                UBMTracker.getInstance(activity).recordCustomActionEvent("UpdateLicenseAfterPurchase", UBMProperty.actionSource.APP, customProperties);
                // falls through to refresh the settings and read the device status

            case 1180:
                // Send broadcast to refresh the list in Setting page.
                mLog.debug("Broadcast BooleanEvent.TYPE_ACTION_REFRESH_SETTINGS_LIST w/ true value");
                EventBus.getDefault().post(new BooleanEvent(5021, true));
                mLog.debug("Show toast message: " + activity.getString(R.string.purchase_successful_local_to_cloud));
                Toast.makeText(activity, R.string.purchase_successful_local_to_cloud, Toast.LENGTH_LONG).show();

                // This device status read ends the path shared by 1440 and 1180; it is the last
                // case, so no break is needed.
                mRetrofitBaseApi = new TowerRetrofit().getBaseAPI();
                mLog.debug("ReadDeviceStatusTask() called");
                new ReadDeviceStatusTask(activity, mRetrofitBaseApi, AccountStatusHelper.getCISession(activity, false)).executeAsync();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, hence the check. Events posted
        // while the activity is stopped do not reach these handlers.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the sign-up. Without a network connection a dialog is shown and nothing else happens.
     * Otherwise the progress bar runs for five seconds and OIDAuthHelper starts authentication
     * with the "sign_up" hint; the result is handled in onActivityResult.
     */
    protected void performOidcSignup() {
        if (!DeviceUtils.isNetworkConnected(CreateAccountIAPActivity.this)) {
            CommonViews.createNoConnectivityDialog(CreateAccountIAPActivity.this, null).show();
            return;
        }

        // Just report to ubm.
        tc("IAM_sign_up", "PageView");

        // keep the progress bar visible for a while
        runTrickyProgressBar();

        // launch standard oidc flow
        OIDLoginHint loginHint = new OIDLoginHint();
        loginHint.setAllowAction("sign_up");
        OIDAuthHelper.getInstance().authenticate(activity, loginHint);
    }

    /**
     * Records errCode as latestErrorCode before choosing a dialog, so getSupportUrl and the
     * general-error text see it. Code 0 means no error and shows nothing. For example, 190002
     * opens DIALOG_NO_CONNECTIVITY (id 6), 95000630 opens the VOA dialog whose link goes to the
     * landing page, and an unlisted code opens DIALOG_GENERAL_ERROR with the code in its text.
     */
    public void showErrorDialog(int errCode) {

        latestErrorCode = String.valueOf(errCode);

        switch(errCode){
            case 0:
                return;

            case 49010003:
                showDialog(DIALOG_TOWER_IOEXCEPTION);
                break;

            case 190003:
            case 190002:
            case 190001:
                showDialog(DIALOG_NO_CONNECTIVITY);
                break;

            case 91000009:
            case 94010004:
            case 98000004:
                showDialog(DIALOG_SIGN_IN_FAIL);
                break;

            case 95000630: /* account is used for voa service */
                showDialog(DIALOG_VOA_ERROR);
                break;

            case 49010004: /* -- server error.  */
            case 49010001:
                showDialog(DIALOG_SERVER_ERROR);
                break;

            case 94050003: /* -- user account expired */
                showDialog(DIALOG_ACCOUNT_EXPIRED);
                break;

            case 49010005:
                showDialog(DIALOG_UNABLE_TO_CONN_INTERNET);
                break;

            default:
                latestErrorCode = String.valueOf(errCode);
                showDialog(DIALOG_GENERAL_ERROR);
                break;
        }
    }

    /**
     * Final step after the upload succeeds or fails; the progress bar is hidden first. When
     * launched from the splash screen, the local-mode flags are cleared, the user is marked logged
     * in and the main console opens; otherwise the activity just finishes, returning to whatever
     * launched it.
     */
    void switchLocalMode() {
        Log.info("switchLocalMode() called");
        hideProgressBar();
        Log.debug("Show passcard list");
        if (launchedBySplash) {
            Log.debug("This activity is started from the splash screen, so launch main console directly.");
            AccountStatusHelper.setLocalModeAccountCreatedButNotUploadData(this, false);
            AccountStatusHelper.setLocalMode(this, false);
            AccountStatusHelper.setLoggedIn(this, true);
            Log.info("*>> Final step, show main console");
            Intent intent = new Intent();
            intent.setClass(CreateAccountIAPActivity.this, IDSafeMainConsoleWebView.class);
            // NEW_TASK with CLEAR_TASK wipes the existing task, so the main console becomes its
            // root and back cannot return to the signup screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
            finish();
        } else {
            Log.debug("This activity is NOT started from the splash screen, so just finish current activity.");
            finish();
        }
    }

    /**
     * Chooses the license path by purchase type: subscriptions get a subscription license update,
     * other items a license update plus consumption of the purchase. The only caller in this
     * activity passes a non-null purchase.
     */
    public void updateLicense(Purchase purchaseInfo) {
        Log.info("To update user license depends on purchased item type (SUBS or INAPP).");
        if (CommonUtils.isSUBSPurchaseItem(purchaseInfo)) {
            Log.info("Update SUBS license.");
            CommonUtils.updatesSubscriptionLicense(activity, purchaseInfo);
        } else {
            Log.info("Update INAPP license and consume the purchasedItem.");
            CommonUtils.updateLicenseAndConsumePurchase(activity, purchaseInfo);
        }
    }
    /**
     * Sends server error codes to the dialog flow in showErrorDialog instead of a global error
     * display.
     */
    private void handleServerError(int errCode) {
        // do not show global error here. show dialog instead.
        showErrorDialog(errCode);
    }

    private void showInternalErrorMsgSafe(AppCompatActivity activity, String errorMsg) {
    }
}

/*
 * Drives sign-in for the activities that extend it. Asynchronous tasks post RetrofitHttpEvent
 * objects on the default EventBus, and onRetrofitHttpEvent turns each one into the next task, a
 * screen change or an error dialog. Sign-in starts with doPortalLoginByCredential or an OpenID
 * authentication whose reply is parsed in onActivityResult; later steps such as the device-status
 * read, session key, master password and settings tasks are chained from their own events. Error
 * codes go through handleServerError to dialog ids that showDialog builds via onCreateDialog, and
 * mLatestErrorCode carries the code into the general-error text and its help link. checkWhichPage
 * maps a page code to the next activity, while static EnvProperty fields such as VID, CI_SESSION
 * and MASTER_PIN and helper flags hold the state shared between steps.
 */
package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.CheckAccountByCredentialTask;
import com.pelsavio.directpass.RetrofitTask.GetTowerInfoTask;
import com.pelsavio.directpass.RetrofitTask.LocalmodeCreateMasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.MasterPasswordTask;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.SessionKeyTask;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.SettingsTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.RetrofitTask.omega.SetCredentialUsedTask;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.data.LocalUserDataRepo;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CreatePageURLBuilder;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses assign the protected view fields, and any of them may stay null, so showMainLayout
 * and initForgetViewState check before use. The activity receives task results only while it is
 * registered on the default EventBus, which is between onStart and onStop.
 */
public class CustomBaseLoginActivity extends BaseActivity {
    /**
     * Ids for the managed-dialog API. showDialog(id) asks onCreateDialog once for each id and
     * reuses the returned dialog afterwards, so every id here must be distinct. DIALOG_SHOW_EULA
     * has no dialog, and onCreateDialog returns null for it.
     */
    public static final int DIALOG_SHOW_EULA                 = 1;
    public static final int DIALOG_SHOW_SEND_EMAIL           = 2;
    public static final int DIALOG_SIGN_ON_PROGRESS		   	= 3;
    public static final int DIALOG_UNABLE_TO_SIGN			= 4;
    public static final int DIALOG_UNABLE_TO_CONN_INTERNET   = 5;
    public static final int DIALOG_NO_CONNECTIVITY 			= 6;
    public static final int DIALOG_SYNC_FAIL					= 7;
    public static final int DIALOG_GENERAL_ERROR          	= 8;
    public static final int DIALOG_SYNC_GENERAL_ERROR		= 21;
    public static final int DIALOG_SIGN_IN_FAIL     		  	= 32;
    public static final int DIALOG_SERVER_ERROR				= 34;
    public static final int DIALOG_VOA_ERROR                 = 35;
    public static final int DIALOG_TOWER_IOEXCEPTION         = 36;

    /**
     * Pieces of the help-page URL that getSupportUrl appends in this order: SUPPORT_PAGE_PID, then
     * '&FunID=' with the function id, then '&Locale=' with the display locale.
     */
    private final static String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    private final static String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";
    private final static String SUPPORT_PAGE_PID        = "ID10";

    /**
     * Boolean intent extra read when event 1160 arrives. When it is true, the master password task
     * is not started and event 1140 is posted instead, so the next page is chosen without a master
     * password check.
     */
    public static final String IGNOREPINCheck  = "ignorePinCheck";

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CustomBaseLoginActivity.class),
            "[CustomBaseLoginActivity] ");

    // for view layout
    protected EditText mAccountEditText;
    /**
     * View references that subclasses fill in. Of these, only mMainLayout and mForgetTextView are
     * checked for null before use here.
     */
    protected EditText mPasswordEditText;
    protected Button mSignInButton;
    protected TextView mForgetTextView;
    protected TextView mPasswordErrorTextView;
    protected RelativeLayout mLoginProgressLayout;
    protected RelativeLayout mMainLayout;
    /**
     * Last server error code as text. handleServerError, events 1381 and 1401, and
     * setLastErrorCodeStr write it; getSupportUrl and the general-error dialog read it. Starting
     * as an empty string keeps the equals call in getSupportUrl from hitting null.
     */
    protected String mLatestErrorCode = "";
    /**
     * Title picked in onCreateDialog. The sync-error and general-error cases both overwrite it, so
     * it holds the title of whichever of the two was created last.
     */
    protected String mGeneralErrorTitle;
    /**
     * Credential id that SetCredentialUsedTask reports as used. doPortalLoginByCredential sets it
     * before the account check, and event 1400 replaces it with the id from the create-credential
     * response. Event 1190 sends whatever value it holds at that moment.
     */
    private String mCredential;

    protected int mLaunchMode = 0;
    /**
     * Intent extra key read in event 1200. When it is true, the handler runs UserDataTask instead
     * of SettingsTask and skips its own extra userdata request.
     */
    public static String WAITFORUSERDATARESPONSE = "WaitForUserDataResponse";

    /**
     * Turns a server or network error code into UI. Only 91000009 and 98000004 bring the form
     * back, and only 95000630 and unknown codes store the code in mLatestErrorCode for the help
     * link of the resulting dialog. For example, code 12345 hits the default: mLatestErrorCode
     * becomes '12345' and DIALOG_GENERAL_ERROR is shown. Code 94010002 shows no dialog and routes
     * to master password creation instead.
     */
    private void handleServerError(int responseCode){
        switch (responseCode) {
            //handle this case when the network exception
            case 190001:
            case 190002:
            case 190003:
                showDialog(DIALOG_NO_CONNECTIVITY);
                break;
            case 49010001:
            case 49010004:
                showDialog(DIALOG_SERVER_ERROR);
                break;
            case 49010003:
                showDialog(DIALOG_TOWER_IOEXCEPTION);
                break;
            case 49010005:
                showDialog(DIALOG_UNABLE_TO_CONN_INTERNET);
                break;
            case 91000009:
            case 98000004:
                // Restores the sign-in form and hides the progress bar before the failure dialog,
                // so the user is back at the form once it is dismissed.
                showMainLayout(true);
                showDialog(DIALOG_SIGN_IN_FAIL);
            break;
            case 94010002:
                // Marks the app extension as lacking a master PIN. The 1110/1140/1142 branch of
                // onRetrofitHttpEvent clears this flag again once a logged-in account is
                // confirmed.
                AppExtensionHelper.setAppExtensionNoMasterPin(this, true);
                // go to the master password creation page
                checkWhichPage(1);
                break;
            case 95000630:
                // Stored before showDialog so that the link in DIALOG_VOA_ERROR takes
                // getSupportUrl's landing-page branch. That link calls getSupportUrl when it is
                // tapped.
                mLatestErrorCode = String.valueOf(responseCode);
                showDialog(DIALOG_VOA_ERROR);
                break;
            default:
                mLatestErrorCode = String.valueOf(responseCode);
                showDialog(DIALOG_GENERAL_ERROR);
                break;
        }
    }

    /**
     * Empty hook for subclasses. It is called from the OK buttons of the unable-to-sign,
     * sync-general and general-error dialogs, and whenever the sign-on progress dialog is
     * dismissed.
     */
    protected void enableButtons() {
    }

    /**
     * Hides the progress bar shown by showProgressLayout, through BaseActivity's
     * dismissProgressBar.
     */
    protected void hideProgressLayout(){
        dismissProgressBar(500);
    }

    /**
     * Call this before showDialog(DIALOG_GENERAL_ERROR) so the dialog and its help link carry the
     * code, as event 1401 does.
     */
    public void setLastErrorCodeStr(String errorStr) {
        this.mLatestErrorCode = errorStr;
    }

    private boolean handleCheckAccountError(int responseCode) {
        boolean isError = false;
        return isError;
    }

    private void showSignInDateTimeError(final AppCompatActivity instance) {
        CommonViews.createCustomErrorDialog(instance, getResources().getString(R.string.dialog_sign_in_fail_title),
                getResources().getString(R.string.sign_in_fail_system_time_alert_message),
                "", "", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!(instance instanceof WelcomePageActivity)) {
                            instance.finish();
                        }
                    }
                }
        ).show();
    }

    private void showNetworkError(final AppCompatActivity instance) {
        CommonViews.createNoConnectivityDialog(instance,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!(instance instanceof WelcomePageActivity)) {
                            instance.finish();
                        }
                    }
                }
        ).show();
    }

    private void showGenericError(final AppCompatActivity instance, String genericErr) {
        CommonViews.createGeneralErrorDialog(instance, genericErr, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!(instance instanceof WelcomePageActivity)) {
                    instance.finish();
                }
            }
        }).show();
    }

    private void showServerError(final AppCompatActivity instance) {
        CommonViews.createServerErrorDialog(instance,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!(instance instanceof WelcomePageActivity)) {
                            instance.finish();
                        }
                    }
                }
        ).show();
    }

    /**
     * Passing false hides the form and shows progress; passing true hides progress and then shows
     * the form. When a subclass has no main layout, neither the form nor the progress bar is
     * touched.
     */
    protected void showMainLayout(boolean b) {
        if(mMainLayout == null) {
            return ;
        }

        if (!b) {
            mMainLayout.setVisibility(View.GONE);
            showProgressLayout();
        } else {
            hideProgressLayout();
            mMainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0: master password validation page, 1: master password creation page,
     * 2: main console page, 3: welcome page.
     */
    protected void checkWhichPage(int masterPasswdProcessCode) {

        // An expired account is sent to the expired page before the page code is looked at. When a
        // migration is pending, this check is passed over and the normal routing below runs.
        if ((Boolean.valueOf(CommonUtils.getCurrentExpired(getApplicationContext())) && !AccountStatusHelper.getNeedMigration(getApplicationContext()))) {
            CommonUtils.startActivityAndClearStack(this, ExpiredPageActivity.class);
            return;
        }

        // Hides the soft keyboard of the password field before leaving, whatever the page code.
        KeypadUtils.hideKeyboard(this, mPasswordEditText);
        // Codes 3, 1 and 0 start their target with the back stack cleared. Code 2 uses
        // FLAG_ACTIVITY_NEW_TASK and finishes this activity. Any other code only hides the
        // keyboard and stays on this screen.
        if (masterPasswdProcessCode == 3) {
            Log.debug("(checkWhichPage) no account sign in , transfer to welcome page.");
            CommonUtils.startActivityAndClearStack(this, WelcomePageActivity.class);
        } else if (masterPasswdProcessCode == 1) {
            Log.debug("(checkWhichPage) Do not have master password, transfer to creation page.");
            CommonUtils.startActivityAndClearStack(this, MasterPasswordCreateActivity.class);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else if (masterPasswdProcessCode == 0) {
            Log.debug("Have master password already, transfer to validation page.");
            if (AccountStatusHelper.getNeedMigration(getApplicationContext())) {
                CommonUtils.startActivityAndClearStack(this, ValidateMasterPassword.class);
                overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                this.finish();
            } else {
                CommonUtils.startActivityAndClearStack(this, ValidateMasterPassword.class);
                overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                this.finish();
            }
            // Progress is hidden through delayedUiAction with 500, after the validation page has
            // been started and this activity has finished.
            CommonUtils.delayedUiAction(new Runnable() {
                @Override
                public void run() {
                    hideProgressBartSafe();
                }
            }, 500);
        } else if (masterPasswdProcessCode == 2) {
            Log.debug("go to mainconsole page.");

            int size = LocalUserDataRepo.getInstance(this).getPasscardDataWrappers().size();

            if (AppExtensionHelper.getSetupPermissionFlowEnabled() || size >= 0) {

                // The main console starts in a new task and then this activity finishes.
                // overridePendingTransition is called right after startActivity so the fade
                // applies to this switch.
                Intent intent = new Intent();
                intent.setClass(this, IDSafeMainConsoleWebView.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
                this.finish();

                // The setup-permission flag is one-shot: once the main console has been opened
                // with it on, it is turned off so later sign-ins follow the normal path.
                if (AppExtensionHelper.getSetupPermissionFlowEnabled()) {
                    AppExtensionHelper.setSetupPermissionFlowEnabled(false);
                }
            }
        }
    }

    /**
     * Starts credential sign-in. It resets EnvProperty.RESULT and keeps the credential for
     * SetCredentialUsedTask in event 1190. VID is looked up only when EnvProperty has none yet,
     * and that value is reused afterwards. The account check runs asynchronously, and its outcome
     * returns as a RetrofitHttpEvent to onRetrofitHttpEvent.
     */
    protected void doPortalLoginByCredential(String credential) {
        EnvProperty.RESULT="";
        mCredential = credential;
        if (TextUtils.isEmpty(EnvProperty.VID)) {
            EnvProperty.VID = AnalyticsReceiver.getVID(getApplicationContext());
        }

        AccountCredentialData credentialData = new AccountCredentialData(credential);
        new CheckAccountByCredentialTask(getApplicationContext(), credentialData, EnvProperty.VID).executeAsync();
    }

    /**
     * Builds the help link for mLatestErrorCode. The code is looked up in UNISERVICE_IKB_FUNID,
     * with 'MOB0018' as the fallback when there is no entry. Example: code '12345' with no entry
     * gives base + 'ID10&FunID=MOB0018&Locale=' + locale. Code '95000630' skips all of that and
     * returns the landing-page link with only the locale appended.
     */
    protected String getSupportUrl() {
        String supportUrl = getString(R.string.gr_link_ikb);
        String supportFunId = LicenseRestClient.UNISERVICE_IKB_FUNID.get(mLatestErrorCode);
        if (TextUtils.isEmpty(supportFunId)) {
            supportFunId = "MOB0018";
        }

        String dispLocale = CommonUtils.getDispLocale(this);

        if (mLatestErrorCode.equals("95000630")) {
            supportUrl = getString(R.string.gr_link_landingpage);
            return (supportUrl + dispLocale);
        }

        final StringBuilder targetPageBuilder = new StringBuilder();
        targetPageBuilder.append(supportUrl)
                .append(SUPPORT_PAGE_PID)
                .append(SUPPORT_PAGE_FUNCID_TAG).append(supportFunId)
                .append(SUPPORT_PAGE_LOCALE_TAG).append(dispLocale);

        return targetPageBuilder.toString();
    }

    /**
     * Turns the whole forgot-password text into one tappable link in the primary colour. It must
     * run after the text is set; a null view or empty text is left alone. Tapping opens the
     * forgot-password page in a browser. An ActivityNotFoundException on a device without a
     * browser is caught and printed, so the tap then does nothing.
     */
    protected void initForgetViewState() {
        if (mForgetTextView != null && !TextUtils.isEmpty(mForgetTextView.getText().toString())) {
            SpannableString forgetStr = new SpannableString(mForgetTextView.getText().toString());
            // span action 2 opens the forgot password web page
            TrendStrSpan spanForget = new TrendStrSpan(2);
            spanForget.registerCallback(new TrendStrSpan.SpanCallback() {

                @Override
                public void doClick(int id) {
                    // The callback receives the id given to the span constructor, so 2 here must
                    // match the 2 used above.
                    if (id == 2) {
                        Log.error("goto forgot web page");
                        String dispLocale = CommonUtils.getDispLocale(CustomBaseLoginActivity.this);
                        CreatePageURLBuilder builder = new CreatePageURLBuilder(CustomBaseLoginActivity.this, 10003)
                                .setLocale(dispLocale).finish();
                        try {
                            CommonUtils.startGeneralBrowser(CustomBaseLoginActivity.this, builder.getCreatePageURL(),
                                    "AndroidScreen_OpenBrowser_ForgetYourPassword", false);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Both spans run from 0 to the view's text length, which equals forgetStr's length
            // because forgetStr was copied from that same text.
            forgetStr.setSpan(spanForget, 0, mForgetTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            forgetStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mForgetTextView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mForgetTextView.setText(forgetStr);
            // LinkMovementMethod is what delivers taps to the clickable span; without it the text
            // would look like a link but not react.
            mForgetTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Checks connectivity first. With no network it shows the no-connectivity dialog, which has no
     * click action, and does not start authentication. The sign-in reply is handled in
     * onActivityResult.
     */
    protected void performOidcSignIn() {
        if (!DeviceUtils.isNetworkConnected(this)) {
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }
        tc("IAM_sign_in","PageView");
        OIDAuthHelper.getInstance().authenticate(this);
    }

    /**
     * Same connectivity guard and tracking call as performOidcSignIn before authentication starts.
     */
    protected void performOidcSignInStrictly() {
        if (!DeviceUtils.isNetworkConnected(this)) {
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }
        tc("IAM_sign_in","PageView");

        OIDLoginHint hint = new OIDLoginHint();
        hint.setAllowAction("sign_in");
        OIDAuthHelper.getInstance().authenticate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12934: OpenID sign-in request
        if (resultCode == Activity.RESULT_OK && requestCode == 12934) {
            // Progress stays up while the reply is parsed. onSuccess and onFailure both hide it,
            // and onFailure also shows the error text in a message box.
            showProgressLayout();

            OIDAuthHelper.getInstance().parseAuthResponse(this, data, new OIDAuthHelper.OnAuthCallback() {
                @Override
                public void onSuccess() {
                  hideProgressBartSafe();
                }

                @Override
                public void onFailure(final String error) {
                    Log.error(error);
                    hideProgressBartSafe();
                    showInternalErrorMsgSafe(CustomBaseLoginActivity.this, error);
                }

                @Override
                public void onGotAccessToken(String accessToken) {

                }
            });
        }
        // super is called for every result, including the sign-in one, so other request codes
        // still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showInternalErrorMsgSafe(AppCompatActivity instance, String errMsg) {
        OIDAuthHelper.showErrorMsgBox(instance, errMsg);
    }

    /**
     * On the main thread it calls dismissProgressBar(500) directly. From any other thread it
     * schedules dismissProgressBar(100) through delayedUiAction with 500, instead of touching the
     * view from that thread.
     */
    protected void hideProgressBartSafe() {
        if (CommonUtils.isMainThread()) {
            dismissProgressBar(500);
        } else {
            CommonUtils.delayedUiAction(new Runnable() {
                @Override
                public void run() {
                    dismissProgressBar(100);
                }
            }, 500);
        }
    }

    /**
     * Hook over BaseActivity's progress bar. It is called by showMainLayout(false), by event 1160
     * and while the sign-in reply is parsed.
     */
    protected void showProgressLayout() {
        showProgressBar();
    }

    /**
     * The platform calls this the first time each id is shown and then keeps and reuses the
     * returned dialog for later showDialog calls with that id. It returns null for
     * DIALOG_SHOW_EULA and for any id not listed.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_SHOW_SEND_EMAIL: {
                // Message-only dialog whose OK button just closes it.
                String msg = getResources().getString(R.string.popup_account_unlink_dialog);
                String okBtnText = getResources().getString(android.R.string.ok);
                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setMessage(msg)
                        .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_UNABLE_TO_SIGN: {
                String dialogTitle = getResources().getString(R.string.login_dialog_signin_err_message_title);
                String dialogMessage = getResources().getString(R.string.login_dialog_signin_err_message_description);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK re-enables the subclass's buttons through enableButtons.
                                enableButtons();
                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_UNABLE_TO_CONN_INTERNET: {
                String dialogTitle = getResources().getString(R.string.login_dialog_no_network_conn_message_title);
                String dialogMessage = getResources().getString(R.string.login_dialog_no_wifi_conn_message_description);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_NO_CONNECTIVITY: {

                String dialogTitle = getResources().getString(R.string.error_page_internet_error_title);
                String dialogMessage = getResources().getString(R.string.error_page_internet_error_msg);
                String btnTitle = getResources().getString(R.string.common_ok);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_SERVER_ERROR: {
                String dialogMessage = getResources().getString(R.string.error_page_server_error_msg);
                String btnTitle = getResources().getString(R.string.common_ok);

                // Not cancelable, so the back key cannot close this dialog; only OK closes it. The
                // tower dialog below works the same way.
                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this).setCancelable(false)
                        .setMessage(dialogMessage)
                        .setTitle(R.string.error_page_server_error_title)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }

            case DIALOG_TOWER_IOEXCEPTION: {
                String dialogMessage = getResources().getString(R.string.tower_error_dialog_des);
                String btnTitle = getResources().getString(R.string.common_ok);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this).setCancelable(false)
                        .setMessage(dialogMessage)
                        .setTitle(R.string.error_page_common_error_title)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK restarts the whole application instead of returning to this
                                // screen.
                                TrendApplication.restartApplication(CustomBaseLoginActivity.this,
                                        CustomBaseLoginActivity.this.getApplicationContext());
                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_SHOW_EULA:
                break;
            case DIALOG_SYNC_GENERAL_ERROR: {
                String btnTitle = getResources().getString(R.string.common_ok);
                // mGeneralErrorTitle is also written in DIALOG_GENERAL_ERROR; the value set here
                // is used as this dialog's title.
                mGeneralErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title);
                String dialogMessage = getResources().getString(R.string.login_dialog_generic_err_message_title);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setMessage(dialogMessage)
                        .setTitle(mGeneralErrorTitle)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                enableButtons();
                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_SIGN_IN_FAIL: {
                String dialogMessage = getResources().getString(R.string.dialog_sign_in_fail_msg);
                String btnTitle = getResources().getString(R.string.common_ok);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setMessage(dialogMessage)
                        .setTitle(R.string.dialog_sign_in_fail_title)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }
            case DIALOG_SIGN_ON_PROGRESS: {
                // Back cancels this progress dialog and shows a toast. Cancelling also dismisses
                // it, so the dismiss listener calls enableButtons after a cancel as well as after
                // any other dismissal.
                ProgressDialog loadingProgress = new ProgressDialog(CustomBaseLoginActivity.this);
                loadingProgress.setMessage(getResources().getString(R.string.login_loading_message));
                loadingProgress.setIndeterminate(true);
                loadingProgress.setCancelable(true);
                loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(CustomBaseLoginActivity.this, R.string.login_toast_cancel_login, Toast.LENGTH_LONG).show();
                    }
                });
                loadingProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        enableButtons();
                    }
                });
                return loadingProgress;
            }

            case DIALOG_GENERAL_ERROR: {
                // A flat container:
                TextView tex=new TextView(this);
                RelativeLayout relativeLayout= new RelativeLayout(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, 20 on the left only. The same params object is given to
                // both the container and the text view.
                params.setMargins(20, 0, 0, 0);

                // The message is the can't-retry text, a newline, then mLatestErrorCode as it was
                // when this dialog was first created.
                String faqMessageText = getResources().getString(R.string.error_page_cantretry_error_msg)+"\n"+mLatestErrorCode;
                SpannableString explanationStr = new SpannableString(faqMessageText);
                String helpLinkStr = getResources().getString(R.string.error_page_cantretry_error_msg_link);
                // The link is the last occurrence of the link text inside the message. Example:
                // message 'See help\n123' with link text 'help' gives start 4 and end 8. If the
                // link text is missing, start is -1 and setSpan throws.
                int linkStartIndex = faqMessageText.lastIndexOf(helpLinkStr);
                int linkEndIndex = linkStartIndex + helpLinkStr.length();

                relativeLayout.setLayoutParams(params);
                relativeLayout.addView(tex);
                tex.setLayoutParams(params);
                // span action 1 opens the online help page
                TrendStrSpan spanIKB = new TrendStrSpan(1);
                spanIKB.registerCallback(new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int id) {

                        // getSupportUrl is called on tap, not when the dialog is built, so it uses
                        // the mLatestErrorCode current at that moment. The URL is passed to
                        // OnlineHelpActivity as extra 'IKB_HELP_URL'.
                        if (id == 1) {
                            String supportUrl = getSupportUrl();
                            Intent helpIntent = new Intent();
                            helpIntent.setClass(CustomBaseLoginActivity.this, OnlineHelpActivity.class);
                            helpIntent.putExtra("IKB_HELP_URL", supportUrl);
                            startActivity(helpIntent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                // An IndexOutOfBoundsException from a missing link text is swallowed, and the
                // message is then shown without a link or colour.
                try {
                    explanationStr.setSpan(spanIKB, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    explanationStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ioobe) {

                }
                tex.setText(explanationStr);
                tex.setMovementMethod(LinkMovementMethod.getInstance());

                mGeneralErrorTitle = getResources().getString(R.string.login_dialog_signin_err_message_title_cannot_continue);
                String btnTitle = getResources().getString(R.string.common_ok);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setView(relativeLayout)
                        .setTitle(mGeneralErrorTitle)
                        .setNegativeButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                enableButtons();
                            }
                        })
                        .create();
                return alertDialog;
            }

            case DIALOG_VOA_ERROR: {

                // The text starts with a newline, so link offsets are counted from that newline. A
                // missing link text is handled the same way as in the general-error dialog.
                String helpMsg = "\n"+getResources().getString(R.string.error_voa_sign_in);
                String helpLinkStr = getResources().getString(R.string.error_voa_sign_in_link);
                String btnTitle = getResources().getString(R.string.common_ok);

                int linkStartIndex = helpMsg.lastIndexOf(helpLinkStr);
                int linkEndIndex = linkStartIndex + helpLinkStr.length();

                TextView tex=new TextView(this);
                RelativeLayout relativeLayout= new RelativeLayout(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(20, 0, 0, 0);
                SpannableString explanationStr = new SpannableString(helpMsg);

                relativeLayout.setLayoutParams(params);
                relativeLayout.addView(tex);

                tex.setLayoutParams(params);
                TrendStrSpan spanIKB = new TrendStrSpan(1);
                spanIKB.registerCallback(new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int id) {

                        if (id == 1) {
                            // For code 95000630, which handleServerError stores before showing
                            // this dialog, getSupportUrl returns the landing-page link with the
                            // locale.
                            String supportUrl = getSupportUrl();
                            Intent helpIntent = new Intent();
                            helpIntent.setClass(CustomBaseLoginActivity.this, OnlineHelpActivity.class);
                            helpIntent.putExtra("IKB_HELP_URL", supportUrl);
                            startActivity(helpIntent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                try {
                    explanationStr.setSpan(spanIKB, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    explanationStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException ioobe) {

                }
                tex.setText(explanationStr);
                tex.setMovementMethod(LinkMovementMethod.getInstance());
                // No title is set, so the dialog shows only the message view and the OK button.
                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setView(relativeLayout)
                        .setNegativeButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                return alertDialog;
            }

            case DIALOG_SYNC_FAIL: {
                String dialogTitle = getResources().getString(R.string.sync_status_fails_title);
                String dialogMessage = getResources().getString(R.string.sync_status_fails_description);
                String btnTitle = getResources().getString(R.string.common_ok);

                final AlertDialog alertDialog = new AlertDialog.Builder(CustomBaseLoginActivity.this)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                return alertDialog;
            }
        }
        return null;
    }

    /**
     * Entry point for every task result. ThreadMode.MAIN runs it on the Android main thread, so it
     * can show dialogs and start activities directly. event.what picks the branch; in the branches
     * that check it, errorCode 0 means no error. Several groups share code by falling through on
     * purpose, so moving or reordering cases changes which code runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode=event.errorCode;
        String action = RetrofitHttpEvent.HandleMessages.name(event.what);
        Log.info(getClass().getSimpleName() + "/Http>> " + action + (" desc: " + event.description));
        switch (event.what) {
            // 1110 first clears the local-mode flag for an account created without a master PIN,
            // then shares the 1140/1142 routing.
            case 1110:
                AccountStatusHelper.setLocalModeAccountCreatedButNoMasterPin(getApplicationContext(), false);
                // fall through
            case 1140:
            case 1142: {
                if (AccountStatusHelper.isCurrentLoggedIn(getApplicationContext())) {
                    AppExtensionHelper.setAppExtensionNoMasterPin(this, false);
                    // Java binds && tighter than ||, so this reads: setup flow enabled, or (not
                    // USER_LOCK and session control not 1 and MASTER_PIN set). Example: setup flow
                    // off, USER_LOCK false and session control 1 takes the else branch and goes to
                    // page 0.
                    if (AppExtensionHelper.getSetupPermissionFlowEnabled()
                            || !EnvProperty.USER_LOCK
                            && AccountStatusHelper.getSessionControl(getApplicationContext()) != 1
                            && !TextUtils.isEmpty(EnvProperty.MASTER_PIN)) {

                        Log.debug("SetupPermissionFlowEnabled flow 2");
                        // Page 2 when the master password validates or the setup flow is on,
                        // otherwise page 0.
                        if (Boolean.valueOf(CommonUtils.validateMasterPassword(getApplicationContext()))
                                || AppExtensionHelper.getSetupPermissionFlowEnabled()) {
                            checkWhichPage(2);
                        } else {
                            checkWhichPage(0);
                        }
                        if (AppExtensionHelper.getSetupPermissionFlowEnabled()) {
                            AppExtensionHelper.setSetupPermissionFlowEnabled(false);
                        }
                    } else {
                        checkWhichPage(0);
                    }
                } else {
                    checkWhichPage(0);
                }
                break;
            }
            case 1111: {
                // 94010006 becomes a posted 1110 event. EventBus queues an event posted from
                // inside a handler and delivers it back to this method after the current call
                // returns, and the 1110 branch then handles it.
                if (errorCode == 94010006) {
                    RetrofitHttpEvent localModeEvent = new RetrofitHttpEvent(1110, null);
                    EventBus.getDefault().post(localModeEvent);
                    break;
                } else {
                    Boolean isLocalMode = AccountStatusHelper.isLocalMode(this);
                    Boolean isFullVersion = AccountStatusHelper.isFullVersion(this);
                    // For other errors, local mode together with the full version goes to the main
                    // console, and every other case goes to the blocking error page.
                    if (isLocalMode && isFullVersion) {
                        Log.info("Local mode & Full version...Need sign into TM Account to upload data to cloud.");
                        CommonUtils.startActivityAndClearStack(this, IDSafeMainConsoleWebView.class);
                        break;
                    } else {
                        Log.error("Have to make sure pin created.");
                        CommonUtils.startActivityAndClearStack(this, ErrorBlockingActivity.class);
                        break;
                    }
                }
            }
            case 1191:
            case 1193:
                // 1191 and 1193 record a finished sign-in with 0 before the shared error handling
                // below; 1190 records it with 1.
                FcmAnalytics.logEventFinishSignin("FTE", 0);
                if (handleCheckAccountError(errorCode)) break;
                // fall through
            case 1171:
            case 1211:
            case 1221:
            case 1231:
                // Error 190003 while a local-mode account still lacks its master PIN goes to the
                // blocking error page instead of a dialog. Other codes continue to the shared
                // handling.
                if (errorCode == 190003
                        && AccountStatusHelper.isLocalModeAccountCreatedButNoMasterPin(getApplicationContext())) {
                    CommonUtils.startActivityAndClearStack(this, ErrorBlockingActivity.class);
                    break;
                }
                // fall through
            case 1141:
            case 1143:
            case 1161:
                // An errorCode of 0 ends the branch silently. Any other code hides progress and is
                // mapped to a dialog or page by handleServerError.
                if (errorCode != 0) {
                    hideProgressLayout();
                    handleServerError(errorCode);
                }
                break;
            case 1150:
            case 1151:
            case 1210:
            case 1220: {
                // With a migration pending, the user goes straight to the validation page and is
                // marked logged in. The session-key task and license tracking are skipped in that
                // case.
                if (AccountStatusHelper.getNeedMigration(getApplicationContext())) {
                    checkWhichPage(0);
                    AccountStatusHelper.setLoggedIn(getApplicationContext(), true);
                    break;
                }
                AccountStatusHelper.setLoggedIn(getApplicationContext(), true);
                // Without a migration, the user is marked logged in and a session key is requested
                // for this device's Android ID. That task's result arrives later as another event.
                new SessionKeyTask(this, false, AppStatusHelper.getAndroidId(getApplicationContext())).executeAsync();

                UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfo = AccountStatusHelper.getLicenseInfoBean(this);
                if (licenseInfo != null) {
                    Map<String, String> licenseProps = new HashMap<>();
                    licenseProps.put("license_service_id", licenseInfo.getServiceID());
                    licenseProps.put("license_service_status", licenseInfo.getServiceStatus());
                    licenseProps.put("license_auto_renew", licenseInfo.getAutoRenew());
                    licenseProps.put("license_period", licenseInfo.getAutoRenewPeriod());
                    // In local mode the remaining days come from the local trial check, which runs
                    // before getTrialRemainingDays is read. Otherwise the server's value is sent
                    // unchanged.
                    if (AccountStatusHelper.isLocalMode(this)) {
                        AccountStatusHelper.checkLocalModeTrialValidity(this);
                        licenseProps.put("license_remaining_days", String.valueOf(AccountStatusHelper.getTrialRemainingDays()));
                    } else {
                        licenseProps.put("license_remaining_days", licenseInfo.getRemainDays());
                    }
                    UBMTracker.getInstance(this).recordCustomActionEvent("LicenseInfo", UBMProperty.actionSource.APP, licenseProps);
                }
                break;
            }
            case 1160: {
                // Three outcomes. The IGNOREPINCheck extra re-posts the event as 1140, which
                // routes without a master password check. A local-mode account without a PIN
                // creates one with LocalmodeCreateMasterPasswordTask. Otherwise progress is shown
                // and MasterPasswordTask runs.
                Boolean ignoreChecck = getIntent().getBooleanExtra(IGNOREPINCheck, false );
                if (ignoreChecck) {
                    RetrofitHttpEvent retrofitHttpEvent = new RetrofitHttpEvent(1140, null);
                    EventBus.getDefault().post(retrofitHttpEvent);
                    Log.info("Ignore pin check");
                    break;
                } else if (AccountStatusHelper.isLocalModeAccountCreatedButNoMasterPin(getApplicationContext())) {
                    RetrofitBaseApi baseAPI = new TowerRetrofit().getBaseAPI();
                    new LocalmodeCreateMasterPasswordTask(getApplicationContext(), baseAPI, EnvProperty.CI_SESSION).executeAsync();
                    Log.info("create master pin by previous payload.");
                    break;
                }
                showProgressLayout();

                if (AccountStatusHelper.isLocalMode(this)) {
                    new MasterPasswordTask(this,false, EnvProperty.CI_SESSION).executeAsync();
                } else {
                    new MasterPasswordTask(this,false, EnvProperty.CI_SESSION).executeAsync();
                }
                break;
            }
            case 1170: {
                // Requests tower info through a freshly built tower API client.
                RetrofitBaseApi baseAPI = new TowerRetrofit().getBaseAPI();
                new GetTowerInfoTask(this,baseAPI).executeAsync();
                break;
            }
            case 1190:
                // The credential check succeeded. event.obj must be a
                // CheckAccountResponse.DataBean. mCredential, set by doPortalLoginByCredential or
                // event 1400, is reported as used, and then the tracking events are sent.
                FcmAnalytics.logEventFinishSignin("FTE", 1);
                new SetCredentialUsedTask(this, new SetCredentialUsedPayload(mCredential)).executeAsync();
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSIGNIN", "ACT_SignIn");
                tc("login_page","login_TM_account");

                boolean needUpgrade = ((CheckAccountResponse.DataBean)event.obj).isNeed_migration();
                // When the response asks for migration, the master password result is fetched
                // first with the session cookie, and the device status is read only after that
                // request answers. Without migration, the device status is read right away.
                if (needUpgrade) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Cookie header of the form 'ci_session=<value>', using the session from
                    // EnvProperty.
                    String cookie ="ci_session=" + EnvProperty.CI_SESSION;

                    // get the result for master password
                    Call<ResponseBody> target2 = new PortalRetrofit().getBaseAPI().checkmasterpasswordresult(cookie);
                    target2.enqueue(new RetrofitCallback<ResponseBody>(getApplicationContext()){
                        @Override
                        public void onFailure(Throwable t) {
                            super.onFailure(t);
                            // A failed request is re-posted as a 1231 event, which the shared
                            // error branch above handles.
                            RetrofitHttpEvent errEvent = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1231, true);
                            EventBus.getDefault().post(errEvent);
                        }

                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            try {
                                // body() can be null on a non-2xx response, so it is read only
                                // when present.
                                ResponseBody body = response.body();
                                Log.debug("checkmasterpasswordresult: " + (body != null ? body.string() : null));

                                // Get device status for session keys
                                RetrofitBaseApi baseAPI = new TowerRetrofit().getBaseAPI();
                                // ReadDeviceStatusTask sits in the same try block, so it does not
                                // run when reading the body throws IOException.
                                new ReadDeviceStatusTask(CustomBaseLoginActivity.this, baseAPI, EnvProperty.CI_SESSION).executeAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.error(e.toString());
                            }
                        }
                    });

                } else {
                    //Get device status for session keys
                    Log.info("pingTowerThenSettings");
                    RetrofitBaseApi baseAPI = new TowerRetrofit().getBaseAPI();
                    new ReadDeviceStatusTask(this, baseAPI, EnvProperty.CI_SESSION).executeAsync();
                }
                break;
            case 1194:
            case 1420:
            case 1421: {
                // These events also lead to a device-status read with the current session.
                RetrofitBaseApi baseAPI = new TowerRetrofit().getBaseAPI();
                new ReadDeviceStatusTask(this, baseAPI, EnvProperty.CI_SESSION).executeAsync();
                break;
            }
            case 1195: {
                Log.error("OIDC login failure: " + errorCode + ", " + event.description);
                // A non-zero error turns local mode off, then hides progress and maps the code.
                // Code 0 is only logged.
                if (errorCode != 0) {
                    AccountStatusHelper.setLocalMode(this, false);
                    hideProgressLayout();
                    handleServerError(errorCode);
                }
                break;
            }
            case 1200: {
                // Three choices. A local-mode account without a master PIN forces
                // SettingsForceTask. Otherwise the WaitForUserDataResponse extra picks
                // UserDataTask; without that extra, SettingsTask runs together with a direct
                // userdata request.
                Boolean waitForUserDataResponse = false;

                Intent intent = getIntent();
                // getExtras() is null when the intent carries no extras, hence the check before
                // reading the flag.
                if(intent != null && intent.getExtras() != null) {
                    waitForUserDataResponse = intent.getExtras().getBoolean(WAITFORUSERDATARESPONSE, false);
                }

                if (AccountStatusHelper.isLocalModeAccountCreatedButNoMasterPin(getApplicationContext())) {
                    new SettingsForceTask(this,false,EnvProperty.CI_SESSION).executeAsync(); // force to call settings.
                } else {
                    if (waitForUserDataResponse) {
                        new UserDataTask(this,false, EnvProperty.CI_SESSION).executeAsync();
                    } else {
                        new SettingsTask(true,this,false, EnvProperty.CI_SESSION).executeAsync();
                    }
                }

                if(!waitForUserDataResponse) {
                    // The direct userdata request sends the session cookie. On a response the base
                    // callback runs first, then vaults and then passwords are synced; on failure
                    // only the base callback runs.
                    Call<UserDataResponse> target = new TowerRetrofit().getBaseAPI().userdata("ci_session=" + EnvProperty.CI_SESSION);
                    target.enqueue(new RetrofitCallback<UserDataResponse>(this.getApplicationContext(), true) {
                        @Override
                        public void onResponse(Response<UserDataResponse> response) {
                            super.onResponse(response);
                            VaultHelper.getInstance(CustomBaseLoginActivity.this).doSyncVaults();
                            PasswordHelper.getInstance(CustomBaseLoginActivity.this).doSyncPasswords();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            super.onFailure(t);

                        }
                    });
                }
                break;
            }
            // Accepted with no action, which keeps these events out of the default branch's error
            // log.
            case 1380:
            case 1410:
                break;
            case 1381: {
                hideProgressLayout();
                Log.error("error api: " + event.description);
                // Only failures of the account credentials endpoint get a dialog. Failures of
                // other endpoints are only logged, after progress has been hidden.
                if (TextUtils.equals(event.description, "/v2/account.credentials")) {
                    if (errorCode == 49020010) {
                        showDialog(CustomBaseLoginActivity.DIALOG_NO_CONNECTIVITY);
                    } else {
                        mLatestErrorCode = String.valueOf(errorCode);
                        showDialog(CustomBaseLoginActivity.DIALOG_GENERAL_ERROR);
                    }
                }
                break;
            }
            case 1400: {
                // event.obj must be a CreateCredentialResponse. Its credential id replaces
                // mCredential and is marked as used straight away.
                mCredential = ((CreateCredentialResponse)event.obj).getCredential_id();
                new SetCredentialUsedTask(this, new SetCredentialUsedPayload(mCredential)).executeAsync();
                break;
            }
            case 1401: {
                hideProgressLayout();
                // 49020003 shows the sign-in failure dialog and 49020010 the no-connectivity
                // dialog. Any other code shows the general error, with the code stored for its
                // help link.
                if (errorCode == 49020003) {
                    showDialog(CustomBaseLoginActivity.DIALOG_SIGN_IN_FAIL);
                } else if(errorCode == 49020010) {
                    showDialog(CustomBaseLoginActivity.DIALOG_NO_CONNECTIVITY);
                } else {
                    setLastErrorCodeStr(String.valueOf(errorCode));
                    showDialog(DIALOG_GENERAL_ERROR);
                }
                break;
            }
            default:
                // Any event code without a case here ends up only in this log line.
                Log.error("UnExpected RetrofitFitEvent:" + event.what);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus.register throws if this subscriber is already registered, so the check comes
        // first; onStart can run again after onStop.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped the activity is not a subscriber, and because the handler is not sticky,
        // events posted in the meantime never reach it.
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}

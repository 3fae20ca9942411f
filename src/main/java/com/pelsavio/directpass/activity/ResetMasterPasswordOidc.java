/*
 * Resets the master password through an OpenID re-authentication. On creation it registers on the
 * EventBus, builds the screen, registers a launcher for the sign-in result and picks a login hint
 * from the stored access token, then calls endSession. Pressing confirm starts authentication with
 * that hint. The returned intent is parsed into an access token, which is passed to
 * ResetMasterPasswordWithTokenTask. The task's outcome comes back as a RetrofitHttpEvent: 1242
 * opens MasterPasswordCreateActivity and 1243 shows an error.
 */
package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDLoginHint;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ResetMasterPasswordWithTokenTask;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class ResetMasterPasswordOidc extends BaseActivity {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(ResetMasterPasswordOidc.class), "[Auth][Reset] ");

    private String CLASS_TAG = getClass().getSimpleName();
    private Button mConfirmBtn = null;
    private Button mCancelBtn = null;
    private ScrollView scrollView = null;
    /**
     * Empty means a full "sign_in"; otherwise it holds the CAID taken from a stored access token
     * that is not about to expire. prepareCaid sets it once in onCreate, and every confirm click
     * reads it.
     */
    private String preparedCaid = "";
    /**
     * Registered in onCreate, as registerForActivityResult requires before the activity starts.
     * performOidcReAuth's launchActivityForResult callback starts the sign-in intent through it,
     * so the result reaches the callback built in onCreate.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * The task runs asynchronously and returns nothing here; its success or failure arrives later
     * as a RetrofitHttpEvent (1242 or 1243) handled by onRetrofitHttpEvent.
     */
    private void doPortalResetMasterPassword(String access_token){
        Log.info("Call to doPortalResetMasterPassword()");
       new ResetMasterPasswordWithTokenTask(this, Boolean.TRUE, EnvProperty.CI_SESSION, access_token).executeAsync();
    }

    /**
     * Only the confirm button id is acted on; clicks from any other view are ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.reset_master_password_confirm_btn) {
                Log.debug("Press [Next] confirmation button to reset");
                OIDLoginHint loginHint = new OIDLoginHint();
                // With preparedCaid "" the hint only allows "sign_in"; with a CAID present the
                // hint asks for re-authentication of that account.
                if (TextUtils.isEmpty(preparedCaid)){
                    loginHint.setAllowAction("sign_in");
                } else {
                    loginHint.setAllowActionToReAuth(preparedCaid);
                }
                Log.debug("call to performOidcAuthentication()");
                performOidcReAuth(loginHint);
                // The progress bar is shown only with a network connection, because without one
                // performOidcReAuth returns early and no 1242 or 1243 event follows to hide it.
                if (DeviceUtils.isNetworkConnected(ResetMasterPasswordOidc.this)) {
                    showProgressBar();
                }
            }
        }
    };

    /**
     * Only the confirm button gets a click listener here; the action bar shows a custom view with
     * the reset title instead of the default title and home icon.
     */
    private void initSubView(){
        setContentView(R.layout.reset_master_password);
        setTitle(R.string.reset_master_password_title);
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ((TextView)customView.findViewById(R.id.title)).setText(R.string.title_reset);
        new ActionBarUtils.Builder(getSupportActionBar())
                .setDisplayShowHomeEnabled(false)
                .setDisplayShowTitleEnabled(false)
                .setDisplayShowCustomEnabled(true)
                .setCustomView(customView)
                .build();
        mConfirmBtn = (Button) findViewById(R.id.reset_master_password_confirm_btn);
        mConfirmBtn.setOnClickListener(clickListener);
    }

    /**
     * Loads the "PWM_ANDROID" account and decodes its access token as a JWT. A missing token, or
     * one OIDTokenUtils reports as about to expire, leaves preparedCaid empty so the user must
     * sign in fully. Otherwise the CAID claim is used for re-authentication.
     */
    private void prepareCaid(){
        Log.debug("Prepare the CAID.Signature");
        MyAccountInfoBean account = MyAccountInfoBean.load(this, "PWM_ANDROID");
        String access_token = account.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            JWT jwt = new JWT(access_token);
            if (OIDTokenUtils.isTokenGoingToExpire(jwt)) {
                Log.warn("Invalid access_token given while querying account info, do SIGN_IN");
                preparedCaid = "";
            } else {
                Log.info( "User can do re-auth");
                preparedCaid = OIDTokenUtils.getCAID(jwt);
            }
        } else {
            Log.debug("Cannot get access token, do SIGN_IN");
            preparedCaid = "";
        }
    }

    /**
     * Leaves the screen with the same slide-right animation that onBackPressed uses.
     */
    public void onActionBarHomeIndicator(View v) {
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.info( "onCreate() called");
        Log.debug("register eventbus");
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice. Registering before super.onCreate also ensures reset events can be received once
        // the task is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // hide the soft keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initSubView();
        tc("reset_master_pin", "PageView");
        // Handles the sign-in activity's result. On RESULT_OK the intent is parsed by
        // OIDAuthHelper, and the token it yields is sent to the reset task. On any other result
        // code, such as a cancelled sign-in, only the progress bar is hidden, with no message.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.info("onActivityResult: " + result.toString());
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Log.debug("resultCode==RESULT_OK");
                            Intent intent = result.getData();
                            OIDAuthHelper.getInstance().parseReAuthResponse(ResetMasterPasswordOidc.this, intent, new OIDAuthHelper.OnAuthCallback() {
                                @Override
                                public void onFailure(String errorMsg) {
                                    Log.error(errorMsg);
                                    hideProgressLayout();
                                    showInternalErrorMsgSafe(ResetMasterPasswordOidc.this, errorMsg);
                                }

                                @Override
                                public boolean dontCheckAccountByCredential() {
                                    Log.info("useCustomAction: go to onGotAccessToken()");
                                    return true;
                                }
                                @Override
                                public void onGotAccessToken(String accessToken) {
                                    Log.info("onGotAccessToken: get token");
                                    Log.print_sensitive_data("token="+accessToken);
                                    Log.debug("doPortalResetLogin() called");
                                    doPortalResetMasterPassword(accessToken);
                                }

                                @Override
                                public void onSuccess() {
                                    Log.info("onSuccess");
                                }
                            });

                        } else {
                            Log.error("onActivityResult: something wrong");
                            hideProgressLayout();
                        }

                    }
                }
        );
        // The CAID is read from the stored token before endSession is called, so the hint reflects
        // the account as it was when the screen opened.
        prepareCaid();

        // logout first
        OIDAuthHelper.getInstance().endSession(this);
    }

    @Override
    protected void onDestroy() {
        Log.info("onDestroy() called");
        Log.debug("unregister eventbus");
        // Mirrors the registration in onCreate so the event bus stops delivering events to this
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_ResetMasterPassword");
    }

    /**
     * Delivered on the main thread, so the handler can start activities and change views directly.
     * Event codes other than 1242 and 1243 are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        int errorCode = event.errorCode;

        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            // master password reset succeeded
            case 1242:
                // On success, MasterPasswordCreateActivity is opened without finishing this
                // screen. Then the local-mode trial is checked and the DWM repositories are
                // closed.
                Log.info( "Received reset OK message, launch MasterPasswordCreateActivity.");
                Intent activityIntent = new Intent(this, MasterPasswordCreateActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                hideProgressLayout();
                Log.debug( "Call to checkLocalModeTrialValidity()");
                AccountStatusHelper.checkLocalModeTrialValidity(this);
                Log.debug( "Call to DWMHelper.getInstance().closeRepositories()");
                DWMHelper.getInstance().closeRepositories(this);
                break;

            // master password reset failed
            case 1243:
                Log.error( "Received failure message, just show an error message and ignore incomplete actions.");
                // The numeric errorCode, converted to text, is the only detail shown to the user.
                showInternalErrorMsgSafe(this, String.valueOf(errorCode));
                hideProgressLayout();
                break;
        }

    }

    @Override
    protected void onStart() {
        Log.info( "onStart() called");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.info("onStop() called");
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Without a network this shows the no-connectivity dialog and returns before any auth starts.
     * That is why the click handler also checks the network before showing progress. Otherwise
     * OIDAuthHelper builds the sign-in request and hands back an intent, which is started through
     * activityResultLauncher. onGotAccessToken here only logs; the reset itself starts from the
     * launcher's result callback.
     */
    protected  void performOidcReAuth(OIDLoginHint loginHint){
        Log.info("performOidcReAuth() called");
        if (!DeviceUtils.isNetworkConnected(this)) {
            CommonViews.createNoConnectivityDialog(this, null).show();
            return;
        }
        tc("IAM_reauth", "PageView");

        // do auth
        Log.debug("Call to OIDAuthHelper.getInstance().authenticateWithCallback()");
        OIDAuthHelper.getInstance().authenticateWithCallback(this, loginHint, new OIDAuthHelper.OnAuthCallback() {
            @Override
            public void onFailure(String errorMsg) {
                Log.error("onFailure() called: " + errorMsg);
                hideProgressLayout();
            }

            @Override
            public void launchActivityForResult(Intent intent) {
                Log.info("launchActivityForResult() called");
                Log.info("call to activityResultLauncher.launch()");
               activityResultLauncher.launch(intent);
            }

            @Override
            public void onGotAccessToken(String accessToken) {
                Log.info("onGotAccessToken() called: token is");
                Log.print_sensitive_data(accessToken);
            }

            @Override
            public void onSuccess() {
                Log.info("onSuccess() called");
            }
        });
    }

    protected  void showProgressLayout(){
        showProgressBar();
    }

    protected  void hideProgressLayout(){
        // Passes 500 to dismissProgressBar; every failure and success path in this class ends by
        // calling this.
        dismissProgressBar(500);
    }

    protected void showInternalErrorMsgSafe(AppCompatActivity activity, String errorMsg){
        // The error box belongs to the given activity and is drawn by
        // OIDAuthHelper.showErrorMsgBox.
        OIDAuthHelper.showErrorMsgBox(activity, errorMsg);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}

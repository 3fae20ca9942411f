/*
 * Runs the local-mode sign-in entry screen: a sign-in button starts the OIDC flow, and a close
 * button stops any cloud-backup import and leaves. On creation it resets the shared cloud-to-local
 * lists, preloads local user data and resolves the service domain. The domain is stored in
 * EnvProperty and AccountStatusHelper and shown in a label when it is not the default. On destroy
 * it ends the OIDC session when returnFromInputMasterPin() reports true.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.slf4j.LoggerFactory;

@SuppressLint("HandlerLeak")
public class LocalModeSignInEntryActivity extends LocalModeSignInEventHandler {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(LocalModeSignInEntryActivity.class), "[SignIn] ");

    /**
     * Set in onCreate before initViews, which needs it to inflate the error dialog.
     */
    private LayoutInflater mInflater;

    // on create tasks
    private void initViews(){
        // The view fields assigned here are not declared in this class and come from
        // LocalModeSignInEventHandler or above; the error dialog is inflated with no parent, so it
        // is built but not attached to the screen.
        setContentView(R.layout.local_login_entry);

        this.getSupportActionBar().hide();
        mProgressBar = this.findViewById(R.id.marker_progress);

        // ui
        mGeneralErrorDialog = (RelativeLayout) mInflater.inflate(R.layout.general_error_dialog, null);
        mtvDialogErrorDescription = mGeneralErrorDialog.findViewById(R.id.login_general_error_decription_textview);
        mtvDialogErrorCode = mGeneralErrorDialog.findViewById(R.id.login_general_error_code_textview);

        mCloseButton = this.findViewById(R.id.btn_close);
        mSignInButton = this.findViewById(R.id.login_singin_btn);

        // event handler
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tc("settings_TM_login","login_TM_account");

                // OIDC Sign in
                performOidcSignIn();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop cloud backup import data task
                AccountStatusHelper.finishImportingData(activity);
                clearCloudBackupData(activity);

                // The import is marked finished and cloud backup data cleared before going back.
                LocalModeSignInEntryActivity.this.onBackPressed();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {

        Log.info("onCreate() called");
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // Must be set before initViews and the import check, since the click listeners and those
        // calls use activity.
        activity = this;

        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the soft keyboard hidden when the window opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews();

        // Check importing cloud vault data
        if(AccountStatusHelper.isImportingData(activity)){

            if(!TextUtils.isEmpty(AccountStatusHelper.getCloudAccount(activity))){}
        }

        // Init cloud-> local use list
        LocalModeSignInEventHandler.sRawPasswordList = new ArrayList<>();
        // These static lists, with the password list set just above, are replaced by new empty
        // ones on every onCreate, dropping entries from an earlier sign-in before
        // preloadLocalUserData runs.
        LocalModeSignInEventHandler.sRawSecurenoteList = new ArrayList<>();
        LocalModeSignInEventHandler.sRawVaultList = new ArrayList<>();

        preloadLocalUserData();

        mDebugLabelTextView = this.findViewById(R.id.debug_label);

        try {

            EnvProperty.DP_3_5_DOMAIN = getDomainName(EnvProperty.url("https://pwm35.vendor.example"));
            AccountStatusHelper.setDomain(LocalModeSignInEntryActivity.this,EnvProperty.DP_3_5_DOMAIN);
            // The label appears only for a non-empty domain that does not start with the default
            // host prefix. A failed URI parse skips both storing the domain and the label, and is
            // only logged.
            if (EnvProperty.DP_3_5_DOMAIN!=null && !TextUtils.isEmpty(EnvProperty.DP_3_5_DOMAIN) && !EnvProperty.DP_3_5_DOMAIN.startsWith("pwm35.vendor")){
                mDebugLabelTextView.setText(EnvProperty.DP_3_5_DOMAIN);
                mDebugLabelTextView.setVisibility(View.VISIBLE);
            }

        } catch (URISyntaxException e) {
            Log.error(e.toString());
        }
    }

    protected void onDestroy() {
        Log.info("onDestroy() called");
        super.onDestroy();

        // Checked after super.onDestroy; when true, the OIDC session is ended with the stored
        // activity.
        if(returnFromInputMasterPin()) {
            Log.debug("is returnFromInputMasterPin, so call to OID end session");

            OIDAuthHelper.getInstance().endSession(activity);
        }
    }

    protected void onResume() {
        Log.info("onResume() called");
        super.onResume();

        FcmAnalytics.logScreenView(this,"LocalModeSigninPage");

        // Hidden on every resume, so a progress indicator left from before the activity went to
        // the background is cleared.
        hideProgressLayout();
    }

    protected void onStart() {
        Log.info("onStart() called");
        super.onStart();
    }

    public void onStop() {
        Log.info("onStop() called");
        super.onStop();
    }

    @Override
    protected void hideProgressLayout() {
        super.hideProgressLayout();
    }
}

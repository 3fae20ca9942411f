/*
 * Runs the welcome screen: onCreate reads the sign-in-directly extra, builds the layout and legal
 * links, and sets shared EnvProperty values. If the EULA was already accepted, it checks sign-in
 * state and starts a device-status read. Otherwise it waits for the accept button. Accepting
 * exchanges a buffered auto-sign-in token, or on first launch a stored SSO token. If neither
 * exists, it either goes straight to OIDC sign-in or slides up the authentication panel. The panel
 * buttons go through authenticate and doSignPage, which start SsoLoginActivity or OIDC sign-in and
 * hide the panel 500 ms later.
 */
package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.ReadDeviceStatusTask;
import com.pelsavio.directpass.RetrofitTask.account.AccountService;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.FTEPrefHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.tracker.AnalyticsReceiver;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class WelcomePageActivity extends CustomBaseLoginActivity implements View.OnClickListener {

    /**
     * Logger whose messages all carry the "[Welcome] " prefix.
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(WelcomePageActivity.class), "[Welcome] ");
    /**
     * Name of the private SharedPreferences file read and written by getPrefValue and
     * setPrefValue.
     */
    public static final String WELCOME_EVENT_PREF = "WELCOME_EVENT_PREF";
    /**
     * Dialog id handled by onCreateDialog; any other id yields a null dialog there.
     */
    public static final int DIALOG_NO_CONNECTIVITY = 6;
    /**
     * Intent extra key. When the extra is true, nonFirstTimeFlow skips the panel and calls
     * performOidcSignIn.
     */
    public static String EXTRA_SigninDirectly = "SigninDirectly";

    /**
     * Read once in onCreate from the launching intent and consulted only by nonFirstTimeFlow.
     */
    boolean signinDirectly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountService.queryMultiAccountInfo(this);

        Intent changeTheFlowIntent = getIntent();
        // Falls back to false when the launching intent lacks the extra.
        signinDirectly = changeTheFlowIntent.getBooleanExtra(EXTRA_SigninDirectly, false);
        EnvProperty.IsDwmAlertDeepLinkGoThruWelcomePage = true;

        // setupPageElements calls setContentView, so it must run before setupAgreementLinks;
        // otherwise the view lookups there return null and no legal link is wired.
        setDefaultOrientation(this);
        setupPageElements();
        setupAgreementLinks();

        tc("accept_eula_popup", "PageView");

        // The runtime notification permission only exists from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            CommonUtils.acquireNotificationPermission(this);
        }

        EnvProperty.IS_POST_USECOOKIE = false;
        EnvProperty.VID = AnalyticsReceiver.getVID(this);
        // The domain is derived from the environment URL and stored both in EnvProperty and
        // through AccountStatusHelper.
        EnvProperty.DP_3_5_DOMAIN = UrlUtils.getDomainName(EnvProperty.url("https://pwm35.vendor.example"));
        AccountStatusHelper.setDomain(this, EnvProperty.DP_3_5_DOMAIN);

        ((TextView) findViewById(R.id.debug_label)).setVisibility(View.GONE);

        // When the EULA is not yet accepted, nothing else happens here; the flow waits for the
        // accept-and-continue tap.
        boolean eulaAccepted = AccountStatusHelper.eulaAccepted();

        if (eulaAccepted) {
            checkUserSignInState();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

            case DIALOG_NO_CONNECTIVITY:
                String title = getResources().getString(
                        R.string.login_dialog_no_wifi_conn_message_title);
                String message = getResources().getString(
                        R.string.login_dialog_no_wifi_conn_message_description);

                // The positive button's listener is empty; the AlertDialog dismisses itself when
                // the button is tapped.
                dialog = new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(message).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Hides the action bar, inflates the layout and makes this activity the click listener of four
     * views, which onClick then tells apart by id.
     */
    private void setupPageElements() {
        getSupportActionBar().hide();
        setContentView(R.layout.welcome_page_for_v58);

        mProgressBar = findViewById(R.id.marker_progress);
        dismissProgressBar(100);

        View btn;

        // Each view is stored as a plain View, since only setOnClickListener is needed after
        // lookup.
        btn = (Button) findViewById(R.id.welcome_accept_and_continue);
        btn.setOnClickListener(this);

        btn = (TextView) findViewById(R.id.welcome_auth_panel_start_trial_button);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.welcome_auth_panel_signin_button);
        btn.setOnClickListener(this);

        // The gray mask is clickable too, so a tap outside the panel reaches onClick and hides the
        // panel.
        btn = findViewById(R.id.welcome_page_mask);
        btn.setOnClickListener(this);
    }

    /**
     * All four links behave the same way. If offline, they show the no-connectivity dialog and
     * return. Otherwise they append "ja-JP" to a string resource and open it with ACTION_VIEW,
     * only when some activity can resolve it.
     */
    private void setupAgreementLinks() {
        //region initial signin agreement text/links

        TextView agreementText = (TextView) findViewById(R.id.local_welcome_lic_agreement_text);

        // Captured for the anonymous listeners, where this would refer to the listener rather than
        // the activity.
        final Context activity = this;

        // If the layout lacks the agreement text view, none of the four links gets a listener.
        if (agreementText != null) {
            View btnEULA = findViewById(R.id.welcome_license_agreement);
            View btnPrivacy = findViewById(R.id.welcome_privacy_notice);
            View btnDCNForJP = findViewById(R.id.welcome_additional_dcn_for_jp);
            View btnDCN = findViewById(R.id.welcome_dcn);

            btnEULA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!DeviceUtils.isNetworkConnected(activity)) {
                        CommonViews.createNoConnectivityDialog(activity, null).show();
                        return;
                    }

                    // deep link to EULA page
                    String tmpStr = getString(R.string.gr_link_eula) + "ja-JP";

                    Log.debug("uriStrEULA: " + tmpStr);

                    Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpStr));

                    // When no installed app can handle the URL, the tap does nothing and shows no
                    // message.
                    if (internetIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(internetIntent);
                    }
                }
            });

            btnPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!DeviceUtils.isNetworkConnected(activity)) {
                        CommonViews.createNoConnectivityDialog(activity, null).show();
                        return;
                    }

                    // deep link to Privacy page
                    String tmpStr = getString(R.string.gr_link_privacy) + "ja-JP";

                    Log.debug("uriStrPrivacy: " + tmpStr);

                    Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpStr));

                    if (internetIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(internetIntent);
                    }
                }
            });

            btnDCN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!DeviceUtils.isNetworkConnected(activity)) {
                        CommonViews.createNoConnectivityDialog(activity, null).show();
                        return;
                    }

                    // deep link to the general DCN page
                    String tmpStr = getString(R.string.gr_link_gdpr_dcn) + "ja-JP";

                    Log.debug("uriStrDCN: " + tmpStr);

                    Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpStr));

                    if (internetIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(internetIntent);
                    }
                }
            });

            btnDCNForJP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!DeviceUtils.isNetworkConnected(activity)) {
                        CommonViews.createNoConnectivityDialog(activity, null).show();
                        return;
                    }

                    // deep link to the special DCN for Japan (the privacy policy)
                    String tmpStr = getString(R.string.gr_link_gdpr_privacy_policy) + "ja-JP";

                    Log.debug("uriStrDCNForJP: " + tmpStr);

                    Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpStr));

                    if (internetIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(internetIntent);
                    }
                }
            });
        }

        // endregion
    }

    @Override
    protected void onDestroy() {
        Log.debug("");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, since one listener serves all four views registered in
        // setupPageElements.
        switch (v.getId()) {
            case R.id.welcome_accept_and_continue:
                acceptAndContinue();
                break;

            // Tapping the mask only dismisses the panel; no sign-in starts.
            case R.id.welcome_page_mask:
                hideAutheticationPanel();
                break;

            case R.id.welcome_auth_panel_start_trial_button:
                authenticate(R.id.welcome_auth_panel_start_trial_button);
                break;

            case R.id.welcome_auth_panel_signin_button:
                authenticate(R.id.welcome_auth_panel_signin_button);
                break;

            default:
                Log.warn("Supposed not to click unknown button");
                break;
        }
    }

    /**
     * trialOrLogin is a view id. Only the trial button's id maps to trial=true, and every other id
     * is treated as sign-in. The panel is hidden 500 ms later whatever doSignPage did.
     */
    private void authenticate(int trialOrLogin) {
        doSignPage(trialOrLogin == R.id.welcome_auth_panel_start_trial_button);
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                hideAutheticationPanel();
            }
        }, 500);
    }

    /**
     * For trial, the action id defaults to welcome_sign_in_now. It becomes login_singin_btn when
     * global local mode is supported, else welcome_jp_create_local_mode_btn when JP local mode is.
     * Global is checked first, so it wins when both are supported. Sign-in first leaves local
     * mode, then uses SSO if a token exists, else OIDC.
     */
    private void doSignPage(boolean trial) {
        // The attribution SDK starts here, on a trial or sign-in tap, not in onCreate.
        AppsFlyerLib.getInstance().start(getApplication());

        if (trial) {
            int eventId = R.id.welcome_sign_in_now;
            if (AccountStatusHelper.globalLocalModeSupported()) {
                eventId = R.id.login_singin_btn;
            } else if (AccountStatusHelper.jpLocalModeSupported()) {
                eventId = R.id.welcome_jp_create_local_mode_btn;
            }
            tc("welcome_page", "welcome_try_now");
            // The trial path makes no connectivity check before starting the SSO activity.
            performSso(eventId);
        } else {
            AccountStatusHelper.setLocalMode(this, Boolean.FALSE);
            if (isSsoAvailable()) {
                // Offline with an SSO token, only the dialog appears; there is no fallback to OIDC
                // sign-in.
                if (!DeviceUtils.isNetworkConnected(this)) {
                    CommonViews.createNoConnectivityDialog(this, null).show();
                } else {
                    tc("welcome_page", "welcome_login");
                    performSso(R.id.welcome_sign_in_now);
                }
            } else {
                performOidcSignIn();
            }
        }
    }

    private void hide(View v, int ms) {
    }

    private void show(View v, int ms) {
    }

    /**
     * Making the mask visible covers the page and lets it catch taps.
     */
    private void grayoutWholePage() {
        View v = findViewById(R.id.welcome_page_mask);
        show(v, 500);
        v.setVisibility(View.VISIBLE);
    }

    private void deGrayoutWholePage() {
        View v = findViewById(R.id.welcome_page_mask);
        hide(v, 500);
        v.setVisibility(View.GONE);
    }

    /**
     * Slides the panel up from an offset equal to its own height to rest over 300 ms. If the panel
     * has never been laid out, its height is 0 and the slide covers no distance.
     */
    private void showAutheticationPanel() {
        tc("welcome_page", "PageView");

        grayoutWholePage();

        View v = findViewById(R.id.welcome_auth_panel);
        v.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(
                0, 0, v.getHeight(), 0);
        anim.setDuration(300);
        v.startAnimation(anim);
    }

    /**
     * The mask is hidden at once, while the panel slides down by its height over 500 ms. The panel
     * becomes INVISIBLE only when the animation ends, so it stays drawn while moving. It keeps its
     * measured height for the next showAutheticationPanel.
     */
    private void hideAutheticationPanel() {
        deGrayoutWholePage();

        final View v = findViewById(R.id.welcome_auth_panel);

        TranslateAnimation anim = new TranslateAnimation(
                0, 0, 0, v.getHeight());
        anim.setDuration(500);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        v.startAnimation(anim);
    }

    private void acceptAndContinue() {
        // Read before the next line sets the flag, so it reflects the state from before this tap.
        boolean isFirstTimeLaunched = CommonUtils.isFirstTimeLaunched(this);

        CommonUtils.setFirstTimeLaunched(this);

        acceptEula();

        // The bean is dereferenced below without a null check, so the helper is relied on to
        // return an empty bean rather than null.
        OIDSsoTokenBean oidSsoTokenBean = OIDTokenUtils.getRemoteTokenFromAutoSignInBuf(this);
        // The buffer is cleared before the exchange, so a buffered token is used at most once even
        // if the sign-in fails.
        OIDTokenUtils.clearRemoteTokenFromAutoSignInBuf(this);

        // A buffered auto-sign-in token takes priority over both the first-launch and the repeat
        // flows; the method returns early after starting the exchange.
        if (!oidSsoTokenBean.isEmpty()) {
            showProgressBar();
            OIDAuthHelper.exchangeTokenAndSignIn(WelcomePageActivity.this, oidSsoTokenBean, new OIDAuthHelper.OnAuthCallback() {
                @Override
                public void onSuccess() {
                    // Success only hides the progress bar; nothing else on this page changes in
                    // this callback.
                    hideProgressBartSafe();
                }

                @Override
                public void onGotAccessToken(String ciSession) {
                }

                @Override
                public void onFailure(String msg) {
                    Log.error(msg);
                    hideProgressBartSafe();
                    showInternalErrorMsgSafe(WelcomePageActivity.this, msg);
                }
            });
            return;
        }

        if (isFirstTimeLaunched) {

            // Reaching here means the buffered bean was empty, so the stored SSO tokens are
            // searched and the first non-empty one is used.
            if (oidSsoTokenBean.isEmpty()) {
                List<OIDSsoTokenBean> all = SsoUtils.getAllTokens(this, 5801306);
                // An empty list, or a list of only empty beans, leaves the bean empty, which leads
                // to nonFirstTimeFlow below.
                if (all.size() > 0) {
                    for ( OIDSsoTokenBean t : all ) {
                        if ( !t.isEmpty() ) {
                            oidSsoTokenBean = t;
                            break;
                        }
                    }
                }
            }

            if (oidSsoTokenBean.isEmpty()) {
                nonFirstTimeFlow();
            } else {
                showProgressBar();
                OIDAuthHelper.exchangeTokenAndSignIn(WelcomePageActivity.this, oidSsoTokenBean, new OIDAuthHelper.OnAuthCallback() {
                    @Override
                    public void onSuccess() {
                        hideProgressBartSafe();
                    }

                    @Override
                    public void onGotAccessToken(String ciSession) {
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.error(msg);
                        hideProgressBartSafe();
                        showInternalErrorMsgSafe(WelcomePageActivity.this, msg);
                    }
                });
            }
        } else {
            nonFirstTimeFlow();
        }
    }

    /**
     * Synchronous check for a stored SSO token, using the same id that acceptAndContinue passes to
     * SsoUtils.getAllTokens.
     */
    private boolean isSsoAvailable() {
        return SsoUtils.isTokenExistSync(this, 5801306);
    }

    private void nonFirstTimeFlow() {

        Log.info("nonFirstTimeFlow() called");


        // signinDirectly comes from the launching intent, so the same page can skip the panel when
        // opened that way.
        if (signinDirectly) {
            Log.debug("Sign In Directly.");
            performOidcSignIn();
        } else {
            Log.debug("Show Auth panel...");
            showAutheticationPanel();
        }
    }

    /**
     * Unregisters this activity from the default EventBus only when it is registered, then starts
     * SsoLoginActivity. The chosen view id goes in the action_id extra.
     */
    private void performSso(int eventId)
    {
        // Unregisters from the event bus, if registered, before SsoLoginActivity starts.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra("action_id", eventId);

        startActivity(intent);
    }

    /**
     * Records EULA and GDPR acceptance and turns anonymous feedback on. It then re-creates the
     * push token and stores EULA_ACCEPTED in WELCOME_EVENT_PREF. onCreate instead reads acceptance
     * through AccountStatusHelper.eulaAccepted.
     */
    private void acceptEula() {
        AccountStatusHelper.acceptEula();
        AccountStatusHelper.acceptGDPR();
        AccountStatusHelper.setAnonymousfeedback(this.getApplicationContext(), true);

        // remove the fcm token and then re-register it
        // after the customer accepts the EULA.
        FcmPushNotification.getInstance().fcmTerminate();
        FcmPushNotification.getInstance().fcmInitialize();

        setPrefValue("EULA_ACCEPTED", true);

        FcmAnalytics.logEvent("accept_dcn", null);
        tc("accept_eula_popup", "accept_eula");
    }

    /**
     * There are four outcomes. A signed-in cloud user with a session starts a device-status read.
     * A signed-in cloud user without a session logs a non-fatal error and reaches the analytics
     * path. A local-mode user starts the read, possibly with a cleared session. A user who is not
     * signed in hides the progress layout and sends the analytics.
     */
    private void checkUserSignInState() {

        // check user login state
        if (AccountStatusHelper.isCurrentLoggedIn(this)) {
            Log.info("user has logged in ....");
            EnvProperty.CI_SESSION = AccountStatusHelper
                    .getCISession(this.getApplicationContext());

            // The cloud-mode read needs a non-empty CI session; an empty or null one goes to the
            // error branch instead.
            if (!AccountStatusHelper.isLocalMode(this))
            {
                if(!TextUtils.isEmpty(EnvProperty.CI_SESSION))
                {
                    // Read Device Status
                    new ReadDeviceStatusTask(WelcomePageActivity.this, new TowerRetrofit().getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
                }
                else
                {
                    Log.error("User has logged in.. but the CI_Session is null.");
                    CommonUtils.recordNonFatalException("User has logged in, but the CI_Session is null.");

                    hideProgressLayout();

                    // send the first / non-first entry Analytics for Welcome Page
                    FTEPrefHelper.sendFirstAcceptAnonymousFeedbackGA(this);
                }
            }
            else
            {
                // For local mode, check whether local-mode data is being imported
                boolean isLocalMode = AccountStatusHelper.isLocalMode(this);
                boolean isImportingData = AccountStatusHelper.isImportingData(this);
                Log.debug("local-mode: " + isLocalMode + ", importing-data: " + isImportingData);

                // In this branch local mode was just reported, so the reset depends on the
                // importing flag.
                if(isLocalMode && isImportingData) {
                    Log.debug("To reset ci_session for resuming local mode sign-in");
                    // Both the in-memory and the stored session are cleared before the read below,
                    // so the task then runs with an empty session.
                    EnvProperty.CI_SESSION = "";
                    AccountStatusHelper.forceClearCISession(this.getApplicationContext());
                }

                // Local mode starts the device-status read even when the session is empty.
                new ReadDeviceStatusTask(this, new TowerRetrofit().getBaseAPI(), EnvProperty.CI_SESSION).executeAsync();
            }
        } else {
            // user didn't login
            Log.info("Local Mode ...");

            hideProgressLayout();

            // send the first / non-first entry Analytics for Welcome Page
            FTEPrefHelper.sendFirstAcceptAnonymousFeedbackGA(this);
        }
    }

    /**
     * commit writes synchronously on the calling thread. Its boolean result is ignored here.
     */
    public void setPrefValue(String key, boolean flag) {
        SharedPreferences tmpPref = getSharedPreferences(WELCOME_EVENT_PREF,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = tmpPref.edit();
        settingsEditor.putBoolean(key, flag);
        settingsEditor.commit();
    }

    public Boolean getPrefValue(String key) {
        SharedPreferences settings = getSharedPreferences(WELCOME_EVENT_PREF, MODE_PRIVATE);

        // A key that was never stored reads as false.
        return (settings.getBoolean(key, false));
    }
}

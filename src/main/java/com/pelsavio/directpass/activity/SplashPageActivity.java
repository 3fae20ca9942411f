/*
 * Launch screen that records launch tracking and reads extras from the starting intent: a
 * deep-link token, expiry and alert notification flags, and push payloads. It also makes sure the
 * script strings in EnvProperty are filled from assets, then routes the user on. A user who is not
 * logged in goes straight to WelcomePageActivity. A logged-in user goes there with
 * sign-in-directly once TrendApplication.isTowerGetReady is set, either right away in onCreate or
 * later when a TowerGetReadyEvent arrives. In the local-mode-purchased-without-account case, the
 * screen waits for the user data request started in onStart, and RetrofitHttpEvent codes 1150/1151
 * then open CreateAccountIAPActivity. EventBus registration is tied to onStart/onStop, so these
 * events are only handled while the screen is visible.
 */
package com.pelsavio.directpass.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.SVEvent;
import com.pelsavio.directpass.event.TowerGetReadyEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.FTEPrefHelper;
import com.pelsavio.directpass.helper.NotificationScheduleHelper;
import com.pelsavio.directpass.helper.ShortcutHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class SplashPageActivity extends BaseActivity {
    /**
     * Extra key set to true on the intent that onRetrofitHttpEvent uses to open
     * CreateAccountIAPActivity.
     */
    public static final String FROMSPLASHPAGE = "fromSplashPage";

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SplashPageActivity.class), "[Splash] ");

    protected AnimationDrawable loadingAnimation = null;
    protected String generalErrorTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        // A first launch records install parameters instead of the app_launch event, so each
        // launch is tracked one way or the other, never both.
        if (TCLogger.isFirstTimeLaunch(this)) {
            TCLogger.setInstallParam(this);
        } else {
            tc("app_launch");
        }
        CommonUtils.checkNewVersion(this);

        // With BLOCK_AUTO_LOCK set, the activity finishes before the layout is set. No intent
        // handling, script loading or routing below runs.
        if (EnvProperty.BLOCK_AUTO_LOCK) {
            finish();
            return;
        }
        EventBus.getDefault().post(new SVEvent(8452, this));
        setContentView(R.layout.activity_splash);
        Log.info("SplashPageActivity oncreate...");
        getSupportActionBar().hide();

        ShortcutHelper.getInstance().getShortcutInfo(this, getIntent());
        showAnimation();

        Intent tIntent = getIntent();
        Bundle bundle = tIntent.getExtras();

        // Intent extras are handled and scripts loaded before any routing, so the flags and script
        // strings they store are already in place when the next activity starts.
        checkEasyActivation(tIntent);
        checkIsGoingToExpire(bundle);
        checkDwmALertNotification(bundle);

        checkFcmNotification(bundle);

        loadScript();

        // Nothing is routed here. onStart sends the user data request, and onRetrofitHttpEvent
        // continues from its result codes.
        if (AccountStatusHelper.isLocalModePurchasedButNotCreateAccount(this)) {
            Log.debug("LocalModePurchasedButNotCreateAccount");
        } else if (AccountStatusHelper.isCurrentLoggedIn(this)) {
            // A push redirect URL is stored for the general browser, and onCreate returns before
            // the navigation below. The splash stays open, and onTowerGetReadyEvent can still move
            // on if that event arrives while it is visible.
            if (bundle != null) {
                String redirectURL = bundle.getString("fcm_redirect_url");
                if (!TextUtils.isEmpty(redirectURL)) {
                    AppStatusHelper.setURL4OpenGeneralBrowser(getApplicationContext(), redirectURL);
                    return;
                }
            }

            // Until the first anonymous feedback is marked sent, the default data preferences are
            // opted in on each logged-in launch.
            if (!FTEPrefHelper.isFirstAnonymousFeedbackSent(this)) {
                FTEPrefHelper.optinFirstDataPreferences(this);
                Log.debug("Ignore app update and a user already signed in case");
            }
            // If the tower is not ready yet, routing waits for onTowerGetReadyEvent, which opens
            // the same screen with the same extra.
            if (!TrendApplication.isTowerGetReady || AccountStatusHelper.isLocalModePurchasedButNotCreateAccount(this)) {
                Log.debug("Do Nothing....Wait for tower ready.");
            } else {
                Log.debug("Open WelcomePageActivity: Sign in directly");
                Intent intent = new Intent(this, WelcomePageActivity.class);

                intent.putExtra(WelcomePageActivity.EXTRA_SigninDirectly, true);
                startActivity(intent);

                // The zero transition removes the animation, and finish keeps the splash off the
                // back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        } else {
            // Not logged in: opens the welcome screen without the sign-in-directly extra and with
            // no animation. Any URL stored earlier by setURL4OpenGeneralBrowser is cleared.
            Intent intent = new Intent(this, WelcomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);//去掉过渡动画
            finish();
            AppStatusHelper.removeURL4OpenGeneralBrowser(this);
        }
    }

    private void openx86ErrorDialog() {
        TextView alertContent = new TextView(this);
        RelativeLayout parent = new RelativeLayout(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 0, 0);
        String sMsg = getResources().getString(R.string.x86_dialog_msg);
        final SpannableString s = new SpannableString(sMsg);

        parent.setLayoutParams(layoutParams);
        parent.addView(alertContent);
        alertContent.setText(s);
        alertContent.setLayoutParams(layoutParams);
        generalErrorTitle = getResources().getString(R.string.x86_dialog_title);
        String sOK = getResources().getString(R.string.common_ok);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(generalErrorTitle);
        alert.setView(parent);
        alert.setPositiveButton(sOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("ACT_AndroidUnsupportX86Devices", Build.MODEL);
                String pagePath = "https://play.google.com/store/apps/details?id=com.pelsavio.directpass.phone.jp";
                Intent intentWap = new Intent(Intent.ACTION_VIEW, Uri.parse(pagePath));

                startActivity(intentWap);
                finish();
            }
        });

        alert.setCancelable(false);
        alert.create().show();
    }

    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop. The
     * local-mode-without-account case is left to the purchase flow. Every other case gets the same
     * navigation onCreate uses once the tower is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTowerGetReadyEvent(TowerGetReadyEvent event) {
        if(AccountStatusHelper.isLocalModePurchasedButNotCreateAccount(this)){
            return;
        }

        Log.debug("Open WelcomePageActivity: Sign in directly");
        Intent intent = new Intent(this, WelcomePageActivity.class);

        intent.putExtra(WelcomePageActivity.EXTRA_SigninDirectly, true);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Logs every HTTP event by name. Codes 1150 and 1151 are handled the same way: the stored
     * local-mode purchase info is passed to the account creation screen and the splash finishes.
     * All other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        Log.info(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1150:
            case 1151:
                String localmodePurchaseinfo = AccountStatusHelper.getLocalmodePurchaseinfo(this);
                Intent iapIntent = new Intent(this, CreateAccountIAPActivity.class);
                iapIntent.putExtra("purchaseInfo", localmodePurchaseinfo);
                iapIntent.putExtra(FROMSPLASHPAGE, true);
                startActivity(iapIntent);
                finish();
                break;
        }
    }

    /**
     * Registration happens before the delayed request, so its events can be received. In the
     * local-mode-purchased case, UserDataTask runs asynchronously with CI_SESSION 200 ms after
     * every onStart, so returning to this screen sends the request again.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (AccountStatusHelper.isLocalModePurchasedButNotCreateAccount(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserDataTask task = new UserDataTask(SplashPageActivity.this, false, EnvProperty.CI_SESSION);
                    task.executeAsync();
                }
            }, 200);
        }
    }

    @Override
    protected void onStop() {
        // Matches the registration in onStart. Events posted while the screen is stopped are not
        // delivered to this activity.
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void showAnimation() {
        new Thread() {
            public void run() {
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }
            }
        }.start();
    }

    /**
     * The stored triggerDay in the "expire_notification" preference takes priority. The intent
     * extra is only its fallback, and -90 is used when neither is present. Stored 3 gives origin
     * going_to_expire, 0 gives expiring_today, and the -90 default gives expired. The analytics
     * event is logged only when the purchase flag is true. The flag itself is always written, and
     * it is written as false when there are no extras, so an old true value does not carry over.
     */
    private void checkIsGoingToExpire(Bundle bundle) {
        if (null != bundle) {
            boolean needShowPurchasePage = bundle.getBoolean("Notification_going_to_expire_start_purchase", false);
            int defaultTriggerDay = bundle.getInt("key_notification_going_to_expire_trigger_day", -90);
            LocalPreference preference = new LocalPreference("expire_notification");
            int triggerDay = preference.read("triggerDay", defaultTriggerDay);
            Bundle params = new Bundle();
            if (triggerDay > 0) {
                params.putString("origin", "going_to_expire");
            } else if (triggerDay == 0) {
                params.putString("origin", "expiring_today");
            } else {
                params.putString("origin", "expired");
            }
            if (needShowPurchasePage) {
                FcmAnalytics.logEvent("click_system_notification",
                        params);
            }
            NotificationScheduleHelper.setNotificationNeedShowPurchasePage(this, needShowPurchasePage); // set flag to signal main console to open purchase page
        } else {
            NotificationScheduleHelper.setNotificationNeedShowPurchasePage(this, false); // set disabled if there are no extras
        }
    }

    /**
     * With no extras nothing happens. Otherwise the whole bundle goes to FcmHelperFunc, which
     * decides what action to take.
     */
    private void checkFcmNotification(@Nullable Bundle bundle) {
        if (bundle == null) {
            return;
        }

        FcmHelperFunc.performNotificationAction(this, bundle);
    }

    /**
     * Whenever extras exist, alert_id is written to the static EnvProperty.DwmAlertId, as null if
     * absent, replacing any earlier value. The click event is logged only for a non-empty id.
     */
    private void checkDwmALertNotification(Bundle bundle) {
        if (null != bundle) {
            Log.debug("--------------------");
            String alertId = bundle.getString("alert_id", null);
            Log.debug("alert_id=>" + alertId);
            EnvProperty.DwmAlertId = alertId;
            if(!TextUtils.isEmpty(alertId))
                FcmAnalytics.logEvent("click_alert_push_notification", null);
        }
    }

    /**
     * Acts only on ACTION_VIEW intents whose data URI has scheme pwm and host easyactivation. Its
     * access_token query parameter is parsed into an OIDSsoTokenBean and saved for automatic
     * sign-in.
     */
    private void checkEasyActivation(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            Log.debug("[EasyActivation] action = " + action);
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                Log.print_sensitive_data("[EasyActivation] uri = " + uri);
                if (null != uri && "pwm".equals(uri.getScheme()) && "easyactivation".equals(uri.getHost())) {
                    String access_token = uri.getQueryParameter("access_token");
                    Log.info("[easy] Got the access_token from EasyActivation parameters.");
                    OIDSsoTokenBean oidTokenBean = OIDSsoTokenBean.fromString(access_token);
                    oidTokenBean.saveToAutoSignInBuf(this);
                }
            }
        }
    }

    /**
     * Fills static EnvProperty script fields from bundled assets and persists each one through
     * AppStatusHelper. An IOException only prints the stack trace, leaving the field as it was,
     * and the launch continues.
     */
    protected void loadScript() {
        Log.debug("reload loadScript");
        // The content script is reloaded when it is empty or the download-scout flag is set. The
        // flag is then cleared, so later launches reuse the loaded copy until it is set again.
        if ((TextUtils.isEmpty(EnvProperty.CONTENTSCRIPT)) || AccountStatusHelper.getDownloadScout(getApplicationContext())) {
            AssetManager assetManager = getAssets();
            try {
                Log.debug("reload mobile_contentscript");
                InputStream inputStream = assetManager.open("mobile_contentscript.bundle.js");
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                EnvProperty.CONTENTSCRIPT = new String(b);

                String tVersion = AccountStatusHelper.getExtFrameVersion(this.getApplicationContext());
                AccountStatusHelper.setDownloadScout(this.getApplicationContext(), false);
                // "-1" is replaced by the current time in whole seconds, so 1234567890123 ms
                // becomes "1234567890".
                if (tVersion.equals("-1")) {
                    tVersion = (System.currentTimeMillis() / 1000)+"";
                }
                Log.debug("login get extFrameVersion = " + tVersion);
                // Appends the version to every occurrence of the scout bundle name. With version
                // 42, "scout.android.bundle.js" becomes "scout.android.bundle.js?ver=42".
                EnvProperty.CONTENTSCRIPT = EnvProperty.CONTENTSCRIPT.replace("scout.android.bundle.js", "scout.android.bundle.js" + "?ver=" + tVersion);
                AppStatusHelper.setCONTENTSCRIPT(this.getApplicationContext(), EnvProperty.CONTENTSCRIPT);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (EnvProperty.GENERATESCRIPT == "") {
            AssetManager assetManager = getAssets();
            try {
                InputStream inputStream = assetManager.open("generatescrtipt4Android.js");
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                EnvProperty.GENERATESCRIPT = new String(b);

                AppStatusHelper.setGENERATESCRIPT(getApplicationContext(), EnvProperty.GENERATESCRIPT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Unlike the content script, the main console script has no reload flag and is read only
        // while the field is empty.
        if (TextUtils.isEmpty(EnvProperty.MAINCONSOLESCRIPT)) {
            AssetManager assetManager = getAssets();
            try {
                InputStream inputStream = assetManager.open("mainconsolescript.js");
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                inputStream.close();
                EnvProperty.MAINCONSOLESCRIPT = new String(b);
                AppStatusHelper.setMAINCONSOLESCRIPT(getApplicationContext(), EnvProperty.MAINCONSOLESCRIPT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

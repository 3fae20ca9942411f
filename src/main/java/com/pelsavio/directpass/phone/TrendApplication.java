/*
 * Runs once per process as the Application. onCreate stores the application context in a static
 * field first, because the setup steps after it, and helpers called later, read it through
 * getContext. It then builds the fingerprint component, sets up Firebase, AppsFlyer and
 * notifications, and starts the JS engine last, after its callbacks are registered. AppsFlyer's
 * deep-link listener writes shared static state, the purchase-page flag and the saved alert link,
 * which screens later read through the static appsflyer methods. The other static methods are
 * small helpers for screens: passing web links on, restarting the app and checking whether it is
 * in the foreground.
 */
package com.pelsavio.directpass.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.L10n;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.module.DaggerFingerprintComponent;
import com.pelsavio.directpass.module.FingerprintComponent;
import com.pelsavio.directpass.module.FingerprintModule;
import com.pelsavio.directpass.notification.LocalNotification;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.survey.SurveyTask;

import java.util.List;
import java.util.Map;

import org.capriza.jxcore.jxcore;
import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

/**
 * The application: keeps the process-wide context that the helpers read statically, and at start
 * sets up what the screens rely on: the storage paths, the messages, the fingerprint component,
 * Firebase and AppsFlyer, and the tower (the JS engine's local server).
 */
public class TrendApplication extends Application {
    /**
     * Every message carries the "[App] " prefix, so this class's lines stand out in the shared
     * log.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(TrendApplication.class), "[App] ");

    /**
     * Set at the start of onCreate and never cleared; before that it is null, so getContext
     * returns null to any earlier caller.
     */
    private static Context sContext;

    /** Set once the tower's scripts have called TowerGetReady (JavaRegisteredFunctions). */
    public static boolean isTowerGetReady = false;

    /** The last AppsFlyer deep link that names a dark-web alert ("alert_id"), or null. */
    private static DeepLink sAlertDeepLink;

    /**
     * Built once in onCreate; getFingerprintComponent returns this same component on every call.
     */
    private FingerprintComponent mFingerprintComponent;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the Initializer, L10n, the fingerprint module and the AppsFlyer
        // callbacks all use this context.
        sContext = getApplicationContext();

        Initializer.getSingleInstance(sContext).applicationInit();
        L10n.getSingleInstance(sContext);

        // The generated builder receives a module holding the application context, which
        // providesContext hands out to anything in the component that needs a Context.
        mFingerprintComponent = DaggerFingerprintComponent.builder()
                .fingerprintModule(new FingerprintModule(sContext))
                .build();

        initFirebase();
        initAppsFlyer();
        initNotifications();

        // The scripts call back into Java as soon as they run, so the methods are registered first.
        new JavaRegisteredFunctions(sContext).registerFunction();
        // Whether the tower is ready is signalled separately through isTowerGetReady, which this
        // method never sets.
        jxcore.Start();
    }

    public FingerprintComponent getFingerprintComponent() {
        return mFingerprintComponent;
    }

    /** The default Firebase app, from the project's ids held in string resources. */
    private void initFirebase() {
        // Returns early when a Firebase app already exists, since initialising the default app a
        // second time throws IllegalStateException.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            return;
        }
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                .build();
        FirebaseApp.initializeApp(this, options);
    }

    /**
     * Push messages are handled once the EULA was accepted (WelcomePageActivity starts them when it
     * is); the onboarding reminders and the survey listen on the bus, and the reminders' schedule
     * starts.
     */
    private void initNotifications() {
        if (AccountStatusHelper.eulaAccepted()) {
            FcmPushNotification.getInstance().fcmInitialize();
        }
        // Checks isRegistered before each register, because EventBus throws when the same
        // subscriber is registered twice.
        for (Object listener : new Object[] {LocalNotification.getInstance(), SurveyTask.getInstance()}) {
            if (!EventBus.getDefault().isRegistered(listener)) {
                EventBus.getDefault().register(listener);
            }
        }
        // Posted only after both listeners are registered; a plain post reaches only current
        // subscribers, so an earlier post would be lost.
        EventBus.getDefault().post(new NCEvent(NCEvent.StartSchedule));
    }

    /**
     * AppsFlyer must know its dev key before WelcomePageActivity starts it; the conversion data
     * gives the install's media source, and deep links may ask for the purchase page or an alert.
     */
    private void initAppsFlyer() {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(getString(R.string.appsflyer_dev_key), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // The conversion map may lack this key, so the value is checked for null before it
                // is stored as a string.
                Object mediaSource = data.get("media_source");
                Log.debug("AppsFlyer conversion data, media source: " + mediaSource);
                if (mediaSource != null) {
                    AccountStatusHelper.setAppsflyerMediaSource(sContext, mediaSource.toString());
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Log.error("AppsFlyer conversion data: " + error);
            }

            // Left empty; attribution from app opens is not acted on.
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
                Log.error("AppsFlyer attribution: " + error);
            }
        }, this);
        appsFlyer.subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult result) {
                // NOT_FOUND and ERROR results return here, so a failed resolution leaves the saved
                // alert link and the purchase flag as they were.
                if (result.getStatus() != DeepLinkResult.Status.FOUND) {
                    return;
                }
                DeepLink deepLink = result.getDeepLink();
                Log.debug("AppsFlyer deep link: " + deepLink);
                // A purchase link takes precedence: it sets the process-wide flag and skips the
                // alert id check, even if the link carries one. This class never resets the flag.
                if ("purchase".equals(deepLink.getDeepLinkValue())) {
                    EnvProperty.SHOW_PURCHASE_PAGE_BY_DYNAMIC_LINK = true;
                } else if (!TextUtils.isEmpty(deepLink.getStringValue("alert_id"))) {
                    // Overwrites any earlier alert link; nothing in this class clears it, so once
                    // it is set appsflyerCanOpenAlertDeepLink stays true for the life of the
                    // process.
                    sAlertDeepLink = deepLink;
                }
            }
        });
    }

    /** Hands a web link that opened a screen to AppsFlyer, which resolves it for the deep-link listener. */
    public static void checkDynamicLinkIntent(Activity activity, Intent intent) {
        // Only ACTION_VIEW intents carry a link; a null intent or a launcher start returns here.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        // Only http and https URIs are passed on: for example, a link with scheme https goes to
        // AppsFlyer, while one with a custom scheme is skipped.
        if (uri != null && ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
            // The result arrives later in the DeepLinkListener set up in initAppsFlyer, not as a
            // return value here.
            AppsFlyerLib.getInstance().performOnDeepLinking(intent, activity.getApplicationContext());
        }
    }

    public static boolean appsflyerCanOpenAlertDeepLink() {
        return sAlertDeepLink != null;
    }

    public static String appsflyerGetAlertIdFromDeepLink() {
        // Requires a saved link: call appsflyerCanOpenAlertDeepLink first, since a null
        // sAlertDeepLink throws NullPointerException.
        return sAlertDeepLink.getStringValue("alert_id");
    }

    /** True when the alert link came with the install rather than opening the installed app. */
    public static boolean appsflyerAlertDeepLinkIsDeferred() {
        // isDeferred returns a Boolean, and comparing with Boolean.TRUE makes a null answer count
        // as false instead of throwing; like the method above, this needs a saved link.
        return Boolean.TRUE.equals(sAlertDeepLink.isDeferred());
    }

    /** Starts the app again from its launcher screen, in a new task. */
    public static void restartApplication(Activity activity, Context context) {
        // Relies on the package having a launcher activity; without one getLaunchIntentForPackage
        // returns null, and the next line throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed to start from a non-activity context, and CLEAR_TASK drops the
        // existing back stack, so the launcher screen starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // activity may be null when the caller has none; then only the new task is started.
        if (activity != null) {
            activity.finish();
        }
    }

    /** Whether this app's process is the one the user sees now. */
    public static boolean isForegroundApp(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions this lists only the caller's own processes, which is enough
        // because only this package is looked for; the list can also be null.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches on a process name equal to the package name, so only the main process
                // counts; a process with a suffixed name is not considered.
                if (process.processName.equals(context.getPackageName())) {
                    // Returns at the first match, and only IMPORTANCE_FOREGROUND counts, so a
                    // process that is visible but not in front gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No process list, or no matching process, counts as not in the foreground.
        return false;
    }
}

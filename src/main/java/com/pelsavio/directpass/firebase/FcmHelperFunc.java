/*
 * Static helpers shared by the push-notification code, all keeping their state in one
 * LocalPreference store and in a tracked foreground activity. The static block registers lifecycle
 * callbacks that keep a weak reference to the resumed activity for getTopActivity. fetchFcmToken
 * saves the token before handing it on, so getFcmToken afterwards returns the last good token. A
 * tapped push goes through performNotificationAction; ids it cannot act on directly are written to
 * the store and later read by getNotificationAction, then cleared with removeNotificationAction.
 */
package com.pelsavio.directpass.firebase;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.NotificationScheduleHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Helpers of the push notifications: the FCM token, the message's name and flags, the localized
 * key names, the licence values of the topics, the action a tapped notification leaves for the
 * main screen, and the pending-intent flags every notification uses.
 * <p>
 * Data keys of a push: "name" (for analytics and one-shot), "one-shot" ("true": shown once),
 * "id" (a raw action id), "redirect" (a JSON object with the redirection), and per-locale texts
 * "title_{locale}" / "body_{locale}" with locale as getSystemLocaleString gives it, e.g. "en_us".
 */
public class FcmHelperFunc {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmHelperFunc.class), "[FCM][Helper] ");

    /**
     * Keys in the FCM store; changing them makes values saved under the old names unreadable.
     */
    private static final String KEY_TOKEN = "fcm-token";
    private static final String KEY_APP_BUILD = "fcm-appBuild";
    private static final String KEY_LAUNCH_TIMESTAMP = "fcm-launchTimestamp";
    private static final String KEY_NOTIFICATION_ACTION = "fcm-notificationAction";

    /**
     * Created on first use by getPref; every key of this class shares the one store.
     */
    private static LocalPreference mPref = null;
    /**
     * Starts empty, so getTopActivity returns null until an activity has resumed after this class
     * was loaded.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    static {
        Context context = TrendApplication.getContext();
        // Tracking runs only when the application context is an Application; otherwise
        // getTopActivity always returns null.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // A weak reference, so holding the top activity never keeps a finished
                    // activity in memory.
                    sTopActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    // The reference is cleared only when the tracked activity pauses, so the pause
                    // of an older activity cannot drop a newer one that is already tracked.
                    if (sTopActivity.get() == activity) {
                        sTopActivity = new WeakReference<>(null);
                    }
                }

                @Override
                public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });
        }
    }

    /**
     * Exactly one of the two methods is called for each fetchFcmToken call.
     */
    public interface OnTokenReadyListener {
        void onTokenReady(String token);

        void onFailure(String reason);
    }

    /** The FCM store, created on first use. */
    public static LocalPreference getPref() {
        if (mPref == null) {
            mPref = new LocalPreference("FcmHelperFunc.Pref");
        }
        return mPref;
    }

    public static class time {
        /** Remembers when the app was launched last. */
        public static void recordLaunchTimeStamp() {
            getPref().write(KEY_LAUNCH_TIMESTAMP, Long.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * The flags with FLAG_IMMUTABLE added from Android M on (Android S refuses a pending intent
     * that names neither), unless the caller asked for FLAG_MUTABLE.
     */
    public static int getPortablePendingIntentFlags(int flags) {
        // For example FLAG_UPDATE_CURRENT on Android S becomes FLAG_UPDATE_CURRENT |
        // FLAG_IMMUTABLE, while FLAG_MUTABLE | FLAG_UPDATE_CURRENT comes back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (flags & PendingIntent.FLAG_MUTABLE) == 0) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * The value under key of the JSON object json, or with parentKey, of the object (or JSON text)
     * under parentKey; objects and arrays come back as JSON text. Null when json is not an object
     * or a key is missing.
     */
    public static String getValueFromJsonString(String json, String parentKey, String key) {
        // An empty json or a null key gives null without parsing.
        if (TextUtils.isEmpty(json) || key == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!TextUtils.isEmpty(parentKey)) {
                Object parent = object.opt(parentKey);
                if (parent instanceof JSONObject) {
                    object = (JSONObject) parent;
                } else if (parent instanceof String) {
                    // The parent may be JSON text held in a string, e.g. {"filter":"{\"a\":1}"}
                    // with parentKey "filter" and key "a" gives "1".
                    object = new JSONObject((String) parent);
                } else {
                    return null;
                }
            }
            Object value = object.opt(key);
            // A JSON null counts as missing; numbers and booleans come back through toString, e.g.
            // true as "true".
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            Log.debug("getValueFromJsonString: " + e);
            return null;
        }
    }

    // ---- token

    public static String getFcmToken() {
        // Returns "" until a token has been fetched and saved.
        return getPref().read(KEY_TOKEN, "");
    }

    public static void setFcmToken(String token) {
        getPref().write(KEY_TOKEN, token);
    }

    /** Asks Firebase for the token, keeps it and hands it to the listener. */
    public static void fetchFcmToken(final OnTokenReadyListener listener) {
        // The listener is called later, from the task's completion and not before this method
        // returns, except when Firebase is unavailable.
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // An empty token counts as a failure, so only a usable token is ever saved.
                    if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
                        setFcmToken(task.getResult());
                        listener.onTokenReady(task.getResult());
                    } else {
                        listener.onFailure("Fetching the FCM token failed: " + task.getException());
                    }
                }
            });
        } catch (IllegalStateException e) {
            // FirebaseMessaging.getInstance throws IllegalStateException when Firebase was not set
            // up; the listener then hears about it at once.
            listener.onFailure("Firebase is not available: " + e.getMessage());
        }
    }

    // ---- the message

    public static String getNotificationName(FcmEvent.FcmMessage message) {
        // The "name" data value, or null when the push has none.
        return message.getData().get("name");
    }

    public static String getNotificationName(RemoteMessage message) {
        return message.getData().get("name");
    }

    /** A message is shown as a notification when it has a notification block. */
    public static boolean canShowNotification(FcmEvent.FcmMessage message) {
        return message.getNotification() != null;
    }

    /**
     * "true" in any case, e.g. "TRUE", makes a push one-shot; a missing key does not.
     */
    public static boolean isOneShotNotification(RemoteMessage message) {
        return "true".equalsIgnoreCase(message.getData().get("one-shot"));
    }

    /** The system language and country, lower case, e.g. "en_us" ("en" without a country). */
    public static String getSystemLocaleString(Context context) {
        // The first locale of the configuration's locale list is the user's top choice.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String country = locale.getCountry();
        // Lower-cased with Locale.ROOT so the result does not depend on the device language;
        // "zh-TW" becomes "zh_tw", which buildTitleKeyName turns into "title_zh_tw".
        return (TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country).toLowerCase(Locale.ROOT);
    }

    public static String buildTitleKeyName(String locale) {
        return "title_" + locale;
    }

    public static String buildBodyKeyName(String locale) {
        return "body_" + locale;
    }

    /** The zone's current offset from GMT as a topic value, e.g. "0900" or "-0500". */
    public static String getGmtOffsetString() {
        // The offset at the current moment, so daylight saving time is included.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign is written apart from the absolute hours and minutes; +330 minutes becomes
        // "0530" and -300 becomes "-0500".
        return String.format(Locale.US, "%s%02d%02d", minutes < 0 ? "-" : "", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** Pair of the app build seen at the previous launch (null on the first) and the current one. */
    public static Pair<String, String> checkIfAppUpdated() {
        // Read before the write below, so the pair holds the previous build; a second call in the
        // same run returns the same build twice.
        String previous = getPref().read(KEY_APP_BUILD, (String) null);
        String current = CommonUtils.getAppVersionName(TrendApplication.getContext());
        getPref().write(KEY_APP_BUILD, current);
        return new Pair<>(previous, current);
    }

    // ---- state of the app and the licence

    public static boolean notificationsEnabled() {
        return NotificationManagerCompat.from(TrendApplication.getContext()).areNotificationsEnabled();
    }

    /** A purchase push is for signed-in users whose licence does not renew itself. */
    public static boolean canShowPurchaseNotification(Context context) {
        // Both conditions come from AccountStatusHelper, so signed-out users never qualify.
        return AccountStatusHelper.isCurrentLoggedIn(context) && !AccountStatusHelper.isSubscribedAccount(context);
    }

    public static String licenseServiceIdString(LicenseInfoBean licenseInfo) {
        // Returns "" for a missing licence or service id, never null.
        return licenseInfo == null || licenseInfo.getServiceID() == null ? "" : licenseInfo.getServiceID();
    }

    public static String licenseAutoRenewString(LicenseInfoBean licenseInfo) {
        String autoRenew = licenseInfo == null ? null : licenseInfo.getAutoRenew();
        // "Y" or "true" in any case means "true"; a missing licence or any other value means
        // "false".
        return ("Y".equalsIgnoreCase(autoRenew) || "true".equalsIgnoreCase(autoRenew)) ? "true" : "false";
    }

    public static boolean licenseExpired(Context context) {
        return AccountStatusHelper.isLicenseExpired(context);
    }

    // ---- actions

    /**
     * Carries out the "id" action of a tapped push (extras of the launch intent or of redirect):
     * "browser_open_url" opens "url" in a browser, "app_purchase" has the main screen open the
     * purchase page, any other id is left for the main screen (getNotificationAction). Without an
     * id nothing happens.
     */
    public static void performNotificationAction(Context context, Bundle bundle) {
        // Reads the extras of the tapped push, where "id" and, for "browser_open_url", "url" are
        // expected.
        String id = bundle.getString("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Log.debug("Notification action: " + id);
        // Only "browser_open_url" acts at once; "app_purchase" sets a flag, and other ids are
        // stored for the main screen.
        switch (id) {
            case "browser_open_url":
                browserUrlByExternalBrowser(context, bundle.getString("url"));
                break;
            case "app_purchase":
                NotificationScheduleHelper.setNotificationNeedShowPurchasePage(context, true);
                break;
            default:
                // One pending action is kept, and a newer tap overwrites an older one that was not
                // yet handled.
                getPref().write(KEY_NOTIFICATION_ACTION, id);
                break;
        }
    }

    /** The action a tapped push left for the main screen, or "". */
    public static String getNotificationAction(Context context) {
        // The reader should call removeNotificationAction once it has acted, or the same action is
        // seen again on the next read.
        return getPref().read(KEY_NOTIFICATION_ACTION, "");
    }

    public static void removeNotificationAction(Context context) {
        getPref().write(KEY_NOTIFICATION_ACTION, "");
    }

    /**
     * True when the package manager knows packageName, false when it throws NameNotFoundException.
     */
    public static boolean appWasInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the Play Store can show the store page of packageName; unless checkOnly, opens it
     * there, or in a browser when the store is missing.
     */
    public static boolean openAppRating(Context context, String packageName, boolean checkOnly) {
        // The store page is looked up through the market: scheme, and the result is narrowed to
        // the Play Store package below.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        for (ResolveInfo app : context.getPackageManager().queryIntentActivities(rateIntent, 0)) {
            // Only the Play Store counts; other apps that handle market: links are passed over.
            if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                if (!checkOnly) {
                    // Naming the component makes the intent go to the Play Store and not to a
                    // chooser or to another store.
                    rateIntent.setComponent(new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name));
                    rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(rateIntent);
                }
                // Returns true in checkOnly mode as well, so callers can test for the Play Store
                // without opening it.
                return true;
            }
        }
        if (!checkOnly) {
            // Without the Play Store the page opens on the web, but the method still returns
            // false.
            browserUrlByExternalBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
        return false;
    }

    /** Plays the video in the YouTube app, or on the YouTube site without it. */
    public static void watchYoutubeVideo(Context context, String videoId) {
        // NEW_TASK is needed because context may not be an activity.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            // The vnd.youtube scheme has no handler without the YouTube app, so the page opens in
            // a browser.
            browserUrlByExternalBrowser(context, "https://www.youtube.com/watch?v=" + videoId);
        }
    }

    /**
     * Does nothing for an empty url and only logs when no app can open it, so callers never see an
     * exception.
     */
    public static void browserUrlByExternalBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error("No browser for " + url);
        }
    }

    /** The activity in the foreground, or null while none of the app's is. */
    public static Activity getTopActivity() {
        // Null while no activity of the app is resumed, or when tracking never started.
        return sTopActivity.get();
    }
}

/*
 * Provides static helpers and constants for the app assistant, which depends on an accessibility
 * service and on drawing over other apps. The constants are package, class, view-ID and
 * localized-label fragments used to recognise system navigation keys, dismiss screens and packages
 * to skip. The methods answer state questions: which process owns a pid, whether a package is this
 * app or should be skipped, whether the service, overlay permission and user setting are on, and
 * whether the app is locked. They also post or cancel the launch notification, whose open and
 * dismiss taps are broadcast to NotificationAlarmReceiver.
 */
package com.pelsavio.directpass.extension.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RemoteViews;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.service.AppExtensionAccessibilityService;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.ShareActionItem;
import com.pelsavio.directpass.notification.NotificationAlarmReceiver;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionUtils {

    public static final String APP_EXTENSION_PREFIX = "app://";
    /**
     * Package prefix of this app's activities; it is listed in DISMISS_CLASS_SCOPE alongside the
     * recents screen.
     */
    public static final String DP_ACTIVITY_CLASS_NAME = "com.pelsavio.directpass.activity";

    public static final String GOOGLE_ACCOUNT_VIEW_ID_RESOURCE_NAME = "identifierId";
    /**
     * Full view-ID resource name of Chrome's address bar, in the package:id/name form that
     * accessibility nodes report.
     */
    public static final String GOOGLE_CHROME_URL_VIEW_ID_RESOURCE_NAME = "com.android.chrome:id/url_bar";
    public static final String CHROME_PACKAGE_NAME = "com.android.chrome";
    public static final String SYSTEMUI_PACKAGE_NAME = "com.android.systemui";

    public static final String GOOGLE_CHROME_SIGN_IN_ACCOUNT_MAIN_URL = "https://accounts.google.com/";
    public static final String GOOGLE_CHROME_SIGN_IN_ACCOUNT_2nd_URL = "identifier?";
    public static final String GOOGLE_CHROME_SIGN_IN_ACCOUNT_3rd_URL = "pwd?";

    public static final String IMAGEVIEW_CLASS_NAME = "android.widget.ImageView";
    public static final String IMAGEBUTTON_CLASS_NAME = "android.widget.ImageButton";
    public static final String EDITTEXT_CLASS_NAME = "android.widget.EditText";

    public static final String SYSTEMUI_RECENTLY_CLASS_NAME = "com.android.systemui.recents.RecentsActivity";

    public static final int INITIAL_INDEX_CHROME = 0;
    public static final int INITIAL_INDEX_APP = 0;
    public static final int DEFAULT_NODE_SIZE_APP = 3;
    public static final int DEFAULT_NODE_SIZE_CHROME = 2;

    // Key word for getting some AccessibilityNodeInfo
    public static final String KEY_SYSTEMUI_PACKAGE_NAME = "systemui";
    /**
     * Built from the full SystemUI package name, so this is "com.android.systemui:id/back"; the
     * home and recents IDs follow the same pattern. KEY_SYSTEMUI_PACKAGE_NAME, by contrast, is
     * only the short key word.
     */
    public static final String KEY_SYSTEMUI_BAKC_KEY_ID = SYSTEMUI_PACKAGE_NAME + ":id/back";
    public static final String KEY_SYSTEMUI_HOME_KEY_ID = SYSTEMUI_PACKAGE_NAME + ":id/home";
    public static final String KEY_SYSTEMUI_RECENT_KEY_ID = SYSTEMUI_PACKAGE_NAME + ":id/recent_apps";
    /**
     * Resource names of SystemUI's own navigation-key labels, in the form getVitualNavigationKey
     * takes as its target.
     */
    public static final String KEY_ACCESSIBILITY_SYSTEMUI_BAKE = "accessibility_back";
    public static final String KEY_ACCESSIBILITY_SYSTEMUI_HOME = "accessibility_home";
    public static final String KEY_ACCESSIBILITY_SYSTEMUI_RECENT = "accessibility_recent";
    public static final String KEY_SYSTEMUI_RECENTS_CLASS_NAME = "recents";

    // Key word for getting some AccessibilityNodeInfo
    public static final String[] KEY_SYSTEMUI_BACK_TEXT_SCOPE =
            {
                    "back",
                    "返回",
                    "戻る",
                    "Zurück",
                    "Retour",
                    "Kembali"
            };

    public static final String[] KEY_SYSTEMUI_HOME_TEXT_SCOPE =
            {
                    "home",
                    "ホーム",
                    "主螢幕",
                    "主畫面",
                    "主位置",
                    "Startbildschirm",
                    "Accueil",
                    "Utama",
                    "Rumah"
            };

    public static final String[] KEY_SYSTEMUI_RECENTS_TEXT_SCOPE =
            {
                    "recent apps key",
                    "recent apps",
                    "overview",
                    "履歴キー",
                    "總覽",
                    "最近使ったアプリ",
                    "[最近使用的應用程式]鍵",
                    "最近",
                    "最近使用的應用程式",
                    "Taste „Aktuelle Apps“",
                    "Kürzlich verwendete Apps",
                    "Übersicht",
                    "Touche Applis récentes",
                    "Applications récentes",
                    "Aperçu",
                    "Présentation",
                    "Tombol aplikasi saat ini",
                    "Apl terbaru",
                    "Ringkasan"
            };

    /**
     * Class names grouped for dismiss checks: the SystemUI recents activity and this app's
     * activity package.
     */
    public static final String[] DISMISS_CLASS_SCOPE =
            {
                    SYSTEMUI_RECENTLY_CLASS_NAME,
                    DP_ACTIVITY_CLASS_NAME
            };

    /**
     * Package-name key words grouped for dismiss checks.
     */
    public static final String[] DISMISS_PACKAGE_NAME_SCOPE =
            {
                    "home",
                    "launcher"

            };

    /**
     * Key words for input method, launcher, settings, soft input window, home and Google search
     * packages; several of them feed the skip lists below.
     */
    public static final String KEY_INPUTMETHOD_PACKAGE_NAME = "inputmethod";
    public static final String KEY_LAUNCHER_PACKAGE_NAME = "launcher";
    public static final String KEY_SETTINGS_PACKAGE_NAME = "settings";
    public static final String KEY_SOFTINPUTWINDOW_PACKAGE_NAME = "SoftInputWindow";
    public static final String KEY_HOME_PACKAGE_NAME = "home";
    public static final String KEY_HOME_GOOGLE_SEARCH_PACKAGE_NAME = "googlequicksearchbox";

    /**
     * Key words of packages to skip. SKIP_PACKAGE_NAME_SCOPE_NOTIFICATION below is a superset that
     * adds the home and Google search key words, and it is the list isInNeedsSkipApp uses.
     */
    public static final String[] SKIP_PACKAGE_NAME_SCOPE =
            {
                KEY_LAUNCHER_PACKAGE_NAME,
                KEY_SETTINGS_PACKAGE_NAME,
                KEY_SYSTEMUI_PACKAGE_NAME
            };
    public static final String[] SKIP_PACKAGE_NAME_SCOPE_NOTIFICATION =
            {
                    KEY_LAUNCHER_PACKAGE_NAME,
                    KEY_SETTINGS_PACKAGE_NAME,
                    KEY_SYSTEMUI_PACKAGE_NAME,
                    KEY_HOME_PACKAGE_NAME,
                    KEY_HOME_GOOGLE_SEARCH_PACKAGE_NAME
            };

    public static final String KEY_WHITELIST_PCHOME= "pchome";
    /**
     * Packages exempted from skipping even when they match a skip key word; see isInNeedsSkipApp.
     */
    public static final String[] PACKAGE_NAME_WHITELIST =
            {
                    KEY_WHITELIST_PCHOME
            };

    static final Logger Log = LoggerFactory.getLogger(AppExtensionUtils.class);

    /**
     * Searches the running app processes linearly for the given pid and returns its process name.
     * It returns null when the list is unavailable or no process has that pid. It uses the
     * application context, so no caller context is needed.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) TrendApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return null;
        }
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.pid == pid)
                return (info.processName);
        }
        return null;
    }

    /**
     * A null package name returns false, since it is compared with this app's own package name.
     */
    public static boolean isInApp(Context context, String packageName) {
        return TextUtils.equals(packageName, context.getPackageName());
    }

    /**
     * Same comparison, applied to the package that owns an accessibility node; nodeInfo must be
     * non-null.
     */
    public static boolean isInApp(Context context, AccessibilityNodeInfo nodeInfo) {
        return TextUtils.equals(nodeInfo.getPackageName(), context.getPackageName());
    }

    /**
     * Decides in order: a null name skips, and this app's own package skips. Otherwise, the first
     * key word in SKIP_PACKAGE_NAME_SCOPE_NOTIFICATION that containsPackageName matches marks the
     * package for skipping unless a whitelist entry also matches. For example, a name matching
     * "launcher" skips, one that also matches "pchome" does not, and one matching no key word is
     * kept.
     */
    public static boolean isInNeedsSkipApp(Context context, String checkPackageName) {
        boolean needsSkip;
        if (checkPackageName ==  null) {
            needsSkip = true;
        } else {
            if (isInApp(context, checkPackageName)) {
                needsSkip = true;
            } else {
                needsSkip = false;

                for (String skipPackageName : SKIP_PACKAGE_NAME_SCOPE_NOTIFICATION) {
                    // Key words are lowercased before matching.
                    if (AppExtensionHelper.containsPackageName(checkPackageName, skipPackageName.toLowerCase())) {

                        // needsSkip ends false if any whitelist entry matches, since the loop
                        // breaks on a match; each non-match sets it true and moves on.
                        for (String whiteListPackageName : PACKAGE_NAME_WHITELIST) {
                            if (AppExtensionHelper.containsPackageName(checkPackageName, whiteListPackageName.toLowerCase())) {
                                needsSkip = false;
                                break;
                            } else {
                                needsSkip = true;
                            }
                        }

                        // Stops at the first matching key word, so later key words never change
                        // the result.
                        break;
                    }
                }
            }
        }

        return needsSkip;
    }

    /**
     * Asks the extension service held in IDSafeMainConsoleWebView whether it has started. It
     * returns false when that field is null or the remote call throws RemoteException.
     */
    public static boolean isExtensionSettingServiceStarted() {
        boolean result = false;
        try {
            if (IDSafeMainConsoleWebView.sExtensionService != null) {
                result = IDSafeMainConsoleWebView.sExtensionService.isStart();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Trusts the helper's own started flag first, and searches the running services for
     * AppExtensionAccessibilityService only when that flag is false. If either check throws,
     * result keeps its initial value of true.
     */
    public static boolean isAllowAccessibility(Context context) {
        boolean result = true;

        try {
            boolean extensionAccessbility = AppExtensionHelper.getAppExtensionAccessibilityServiceStarted();
            if (!extensionAccessbility) {
                result = isServiceRunning(context, AppExtensionAccessibilityService.class);
            } else {
                result = extensionAccessbility;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The overlay permission check only exists from Android M; before it, and for a null context,
     * this returns true.
     */
    public static boolean isAllowDrawOverlays(Context context) {
        boolean result = true;

        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = Settings.canDrawOverlays(context);
            }
        }

        return result;
    }

    /**
     * All three conditions must hold. Because of short-circuiting, the accessibility and overlay
     * checks run only if the extension setting is on.
     */
    public static boolean isEnableAppAssistant(Context context) {

        boolean result = true;

        if (!AppExtensionHelper.getExtensionSetting(context) || !isAllowAccessibility(context) || !isAllowDrawOverlays(context) ) {
            result = false;
        }

        return result;
    }

    /**
     * The app is locked when no master PIN is set, or otherwise when session control equals 1; if
     * neither applies, USER_LOCK decides. For example, a PIN that is set with session control 0
     * gives the value of USER_LOCK.
     */
    public static boolean isAppLocked(Context context) {

        boolean result;

        if (TextUtils.isEmpty(EnvProperty.MASTER_PIN)) {
            result = true;
        } else {
            int sessionControl = AccountStatusHelper.getSessionControl(context);
            result = (sessionControl == 1);
        }

        if (!result) {
            result = EnvProperty.USER_LOCK;
        }

        return result;
    }

    /**
     * Looks up the string resource named target inside package keyName, giving that package's own
     * label. Returns argKey when the package or the string is not found.
     */
    public static String getVitualNavigationKey(Context context, String target, String keyName, String argKey) {
        String key = argKey;
        try {
            PackageManager pm = context.getPackageManager();
            Resources resources = pm.getResourcesForApplication(keyName);
            // getIdentifier returns 0 when no string has that name. getString(0) then throws
            // Resources.NotFoundException, which the catch turns into argKey.
            int id = resources.getIdentifier(target, "string", keyName);
            key = resources.getString(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            key = argKey;
        }
        return key;
    }

    // Extension Starter
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {

        if (context == null) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TextUtils.equals(serviceClass.getName(), service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs the same three checks as isEnableAppAssistant in a different order; here the
     * accessibility check always runs first.
     */
    public static boolean isAssistantRunning(Context context) {
        return isAllowAccessibility(context) &&
                isAllowDrawOverlays(context) &&
                AppExtensionHelper.getExtensionSetting(context);
    }

    /**
     * Only the package name is read from shareActionItem, and an empty one returns at once.
     * Otherwise, MoreToolsActivity is opened by its action with fragment_id 5 when an activity
     * resolves, and nothing happens if none does.
     */
    public static void launchLastApplication(Context context, ShareActionItem shareActionItem) {
        Log.debug("[launchLastApplication]");

        if (TextUtils.isEmpty(shareActionItem.getPackageName())){
            return;
        }

        Intent moreToolsIntent = new Intent("com.pelsavio.directpass.activity.MoreToolsActivity");
        // Resolving first means startActivity is only called when a matching activity exists.
        if (context.getPackageManager().resolveActivity(moreToolsIntent, 0) != null) {
            Log.debug("start to MoreToolsActivity");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity.
            moreToolsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            moreToolsIntent.putExtra("fragment_id", 5);
            context.startActivity(moreToolsIntent);
        }
    }

    public static void openLaunchNotification(Context context){
        // Nothing is posted when CommonUtils reports that system dialogs cannot be closed.
        if (CommonUtils.unableToCloseSystemDialogs()) return;
        // From Android O a notification must carry a channel, so the default channel is created
        // before posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(EnvProperty.NotificationDefaultChannelID, context.getString(R.string.app_extension_action_bar_title), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);

            Intent openIntent = new Intent(context, NotificationAlarmReceiver.class);
            openIntent.putExtra("type", "com.pelsavio.directpass.notification.open.assistant");
            openIntent.putExtra("requestCode", 222);
            // Request codes 222 here and 223 for the dismiss intent keep the two broadcasts to the
            // same receiver apart, because PendingIntent identity ignores extras.
            // FLAG_CANCEL_CURRENT replaces any earlier open intent so that the new extras apply.
            PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, 222, openIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));

            // The same custom layout serves as both the collapsed and the expanded view, and its
            // open button fires the broadcast.
            RemoteViews customNFView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_launch_assistant_layout);
            customNFView.setOnClickPendingIntent(R.id.btn_open, openPendingIntent);

            // VISIBILITY_SECRET hides the notification on the lock screen, and swiping it away
            // fires the dismiss broadcast.
            Notification notification = new Notification.Builder(context, EnvProperty.NotificationDefaultChannelID)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_about_dp))
                    .setSmallIcon(R.drawable.login_logo)
                    .setCustomContentView(customNFView)
                    .setCustomBigContentView(customNFView)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.app_extension_launch_notification_dismiss_content))
                    .setDeleteIntent(createOnDismissedIntent(context, 1))
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .build();

            // The fixed ID means reposting replaces the existing notification, and
            // cancelLaunchNotification can remove it.
            notificationManager.notify(CODE_LAUNCH_NOTIFICATION, notification);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent openIntent = new Intent(context, NotificationAlarmReceiver.class);
            openIntent.putExtra("type", "com.pelsavio.directpass.notification.open.assistant");
            openIntent.putExtra("requestCode", 222);
            PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, 222, openIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));

            RemoteViews customNFView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_launch_assistant_layout);
            customNFView.setOnClickPendingIntent(R.id.btn_open, openPendingIntent);

            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.login_logo)
                    .setDeleteIntent(createOnDismissedIntent(context, 1))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.app_extension_launch_notification_dismiss_content))
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setPriority(Notification.PRIORITY_MIN);

            // setCustomContentView exists only from Android N; earlier versions take the layout
            // through setContent, with no separate big view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationManager.notify(CODE_LAUNCH_NOTIFICATION,
                        notificationBuilder.setCustomContentView(customNFView)
                                .setCustomBigContentView(customNFView)
                                .build());
            } else {
                notificationManager.notify(CODE_LAUNCH_NOTIFICATION,
                        notificationBuilder.setContent(customNFView)
                                .build());
            }
        }
    }

    /**
     * FLAG_ONE_SHOT lets this dismiss PendingIntent be sent only once.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        intent.putExtra("type", "com.pelsavio.directpass.notification.dismiss.assistant");
        intent.putExtra("requestCode", 223);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 223, intent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));
        return pendingIntent;
    }

    /**
     * Removes the notification posted under CODE_LAUNCH_NOTIFICATION, if one is showing.
     */
    public static void cancelLaunchNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CODE_LAUNCH_NOTIFICATION);
    }

    /**
     * Notification ID shared by the post and cancel calls for the launch notification.
     */
    public static final int CODE_LAUNCH_NOTIFICATION = 1000;
}

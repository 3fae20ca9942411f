/*
 * Keeps the app extension's state in two places: static fields that live only as long as the
 * process, and boolean switches saved in a private SharedPreferences file that outlast restarts.
 * Each saved switch is a getter and setter pair bound to one fixed key. A getter falls back to
 * that key's default when the key is absent or the Context is null, and a setter does nothing on a
 * null Context. The other static methods check an AccessibilityEvent or AccessibilityNodeInfo by
 * package or class name, either exactly or by case-insensitive substring, so accessibility
 * callbacks can filter the windows and editable fields they handle.
 */
package com.pelsavio.directpass.extension.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so callers use the class name directly and all of its state is shared
 * across the whole process.
 */
public class AppExtensionHelper {
    private static final String TAG = "[NAL] ";
    /**
     * Public and non-final, so any code in the process can read or replace it; no method in this
     * class reads or writes it.
     */
    public static String APP_EXTENSION_MASTER_PIN = "";
    static final Logger Log = LoggerFactory.getLogger(AppExtensionHelper.class);
    private static final boolean DEBUG = false;
    /**
     * Name of the preferences file behind every persisted getter and setter below; renaming it
     * leaves values already saved under the old name unread, and every getter falls back to its
     * default.
     */
    private static final String SHARED_PREFERENCE_EXTENSION = "shared_preference_app_extension";

    /**
     * These flags are held only in memory: they return to their initial values whenever the
     * process restarts, unlike the SharedPreferences switches below.
     */
    private static boolean sIsSetupFlowFromAppExtension = false;
    private static boolean sIsAppExtensionAccessibilityServiceStarted = false;
    private static boolean sIsEnableFromNotification = false;
    private static boolean sIsEnableFromAutofill = false;
    private static String sPackageNameOfCurrentAutofill = "";

    public static boolean getSetupPermissionFlowEnabled() {
        return sIsSetupFlowFromAppExtension;
    }

    public static void setSetupPermissionFlowEnabled(boolean enable) {
        sIsSetupFlowFromAppExtension = enable;
    }

    public static boolean getAppExtensionAccessibilityServiceStarted() {
        return sIsAppExtensionAccessibilityServiceStarted;
    }

    public static void setAppExtensionAccessibilityServiceStarted(boolean start) {
        sIsAppExtensionAccessibilityServiceStarted = start;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Converts the dimension resource to whole pixels for the current screen density, rounding the
     * value; an unknown resId throws Resources.NotFoundException.
     */
    public static int getPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Gives false when the key was never written or the context is null.
     */
    public static boolean getStartSetupAppExtension(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_setup_flow", false);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a getter
     * called right after this sees the new value before the file is saved.
     */
    public static void setStartSetupAppExtension(Context context, boolean startSetup) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_setup_flow", startSetup);
        editor.apply();
    }

    public static boolean getAppExtensionSetupCompleted(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_setup_completed", false);
    }

    public static void setAppExtensionSetupCompleted(Context context, boolean setupCompleted) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_setup_completed", setupCompleted);
        editor.apply();
    }

    /**
     * Unlike the setup flags, this switch defaults to true, so the extension counts as enabled
     * before the user ever toggles it and also when the context is null.
     */
    public static boolean getExtensionSetting(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_enable_switch", true);
    }

    public static void setExtensionSetting(Context context, boolean enable) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_enable_switch", enable);
        editor.apply();
    }

    /**
     * The CommonUtils check runs before the null check and overrides the stored value: when it
     * returns true the result is false even if the user turned the switch on. Otherwise a null
     * context or a missing key gives true.
     */
    public static boolean getExtensionNotificationSetting(Context context) {
        if(CommonUtils.unableToCloseSystemDialogs()) return false;
        if (context == null) return true;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_notification_enable_switch", true);
    }

    public static void setExtensionNotificationSetting(Context context, boolean enable) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_notification_enable_switch", enable);
        editor.apply();
    }

    /**
     * Defaults to true when the key is absent or the context is null, as does the draw-overlays
     * switch below.
     */
    public static boolean getExtensionAccessibilitySetting(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_accessibility_enable_switch", true);
    }

    public static void setExtensionAccessibilitySetting(Context context, boolean enable) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_accessibility_enable_switch", enable);
        editor.apply();
    }

    public static boolean getExtensionDrawOverlaysSetting(Context context) {
        if (context == null) return true;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_drawOverlays_enable_switch", true);
    }

    public static void setExtensionDrawOverlaysSetting(Context context, boolean enable) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_drawOverlays_enable_switch", enable);
        editor.apply();
    }

    /**
     * Defaults to false when the key is absent or the context is null, as do the click-permission
     * and PIN-changed flags below.
     */
    public static boolean getAppExtensionNoMasterPin(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_no_master_pin", false);
    }

    public static void setAppExtensionNoMasterPin(Context context, boolean noMasterPin) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_no_master_pin", noMasterPin);
        editor.apply();
    }

    public static boolean getAppExtensionClickAllowPermission(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_click_allow_permission", false);
    }

    public static void setAppExtensionClickAllowPermission(Context context, boolean allowPermission) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_click_allow_permission", allowPermission);
        editor.apply();
    }

    public static boolean getAppExtensionMasterPinChanged(Context context) {
        if (context == null) return false;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean("app_extension_master_pin_changed", false);
    }

    public static void setAppExtensionMasterPinChanged(Context context, boolean masterPinChanged) {
        if (context == null) return;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFERENCE_EXTENSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("app_extension_master_pin_changed", masterPinChanged);
        editor.apply();
    }

    /**
     * Returns false when the event has no package name, so an empty or null name never matches,
     * even when packageName is also empty or null; the event itself must not be null.
     */
    public static boolean equalsPackageName(AccessibilityEvent event, String packageName) {
        if (TextUtils.isEmpty(event.getPackageName())) return false;

        if (TextUtils.equals(event.getPackageName().toString(), packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as the package test: an event with no class name never matches, whatever className
     * is passed.
     */
    public static boolean equalsClassName(AccessibilityEvent event, String className) {
        if (TextUtils.isEmpty(event.getClassName())) return false;

        if (TextUtils.equals(event.getClassName().toString(), className)) {
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive substring test using the default locale: for the class
     * "android.widget.EditText" and className "edittext", both sides lowercase to a match, so the
     * result is true. className must not be null, because toLowerCase is called on it.
     */
    public static boolean containsClassName(AccessibilityEvent event, String className) {
        if (TextUtils.isEmpty(event.getClassName())) return false;

        if (event.getClassName().toString().toLowerCase().contains(className.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Exact match only, so any view that reports a different class name returns false even if it
     * accepts text; containsClassName gives a looser test.
     */
    public static boolean equalsEditView(AccessibilityEvent event) {
        if (TextUtils.isEmpty(event.getClassName())) return false;

        if (TextUtils.equals(event.getClassName().toString(), "android.widget.EditText")) {
            return true;
        }
        return false;
    }

    /**
     * Treats only the exact package com.android.chrome as a browser, so every other package
     * returns false. A null event gives false here, while the other event helpers require a
     * non-null event.
     */
    public static boolean isBrowserApp(AccessibilityEvent event) {
        if (event == null) return false;

        return equalsPackageName(event, "com.android.chrome");
    }

    /**
     * Same rules as the AccessibilityEvent overload, applied to the node's package name; source
     * must not be null.
     */
    public static boolean equalsPackageName(AccessibilityNodeInfo source, String packageName) {
        if (TextUtils.isEmpty(source.getPackageName())) return false;

        if (TextUtils.equals(source.getPackageName().toString(), packageName)) {
            return true;
        }
        return false;
    }

    public static boolean equalsClassName(AccessibilityNodeInfo source, String className) {
        if (TextUtils.isEmpty(source.getClassName())) return false;

        if (TextUtils.equals(source.getClassName().toString(), className)) {
            return true;
        }
        return false;
    }

    /**
     * Node form of the case-insensitive class test; className must not be null.
     */
    public static boolean containsClassName(AccessibilityNodeInfo source, String className) {
        if (TextUtils.isEmpty(source.getClassName())) return false;

        if (source.getClassName().toString().toLowerCase().contains(className.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * packageName must not be null here, unlike the event and String overloads below, which return
     * false for an empty or null packageName.
     */
    public static boolean containsPackageName(AccessibilityNodeInfo source, String packageName) {
        if (TextUtils.isEmpty(source.getPackageName())) return false;

        if (source.getPackageName().toString().toLowerCase().contains(packageName.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * The empty check on packageName is needed because contains("") is true for any string, so
     * without it every event with a package name would match.
     */
    public static boolean containsPackageName(AccessibilityEvent event, String packageName) {
        if (TextUtils.isEmpty(event.getPackageName()) || TextUtils.isEmpty(packageName)) return false;

        return event.getPackageName().toString().toLowerCase().contains(packageName.toLowerCase());
    }

    /**
     * String form of the test above, for callers that already hold the package name. Example:
     * "com.android.chrome" and "Chrome" both lowercase to a match, so the result is true.
     */
    public static boolean containsPackageName(String eventPackageName, String packageName) {
        if (TextUtils.isEmpty(eventPackageName) || TextUtils.isEmpty(packageName)) return false;

        return eventPackageName.toString().toLowerCase().contains(packageName.toLowerCase());
    }

    /**
     * Node form of the exact EditText check; source must not be null.
     */
    public static boolean equalsEditView(AccessibilityNodeInfo source) {
        if (TextUtils.isEmpty(source.getClassName())) return false;

        if (TextUtils.equals(source.getClassName().toString(), "android.widget.EditText")) {
            return true;
        }
        return false;
    }

    /**
     * Same Chrome-only rule as the event overload; it also returns false when the node reports no
     * package name.
     */
    public static boolean isBrowserApp(AccessibilityNodeInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPackageName())) return false;

        if (!TextUtils.equals(info.getPackageName().toString(), "com.android.chrome")) {
            return false;
        }
        return true;
    }

    public static boolean isEnableFromNotification() {
        return sIsEnableFromNotification;
    }

    /**
     * Stays at the last value passed until the next call; nothing here resets it.
     */
    public static void setEnableFromNotification(boolean enable) {
        sIsEnableFromNotification = enable;
    }

    public static String getPackageNameOfCurrentAutofill() {
        return sPackageNameOfCurrentAutofill;
    }

    /**
     * Stores the value exactly as given, including null, so the getter above returns null after a
     * null is passed.
     */
    public static void setsPackageNameOfCurrentAutofill(String packageName) {
        sPackageNameOfCurrentAutofill = packageName;
    }

    public static boolean isEnableFromAutofill() {
        return sIsEnableFromAutofill;
    }

    /**
     * In-memory only, like the notification flag, so it reads false again after a process restart.
     */
    public static void setEnableFromAutofill(boolean enable) {
        sIsEnableFromAutofill = enable;
    }
}

/*
 * Reacts to accessibility events and hardware keys for the password-fill extension.
 * onAccessibilityEvent drops each event unless the assistant is running, an account is logged in
 * and a master PIN is cached, then hands it to getEventType for routing by type. Focus, selection
 * and content-change events feed the shared StructureParser singleton. Window changes,
 * navigation-bar clicks and keys decide when clearLoginView cancels the controller and empties the
 * parser's collection. onServiceConnected must run first: it publishes the static instance, sets
 * the event and flag filter, and assigns mController, which the routing and key paths dereference.
 */
package com.pelsavio.directpass.extension.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelsavio.directpass.activity.BaseActivity;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.extension.fill.StructureParser;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.ui.AppExtensionKeyboardDetectLayout;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.ShareActionItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionAccessibilityService extends AccessibilityService {
    static final Logger Log = LoggerFactory.getLogger(
            AppExtensionAccessibilityService.class);

    /**
     * Assigned in onServiceConnected, giving other code a handle to the connected instance, for
     * example to reach performAutoFill.
     */
    public static AppExtensionAccessibilityService sAccessibilityService = null;
    private String mContentDescription;
    private AppExtensionController mController;
    /**
     * Updated by each TYPE_VIEW_FOCUSED event that carries a package. Content-change events are
     * parsed only when their package equals this value, so updates from windows other than the
     * last focused one are skipped.
     */
    private String mCurrentPackageName = "";

    /**
     * Returns false for a null event or an empty package; otherwise it matches the event's package
     * against this app's own package through containsPackageName.
     */
    private boolean isInApp(AccessibilityEvent event) {
        if (event == null || TextUtils.isEmpty(event.getPackageName())) {
            return false;
        }
        return AppExtensionHelper.containsPackageName(event, getPackageName());
    }

    /**
     * Lowercases each entry of SKIP_PACKAGE_NAME_SCOPE before matching and returns true on the
     * first hit.
     */
    private boolean isRestrictedWindow(AccessibilityEvent event) {
        if (event == null) {
            return false;
        }
        for (String packageName : AppExtensionUtils.SKIP_PACKAGE_NAME_SCOPE) {
            if (AppExtensionHelper.containsPackageName(event, packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for events from this app itself or from a skipped package; callers use it to keep such
     * events away from the parser.
     */
    private boolean isRestrictedWindowAndDefaultApp(AccessibilityEvent event) {
        if (event == null) {
            return false;
        }
        return isInApp(event) || isRestrictedWindow(event);
    }

    /**
     * Does the real routing: each handled case runs its side effects and then returns a label.
     * onAccessibilityEvent ignores the label, and unhandled types return their numeric type as
     * text.
     */
    private String getEventType(AccessibilityEvent event) {
        if (event == null) {
            return "";
        }
        int eventType = event.getEventType();
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED: {
                // A true result from onTextSelectionChanged is taken as the signal to drop the
                // current login view.
                if (StructureParser.getInstance(getApplicationContext()).onTextSelectionChanged(
                        event)) {
                    Log.info("[NAL] clear?9: " + event.getPackageName());
                    clearLoginView();
                }
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            }
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED: {
                // Parsing needs three conditions: same package as the last focus, the parser not
                // yet filled in, and a window that is neither this app nor a skipped one.
                if (AppExtensionHelper.equalsPackageName(event, mCurrentPackageName) &&
                        !StructureParser.getInstance(getApplicationContext()).isFilledIn() &&
                        !isRestrictedWindowAndDefaultApp(event)) {
                    StructureParser.getInstance(getApplicationContext())
                            .onWindowContentChanged(event);
                }
                return "TYPE_WINDOW_CONTENT_CHANGED";
            }
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                // Checked in priority order. Skipped packages, launcher or search packages not on
                // the whitelist, and recents classes each force a clear. Any other window only
                // logs when its package differs from the controller's focus package.
                if (isRestrictedWindow(event)) {
                    Log.info("[NAL] clear?6: " + event.getPackageName());
                    clearLoginView(true);
                } else if (AppExtensionHelper.containsPackageName(event, "home") ||
                        AppExtensionHelper.containsPackageName(event, "googlequicksearchbox")) {
                    boolean isInWhitelist = false;
                    for (String whitelist : AppExtensionUtils.PACKAGE_NAME_WHITELIST) {
                        if (AppExtensionHelper.containsPackageName(event, whitelist.toLowerCase())) {
                            isInWhitelist = true;
                            break;
                        }
                    }
                    if (!isInWhitelist) {
                        Log.info("[NAL] clear?7: " + event.getPackageName());
                        clearLoginView(true);
                    }
                } else if (AppExtensionHelper.containsClassName(event, "recents")) {
                    Log.info("[NAL] clear?8: " + event.getPackageName());
                    clearLoginView(true);
                } else {
                    if (!TextUtils.equals(event.getPackageName(),
                            mController.getCurrentFocusPackageName())) {
                        Log.info("[NAL] clear?5: " + event.getPackageName());
                    }
                }
                return "TYPE_WINDOW_STATE_CHANGED";
            }
            case AccessibilityEvent.TYPE_VIEW_FOCUSED: {
                String PACKAGE_NAME = "";
                if (event.getPackageName() != null) {
                    PACKAGE_NAME = event.getPackageName()
                            .toString();
                    // Recorded before the restriction check, so focus inside this app or a skipped
                    // package still moves the content-change filter.
                    mCurrentPackageName = PACKAGE_NAME;
                    if (!isRestrictedWindowAndDefaultApp(event)) {
                        // Focus moving into a foreign non-browser app clears the previous view
                        // first; browser focus changes keep it.
                        if (!AppExtensionHelper.isBrowserApp(event) && !isInApp(event)) {
                            Log.info("[NAL] clear?4");
                            clearLoginView();
                        }
                        // resetFillIn runs before the new focus node is examined. That is the
                        // state the isFilledIn check in the content-change branch reads.
                        StructureParser.getInstance(getApplicationContext()).resetFillIn();
                        if (StructureParser.getInstance(getApplicationContext())
                                .onFindFocusNode(event)) {
                            Log.info("[NAL] clear?10");
                            clearLoginView();
                        }
                    }
                }
                return "TYPE_VIEW_FOCUSED";
            }

            case AccessibilityEvent.TYPE_VIEW_CLICKED: {
                // Navigation-bar handling runs only while the controller shows its default or
                // expired view. Content-based dismissal runs for every click.
                if (mController.isDefaultViewStart() || mController.isExpiredViewStart()) {
                    needDismissExtensionBySofyKey(event);
                }
                needDismissExtensionByContent(event);
                return "TYPE_VIEW_CLICKED";
            }
            default:
                return String.valueOf(eventType);
        }
    }

    private String getEventText(AccessibilityEvent event) {
        if (event == null || event.getText() == null) {
            return "";
        }
        // Joins the text pieces with no separator; for example ["Sign", "in"] becomes "Signin".
        StringBuilder builder = new StringBuilder();
        for (CharSequence charSequence : event.getText()) {
            builder.append(charSequence);
        }
        return builder.toString();
    }

    private String getContentDescription(AccessibilityEvent event) {
        if (event == null || event.getContentDescription() == null) {
            return "";
        }
        // Stores the description in mContentDescription as well as returning it. A null
        // description returns an empty string and leaves the field unchanged.
        return mContentDescription = event.getContentDescription().toString();
    }

    private void needDismissExtensionByContent(AccessibilityEvent event) {
        if (event == null || TextUtils.isEmpty(event.getClassName()) ||
            TextUtils.isEmpty(event.getPackageName())) {
            return;
        }
        // A Chrome ImageButton click with a non-empty content description clears the view.
        if (AppExtensionHelper.containsPackageName(event, "com.android.chrome") &&
            AppExtensionHelper.equalsClassName(event, "android.widget.ImageButton") &&
            !TextUtils.isEmpty(event.getContentDescription())) {
            Log.info("[NAL] clear?1");
            clearLoginView();
        }
        // The loop does not break, so every matching entry of DISMISS_PACKAGE_NAME_SCOPE calls
        // clearLoginView.
        for (String packageName : AppExtensionUtils.DISMISS_PACKAGE_NAME_SCOPE) {
            if (AppExtensionHelper.containsPackageName(event, packageName.toLowerCase())) {
                Log.info("[NAL] clear?3");
                clearLoginView();
            }
        }
    }

    /**
     * Recognises system UI navigation taps three ways, in order. First it compares the content
     * description with the system UI back, home and recent strings from getVitualNavigationKey.
     * Next it checks lowercased text against the back, home and recents lists, then the source
     * view's resource id. Back hides a shown keyboard or else shows the default view; home and
     * recents force a clear.
     */
    private void needDismissExtensionBySofyKey(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        if (AppExtensionHelper.containsPackageName(event, "systemui")) {
            if (event.getContentDescription() != null) {
                String contentDescription = event.getContentDescription().toString();
                if (TextUtils.equals(
                        AppExtensionUtils.getVitualNavigationKey(
                                this, "accessibility_back", "com.android.systemui", ""),
                        contentDescription)) {
                    // Back first collapses the keyboard and returns to the default view only when
                    // no keyboard is showing.
                    if (mController.isKeyboardShwon()) {
                        mController.setKeyboardStatus(AppExtensionKeyboardDetectLayout.KeyboardStatus.DISMISS);
                    } else {
                        mController.showDefaultView();
                    }
                    return;
                } else if (TextUtils.equals(
                        AppExtensionUtils.getVitualNavigationKey(
                                this, "accessibility_home", "com.android.systemui", ""),
                        contentDescription)) {
                    Log.info("[NAL] clear?13");
                    clearLoginView(true);
                    return;
                } else if (TextUtils.equals(
                        AppExtensionUtils.getVitualNavigationKey(
                                this, "accessibility_recent", "com.android.systemui",
                                ""), contentDescription)) {
                    Log.info("[NAL] clear?14");
                    clearLoginView(true);
                    return;
                }
            }
            if (event.getText() != null) {
                for (CharSequence text : event.getText()) {
                    // Only the event text is lowercased, and the comparison is exact, so entries
                    // in the text lists must already be lowercase to match.
                    String textString = text.toString().toLowerCase();
                    for (String backText : AppExtensionUtils.KEY_SYSTEMUI_BACK_TEXT_SCOPE) {
                        if (TextUtils.equals(textString, backText)) {
                            if (mController.isKeyboardShwon()) {
                                mController.setKeyboardStatus(AppExtensionKeyboardDetectLayout.KeyboardStatus.DISMISS);
                            } else {
                                mController.showDefaultView();
                            }
                            return;
                        }
                    }
                    for (String homeText : AppExtensionUtils.KEY_SYSTEMUI_HOME_TEXT_SCOPE) {
                        if (TextUtils.equals(textString, homeText)) {
                            Log.info("[NAL] clear?15");
                            clearLoginView(true);
                            return;
                        }
                    }
                    for (String recentsText : AppExtensionUtils.KEY_SYSTEMUI_RECENTS_TEXT_SCOPE) {
                        if (TextUtils.equals(textString, recentsText)) {
                            Log.info("[NAL] clear?16");
                            clearLoginView(true);
                            return;
                        }
                    }

                }
            }
            // Resource ids are readable because onServiceConnected sets FLAG_REPORT_VIEW_IDS.
            // Unlike the earlier checks, the home and recent_apps match here does not return, so
            // syncKeyboardStatus still runs afterwards.
            if (event.getSource() != null && event.getSource().getViewIdResourceName() != null) {
                String viewIdResourceName = event.getSource().getViewIdResourceName();
                if (TextUtils.equals(viewIdResourceName, "com.android.systemui:id/home") ||
                        TextUtils.equals(viewIdResourceName, "com.android.systemui:id/recent_apps")) {
                    Log.info("[NAL] clear?17");
                    clearLoginView(true);
                } else if (TextUtils.equals(viewIdResourceName, "com.android.systemui:id/back")) {
                    if (mController.isKeyboardShwon()) {
                        mController.setKeyboardStatus(AppExtensionKeyboardDetectLayout.KeyboardStatus.DISMISS);
                    } else {
                        mController.showDefaultView();
                    }
                    return;
                }
            }
        }
        // Reached by any event that no check above matched and returned on, including all
        // non-systemui events.
        mController.syncKeyboardStatus();
    }

    /**
     * Non-forced variant: it does nothing while the extension was enabled from a notification or
     * autofill.
     */
    private void clearLoginView() {
        clearLoginView(false);
    }

    /**
     * Clears only when at least one of the parser's controllers cannot be dismissed. If the
     * extension was enabled from a notification or autofill, it clears only when
     * checkEnableFromNotify is true.
     */
    private void clearLoginView(boolean checkEnableFromNotify) {
        if (StructureParser.getInstance(getApplicationContext()).hasUndismissibleController() &&
                ((!AppExtensionHelper.isEnableFromNotification()
                        && !AppExtensionHelper.isEnableFromAutofill()) ||
                        checkEnableFromNotify)) {
            // The controller is cancelled before clearCollection empties the parser's collection.
            mController.cancel();
            StructureParser.getInstance(getApplicationContext()).clearCollection();
        }
    }

    /**
     * Fills the static master PIN only when logged in and the cache is empty. An existing value is
     * not refreshed here, while onServiceConnected overwrites it unconditionally.
     */
    private boolean updateLoginState() {
        boolean isLogin = AccountStatusHelper.isCurrentLoggedIn(
                getApplicationContext());
        if (isLogin &&
                TextUtils.isEmpty(AppExtensionHelper.APP_EXTENSION_MASTER_PIN)) {
            AppExtensionHelper.APP_EXTENSION_MASTER_PIN =
                    AccountStatusHelper.getMasterPin(getApplicationContext());
        }
        return isLogin;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Short-circuit order matters. updateLoginState runs before the PIN emptiness test so it
        // can fill the cache first, and it is skipped entirely when the assistant is not running
        // or no-master-PIN is set.
        if (event == null ||
                !AppExtensionUtils.isAssistantRunning(getApplicationContext()) ||
                AppExtensionHelper.getAppExtensionNoMasterPin(getApplicationContext()) ||
                !updateLoginState() ||
                TextUtils.isEmpty(AppExtensionHelper.APP_EXTENSION_MASTER_PIN)) {
            return;
        }

        AccessibilityNodeInfo source = null;
        // While the app is in the background and the controller is not in input view, an event is
        // processed only if its source node can be fetched. A throw or a null source drops it.
        // Otherwise source stays null and routing proceeds without it.
        if (BaseActivity.isInBackground && !mController.isInputView()) {
            try {
                source = event.getSource();
            } catch (Exception e) {
                Log.error("onAccessibilityEvent: getSource fail, " + e.getMessage());
                return;
            }
            if (source == null) {
                return;
            }
        }

        getEventType(event);

        // Only a node fetched above is recycled, after routing has finished with the event.
        if (source != null) {
            source.recycle();
        }
    }

    @Override
    public void onInterrupt() {
        Log.info("[NAL] [Disabled][onInterrupt]");
        // Clears the started flag and then turns the service off.
        AppExtensionHelper.setAppExtensionAccessibilityServiceStarted(false);
        disableAccessibilityService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.info("[NAL] [Disabled][onDestroy]");
        AppExtensionHelper.setAppExtensionAccessibilityServiceStarted(false);
        disableAccessibilityService();
    }

    public void disableAccessibilityService() {
        // disableSelf exists only from API 24, so on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 24/*Build.VERSION_CODES.N*/) {
            disableSelf();
        }
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Key events reach this method because FLAG_REQUEST_FILTER_KEY_EVENTS is requested in
        // onServiceConnected. App-switch and home use the non-forced clear. Back mirrors the
        // navigation-bar back logic, then resyncs the keyboard state.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_APP_SWITCH: {
                Log.info("[NAL] clear?12");
                clearLoginView();
                break;
            }
            case KeyEvent.KEYCODE_HOME: {
                Log.info("[NAL] clear?11");
                clearLoginView();
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                if ((mController.isDefaultViewStart() || mController.isExpiredViewStart())
                        && !mController.isKeyboardShwon()) {
                    mController.showDefaultView();
                }
                mController.syncKeyboardStatus();
                break;
            }
        }
        // Passing on the superclass result leaves the key unconsumed, so the system still handles
        // it.
        return super.onKeyEvent(event);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.info("[NAL] [Disabled][onUnbind]");
        AppExtensionHelper.setAppExtensionAccessibilityServiceStarted(false);
        disableAccessibilityService();
        // Also removes the launch notification, which onServiceConnected may have shown.
        AppExtensionUtils.cancelLaunchNotification(this);
        return super.onUnbind(intent);
    }

    @Override
    public void onServiceConnected() {
        Log.info("[NAL] [onServiceConnected]");
        sAccessibilityService = this;
        AppExtensionHelper.setAppExtensionAccessibilityServiceStarted(true);
        // Unlike updateLoginState, this overwrites the cached PIN on every connection.
        AppExtensionHelper.APP_EXTENSION_MASTER_PIN =
                AccountStatusHelper.getMasterPin(getApplicationContext());
        Log.info("getSetupPermissionFlowEnabled: " + AppExtensionHelper.getSetupPermissionFlowEnabled());
        if (AppExtensionHelper.getSetupPermissionFlowEnabled()) {
            AppExtensionUtils.launchLastApplication(
                    getApplicationContext(),
                    new ShareActionItem(getPackageName()));
        }

        AccessibilityServiceInfo info = this.getServiceInfo();
        // Interactive windows and enhanced web access support field discovery. Key filtering feeds
        // onKeyEvent. View ids feed the resource-name checks in needDismissExtensionBySofyKey.
        info.flags = AccessibilityServiceInfo.DEFAULT |
                AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS |
                AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS |
                AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS |
                AccessibilityServiceInfo.FLAG_REQUEST_ENHANCED_WEB_ACCESSIBILITY;
        // Limited to the five types that getEventType handles by name.
        info.eventTypes = AccessibilityEvent.TYPE_VIEW_FOCUSED |
                AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED |
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED |
                AccessibilityEvent.TYPE_VIEW_CLICKED |
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        // Events of the same type are delivered at most once per 100 ms.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
        // Assigned only after the service info is applied. getEventType, the dismissal helpers and
        // onKeyEvent all use it.
        mController = AppExtensionController.getInstance(this);
        // Any existing launch notification is removed first, then shown again only when all five
        // permission and setting checks pass.
        AppExtensionUtils.cancelLaunchNotification(this);
        if (AppExtensionUtils.isAllowAccessibility(this)
                && AppExtensionUtils.isAllowDrawOverlays(this)
                && AppExtensionHelper.getExtensionSetting(this)
                && AccountStatusHelper.isCurrentLoggedIn(this)
                && AppExtensionHelper.getExtensionNotificationSetting(this)) {
            AppExtensionUtils.openLaunchNotification(this);
        }
    }

    public void performAutoFill(String packageName, SparseArray<PasswordField> passwordFields) {
        StructureParser.getInstance(getApplicationContext())
                .performFilling(packageName, passwordFields);
        // After credentials are handed to the parser, the view is cleared with the non-forced
        // rule.
        clearLoginView();
    }
}

/*
 * Manages floating overlay windows for a password-fill flow: a movable shortcut bubble, a panel
 * anchored below it, a bottom dismiss strip and a one-pixel-wide keyboard detector. The panel
 * switches among master-PIN or fingerprint unlock, password list, add-password, expiry, promotion,
 * app-warning and countdown content. A single lazily created instance inflates every layout, sizes
 * windows from the display, and registers on the event bus. start() records the target app or page
 * and shows the shortcut, and showDefaultView() toggles the panel, running an asynchronous app
 * check before choosing one. Static attach flags make each add and remove idempotent, and the
 * cancelTo* methods swap panels on the main thread.
 */
package com.pelsavio.directpass.extension;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.event.AppExtControllerEvent;
import com.pelsavio.directpass.event.AppExtFingerprintUIEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.listener.OnUpdateViewListener;
import com.pelsavio.directpass.extension.service.AppExtensionAccessibilityService;
import com.pelsavio.directpass.extension.ui.AppExtContainerActivity;
import com.pelsavio.directpass.extension.ui.AppExtensionAddPasswordLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionBaseRelativeLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionBlockingLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionDefaultLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionDismissLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionExpireLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionFingerprintLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionKeyboardDetectLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionMarsDangerousLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionMasterPasswordLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionPromoteAutofillLayout;
import com.pelsavio.directpass.extension.ui.AppExtensionShortcutLayout;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.fragment.passcard.AddNEditPasswordPresenter;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.mars.MarsHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ResourceUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Handle all App Extension views and workflow here: inflating, positioning and
 * updating the floating views.
 */
public class AppExtensionController implements OnUpdateViewListener {
    /**
     * The STATE_ values are handed to the default and add-password layouts as their current state.
     * STATE_HIDE_ALL_PASSWORDS replaces the requested state whenever the app check's last result
     * is 0 or -3, both in showDefaultView and in cancelToDefaultView(int).
     */
    public static final int STATE_MATCH_PASSWORDS = 0;
    public static final int STATE_PASSWORD_LIST = 1;
    public static final int STATE_HIDE_ALL_PASSWORDS = 2;
    private static final boolean DEBUG = false;
    private static final String TAG = "[NAL] ";
    private static final MyLogger Log = new MyLogger(
            LoggerFactory.getLogger(AppExtensionController.class), "[BIO][AppExtensionController] ");

    /**
     * Created once by getInstance. The Context given to that first call is kept for the life of
     * the instance, and contexts passed to later calls are ignored.
     */
    private static AppExtensionController sInstance;

    private Context mContext;

    /**
     * Describes the current target. start() sets these, and they are read back through the static
     * getters below. sDomainText is derived from sText, not passed in.
     */
    private static boolean sIsChrome = false;
    private static String sPackageName;
    private static String sText;
    private static String sDomainText;

    /**
     * Four reusable parameter objects, changed in place rather than rebuilt. Every panel window is
     * added and re-laid out with the single mDefaultLayoutParams, so all attached panels share one
     * position.
     */
    private WindowManager.LayoutParams mDefaultLayoutParams;
    private WindowManager.LayoutParams mShortcutLayoutParams;
    private WindowManager.LayoutParams mDismissLayoutParams;
    private WindowManager.LayoutParams mKeyboardDetectLayoutParams;
    private WindowManager mWindowManager;
    private LayoutInflater mInflater;
    /**
     * mShortcutHeight is the vertical offset that puts panels just under the shortcut.
     * mShortcutPosition is the shortcut's starting y, a quarter of the screen height.
     */
    private int mShortcutHeight;
    private int mShortcutPosition;

    private AppExtensionDefaultLayout mDefaultLayout;
    private AppExtensionFingerprintLayout mFingerprintLayout;
    private AppExtensionMasterPasswordLayout mMasterPinLayout;
    private AppExtensionShortcutLayout mShortcutLayout;
    private AppExtensionAddPasswordLayout mAddPasswordLayout;
    private AppExtensionExpireLayout mExpireLayout;
    private AppExtensionPromoteAutofillLayout mPromoteAutofillLayout;
    private AppExtensionDismissLayout mDismissLayout;
    /**
     * Re-inflated on every addKeyboardDetectView, so a reference held elsewhere can point to an
     * older, destroyed instance.
     */
    public AppExtensionKeyboardDetectLayout mKeyboardDetectLayout;
    private AppExtensionMarsDangerousLayout mMarsDangerousLayout;
    private AppExtensionBlockingLayout mBlockingLayout;
    /**
     * The handler is bound to the main looper. The cancelTo* methods post their window changes to
     * it, so they run on the UI thread whichever thread calls them.
     */
    private Handler mHandler;
    private HandlerThread mThread;
    /**
     * Taken from the tracker in initParameters. Its session is resumed by start() when nothing is
     * showing and paused by cancel().
     */
    private static MobileAnalyticsManager sMobileAnalytics;
    /**
     * Display and size metrics are computed once in initParameters. useDismissParams later
     * refreshes sScreenWidth, and getDismissLayoutHeight refreshes sScreenHeight.
     */
    private static int sScreenWidth, sScreenHeight, sDefaultLimitPosition;
    private static int sFloatingViewWidth;
    private static int sFloatingViewHeight;
    private static int sShortcutSize;
    private static int sDiffWidth;
    private static int sDismissLayoutHeight;

    /**
     * One attach flag per window. Each add* method returns early if its flag is set, and each
     * remove* method acts only when it is set, so repeated calls are harmless. The fingerprint
     * flag tracks a launched activity, not an attached window.
     */
    private static boolean mIsAddedView = false;
    private static boolean mIsAddedShortcutView = false;
    private static boolean mIsAddedValidatePinView = false;
    private static boolean mIsAddedValidateFingerprintView = false;
    private static boolean mIsAddedPasswordView = false;
    private static boolean mIsAddedExpireView = false;
    private static boolean mIsAddedPromoteAutofillView = false;
    private static boolean mIsAddedDismissView = false;
    private static boolean mIsKeyboardDetectView = false;
    private static boolean mIsMarsDangerousView = false;
    private static boolean mIsAddedBlockingView = false;

    /**
     * Stays true from the start of an app check until its response arrives. While it is set,
     * showDefaultView ignores calls, so repeated taps cannot start overlapping checks.
     */
    private static boolean mIsCheckingApp = false;

    /**
     * All setup, including inflating every layout, happens here through initView.
     */
    private AppExtensionController(Context context) {
        initView(context);
    }

    /**
     * Double-checked locking means only the first caller pays for the synchronized block and
     * construction. Later calls return the existing instance.
     */
    public static AppExtensionController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppExtensionController.class) {
                if (sInstance == null) {
                    sInstance = new AppExtensionController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A fresh layout is inflated every time because removeAddPasswordView nulls the field. The
     * target data is pushed into it from the static fields before the window is attached.
     */
    private void addAddPasswordView(int currentState) {
        if (!mIsAddedPasswordView) {
            initAddPasswordLayout();
            mAddPasswordLayout.updateData(currentState, sIsChrome, sPackageName, sText);
            addWindowsView(mAddPasswordLayout, useDefaultParams(false));

            mIsAddedPasswordView = true;
        }
    }

    /**
     * The countdown is started only after the window is added, and only on the first add while the
     * flag is clear.
     */
    private void addBlockingView() {
        if (!mIsAddedBlockingView) {
            addWindowsView(mBlockingLayout, useDefaultParams(false));
            mBlockingLayout.startCountDown(mContext);
            mIsAddedBlockingView = true;
        }
    }

    /**
     * The state and adapter are applied after the window is added. If the view is already
     * attached, nothing changes, including the state.
     */
    private void addDefaultView(int currentState) {
        Log.debug("addDefaultView() Enter, currentState: " + currentState);

        if (!mIsAddedView) {
            Log.debug(TAG + "[start controller] default view");
            addWindowsView(mDefaultLayout, useDefaultParams(false));

            mIsAddedView = true;
            mDefaultLayout.setCurrentState(currentState);
            mDefaultLayout.setUpAdapter();
        }
    }

    /**
     * Same as the overload above, but keeps whatever state the default layout already holds.
     */
    private void addDefaultView() {
        Log.debug("addDefaultView() Enter ");

        if (!mIsAddedView) {
            Log.debug("[start controller] default view");
            addWindowsView(mDefaultLayout, useDefaultParams(false));

            mIsAddedView = true;
            mDefaultLayout.setUpAdapter();
        }
    }

    /**
     * The strip is attached and then immediately hidden. enableDismissView calls updateViewLayout,
     * which needs the view to be attached, so this order matters.
     */
    private void addDismissView() {
        if (!mIsAddedDismissView) {
            addWindowsView(mDismissLayout, useDismissParams());

            mIsAddedDismissView = true;
            enableDismissView(false);
        }
    }

    /**
     * The shortcut image is switched with false before the expiry panel appears.
     */
    private void addExpireView() {
        if (!mIsAddedExpireView) {
            mShortcutLayout.updateShortcutImage(false);
            addWindowsView(mExpireLayout, useDefaultParams(false));

            mIsAddedExpireView = true;
        }
    }

    /**
     * Fingerprint mode is chosen only when a master PIN is stored, the fingerprint layout reports
     * hardware support, and the user has enabled the mode. Otherwise the master-PIN panel is
     * added. For example, with no stored master PIN the PIN panel is shown whatever the
     * fingerprint settings are. In fingerprint mode no overlay is added; an activity is launched
     * instead.
     */
    private void addFingerprintView() {
        boolean shouldShowMP = TextUtils.isEmpty(AccountStatusHelper.getMasterPin(mContext));
        boolean isHardwareEnable = hasFingerprint();
        boolean isUserEnable = AccountStatusHelper.getFingerprintMode(mContext);
        if (!shouldShowMP && isHardwareEnable && isUserEnable) {
            // Fingerprint auth mode
            if (!mIsAddedValidateFingerprintView) {
                Log.debug(TAG + "[start controller] fingerprint view");
                mIsAddedValidateFingerprintView = true;

                try {
                    launchFingerprintActivity(mContext);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            addMasterPasswordView();
        }
    }

    /**
     * The detector is inflated again before each add. removeKeyboardDetectView destroys it and
     * detaches it.
     */
    private void addKeyboardDetectView() {
        if (!mIsKeyboardDetectView) {
            initKeyboardDetectLayout();
            addWindowsView(mKeyboardDetectLayout, useKeyboardDetectLayoutParams());

            mIsKeyboardDetectView = true;
        }
    }

    /**
     * The package name is given to the warning layout before it is shown.
     */
    private void addMarsDangerousView() {
        if (!mIsMarsDangerousView) {
            mShortcutLayout.updateShortcutImage(false);
            mMarsDangerousLayout.setPackageName(sPackageName);
            addWindowsView(mMarsDangerousLayout, useDefaultParams(false));

            mIsMarsDangerousView = true;
        }
    }

    private void addMasterPasswordView() {
        if (!mIsAddedValidatePinView) {
            addWindowsView(mMasterPinLayout, useDefaultParams(false));
            mIsAddedValidatePinView = true;
        }
    }

    private void addPromoteAutofillView() {
        if (!mIsAddedPromoteAutofillView) {
            mShortcutLayout.updateShortcutImage(false);
            addWindowsView(mPromoteAutofillLayout, useDefaultParams(false));

            mIsAddedPromoteAutofillView = true;
        }
    }

    /**
     * The dismiss strip and keyboard detector are attached first, and each of those calls is
     * idempotent. With ignoreState true, as from start(), the shortcut is added only when
     * isStart() is false; with false, only when the shortcut itself is absent. For example,
     * start() while the PIN panel is open adds no shortcut and records no event.
     */
    private void addShortcutView(boolean ignoreState) {
        addDismissView();
        addKeyboardDetectView();

        if (ignoreState ? !isStart() : !mIsAddedShortcutView) {
            // The image flag is true unless the account is expired with no pending migration. This
            // is the same test showDefaultView uses to pick the expiry panel.
            mShortcutLayout.updateShortcutImage(
                    !CommonUtils.getCurrentExpired(mContext) || AccountStatusHelper.getNeedMigration(mContext));
            addWindowsView(mShortcutLayout, useShortcutParams());

            mIsAddedShortcutView = true;

            // The measured height can still be 0 if the view has not been measured yet. In that
            // case the configured shortcut size is used as the offset.
            mShortcutHeight = mShortcutLayout.getMeasuredHeight() == 0 ? sShortcutSize : mShortcutLayout.getMeasuredHeight();

            // The event name and its target differ by source: the page's top private domain for
            // Chrome, the package name otherwise.
            UBMTracker.getInstance(mContext).recordActionEvent(
                    !sIsChrome ? "StartFloatingShortcutByApp" :
                                "StartFloatingShortcutByChrome",
                    UBMProperty.actionSource.APPEXTENSION,
                    sIsChrome ? sDomainText : sPackageName,
                    false, sIsChrome);
        }
    }

    /**
     * Any exception from addView is caught and printed instead of propagating, and the caller sets
     * its attach flag afterwards regardless.
     */
    private void addWindowsView(View child, WindowManager.LayoutParams layoutParams) {
        try {
            mWindowManager.addView(child, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for the app-extension layouts, with the same catch-and-print handling as the View
     * version.
     */
    private void addWindowsView(AppExtensionBaseRelativeLayout child, WindowManager.LayoutParams layoutParams) {
        try {
            mWindowManager.addView(child, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use in fingerprint mode
     *
     * @param context
     * @throws IntentSender.SendIntentException
     */
    private void finishFingerprintActivity(Context context) throws IntentSender.SendIntentException {
        // Closing the fingerprint UI is done by posting an AppExtFingerprintUIEvent on the default
        // bus after a 500 ms delay through CommonUtils.delayedUiAction. Whatever subscribes to
        // that event type does the actual finishing.
        Log.debug("[BIO] finishFingerprintActivity");

        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(
                        new AppExtFingerprintUIEvent("AEFUIE.TYPE_FINISH_FINGERPRINT_UI"));
            }
        }, 500);
    }

    /**
     * Sums two draws from 0 to 999, giving a request code from 0 to 1998; for example, 412 plus
     * 903 gives 1315.
     */
    private int genetareRequestCode() {
        Random rand = new Random();
        return rand.nextInt(1000) + rand.nextInt(1000);
    }

    public static String getCurrentDomain() {
        return sDomainText;
    }

    /**
     * Returns the first dot-separated label when there are at least two labels. For example,
     * "example.co.uk" gives "example", "localhost" is returned unchanged, and null or empty gives
     * "".
     */
    public static String getCurrentDomainDisplayName() {
        if (TextUtils.isEmpty(sDomainText))
            return "";

        String topPrivateDomainSet[] = sDomainText.split("\\.");
        if (topPrivateDomainSet.length >= 2) {
            return topPrivateDomainSet[0];
        }
        return sDomainText;
    }

    public static String getCurrentPackageName() {
        return sPackageName;
    }

    public static String getCurrentText() {
        return sText;
    }

    /**
     * Returns sDiffWidth, the floating width minus the shortcut size. Subtracting it from the
     * shortcut's x right-aligns a panel with the shortcut.
     */
    public static int getFloatingWidth() {
        return sDiffWidth;
    }

    public static boolean isChrome() {
        return sIsChrome;
    }

    /**
     * True when the shortcut or any panel except the promotion and countdown panels is attached.
     * The dismiss strip and keyboard detector alone leave it false.
     */
    public static boolean isStart() {
        return mIsAddedView || mIsAddedShortcutView || mIsAddedValidatePinView ||
                mIsAddedValidateFingerprintView || mIsAddedPasswordView || mIsAddedExpireView || mIsMarsDangerousView;
    }

    private boolean readyToShowPromotion() {
        return AppExtensionPromoteAutofillLayout.readyToShowPromotionWindow();
    }

    /**
     * The presenter is built around the new layout with a remote data source, and the controller
     * keeps no reference to it.
     */
    private void initAddPasswordLayout() {
        mAddPasswordLayout = (AppExtensionAddPasswordLayout) mInflater.inflate(R.layout.app_extension_add_passcard_content, null);

        new AddNEditPasswordPresenter(new PassCardRemoteSource(mContext), mAddPasswordLayout);

        mAddPasswordLayout.setUp(this);
    }

    private void initBlockingLayout() {
        mBlockingLayout = (AppExtensionBlockingLayout) mInflater.inflate(R.layout.app_extension_blocking_countdown, null);
        mBlockingLayout.setUp(this);
    }

    private void initDefaultLayout() {
        mDefaultLayout = (AppExtensionDefaultLayout) mInflater.inflate(R.layout.app_extension_console_content, null);
        mDefaultLayout.setUp(this);
    }

    private void initDismissLayout() {
        mDismissLayout = (AppExtensionDismissLayout) mInflater.inflate(
                R.layout.app_extension_dismiss_extension_content, null);
        mDismissLayout.setUp(this);
    }

    /**
     * The isRegistered check keeps a second call from registering twice, which EventBus rejects
     * with an exception.
     */
    private void initEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initExpireLayout() {
        mExpireLayout = (AppExtensionExpireLayout) mInflater.inflate(
                R.layout.app_extension_expire_content, null);
        mExpireLayout.setUp(this);
    }

    private void initFingerprintLayout() {
        mFingerprintLayout = (AppExtensionFingerprintLayout) mInflater.inflate(
                R.layout.app_extension_fingerprint_content, null);

        mFingerprintLayout.setUp(this);
    }

    private void initKeyboardDetectLayout() {
        mKeyboardDetectLayout = (AppExtensionKeyboardDetectLayout) mInflater.inflate(
                R.layout.app_extension_keyboard_detect_layout, null);
        // Unlike the other layouts, the detector gets init() rather than setUp(this), so it holds
        // no reference to this controller as listener.
        mKeyboardDetectLayout.init();
    }

    /**
     * Every window's layout exists before any add call. hasFingerprint() also depends on
     * mFingerprintLayout being set here.
     */
    private void initLayout() {
        initShortcutLayout();
        initFingerprintLayout();
        initMasterPinLayout();
        initDefaultLayout();
        initAddPasswordLayout();
        initExpireLayout();
        initPromoteAutofillLayout();
        initDismissLayout();
        initKeyboardDetectLayout();
        initMarsDangerousLayout();
        initBlockingLayout();
    }

    private void initMarsDangerousLayout() {
        mMarsDangerousLayout = (AppExtensionMarsDangerousLayout) mInflater.inflate(
                R.layout.app_extension_mars_dangerous_content,
                null);

        mMarsDangerousLayout.setUp(this);
    }

    private void initMasterPinLayout() {
        mMasterPinLayout = (AppExtensionMasterPasswordLayout) mInflater.inflate(
                R.layout.app_extension_master_pin_content, null);

        mMasterPinLayout.setUp(this);
    }

    /**
     * Example on a 1080x1920 phone at 3x density with a 168 px shortcut: the panel is 720 wide
     * (1080 - 360) and 780 high (260 dp); tablets use 260 dp for both. The limit is 1920 - 780 -
     * 168 - 60 = 912, the lowest shortcut y before the panel is pushed off-screen. The diff width
     * is 720 - 168 = 552, and the shortcut starts at y 480.
     */
    private void initParameters() {
        sScreenWidth = AppExtensionHelper.getDisplayMetrics(mContext).widthPixels;
        sScreenHeight = AppExtensionHelper.getDisplayMetrics(mContext).heightPixels;

        int size = (int) ResourceUtils.getInstance(mContext).getDpSize(260);
        sFloatingViewWidth = !ResourceUtils.getInstance(mContext).isTabletMode() ?
                (sScreenWidth - sScreenWidth / 3) : size;
        sFloatingViewHeight = size;
        sDismissLayoutHeight = (int) ResourceUtils.getInstance(mContext).getDpSize(100);
        sShortcutSize = AppExtensionHelper.getPixelSize(mContext, R.dimen.shortcut_size);
        mShortcutPosition = sScreenHeight / 4;
        sDefaultLimitPosition = sScreenHeight - sFloatingViewHeight - sShortcutSize - 60;
        sDiffWidth = sFloatingViewWidth - sShortcutSize;

        sMobileAnalytics = UBMTracker.getInstance(mContext).getAnalyticsManager();
    }

    private void initPromoteAutofillLayout() {
        mPromoteAutofillLayout = (AppExtensionPromoteAutofillLayout) mInflater.inflate(
                R.layout.app_extension_promote_autofill, null);
        mPromoteAutofillLayout.setUp(this);
    }

    private void initShortcutLayout() {
        mShortcutLayout = (AppExtensionShortcutLayout) mInflater.inflate(
                R.layout.app_extension_shortcut_content, null);
        mShortcutLayout.setUp(this);
    }

    /**
     * The context and inflater must exist before initParameters and initLayout use them. Event-bus
     * registration comes last, so events only arrive once all layouts exist.
     */
    private void initView(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler(Looper.getMainLooper());

        initParameters();
        initWindowManager();
        initLayout();
        initEventBus();
    }

    /**
     * From API 26, overlays from apps must use TYPE_APPLICATION_OVERLAY; older releases use
     * TYPE_SYSTEM_ALERT. TOP|START gravity makes x and y offsets from the top-left. The dismiss
     * strip uses BOTTOM|START, so its y of 0 sits at the screen bottom.
     */
    private void initWindowManager() {
        int layoutFlag;
        if (Build.VERSION.SDK_INT < 26) {
            layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mDefaultLayoutParams = new WindowManager.LayoutParams();
        mDefaultLayoutParams.type = layoutFlag;
        mDefaultLayoutParams.format = PixelFormat.RGBA_8888;
        mDefaultLayoutParams.gravity = Gravity.TOP | Gravity.START;

        mShortcutLayoutParams = new WindowManager.LayoutParams();
        mShortcutLayoutParams.type = layoutFlag;
        mShortcutLayoutParams.format = PixelFormat.RGBA_8888;
        mShortcutLayoutParams.gravity = Gravity.TOP | Gravity.START;

        mDismissLayoutParams = new WindowManager.LayoutParams();
        mDismissLayoutParams.type = layoutFlag;
        mDismissLayoutParams.format = PixelFormat.RGBA_8888;
        mDismissLayoutParams.gravity = Gravity.BOTTOM | Gravity.START;

        mKeyboardDetectLayoutParams = new WindowManager.LayoutParams(
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * The activity is opened through a PendingIntent with a random request code, which makes it
     * less likely to match an existing PendingIntent for the same intent. sendIntent passes result
     * code 101 and no fill-in intent or callback.
     */
    private void launchFingerprintActivity(Context context) throws IntentSender.SendIntentException {
        Intent intent = new Intent(context, AppExtContainerActivity.class);
        intent.putExtra("fragment_type",
                "AppExt.FRAGMENT_TYPE_UNLOCK_PIN");

        PendingIntent intentSender = PendingIntent.getActivity(context,
                genetareRequestCode(),
                intent,
                FcmHelperFunc.getPortablePendingIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        intentSender.getIntentSender().sendIntent(context, 101, null, null, null);
    }

    /**
     * Only this remove method drops its layout, so the next addAddPasswordView inflates a new one.
     * The other remove methods keep their layouts for reuse.
     */
    private void removeAddPasswordView() {
        if (mIsAddedPasswordView) {
            removeWindowsView(mAddPasswordLayout);

            mAddPasswordLayout = null;
            mIsAddedPasswordView = false;
        }
    }

    private void removeBlockingView() {
        if (mIsAddedBlockingView) {
            removeWindowsView(mBlockingLayout);
            mIsAddedBlockingView = false;
        }
    }

    private void removeDefaultView() {
        if (mIsAddedView) {
            removeWindowsView(mDefaultLayout);
            mIsAddedView = false;
        }
    }

    private void removeDismissView() {
        if (mIsAddedDismissView) {
            removeWindowsView(mDismissLayout);
            mIsAddedDismissView = false;
        }
    }

    private void removeExpireView() {
        if (mIsAddedExpireView) {
            removeWindowsView(mExpireLayout);

            mIsAddedExpireView = false;
        }
    }

    /**
     * The flag is cleared first. The fingerprint UI is an activity, so it is closed through the
     * delayed event, not by removing a window.
     */
    private void removeFingerprintView() {
        if (mIsAddedValidateFingerprintView) {
            Log.debug(TAG + "[cancel controller]" + "[BIO]" + " remove the fingerprint view");
            mIsAddedValidateFingerprintView = false;
            try {
                finishFingerprintActivity(mContext);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The detector is destroyed before its window is removed, and a new one is inflated on the
     * next add.
     */
    private void removeKeyboardDetectView() {
        if (mIsKeyboardDetectView) {
            mKeyboardDetectLayout.destroy();
            removeWindowsView(mKeyboardDetectLayout);

            mIsKeyboardDetectView = false;
        }
    }

    private void removeMarsDangerousView() {
        if (mIsMarsDangerousView) {
            removeWindowsView(mMarsDangerousLayout);
            mIsMarsDangerousView = false;
        }
    }

    private void removeMasterPasswordView() {
        if (mIsAddedValidatePinView) {
            removeWindowsView(mMasterPinLayout);
            mIsAddedValidatePinView = false;
        }
    }

    private void removePromoteAutofillView() {
        if (mIsAddedPromoteAutofillView) {
            removeWindowsView(mPromoteAutofillLayout);
            mIsAddedPromoteAutofillView = false;
        }
    }

    /**
     * Removing the shortcut also resets the master-PIN error count kept by the base layout.
     */
    private void removeShortcutView() {
        if (mIsAddedShortcutView) {
            removeWindowsView(mShortcutLayout);
            AppExtensionBaseRelativeLayout.resetMPErrorCount();
            mIsAddedShortcutView = false;
        }
    }

    /**
     * Any exception from removeView, such as for a view that is not attached, is caught and
     * printed.
     */
    private void removeWindowsView(AppExtensionBaseRelativeLayout child) {
        try {
            mWindowManager.removeView(child);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeWindowsView(View child) {
        try {
            mWindowManager.removeView(child);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The panel's x is the given x shifted left by sDiffWidth; for example, 900 - 552 = 348. At y
     * of 0 or less the panel sits one shortcut height from the top. Otherwise it uses the shortcut
     * params' y, not the given y, so the shortcut params must already be up to date.
     */
    private void updateDefaultParams(int x, int y) {
        mDefaultLayoutParams.x = x - getFloatingWidth();
        if (y <= 0) {
            mDefaultLayoutParams.y = mShortcutHeight;
        } else {
            mDefaultLayoutParams.y = mShortcutLayoutParams.y + mShortcutHeight;
        }
    }

    /**
     * Acts only while a panel is showing. A shortcut at x 720 or less is pushed to 552, so the
     * panel fits from the left edge, and y is capped at the limit, for example 912.
     */
    private void updateShortcutLayout() {
        if (isDefaultViewStart()) {
            if (mShortcutLayoutParams.x <= sFloatingViewWidth) {
                mShortcutLayoutParams.x = sFloatingViewWidth - sShortcutSize;
            }

            if (mShortcutLayoutParams.y >= sDefaultLimitPosition) {
                mShortcutLayoutParams.y = sDefaultLimitPosition;
            }

            mWindowManager.updateViewLayout(mShortcutLayout, mShortcutLayoutParams);
        }
    }

    /**
     * Only the false form appears here, giving the floating width. With the shortcut at x 900 and
     * y 480 and an offset of 168, the panel goes to 348, 648. A shortcut at x 720 or less pins the
     * panel to x 0.
     */
    private WindowManager.LayoutParams useDefaultParams(boolean full) {
        mDefaultLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mDefaultLayoutParams.width = full ? sScreenWidth : sFloatingViewWidth;
        mDefaultLayoutParams.height = sFloatingViewHeight;
        mDefaultLayoutParams.x = mShortcutLayoutParams.x - sDiffWidth;
        mDefaultLayoutParams.y = mShortcutLayoutParams.y + mShortcutHeight;

        if (mShortcutLayoutParams.x <= sFloatingViewWidth) {
            mDefaultLayoutParams.x = 0;
        }

        if (mShortcutLayoutParams.y >= sDefaultLimitPosition) {
            mDefaultLayoutParams.y = mShortcutLayoutParams.y + mShortcutHeight;
        }

        return mDefaultLayoutParams;
    }

    /**
     * The display width is read again on each call, so the full-width strip follows a changed
     * display width. It also updates the shared sScreenWidth.
     */
    private WindowManager.LayoutParams useDismissParams() {
        int screenWidth = sScreenWidth = AppExtensionHelper.getDisplayMetrics(mContext).widthPixels;

        mDismissLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mDismissLayoutParams.width = screenWidth;
        mDismissLayoutParams.height = sDismissLayoutHeight;
        mDismissLayoutParams.x = 0;
        mDismissLayoutParams.y = 0;

        return mDismissLayoutParams;
    }

    /**
     * A window one pixel wide and full height that never takes focus, placed at the top-left.
     */
    private WindowManager.LayoutParams useKeyboardDetectLayoutParams() {
        mKeyboardDetectLayoutParams.width = 1;
        mKeyboardDetectLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mKeyboardDetectLayoutParams.x = 0;
        mKeyboardDetectLayoutParams.y = 0;

        return mKeyboardDetectLayoutParams;
    }

    /**
     * Each call resets the shortcut to the right edge at the starting y. Re-adding the shortcut
     * therefore returns it to its initial place and loses the previous position.
     */
    private WindowManager.LayoutParams useShortcutParams() {
        mShortcutLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mShortcutLayoutParams.width = sShortcutSize;
        mShortcutLayoutParams.height = sShortcutSize;
        mShortcutLayoutParams.x = sScreenWidth;
        mShortcutLayoutParams.y = mShortcutPosition;

        return mShortcutLayoutParams;
    }

    /**
     * Runs on the calling thread, unlike the posted cancelTo* methods. It clears both enable
     * sources, detaches every window including the dismiss strip and detector, pauses the
     * analytics session, and resets the auto-lock time.
     */
    public void cancel() {
        AppExtensionHelper.setEnableFromNotification(false);
        AppExtensionHelper.setEnableFromAutofill(false);
        removeShortcutView();
        removeMasterPasswordView();
        removeFingerprintView();
        removeAddPasswordView();
        removeDefaultView();
        removeExpireView();
        removeDismissView();
        removeKeyboardDetectView();
        removeMarsDangerousView();
        removePromoteAutofillView();
        removeBlockingView();

        if (sMobileAnalytics != null) {
            sMobileAnalytics.getSessionClient().pauseSession();
            Log.debug(sMobileAnalytics.getSessionClient().toString());
        }

        Log.debug("leaving...");
        PendingEventHelper.getInstance().resetAutoLockTime(mContext);
    }

    /**
     * After the input and promotion panels are removed, showDefaultView decides what happens next.
     * If another panel such as the default or expiry panel is still attached, it removes that one.
     * If none is left, it runs the full selection, including the app check.
     */
    public void cancelAndShowDefaultView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeMasterPasswordView();
                removeFingerprintView();
                removeAddPasswordView();
                removePromoteAutofillView();
                showDefaultView();
            }
        });
    }

    /**
     * Replaces the default panel with a freshly inflated add-password panel that receives the
     * given state.
     */
    public void cancelToAddView(int currentState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeDefaultView();
                addAddPasswordView(currentState);
            }
        });
    }

    /**
     * Clears every unlock and content panel before starting the countdown panel. The promotion and
     * warning panels are left as they are.
     */
    public void cancelToBlockingView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFingerprintView();
                removeAddPasswordView();
                removeDefaultView();
                removeExpireView();
                removeMasterPasswordView();
                addBlockingView();
            }
        });
    }

    /**
     * Like cancelToDefaultView(int), but without the app-check override. An already attached
     * default view keeps its state.
     */
    public void cancelToDefaultView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeMasterPasswordView();
                removeFingerprintView();
                removeAddPasswordView();
                removePromoteAutofillView();
                addDefaultView();
            }
        });
    }

    /**
     * The app check's last stored result can override the requested state. The default view is
     * only added if it is not already attached.
     */
    public void cancelToDefaultView(final int currentState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeMasterPasswordView();
                removeFingerprintView();
                removeAddPasswordView();
                removePromoteAutofillView();

                // Mars results 0 and -3 hide all passwords
                int result = MarsHelper.getInstance(AppExtensionController.this.mContext).getLastResult();
                addDefaultView(result == 0 ||
                        result == -3 ? STATE_HIDE_ALL_PASSWORDS : currentState);
            }
        });
    }

    /**
     * Only the unlock views are removed before the expiry panel is added.
     */
    public void cancelToExpireView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFingerprintView();
                removeMasterPasswordView();
                addExpireView();
            }
        });
    }

    /**
     * Leaves the countdown and PIN panels, then applies the usual fingerprint-or-PIN choice in
     * addFingerprintView.
     */
    public void cancelToFingerprintView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeBlockingView();
                removeMasterPasswordView();
                addFingerprintView();
            }
        });
    }

    /**
     * Content and expiry panels are cleared so only the PIN panel remains below the shortcut.
     */
    public void cancelToMasterPasswordView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeFingerprintView();
                removeAddPasswordView();
                removeDefaultView();
                removeExpireView();
                addMasterPasswordView();
            }
        });
    }

    /**
     * Removes the unlock and content panels. addShortcutView(false) adds the shortcut, with the
     * strip and detector, only if it is absent.
     */
    public void cancelToShortcutView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeMasterPasswordView();
                removeFingerprintView();
                removeDefaultView();
                removeAddPasswordView();
                addShortcutView(false);
            }
        });
    }

    /**
     * The params are re-applied first, so the width follows the current display. The view must
     * already be attached, because updateViewLayout rejects views that are not. GONE hides the
     * strip entirely.
     */
    public void enableDismissView(boolean enable) {
        mWindowManager.updateViewLayout(mDismissLayout, useDismissParams());
        mDismissLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void enlargeDismissIcon(boolean enlarge) {
        mDismissLayout.changeDefaultIcon(enlarge);
    }

    public String getCurrentFocusPackageName() {
        return sPackageName;
    }

    /**
     * Returns the y coordinate of the strip's top edge, reading the display height again each
     * time. For example, 1920 - 300 gives 1620.
     */
    public int getDismissLayoutHeight() {
        sScreenHeight = AppExtensionHelper.getDisplayMetrics(mContext).heightPixels;
        return sScreenHeight - sDismissLayoutHeight;
    }

    public boolean hasFingerprint() {
        return mFingerprintLayout != null && mFingerprintLayout.hasFingerprint();
    }

    /**
     * Same as isStart() without the shortcut: true only while an unlock, content, expiry or
     * warning panel is showing.
     */
    public boolean isDefaultViewStart() {
        return mIsAddedView || mIsAddedValidatePinView || mIsAddedValidateFingerprintView
                || mIsAddedPasswordView || mIsAddedExpireView || mIsMarsDangerousView;
    }

    public boolean isExpiredViewStart() {
        return mIsAddedExpireView;
    }

    /**
     * True while a panel that takes typed input is attached: add-password or master PIN.
     */
    public boolean isInputView() {
        return mIsAddedPasswordView || mIsAddedValidatePinView;
    }

    /**
     * Counts the keyboard as shown if either the last or the current detector status is SHOWN.
     * Returns false when the detector is not attached.
     */
    public boolean isKeyboardShwon() {

        if (mKeyboardDetectLayout == null || !mIsKeyboardDetectView)
            return false;

        return mKeyboardDetectLayout.getLastStatus() == AppExtensionKeyboardDetectLayout.KeyboardStatus.SHOWN
                || mKeyboardDetectLayout.getCurrentStatus() == AppExtensionKeyboardDetectLayout.KeyboardStatus.SHOWN;
    }

    /**
     * Posted, so teardown runs on the main thread before the settings screen opens.
     */
    public void launchAutofillSettingsUI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancel();
                MoreToolsActivity.showAutofillSetupFragment(mContext);
            }
        });
    }

    /**
     * After recording the unlock, an expired account with no pending migration goes to the expiry
     * panel. Otherwise the trial is checked and the default panel is queued. resetToUnLock runs
     * immediately, before that posted work executes.
     */
    public void onAuthenticated() {
        Log.debug("[BIO]" + " onAuthenticated");
        UBMTracker.getInstance(mContext).recordUnlockPinResult(true,
                UBMProperty.actionSource.FINGERPRINT,
                Boolean.TRUE);

        if (CommonUtils.getCurrentExpired(mContext) && !AccountStatusHelper.getNeedMigration(mContext)) {
            cancelToExpireView();
        } else {
            AccountStatusHelper.checkLocalModeTrialValidity(mContext);
            cancelToDefaultView(STATE_MATCH_PASSWORDS);
            resetToUnLock();
        }
    }

    /**
     * Delivered on the main thread. Only "fp.auth.ok" leads to action; any other type is logged as
     * an error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppExtControllerEvent event) {
        Log.info("[BIO]" + " AppExtControllerEvent event: " + event.getType());

        switch (event.getType()) {
            case "fp.auth.ok":
                Log.debug("[BIO]" + " Received AppExtControllerEvent.TYPE_FINGERPRINT_AUTH_SUCCESS");
                onAuthenticated();
                break;
            default:
                Log.error("[BIO]" + " Received unknown AppExtControllerEvent code");
                break;
        }
    }

    /**
     * Empty or null maps are ignored. The fill is forwarded only when the accessibility service's
     * static instance is set.
     */
    @Override
    public void onUpdate(String fillHint, SparseArray<PasswordField> autofillMap) {
        if (autofillMap != null && (autofillMap.size() > 0)) {
            AppExtensionAccessibilityService a11yService = AppExtensionAccessibilityService.sAccessibilityService;
            if (a11yService != null) {
                a11yService.performAutoFill(fillHint, autofillMap);
            }
        }
    }

    /**
     * The shortcut must be moved before the panels, because updateDefaultParams reads its y. While
     * a panel shows, the shortcut follows x only if the previous panel x was positive, otherwise
     * it is pinned at 552. Its y is capped, so a request for 1500 becomes 912.
     */
    @Override
    public void onUpdatePosition(int x, int y) {
        if (mIsAddedShortcutView) {
            if (isDefaultViewStart()) {
                mShortcutLayoutParams.x = mDefaultLayoutParams.x > 0 ? x : sFloatingViewWidth - sShortcutSize;

                if (y >= sDefaultLimitPosition) {
                    y = sDefaultLimitPosition;
                }
            } else {
                mShortcutLayoutParams.x = x;
            }
            mShortcutLayoutParams.y = y;
            mWindowManager.updateViewLayout(mShortcutLayout, mShortcutLayoutParams);
        }

        if (mIsAddedValidateFingerprintView) {
            updateDefaultParams(x, y);
            // addFingerprintView launches an activity instead of attaching this layout, so the
            // parent check skips a layout with no window.
            if (mFingerprintLayout.getParent() != null) {
                mWindowManager.updateViewLayout(mFingerprintLayout, mDefaultLayoutParams);
            }
        }

        if (mIsAddedValidatePinView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mMasterPinLayout, mDefaultLayoutParams);
        }

        if(mIsAddedBlockingView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mBlockingLayout, mDefaultLayoutParams);
        }

        if (mIsAddedPasswordView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mAddPasswordLayout, mDefaultLayoutParams);
        }

        if (mIsAddedView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mDefaultLayout, mDefaultLayoutParams);
        }

        if (mIsAddedExpireView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mExpireLayout, mDefaultLayoutParams);
        }

        if (mIsAddedPromoteAutofillView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mPromoteAutofillLayout, mDefaultLayoutParams);
        }

        if(mIsMarsDangerousView) {
            updateDefaultParams(x, y);
            mWindowManager.updateViewLayout(mMarsDangerousLayout, mDefaultLayoutParams);
        }
    }

    /**
     * The fingerprint path is re-entered only if the countdown panel was showing. Otherwise this
     * just removes the PIN panel.
     */
    public void returnToFingerprintView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean shownBlocking = mIsAddedBlockingView;
                removeBlockingView();
                removeMasterPasswordView();
                if (shownBlocking) {
                    addFingerprintView();
                }
            }
        });
    }

    /**
     * Clears the global lock flag and caches the stored master PIN in the shared environment
     * properties.
     */
    protected void resetToUnLock() {
        EnvProperty.USER_LOCK = false;
        EnvProperty.MASTER_PIN = AccountStatusHelper.getMasterPin(mContext);
    }

    /**
     * Ignored when the detector is not attached.
     */
    public void setKeyboardStatus(AppExtensionKeyboardDetectLayout.KeyboardStatus stauts) {
        if (mKeyboardDetectLayout == null || !mIsKeyboardDetectView)
            return;

        mKeyboardDetectLayout.setStatus(stauts);
    }

    /**
     * Acts as a toggle. With no shortcut, it posts the shortcut instead, and during an app check
     * it does nothing. Otherwise it removes the first attached panel in the order listed; for
     * example, an open PIN panel is simply closed. Only with no panel attached does it add one:
     * promotion, then expiry, then the app check.
     */
    public void showDefaultView() {
        if (mIsAddedShortcutView) {
            if (mIsCheckingApp) {
                Log.debug("[NAL] [show default view] Mars scanning");
                return;
            }

            Log.debug(TAG + "[update controller][BIO]" + " shortcut view to fingerprint or default view");
            mShortcutLayout.updateShortcutImage(
                    !CommonUtils.getCurrentExpired(mContext) || AccountStatusHelper.getNeedMigration(mContext));
            if(mIsAddedValidateFingerprintView) {
                removeFingerprintView();
            } else if(mIsAddedValidatePinView) {
                removeMasterPasswordView();
            } else if(mIsAddedView){
                removeDefaultView();
            } else if(mIsAddedPasswordView) {
                removeAddPasswordView();
            } else if(mIsAddedExpireView) {
                removeExpireView();
            } else if(mIsMarsDangerousView) {
                removeMarsDangerousView();
            } else if(mIsAddedPromoteAutofillView) {
                removePromoteAutofillView();
            } else if(mIsAddedBlockingView) {
                removeBlockingView();
            } else {

                if (readyToShowPromotion()) {
                    addPromoteAutofillView();
                } else {
                    if (CommonUtils.getCurrentExpired(mContext) && !AccountStatusHelper.getNeedMigration(mContext)) {
                        addExpireView();
                    } else {
                        // The flag and spinner are set before the check, so taps are ignored until
                        // onResponse clears them.
                        mIsCheckingApp = true;

                        mShortcutLayout.startLoadingAnimation();

                        MarsHelper marsHelper = MarsHelper.getInstance(mContext);
                        // When isNeedClearCache reports it, expired cache entries are cleared and
                        // the current time is stored as the last clear time.
                        if (marsHelper.isNeedClearCache()) {
                            marsHelper.clearExpireCache();
                            marsHelper.setClearCacheTime(System.currentTimeMillis());
                        }

                        Log.debug("[Mars Cache]" + "[BIO]" + " Verify the app: " + sPackageName);
                        marsHelper.verifyApp(sPackageName, new MarsHelper.MarsDetectionListener() {
                            @Override
                            public void onResponse(int result) {
                                mIsCheckingApp = false;

                                mShortcutLayout.stopLoadingAnimation();

                                Log.debug("[BIO] Check views...");
                                // The flag is cleared before this check, so a cancel during the
                                // check leaves nothing blocked and nothing added.
                                if (!isStart())
                                    return;

                                Log.debug("[BIO] updateShortcutLayout");
                                updateShortcutLayout();
                                // Mars results 2 and 1 flag the app
                                if (result == 2 ||
                                        result == 1) {
                                    addMarsDangerousView();
                                } else {
                                    boolean isMasterPinChanged =
                                            AppExtensionHelper.getAppExtensionMasterPinChanged(mContext);
                                    // A changed master PIN or a locked app requires unlocking. A
                                    // running countdown shows the countdown panel. On API 23 or
                                    // later with an unchanged PIN, the fingerprint path runs,
                                    // which can still fall back to PIN; otherwise the PIN panel
                                    // shows. For example, a changed PIN on API 30 gets the PIN
                                    // panel.
                                    if (isMasterPinChanged || AppExtensionUtils.isAppLocked(mContext)) {
                                        Log.debug("[BIO] isMasterPinChanged? " + isMasterPinChanged);
                                        Log.debug("[BIO] isAppLocked? " + AppExtensionUtils.isAppLocked(mContext));

                                        if(mBlockingLayout != null && !mBlockingLayout.isCountDownFinished()) {
                                            addBlockingView();
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isMasterPinChanged) {
                                            Log.debug("[BIO] addFingerprintView");
                                            addFingerprintView();
                                        } else {
                                            addMasterPasswordView();
                                        }
                                    } else {
                                        if (result == 0 ||
                                                result == -3) {
                                            addDefaultView(STATE_HIDE_ALL_PASSWORDS);
                                        } else {
                                            addDefaultView(STATE_MATCH_PASSWORDS);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            cancelToShortcutView();
        }
    }

    /**
     * The default layout gets its data before the attach check, and the session resumes only when
     * nothing was showing. The target fields are updated on every call, even when a second call
     * adds no new shortcut because a view is already up.
     */
    @SuppressLint("InflateParams")
    public void start(boolean isChrome, final String packageName, final String text) {
        setUpData(isChrome, packageName, text);

        if (!isStart() && (null != sMobileAnalytics)) {
            sMobileAnalytics.getSessionClient().resumeSession();
            Log.debug(sMobileAnalytics.getSessionClient().toString());
        }

        sIsChrome = isChrome;
        sPackageName = packageName;
        sText = text;
        sDomainText = UrlUtils.getTopPrivateDomain(text);
        addShortcutView(true);
    }

    /**
     * Ignored when the detector is not attached.
     */
    public void syncKeyboardStatus() {
        if (mKeyboardDetectLayout == null || !mIsKeyboardDetectView)
            return;

        mKeyboardDetectLayout.syncStatus();
    }

    /**
     * Only the default layout is fed here. The add-password layout reads the static fields when it
     * is added.
     */
    private void setUpData(boolean isChrome, String packageName, String text) {
        mDefaultLayout.setData(isChrome, packageName, text);
    }
}

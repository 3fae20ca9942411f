/*
 * Runs the setup screen for an assistant feature that needs two system permissions, accessibility
 * and drawing over other apps, and flips to a "done" layout once both are granted. On every
 * resume, checkSettings reads the live permission state and updates the visible layout, the check
 * icons, the toggle label and the launch notification. "Allow now" opens a dialog whose OK sends
 * the user to accessibility settings first, then the overlay screen, and asks the remote extension
 * service for a tutorial. Before leaving, a snapshot of both permissions is saved on a background
 * HandlerThread. On return, updateIcons compares that snapshot with the live state to animate and
 * chain the next step. init must create that thread before any snapshot or tutorial is posted, and
 * onDestroy quits it.
 */
package com.pelsavio.directpass.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.extension.IExtensionSettingAidlService;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.service.AppExtensionSettingsService;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.extension.AppAssistantAdvancedFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * One onClick handles every view wired in setUpEvent, choosing the action by view id.
 */
public class AppAssistantFragment extends BaseFragment implements View.OnClickListener {

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AppAssistantFragment.class), "[AppExtension] ");

    private static final String TAG = AppAssistantFragment.class.getSimpleName();

    private TextView mActionBarTitle, mDrawOverlaysSubTitle, mAppAssistantAdvancedTitle;
    private Button mCloseButton, mAllowNowButton;
    private ImageButton mBackButton;
    private ImageView mProgressImage, mTopImage;

    /**
     * mSetupLayout holds the permission steps and mSwitchLayout opens the advanced page;
     * checkForDone always shows exactly one of the two.
     */
    private LinearLayout mAccessibilityView, mDrawOverlaysView, mSetupLayout, mSwitchLayout;
    private TextView mDrawOverlaysTitle;
    /**
     * Lottie views: the accessibility icon plays a JSON animation during auto setup, otherwise
     * both just get static checked or unchecked drawables.
     */
    private LottieAnimationView mAccessibilityIcon, mDrawOverlaysIcon;

    private TextView mDoneTitleView, mDoneContentView, mReadMoreContent, mDoneLearnMoreContentView, mReadLearnMoreContentView;
    private LinearLayout mReadMoreView;

    /**
     * Copied from the remote service's auto-setup flag in updateIcons and cleared once the chained
     * overlay step has run.
     */
    private boolean mAutoSetup = false;
    /**
     * Background looper for snapshot saves and the delayed tutorial call; mHandler stays null
     * until init runs.
     */
    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Read by setUpView and the animation hooks, so it must be set through setIsSubFragment before
     * the view is built.
     */
    private boolean mIsSubFragment = false;
    /**
     * True only between opening the advanced page and the next onResume; it suppresses the exit
     * animation while the advanced page replaces this one.
     */
    private boolean mIsShowAdvancedPage = false;

    /**
     * Created lazily and reused, so repeated taps replace the container with the same instance.
     */
    private AppAssistantAdvancedFragment mAppAssistantAdvancedFragment;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_app_extension_settings;
    }

    @Override
    public void setUpView(View view) {
        mActionBarTitle = $(R.id.action_bar_title);
        mProgressBar = $(R.id.marker_progress);
        mBackButton = $(R.id.btn_back);
        mCloseButton = ($(R.id.btn_close));
        mTopImage = $(R.id.img_top);
        mProgressImage = $(R.id.img_progress_checked);
        mAccessibilityView = $(R.id.item_accessibility);
        mDrawOverlaysView = $(R.id.item_draw_overlays);
        mDoneTitleView = $(R.id.tutorial_done_title);
        mDoneContentView = $(R.id.tutorial_done_content_1);
        mReadMoreView = $(R.id.extension_read_more);
        mReadMoreContent = $(R.id.tutorial_done_read_more_content);
        mReadLearnMoreContentView = $(R.id.tutorial_done_read_more_learn_more);
        mDoneLearnMoreContentView = $(R.id.tutorial_done_content_2);
        mSetupLayout = $(R.id.extension_setup_flow);
        mSwitchLayout = $(R.id.extension_switch_layout);

        mDrawOverlaysTitle = $(mDrawOverlaysView, R.id.title);
        mDrawOverlaysSubTitle = $(mDrawOverlaysView, R.id.sub_title);
        mAccessibilityIcon = $(mAccessibilityView, R.id.icon);
        mDrawOverlaysIcon = $(mDrawOverlaysView, R.id.icon);
        mAllowNowButton = $(R.id.btn_allow_now);
        mAppAssistantAdvancedTitle = $(R.id.txt_app_assistant_advanced_item);

        mActionBarTitle.setText(getString(R.string.app_extension_action_bar_title));
        mDrawOverlaysTitle.setText(getString(R.string.app_extension_title_draw_overlays));
        // The overlay subtitle is formatted with the short product name string.
        mDrawOverlaysSubTitle.setText(getString(R.string.app_extension_sub_title_draw_overlays, getString(R.string.short_product_id)));
        mReadMoreContent.setText(AutofillUtils.getInstance(getActivity()).replacePlaceholder(getString(R.string.app_extension_tutorial_read_more_content), false));
        // As a sub-fragment the screen shows a back button; standalone it shows a close button
        // instead. Both go to the same back handling.
        mBackButton.setVisibility(mIsSubFragment ? View.VISIBLE : View.GONE);
        mCloseButton.setVisibility(mIsSubFragment ? View.GONE : View.VISIBLE);

        // The span's own onClick is empty; taps on these lines reach this fragment's onClick
        // through the listeners set in setUpEvent.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };

        // Both spans cover the whole text, from 0 to its length, so the entire line is drawn in
        // the primary color.
        SpannableString spannableString = new SpannableString(mDoneLearnMoreContentView.getText().toString());
        spannableString.setSpan(clickableSpan, 0, mDoneLearnMoreContentView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.primary)),
                0, mDoneLearnMoreContentView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDoneLearnMoreContentView.setText(spannableString);
        // The read-more link view gets the same styled text as the done-content link, replacing
        // whatever text it had.
        mReadLearnMoreContentView.setText(spannableString);

        // The illustration depends on orientation and on whether both permissions are currently
        // granted.
        updateTopImage();

        tc("app_assistant_page", "PageView");
    }

    @Override
    public void setUpEvent() {

        // These views are the fields assigned in setUpView; every listener is this fragment.
        mBackButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mAllowNowButton.setOnClickListener(this);
        mDoneLearnMoreContentView.setOnClickListener(this);
        mReadLearnMoreContentView.setOnClickListener(this);
        mSwitchLayout.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void init() {
        // Posted work runs here, off the UI thread. Any saveCurrentSettings or showTutorial call
        // before init would find mHandler null.
        mThread = new HandlerThread("AppExtension-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug("[onResume]");

        // Cleared on return so that leaving this page normally animates again.
        mIsShowAdvancedPage = false;

        // The helper flag is set right after recording, so the start event is recorded only while
        // the flag still reads false.
        if (!AppExtensionHelper.getStartSetupAppExtension(getActivity())) {
            UBMTracker.getInstance(getActivity()).recordActionEvent("SetupStartForAppExtension", UBMProperty.actionSource.APPEXTENSION, null);
            AppExtensionHelper.setStartSetupAppExtension(getActivity(), true);
        }

        // Runs on every resume, including the return from the system settings screens that this
        // page opens.
        checkSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.debug("[onDestroy]");

        // Recursive mode is turned off both through the local service class and through the remote
        // binder, if the binder exists.
        AppExtensionSettingsService.setRecursiveEnabled(false);

        try {
            if (IDSafeMainConsoleWebView.sExtensionService != null)
                IDSafeMainConsoleWebView.sExtensionService.setRecursiveEnabled(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Looper.quit drops any runnables still pending, such as a not-yet-run snapshot save or
        // tutorial call.
        if (mThread != null) {
            mThread.quit();
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        // Enter animation only when shown as a sub-fragment.
        return mIsSubFragment;
    }

    @Override
    public boolean setUpExitAnimation() {
        // No exit animation when leaving for the advanced page, since that transaction replaces
        // this view.
        return mIsSubFragment && !mIsShowAdvancedPage;
    }

    @Override
    public void loadEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_left_in);
        mRootView.startAnimation(animation);
    }

    @Override
    public void loadExitAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_right_out);
        mRootView.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_allow_now:

                acquireAccessbilityPermission();
                break;
            case R.id.btn_back:
            case R.id.btn_close:
                // Back and close both delegate to the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.tutorial_done_content_2: {
                // The URL is the base link string with the display locale appended.
                String url = getString(R.string.gr_link_app_assistant_learn_more) + CommonUtils.getDispLocale(getActivity());
                CommonUtils.startGeneralBrowser(getActivity(), url, "AndroidScreen_OpenBrowser_LearnMoreFromAppAssistant", true);
            }
            break;
            case R.id.tutorial_done_read_more_learn_more: {
                String url = getString(R.string.gr_link_app_assistant_mars_learn_more) + CommonUtils.getDispLocale(getActivity());
                CommonUtils.startGeneralBrowser(getActivity(), url, "AndroidScreen_OpenBrowser_LearnMoreFromAppAssistant", true);
            }
            break;
            case R.id.extension_switch_layout:
                showAppAssistantAdvancedFragment();
                break;
        }
    }

    private void acquireAccessbilityPermission() {

        // Only the OK button continues into the permission flow; "not now" only logs and tracks
        // the choice.
        CharSequence hint = getText(R.string.acquire_accessibility_permission);

        AlertDialog dialog = new CustomDialog.Builder(mActivity)
                .setMessage(hint)
                .setMessageTextSize(16)
                .setMessageGravity(Gravity.CENTER)
                .setVerticalButtonEnable(true)
                .setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.info("The user decides to allow accessibility permission.");
                        tc("accessibility_popup", "click_ok");
                        openAccessibilitySettings();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_switch_notnow_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.info("The user decides to not grant accessibility permission.");
                        tc("accessibility_popup", "click_cancel");
                    }
                })
                .build();

        tc("accessibility_popup", "PageView");

        dialog.show();
    }

    private void updateTopImage() {

        // Orientations other than landscape or portrait leave the image unchanged.
        int orientation = getActivity().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true);
        }
    }

    private void saveCurrentSettings() {

        // Stores a snapshot of the live permission state through the helper. updateIcons later
        // compares live state with this snapshot to see what changed while the user was away. The
        // write is posted, so it may land after this method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                AppExtensionHelper.setExtensionAccessibilitySetting(getActivity(), AppExtensionUtils.isAllowAccessibility(getActivity()));

                AppExtensionHelper.setExtensionDrawOverlaysSetting(getActivity(), AppExtensionUtils.isAllowDrawOverlays(getActivity()));
            }
        });

    }

    private void showTutorial(final boolean isAccessibility) {

        // Runs on the UI thread. If the settings service is started and the binder exists, it sets
        // auto-setup on the service right away and requests the tutorial 100 ms later on the
        // background thread, passing 0 for accessibility and 1 for overlays. Otherwise it posts an
        // event on the EventBus instead.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppExtensionUtils.isExtensionSettingServiceStarted()) {
                    Log.debug("Already started...");

                    // With the service started but no binder, nothing happens: no tutorial and no
                    // event.
                    if (IDSafeMainConsoleWebView.sExtensionService == null)
                        return;

                    try {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    IDSafeMainConsoleWebView.sExtensionService.startTutorial(isAccessibility ? 0 : 1);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);

                        IDSafeMainConsoleWebView.sExtensionService.setAutoSetupFlow(true);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.debug("Service has not started... start it again...");

                    EventBus.getDefault().post(new BooleanEvent(5018, false));
                }
            }
        });
    }

    private void openAccessibilitySettings() {

        // Recursive mode is requested only while the overlay permission is still missing and the
        // remote binder exists.
        if (!AppExtensionUtils.isAllowDrawOverlays(getActivity()) && IDSafeMainConsoleWebView.sExtensionService != null) {

            try {
                IDSafeMainConsoleWebView.sExtensionService.setRecursiveEnabled(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (!AppExtensionHelper.getAppExtensionClickAllowPermission(getActivity())) {
            UBMTracker.getInstance(getActivity()).recordActionEvent("ClickAllowPermission", UBMProperty.actionSource.APPEXTENSION, null);
            AppExtensionHelper.setAppExtensionClickAllowPermission(getActivity(), true);
        }

        // The snapshot is taken before leaving, so the resume check can detect a permission that
        // was granted in settings.
        saveCurrentSettings();

        // Accessibility is requested first. If both are already granted, neither branch runs and
        // no settings screen opens.
        if (!AppExtensionUtils.isAllowAccessibility(getActivity())) {

            performAccessibilitySetting();
        } else if (!AppExtensionUtils.isAllowDrawOverlays(getActivity())) {

            performDrawOverlaysSetting();
        }
    }

    private void performAccessibilitySetting() {

        // The setup-flow flag is raised before the settings screen starts.
        AppExtensionHelper.setSetupPermissionFlowEnabled(true);

        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        startActivity(intent);

        showTutorial(true);
    }

    private void performDrawOverlaysSetting() {

        // The overlay screen exists only from API 23. Below that, when the permission is already
        // granted, or with no activity, the else branch marks the setup done immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null && !Settings.canDrawOverlays(getActivity())) {
            AppExtensionHelper.setSetupPermissionFlowEnabled(true);

            // The package URI opens this app's own entry on the overlay permission screen.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivityForResult(intent, 803);

            showTutorial(false);

        } else {

            // Any exception while switching to the done layout or clearing the final step is
            // caught and printed.
            try {

                checkForDone(true);

                AppExtensionSettingsService.setFinalStep(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void checkSettings() {

        // Example: accessibility granted, overlays not. isAllEnabled is false, so the "allow
        // permissions" page event is recorded, the toggle label reads off and the launch
        // notification is cancelled.
        boolean setting = AppExtensionHelper.getExtensionSetting(getActivity());
        boolean notificationSetting = AppExtensionHelper.getExtensionNotificationSetting(getActivity());
        boolean accessibility = AppExtensionUtils.isAllowAccessibility(getActivity());
        boolean canDrawOverlays = AppExtensionUtils.isAllowDrawOverlays(getActivity());
        boolean isAllEnabled = accessibility && canDrawOverlays;

        if (isAllEnabled) {
            FcmAnalytics.enableChromeAppAssistantSwitch(getContext(), true);
        }

        Log.info("accessibility: " + accessibility);
        Log.info("canDrawOverlays: " + canDrawOverlays);
        Log.info("isAllEnabled: " + isAllEnabled);

        UBMTracker.getInstance(getActivity()).recordPageEvent(!isAllEnabled ? "AndroidScreen_AppExtensionAllowPermissions" : "AndroidScreen_AppExtension_ReadyToStart");

        // While the service reports the final step as done, the layout is left as is here;
        // updateIcons may still switch it.
        if (!AppExtensionSettingsService.isDoneForFinalStep()) {

            checkForDone(isAllEnabled);
        }

        updateIcons(accessibility, canDrawOverlays);

        // The label reads on only when the saved setting is on and both permissions are granted.
        updateSwitchChecked(setting && isAllEnabled);

        enableLaunchNotification(isAllEnabled && setting && notificationSetting);
    }

    private void updateIcons(final boolean accessibility, final boolean canDrawOverlays) {

        try {

            // The remote auto-setup flag is read and then cleared, so it drives at most one
            // resume.
            if (AppExtensionUtils.isExtensionSettingServiceStarted() && IDSafeMainConsoleWebView.sExtensionService != null) {
                mAutoSetup = IDSafeMainConsoleWebView.sExtensionService.getAutoSetupFlow();
                IDSafeMainConsoleWebView.sExtensionService.setAutoSetupFlow(false);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // These are true when the live state equals the saved snapshot. Example: snapshot false,
        // live true gives false, meaning the permission was just granted.
        boolean isAccessibilityUpdated = AppExtensionHelper.getExtensionAccessibilitySetting(getActivity()) == accessibility;
        boolean isDrawOverlaysUpdated = AppExtensionHelper.getExtensionDrawOverlaysSetting(getActivity()) == canDrawOverlays;

        // The animated chain runs only in auto setup and only when a permission changed. If a
        // change was a revocation, neither inner branch matches and the icons keep their previous
        // images.
        if (mAutoSetup && (!isAccessibilityUpdated || !isDrawOverlaysUpdated)) {

            // Accessibility was just granted: the icon is looked up again and the Lottie file
            // plays at half speed, after which the flow continues to the overlay step.
            if (!isAccessibilityUpdated && accessibility) {

                mAccessibilityIcon = null;
                mAccessibilityIcon = $(mAccessibilityView, R.id.icon);
                mAccessibilityIcon.cancelAnimation();
                mAccessibilityIcon.setSpeed(0.5f);
                mAccessibilityIcon.setAnimation("data.json");
                mAccessibilityIcon.setRepeatCount(1);
                mAccessibilityIcon.playAnimation();

                // A Handler created here without a looper uses the main thread's looper, so the
                // delayed work can touch views. The 1500 ms delay lets the animation play first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateAccessibilityIcon(accessibility);

                        updateProgressIcon(accessibility);

                        saveCurrentSettings();

                        // If overlays are already granted, this marks the setup done instead of
                        // opening another screen.
                        performDrawOverlaysSetting();

                        mAutoSetup = false;
                    }
                }, 1500);

            } else if (!isDrawOverlaysUpdated && canDrawOverlays) {

                updateDrawOverlaysIcon(canDrawOverlays);

                saveCurrentSettings();

                checkForDone(true);

                AppExtensionSettingsService.setFinalStep(false);
            }
        } else {

            // Outside auto setup, the icons just mirror the live state without animation.
            updateAccessibilityIcon(accessibility);

            updateProgressIcon(accessibility);

            updateDrawOverlaysIcon(canDrawOverlays);
        }
    }

    /**
     * Switches between the setup flow and the done view. With isDone true, the steps and allow
     * button are hidden and the read-more, switch and done texts are shown; false does the
     * reverse.
     */
    private void checkForDone(boolean isDone) {

        // The illustration uses the passed value, not the live permission state.
        updateTopImage(isDone);

        mSetupLayout.setVisibility(isDone ? View.GONE : View.VISIBLE);
        mAllowNowButton.setVisibility(isDone ? View.GONE : View.VISIBLE);
        mReadMoreView.setVisibility(isDone ? View.VISIBLE : View.GONE);
        mSwitchLayout.setVisibility(isDone ? View.VISIBLE : View.GONE);
        mDoneTitleView.setVisibility(isDone ? View.VISIBLE : View.GONE);
        mDoneContentView.setVisibility(isDone ? View.VISIBLE : View.GONE);
        mDoneLearnMoreContentView.setVisibility(isDone ? View.VISIBLE : View.GONE);

        // Completion is recorded only while the helper's completed flag is still false, and the
        // flag is set right after.
        if (isDone && !AppExtensionHelper.getAppExtensionSetupCompleted(getActivity())) {
            UBMTracker.getInstance(getActivity()).recordActionEvent("SetupCompletedForAppExtension", UBMProperty.actionSource.APPEXTENSION, null);
            AppExtensionHelper.setAppExtensionSetupCompleted(getActivity(), true);
        }
    }

    private void enableLaunchNotification(boolean enable) {
        // Cancels any existing launch notification first, then opens a new one only when enabled.
        AppExtensionUtils.cancelLaunchNotification(getActivity());

        if (enable) {
            AppExtensionUtils.openLaunchNotification(getActivity());
        } else {
            AppExtensionUtils.cancelLaunchNotification(getActivity());
        }
    }

    private void updateSwitchChecked(boolean setting) {
        // Only the label text changes; there is no switch widget in this code.
        mAppAssistantAdvancedTitle.setText(getString(setting ? R.string.autofill_settings_item_toggle_on : R.string.autofill_settings_item_toggle_off));
    }

    private void updateAccessibilityIcon(boolean status) {

        mAccessibilityIcon.setImageResource(status ? R.drawable.ic_checked : R.drawable.ic_uncheck);
    }

    private void updateDrawOverlaysIcon(boolean status) {

        mDrawOverlaysIcon.setImageResource(status ? R.drawable.ic_checked : R.drawable.ic_uncheck);
    }

    private void updateProgressIcon(boolean status) {
        mProgressImage.setImageResource(status ? R.drawable.ic_progress_cheked : R.drawable.ic_progress_uncheked);
    }

    private void showAppAssistantAdvancedFragment() {

        // The page goes into the more_tools_main_view container on the back stack, so back returns
        // here. commitAllowingStateLoss lets the commit go through even after state is saved.
        if (mAppAssistantAdvancedFragment == null) {
            mAppAssistantAdvancedFragment = new AppAssistantAdvancedFragment();
        }

        // Set before the transaction so setUpExitAnimation returns false for this switch.
        mIsShowAdvancedPage = true;

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.more_tools_main_view, mAppAssistantAdvancedFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void trackSwitchChecked(boolean setting) {

        // Toggle events are recorded only after setup has been marked complete.
        if (!AppExtensionHelper.getAppExtensionSetupCompleted(getActivity())) {
            return;
        }

        UBMTracker.getInstance(getActivity()).recordActionEvent("ToggleAppExtension", UBMProperty.actionSource.APPEXTENSION, null, true, setting);
    }

    /**
     * Must be called before the view is set up, because setUpView reads the flag only once to pick
     * between the back and close buttons.
     */
    public void setIsSubFragment(boolean isSubFragment) {
        mIsSubFragment = isSubFragment;
    }

    public void setBackground(boolean isPortrait) {
        // The null check covers calls made before setUpView has found the image. Portrait uses the
        // regular illustration and landscape the pad variant, enabled only when both permissions
        // are live.
        if (mTopImage != null) {
            boolean isEnabled = AppExtensionUtils.isAllowAccessibility(getActivity()) && AppExtensionUtils.isAllowDrawOverlays(getActivity());
            int imageResource = isEnabled ? R.drawable.img_illustration_enable : R.drawable.img_illustration_disable;
            int padResource = isEnabled ? R.drawable.img_illustration_enable_pad : R.drawable.img_illustration_disable_pad;
            mTopImage.setImageResource(isPortrait ? imageResource : padResource);
        }

    }

    public void setBackground(boolean isPortrait, boolean isEnabled) {

        // Same image choice as above, but the enabled state comes from the caller rather than from
        // a live permission check.
        if (mTopImage != null)
            mTopImage.setImageResource(isPortrait ? (isEnabled ? R.drawable.img_illustration_enable : R.drawable.img_illustration_disable)
                    : (isEnabled ? R.drawable.img_illustration_enable_pad : R.drawable.img_illustration_disable_pad));
    }

    private void updateTopImage(boolean isEnable) {

        // Orientations other than landscape or portrait leave the image as it is.
        int orientation = getActivity().getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false, isEnable);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true, isEnable);
        }
    }

}

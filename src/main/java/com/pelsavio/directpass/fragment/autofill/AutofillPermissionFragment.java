/*
 * Shows the Android autofill-service permission screen and keeps it in step with the system state.
 * Setup finds the views and fills the texts. init starts a background HandlerThread and gets the
 * AutofillManager. Each onResume asks the manager whether an autofill service is enabled, records
 * tracking events, and calls updateView to switch between the setup flow and the done state. The
 * Allow Now button opens the system picker and starts the extension tutorial. The in-app switch
 * writes the app's own autofill setting and uses the view tag to tell code-driven changes from
 * user taps.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.autofill.AutofillManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.autofill.helper.AutofillHelper;
import com.pelsavio.directpass.autofill.utils.AutofillUtils;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import org.slf4j.LoggerFactory;

public class AutofillPermissionFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Every message from this logger carries the "[AppExtension] " prefix.
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AutofillPermissionFragment.class), "[AppExtension] ");
    private static final String TAG = AutofillPermissionFragment.class.getSimpleName();

    private TextView mReadLearnMoreContentView;
    private TextView mDoneLearnMoreContentView;
    private TextView mDoneTitleView;
    private TextView mDoneContentView;
    private TextView mTutorialContext;
    private LinearLayout mReadMoreView;
    private Button mAllowNowButton;
    private Button mCloseButton;
    private LinearLayout mAutofillPermissionView;
    private ImageButton mBackButton;
    private ImageView mTopImage;
    private TextView mActionBarTitle;
    private LottieAnimationView mAutofillPermissionIcon;
    private TextView mPermissionTitle;
    private TextView mPermissionSubTitle;
    private TextView mReadMoreContent;
    private LinearLayout mSetupLayout;
    private SwitchCompat mSwitch;
    private LinearLayout mSwitchLayout;
    /**
     * Created in init and quit in onDestroy; mHandler runs its work on this thread's looper, so
     * showTutorial needs init to have run first.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    private AutofillManager mAutofillManager;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_autofill_permission;
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void setUpView(View view) {
        // The icon, title and sub-title are looked up inside the permission row view, not the
        // whole layout.
        mAutofillPermissionView = (LinearLayout) $(R.id.item_autofill_permission);
        mActionBarTitle = (TextView) $(R.id.action_bar_title);
        mProgressBar = $(R.id.marker_progress);
        mBackButton = (ImageButton) $(R.id.btn_back);
        mCloseButton = (Button) $(R.id.btn_close);
        mTopImage = (ImageView) $(R.id.img_top);
        mDoneTitleView = (TextView) $(R.id.tutorial_done_title);
        mDoneContentView = (TextView) $(R.id.tutorial_done_content_1);
        mTutorialContext = (TextView) $(R.id.tutorial_content);
        mReadMoreView = (LinearLayout) $(R.id.extension_read_more);
        mReadMoreContent = (TextView) $(R.id.tutorial_done_read_more_content);
        mReadLearnMoreContentView = (TextView) $(R.id.tutorial_done_read_more_learn_more);
        mDoneLearnMoreContentView = (TextView) $(R.id.tutorial_done_content_2);
        mSetupLayout = (LinearLayout) $(R.id.extension_setup_flow);
        mSwitchLayout = (LinearLayout) $(R.id.extension_switch_layout);
        mAllowNowButton = (Button) $(R.id.btn_allow_now);
        mSwitch = (SwitchCompat) $(R.id.extension_switch);
        mAutofillPermissionIcon = (LottieAnimationView) $(mAutofillPermissionView, R.id.icon);
        mPermissionTitle = (TextView) $(mAutofillPermissionView, R.id.title);
        mPermissionSubTitle = (TextView) $(mAutofillPermissionView, R.id.sub_title);
        mSwitch.setTag(TAG);
        mActionBarTitle.setText(getString(R.string.autofill_feature_name));
        mPermissionTitle.setText(getString(R.string.autofill_service_permission_title));
        mPermissionSubTitle.setText(getString(R.string.autofill_service_permission_sub_title));
        // Placeholders in the tutorial strings are filled in by AutofillUtils before they are
        // shown.
        mReadMoreContent.setText(AutofillUtils.getInstance(getActivity()).replacePlaceholder(
                getString(R.string.autofill_service_tutorial_read_more_content), true));
        mTutorialContext.setText(AutofillUtils.getInstance(getActivity()).replacePlaceholder(
                getString(R.string.autofill_service_tutorial_content), true));

        mCloseButton.setVisibility(View.GONE);

        mAutofillPermissionIcon.setImageResource(R.drawable.ic_uncheck);

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
            }
        };

        // One spannable is built from the done-section text and set on both learn-more views, so
        // both show that same text colored with the primary color over its whole length.
        SpannableString buttonText = new SpannableString(mDoneLearnMoreContentView.getText().toString());
        buttonText.setSpan(clickableSpan, 0, mDoneLearnMoreContentView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buttonText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.primary)), 0, mDoneLearnMoreContentView.getText().length()
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDoneLearnMoreContentView.setText(buttonText);
        mReadLearnMoreContentView.setText(buttonText);

        // At this point the image follows the accessibility and draw-overlay permissions; onResume
        // later redraws it from the autofill state through updateView.
        updateTopImage();

        tc("android_autofill_page", "PageView");
    }

    @Override
    public void setUpEvent() {
        mBackButton.setOnClickListener(this);
        mAllowNowButton.setOnClickListener(this);
        // Both learn-more views are handled by this fragment's onClick.
        mDoneLearnMoreContentView.setOnClickListener(this);
        mReadLearnMoreContentView.setOnClickListener(this);
        // Registered after setUpView has put TAG on the switch.
        mSwitch.setOnCheckedChangeListener(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void init() {
        mThread = new HandlerThread("Autofill-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Needs API 26 (O), where AutofillManager is available; onResume uses this field without a
        // null check.
        mAutofillManager = getActivity().getSystemService(AutofillManager.class);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public void loadEnterAnimation() {
        Animation slideLeftInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_left_in);
        mRootView.startAnimation(slideLeftInAnimation);
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void loadExitAnimation() {
        Animation slideLeftInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_right_out);
        mRootView.startAnimation(slideLeftInAnimation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // The thread is null if init never ran.
        if (mThread != null) {
            mThread.quit();
        }
        super.onDestroy();
    }

    private void performAutofillSetting() {
        // The package URI makes the system picker offer this app as the autofill service.
        Intent intent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // The result is not read here; onResume reruns when the user comes back and reads the new
        // state from AutofillManager.
        startActivityForResult(intent, 0);
        // Runs right after the system screen is launched, so the tutorial starts while that screen
        // is showing.
        showTutorial();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;

            case R.id.tutorial_done_read_more_learn_more:
                // Both learn-more links add the display locale to the end of their base URL, but
                // they use different URL string resources.
                CommonUtils.startGeneralBrowser(getActivity(), getString(R.string.gr_link_autofill_mars_learn_more) + CommonUtils.getDispLocale(getActivity()), "AndroidScreen_OpenBrowser_LearnMoreFromAutofill", true);
                break;

            case R.id.tutorial_done_content_2:
                String lang = CommonUtils.getDispLocale(getActivity());
                CommonUtils.startGeneralBrowser(getActivity(),
                        getString(R.string.gr_link_autofill_learn_more) + lang, "AndroidScreen_OpenBrowser_LearnMoreFromAutofill", true);
                break;

            case R.id.btn_allow_now:
                // The click is recorded before the settings screen is opened.
                UBMTracker.getInstance(getContext()).recordActionEvent("ClickAllowPermissionAutofill", UBMProperty.actionSource.APP, null);
                performAutofillSetting();
                break;

            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void updateView(boolean isChecked) {
        Log.info("Has system permission? " + isChecked);
        updateTopImage(isChecked);
        mSetupLayout.setVisibility(!isChecked ? View.VISIBLE : View.GONE);
        mAllowNowButton.setVisibility(!isChecked ? View.VISIBLE : View.GONE);
        mReadMoreView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mSwitchLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mDoneTitleView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mDoneContentView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        mDoneLearnMoreContentView.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        if(isChecked) {
            // The switch is synced from the app's stored setting, which is separate from the
            // system service state.
            updateSwitchChecked(AutofillHelper.getAutofillServiceSetting(getActivity()));
            if (AutofillHelper.getAutofillServiceSetting(getActivity())) {
                LocalPreference autofillPrefs = new LocalPreference("AutoFill");
                // The preference starts as true, so the enable analytics event is sent only the
                // first time the service and the app setting are both on.
                if (autofillPrefs.read("FirstTimeTurningOn", true)) {
                    autofillPrefs.write("FirstTimeTurningOn", false);
                    FcmAnalytics.enableAutoFillSwitch(getContext(), true);
                }
            }
        }
    }

    private void updateSwitchChecked(boolean autofillServiceSetting) {
        // The tag marks a programmatic change so onCheckedChanged skips its tracking
        mSwitch.setTag(TAG);
        mSwitch.setChecked(autofillServiceSetting);
        // The tracking call reads isChecked() back, so it records the state the switch actually
        // ended in.
        trackSwitchChecked(mSwitch.isChecked());
        // setChecked only calls the listener when the state changes. When it does, the listener
        // clears the tag itself; otherwise this line clears it.
        mSwitch.setTag(null);
    }

    private void trackSwitchChecked(boolean isChecked) {
        UBMTracker.getInstance(getActivity()).recordActionEvent("ToggleAutofill", UBMProperty.actionSource.APP, null, true, isChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved before the tag check, so code-driven changes are saved too and only
        // the tracking below is skipped.
        AutofillHelper.setAutofillServiceSetting(getActivity(), isChecked);
        // A non-null tag means updateSwitchChecked or setUpView caused the change; the tag is used
        // once and cleared.
        if(mSwitch.getTag() != null){
            mSwitch.setTag(null);
            return;
        }
        trackSwitchChecked(isChecked);
        FcmAnalytics.enableAutoFillSwitch(getContext(), isChecked);
        if (isChecked) {
            tc("android_autofill_page", "enable_android_autofill");
        } else {
            tc("android_autofill_page", "disable_android_autofill");
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onResume() {
        super.onResume();
        Log.debug("[onResume]");
        // The setup-complete event is sent at most once, because of the stored hasSetUpTracked
        // flag. While no service is enabled, the page event is recorded on every resume.
        if (mAutofillManager.hasEnabledAutofillServices()) {
            if (!AutofillUtils.hasSetUpTracked(getActivity())) {
                AutofillUtils.markSetUpTracked(getActivity());
                UBMTracker.getInstance(getActivity()).recordActionEvent("SetupCompleteForAutofill", UBMProperty.actionSource.APP, null);
            }
        } else {
            UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_AutoFillAllowPermissions");
        }
        // The manager is asked a second time so the view shows the current system state.
        updateView(mAutofillManager.hasEnabledAutofillServices());
    }

    private void updateTopImage(boolean enabled) {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Landscape uses the pad image and portrait the phone image; any other orientation value
        // leaves the image unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false, enabled);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true, enabled);
        }
    }

    private void updateTopImage() {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true);
        }
    }

    /**
     * Does nothing before setUpView has found mTopImage. For example, portrait with enabled false
     * shows img_illustration_autofill_disable.
     */
    public void setBackground(boolean isPortrait, boolean enabled) {
        if (mTopImage != null) {
            int phoneImage = !enabled ? R.drawable.img_illustration_autofill_disable
                    : R.drawable.img_illustration_autofill_enable;
            int padImage = !enabled ? R.drawable.img_illustration_autofill_disable_pad
                    : R.drawable.img_illustration_autofill_enable_pad;
            mTopImage.setImageResource(isPortrait ? phoneImage : padImage);
        }
    }

    public void setBackground(boolean isPortrait) {
        if (mTopImage != null) {
            // In this overload, enabled means both the accessibility and the draw-overlay
            // permissions are granted, not the autofill service.
            boolean enabled = AppExtensionUtils.isAllowAccessibility(getActivity())&&AppExtensionUtils.isAllowDrawOverlays(getActivity());
            int phoneImage = !enabled ? R.drawable.img_illustration_autofill_disable
                    : R.drawable.img_illustration_autofill_enable;
            int padImage = !enabled ? R.drawable.img_illustration_autofill_disable_pad
                    : R.drawable.img_illustration_autofill_enable_pad;
            mTopImage.setImageResource(isPortrait ? phoneImage : padImage);
        }
    }

    private void showTutorial() {
        // The outer runnable runs on the UI thread. It posts startTutorial to the background
        // thread with a 100 ms delay, then calls setAutoSetupFlow(true) at once, so the setup-flow
        // flag is set before the tutorial starts.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A RemoteException here only prints a stack trace;
                                // setAutoSetupFlow is in a separate try and has already run.
                                IDSafeMainConsoleWebView.sExtensionService.startTutorial(2);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                    IDSafeMainConsoleWebView.sExtensionService.setAutoSetupFlow(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

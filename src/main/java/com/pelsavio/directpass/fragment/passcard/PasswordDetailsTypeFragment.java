/*
 * Shows one saved password card read-only and layers dark-web-monitoring prompts on top of it. A
 * presenter delivers the card through showDetails, which fills the account, password, website,
 * note and folder rows and resets every password row to masked. Clicks on these rows either
 * trigger sign-in replay through openWhichPage or open the edit screen, which is built on a
 * private HandlerThread. After the card is shown, the code runs the Monitor This Email label and
 * popup logic and decides which one of two breach drawers to show. Shared flags such as
 * mUnderValidCondition, mIsReload and mIsDomainEmailLeaked carry results between these steps, so
 * they must keep running in this order.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.ViewModel.MonitorDataViewModel;
import com.pelsavio.directpass.activity.VerifyMonitorItemActivity;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.CspMemoItem;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.CustomSnackbar;
import com.pelsavio.directpass.views.DWMViews;
import com.pelsavio.directpass.views.DwmMonitorThisEmailPopup;
import com.pelsavio.directpass.views.EnlargePasswordView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

// Control logic for password details fragment
public class PasswordDetailsTypeFragment extends BaseFragment implements View.OnClickListener, PasswordDetailsContract.View {

    /**
     * Argument key for a boolean. When it is true and mToastEnabled is still set, showDetails
     * shows the no-URL coach toast. A reload clears mToastEnabled, so the toast appears at most on
     * the first display.
     */
    public static final String ARGUMENTS_WITH_TOAST = "withToast";

    /**
     * Argument key for a long value in epoch seconds, used for the last-modified label. When it is
     * missing or zero, onResume and showDetails fall back to the current time, so the label then
     * reads as "now".
     */
    public static final String ARGUMENTS_LAST_MODIFIED_TIME = "lastModifiedTime";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasswordDetailsTypeFragment.class), "[Passcard][Details] ");

    private TextView mActionBarTitle;
    private ImageButton mBackButton;
    private Button mEditButton;

    /**
     * Row containers keyed by PagePosition values 2 through 8. The account and display-name rows
     * are looked up into locals in setUpView and are not kept here.
     */
    private SparseArray<View> mItemViews;
    /**
     * Field views keyed 1 through 7, which are the ACCOUNT through NOTE values. The folder text
     * lives in mFolderView instead, so loops over this array never touch it.
     */
    private SparseArray<CustomEditText> mTextViews;
    private SparseArray<ImageButton> mEnlargePasswordViews;
    private SparseArray<ImageButton> mVisibleViews;
    /**
     * Copy buttons exist only for ACCOUNT, the four passwords and NOTE. The website key has no
     * entry, so callers null-check before use.
     */
    private SparseArray<ImageButton> mCopyViews;
    /**
     * Reveal state per password position. It is true while that row shows plain text.
     * SparseBooleanArray.get returns false for a missing key, so an unseen row counts as masked.
     */
    private SparseBooleanArray mToggles;

    private ImageView mDomainImage;
    private RelativeLayout mDisplayNameLayout;
    private TextView mDomainText;
    private TextView mDisplayNameView;
    private ImageView mStrengthImage;
    private TextView mStrengthText;
    private ImageButton mViewDetailButton;
    private TextView mSignInView;

    private TextView mFolderView;
    private ImageView mFolderIndicatorImage;
    private TextView mLastModifiedTimeText;

    /**
     * Both arrays are indexed directly by PagePosition value, so index 0 is never read. FOLDER
     * reads index 8, which means each resource array needs at least nine entries.
     */
    private String[] mTitle;
    private String[] mHint;

    /**
     * Set through setPresenter. It stays null until then, which is why each use is null-checked.
     */
    private PasswordDetailsContract.Presenter mPresenter;
    /**
     * Holds the edit screen once it is built. openEditPasswordView checks it so that a second tap
     * cannot add another copy while one is still attached.
     */
    private EditPasswordTypeFragment mEditFragment;
    /**
     * Created anew on each enlarge click. onBackPressed dismisses the latest one before the base
     * class handles back.
     */
    private EnlargePasswordView mEnlargePasswordView;

    /**
     * The card currently displayed. It stays null until showDetails runs, and click handlers and
     * the animation callback test it before reading account data.
     */
    private PasswordItem mItem;

    private boolean mToastEnabled = true;

    private RelativeLayout mMainLayout;
    private LinearLayout mNoUrlActionLayout;

    private TextView mNoUrlActionView;

    /**
     * Holds the strength or leak dialog that is open. Its close and OK buttons route back to
     * onClick, which dismisses it.
     */
    private CustomDialog mCustomDialog;
    private CustomSnackbar mCustomSnackbar;
    /**
     * The activity's content root. Snackbars and the Monitor This Email popup are attached there,
     * outside this fragment's own layout.
     */
    private ViewGroup mViewGroup;

    // Divider
    private View mDividerView;

    // Monitor This Email
    private final int TYPE_EMAIL = 0;
    /**
     * Label row under the account field. It switches between a "monitored" state and a clickable
     * "monitor this email" link.
     */
    private View mMonitorThisEmailLayout;
    private ImageView mMonitorThisEmailImage;
    private TextView mMonitorThisEmailText;
    DWMUtils mDwmUtils;
    /**
     * Handle for the popup that is open. hideMonitorThisEmailPopup replaces it with whatever
     * DWMViews returns, so this field should not be cleared any other way.
     */
    private DwmMonitorThisEmailPopup mMonitorThisEmailPopup;

    // DWM features
    private DWMUtils.FeatureStatus mDWMMonitorStatus;
    /**
     * Read once in init. Later status changes are not seen here, except by the label click
     * handler, which reads the monitor status again.
     */
    private DWMUtils.FeatureStatus mDWMSearchStatus;
    private DWMUtils.FeatureStatus mDWMAlertStatus;

    // Compromised alert
    private View mCompromisedEmailPopup;
    private View mCompromisedPasswordPopup;
    /**
     * One handler instance serves both drawers, so they share one expanded flag.
     */
    private CompromizedPopupClickHandler mCompromisedClickHandler;

    // Final drawer bottom gap
    private View mDrawerBottomGap;

    /**
     * Stays null unless DWMHelper.showAlertFeature was set during init. While it is null, every
     * alert-based check returns false.
     */
    private AlertHistoryViewModel mAlertViewModel;
    /**
     * Stays null unless DWMHelper.showMonitorFeature was set during init.
     * handleMonitorThisEmailLabelUI then treats the quota as not full.
     */
    private MonitorDataViewModel mMonitorDataViewModel;

    /**
     * Written by checkIfDomainEmailLeaked. The edit screen receives the combination leaked &&
     * !mitigated.
     */
    private boolean mIsDomainEmailLeaked = false;
    private boolean mHasMitigatedEmailLeakByChangingPassword = false;
    /**
     * True until the first dismissProgressBar call. It makes only that first call wait the
     * requested delay.
     */
    private boolean mEnableView = true;
    /**
     * Background thread used only to build and attach the edit screen. It is started in init and
     * quit in onDestroy.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Computed in handleMonitorThisEmailLabelUI and read by handleMonitorThisEmailPopupUI. The
     * popup therefore depends on the label logic having run first for the same card.
     */
    private boolean mUnderValidCondition = false;
    /**
     * Set when the popup had to be deferred, or when a reload was requested. The next label pass
     * then also runs the popup logic.
     */
    private boolean mIsReload = false;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_password_details_form;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registers on the default EventBus, which onDestroy undoes. It also creates the view arrays
     * and loads the title and hint arrays. setUpView writes into these arrays and indexes mTitle,
     * so they must exist before it runs.
     */
    @Override
    public void init() {
        EventBus.getDefault().register(this);
        mItemViews = new SparseArray<>();
        mTextViews = new SparseArray<>();
        mEnlargePasswordViews = new SparseArray<>();
        mVisibleViews = new SparseArray<>();
        mCopyViews = new SparseArray<>();
        mToggles = new SparseBooleanArray();
        mTitle = getResources().getStringArray(R.array.fragment_detail_type_multi_pwd_title);
        mHint = getResources().getStringArray(R.array.fragment_detail_type_multi_pwd_hint);
        mToastEnabled = true;

        // Feature statuses are taken as a snapshot here and used for the life of the fragment.
        mDwmUtils = DWMUtils.getInstance(getContext());
        mDWMMonitorStatus = mDwmUtils.getFeatureStatus(DWMUtils.Feature.MONITOR);
        mDWMSearchStatus = mDwmUtils.getFeatureStatus(DWMUtils.Feature.SEARCH);
        mDWMAlertStatus = mDwmUtils.getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY);

        // The looper is available only after start(), so the Handler must be created after this
        // line.
        mThread = new HandlerThread("Edit-Password-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());

        // View models are fetched with the activity as scope, so they are shared with other
        // fragments of the same activity. The monitor repository is attached to the alert model
        // only when both features are enabled.
        if (DWMHelper.showAlertFeature) {
            mAlertViewModel = new ViewModelProvider(requireActivity()).get(AlertHistoryViewModel.class);
            mAlertViewModel.setAlertHistoryRepository(AlertHistoryRepository.getInstance(getActivity()));
            if (DWMHelper.showMonitorFeature) {
                mAlertViewModel.setMonitorRepository(MonitorDataRepository.getInstance(getActivity()));
            }
        }

        if (DWMHelper.showMonitorFeature) {
            mMonitorDataViewModel = new ViewModelProvider(requireActivity()).get(MonitorDataViewModel.class);
            mMonitorDataViewModel.initViewModel(requireContext());
        }
    }

    /**
     * The Monitor This Email popup waits for the entry animation to finish. If the card has not
     * arrived yet, this sets mIsReload. The label pass that showDetails runs later then shows the
     * popup instead.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mItem == null) {
            // The data is not ready yet; the Monitor This Email popup is triggered again after reload
            mIsReload = true;
            Log.info("The data of passcard is not ready. Skip this time and trigger again after UI ready.");
            return;
        }

        // Monitor This Email
        handleMonitorThisEmailPopupUI(mItem);
    }

    @Override
    protected boolean onBackPressed() {
        // The enlarged-password overlay sits in the activity content view, so it is closed here
        // before the base class pops this fragment.
        if (mEnlargePasswordView != null) {
            mEnlargePasswordView.dismiss(false);
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_snackbar_button:
                UBMTracker.getInstance(getActivity()).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.BYDETAILREPLAY, "");
                openBuy();
                break;
            case R.id.btn_back:
                // The back button posts PassCardEvent 3014 with no payload, the same event that
                // showPasswordList posts. Nothing is popped directly here.
                EventBus.getDefault().post(new PassCardEvent(3014, null));
                break;
            case R.id.btn_edit:
                Bundle bundle = new Bundle();
                bundle.putString("origin", "PasscardDetailPage");
                FcmAnalytics.logEvent("click_edit_passcard", bundle);
                openEditPasswordView(false);
                break;
            case R.id.detail_sign_in_text:
                // mIsTrialExpired and showPurchaseBarForTrialLicense come from BaseFragment. An
                // expired trial gets the purchase bar instead of sign-in. Otherwise the
                // presenter's getEditablePage answers through openWhichPage.
                if (mIsTrialExpired) {
                    showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                } else if (mPresenter != null) {
                    mPresenter.getEditablePage();
                }
                break;
            case R.id.strength_item_layout:
            case R.id.strength_view_detail:
            case R.id.content_pass_card:
                // The score uses all four password fields. Rows without a value were set to "" by
                // showDetails, so an empty row adds an empty string here, never an old value.
                int score = PassCardUtils.getPasswordStrengthScore(mTextViews.get(PagePosition.PASSWORD1.getPosition()).getText().toString(), mTextViews.get(PagePosition.PASSWORD2.getPosition()).getText()
                        .toString(), mTextViews.get(PagePosition.PASSWORD3.getPosition()).getText().toString(), mTextViews.get(PagePosition.PASSWORD4.getPosition()).getText()
                        .toString());
                showStrengthHintDialog(score);
                break;
            case R.id.btn_dialog_close:
            case R.id.btn_dialog_confirm:
                if (mCustomDialog != null) {
                    mCustomDialog.dismiss();
                }
                break;
            case R.id.monitor_email_close:
            case R.id.monitor_email_not_now:
                // "Not now" and close both hide the popup, and both add the account through
                // exceptionListAddEmail. The popup logic skips accounts found by
                // blockingListHasEmail.
                hideMonitorThisEmailPopup();
                if (mItem != null) {
                    Log.debug("[DWM][Monitor] Do not show popup for this email: " + mItem.account);
                    mDwmUtils.exceptionListAddEmail(mItem.account);
                }
                break;
            case R.id.no_url_action:
                // In local mode only the trial state matters. Otherwise a card whose editable is
                // not 1 leads to the purchase page. Editable cards open the editor with the soft
                // keyboard requested.
                if (AccountStatusHelper.isLocalMode(getContext())) {
                    if (mIsTrialExpired) {
                        showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                    } else {
                        openEditPasswordView(true);
                    }
                } else if (mItem.editable != 1) {
                    openBuy();
                } else {
                    openEditPasswordView(true);
                }
                break;
            case R.id.monitor_email_ok:
                Log.debug("[DWM][Monitor] clicked: Monitor This Email");
                if (mItem != null) {
                    // Starts the same verification activity as the label link, for the current
                    // card's account.
                    startEmailValidationFlow(mItem.account);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        // The popup is removed before teardown because it lives in the activity's content view.
        // BooleanEvent 5006 is posted only when a presenter had been set.
        hideMonitorThisEmailPopup();
        super.onDestroy();
        Log.debug("");
        if (mPresenter != null) {
            EventBus.getDefault().post(new BooleanEvent(5006, true));
        }
        EventBus.getDefault().unregister(this);

        // interrupt() followed by quit() stops the editor thread's looper. Runnables still queued
        // on mHandler are dropped.
        if (mThread != null) {
            mThread.interrupt();
            mThread.quit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent event) {
        // A DWMEvent of type 8001 carries an email in mValue. The label changes to "monitored" and
        // the success toast shows only when that email is now a monitored item.
        if (event.getType() == 8001) {
            String email = event.mValue;
            if (mDwmUtils.isMonitoredItem(email, TYPE_EMAIL)) {
                showThisEmailIsMonitoredLabel();
                hideMonitorThisEmailPopup();
                CommonViews.showToastMsg(mActivity, R.string.dwm_monitor_this_email_successful_message, Toast.LENGTH_SHORT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        switch (event.getType()) {
            case 3024:
                Log.debug("TYPE_UPDATE_DETAILS");
                // The update event is handled by clicking back, so it takes the same path as the
                // back button: post 3014.
                mBackButton.performClick();
                break;
            case 3025:
                Log.debug("TYPE_RELOAD_DETAILS");
                // For a reload, mIsReload makes the next label pass show the popup, and clearing
                // mToastEnabled stops the coach toast from repeating. The breach check here runs
                // against the card held before the presenter delivers new data.
                mIsReload = true;
                mToastEnabled = false;
                if (mPresenter != null) {
                    mPresenter.start();
                }
                if (mItem != null && !checkIfDomainEmailLeaked(mItem)) {
                    checkCompromisedPassword(mItem);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The snackbar is dismissed when the fragment pauses, and the reference is dropped.
        if (mCustomSnackbar != null) {
            mCustomSnackbar.dismiss();
            mCustomSnackbar = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mItem != null) {
            // Time is in seconds to match ARGUMENTS_LAST_MODIFIED_TIME. Example: with no argument,
            // 1,700,000,000,123 ms becomes 1,700,000,000.
            long current = System.currentTimeMillis() / 1000;
            long timestamp = current;
            if (getArguments() != null && getArguments().getLong(ARGUMENTS_LAST_MODIFIED_TIME) != 0) {
                timestamp = getArguments().getLong(ARGUMENTS_LAST_MODIFIED_TIME);
            }
            showLastModifiedLabel(timestamp);
        }

        ActiveUserTracker.sendActiveUserEvent(getActivity(), "Passcard");
        FcmAnalytics.logScreenView(getActivity(), "PasscardDetail");
    }

    /**
     * Answer to getEditablePage. In local mode it replays unless the trial expired. Otherwise
     * editable == 1 replays, and any other value shows the snackbar with isUpgrade false.
     */
    @Override
    public void openWhichPage(int editable, UserDataResponse.DataBean.PasscardBean passcard) {
        if (AccountStatusHelper.isLocalMode(getContext())) {
            if (mIsTrialExpired) {
                showPurchaseBarForTrialLicense(getActivity(), mPurchaseBarOwnerView);
            } else {
                replayPasscardItem(passcard);
            }
            return;
        }

        if (editable != 1) {
            showSnackBar(false);
        } else {
            replayPasscardItem(passcard);
        }
    }

    //Set up utilization's accessibilityLabel
    @Override
    public void setContentDescription() {
        // Assigns automation labels from the view arrays. It needs setUpView to have filled them,
        // or the lookups return null.
        Automation.setContentDescription(mBackButton, "btn_Password_Details_Back");
        Automation.setContentDescription(mActionBarTitle, "txt_Password_Details_Title");
        Automation.setContentDescription(mEditButton, "btn_Password_Details_Edit");
        Automation.setContentDescription(mDomainImage, "img_Password_Details_Icon");
        Automation.setContentDescription(mDisplayNameView, "txt_Password_Details_Passcard_Title");
        Automation.setContentDescription(mStrengthImage, "img_Password_Details_strength");
        Automation.setContentDescription(mStrengthText, "txt_Password_Details_strength");
        Automation.setContentDescription(mViewDetailButton, "btn_Password_Details_strength_hint");
        Automation.setContentDescription(mTextViews.get(PagePosition.ACCOUNT.getPosition()), "txt_Password_Details_Account_name");
        Automation.setContentDescription(mCopyViews.get(PagePosition.ACCOUNT.getPosition()), "btn_Password_Details_Account_copy");
        Automation.setContentDescription(mItemViews.get(PagePosition.PASSWORD1.getPosition()), "txt_Password_Details_Password_Title");
        Automation.setContentDescription(mTextViews.get(PagePosition.PASSWORD1.getPosition()), "txt_Password_Details_Password");
        Automation.setContentDescription(mTextViews.get(PagePosition.PASSWORD2.getPosition()), "txt_Password_Details_Password2");
        Automation.setContentDescription(mTextViews.get(PagePosition.PASSWORD3.getPosition()), "txt_Password_Details_Password3");
        Automation.setContentDescription(mTextViews.get(PagePosition.PASSWORD4.getPosition()), "txt_Password_Details_Password4");
        Automation.setContentDescription(mVisibleViews.get(PagePosition.PASSWORD1.getPosition()), "btn_Password_Details_Password_show");
        Automation.setContentDescription(mVisibleViews.get(PagePosition.PASSWORD2.getPosition()), "btn_Password_Details_Password2_show");
        Automation.setContentDescription(mVisibleViews.get(PagePosition.PASSWORD3.getPosition()), "btn_Password_Details_Password3_show");
        Automation.setContentDescription(mVisibleViews.get(PagePosition.PASSWORD4.getPosition()), "btn_Password_Details_Password4_show");
        Automation.setContentDescription(mCopyViews.get(PagePosition.PASSWORD1.getPosition()), "btn_Password_Details_Password_copy");
        Automation.setContentDescription(mCopyViews.get(PagePosition.PASSWORD2.getPosition()), "btn_Password_Details_Password2_copy");
        Automation.setContentDescription(mCopyViews.get(PagePosition.PASSWORD3.getPosition()), "btn_Password_Details_Password3_copy");
        Automation.setContentDescription(mCopyViews.get(PagePosition.PASSWORD4.getPosition()), "btn_Password_Details_Password4_copy");
        Automation.setContentDescription(mTextViews.get(PagePosition.WEBSITEL.getPosition()), "txt_Password_Details_Website");
        Automation.setContentDescription(mRootView, R.id.detail_sign_in_text, "btn_Password_Details_Website_Sign_in");
        Automation.setContentDescription(mFolderView, "txt_Password_Details_Folder_name");
        Automation.setContentDescription(mTextViews.get(PagePosition.NOTE.getPosition()), "txt_Password_Details_Note");
        Automation.setContentDescription(mCopyViews.get(PagePosition.NOTE.getPosition()), "btn_Password_Details_Note_copy");
        Automation.setContentDescription(mRootView, R.id.last_modified_time, "txt_Password_Details_Last_update_time");
    }

    @Override
    public void setUpAdapter() {
        // Starting the presenter is what eventually calls showDetails. The progress bar shown in
        // setUpView stays up until then.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void setUpEvent() {
        // Listeners go on views found in setUpView, so this must run after it.
        mDisplayNameLayout.setOnClickListener(this);
        mDisplayNameView.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mViewDetailButton.setOnClickListener(this);
        mSignInView.setOnClickListener(this);
        mNoUrlActionView.setOnClickListener(this);

        // Positions 2 through 5 are the four password rows. Each has an eye button and an enlarge
        // button.
        for (int type = PagePosition.PASSWORD1.getPosition(); type <= PagePosition.PASSWORD4.getPosition(); type++) {
            mVisibleViews.get(type).setOnClickListener(new OnVisibleClickListener(type));
            mEnlargePasswordViews.get(type).setOnClickListener(new OnEnlargePasswordClickListener(type));
        }
        // This loop walks positions 1 through 7. Position 6, the website, has no copy button and
        // is skipped by the null check.
        for (int type = PagePosition.ACCOUNT.getPosition(); type <= PagePosition.NOTE.getPosition(); type++) {
            if (mCopyViews.get(type) != null) {
                mCopyViews.get(type).setOnClickListener(new OnCopyClickListener(type));
            }
        }
    }

    @Override
    public void setUpView(View view) {
        // tc is inherited from BaseFragment and records a page view for this screen.
        tc("passcard_detail", "PageView");

        mActionBarTitle = $(R.id.back_delete_actionbar_title);
        mActionBarTitle.setText(getString(R.string.fragment_detail_title));
        mProgressBar = $(R.id.marker_progress);
        // The progress bar stays visible until dismissProgressBar hides it after the card loads.
        showProgressBar();

        mViewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mMainLayout = (RelativeLayout) $(R.id.main_layout);

        mNoUrlActionLayout = (LinearLayout) $(R.id.no_url_action_layout);
        mDividerView = $(R.id.divider);
        mEditButton = $(R.id.btn_edit);
        mBackButton = $(R.id.btn_back);
        mViewDetailButton = $(R.id.strength_view_detail);
        View dispNameView = $(R.id.item_displayName);
        View usernameView = $(R.id.item_account);
        mItemViews.put(PagePosition.PASSWORD1.getPosition(), $(R.id.item_password));
        mItemViews.put(PagePosition.PASSWORD2.getPosition(), $(R.id.item_password2));
        mItemViews.put(PagePosition.PASSWORD3.getPosition(), $(R.id.item_password3));
        mItemViews.put(PagePosition.PASSWORD4.getPosition(), $(R.id.item_password4));
        mItemViews.put(PagePosition.WEBSITEL.getPosition(), $(R.id.item_website));
        mItemViews.put(PagePosition.NOTE.getPosition(), $(R.id.item_memo));
        mItemViews.put(PagePosition.FOLDER.getPosition(), $(R.id.item_folder));

        // The folder row's chevron is found here and always hidden in showDetails, so the folder
        // row shows no chevron.
        mFolderIndicatorImage = $(mItemViews.get(PagePosition.FOLDER.getPosition()), R.id.image_into);
        mNoUrlActionView = $(R.id.no_url_action);

        mDisplayNameLayout = $(dispNameView, R.id.strength_item_layout);
        mDisplayNameView = $(dispNameView, R.id.content_pass_card);
        mDomainImage = $(dispNameView, R.id.domain_img);
        mDomainText = $(dispNameView, R.id.domain_text);
        mStrengthText = $(dispNameView, R.id.hint_pass_card);
        mStrengthImage = $(dispNameView, R.id.strength_img);
        mSignInView = $(mItemViews.get(PagePosition.WEBSITEL.getPosition()), R.id.detail_sign_in_text);
        // With an expired trial, both sign-in entry points are hidden from the start.
        if (mIsTrialExpired) {
            off(mSignInView);
            off(mNoUrlActionLayout);
        }

        mEnlargePasswordViews.put(PagePosition.PASSWORD1.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD1.getPosition()), R.id.btn_detail_large_password));
        mEnlargePasswordViews.put(PagePosition.PASSWORD2.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.btn_detail_large_password));
        mEnlargePasswordViews.put(PagePosition.PASSWORD3.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.btn_detail_large_password));
        mEnlargePasswordViews.put(PagePosition.PASSWORD4.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.btn_detail_large_password));
        // Enlarge buttons start hidden and appear only while a password is revealed.
        mEnlargePasswordViews.get(PagePosition.PASSWORD1.getPosition()).setVisibility(View.GONE);
        mEnlargePasswordViews.get(PagePosition.PASSWORD2.getPosition()).setVisibility(View.GONE);
        mEnlargePasswordViews.get(PagePosition.PASSWORD3.getPosition()).setVisibility(View.GONE);
        mEnlargePasswordViews.get(PagePosition.PASSWORD4.getPosition()).setVisibility(View.GONE);

        mVisibleViews.put(PagePosition.PASSWORD1.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD1.getPosition()), R.id.btn_detail_visible));
        mVisibleViews.put(PagePosition.PASSWORD2.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.btn_detail_visible));
        mVisibleViews.put(PagePosition.PASSWORD3.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.btn_detail_visible));
        mVisibleViews.put(PagePosition.PASSWORD4.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.btn_detail_visible));

        mVisibleViews.get(PagePosition.PASSWORD1.getPosition()).setVisibility(View.VISIBLE);
        mVisibleViews.get(PagePosition.PASSWORD2.getPosition()).setVisibility(View.VISIBLE);
        mVisibleViews.get(PagePosition.PASSWORD3.getPosition()).setVisibility(View.VISIBLE);
        mVisibleViews.get(PagePosition.PASSWORD4.getPosition()).setVisibility(View.VISIBLE);

        // The account copy button lives in the local usernameView, not in mItemViews.
        mCopyViews.put(PagePosition.ACCOUNT.getPosition(), (ImageButton) $(usernameView, R.id.btn_detail_copy));
        mCopyViews.put(PagePosition.PASSWORD1.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD1.getPosition()), R.id.btn_detail_copy));
        mCopyViews.put(PagePosition.PASSWORD2.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.btn_detail_copy));
        mCopyViews.put(PagePosition.PASSWORD3.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.btn_detail_copy));
        mCopyViews.put(PagePosition.PASSWORD4.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.btn_detail_copy));
        mCopyViews.put(PagePosition.NOTE.getPosition(), (ImageButton) $(mItemViews.get(PagePosition.NOTE.getPosition()), R.id.btn_detail_copy));

        ((TextView) $(usernameView, R.id.title_pass_card)).setText(mTitle[PagePosition.ACCOUNT.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.PASSWORD1.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.PASSWORD1.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.PASSWORD2.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.PASSWORD3.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.PASSWORD4.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.WEBSITEL.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.WEBSITEL.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.NOTE.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.NOTE.getPosition()]);
        ((TextView) $(mItemViews.get(PagePosition.FOLDER.getPosition()), R.id.title_pass_card)).setText(mTitle[PagePosition.FOLDER.getPosition()]);

        // The literal keys 1 through 7 equal the ACCOUNT through NOTE values. This is what lets
        // later PagePosition-based lookups find these fields.
        mTextViews.put(1, (CustomEditText) $(usernameView, R.id.content_pass_card_text));
        mTextViews.put(2, (CustomEditText) $(mItemViews.get(PagePosition.PASSWORD1.getPosition()), R.id.content_pass_card_text));
        mTextViews.put(3, (CustomEditText) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.content_pass_card_text));
        mTextViews.put(4, (CustomEditText) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.content_pass_card_text));
        mTextViews.put(5, (CustomEditText) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.content_pass_card_text));
        mTextViews.put(6, (CustomEditText) $(mItemViews.get(PagePosition.WEBSITEL.getPosition()), R.id.content_pass_card_text));
        mTextViews.put(7, (CustomEditText) $(mItemViews.get(PagePosition.NOTE.getPosition()), R.id.content_pass_card_text));
        mFolderView = $(mItemViews.get(PagePosition.FOLDER.getPosition()), R.id.content_pass_card_text);
        // Only the note field may wrap to any number of lines. The other fields keep the layout's
        // limit.
        mTextViews.get(7).setMaxLines(Integer.MAX_VALUE);

        // Each field gets its own id after lookup, because the rows reuse one layout. After this,
        // finding them by content_pass_card_text no longer works, so code must go through
        // mTextViews.
        mTextViews.get(1).setId(R.id.passcard_item_displayName);
        mTextViews.get(2).setId(R.id.passcard_item_password_1);
        mTextViews.get(3).setId(R.id.passcard_item_password_2);
        mTextViews.get(4).setId(R.id.passcard_item_password_3);
        mTextViews.get(5).setId(R.id.passcard_item_password_4);
        mTextViews.get(6).setId(R.id.passcard_item_website);
        mTextViews.get(7).setId(R.id.passcard_item_memo);

        // The monitor label views sit inside the account row.
        mMonitorThisEmailLayout = $(usernameView, R.id.dwm_monitor_this_email_layout);
        mMonitorThisEmailImage = $(usernameView, R.id.dwm_monitor_this_email_image);
        mMonitorThisEmailText = $(usernameView, R.id.dwm_monitor_this_email_text);

        // Compromised alert
        mCompromisedClickHandler = new CompromizedPopupClickHandler(this);
        // Both the expander icon and the title of each drawer toggle expansion through the shared
        // handler. A drawer missing from the layout is skipped.
        mCompromisedPasswordPopup = $(R.id.compromized_password_drawer);
        if (mCompromisedPasswordPopup != null) {
            ImageView expanderImage = mCompromisedPasswordPopup.findViewById(R.id.image_expander);
            if (expanderImage != null) {
                expanderImage.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        mCompromisedClickHandler.onClickExpandButton(view, mCompromisedPasswordPopup);
                    }
                });
            }
            TextView popupTextTitle = mCompromisedPasswordPopup.findViewById(R.id.text_title);
            if (popupTextTitle != null) {
                popupTextTitle.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        mCompromisedClickHandler.onClickExpandButton(view, mCompromisedPasswordPopup);
                    }
                });
            }
        }
        mCompromisedEmailPopup = $(R.id.compromized_email_drawer);
        if (mCompromisedEmailPopup != null) {
            ImageView expanderImage = mCompromisedEmailPopup.findViewById(R.id.image_expander);
            if (expanderImage != null) {
                expanderImage.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        mCompromisedClickHandler.onClickExpandButton(view, mCompromisedEmailPopup);
                    }
                });
            }
            TextView popupTextTitle = mCompromisedEmailPopup.findViewById(R.id.text_title);
            if (popupTextTitle != null) {
                popupTextTitle.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        mCompromisedClickHandler.onClickExpandButton(view, mCompromisedEmailPopup);
                    }
                });
            }
        }
        // One bottom gap is shared by both drawers. It is shown whenever either drawer is visible.
        mDrawerBottomGap = $(R.id.drawer_bottom_gap);
    }

    @Override
    public Resources getResource() {
        return getResources();
    }

    @Override
    public boolean isActive() {
        // Lets the presenter check whether the fragment is attached before calling back.
        return isAdded();
    }

    @Override
    public void showDetails(@NonNull PasswordItem item) {
        mItem = item;
        if (item == null) {
            mItem = new PasswordItem();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment can detach before the runnable runs. Touching views or resources
                // then would fail.
                if (!isAdded()) {
                    return;
                }

                String memo = item.memo;
                String folderName = item.folderName;
                int folderId = item.folderId;
                // For the demo card, an empty memo gets a default text. A folderId of 0 is
                // replaced with -1 together with a default name, so the folder row, which hides on
                // 0, becomes visible.
                if (checkIsDemoPassard(item.url)) {
                    showToast(getString(R.string.demo_passcard_desc_toast));
                    if (TextUtils.isEmpty(memo)) {
                        memo = getString(R.string.demo_passcard_memo);
                    }
                    if (folderId == 0) {
                        folderName = getString(R.string.demo_passcard_folder_name);
                        folderId = -1;
                    }
                }

                // The span reacts to nothing on click. Clicks on these texts reach onClick through
                // the listeners set in setUpEvent. Both spans cover the whole string.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                    }
                };

                // Editable cards (editable == 1) get the full wording and others the lite wording.
                // Local mode always uses the full wording.
                String noUrlActionStr = getString(mItem.editable == 1 ? (R.string.password_detail_no_url_action_full) :
                        (R.string.password_detail_no_url_action_lite));

                if (AccountStatusHelper.isLocalMode(getContext())) {
                    noUrlActionStr = getString(R.string.password_detail_no_url_action_full);
                }
                SpannableString noUrlActionContentSpan = new SpannableString(noUrlActionStr);
                noUrlActionContentSpan.setSpan(clickSpan, 0, noUrlActionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noUrlActionContentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, noUrlActionStr.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNoUrlActionView.setText(noUrlActionContentSpan);

                String signInStr = getString(R.string.button_tag_signin);
                SpannableString signInContentSpan = new SpannableString(signInStr);
                signInContentSpan.setSpan(clickSpan, 0, signInStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                signInContentSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, signInStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSignInView.setText(signInContentSpan);


                mDomainImage.setImageResource(PassCardUtils.getIconStyleResource(item.style));
                // The domain text shows only when checkDomainFormat accepts it. The first letter
                // is upper-cased for display.
                mDomainText.setText(PassCardUtils.checkDomainFormat(item.domain) ? PassCardUtils.get1stUpperCaseString(item.domain) : "");
                mDisplayNameView.setText(item.displayName);

                // For a no-URL card, the website row is hidden and the no-URL action row is shown.
                // The two rows switch together.
                mItemViews.get(PagePosition.WEBSITEL.getPosition()).setVisibility(PassCardUtils.isNoUrl(item) ? View.GONE : View.VISIBLE);

                mItemViews.get(PagePosition.FOLDER.getPosition()).setVisibility(folderId == 0 ? View.GONE : View.VISIBLE);

                mItemViews.get(PagePosition.NOTE.getPosition()).setVisibility(TextUtils.isEmpty(memo) ? View.GONE : View.VISIBLE);

                // The divider appears when at least one of the website, folder or note rows is
                // visible. Example: no URL, folder 0 and empty memo hide all three, and the
                // divider with them.
                mDividerView.setVisibility((mItemViews.get(PagePosition.WEBSITEL.getPosition()).getVisibility() == View.VISIBLE ||
                        mItemViews.get(PagePosition.FOLDER.getPosition()).getVisibility() == View.VISIBLE ||
                        mItemViews.get(PagePosition.NOTE.getPosition()).getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

                mFolderIndicatorImage.setVisibility(View.GONE);

                mNoUrlActionLayout.setVisibility(PassCardUtils.isNoUrl(item) ? View.VISIBLE : View.GONE);

                mTextViews.get(PagePosition.WEBSITEL.getPosition()).setText(item.domain);
                mTextViews.get(PagePosition.ACCOUNT.getPosition()).setText(item.account);
                mTextViews.get(PagePosition.PASSWORD1.getPosition()).setText(item.value);
                // Each showDetails resets password 1 to masked: the input type for its position,
                // the normal eye icon, a hidden enlarge button and a false toggle. Any reveal is
                // lost on reload.
                mTextViews.get(PagePosition.PASSWORD1.getPosition()).setInputType(PassCardUtils.inputType(PagePosition.PASSWORD1.getPosition()));
                mTextViews.get(PagePosition.PASSWORD1.getPosition()).setTypeface(Typeface.DEFAULT);
                mVisibleViews.get(PagePosition.PASSWORD1.getPosition()).setImageResource(R.drawable.btn_list_tool_eye_normal);
                mEnlargePasswordViews.get(PagePosition.PASSWORD1.getPosition()).setVisibility(View.GONE);

                mToggles.put(PagePosition.PASSWORD1.getPosition(), false);

                // Rows 2 through 4 appear only when their value is non-empty. Otherwise the row is
                // hidden and its text cleared, so the strength score and copy actions never see a
                // previous card's value.
                if (!TextUtils.isEmpty(item.value2)) {
                    ((TextView) $(mItemViews.get(PagePosition.PASSWORD2.getPosition()), R.id.title_pass_card)).setText(getString(R.string.fragment_template_password2_title));
                    mItemViews.get(PagePosition.PASSWORD2.getPosition()).setVisibility(View.VISIBLE);
                    mTextViews.get(PagePosition.PASSWORD2.getPosition()).setText(item.value2);
                    mTextViews.get(PagePosition.PASSWORD2.getPosition()).setInputType(PassCardUtils.inputType(PagePosition.PASSWORD2.getPosition()));
                    mTextViews.get(PagePosition.PASSWORD2.getPosition()).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(PagePosition.PASSWORD2.getPosition()).setImageResource(R.drawable.btn_list_tool_eye_normal);
                    mEnlargePasswordViews.get(PagePosition.PASSWORD2.getPosition()).setVisibility(View.GONE);

                    mToggles.put(PagePosition.PASSWORD2.getPosition(), false);
                } else {
                    mItemViews.get(PagePosition.PASSWORD2.getPosition()).setVisibility(View.GONE);
                    mTextViews.get(PagePosition.PASSWORD2.getPosition()).setText("");
                }
                if (!TextUtils.isEmpty(item.value3)) {
                    ((TextView) $(mItemViews.get(PagePosition.PASSWORD3.getPosition()), R.id.title_pass_card)).setText(getString(R.string.fragment_template_password3_title));
                    mItemViews.get(PagePosition.PASSWORD3.getPosition()).setVisibility(View.VISIBLE);
                    mTextViews.get(PagePosition.PASSWORD3.getPosition()).setText(item.value3);
                    mTextViews.get(PagePosition.PASSWORD3.getPosition()).setInputType(PassCardUtils.inputType(PagePosition.PASSWORD3.getPosition()));
                    mTextViews.get(PagePosition.PASSWORD3.getPosition()).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(PagePosition.PASSWORD3.getPosition()).setImageResource(R.drawable.btn_list_tool_eye_normal);
                    mEnlargePasswordViews.get(PagePosition.PASSWORD3.getPosition()).setVisibility(View.GONE);

                    mToggles.put(PagePosition.PASSWORD3.getPosition(), false);
                } else {
                    mItemViews.get(PagePosition.PASSWORD3.getPosition()).setVisibility(View.GONE);
                    mTextViews.get(PagePosition.PASSWORD3.getPosition()).setText("");
                }
                if (!TextUtils.isEmpty(item.value4)) {
                    ((TextView) $(mItemViews.get(PagePosition.PASSWORD4.getPosition()), R.id.title_pass_card)).setText(getString(R.string.fragment_template_password4_title));
                    mItemViews.get(PagePosition.PASSWORD4.getPosition()).setVisibility(View.VISIBLE);
                    mTextViews.get(PagePosition.PASSWORD4.getPosition()).setText(item.value4);
                    mTextViews.get(PagePosition.PASSWORD4.getPosition()).setInputType(PassCardUtils.inputType(PagePosition.PASSWORD4.getPosition()));
                    mTextViews.get(PagePosition.PASSWORD4.getPosition()).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(PagePosition.PASSWORD4.getPosition()).setImageResource(R.drawable.btn_list_tool_eye_normal);
                    mEnlargePasswordViews.get(PagePosition.PASSWORD4.getPosition()).setVisibility(View.GONE);

                    mToggles.put(PagePosition.PASSWORD4.getPosition(), false);
                } else {
                    mItemViews.get(PagePosition.PASSWORD4.getPosition()).setVisibility(View.GONE);
                    mTextViews.get(PagePosition.PASSWORD4.getPosition()).setText("");
                }

                // Only values whose type passes checkTypeIsPassword count toward strength. Any
                // other field is passed as "".
                setUpStrengthItem(item, PassCardUtils.checkTypeIsPassword(item.type) ? item.value : "",
                        PassCardUtils.checkTypeIsPassword(item.type2) ? item.value2 : "",
                        PassCardUtils.checkTypeIsPassword(item.type3) ? item.value3 : "", PassCardUtils.checkTypeIsPassword(item.type4) ? item.value4 : "");

                // An empty memo shows the gray hint. That row is also hidden by the check above.
                mTextViews.get(PagePosition.NOTE.getPosition()).setTextColor(getColor(TextUtils.isEmpty(memo) ? R.color.gray : R.color.gray_black));
                mTextViews.get(PagePosition.NOTE.getPosition()).setText(TextUtils.isEmpty(memo) ? mHint[PagePosition.NOTE.getPosition()] : memo);
                mFolderView.setText(TextUtils.isEmpty(folderName) ? mHint[PagePosition.FOLDER.getPosition()] : folderName);

                Log.debug("[ToastEnabled] " + mToastEnabled);
                // The toast needs both the argument and mToastEnabled. A reload clears the flag,
                // so it can show only on the first display.
                if (getArguments() != null && getArguments().getBoolean(ARGUMENTS_WITH_TOAST) && mToastEnabled) {
                    showToast(getString(R.string.coach_popup_no_url_toast));
                }

                long current = System.currentTimeMillis() / 1000;
                long timestamp = current;
                if (getArguments() != null && getArguments().getLong(ARGUMENTS_LAST_MODIFIED_TIME) != 0) {
                    timestamp = getArguments().getLong(ARGUMENTS_LAST_MODIFIED_TIME);
                }
                showLastModifiedLabel(timestamp);

                // Let demo passcard show replay site hint.
                if (TextUtils.equals(item.location, "https://demosite.feedback.example")) {
                    // When the card's location equals the fixed demo-site address in the
                    // condition, a long hint toast about replaying it is shown.
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.detail_passcard_demo_website_hint),
                            Toast.LENGTH_LONG).show();
                }

                // Removing the key listener from fields 1 through 7 stops keyboard input, so the
                // fields work as display-only.
                for(int pos = PagePosition.ACCOUNT.getPosition(); pos <= PagePosition.NOTE.getPosition(); ++pos) {
                    if (mTextViews.get(pos) != null) {
                        mTextViews.get(pos).setKeyListener(null);
                    }
                }

                // Monitor this email
                handleMonitorThisEmailLabelUI(mItem);

                // Alert
                if (!checkIfDomainEmailLeaked(item)) {
                    // The password drawer is checked only when the email drawer was not shown, so
                    // at most one drawer is visible.
                    checkCompromisedPassword(item);
                }

            }
        });
        // Called outside the runnable. On the first call the bar hides after 500 ms, and on later
        // calls without delay.
        dismissProgressBar(500);
    }

    @Override
    public void showPasswordList() {
        Log.debug("");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returning to the list uses the same event 3014 that the back button posts.
                EventBus.getDefault().post(new PassCardEvent(3014, null));
            }
        });
    }

    /**
     * The details screen takes no action on these contract callbacks.
     */
    @Override
    public void showPasswordItemUpdated(@NonNull int action, @Nullable String itemId) {
    }

    @Override
    public void showMemoItemUpdated(@NonNull String itemId) {
    }

    @Override
    public void showFolderItemUpdated(@NonNull String itemId) {
    }

    @Override
    public void showFolderView(@NonNull FolderListResponseBean folderResponseBean, int folderId) {
    }

    @Override
    protected void dismissProgressBar(int duration) {
        Log.debug("");
        Handler postDelayHandler = new Handler();
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (mProgressBar != null && mProgressBar.isShown()) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, mEnableView ? duration : 0);
        mEnableView = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    @Override
    public void setPresenter(PasswordDetailsContract.Presenter presenter) {
        // Gson's internal checkNotNull throws NullPointerException on a null presenter, so a null
        // can never be stored here.
        this.mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    private void replayPasscardItem(UserDataResponse.DataBean.PasscardBean passcard) {
        // Records replay analytics. The Firebase sign-in event is sent only for editable == 1.
        GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidPasswordUtilization", "act_replay", "ViaDetails");
        tc("passcard_detail", "replay");
        if (checkIsDemoPassard(passcard.getLocation())) {
            tc("passcard_detail", "replay_demo");
        }

        if (passcard.getEditable() == 1) { // if is signin-able website
            Bundle bundle = new Bundle();
            bundle.putString("origin", "PasscardDetail");
            FcmAnalytics.logEvent("click_passcard_signin", bundle);
        }

        UBMTracker.getInstance(getActivity()).recordActionEvent("OpenWebsiteAndSignIn", UBMProperty.actionSource.PWDETAILS, "");

        // The account is decrypted only when needed. It is paired with the location as a JSON memo
        // handed to the browser. The replay URL is built from the card id and the URL derived from
        // location and attrEnc.
        String account = passcard.isAccountDecrypted()? passcard.getAccount(): CommonUtils.decryptString(getActivity(), passcard.getAccount());
        String memo = new Gson().toJson(new CspMemoItem(account, passcard.getLocation()));
        String replayUrl = PassCardUtils.getReplayUrl(passcard.getID(), BaseCreator.getUrlFromLocation(getActivity(), passcard.getLocation(), passcard.getAttrEnc()));
        CommonUtils.openNativeBrowser(false, getActivity(), replayUrl, memo);
        // After the browser opens, PassCardEvent 3026 is posted with this card as payload.
        EventBus.getDefault().post(new PassCardEvent(3026, passcard));
    }

    private void showSnackBar(boolean isUpgrade) {
        if (getActivity() != null) {
            mCustomSnackbar = CommonUtils.showSnackBar(getActivity(), mViewGroup, mMainLayout, mCustomSnackbar, this, true, 5000, isUpgrade, false, false, false);
        }
    }

    private void openBuy() {
        CommonUtils.startPurchasePage(getActivity());
    }

    /**
     * Both checks stop a second editor from being added while the first is visible or still
     * attached.
     */
    private void openEditPasswordView(boolean showSoftInput) {
        if (mEditFragment != null && mEditFragment.isVisible()) {
            return;
        }
        if (mEditFragment != null && mEditFragment.isAdded()) {
            return;
        }
        // The popup is removed first because the editor opens on top of this screen.
        hideMonitorThisEmailPopup();
        // The editor is built and its transaction committed on mHandler's background thread, not
        // on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String punyCodeCheck = "";
                if (mItem != null && !TextUtils.isEmpty(mItem.url) && mItem.url.startsWith("http://" + "xn--")) {
                    punyCodeCheck = mItem.url;
                }
                // The leak flag given to the editor is true only when the email leaked and was not
                // mitigated by a password change.
                mEditFragment = new EditPasswordTypeFragment.Builder().setIcon(-1).setPunyCodeCheck(punyCodeCheck)
                        .setItem(mItem).setEmailLeaked(mIsDomainEmailLeaked && !mHasMitigatedEmailLeakByChangingPassword)
                        .enableFocusState(showSoftInput).build();
                CustomFragmentManager.getInstance(getFragmentManager()).beginTransaction().add(R.id.main_view, mEditFragment)
                        .addToBackStack(mEditFragment).commitAllowingStateLoss();

                PassCardRemoteSource remoteData = PassCardRemoteSource.getInstance(getActivity());
                remoteData.tellDomainEmailLeaked(mIsDomainEmailLeaked && !mHasMitigatedEmailLeakByChangingPassword);
                // The presenter is built with the remote source and the editor. The instance is
                // not kept here.
                new AddNEditPasswordPresenter(remoteData, mEditFragment);
            }
        });
    }

    /**
     * A leaked or unsafe password gets the leak message, naming the domain when one is known.
     * Otherwise the dialog shows the strength string for the score.
     */
    private void showStrengthHintDialog(int score) {
        if (mItem != null && (isPasswordLeaked(mItem) || isUnsafePassword(mItem))) {
            String title = TextUtils.isEmpty(mItem.domain) ? getString(R.string.pwd_strength_leaked_desc_no_domain) : getString(R.string.pwd_strength_leaked_desc, mItem.domain);
            mCustomDialog = new CustomDialog.Builder(getActivity()).setTitle(title).setCloseButton(this)
                    .setPositiveButton(getString(R.string.common_ok), this).build();
        } else {
            mCustomDialog = new CustomDialog.Builder(getActivity()).setTitle(PassCardUtils.getStrengthString(getActivity(), score)).setCloseButton(this)
                    .setPositiveButton(getString(R.string.common_ok), this).build();
        }
        mCustomDialog.show();
    }

    /**
     * timestamp is in seconds. The formatter's list must hold the date at index 0 and the time at
     * index 1, which fill the label's format. A null list hides the label. A NullPointerException
     * while formatting is printed and the old text stays.
     */
    private void showLastModifiedLabel(long timestamp) {
        List<String> formattedTimeStr = mDwmUtils.convertDateTimeStringsFromSecondWithLocale(timestamp, CommonUtils.getDispLocale(mActivity), TimeZone.getDefault());
        mLastModifiedTimeText = $(R.id.last_modified_time);
        if (formattedTimeStr == null) {
            Log.error("[DWM] showLastModifiedLabel: formattedTimeStr==null");
            // hide this text view
            mLastModifiedTimeText.setVisibility(View.GONE);
            return;
        }

        try {
            String dateTime = String.format(getActivity().getResources().getString(R.string.password_detail_last_modified_label), formattedTimeStr.get(0), formattedTimeStr.get(1));
            mLastModifiedTimeText.setText(dateTime);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private int getUnverifiedMailSize() {
        // Count of emails that are registered but still unverified.
        return DWMUtils.getInstance(mActivity).unverifiedEmailGet().getEmails().size();
    }

    /**
     * Reports full when the monitor feature is off or when data is missing. Unverified emails are
     * not counted toward the quota. Example: 5 items with 2 unverified and quota 5 gives 3 < 5, so
     * not full.
     */
    private boolean isMonitoredEmailFull() {
        if (!DWMHelper.showMonitorFeature) {
            return true;
        }
        int unverifiedMailSize = getUnverifiedMailSize();
        List<MonitorItem> monitorItems = mMonitorDataViewModel.getItemsOfTypeId(TYPE_EMAIL).getValue();
        MonitorType monitorType = mMonitorDataViewModel.getTypeById(TYPE_EMAIL).getValue();
        if (monitorItems != null && monitorType != null && monitorItems.size() - unverifiedMailSize < monitorType.getQuota()) {
            return false;
        }
        return true;
    }

    /**
     * Decides the label under the account in this order: feature hidden, already monitored,
     * unverified, then valid-and-under-quota. Only HIDE stops the flow. DISABLE continues, and the
     * label click then leads to the purchase page.
     */
    private void handleMonitorThisEmailLabelUI(@NonNull PasswordItem item) {
        if (item == null) {
            Log.error("[DWM][Monitor] handleMonitorThisEmailUI: parameter item==null.");
            return;
        }
        if (mDWMMonitorStatus == DWMUtils.FeatureStatus.HIDE) {
            Log.info("[DWM][Monitor] handleMonitorThisEmailUI: Hide Monitor feature");
            hideMonitorThisEmailLabel();
            hideMonitorThisEmailPopup();
            return;
        } else if (mDWMMonitorStatus == DWMUtils.FeatureStatus.DISABLE) {
            Log.info("[DWM][Monitor] handleMonitorThisEmailUI: Disable Monitor feature");
        }
        if (mDwmUtils.isMonitoredItem(item.account, TYPE_EMAIL)) {
            showThisEmailIsMonitoredLabel();
            return;
        }
        // For an unverified email, showThisEmailIsUnverifiedLabel checks the quota without
        // counting unverified emails.
        if (mDwmUtils.unverifiedEmailContain(item.account)) {
            showThisEmailIsUnverifiedLabel();
            return;
        }
        // Here the quota is full when the count of items is at least the quota. Example: 3 items
        // with quota 3 is full. A valid email over quota leaves the label as it was.
        boolean isValidEmail = mDwmUtils.isValidItemValue(item.account, TYPE_EMAIL);
        boolean monitorFull = false;
        if (null != mMonitorDataViewModel) {
            MonitorType monitorType = mMonitorDataViewModel.getTypeById(TYPE_EMAIL).getValue();
            List<MonitorItem> monitorItemList = mMonitorDataViewModel.getItemsOfTypeId(TYPE_EMAIL).getValue();
            monitorFull = monitorItemList != null && monitorType != null && monitorItemList.size() >= monitorType.getQuota();
        }
        // The flag stored here is the gate that handleMonitorThisEmailPopupUI reads next.
        mUnderValidCondition = isValidEmail && !monitorFull;
        if (mUnderValidCondition) {
            showMonitorThisEmailLabel();
        } else if (!isValidEmail) {
            // invalid email address
            hideMonitorThisEmailLabel();
        }
        // The popup runs from here only after a reload or a deferred animation end. Otherwise
        // onAnimationEnd triggers it.
        if (mIsReload) {
            handleMonitorThisEmailPopupUI(item);
        }

        if (!isValidEmail) {
            Log.debug("[DWM][Monitor] This is an invalid email account.");
        }
        if (monitorFull) {
            Log.debug("[DWM][Monitor] More than email quota.");
        }
    }

    /**
     * Never shows the popup for an account that is monitored, unverified, on the blocking list, or
     * that failed the label conditions.
     */
    private void handleMonitorThisEmailPopupUI(@NonNull PasswordItem item) {
        if (mDwmUtils.isMonitoredItem(item.account, TYPE_EMAIL)) {
            return;
        }
        if (mDwmUtils.unverifiedEmailContain(item.account)) {
            return;
        }
        boolean inException = mDwmUtils.blockingListHasEmail(mItem.account);
        if (!mUnderValidCondition || inException) {
            if (inException) {
                Log.debug("[DWM][Monitor] This email is in exception list: " + item.account);
            }
            hideMonitorThisEmailPopup();
            return;
        }
        // Collects the account of every saved card, decrypting where needed and skipping empty
        // results. countEmailUsage then counts how often this account appears, and that number is
        // passed to the popup.
        List<UserDataResponse.DataBean.PasscardBean> passcardItemList = mDwmUtils.getPasscards();
        if (passcardItemList.size() == 0) {
            Log.debug("[DWM][Monitor] hide Monitor This Email popoup because passcards.size()==0");
            return;
        }
        List<String> emailList = new ArrayList<>(passcardItemList.size());
        for (UserDataResponse.DataBean.PasscardBean passcard : passcardItemList) {
            if (passcard.isAccountDecrypted()) {
                emailList.add(passcard.getAccount());
            } else {
                String decryptedParam = CommonUtils.decryptString(getActivity(), passcard.getAccount());
                if (!TextUtils.isEmpty(decryptedParam)) {
                    emailList.add(decryptedParam);
                }
            }
        }

        int usage = mDwmUtils.countEmailUsage(item.account, emailList);
        showMonitorThisEmailPopup(item.account, usage);
    }

    /**
     * The link listener reads the monitor status again at click time, so a disabled feature leads
     * to purchase even though the label was shown.
     */
    private void turnOnMonitorThisEmailEventHandler(boolean turnOn) {
        if (mMonitorThisEmailText != null) {
            if (!turnOn) {
                mMonitorThisEmailText.setOnClickListener(null);
            } else {
                mMonitorThisEmailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItem == null) {
                            Log.error("Something wrong. mItem is null on monitoring this email label link.");
                            return;
                        }
                        if (mDwmUtils.getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.DISABLE) {
                            CommonUtils.startPurchasePage(mActivity);
                            return;
                        }
                        startEmailValidationFlow(mItem.account);
                        Bundle bundle = new Bundle();
                        bundle.putString("origin", "PasscardDetailPage");
                        FcmAnalytics.logEvent("start_email_verification_flow", bundle);
                    }
                });
            }
        }
    }

    /**
     * The "monitored" state shows the icon, uses gray text and removes the click handler.
     */
    private void showThisEmailIsMonitoredLabel() {
        if (mMonitorThisEmailLayout != null) {
            mMonitorThisEmailLayout.setVisibility(View.VISIBLE);
        }
        if (mMonitorThisEmailImage != null) {
            mMonitorThisEmailImage.setVisibility(View.VISIBLE);
        }
        if (mMonitorThisEmailText != null) {
            mMonitorThisEmailText.setVisibility(View.VISIBLE);
            mMonitorThisEmailText.setText(R.string.password_detail_dwm_this_email_is_monitored_label);
            mMonitorThisEmailText.setTextColor(mActivity.getResources().getColor(R.color.gray_sub_text));
        }
        turnOnMonitorThisEmailEventHandler(false);
    }

    /**
     * Shows the link when there is room under the quota and hides the row otherwise.
     */
    private void showThisEmailIsUnverifiedLabel() {
        if (isMonitoredEmailFull()) {
            hideMonitorThisEmailLabel();
        } else {
            showMonitorThisEmailLabel();
        }
    }

    /**
     * The link state hides the icon, underlines the text with an HTML u tag and enables the click
     * handler.
     */
    private void showMonitorThisEmailLabel() {
        if (mMonitorThisEmailLayout != null) {
            mMonitorThisEmailLayout.setVisibility(View.VISIBLE);
        }
        if (mMonitorThisEmailImage != null) {
            mMonitorThisEmailImage.setVisibility(View.GONE);
        }
        if (mMonitorThisEmailText != null) {
            mMonitorThisEmailText.setVisibility(View.VISIBLE);
            String labelText = "<u>" + getString(R.string.password_detail_dwm_monitor_this_email_label) + "</u>";
            mMonitorThisEmailText.setText(Html.fromHtml(labelText));
            mMonitorThisEmailText.setTextColor(mActivity.getResources().getColor(R.color.link_on_light_background));
        }
        turnOnMonitorThisEmailEventHandler(true);
    }

    private void hideMonitorThisEmailLabel() {
        if (mMonitorThisEmailLayout != null) {
            mMonitorThisEmailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An expired license or trial, or a disabled monitor feature, shows the unlock popup instead
     * of the regular one. Both receive the email and usage count.
     */
    private void showMonitorThisEmailPopup(String email, int usage) {
        boolean licenseExpired = AccountStatusHelper.isLicenseExpired(getContext()) || AccountStatusHelper.isTrialExpired(getContext());
        if (!licenseExpired && mDWMMonitorStatus != DWMUtils.FeatureStatus.DISABLE) {
            DWMViews dwmViewInstance = DWMViews.getInstance(getActivity());
            mMonitorThisEmailPopup = dwmViewInstance.showMonitorThisEmailPopup(email, usage, this, mViewGroup, mMainLayout);
        } else {
            if (licenseExpired) {
                Log.debug("[DWM][Monitor] prepareMonitorThisEmailPopup: license expired.");
            } else {
                Log.debug("[DWM][Monitor] prepareMonitorThisEmailPopup: monitor DISABLED.");
            }

            DWMViews dwmViewInstance = DWMViews.getInstance(mActivity);
            mMonitorThisEmailPopup = dwmViewInstance.showUnlockMonitorThisEmailFeaturePopup(email, usage, this, mViewGroup, mMainLayout);
        }
    }

    private void hideMonitorThisEmailPopup() {
        DWMViews dwmViewInstance = DWMViews.getInstance(getActivity());
        mMonitorThisEmailPopup = dwmViewInstance.hideMonitorThisEmailPopup(mMonitorThisEmailPopup);
    }

    /**
     * An empty email does nothing. The email is lower-cased before the verification activity
     * starts with the passcard-flow and email-type extras.
     */
    private void startEmailValidationFlow(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        email = email.toLowerCase();
        Intent emailValidationIntent = new Intent(getActivity(), VerifyMonitorItemActivity.class);
        emailValidationIntent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_FLOW, DWMUtils.VerifyFlow.PASSCARD_FLOW);
        emailValidationIntent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_TYPE, DWMUtils.VerifyMonitorType.EMAIL);
        emailValidationIntent.putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_ITEM, email);
        startActivity(emailValidationIntent);
        getActivity().overridePendingTransition(R.anim.trans_up_in,R.anim.trans_up_out);
    }

    private boolean isPasswordLeaked(@NonNull PasswordItem item) {
        return isPasswordLeakedInAlert(item);
    }

    /**
     * Returns true only when each check passes: the alert model exists, the account is a valid
     * email, the domain/email pair leaked, no password change mitigated it, and the matching alert
     * lists "password" among its compromised fields.
     */
    private boolean isPasswordLeakedInAlert(@NonNull PasswordItem item) {
        if (mAlertViewModel == null) {
            Log.info("Doesn't support Alert History");
            return false;
        }
        if (!DWMUtils.getInstance(getContext()).isValidItemValue(item.account, TYPE_EMAIL)) {
            return false;
        }
        if (!mAlertViewModel.isDomainEmailLeaked(item.domain, item.account)) {
            return false;
        }
        if (mAlertViewModel.hasMitigatedLeakByChangingPassword(item.domain, item.account, item.timestampChangingPwd)) {
            return false;
        }

        AlertBean alertBean = mAlertViewModel.findAlertByDomainAndEmail(item.domain, item.account);
        if (alertBean != null) {
            List<String> compromisedFields = alertBean.getCompromisedField();
            if (compromisedFields != null) {
                for (String field : compromisedFields) {
                    if (TextUtils.equals(field, "password")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The demo card is recognized by its location matching the demo URL resource.
     */
    private boolean checkIsDemoPassard(String location) {
        return TextUtils.equals(location, getContext().getString(R.string.demo_passcard_url));
    }

    /**
     * Every path that returns false also hides the email drawer and the gap. True means the drawer
     * is shown with an alert's details. On this path mIsDomainEmailLeaked and the mitigation flag
     * are updated for the edit screen.
     */
    private boolean checkIfDomainEmailLeaked(PasswordItem item) {
        if (mCompromisedEmailPopup == null) {
            return false;
        }
        if (item == null) {
            Log.error("[DWM][Search] checkIfDomainEmailLeaked: parameter item==null.");
            mCompromisedEmailPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
            return false;
        }
        if (mAlertViewModel == null) {
            Log.info("Doesn't support Alert History");
            mCompromisedEmailPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
            return false;
        }

        if (!DWMUtils.getInstance(getContext()).isValidItemValue(item.account, TYPE_EMAIL)) {
            mCompromisedEmailPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
            return false;
        }
        mIsDomainEmailLeaked = mAlertViewModel.isDomainEmailLeaked(item.domain, item.account);
        if (!mIsDomainEmailLeaked) {
            mCompromisedEmailPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
            return false;
        }

        mHasMitigatedEmailLeakByChangingPassword = mAlertViewModel.hasMitigatedLeakByChangingPassword(item.domain, item.account, item.timestampChangingPwd);
        if (mHasMitigatedEmailLeakByChangingPassword) {
            mCompromisedEmailPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
            return false;
        }

        // The password drawer is hidden first so that both drawers never show at once.
        if (mIsDomainEmailLeaked) {
            // To prevent 2-drawer popup in meantime, remove compromised-password drawer
            if (mCompromisedPasswordPopup != null) {
                mCompromisedPasswordPopup.setVisibility(View.GONE);
            }
            mCompromisedEmailPopup.setVisibility(View.VISIBLE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.VISIBLE);
            }
            AlertBean alertBean = mAlertViewModel.findAlertByDomainAndEmail(item.domain, item.account);
            if (alertBean != null) {
                composeCompromisedEmailMessage(alertBean);
                return true;
            }
        }

        // A leak with no matching alert hides the drawer and returns false, which lets
        // checkCompromisedPassword run.
        mCompromisedEmailPopup.setVisibility(View.GONE);
        if (mDrawerBottomGap != null) {
            mDrawerBottomGap.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Fills the drawer texts. A part with no data hides its view. These views are shown again when
     * the drawer is expanded.
     */
    private void composeCompromisedEmailMessage(AlertBean alertBean) {
        if (mCompromisedEmailPopup == null || mAlertViewModel == null) {
            return;
        }
        TextView leakDate = mCompromisedEmailPopup.findViewById(R.id.text_leak_date);
        TextView affectedWebsite = mCompromisedEmailPopup.findViewById(R.id.text_affected_website);
        TextView otherLeakData = mCompromisedEmailPopup.findViewById(R.id.text_other_leaked_data);
        if (leakDate != null) {
            if (!TextUtils.isEmpty(alertBean.getLeakDate())) {
                leakDate.setText(getString(R.string.dwm_leaked_email_popup_leak_date, alertBean.getLeakDate()));
            } else {
                leakDate.setVisibility(View.GONE);
            }
        }
        if (affectedWebsite != null) {
            if (!TextUtils.isEmpty(alertBean.getSite())) {
                affectedWebsite.setText(getString(R.string.dwm_leaked_email_popup_affected_website, alertBean.getSite()));
            } else {
                affectedWebsite.setVisibility(View.GONE);
            }
        }
        if (otherLeakData != null) {
            String otherData = mAlertViewModel.determineOtherLeakedDataString(getContext());
            if (!TextUtils.isEmpty(otherData)) {
                otherLeakData.setText(getString(R.string.dwm_leaked_email_popup_other_leraked_data, otherData));
            } else {
                otherLeakData.setVisibility(View.GONE);
            }
        }

        TextView messageTextView = mCompromisedEmailPopup.findViewById(R.id.text_desc);
        if (messageTextView != null) {
            if (mItem != null) {
                String message = "";
                if (TextUtils.isEmpty(mItem.domain)) {
                    message = getString(R.string.dwm_leaked_password_message_no_domain);
                } else {
                    message = getString(R.string.dwm_leaked_password_message, mItem.domain);
                }
                String viewDetailLinkText = getString(R.string.dwm_leaked_email_popup_view_details);
                // The "view details" link posts DWMEvent 8007 with the alert's id.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.debug("[DWM][Alert] View details of compromised Email");
                        EventBus.getDefault().post(new DWMEvent(8007, alertBean.getAlertId()));
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.link_on_dark_background));
                    }
                };
                SpannableString linkSpan = new SpannableString(viewDetailLinkText);
                linkSpan.setSpan(clickSpan, 0, viewDetailLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is built as the message, a blank line, then the link.
                // LinkMovementMethod is required for the span to receive clicks.
                CharSequence redMessage = TextUtils.concat(new SpannableString(message), "\n\n");
                CharSequence fullMessage = TextUtils.concat(redMessage, linkSpan);
                messageTextView.setText(fullMessage);
                messageTextView.setClickable(true);
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Does nothing unless search shows, the helper is ready, the search flag is on and the drawer
     * exists. Only the card's last password is checked.
     */
    private void checkCompromisedPassword(PasswordItem item) {
        if (item == null) {
            Log.error("[DWM][Search] handleCompromisedPasscard: parameter item==null.");
            return;
        }
        if (mDWMSearchStatus != DWMUtils.FeatureStatus.SHOW) {
            Log.info("Doesn't support Search Password Breach");
            return;
        }
        SearchPasswordHelper passwordSearchHelper = SearchPasswordHelper.getInstance(getContext());
        if (!passwordSearchHelper.isSearchPasswordReady() || !DWMHelper.searchFeatureEnabled) {
            return;
        }
        if (mCompromisedPasswordPopup == null) {
            return;
        }
        if (passwordSearchHelper.isPasswordInCompromizedList(item.getTheLastPassword())) {
            // A compromised password hides the email drawer and shows this one with the gap.
            if (mCompromisedEmailPopup != null) {
                mCompromisedEmailPopup.setVisibility(View.GONE);
            }
            mCompromisedPasswordPopup.setVisibility(View.VISIBLE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.VISIBLE);
            }
            composeCompromisedPasswordMessage();
        } else {
            mCompromisedPasswordPopup.setVisibility(View.GONE);
            if (mDrawerBottomGap != null) {
                mDrawerBottomGap.setVisibility(View.GONE);
            }
        }
    }

    private void composeCompromisedPasswordMessage() {
        if (mCompromisedPasswordPopup == null) {
            return;
        }
        TextView messageTextView = mCompromisedPasswordPopup.findViewById(R.id.text_desc);
        if (messageTextView != null) {
            if (mItem != null) {
                String message = "";
                if (TextUtils.isEmpty(mItem.domain)) {
                    message = getString(R.string.dwm_leaked_password_message_no_domain);
                } else {
                    message = getString(R.string.dwm_leaked_password_message, mItem.domain);
                }
                String learnMoreLinkText = getString(R.string.purchase_subscription_items_learn_more);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.debug("[DWM][Search] Learn More for compromised password");
                        String locale = CommonUtils.getDispLocale(getContext());
                        // The learn-more address is the resource base plus the display locale plus
                        // "?view=WebView".
                        String uriStr = getString(R.string.gr_link_compromised_password_learn_more) + locale + "?view=WebView";
                        Log.debug("uriStr:" + uriStr);
                        CommonUtils.startGeneralBrowser(getActivity(), uriStr, "CompromisedPasswordLearnMore", false);
                        // log firebase event about learn more link clicked
                        FcmAnalytics.logEventClickLearnMoreLink("DataLeakSolution", "PasscardDetailPage");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.link_on_dark_background));
                    }
                };
                SpannableString spannableString = new SpannableString(learnMoreLinkText);
                spannableString.setSpan(clickSpan, 0, learnMoreLinkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CharSequence redMessage = TextUtils.concat(new SpannableString(message), " ");
                CharSequence fullMessage = TextUtils.concat(redMessage, spannableString);
                messageTextView.setText(fullMessage);
                messageTextView.setClickable(true);
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns false unless both search flags are on and the helper is ready.
     */
    private boolean isUnsafePassword(@NonNull PasswordItem item) {
        String password = item.getTheLastPassword();
        if (!DWMHelper.searchFeatureEnabled || !DWMHelper.showSearchFeature) {
            return false;
        }
        SearchPasswordHelper passwordSearchHelper = SearchPasswordHelper.getInstance(getContext());
        if (!passwordSearchHelper.isSearchPasswordReady()) {
            return false;
        }
        return passwordSearchHelper.isPasswordInCompromizedList(password);
    }

    private void setUpStrengthItem(PasswordItem item, String password1, String password2, String password3, String password4) {
        // The array holds an image resource, a text resource and a color resource. A non-positive
        // text falls back to "", and a non-positive color falls back to red.
        int[] progressStrength = PassCardUtils.getStrengthInformation(password1, password2, password3, password4);
        mStrengthImage.setImageResource(progressStrength[0]);
        mStrengthText.setText(progressStrength[1] > 0 ? getString(progressStrength[1]) : "");
        mStrengthText.setTextColor(getColor(progressStrength[2] > 0 ? progressStrength[2] : R.color.red));
        if (item == null) {
            // workaround for null input item
            return;
        }

        // A leak or unsafe result overrides the normal indicator with the image that
        // getStrengthInformation gives for the literal "123", plus red text.
        if (isPasswordLeaked(item)) {
            progressStrength = PassCardUtils.getStrengthInformation("123", "", "", "");
            mStrengthImage.setImageResource(progressStrength[0]);
            mStrengthText.setTextColor(getColor(R.color.red));
            mStrengthText.setText(R.string.pwd_strength_leaked);
        } else if (isUnsafePassword(item)) {
            progressStrength = PassCardUtils.getStrengthInformation("123", "", "", "");
            mStrengthImage.setImageResource(progressStrength[0]);
            mStrengthText.setTextColor(getColor(R.color.red));
            mStrengthText.setText(R.string.pwd_strength_unsafe_password);
        }
    }

    /**
     * Records analytics for a copy tap and shows the toast from getCopyItemToast.
     */
    private class OnCopyClickListener implements View.OnClickListener {

        private int mPosition;

        OnCopyClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            String type = "";
            // Only positions 1 through 5 have an event name. For the note (7) the type stays
            // empty, so no UBM event is sent, but the toast still shows.
            switch (mPosition) {
                case 1:
                    type = "CopyAccount";
                    FcmAnalytics.logEvent("copy_account", null);
                    break;
                case 2:
                    type = "CopyPassword";
                    FcmAnalytics.logEvent("copy_password", null);
                    break;
                case 3:
                    type = "CopyPassword2";
                    FcmAnalytics.logEvent("copy_password", null);
                    break;
                case 4:
                    type = "CopyPassword3";
                    FcmAnalytics.logEvent("copy_password", null);
                    break;
                case 5:
                    type = "CopyPassword4";
                    FcmAnalytics.logEvent("copy_password", null);
                    break;
            }
            if (!TextUtils.isEmpty(type)) {
                String url = "";
                // The website's top private domain is attached only when it matches a web URL.
                // Otherwise the URL is "".
                String fullDomain =  UrlUtils.getTopPrivateDomain(mTextViews.get(PagePosition.WEBSITEL.getPosition()).getText().toString());
                if (UrlUtils.matchesWebUrl(fullDomain)) {
                    url = fullDomain;
                }
                UBMTracker.getInstance(getActivity()).recordActionEvent(type, UBMProperty.actionSource.PWDETAILS, url);
            }
            showToast(PassCardUtils.getCopyItemToast(getActivity(), mPosition, mTextViews.get(mPosition).getText().toString()));
        }
    }

    /**
     * Shows the password of its row in an EnlargePasswordView over the whole activity.
     */
    private class OnEnlargePasswordClickListener implements View.OnClickListener {

        private static final int ANIMATION_DURATION = 250;
        private int mPosition;

        OnEnlargePasswordClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            String password = mTextViews.get(mPosition).getText().toString();

            mEnlargePasswordView = new EnlargePasswordView(getActivity());
            mEnlargePasswordView.setPassword(password);

            // The overlay joins the content view when its entry animation starts. onBackPressed
            // removes it.
            CommonUtils.animateViewIn(mEnlargePasswordView, ANIMATION_DURATION, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(View view) {
                    ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mEnlargePasswordView);
                }

                @Override
                public void onAnimationEnd(View view) {

                }
            });

            UBMTracker.getInstance(getActivity()).recordActionEvent("EnlargePassword", UBMProperty.actionSource.PWDETAILS, "");

        }
    }

    /**
     * Toggles one password row between masked and plain text.
     */
    private class OnVisibleClickListener implements View.OnClickListener {

        private int mPosition;

        OnVisibleClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Example: first tap reads false, sets inputType(20), shows the disabled-eye icon and
            // the enlarge button, stores true, and logs click_show_password. A second tap uses 2
            // and reverses these steps.
            boolean visible = mToggles.get(mPosition);
            mTextViews.get(mPosition).setInputType(PassCardUtils.inputType(visible ? 2 : 20));
            mTextViews.get(mPosition).setEnabled(false);
            mTextViews.get(mPosition).setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(mPosition).setImageResource(visible ? R.drawable.btn_list_tool_eye_normal : R.drawable.btn_list_tool_eye_disabled);
            mToggles.put(mPosition, !visible);
            mEnlargePasswordViews.get(mPosition).setVisibility(visible ? View.GONE : View.VISIBLE);
            String type;
            // Maps positions 2 through 5 to event names. Any other position falls back to
            // "RevealPassword".
            switch (mPosition) {
                case 2:
                    type = "RevealPassword";
                    break;
                case 3:
                    type = "RevealPassword2";
                    break;
                case 4:
                    type = "RevealPassword3";
                    break;
                case 5:
                    type = "RevealPassword4";
                    break;
                default:
                    type = "RevealPassword";
                    break;
            }
            UBMTracker.getInstance(getActivity()).recordActionEvent(type, UBMProperty.actionSource.PWDETAILS, "");
            if (!visible) {
                // click to show password
                FcmAnalytics.logEvent("click_show_password", null);
            }
        }
    }

    /**
     * Toggles a drawer between collapsed and expanded by switching the icon and the visibility of
     * the message, date, site and other-data views.
     */
    public class CompromizedPopupClickHandler {

        PasswordDetailsTypeFragment fragment;
        boolean expanded;

        CompromizedPopupClickHandler(PasswordDetailsTypeFragment frag) {
            fragment = frag;
            expanded = false;
        }

        public void onClickExpandButton(View view, View compromisedPopup) {
            // The flag flips before the views change. Because both drawers share it, a tap on one
            // drawer after expanding the other collapses instead.
            expanded = !expanded;
            TextView leakDate = compromisedPopup.findViewById(R.id.text_leak_date);
            TextView affectedWebsite = compromisedPopup.findViewById(R.id.text_affected_website);
            TextView otherLeakData = compromisedPopup.findViewById(R.id.text_other_leaked_data);
            TextView message = compromisedPopup.findViewById(R.id.text_desc);
            if (expanded) {
                ImageView expanderImage = compromisedPopup.findViewById(R.id.image_expander);
                if (expanderImage != null) {
                    expanderImage.setImageResource(R.drawable.btn_collapse);
                }
                if (message != null) {
                    message.setVisibility(View.VISIBLE);
                }
                if (leakDate != null) {
                    leakDate.setVisibility(View.VISIBLE);
                }
                if (affectedWebsite != null) {
                    affectedWebsite.setVisibility(View.VISIBLE);
                }
                if (otherLeakData != null) {
                    otherLeakData.setVisibility(View.VISIBLE);
                }
            } else {
                ImageView expanderImage = compromisedPopup.findViewById(R.id.image_expander);
                if (expanderImage != null) {
                    expanderImage.setImageResource(R.drawable.btn_expand);
                }
                if (message != null) {
                    message.setVisibility(View.GONE);
                }
                if (leakDate != null) {
                    leakDate.setVisibility(View.GONE);
                }
                if (affectedWebsite != null) {
                    affectedWebsite.setVisibility(View.GONE);
                }
                if (otherLeakData != null) {
                    otherLeakData.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Values 1 through 8 are the keys of the view arrays and the indexes into mTitle and mHint.
     * Changing a value shifts both lookups.
     */
    private enum PagePosition {
        ACCOUNT(1),
        PASSWORD1(2),
        PASSWORD2(3),
        PASSWORD3(4),
        PASSWORD4(5),
        WEBSITEL(6),
        NOTE(7),
        FOLDER(8);

        private int mValue;
        PagePosition(int value) {
            mValue = value;
        }

        public int getPosition() {
            return mValue;
        }

    }

}

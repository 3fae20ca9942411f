/*
 * Shows the user's saved passcards in a swipe-to-refresh RecyclerView and acts as the View half of
 * PasswordContract. The presenter pushes lists back through the update and show methods, and each
 * of those ends in updateAdapterData on the UI thread, which flags leaked passcards and then
 * reapplies folder, sort and search. EventBus events from other screens trigger reloads, adds,
 * edits, deletes, snackbars and alert-icon changes. Pull-to-refresh runs a UserDataTask whose
 * result comes back as a RetrofitHttpEvent. The chosen folder and the leak lists live in static
 * fields shared across instances. The base fragment calls init, setUpView, setUpAdapter and
 * setUpEvent, and setUpAdapter needs the list that init creates.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.SettingsTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.MoreToolsActivity;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.helper.ShortcutHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.CspMemoItem;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.PasswordField;
import com.pelsavio.directpass.model.PopupFolderItem;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.TipsInfo;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.ResourceUtils;
import com.pelsavio.directpass.utils.SnackBarUtils;
import com.pelsavio.directpass.views.CustomSnackbar;
import com.pelsavio.directpass.views.CustomSnackbarManager;
import com.pelsavio.directpass.views.TutorialView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * Besides the presenter contract, this class is the click listener for the toolbar buttons, the
 * snackbar button and the tutorial link, the text watcher for the search box, and the refresh
 * listener for the swipe layout. Presenter calls may arrive off the main thread, so every view
 * change they cause is wrapped in runOnUiThread or posted to mHandler.
 */
public class PasswordListFragment extends BaseListFragment implements PasswordContract.View,
        View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every line logged by this class carries this bracketed prefix, so its output can be filtered
     * apart from other screens.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(PasswordListFragment.class), "[DWM][PasswordList] ");
    /**
     * True only while a folder other than the first popup entry is chosen; setUpFolder sets it
     * from the position being greater than zero.
     */
    private boolean mIsFolderMode = false;
    private boolean mHasFolders = false;
    /**
     * Set by the 5007 BooleanEvent and read once in showPasswords, which shows the shortcut
     * snackbar and then clears the flag again.
     */
    private boolean mShortcutSnackBarEnabled = false;
    /**
     * Tracks whether the passcard action menu is open, so dismissRotatedActionMenu can close it
     * after an orientation change.
     */
    private boolean mPopupMenuVisible = false;
    /**
     * Set when the user cancels a running data refresh, so the failure event that follows does not
     * start a local refresh; onUserDataEvent clears it again.
     */
    private boolean mCancelRefresh = false;
    /**
     * Set by the 3026 PassCardEvent and consumed in onStart, which resets it and may add the
     * survey tip after the replay flow returns.
     */
    private boolean mTriggerReplay = false;
    /**
     * Throttle guard for refresh(): it is set when a refresh starts and cleared by a background
     * thread 5 seconds later, or by showPasswords.
     */
    private boolean mIsRefreshing = false;
    /**
     * Decides in configTooltipForLocalModeSignIn whether the local-mode sign-in tip is added; it
     * keeps its last value between calls when the finished marker is absent.
     */
    private boolean mAddSignInFinishedTip = false;
    private boolean mVisible = false;
    /**
     * When true, a deep-linked alert is not opened in onResume but waits for the 8009 DWMEvent
     * instead.
     */
    private boolean isDwmAlertDeepLinkDeferred = false;

    /**
     * The full passcard list shown by the adapter. Each presenter callback replaces the reference
     * with the list it passes in, so it is not a private copy.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mItems;
    /**
     * A reused buffer holding the passcards of the chosen folder. It is cleared and refilled by
     * setUpFolderPasswordData, and the adapter is handed this same instance.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mFolderPasswordItems;
    /**
     * Static so that getLeakedEmailNumber can read the count without an instance. setUpAdapter
     * resets it to null, and updateAdapterData refills it.
     */
    private static List<UserDataResponse.DataBean.PasscardBean> mCompromizedEmailItems;
    /**
     * Passcards whose password was found compromised, excluding any already in the email list.
     * Static for getLeakedPasswordNumber.
     */
    private static List<UserDataResponse.DataBean.PasscardBean> mCompromizedPasswordItems;

    private ListPopupWindow mFolderPopup;
    private PopupFoldersAdapter mFoldersAdapter;
    private RelativeLayout mDomainView;
    private PopupMenu mPopupMenu;
    private CoordinatorLayout mMainLayout;
    private EditPasswordTypeFragment mEditFragment;
    private PasswordDetailsTypeFragment mPasswordDetailsFragment;
    private PasswordListAdapter mPasswordListAdapter;
    private PasswordContract.Presenter mPresenter;
    private CustomDialog mShortcutNameDialog, mCustomDialog;
    private ViewGroup mViewGroup;
    private String mFolderTitle;
    private CustomSnackbar mCustomSnackbar;
    private SnackBarUtils.Type mCustomSnackbarType;
    private UserDataTask mUserDataTask;
    private DismissTouchListener mDismissTouchListener;
    /**
     * Index of the chosen entry in the folder popup. Zero means the full list. Being static, it
     * survives the fragment being recreated.
     */
    private static int sCurrentFolderPasswordPosition = 0;
    /**
     * Folder ID matching sCurrentFolderPasswordPosition. Zero pairs with the full-list entry that
     * setUpFolderItem inserts at index 0.
     */
    private static int sCurrentFolderPasswordId = 0;
    private LinearLayout mTutorialLayout;
    private ImageView mFlashCircle;

    /**
     * Shows or hides a persistent snackbar (duration -1) by drag direction. dy holds the Y of the
     * previous event in the gesture. Example: dy is 300 and a move arrives at 280, so the finger
     * went up; if the list cannot scroll further down, the bar is hidden and a re-show timer of 10
     * is set. A move to 320 instead shows the bar again.
     */
    private View.OnTouchListener mRecyclerViewTouchListener = new View.OnTouchListener() {
        float dy = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A dy of zero means no gesture is being tracked, so the first event only records its
            // Y and is not consumed.
            if (dy == 0) {
                dy = event.getY();
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mCustomSnackbar == null) return false;
                if (mCustomSnackbar.getDuration() == -1) {
                    if (dy <= event.getY()) {
                        enableNotification(true);
                    } else {
                        if (!mRecyclerView.canScrollVertically(1)) {
                            enableNotification(false);
                            mCustomSnackbar.setReShowTimer(10);
                        }
                    }
                }
                // The reference point moves with every move event, so each comparison is against
                // the previous event and not against where the gesture started.
                dy = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger resets tracking, so the next gesture starts by recording a
                // fresh Y.
                dy = 0;
            }
            // Never consumes the event, so the RecyclerView still scrolls normally.
            return false;
        }
    };

    @Override
    public void setPresenter(PasswordContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_password_list_58;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public void init() {
        super.init();

        Log.debug("[init]");

        // Register a subscriber
        EventBus.getDefault().register(this);

        // Sort mode is resolved before the list exists, so the first updateAdapterData already has
        // mCurrentPasswordSortBy. It may also reset the setting for users without a premium
        // license.
        initCurrentSort();
        addDemoPasscard();

        // The popup is created once here and reused on every folder tap; showFolderPopup only
        // reconfigures it.
        mFolderPopup = new ListPopupWindow(mActivity);
        // Must run before setUpAdapter, which passes this list to the adapter constructor.
        mItems = new ArrayList<>();
        mFolderPasswordItems = new ArrayList<>();
        mViewGroup = mActivity.findViewById(android.R.id.content);

        FcmAnalytics.setUserPropertyIDSecurityToggle(mActivity);
        // An empty string means there is no alert to open; onResume and the 8009 handler both test
        // it with TextUtils.isEmpty.
        EnvProperty.DwmAlertId = checkDwmAlertDeepLink();
        // A deep link counts as deferred if the attribution library reports it so, or if the app
        // routed it through the welcome page first.
        isDwmAlertDeepLinkDeferred = isDwmAlertDeepLinkDeferred()
                || EnvProperty.IsDwmAlertDeepLinkGoThruWelcomePage;

        Log.info("[deep] isDwmAlertDeepLinkDeferred = " + isDwmAlertDeepLinkDeferred);
    }

    /**
     * Creates a sample passcard once, for a user who is neither an existing user nor already given
     * one. On success the created flag is stored so later inits skip this, and the empty-list
     * tutorial hint is cleared on the UI thread. Errors and no-data are ignored, so the next init
     * tries again.
     */
    private void addDemoPasscard() {
        if (!AccountStatusHelper.isExistingUser(mActivity) && !AccountStatusHelper.isCreateDomoPasscard(mActivity)) {
            Log.error("[demo passcard] add demo passcard, isExisting:" + AccountStatusHelper.isExistingUser(mActivity)
                    + " , isCreateDomoPasscard:" + AccountStatusHelper.isCreateDomoPasscard(mActivity));
            PassCardRemoteSource.getInstance(mActivity).createDemoPasscard(new PassCardDataSource.SavePassCardCallback() {
                @Override
                public void onPassCardSaved(UserDataResponse.DataBean.PasscardBean passcard) {
                    FcmAnalytics.addPasscard(FcmAnalytics.ADD_METHOD.by_template);
                    AccountStatusHelper.setCreateDomoPasscard(mActivity, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearTutorialView();
                        }
                    });
                }

                @Override
                public void onDataError(int errorCode) {
                }

                @Override
                public void onDataNotAvailable() {
                }
            });
        }
    }

    /**
     * Returns the alert ID from the deep link when the app may open it, otherwise an empty string.
     */
    private String checkDwmAlertDeepLink() {
        if (TrendApplication.appsflyerCanOpenAlertDeepLink()) {
            return TrendApplication.appsflyerGetAlertIdFromDeepLink();
        }
        return "";
    }

    /**
     * Only asks whether the link was deferred when the alert link can be opened at all; otherwise
     * it answers false.
     */
    private boolean isDwmAlertDeepLinkDeferred() {
        if (TrendApplication.appsflyerCanOpenAlertDeepLink()) {
            return TrendApplication.appsflyerAlertDeepLinkIsDeferred();
        }
        return false;
    }

    /**
     * Unregistering first stops bus events reaching views that are being torn down. The folder
     * reset writes folder ID 0 to storage, so the next instance starts on the full list. Clearing
     * the search and cancelling any refresh leave no half-finished state behind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //unregister event
        EventBus.getDefault().unregister(this);

        if (mThread != null) {
            mThread.quit();
            mThread.interrupt();
        }
        resetFolderPopup();
        clearSearchText();
        showOffSearch();
        cancelRefreshData();
    }

    /**
     * Acts only while the swipe spinner is showing. mCancelRefresh is set only when a task exists
     * to cancel, so the 1151 failure handler can tell a cancellation from a real failure.
     */
    public void cancelRefreshData() {
        Log.debug("[cancelRefreshData]");
        if (mRefreshDataLayout != null && mRefreshDataLayout.isRefreshing()) {
            setDataRefreshing(false);
            if (mUserDataTask != null) {
                mUserDataTask.cancel();
                mCancelRefresh = true;
            }
        }
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);

        mBackgroundImage = (RelativeLayout) $(R.id.img_background);
        mMainLayout = (CoordinatorLayout) $(R.id.main_layout);
        // The same coordinator layout also hosts the purchase bar, so both fields point to one
        // view.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        mTutorialLayout = (LinearLayout) $(R.id.tutorial_layout);
        mFlashCircle = (ImageView) $(R.id.flash_circle);

        // A positive static folder ID means a folder was chosen before this view was built, so the
        // folder title is shown instead of the list title.
        if (sCurrentFolderPasswordId > 0) {
            mActionBarTitle.setText(mFolderTitle);
        } else {
            mActionBarTitle.setText(getString(R.string.password_list_action_bar_title));
        }

        showLearnMore(CommonUtils.isJPLocale(mActivity));

        // The orientation is stored so dismissRotatedActionMenu can detect a later change. Any
        // other value, such as undefined, leaves the background unchanged.
        int currentOrientation = getResources().getConfiguration().orientation;
        mCurrentRotationMode = currentOrientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true);
        }

        // Pull-to-refresh exists only in cloud mode. In that mode the UI starts disabled until the
        // presenter delivers data and enableUI turns it on.
        mRefreshDataLayout.setEnabled(!AccountStatusHelper.isLocalMode(mActivity));
        mPasswordDetailsFragment = new PasswordDetailsTypeFragment();

        if (!AccountStatusHelper.isLocalMode(mActivity)) {
            enableUI(false);
        }

        // Expired trials only gray these controls; their listeners stay, and onClick routes the
        // taps to the purchase bar.
        if (mIsTrialExpired) {
            grayOut(mSortButton);
            grayOut(mAddNoteButton);
            grayOut(mFolderLayout);
        }

        tc("passcard_list", "PageView");

        //Check if need to show DashworksMobile account feature tips
        final AppBarLayout appBar = (AppBarLayout) $(R.id.dwm_account_feature_tip);
        // When the tip may be shown, both the close icon and a tap on the bar collapse it, and a
        // tap also opens the tools screen. Otherwise the bar is collapsed at once.
        if (AppStatusHelper.canShowAccountFeatureTip(mActivity)) {
            //Setup close event handler
            final View closeView = $(R.id.dwm_account_tip_close);
            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeAccountFeatureTip(appBar);
                    }
                });
            }
            if (appBar != null) {
                appBar.setVisibility(View.VISIBLE);
                appBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tc("passcard_list", "click_dwm_tip");
                        closeAccountFeatureTip(appBar);

                        // Extras fragment_id 0 and dwm_type_id 9 select the page that
                        // MoreToolsActivity opens; the enter and exit animations are set just
                        // after starting it.
                        Intent intent = new Intent(mActivity, MoreToolsActivity.class);
                        intent.putExtra("fragment_id", 0);
                        intent.putExtra("dwm_type_id", 9);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                    }
                });
            }
        } else {
            closeAccountFeatureTip(appBar);
        }

        // The tutorial entry is checked after a 1500 ms delay rather than at once. It is wired
        // only if the list then holds exactly one passcard.
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                setupTutorialEntry();
            }
        }, 1500);
    }

    /**
     * Collapses the tip by setting its height to 0 instead of hiding it, and records through
     * AppStatusHelper that the tip was clicked. A null bar does nothing.
     */
    private void closeAccountFeatureTip(AppBarLayout appBar) {
        if (appBar == null) {
            return;
        }
        AppStatusHelper.setAccountFeatureTipClicked(mActivity);
        // Collapse the tip bar
        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        params.height = 0;
        appBar.setLayoutParams(params);
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();

        // Leak lists are cleared, so the static counts read 0 until the next updateAdapterData
        // fills them again.
        mCompromizedEmailItems = null;
        mCompromizedPasswordItems = null;
        // The adapter shares the mItems reference created in init; later presenter callbacks
        // replace the list through replaceData.
        mPasswordListAdapter = new PasswordListAdapter(mActivity, mItems,
                new PasswordItemClick());
        mRecyclerView.setAdapter(mPasswordListAdapter);

        // The presenter starts only after the adapter is attached, so its first callbacks find a
        // working adapter.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void setUpEvent() {
        Log.debug("[setUpEvent]");

        // Register a subscriber
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mRefreshDataLayout.setOnRefreshListener(this);
        mSortButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);
        mLearnMoreButton.setOnClickListener(this);
        mFolderLayout.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        // The dismiss listener is created here and attached to the main layout below, where it
        // takes touches that land on the layout itself.
        mDismissTouchListener = new DismissTouchListener();

        mRecyclerView.setOnTouchListener(mRecyclerViewTouchListener);
        mMainLayout.setOnTouchListener(mDismissTouchListener);
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                Log.info("[SEG-169876] mSearchText.onFocusChange: " + focus);
                // mSearchFocus lets showPasswordSearch send its search analytics event once per
                // focus gain.
                mSearchFocus = focus;
            }
        });

        mAlertHistoryButton.setOnClickListener(this);
        // The entry button only gets a listener when the account holds that license; without it,
        // taps on the button do nothing.
        if (mSssEntryButton != null && AccountStatusHelper.isSssLicense(mActivity)) {
            mSssEntryButton.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UBMTracker.getInstance(mActivity).recordPageEvent("AndroidScreen_PasscardList");
        // A new tips index is picked on every resume, so the adapter may show a different tip each
        // time the screen returns.
        mPasswordListAdapter.randomTipsIndex();

        if (AppExtensionUtils.isAssistantRunning(mActivity)) {
            PasswordHelper.getInstance(mActivity).doSyncPasswords();
        }

        // BooleanEvent 5017 with true is posted on every resume. The setup-permission flow is then
        // switched off and the keyboard hidden.
        EventBus.getDefault().post(new BooleanEvent(5017, true));
        AppExtensionHelper.setSetupPermissionFlowEnabled(false);
        hideKeyboard();

        // isSynced is true here, so a local refresh runs that also asks the presenter to reload
        // passwords; refresh() itself drops calls made within 5 seconds.
        if (PasswordHelper.getInstance(mActivity).isSynced()) {
            refresh(PasswordHelper.getInstance(mActivity).isSynced());
        }

        Log.debug(">>==>>==>> onResume()");

        // Visibility is checked now and again after 3000 ms, so the entry follows a list that
        // finishes loading after resume.
        checkTutorialEntryVisibility();
        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                checkTutorialEntryVisibility();
            }
        }, 3000);

        //Dashworks Alert
        if (!TextUtils.isEmpty(EnvProperty.DwmAlertId)) {
            // An alert deep link opens the alert center through the presenter right away, unless
            // it is deferred to the 8009 event.
            if (!isDwmAlertDeepLinkDeferred) {
                if (mPresenter != null) {
                    mPresenter.onAlertHistoryButtonClick();
                }
            } else {
                //Handled in onEvent(DWMEvent)
                Log.info("[deep] Deferred - Check onEvent(DWMEvent).DWMEvent.TYPE_ON_GET_ALERT_HISTORY");
            }
        }

        // Restores the notice icon on resume, since the view may have been rebuilt with the plain
        // icon.
        if (mHasNewAlerts) {
            mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white_notice);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The replay flag is consumed once, so the survey tip is only considered on the first
        // start after a replay.
        if (mTriggerReplay) {
            mTriggerReplay = false;
            addTipsSurvey();
        }

        configTooltipForLocalModeSignIn();
        // While the main activity's add-passcard flag is set, no snackbar is shown and any current
        // one is removed. Otherwise free licenses get the purchase bar and others get the expiry
        // bar.
        if (!IDSafeMainConsoleWebView.is_add_passcard) {
            if (AccountStatusHelper.isLicenseFree(mActivity)) {
                showHighLightPurchaseSnackBar();
            } else {
                showSnackBar(AccountStatusHelper.isLicenseGoingToExpire(mActivity), false);
            }
        } else {
            dismissSnackbar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug("[onPause]");
        // Leaving the screen removes the progress bar and snackbar, drops any pending shortcut bar
        // request, and stops a running refresh so its spinner does not outlive the screen.
        dismissProgressBar(0);
        dismissSnackbar();
        enableShortcutSnackBar(false);
        cancelRefreshData();
    }

    /**
     * Besides the base enable, the empty-list tutorial hint is started or cleared by item count,
     * and the swipe spinner is stopped.
     */
    protected void enableUI(boolean hasPassword, int passwordSize) {
        super.enableUI(hasPassword);

        Log.debug("size: " + passwordSize);
        startTutorialView(passwordSize);
        setDataRefreshing(false);
    }

    /**
     * Maps the copied field's position to a tracking event: 1 is the account, 2 to 5 are password
     * fields one to four, and 6 is the URL. These match the numbers the action menu passes to
     * copyPasswordData and copyAccountData. Any other position records nothing, but the toast
     * still shows.
     */
    @Override
    public void doCopyAction(int position, @NonNull String hintText) {
        String event = "";
        switch (position) {
            case 2: {
                event = "CopyPassword";
                break;
            }
            case 3: {
                event = "CopyPassword2";
                break;
            }
            case 4: {
                event = "CopyPassword3";
                break;
            }
            case 5: {
                event = "CopyPassword4";
                break;
            }
            case 1: {
                event = "CopyAccount";
                break;
            }
            case 6: {
                event = "CopyURL";
                break;
            }
        }
        if (!TextUtils.isEmpty(event)) {
            UBMTracker.getInstance(mActivity).recordActionEvent(event, UBMProperty.actionSource.ACTMENU, "");
        }
        showToast(PassCardUtils.getCopyItemToast(mActivity, position, hintText));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.info("[SEG-169876] beforeTextChanged: " + s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.info("[SEG-169876] onTextChanged: " + s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.info("[SEG-169876] afterTextChanged: " + s);

        String text = s.toString();
        // The text is kept in sLastSearchText so setUpFolder and showOffSearch can apply it again
        // after the list changes.
        sLastSearchText = text;
        mPasswordListAdapter.notifySearchFilter(text);
        showPasswordSearch(text);
        Log.info("[SEG-169876] tc: passcard_list+search_passcard");
        tc("passcard_list", "search_passcard");
    }

    @Override
    public void onClick(View v) {
        // Any click stops a running pull-to-refresh first, even when the clicked control then does
        // nothing.
        cancelRefreshData();
        switch (v.getId()) {
            case R.id.btn_add:
                // In local mode adding needs a valid trial, and without one the purchase bar is
                // shown. In cloud mode the add is always passed to the presenter.
                if (AccountStatusHelper.isLocalMode(mActivity)) {
                    if (AccountStatusHelper.isTrialValid(mActivity)) {
                        if (mPresenter != null) {
                            mPresenter.addPasswordAction();
                        }
                    } else {
                        showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                    }
                } else {
                    if (mPresenter != null) {
                        mPresenter.addPasswordAction();
                    }
                }

                break;

            case R.id.btn_sort:
                // Sorting follows the same trial rule in local mode. In cloud mode it needs a
                // premium license, and otherwise shows the sort purchase snackbar.
                if (AccountStatusHelper.isLocalMode(mActivity)) {
                    if (AccountStatusHelper.isTrialValid(mActivity)) {
                        if (mPresenter != null) {
                            mPresenter.showSortAction(v);
                        }
                    } else {
                        showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                    }
                } else {
                    if (AccountStatusHelper.isLicensePremium(mActivity) && mPresenter != null) {
                        mPresenter.showSortAction(v);
                    } else {
                        showSnackBar(true);
                    }
                }
                break;

            case R.id.custom_snackbar_button: {
                // The purchase page opens first. The tag set by the show method that built the bar
                // then picks the tracking source, and tags not listed record no event.
                CommonUtils.startPurchasePage(mActivity);
                switch ((SnackBarUtils.Type) v.getTag()) {
                    case NOTIFICATION_PURCHASE_IN_APP:
                        UBMTracker.getInstance(mActivity).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.APP, "");
                        break;
                    case NOTIFICATION_PURCHASE_SORT:
                        UBMTracker.getInstance(mActivity).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.BYSORT, "");
                        break;
                    case NOTIFICATION_PURCHASE_REPLAY:
                        UBMTracker.getInstance(mActivity).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.BYREPLAY, "");
                        break;
                    case NOTIFICATION_PURCHASE_EXPIRE_DAY:
                        UBMTracker.getInstance(mActivity).recordActionEvent("UpgradeToPremium", UBMProperty.actionSource.BYGOINGTOEXPIRED, "");
                        break;
                }
            }
            break;

            case R.id.folder_layout: {
                // Expired trials get the purchase bar instead of the folder popup; the break skips
                // the presenter call.
                if (mIsTrialExpired) {
                    showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView, View.NO_ID);
                    break;
                }

                if (mPresenter != null) {
                    mPresenter.showFolderAction(v);
                }
            }
                break;

            case R.id.image_search_close:
                clearSearchText();
                if (mPresenter != null) {
                    mPresenter.closeSearchAction();
                }
                break;

            case R.id.btn_learn_more:
                // Only the main console activity can open the tutorial; inside any other host the
                // button does nothing.
                if (mActivity instanceof IDSafeMainConsoleWebView) {
                    ((IDSafeMainConsoleWebView) mActivity).openTutorial(true);
                }
                break;

            case R.id.btn_alert_history:
                if (mPresenter != null) {
                    mPresenter.onAlertHistoryButtonClick();
                }
                break;

            case R.id.btn_sss_entry:
                if (mPresenter != null) {
                    mPresenter.onSssBoyButtonClick();
                }
                break;

            case R.id.tutorial_entry_link:
                // The link is honoured only while the list holds exactly one passcard, matching
                // when the entry is made visible.
                if (canShowTutorialEntry()) {
                    startPasscardTutorialForJpBuild();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        dismissRotatedActionMenu();

        // On tablets, a running tutorial is cancelled and restarted under its returned name, so it
        // is laid out again for the new size.
        if (ResourceUtils.getInstance(mActivity).isTabletMode() && mActivity instanceof IDSafeMainConsoleWebView) {
            if (((IDSafeMainConsoleWebView) mActivity).isGoodTimingToShowTutorial()) {
                String tutorialOrder = TutorialView.cancelCurrentTutorial();
                TutorialView.restartNamedTutorial(tutorialOrder, mActivity, mRecyclerView, null, mAddNoteButton);
            }
        }
    }

    /**
     * Posts BooleanEvent 5019 with true and stops all tower client work before the add screen
     * appears.
     */
    @Override
    public void showAddPassword() {
        EventBus.getDefault().post(new BooleanEvent(5019, true));
        TowerClient.getInstance().stopAll();
    }

    /**
     * A null list keeps the current items and only re-enables the UI, with no adapter refresh. The
     * size is read on the calling thread before the UI runnable runs.
     */
    @Override
    public void updatePasswords(final @Nullable List<UserDataResponse.DataBean.PasscardBean> passwords) {
        if (passwords != null) {
            mItems = passwords;
        }
        final int mPasswordSize = mItems.size();
        Log.debug("update passwords..." + mPasswordSize);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (passwords != null) {
                    updateAdapterData(mCurrentPasswordSortBy);
                }
                enableUI(true, mPasswordSize);
            }
        });
        dismissProgressBar(0);
    }

    /**
     * The full-load path. It clears the refresh throttle, turns off the helper's sync flag and
     * shows progress while the presenter loads. The base snackbar is shown first and, if requested
     * by event 5007, the shortcut snackbar after it, which clears the request. The progress bar is
     * dismissed 500 ms later.
     */
    @Override
    public void showPasswords(final @Nullable List<UserDataResponse.DataBean.PasscardBean> passwords) {
        Log.debug(">>==>>==>> showPasswords()");
        mIsRefreshing = false;
        PasswordHelper.getInstance(mActivity).doNotSyncPasswords();
        showProgressBar();
        mItems = passwords;
        mPresenter.loadPasswords();
        final int mPasswordSize = mItems.size();

        Log.debug("start to decrypt passwords..." + mPasswordSize);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitialBackground(mPasswordSize == 0);
                // Sort mode is read again from settings because it may have changed since init,
                // for example after a license change.
                initCurrentSort();
                updateAdapterData(mCurrentPasswordSortBy);
                Log.debug("dismiss snackbar: " +mShortcutSnackBarEnabled);

                showSnackBar(false, true);
                if (mShortcutSnackBarEnabled) {
                    showSnackBar(true,false, true);
                    enableShortcutSnackBar(false);
                }
            }
        });
        dismissProgressBar(500);
    }

    /**
     * After an add, the background switches to the empty state only when the new list holds no
     * items.
     */
    @Override
    public void showAddedPassword(final @NonNull List<UserDataResponse.DataBean.PasscardBean> passwords) {
        mItems = passwords;
        final int mPasswordSize = mItems.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitialBackground(mPasswordSize == 0);
                updateAdapterData(mCurrentPasswordSortBy);
            }
        });
    }

    @Override
    public void showEditedPassword(final @NonNull List<UserDataResponse.DataBean.PasscardBean> passwords) {
        mItems = passwords;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAdapterData(mCurrentPasswordSortBy);
            }
        });
    }

    /**
     * The position argument is not used here; the whole new list is applied, and the empty-list
     * tutorial hint starts again if the deletion left no passcards.
     */
    @Override
    public void showDeletedPassword(int position, final @NonNull List<UserDataResponse.DataBean.PasscardBean> passwords) {
        mItems = passwords;
        final int mPasswordSize = mItems.size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInitialBackground(mPasswordSize == 0);
                updateAdapterData(mCurrentPasswordSortBy);
                startTutorialView(mPasswordSize); //Re-start Tutorial View when password deleted
            }
        });
    }

    /**
     * When the alert feature is shown, opening the center resets the icon to its plain state
     * before the center opens.
     */
    @Override
    public void showAlertHistory() {
        tc("passcard_list", "click_alert_center");
        if (DWMUtils.getInstance(mActivity).getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY)
                == DWMUtils.FeatureStatus.SHOW) {
            if (mAlertHistoryButton != null) {
                mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white);
            }
        }
        DWMHelper.getInstance().showAlertCenter(IDSafeMainConsoleWebView.defaultInstance());
    }

    @Override
    public void showPopupSort(View view) {
        // Sends the sort analytics event and opens the shared popup; the false argument selects
        // the sort menu mode of showPopup.
        GlobalTracker.getInstance(mActivity).sendEvent("CAT_AndroidPasswordUtilization", "act_sort", "Tap");
        showPopup(view, false);
    }

    @Override
    public void sortBy(int sortBy) {
        // The recycled view pool is cleared so row views laid out for the old sort mode are not
        // reused.
        mCurrentPasswordSortBy = sortBy;
        mRecyclerView.getRecycledViewPool().clear();
        mPasswordListAdapter.notifySortChanged(sortBy);
    }

    /**
     * Portrait uses the phone or tablet image by device mode; landscape always uses the landscape
     * image. Nothing happens before the background view is bound.
     */
    public void setBackground(boolean isPortrait) {
        if (mBackgroundImage != null) {
            int imageId = R.drawable.bg_pwm_main_mobile;
            if (ResourceUtils.getInstance(mActivity).isTabletMode()) {
                imageId = R.drawable.bg_pwm_main_tablet;
            }
            mBackgroundImage.setBackgroundResource(isPortrait ? imageId : R.drawable.bg_pwm_main_tablet_landscape);
        }
    }

    @Override
    public void showPrivateBrowser() {
        // Opens the private browser with no start URL and then stops all tower client work, as
        // showAddPassword does.
        CommonUtils.openNativePrivateBrowser(false, mActivity, null);
        TowerClient.getInstance().stopAll();
        UBMTracker.getInstance(mActivity).recordActionEvent("PrivateBrowser", UBMProperty.actionSource.APP, "");
    }

    /**
     * Runs on the main thread and acts only when the event's boolean for its type is true. 5006,
     * logged as a reload, reloads passcards; 5007 queues and shows the shortcut snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent event) {
        if (event.getTypeValue(event.getType())) {
            switch (event.getType()) {
                case 5006:
                    Log.debug("TYPE_RELOAD_PASSWORD_LIST");
                    mPresenter.loadPasswords();
                    checkTutorialEntryVisibility();
                    enableNotification(true);
                    break;
                case 5007:
                    Log.debug("TYPE_SHOW_SHORTCUT_PURCHASE_INFO");
                    enableShortcutSnackBar(true);
                    showSnackBar(true, false, true);
                    break;
            }
        }
    }

    /**
     * The keyboard is hidden for every passcard event. For add, update and delete the payload is
     * cast to a passcard and handed to the presenter, which calls back into the matching show
     * method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        hideKeyboard();
        switch (event.getType()) {
            case 3021:
                Log.debug("TYPE_REFRESH_PASSWORD_ADDED");
                mPresenter.addPassword((UserDataResponse.DataBean.PasscardBean) event.getTypeObject(event.getType()));
                break;

            case 3023:
                Log.debug("TYPE_REFRESH_PASSWORD_UPDATED");
                mPresenter.editPassword((UserDataResponse.DataBean.PasscardBean) event.getTypeObject(event.getType()));
                break;

            case 3022:
                Log.debug("TYPE_REFRESH_PASSWORD_DELETED");
                mPresenter.deletePassword((UserDataResponse.DataBean.PasscardBean) event.getTypeObject(event.getType()));
                FcmAnalytics.deletePasscard();
                break;

            case 3026:
                Log.debug("TYPE_PASSCARD_REPLAY");
                // Only records that a replay happened; onStart acts on it the next time the screen
                // starts.
                mTriggerReplay = true;
                break;
        }
    }

    /**
     * A second subscriber for the same event class, so every BooleanEvent reaches both handlers.
     * This one runs on a background thread, handles 5005 and 5026, and ignores the event's boolean
     * except as the refresh argument.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRefreshEvent(BooleanEvent event) {
        switch (event.getType()) {
            case 5005:
                Log.debug("TYPE_REFRESH_PASSWORD_LIST");
                refresh(event.getTypeValue(event.getType()));
                setDataRefreshing(false);
                break;

            case 5026:
                if (AccountStatusHelper.isLicenseFree(mActivity)) {
                    showHighLightPurchaseSnackBar();
                } else {
                    showSnackBar(AccountStatusHelper.isLicenseGoingToExpire(mActivity), false);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        Log.debug("[onRefresh] start...");

        // With no network the spinner is stopped and a toast shown, with no request made.
        if (!DeviceUtils.isNetworkConnected(mActivity)) {
            Log.debug("No network!!!");
            setDataRefreshing(false);
            showToast(R.string.login_dialog_no_wifi_conn_message_title, 1);
            return;
        }

        // The task is created on mHandler, and its result comes back as RetrofitHttpEvent 1150 or
        // 1151 in onUserDataEvent, which stops the spinner.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserDataTask = new UserDataTask(mActivity, false, EnvProperty.CI_SESSION, true);
                mUserDataTask.executeAsync();
            }
        });
        Log.debug("[onRefresh] end...");
    }

    /**
     * Stores whether folders exist, enables the folder control to match, and re-shows the
     * notification bar.
     */
    @Override
    public void showFolderPassword(boolean hasFolders) {
        Log.debug("hasFolders: " + hasFolders);
        mHasFolders = hasFolders;
        enableFolderUI(mHasFolders);
        enableNotification(true);
    }

    /**
     * Zero when the list was never set or was reset to null, so callers need no null check.
     */
    public static int getLeakedPasswordNumber() {
        return (mCompromizedPasswordItems == null) ? 0 : mCompromizedPasswordItems.size();
    }

    public static int getLeakedEmailNumber() {
        return (mCompromizedEmailItems == null) ? 0 : mCompromizedEmailItems.size();
    }

    @Override
    public void updateCompromizedPasswords(@Nullable List<UserDataResponse.DataBean.PasscardBean> passwords) {
        mCompromizedPasswordItems = passwords;
    }

    /**
     * Also forwards the emails to the alert view model when one exists, so its view of leaked
     * accounts matches the list's.
     */
    @Override
    public void updateCompromizedEmails(@Nullable List<UserDataResponse.DataBean.PasscardBean> emails) {
        mCompromizedEmailItems = emails;

        if (mAlertViewModel != null) {
            mAlertViewModel.setCompromisedDomainEmails(emails);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent event) {

        switch (event.getType()) {
            case 8004:
                Log.debug("TYPE_SEARCH_PASSWORD_BREACH_READY");
                refresh(true);
                setDataRefreshing(false);
                break;

            // New alerts set the shared flag. A deferred deep-link alert is then opened through
            // the presenter.
            case 8009:
                // Check updated Alerts
                DWMHelper dwmHelperInstance = DWMHelper.getInstance();
                if (dwmHelperInstance.hasNewAlerts(mActivity)) {
                    dwmHelperInstance.setNewAlertsFlag();
                }

                if (isDwmAlertDeepLinkDeferred && !TextUtils.isEmpty(EnvProperty.DwmAlertId)) {
                    Log.info("[deep] Deferred event -> delayedUiAction(onAlertHistoryButtonClick())");

                    if (mPresenter != null) {
                        mPresenter.onAlertHistoryButtonClick();
                    }
                }
                break;

            case 8005:
                Log.debug("TYPE_HIGHLIGHT_ALERT_NOTICE_ICON");
                // The notice icon is set only when the alert feature is on and a view model
                // exists; mHasNewAlerts keeps the state so onResume can restore it.
                if (DWMHelper.showAlertFeature && mAlertViewModel != null) {
                    mHasNewAlerts = DWMHelper.getInstance().getNewAlertFlag();
                    if (mHasNewAlerts) {
                        mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white_notice);
                    }
                }
                break;

            case 8006:
                Log.debug("TYPE_HIGHLIGHT_ALERT_NORMAL_ICON");
                if (DWMHelper.showAlertFeature) {
                    mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white);
                    mHasNewAlerts = false;
                }
                break;

            case 8007:
                Log.debug("TYPE_OPEN_ALERT_DETAILS");

                // The alert ID comes with the event. An empty one is logged and the whole handler
                // returns; otherwise it is stored for the alert center to open.
                String alertId = event.mValue;
                if (TextUtils.isEmpty(alertId)) {
                    Log.error("Incorrect alert ID");
                    return;
                }

                EnvProperty.DwmAlertId = alertId;

                showAlertHistory();
                break;
        }
    }

    /**
     * Offers the rating survey tip when no rating was given, the rating version changed, and the
     * list holds at least five passcards. Tip "02" is added only if TipsInfo accepts it, and the
     * updated state is written back as JSON before the list is redrawn.
     */
    private void addTipsSurvey() {
        if (!VaultHelper.getInstance(mActivity).isRating()
                && VaultHelper.getInstance(mActivity).isRatingVersionUpdate()
                && mItems.size() >= 5) {
            TipsInfo tipInfo = new Gson().fromJson(mPasswordListAdapter.getTipsViewInfo(mActivity), TipsInfo.class);
            if (tipInfo.addPasscardTips("02")) {
                mPasswordListAdapter.setShowFirstTips(true);
                mPasswordListAdapter.setTipsViewInfo(mActivity, new Gson().toJson(tipInfo));
                mPasswordListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same tip update as the survey, for cloud mode only and at two or more passcards.
     */
    private void addTips2fa() {
        if (AccountStatusHelper.isLocalMode(mActivity)) {
            return;
        }

        if (mItems.size() >= 2) {
            TipsInfo tipInfo = new Gson().fromJson(mPasswordListAdapter.getTipsViewInfo(mActivity), TipsInfo.class);
            if (tipInfo.addPasscardTips("02")) {
                mPasswordListAdapter.setShowFirstTips(true);
                mPasswordListAdapter.setTipsViewInfo(mActivity, new Gson().toJson(tipInfo));
                mPasswordListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds tip "05" if TipsInfo accepts it, then turns passcard tips on and enables tips in the
     * adapter so the tip is drawn.
     */
    private void addTipForLocalModeSignIn() {
        TipsInfo tipInfo = new Gson().fromJson(mPasswordListAdapter.getTipsViewInfo(mActivity), TipsInfo.class);
        if (tipInfo.addPasscardTips("05")) {
            mPasswordListAdapter.setShowFirstTips(true);
            mPasswordListAdapter.setTipsViewInfo(mActivity, new Gson().toJson(tipInfo));
            mPasswordListAdapter.setPasscardTipsEnabled(true);
            mPasswordListAdapter.enableTips(true);
            mPasswordListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cloud mode only. When the marker reads "Finished", the tip shows for 24 hours (3600 × 24 ×
     * 1000 = 86,400,000 ms) after the tagged time. Example: tagged at T, now T+2h shows it; at
     * T+25h the flag turns false, the tip is disabled and the marker becomes "N/A", so later calls
     * take the disable path.
     */
    private void configTooltipForLocalModeSignIn() {
        if (AccountStatusHelper.isLocalMode(mActivity)) {
            return;
        }

        if (TextUtils.equals(AccountStatusHelper.getLocalModeSignInFinished(mActivity), "Finished")) {
            long showTime = AccountStatusHelper.getTaggedTimeMillis(mActivity, "showLocalModeSignInTip");
            if (System.currentTimeMillis() >= showTime + 3600 * 24 * 1000) {
                mAddSignInFinishedTip = false;
            } else {
                mAddSignInFinishedTip = true;
            }
        }

        if (mAddSignInFinishedTip) {
            addTipForLocalModeSignIn();
        } else {
            PassCardHelper.getInstance(mActivity).disableTipsLocalModeSignin();
            AccountStatusHelper.setLocalModeSignInFinished(mActivity, "N/A");
        }
    }

    @Override
    public void showOffSearch() {
        Log.info("[SEG-169876] showOffSearch()");

        // Does nothing while the search box is empty. Otherwise the last search text is put back,
        // which fires the text watcher again, or the box is cleared and the current sort
        // reapplied.
        if (mSearchText != null && !TextUtils.isEmpty(mSearchText.getEditableText().toString())) {
            Log.info("[SEG-169876] hideKeyboard()");
            hideKeyboard();
            showPasswordSearch("");

            if (!TextUtils.isEmpty(sLastSearchText)) {
                Log.info("[SEG-169876][showOffSearch] X");
                mSearchText.setText(sLastSearchText);
                mSearchText.setSelection(sLastSearchText.length());
            } else {
                Log.info("[SEG-169876][showOffSearch] O");
                mSearchText.setText("");
                mSearchText.clearFocus();
                sortBy(mCurrentPasswordSortBy);
            }
        }
    }

    @Override
    public void showSssDashboard() {
        // Tracks which dashboard tier was opened; a license that is neither tier records nothing
        // but still opens the page.
        if (AccountStatusHelper.isSssStandard(mActivity)) {
            tc("passcard_list", "click_basic_dashboard");
        } else if (AccountStatusHelper.isSssPremium(mActivity)) {
            tc("passcard_list", "click_premium_dashboard");
        }

        // The display locale is appended as the last query value, and the page opens through the
        // browser launcher.
        String url = "https://portal.example/GREntry/NonPayment?Target=LandingPage&OS=Android&SP=&PID=ID10&FunID=SssDashboard&VID=&Locale="
                + CommonUtils.getDispLocale(mActivity.getApplicationContext());
        CommonUtils.launchChromeTabBrowser(mActivity, url);
    }

    /**
     * Colours the whole label with the primary colour. The span's click does nothing, because taps
     * are handled by the button's own listener in onClick.
     */
    private void showLearnMore(boolean enabled) {
        if (enabled) {
            mLearnMoreButton.setVisibility(View.VISIBLE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                }
            };
            SpannableString spanText = new SpannableString(mLearnMoreButton.getText().toString());
            spanText.setSpan(clickableSpan, 0, mLearnMoreButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, mLearnMoreButton.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mLearnMoreButton.setText(spanText);
        }
    }

    private void showPasswordSearch(String word) {
        if (!TextUtils.isEmpty(word)) {
            // Search analytics are sent once per focus gain: mSearchFocus is set by the focus
            // listener and cleared after the first non-empty text.
            if (mSearchFocus && word.length() >= 1) {
                GlobalTracker.getInstance(mActivity).sendEvent("CAT_AndroidPasswordUtilization", "act_lookfor");
                mSearchFocus = false;
            }
            mCloseSearchButton.setVisibility(View.VISIBLE);
        } else {
            // An empty query hides both the close button and the result hint.
            mCloseSearchButton.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread and skipped once the fragment is detached. Turning on shows the
     * purchase bar for free licenses when none is showing, and for other licenses only re-shows an
     * existing bar. Turning off hides any visible bar.
     */
    private void enableNotification(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) return;
                if (on) {
                    if (AccountStatusHelper.isLicenseFree(mActivity)) {
                        if (mCustomSnackbar == null || mCustomSnackbar.getVisible() == View.GONE) {
                            showHighLightPurchaseSnackBar();
                        }
                    } else {
                        if (mCustomSnackbar != null && mCustomSnackbar.getVisible() != View.VISIBLE) {
                            mCustomSnackbar.setVisible(View.VISIBLE);
                        }
                    }
                } else if (mCustomSnackbar != null && mCustomSnackbar.getVisible() != View.GONE) {
                    mCustomSnackbar.setVisible(View.GONE);
                }
            }
        });
    }

    private void showHighLightPurchaseSnackBar() {
        // Any current bar is removed first. The new bar has duration -1, which the scroll listener
        // treats as persistent, and its tag is refined by trial state for the button handler.
        dismissSnackbar();
        if (mActivity == null) return;
        mCustomSnackbar = CommonUtils.showSnackBar(mActivity, mViewGroup, mMainLayout, mCustomSnackbar,
                this, true, -1, false, false, false, true);
        mCustomSnackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_IN_APP);
        if (AccountStatusHelper.isTrialValid(mActivity)) {
            mCustomSnackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_IN_APP_TRIAL_VALID);
        } else if (AccountStatusHelper.isTrialExpired(mActivity)) {
            mCustomSnackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_IN_APP_TRIAL_EXPIRED);
        }
    }

    /**
     * A 5000 ms bar, tagged as a sort or replay prompt by its argument; the button handler reads
     * the tag to pick the tracking source.
     */
    private void showSnackBar(boolean mJustSort) {
        if (mActivity == null) return;
        CustomSnackbar snackbar = CommonUtils.showSnackBar(mActivity, mViewGroup, mMainLayout, mCustomSnackbar,
                this, true, 5000, mJustSort, false, false, false);
        snackbar.setTag(mJustSort ? SnackBarUtils.Type.NOTIFICATION_PURCHASE_SORT : SnackBarUtils.Type.NOTIFICATION_PURCHASE_REPLAY);
    }

    /**
     * With duration -1 the bar stays until dismissed, and it is stored in mCustomSnackbar so the
     * scroll listener can hide and re-show it.
     */
    private void showSnackBar(boolean isExpired, boolean persistent) {
        if (mActivity == null) return;
        CustomSnackbar snackbar = mCustomSnackbar = CommonUtils.showSnackBar(mActivity, mViewGroup, mMainLayout, mCustomSnackbar,
                this, isExpired, -1, false, persistent, false, false);
        // no bar is made when there is no message (local mode shows none without a purchase hint)
        if (isExpired && snackbar != null) snackbar.setTag(SnackBarUtils.Type.NOTIFICATION_PURCHASE_EXPIRE_DAY);
    }

    /**
     * A 5000 ms shortcut prompt tagged as other, so its button opens the purchase page without
     * recording a source.
     */
    private void showSnackBar(boolean isExpired, boolean persistent, boolean isShortcut) {
        if (mActivity == null) return;
        CustomSnackbar snackbar = CommonUtils.showSnackBar(mActivity, mViewGroup, mMainLayout, mCustomSnackbar,
                this, isExpired, 5000, persistent, false, isShortcut, false);
        snackbar.setTag(SnackBarUtils.Type.NOTIFICATION_OTHER);
    }

    /**
     * Removes every bar view the manager holds for the main layout, but only when this fragment
     * has one recorded.
     */
    private void dismissSnackbar() {
        if (mCustomSnackbar != null) {
            CustomSnackbarManager.getInstance(mMainLayout).removeAllView(null);
            mCustomSnackbar = null;
        }
    }

    @Override
    public void showFolders(@NonNull FolderListResponseBean bean) {
        // On the full list there is no folder to check, so the folder list is ignored.
        if (sCurrentFolderPasswordPosition == 0) return;

        boolean isFolderDeleted = true;
        // Looks for the chosen folder ID among the folders returned. If it is gone, the static
        // state goes back to the full list and the adapter is refreshed, which also resets the
        // title and saved folder ID.
        for (FolderListResponseBean.DataBean item : bean.getData()) {
            if (sCurrentFolderPasswordId == item.getFolderID()) {
                isFolderDeleted = false;
            }
        }

        if (isFolderDeleted) {
            //Current folder was deleted, need to show main list
            sCurrentFolderPasswordPosition = 0;
            sCurrentFolderPasswordId = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdapterData(mCurrentPasswordSortBy);
                }
            });
        }
    }

    /**
     * signIn false comes from the shortcut action and true from sign-in. In local mode an expired
     * trial shows the purchase bar. In cloud mode only an editable value of 1 proceeds, and
     * otherwise the matching purchase snackbar is shown.
     */
    @Override
    public void showPasswordSignInClick(final int position, final boolean signIn, final int editable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!signIn) {
                    if (AccountStatusHelper.isLocalMode(mActivity)) {
                        if (mIsTrialExpired) {
                            showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                        } else {
                            createShortcut();
                        }
                    } else {
                        if (editable == 1) {
                            createShortcut();
                        } else {
                            showSnackBar(true, false, true);
                        }
                    }
                } else {
                    if (AccountStatusHelper.isLocalMode(mActivity)) {
                        if (mIsTrialExpired) {
                            showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                        } else {
                            replayPasscardItem();
                        }
                    } else {
                        if (editable == 1) {
                            replayPasscardItem();
                        } else {
                            showSnackBar(false);
                        }
                    }
                }
            }

            // Posts PassCardEvent 3026, which this fragment also receives and uses to set
            // mTriggerReplay. It decrypts the account if needed, packs account and location as
            // JSON, tracks demo passcards apart, and opens the native browser on the replay URL.
            // An index out of range, because the list changed since the lookup, is only logged.
            private void replayPasscardItem() {
                try {
                    EventBus.getDefault().post(new PassCardEvent(3026, mItems.get(position)));
                    String accountEnc = !mItems.get(position).isAccountDecrypted() ? CommonUtils.decryptString(mActivity,
                            mItems.get(position).getAccount()) : mItems.get(position).getAccount();
                    String locationEnc = mItems.get(position).getLocation();
                    String replayMessage = new Gson().toJson(new CspMemoItem(accountEnc, locationEnc));
                    tc("passcard_list_page", "replay");
                    if (TextUtils.equals(mActivity.getString(R.string.demo_passcard_url),locationEnc)) {
                        tc("passcard_list_page", "replay_demo");
                    }
                    CommonUtils.openNativeBrowser(false, mActivity,
                            PassCardUtils.getReplayUrl(mItems.get(position).getID(),
                                    BaseCreator.getUrlFromLocation(mActivity, mItems.get(position).getLocation(),
                                            mItems.get(position).getAttrEnc())), replayMessage);
                } catch (IndexOutOfBoundsException e) {
                    Log.error(e.getLocalizedMessage());
                }
            }

            // Asks for a shortcut name prefilled with the display name and limited to 20
            // characters. An empty name shows the error and keeps the dialog open. A valid name
            // installs the shortcut on the saved domain view, and below API 26 a toast confirms
            // it.
            private void createShortcut() {
                mShortcutNameDialog = new CustomDialog.Builder(mActivity)
                        .setTitle(getString(R.string.action_menu_shortcut_edit_title))
                        .setMessageTop(getString(R.string.action_menu_shortcut_edit_message))
                        .setEditText(mItems.get(position).getDisplayName(), true, null)
                        .setEditTextLength(20)
                        .setPositiveButton(getString(R.string.common_ok), new PassCardDialogCreator.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String mName = mShortcutNameDialog.getEditText().getEditableText().toString();
                                if (TextUtils.isEmpty(mName)) {
                                    mShortcutNameDialog.setErrorMessage(getString(R.string.action_menu_shortcut_edit_error_message));
                                } else {
                                    ShortcutHelper.getInstance().installPassCardShortcut(mActivity, mItems.get(position), mName, mDomainView);
                                    UBMTracker.getInstance(mActivity).recordActionEvent("AddShortCut", UBMProperty.actionSource.ACTMENU, "");
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        showToast(getString(R.string.action_menu_shortcut_create_toast, mName));
                                    }
                                    mShortcutNameDialog.dismiss();
                                }
                            }
                        }).setNegativeButton(getString(R.string.common_cancel), new PassCardDialogCreator.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mShortcutNameDialog.dismiss();
                            }
                        }).enableErrorMessage().build();

                mShortcutNameDialog.show();
            }
        });
    }

    @Override
    public void showPopupFolderView(View view, @NonNull List<PopupFolderItem> items) {
        // Finals capture the arguments for the runnable, since the presenter may call this off the
        // main thread.
        final View anchor = view;
        final List<PopupFolderItem> popupFolderItems = items;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFolderPopup(anchor, popupFolderItems);
            }
        });
    }

    /**
     * setUpFolderItem inserts the full-list entry into items first. The popup is full screen
     * width, modal, and as tall as measureContentHeight allows. The folder control is disabled
     * while it is open and re-enabled by the dismiss listener.
     */
    private void showFolderPopup(View anchor, final List<PopupFolderItem> items) {
        setUpFolderItem(items);
        boolean hasPopup = mFolderPopup != null;
        if (!mFolderPopup.isShowing() & hasPopup) {
            mFolderPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
            mFolderPopup.setModal(true);
            mFolderPopup.setAnchorView(anchor);
            mFoldersAdapter = new PopupFoldersAdapter(mActivity, items);
            mFolderPopup.setAdapter(mFoldersAdapter);
            mFolderPopup.setHeight(measureContentHeight(mFoldersAdapter));
            mFolderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_AndroidPasswordUtilization", "act_PWFolderSelected");
                    // The adapter's item ID is cast to an int folder ID; the selection is saved
                    // and then applied, and the notification bar is re-shown.
                    popupUpdateChanged(position, (int) id, items);
                    setUpFolder(position);
                    enableNotification(true);
                }
            });
            mFolderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    enableFolderLayout(true);
                }
            });
            enableFolderLayout(false);
            mFolderPopup.show();
        }
    }

    private void enableFolderLayout(boolean enabled) {
        mFolderLayout.setEnabled(enabled);
        mFolderLayout.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Reads the saved folder ID and inserts the full-list entry with folder ID 0, so ID 0 selects
     * it. Example: saved ID 7 with items [all id 0 pos 0, A id 3 pos 1, B id 7 pos 2] selects
     * position 2. With no match position 0 is selected. If IDs repeat, the last match wins.
     */
    private void setUpFolderItem(List<PopupFolderItem> items) {
        sCurrentFolderPasswordId = AccountStatusHelper.getFolderPasswordId(mActivity);
        int selectedPosition = 0;
        // The first entry is the full password list
        items.add(0, new PopupFolderItem(0, 0, getString(R.string.password_list_action_bar_title), 0, false));
        for (PopupFolderItem item : items) {
            if (item.folderId == sCurrentFolderPasswordId) {
                selectedPosition = item.position;
            }
        }
        // Uses the matched item's position field as a list index, which holds only while positions
        // equal indexes.
        items.get(selectedPosition).selected = true;
    }

    /**
     * Saves position and ID in the static fields and in storage, leaves only the chosen entry
     * selected, and shows its name as the title. A position past the end clears every selection
     * and leaves the title unchanged.
     */
    private void popupUpdateChanged(int position, int folderId, List<PopupFolderItem> items) {
        sCurrentFolderPasswordPosition = position;
        sCurrentFolderPasswordId = folderId;
        AccountStatusHelper.setFolderPasswordId(mActivity, folderId);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
        if (position < items.size()) {
            items.get(position).selected = true;
            mFolderTitle = items.get(position).folderName;
            mActionBarTitle.setText(mFolderTitle);
        }
        mFoldersAdapter.replaceData(items);
    }

    /**
     * Returns to the full list and stores folder ID 0. The title is reset only while attached,
     * because getString throws IllegalStateException on a detached fragment.
     */
    private void resetFolderPopup() {
        mIsFolderMode = false;
        sCurrentFolderPasswordPosition = 0;
        sCurrentFolderPasswordId = 0;
        if (mActivity != null) {
            AccountStatusHelper.setFolderPasswordId(mActivity, 0);
        }
        if (mActionBarTitle != null) {
            if (isAdded()) {
                mActionBarTitle.setText(getString(R.string.password_list_action_bar_title));
            } else {
                Log.warn("resetFolderPopup: java.lang.IllegalStateException: Fragment PasswordListFragment not attached to Activity");
            }
        }
    }

    /**
     * Collects the passcards whose folder ID equals folderId, in list order, into the reused
     * buffer and returns that same buffer.
     */
    private List<UserDataResponse.DataBean.PasscardBean> setUpFolderPasswordData(int folderId) {
        mFolderPasswordItems.clear();
        for (UserDataResponse.DataBean.PasscardBean item : mItems) {
            if (item.getFolderID() == folderId) {
                mFolderPasswordItems.add(item);
            }
        }
        return mFolderPasswordItems;
    }

    /**
     * Any position above zero turns on folder mode. Sort and the last search are reapplied to the
     * new data, and the popup is closed. An empty folder turns the list background off, and the
     * full list turns it on; a non-empty folder leaves it as it was.
     */
    private void setUpFolder(int i) {
        mIsFolderMode = i > 0;
        mPasswordListAdapter.notifyFolderChanged(mIsFolderMode, setUpFolderPasswordData(sCurrentFolderPasswordId));
        sortBy(mCurrentPasswordSortBy);
        mPasswordListAdapter.notifySearchFilter(sLastSearchText);
        mFolderPopup.dismiss();
        if (mIsFolderMode && mFolderPasswordItems.size() == 0) {
            enableListBackgroundColor(false);
        } else if (!mIsFolderMode){
            enableListBackgroundColor(true);
        }
    }

    /**
     * Maps "Recently" to 1, "A-Z" to 0, and anything else to 2. A valid trial uses and stores its
     * own trial setting. Without a trial or premium, the sort is forced to 2 and the default is
     * sent to the backend. Example: trial with "A-Z" gives 0 and marks popup entry 0.
     */
    private void initCurrentSort() {
        if (mActivity == null) return;
        String currentSort = AccountStatusHelper.getPasswordSortFromSettings(mActivity);
        if (AccountStatusHelper.isTrialValid(mActivity)) {
            currentSort = AccountStatusHelper.getTrialPasswordSorting(mActivity);
        }
        switch (currentSort) {
            case "Recently":
                mCurrentPasswordSortBy = 1;
                break;

            case "A-Z":
                mCurrentPasswordSortBy = 0;
                break;

            default:
            case "default":
                mCurrentPasswordSortBy = 2;
                break;
        }

        if (AccountStatusHelper.isTrialValid(mActivity)) {
            AccountStatusHelper.setTrialPasswordSorting(mActivity, currentSort);
        } else if (!AccountStatusHelper.isLicensePremium(mActivity)){
            mCurrentPasswordSortBy = 2; //Reset to default
            AccountStatusHelper.setPasswordSortBy(mActivity, "default");
            //Update the backend immediately
            new SettingsTask(false, mActivity, false, EnvProperty.CI_SESSION).executeAsync();
        }

        // Only modes 0 and 1 have popup entries, so under the default mode 2 neither entry is
        // marked.
        mPopupSortArray.put(0, new PopupSortState(0, mPopupPasswordSortText[0], mCurrentPasswordSortBy == 0));
        mPopupSortArray.put(1, new PopupSortState(1, mPopupPasswordSortText[1], mCurrentPasswordSortBy == 1));
    }

    /**
     * Matches by passcard ID only; a null target list means no leak.
     */
    private boolean isPasscardLeak(UserDataResponse.DataBean.PasscardBean item, List<UserDataResponse.DataBean.PasscardBean> targetEmails) {
        if (targetEmails == null) return false;
        for (UserDataResponse.DataBean.PasscardBean target : targetEmails) {
            if (TextUtils.equals(target.getID(), item.getID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the action menu by item index in the menu resource. Items 0 and 7 are hidden for
     * passcards with no URL. More password fields reveal more copy items: three fields show items
     * 3 and 4. The fields are decrypted here only to count them.
     */
    private void showHelpMenu(View view, final UserDataResponse.DataBean.PasscardBean item, RelativeLayout domainView) {
        mPopupMenu = new PopupMenu(mActivity, view);
        mPopupMenu.getMenuInflater().inflate(R.menu.menu_popup_action, mPopupMenu.getMenu());
        Menu resultMenu = mPopupMenu.getMenu();
        SparseArray<PasswordField> passwordArray = new SparseArray<>();
        if (item.getFields() != null) {
            passwordArray = PassCardUtils.getPasswordArray(CommonUtils.decryptString(mActivity, item.getFields().getEncrypted()));
        } else {
            passwordArray.put(0, new PasswordField(""));
        }

        resultMenu.getItem(0).setVisible(!PassCardUtils.isNoUrl(item));
        resultMenu.getItem(7).setVisible(!PassCardUtils.isNoUrl(item));
        if (passwordArray.size() > 1) {
            resultMenu.getItem(2).setTitle(getString(R.string.action_menu_copy_password1));
            resultMenu.getItem(3).setVisible(true);
        }
        if (passwordArray.size() > 2) {
            resultMenu.getItem(4).setVisible(true);
        }
        if (passwordArray.size() > 3) {
            resultMenu.getItem(5).setVisible(true);
        }

        // Expired trials only gray the titles of items 0 and 7; the clicks still reach the
        // listener, which shows the purchase bar for sign-in.
        if (mIsTrialExpired) {
            SpannableString s = new SpannableString(resultMenu.getItem(0).getTitle());
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.light_gray_l)), 0, s.length(), 0);
            resultMenu.getItem(0).setTitle(s);

            SpannableString s1 = new SpannableString(resultMenu.getItem(7).getTitle());
            s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.light_gray_l)), 0, s1.length(), 0);
            resultMenu.getItem(7).setTitle(s1);
        }

        // A leaked passcard gets a warning icon on item 6, and reflection turns on the popup's
        // icon display. If reflection fails, this is logged and the menu shows without icons.
        if (isPasscardLeak(item, mCompromizedEmailItems)
                || isPasscardLeak(item, mCompromizedPasswordItems)) {
            resultMenu.getItem(6).setIcon(R.drawable.btn_exclamation);
            try {
                // Force the popup to show menu icons
                Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
                mPopup.setAccessible(true);
                Object menuPopupHelper = mPopup.get(mPopupMenu);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                        .invoke(menuPopupHelper, true);
            } catch (Exception e) {
                Log.error("Exception: " + e.getMessage());
            }
        }

        // The domain view is kept for a later shortcut install from the dialog.
        mDomainView = domainView;
        mPopupMenu.setOnMenuItemClickListener(new InfoPopupItemClickListener(item));
        mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenuVisible = false;
            }
        });
        mPopupMenu.show();
        mPopupMenuVisible = true;
        UBMTracker.getInstance(mActivity).recordActionEvent("OpenPasscardActionMenu", UBMProperty.actionSource.ACTMENU, "");
    }

    private void dismissRotatedActionMenu() {
        // Closes the menu only when it is open and the orientation differs from the stored one;
        // the stored value is updated either way.
        if (mPopupMenuVisible && mCurrentRotationMode != getResources().getConfiguration().orientation) {
            mPopupMenu.dismiss();
        }
        mCurrentRotationMode = getResources().getConfiguration().orientation;
    }

    /**
     * Estimates the list height from the first row alone times the count, capped at half the
     * screen height. Example: a 120 px row times 5 items is 600, under a 960 cap on a 1920 px
     * screen. At density 2, heights under the cap get extra padding. The folder adapter always has
     * the inserted full-list entry.
     */
    private int measureContentHeight(ListAdapter adapter) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int height = 0;
        final int size = adapter.getCount();
        View listItem = adapter.getView(0, null, new FrameLayout(mActivity));

        // Measure child item and multiply by the adapter size.
        listItem.measure(widthMeasureSpec, heightMeasureSpec);
        height += listItem.getMeasuredHeight() * size;
        if (height >= maxHeight) {
            // limit max height
            height = maxHeight;
        } else if (getResources().getDisplayMetrics().density == 2){
            height += (int) getResources().getDimension(R.dimen.item_adjust_padding);
        }
        return height;
    }

    private void openEditPasswordView(final boolean focusState, final UserDataResponse.DataBean.PasscardBean item) {
        // Returns while an edit screen is already shown, so repeated taps cannot stack edit
        // fragments.
        if (mEditFragment != null && (mEditFragment.isVisible() || mEditFragment.isAdded())) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = BaseCreator.getUrlFromLocation(mActivity, item.getLocation(), item.getAttrEnc());
                String account = !item.isAccountDecrypted()
                        ? CommonUtils.decryptString(mActivity, item.getAccount()) : item.getAccount();
                SparseArray<PasswordField> passwordArray = new SparseArray<>();
                if (item.getFields() != null) {
                    passwordArray = PassCardUtils.getPasswordArray(CommonUtils.decryptString(mActivity, item.getFields().getEncrypted()));
                } else {
                    passwordArray.put(0, new PasswordField(""));
                }
                // Only the first password field goes to the edit item; a missing field array gives
                // an empty password.
                PasswordItem passwordItem = new PasswordItem(item.getDisplayName(), item.getLocation(), url,
                        item.getDomain(), account, passwordArray.get(0) != null ? passwordArray.get(0).getValue() : "",
                        item.getStyle(), item.getEditable());

                // Punycode URLs are passed on for checking
                String punyCodeUrl = "";
                if (!TextUtils.isEmpty(passwordItem.url) && passwordItem.url.startsWith("http://xn--")) {
                    punyCodeUrl = passwordItem.url;
                }

                // The leak warning shows when the view model reports the account's email leaked
                // for this domain and a later password change has not mitigated it.
                boolean emailLeaked = mAlertViewModel != null
                        && mAlertViewModel.isDomainEmailLeaked(passwordItem.domain, passwordItem.account);
                boolean mitigated = mAlertViewModel != null
                        && mAlertViewModel.hasMitigatedLeakByChangingPassword(passwordItem.domain,
                        passwordItem.account, passwordItem.timestampChangingPwd);
                boolean showLeaked = emailLeaked && !mitigated;

                mEditFragment = new EditPasswordTypeFragment.Builder().setIcon(-1)
                        .setPunyCodeCheck(punyCodeUrl).setItem(passwordItem)
                        .setEmailLeaked(showLeaked)
                        .enableFocusState(focusState).build();
                // commitAllowingStateLoss lets the add run even after state was saved. The
                // presenter is built with the remote source and the edit fragment, and its
                // reference is not kept here.
                CustomFragmentManager.getInstance(getFragmentManager()).beginTransaction()
                        .add(R.id.main_view, mEditFragment)
                        .addToBackStack("tab_passwords", mEditFragment)
                        .commitAllowingStateLoss();
                PassCardRemoteSource remoteSource = PassCardRemoteSource.getInstance(mActivity);
                remoteSource.tellDomainEmailLeaked(showLeaked);
                new AddNEditPasswordPresenter(remoteSource, mEditFragment);
            }
        });
    }

    /**
     * Returns true, meaning the click is handled, when the dialog is already showing or when it is
     * shown now. It appears for a passcard with no URL until either button sets the adapter's
     * popup flag, so it shows once. The positive button opens details and an edit screen with
     * focus; the negative one opens details only.
     */
    private boolean showUrlOptionalPopup(final UserDataResponse.DataBean.PasscardBean item) {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            return true;
        }
        if (PassCardUtils.isNoUrl(item) && !mPasswordListAdapter.isPasscardPopupEnabled()) {
            mCustomDialog = new CustomDialog.Builder(mActivity, R.layout.coach_popup_dialog, R.drawable.img_no_url_popup)
                    .setMessageTop(getString(R.string.coach_popup_no_url_title))
                    .setMessageTopTextSize(18)
                    .setMessageTopTextColor(Color.argb(255, 34, 34, 34))
                    .setMessageTopTextStyle(1)
                    .setMessageTopGravity(17)
                    .setMessage(getString(R.string.coach_popup_no_url_message))
                    .setMessageTextSize(14)
                    .setMessageTextColor(Color.argb(255, 85, 85, 85))
                    .setMessageGravity(17)
                    .setPositiveButton(getString(R.string.coach_popup_no_url_positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPasswordListAdapter.setPasscardPopupEnabled(true);
                            showDetailsFragment(item, true);
                            openEditPasswordView(true, item);
                            mCustomDialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.coach_popup_no_url_negative_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPasswordListAdapter.setPasscardPopupEnabled(true);
                            if (mCustomSnackbar != null) {
                                dismissSnackbar();
                            }
                            showDetailsFragment(item, true);
                            mCustomDialog.dismiss();
                        }
                    })
                    .setVerticalButtonEnable(true)
                    .build();
            mCustomDialog.setCancelable(false);
            mCustomDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The argument is the sort mode. Email leaks are found before password leaks because
     * checkCompromisedPasswords leaves out passcards already in the email list. After the adapter
     * gets the data, a chosen folder is reapplied; otherwise the folder state resets, the sort
     * runs and search is closed.
     */
    private void updateAdapterData(int update) {
        Log.debug("[folder] id: " + sCurrentFolderPasswordId + "; position: " + sCurrentFolderPasswordPosition + "; size: " + mItems.size());
        enableNotification(true);
        mRecyclerView.getRecycledViewPool().clear();

        // With the alert feature off or no view model, the email leak list is cleared; likewise
        // the password list when search is off.
        if (DWMHelper.showAlertFeature && mAlertViewModel != null) {
            List<AlertHistoryViewModel.LeakedDomainEmail> leakedDomainEmailsList = mAlertViewModel.collectLeakedDomainEmails();
            checkCompromisedDomainEmails(mItems, leakedDomainEmailsList);
        } else {
            updateCompromizedEmails(null);
        }

        if (DWMHelper.showSearchFeature && DWMHelper.searchFeatureEnabled) {
            checkCompromisedPasswords(mItems);
        } else {
            updateCompromizedPasswords(null);
        }

        mPasswordListAdapter.replaceData(mItems, mCompromizedEmailItems, mCompromizedPasswordItems);

        // A folder position of zero takes the full-list path.
        if (sCurrentFolderPasswordPosition > 0) {
            setUpFolder(sCurrentFolderPasswordPosition);
        } else if (sCurrentFolderPasswordPosition == 0) {
            resetFolderPopup();
            sortBy(update);
            showOffSearch();
        }
        dismissProgressBar(0);
    }

    /**
     * Claims ACTION_DOWN on the main layout itself, so that gesture ends there; all other actions
     * go on unclaimed.
     */
    private class DismissTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_DOWN;
        }
    }

    /**
     * The spinner is changed on the UI thread, since this is called from background event handlers
     * too.
     */
    private void setDataRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRefreshDataLayout != null) {
                    mRefreshDataLayout.setRefreshing(refreshing);
                    Log.debug("[onRefresh] refresh... " + refreshing);
                }
            }
        });
    }

    public void enableShortcutSnackBar(boolean enable) {
        mShortcutSnackBarEnabled = enable;
    }

    /**
     * Drops calls made within 5 seconds of the last accepted one: at 0 s it runs, at 3 s it is
     * ignored, at 6 s it runs again. Each accepted call posts BooleanEvent 5028 with false, and
     * the presenter reloads only when the argument is true.
     */
    public void refresh(boolean mTriggerRefresh) {
        if (mIsRefreshing) return;
        mIsRefreshing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mIsRefreshing = false;
            }
        }).start();
        Log.debug("[Analytics] TYPE_ACTION_REFRESH_LOCAL_USERDATA_REPO: Refresh password list (arg: false)");
        EventBus.getDefault().post(new BooleanEvent(5028, false));

        Log.debug("[refresh]");

        if (mTriggerRefresh) {
            if (mPresenter != null) {
                mPresenter.refreshPasswords();
            }
        }
    }

    /**
     * Case-insensitive containment in either direction; an empty or null value gives false.
     * Example: "shop.site.net" against "Site.net" is true.
     */
    private boolean substrOfOneAnother(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;

        String a2 = a.toLowerCase();
        String b2 = b.toLowerCase();
        return (a2.contains(b2) || b2.contains(a2));
    }

    /**
     * Exact, case-sensitive match; TextUtils.equals also treats two nulls as equal.
     */
    private boolean domainListContains(final List<String> domainList, final String domain) {
        for (String item : domainList) {
            if (TextUtils.equals(item, domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first leak whose email equals the account and whose domain loosely matches, then
     * reads LastChangePWD from the decrypted attributes; a missing value leaves the timestamp at
     * 0. Unparseable attribute JSON counts as leaked. With no matching leak it returns false.
     */
    private boolean isLeakedAndNotMitigated(List<AlertHistoryViewModel.LeakedDomainEmail> leakedDomainEmailsList,
                                            String domain, String account, String attr) {
        long timestampChangingPwd = 0L;
        for (AlertHistoryViewModel.LeakedDomainEmail leakedDomainEmail : leakedDomainEmailsList) {
            if (leakedDomainEmail.getEmail().equals(account) && substrOfOneAnother(leakedDomainEmail.getDomain(), domain)) {
                String attrDecrypt = CommonUtils.decryptString(mActivity, attr);
                try {
                    JSONObject mObj = new JSONObject(attrDecrypt);
                    String str = mObj.optString("LastChangePWD");
                    if (!TextUtils.isEmpty(str)) {
                        timestampChangingPwd = new Long(str);
                    }
                } catch (JSONException e) {
                    return true;
                }

                // The answer comes from the view model's mitigation check with the password-change
                // timestamp; only the first matching leak is ever checked.
                return !mAlertViewModel.hasMitigatedLeakByChangingPassword(domain, account, timestampChangingPwd);
            }
        }
        return false;
    }

    private void checkCompromisedDomainEmails(@NonNull List<UserDataResponse.DataBean.PasscardBean> data,
                                              List<AlertHistoryViewModel.LeakedDomainEmail> leakedDomainEmails) {
        // Any early return leaves the previous email leak list unchanged rather than clearing it.
        if (mAlertViewModel == null) return;
        if (data.size() == 0) return;
        if (leakedDomainEmails.size() == 0) return;

        List<String> domainList = new ArrayList<>();

        for (AlertHistoryViewModel.LeakedDomainEmail item : leakedDomainEmails) {
            domainList.add(item.getDomain());
        }

        List<UserDataResponse.DataBean.PasscardBean> results = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            UserDataResponse.DataBean.PasscardBean passcardBean = data.get(i);

            // Exact domain match is a cheap first filter; the looser substring match is applied
            // later in isLeakedAndNotMitigated.
            if (domainListContains(domainList, passcardBean.getDomain())) {
                String originalStr = passcardBean.getAccount();
                String accountStr = originalStr;
                // The decrypted account is written back into the passcard and marked decrypted, so
                // later reads in this class skip decryption.
                if (!passcardBean.isAccountDecrypted()) {
                    accountStr = CommonUtils.decryptString(mActivity, originalStr);
                    passcardBean.setAccountDecrypted(true);
                    passcardBean.setAccount(accountStr);
                }

                if (DWMUtils.getInstance(mActivity).isValidItemValue(accountStr, 0)) {
                    if (isLeakedAndNotMitigated(leakedDomainEmails, passcardBean.getDomain(), accountStr, passcardBean.getAttrEnc().getEncrypted())) {
                        results.add(passcardBean);
                    }
                }
            }
        }
        updateCompromizedEmails(results);
    }

    private void checkCompromisedPasswords(@NonNull List<UserDataResponse.DataBean.PasscardBean> data) {
        // Repeats the caller's feature check, so it is a no-op when called with the feature off.
        if (!DWMHelper.showSearchFeature || !DWMHelper.searchFeatureEnabled) return;

        SearchPasswordHelper mSearchPasswordHelper = SearchPasswordHelper.getInstance(mActivity);
        // Until the search data is ready, the password leak list is set to null and no check runs.
        if (!mSearchPasswordHelper.isSearchPasswordReady()) {
            updateCompromizedPasswords(null);
            return;
        }

        Log.info("checkCompromisedPasswords...");

        //Work on a copy of the dataset
        List<UserDataResponse.DataBean.PasscardBean> inputList = PassCardHelper.cloneList(data);

        List<UserDataResponse.DataBean.PasscardBean> results =
                mSearchPasswordHelper.findCompromizedPasscards(inputList);

        List<UserDataResponse.DataBean.PasscardBean> exclusiveList = null;
        // When email leaks exist, passcards already in that list are left out, so each leaked
        // passcard appears in one list only.
        if (mCompromizedEmailItems != null && mCompromizedEmailItems.size() > 0) {
            exclusiveList = new ArrayList<>();

            //Leave out passcards already listed with compromised emails
            for (UserDataResponse.DataBean.PasscardBean item : results) {
                if (!PassCardHelper.listContains(mCompromizedEmailItems, item)) {
                    exclusiveList.add(item);
                }
            }
        }

        updateCompromizedPasswords((exclusiveList != null) ? exclusiveList : results);
    }

    /**
     * 1150 is a successful data fetch and triggers a refresh that also reloads passwords. 1151 is
     * a failure and triggers a local-only refresh unless the user cancelled. Both stop the
     * spinner, and failure also clears the cancel flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserDataEvent(RetrofitHttpEvent event) {
        Log.debug(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);
        switch (event.what) {
            case 1150:
                Log.debug("TOWER_USERDATA_SUCC");
                refresh(true);
                setDataRefreshing(false);
                break;

            case 1151:
                Log.debug("TOWER_USERDATA_FAIL: " + mCancelRefresh);
                if (!mCancelRefresh) {
                    refresh(false);
                }
                setDataRefreshing(false);
                mCancelRefresh = false;
                break;
        }
    }

    /**
     * Returns while a details screen is shown. Otherwise it creates a new details fragment and, on
     * mHandler, passes the toast flag and last-modified time as arguments, sets the static
     * passcard ID, adds it to this fragment's container with back stack, and builds its presenter.
     */
    private void showDetailsFragment(UserDataResponse.DataBean.PasscardBean item, boolean toastFlag) {
        final String passCardID = item.getID();
        if (mPasswordDetailsFragment != null
                && (mPasswordDetailsFragment.isVisible() || mPasswordDetailsFragment.isAdded())) {
            return;
        } else {
            mPasswordDetailsFragment = new PasswordDetailsTypeFragment();
            if (mPasswordDetailsFragment.getTag() != null) {
                return;
            }
            PasswordListFragment.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("withToast", toastFlag);
                    mBundle.putLong("lastModifiedTime", item.getLastModified());
                    mPasswordDetailsFragment.setArguments(mBundle);
                    BaseCreator.setPassCardID(passCardID);
                    CustomFragmentManager.getInstance(getFragmentManager()).beginTransaction().add(getId(), mPasswordDetailsFragment).
                            addToBackStack(mPasswordDetailsFragment).
                            commitAllowingStateLoss();
                    new PasswordDetailsPresenter(
                            PassCardRemoteSource.getInstance(mActivity),
                            mPasswordDetailsFragment);
                }
            });
        }
    }

    /**
     * Copy items pass field numbers 1 to 5, which doCopyAction maps back to events. Shortcut and
     * sign-in look up the item's index in mItems by ID and ask the presenter, which answers
     * through showPasswordSignInClick with signIn false or true. Every item, known or not, returns
     * true.
     */
    private class InfoPopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private UserDataResponse.DataBean.PasscardBean mItem;

        public InfoPopupItemClickListener(UserDataResponse.DataBean.PasscardBean item) {
            mItem = item;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_copy_password:
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "CopyPassword");
                    mPresenter.copyPasswordData(2);
                    return true;
                case R.id.action_copy_password1:
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "CopyPassword1");
                    mPresenter.copyPasswordData(3);
                    return true;
                case R.id.action_copy_password2:
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "CopyPassword2");
                    mPresenter.copyPasswordData(4);
                    return true;
                case R.id.action_copy_password3:
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "CopyPassword3");
                    mPresenter.copyPasswordData(5);
                    return true;
                case R.id.action_copy_account:
                    GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "CopyAccount");
                    mPresenter.copyAccountData(1);
                    return true;
                case R.id.action_details:
                    Bundle mBundle = new Bundle();
                    mBundle.putString("origin", "PasscardListPage");
                    FcmAnalytics.logEvent("click_view_passcard_detail", mBundle);
                    Log.debug("[ID] " + mItem.getID());

                    if (mCustomSnackbar != null) {
                        dismissSnackbar();
                    }

                    showDetailsFragment(mItem, false);
                    return true;
                case R.id.action_shortcut:
                    Bundle lBundle = new Bundle();
                    lBundle.putString("origin", "PasscardListPage");
                    FcmAnalytics.logEvent("click_add_passcard_shortcut", lBundle);
                    // If several items share the ID, the presenter is asked once per match.
                    for (int i = 0; i < mItems.size(); i++) {
                        if (TextUtils.equals(mItems.get(i).getID(), mItem.getID())) {
                            mPresenter.getPasswordEditableInfo(i, false);
                        }
                    }
                    return true;
                case R.id.action_sign_in:
                    if (mIsTrialExpired) {
                        showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                    } else {
                        GlobalTracker.getInstance(mActivity).sendEvent("CAT_PasscardListActionMenu", "act_ClickActionMenuItem", "OpenWebsiteAndSignIn");
                        UBMTracker.getInstance(mActivity).recordActionEvent("OpenWebsiteAndSignIn", UBMProperty.actionSource.ACTMENU, "");
                        for (int i = 0; i < mItems.size(); i++) {
                            if (TextUtils.equals(mItems.get(i).getID(), mItem.getID())) {
                                mPresenter.getPasswordEditableInfo(i, true);
                            }
                        }
                    }
                    return true;
            }
            return true;
        }
    }

    /**
     * Receives row, details and search callbacks from the adapter and routes them to the
     * presenter, the URL popup and the details screen.
     */
    private class PasswordItemClick implements PasswordListAdapter.Callback {
        @Override
        public void onPasswordItemClick(final int position, UserDataResponse.DataBean.PasscardBean item) {
            if (item == null) {
                return;
            }

            // In local mode, every row tap needs a valid trial; otherwise only the purchase bar
            // appears.
            if (AccountStatusHelper.isLocalMode(mActivity)) {
                if (!AccountStatusHelper.isTrialValid(mActivity)) {
                    showPurchaseBarForTrialLicense(mActivity, mMainLayout, View.NO_ID);
                    return;
                }
            }

            hideKeyboard();

            // Swaps in the instance from mItems with the same ID, the last match winning, so later
            // steps use the current object, which may hold a decrypted account.
            for (UserDataResponse.DataBean.PasscardBean temp : mItems) {
                if (TextUtils.equals(temp.getID(), item.getID())) {
                    item = temp;
                }
            }

            onClickItem(position, item);
            cancelRefreshData();

            // The no-URL popup, when shown or already open, takes the tap, and nothing else
            // happens.
            if (showUrlOptionalPopup(item)) {
                return;
            }

            // A passcard with a URL goes through the sign-in flow via the presenter's editable
            // check. One without a URL closes any snackbar and opens details with a toast.
            if (!PassCardUtils.isNoUrl(item)) {
                GlobalTracker.getInstance(mActivity).sendEvent("CAT_AndroidPasswordUtilization", "act_replay", "ViaMainConsole");
                if (item.getEditable() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "PasscardList");
                    FcmAnalytics.logEvent("click_passcard_signin", bundle);
                }
                UBMTracker.getInstance(mActivity).recordActionEvent("OpenWebsiteAndSignIn", UBMProperty.actionSource.PASSCARDLIST, "");
                for (int i = 0; i < mItems.size(); i++) {
                    if (TextUtils.equals(mItems.get(i).getID(), item.getID())) {
                        mPresenter.getPasswordEditableInfo(i, true);
                    }
                }
                return;
            } else {
                if (mCustomSnackbar != null) {
                    dismissSnackbar();
                }
            }
            showDetailsFragment(item, true);
        }

        /**
         * Opens details without a toast for the tapped row, after syncing the item with mItems and
         * closing any snackbar.
         */
        @Override
        public void onDetailsClick(final int position, View view, UserDataResponse.DataBean.PasscardBean item, RelativeLayout domainView) {
            if (item == null) {
                return;
            }

            for (UserDataResponse.DataBean.PasscardBean temp : mItems) {
                if (TextUtils.equals(temp.getID(), item.getID())) {
                    item = temp;
                }
            }

            onClickItem(position, item);
            cancelRefreshData();
            Log.debug("[ID] " + item.getID());
            if (mCustomSnackbar != null) {
                dismissSnackbar();
            }
            showDetailsFragment(item, false);
        }

        @Override
        public void onSearchResult(final boolean result, final String input) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelRefreshData();
                    // Shows the hint with the typed input only when the search found nothing;
                    // otherwise the hint text is empty.
                    showResultHint((!result) ? input : "", false);
                    enableNotification(true);
                }
            });
        }

        /**
         * Passes the item to the presenter and resets its click index to -1. The real position is
         * set only outside search mode while the adapter's mode is 100.
         */
        private void onClickItem(final int position, UserDataResponse.DataBean.PasscardBean item) {
            mPresenter.onPasswordClickItem(item);
            mPresenter.onPasswordClick(-1);

            if (!mPasswordListAdapter.isSearchMode() && mPasswordListAdapter.getCurrentMode() == 100) {
                mPresenter.onPasswordClick(position);
            }
        }
    }

    /**
     * The entry shows only with exactly one passcard; a missing list counts as not showable.
     */
    private boolean canShowTutorialEntry() {
        if (mItems == null) {
            return false;
        }
        return (mItems.size() == 1);
    }

    private void checkTutorialEntryVisibility() {
        View tutorialEntry = $(R.id.tutorial_entry);
        if (tutorialEntry != null) {
            tutorialEntry.setVisibility(canShowTutorialEntry() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the entry and attaches the click only when one passcard exists; nothing hides it here.
     */
    private void setupTutorialEntry() {
        if (canShowTutorialEntry()) {
            View tutorialEntry = $(R.id.tutorial_entry);
            View tutorialEntryLink = $(R.id.tutorial_entry_link);

            tutorialEntry.setVisibility(View.VISIBLE);
            tutorialEntryLink.setOnClickListener(this);
        }
    }

    /**
     * A detached fragment is never ready; the main console decides its own timing, and any other
     * host is always ready.
     */
    private boolean isReadyToShowTutorial() {
        if (mActivity == null) {
            return false;
        } else if (mActivity instanceof IDSafeMainConsoleWebView) {
            return ((IDSafeMainConsoleWebView) mActivity).isGoodTimingToShowTutorial();
        } else {
            return true;
        }
    }

    /**
     * Animations are cleared before hiding, so repeating ones do not keep running on gone views.
     */
    private void clearTutorialView() {
        mTutorialLayout.clearAnimation();
        mFlashCircle.clearAnimation();
        mTutorialLayout.setVisibility(View.GONE);
        mFlashCircle.setVisibility(View.GONE);
    }

    /**
     * With passcards present the hint is cleared. With none, the flash circle scales from half to
     * full size about 40% across and halfway down its own box, while fading in. It reverses every
     * 1000 ms without end. The hint layout bounces 1.5% of the parent height every 700 ms.
     */
    private void startTutorialView(int passwordSize) {
        if (passwordSize > 0) {
            clearTutorialView();
            return;
        }

        // Flashing circle: fade in and scale up repeatedly
        AnimationSet flashSet = new AnimationSet(true);
        // Hint layout: slight vertical bounce
        AnimationSet bounceSet = new AnimationSet(true);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setFillAfter(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT, -0.015f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);

        flashSet.addAnimation(scaleAnimation);
        flashSet.addAnimation(alphaAnimation);
        flashSet.setDuration(1000);
        bounceSet.addAnimation(translateAnimation);
        bounceSet.setDuration(700);

        mTutorialLayout.setVisibility(View.VISIBLE);
        mFlashCircle.setVisibility(View.VISIBLE);
        mFlashCircle.startAnimation(flashSet);
        mTutorialLayout.startAnimation(bounceSet);
    }

    private void startPasscardTutorialForJpBuild() {
        // Readiness is checked when the delayed runnable runs, 500 ms later, not when it is
        // scheduled; the progress bar is dismissed after 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReadyToShowTutorial()) {
                    Log.debug("[Tutorial] >>==>>==>> onResume() -> startOneTimePasscardTutorial()");
                    TutorialView tv = new TutorialView(mActivity, mRecyclerView);
                    tv.startOneTimePasscardTutorial(false);
                }
            }
        }, 500);

        dismissProgressBar(100);
    }

    /**
     * Same delayed tutorial start, but it runs only inside the main console activity and only when
     * that activity reports good timing.
     */
    private void startPasscardTutorialForGlobalBuild() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof IDSafeMainConsoleWebView) {
                    IDSafeMainConsoleWebView mainConsoleWebView = (IDSafeMainConsoleWebView)mActivity;
                    if (mainConsoleWebView.isGoodTimingToShowTutorial()) {
                        Log.debug("[Tutorial] >>==>>==>> triggerTutorial2() -> startOneTimePasscardTutorial()");
                        TutorialView tv = new TutorialView(mActivity, mRecyclerView);
                        tv.startOneTimePasscardTutorial(false);
                    }
                }
            }
        }, 500);
    }
}

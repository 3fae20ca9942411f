/*
 * Holds the list-screen behavior shared by fragments that show passwords or secure notes: it binds
 * common views, runs a background HandlerThread for network tasks, and drives the sort popup. init
 * must run before showPopup, popupUpdateChanged or onEvent, because it creates mPopup,
 * mPopupSortArray and mHandler; setUpView binds the views that the show and enable helpers touch.
 * Picking a sort row stores the choice through AccountStatusHelper, calls the subclass's sortBy,
 * then posts a SettingsTask. When a settings RetrofitHttpEvent arrives, the stored sort choices
 * are copied into it and sent back with EditSettingsTask.
 */
package com.pelsavio.directpass.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.EditSettingsTask;
import com.pelsavio.directpass.RetrofitTask.SettingsTask;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.fragment.passcard.PopupSortListAdapter;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BaseUIHandler;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Subclasses implement sortBy, which the popup calls with 0 when the first row (by name) is chosen
 * and with 1 for any other row.
 */
@SuppressWarnings({"unused"})
public abstract class BaseListFragment extends BaseFragment {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(BaseListFragment.class), "[BaseListFragment] ");
    // Keys stored through AccountStatusHelper; passwords use "A-Z" and notes use "A2Z" for name
    // order, while both use "Recently" for the other order.
    public static final String SORT_BY_DEFAULT = "default";
    public static final String SORT_PASSWORD_BY_A_Z = "A-Z";
    public static final String SORT_NOTE_BY_A_Z = "A2Z";
    public static final String SORT_BY_RECENTLY  = "Recently";

    // Integer sort modes; password and note modes share the value 0 for name order, so read them
    // together with the list type.
    public static final int PASSWORD_SORT_BY_NAME = 0;
    public static final int PASSWORD_SORT_BY_RECENTLY_USED = 1;
    public static final int PASSWORD_SORT_BY_DEFAULT = 2;
    public static final int SECURE_NOTE_SORT_BY_NAME = 0;
    public static final int SECURE_NOTE_SORT_BY_MODIFIED_TIME = 1;

    protected int mCurrentRotationMode = 1;
    protected int mCurrentNoteSortBy = SECURE_NOTE_SORT_BY_MODIFIED_TIME;
    protected int mCurrentPasswordSortBy = PASSWORD_SORT_BY_DEFAULT;

    protected BaseUIHandler mHandler;

    // Static, so the last search text is shared by every instance in the process and outlives a
    // recreated fragment until clearSearchText resets it.
    protected static String sLastSearchText = "";

    protected String[] mCategoryTitle;
    protected String[] mCategoryEmptyPageTitle;
    protected String[] mCategoryEmptyPageSingularTitle;
    protected String[] mPopupPasswordSortText;
    protected String[] mPopupSecureNoteSortText;
    protected TypedArray mInitialDrawableId;

    // Static like the search text; init sets it back to false whenever the alert feature is off.
    protected static boolean mHasNewAlerts = false;
    protected AlertHistoryViewModel mAlertViewModel;
    protected SwipeRefreshLayout mRefreshDataLayout;
    protected RelativeLayout mFolderLayout;
    protected ImageButton mSortButton;
    protected ImageButton mAlertHistoryButton;
    protected ImageButton mSssEntryButton;
    protected ImageButton mAddNoteButton;
    protected ImageView mFolderImage;
    protected RelativeLayout mBackgroundImage;
    protected RecyclerView mRecyclerView;
    protected RelativeLayout mSearchBarLayout;
    protected ListPopupWindow mPopup;
    // Keyed by popup row position; popupUpdateChanged walks keys 0 to size-1 with get, so keys
    // must run from 0 without gaps or get returns null.
    protected SparseArray<PopupSortState> mPopupSortArray;
    protected TextView mActionBarTitle;
    protected EditText mSearchText;
    protected ImageButton mCloseSearchButton;
    protected ImageButton mBackButton;
    protected ImageView mInitialImage;
    protected Button mLearnMoreButton;
    protected TextView mInitialText;
    protected TextView mResultText;
    // Background looper for mHandler; runnables posted to mHandler run here rather than on the
    // main thread.
    protected HandlerThread mThread;
    protected boolean mSearchFocus = false;

    public abstract void sortBy(int index);

    protected void clearSearchText() {
        Log.debug("");
        sLastSearchText = "";
    }

    // Does nothing before init has created the popup or while it is hidden, so onDestroy can call
    // it at any time.
    protected void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    // Posts to the UI thread, so it may be called from a background thread; disabling hides the
    // dropdown image and stops the folder header from taking clicks.
    protected void enableFolderUI (boolean enable) {
        Log.debug("enable: " + enable);
        runOnUiThread(() -> {
            mFolderImage.setVisibility( enable? View.VISIBLE : View.GONE );
            mFolderLayout.setClickable(enable);
        });
    }

    // Only dims and locks the search bar, leaving the sort button alone; alpha 0.3 marks the
    // disabled state.
    protected void enableGlobalUI(boolean enabled) {
        Log.info("[SEG-169876] enableGlobalUI: " + enabled);
        mSearchText.setEnabled(enabled);
        mSearchBarLayout.setAlpha(enabled ? 1.f : 0.3f);
    }

    // Also toggles the sort button, but in local mode the sort button keeps whatever state it had.
    protected void enableUI (boolean enabled) {
        Log.info("[SEG-169876] enableUI: " + enabled);
        mSearchText.setEnabled(enabled);
        mSearchBarLayout.setAlpha(enabled ? 1.f : 0.3f);
        if (!AccountStatusHelper.isLocalMode(mActivity)) {
            mSortButton.setEnabled(enabled);
            mSortButton.setAlpha(enabled ? 1.f : 0.3f);
        }
    }

    @Override
    public void init() {
        // These string arrays are read once per init and used by subclasses to title categories
        // and their empty pages.
        mCategoryTitle = getResources().getStringArray(R.array.note_category_text);
        mCategoryEmptyPageTitle = getResources().getStringArray(R.array.note_category_l_s_text);
        mCategoryEmptyPageSingularTitle = getResources().getStringArray(R.array.note_category_l_text);

        mPopupPasswordSortText = getResources().getStringArray(R.array.password_list_sort_list);
        mPopupSecureNoteSortText = getResources().getStringArray(R.array.secure_note_sort_list);

        mInitialDrawableId = getResources().obtainTypedArray(R.array.note_category_empty_icon);

        // The popup and its row state are created here, so showPopup depends on init having run
        // first.
        mPopup = new ListPopupWindow(getActivity());
        mPopupSortArray = new SparseArray<>();
        // Indeterminate loading dialog stored in the base field mDialog for subclasses to show
        // during long operations.
        mDialog = new ProgressDialog(mActivity);
        mDialog.setIndeterminate(true);
        mDialog.setMessage(mActivity.getString(R.string.login_loading_message));

        // Each init starts a new HandlerThread; any earlier one is quit first, and the thread is
        // quit in onDestroy.
        if (mThread != null) {
            mThread.quit();
        }
        mThread = new HandlerThread("Base-List-Thread");
        mThread.start();
        // The handler is bound to the background looper, so work posted to it, such as the
        // settings tasks below, starts off the main thread.
        mHandler = new BaseUIHandler(mThread.getLooper(), getContext());

        // Reset to null first so that, with the alert feature off, subclasses see no view model
        // rather than one left from an earlier init.
        mAlertViewModel = null;
        if (DWMHelper.showAlertFeature){
            // Scoped to the activity through ViewModelProvider, so fragments in the same activity
            // receive the same AlertHistoryViewModel.
            mAlertViewModel = new ViewModelProvider(requireActivity()).get(AlertHistoryViewModel.class);
            mAlertViewModel.setAlertHistoryRepository(AlertHistoryRepository.getInstance(getActivity()));

            // The monitor repository is attached only when both the alert and monitor features are
            // on.
            if (DWMHelper.showMonitorFeature){
                mAlertViewModel.setMonitorRepository(MonitorDataRepository.getInstance(getActivity()));
            }
        }else{
            mHasNewAlerts = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so its window does not stay open after the fragment is
        // destroyed.
        dismissPopup();
        if (mThread != null) {
            mThread.quit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent event) {
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        // Settings received: write the locally chosen sort orders back to the server
        if (event.what == 1370) {
            final UserDataResponse.DataBean.SettingsBean data = (UserDataResponse.DataBean.SettingsBean) event.obj;
            data.setSorting(AccountStatusHelper.getPasswordSortFromSettings(getActivity()));
            data.setNote_sorting(AccountStatusHelper.getSecureNoteSortByFromSettings(getActivity()));

            // The edit request is posted to the background handler; data is final so the runnable
            // sends the same object that was just updated.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new EditSettingsTask(getActivity(), false, EnvProperty.CI_SESSION, data).executeAsync();
                }
            });
        }
    }

    private PopupSortListAdapter mPopupSortListAdapter;

    // Clears the selected flag on every row and then sets it on position, so exactly one row is
    // marked; e.g. with two rows and position 1, row 0 becomes false and row 1 true. Needs the
    // adapter that showPopup creates.
    protected void popupUpdateChanged(int position) {
        for (int i = 0; i < mPopupSortArray.size(); i++) {
            mPopupSortArray.get(i).selected = false;
        }
        mPopupSortArray.get(position).selected = true;
        mPopupSortListAdapter.replaceData(mPopupSortArray);
    }

    // Set from the chosen popup row; true only when row 0 was picked.
    private boolean mIsSortByName = false;

    @Override
    public void setContentDescription() {
        // Attaches fixed identifiers to the main controls through Automation, so the names must
        // stay stable for anything that looks them up.
        Automation.setContentDescription(mAlertHistoryButton, "btn_Passcards_list_Alert_Bell");
        Automation.setContentDescription(mSearchText, "input_Passcards_list_Search");
        Automation.setContentDescription(mActionBarTitle, "txt_Passcards_list_Folder_Title");
        Automation.setContentDescription(mSortButton, "btn_Passcards_list_Sort");
        Automation.setContentDescription(mAddNoteButton, "btn_Passcards_list_Add_Button");
        Automation.setContentDescription(mCloseSearchButton, "image_search_close");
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
    public void setUpAdapter() {
        // Lays the list out vertically; setHasFixedSize(true) tells RecyclerView that adapter
        // content changes do not alter the list's own size.
        LinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    public void setUpView(View v) {

        // The progress bar is shown as soon as the view is bound; subclasses are left to hide it
        // once data is ready.
        mProgressBar = $(R.id.marker_progress);
        showProgressBar();

        mRefreshDataLayout = $(R.id.refresh_layout);
        mFolderLayout = $(R.id.folder_layout);
        mSearchBarLayout = $(R.id.search_bar_layout);
        mInitialImage = $(R.id.image_initial);
        mFolderImage = $(R.id.image_dropdown_folder);
        mInitialText = $(R.id.text_initial);
        mLearnMoreButton = $(R.id.btn_learn_more);
        mResultText = $(R.id.text_result);
        mBackButton = $(R.id.btn_back);
        mSearchText = $(R.id.edit_search);
        mCloseSearchButton = $(R.id.image_search_close);
        mActionBarTitle = $(R.id.action_bar_title);
        mSortButton = $(R.id.btn_sort);
        mAddNoteButton = $(R.id.btn_add);
        mAlertHistoryButton = $(R.id.btn_alert_history);
        mSssEntryButton = $(R.id.btn_sss_entry);
        // The button appears only with an Sss license; standard and premium each swap in their own
        // icon, and any other licensed state keeps the layout's default image.
        if (mSssEntryButton != null) {
            if (AccountStatusHelper.isSssLicense(mActivity)) {
                mSssEntryButton.setVisibility(View.VISIBLE);
                if (AccountStatusHelper.isSssStandard(mActivity)) {
                    mSssEntryButton.setImageResource(R.drawable.btn_sss_boy_28);
                }
                else if (AccountStatusHelper.isSssPremium(mActivity)) {
                    mSssEntryButton.setImageResource(R.drawable.btn_sss_boy_gold_28);
                }
            }
            else {
                mSssEntryButton.setVisibility(View.GONE);
            }
        }

        mRecyclerView = $(R.id.list);

        // The add button stays visible but is grayed out once the trial has expired.
        if (mAddNoteButton != null) {
            mAddNoteButton.setVisibility(View.VISIBLE);
            if (mIsTrialExpired) {
                grayOut(mAddNoteButton);
            }
        }

        if (mRefreshDataLayout != null) {
            mRefreshDataLayout.setColorSchemeColors(getColor(R.color.blue_line));
        }

        // Only the HIDE status removes the alert button; any other status keeps the visibility set
        // in the layout.
        if (mAlertHistoryButton != null &&
            DWMUtils.getInstance(getActivity()).getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY) == DWMUtils.FeatureStatus.HIDE) {
            mAlertHistoryButton.setVisibility(View.GONE);
        }
    }

    protected void showPopup(View v, final boolean isNote) {
        boolean ready = mPopup != null;
        if (!mPopup.isShowing() & ready) {
            // The popup spans the full screen width and is modal, so touches outside it do not
            // reach the list.
            mPopup.setWidth(getResources().getDisplayMetrics().widthPixels);
            mPopup.setModal(true);
            mPopup.setAnchorView(v);

            // A new adapter is built over the shared mPopupSortArray each time the popup opens,
            // and popupUpdateChanged later refreshes this one.
            mPopupSortListAdapter = new PopupSortListAdapter(mPopupSortArray);

            mPopup.setAdapter(mPopupSortListAdapter);
            mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    popupUpdateChanged(position);
                    // Row 0 means name order and every later row means recent order; e.g. position
                    // 2 gives mIsSortByName false, stores "Recently" and calls sortBy(1).
                    mIsSortByName = position <= 0;
                    if (!isNote) {
                        GlobalTracker.getInstance(getActivity())
                                .sendEvent(
                                        "CAT_AndroidPasswordUtilization",
                                        "act_sort",  mIsSortByName ? "Name" : "RecentlyUsed"
                                );
                        tc("passcard_list", "sort_passcard");

                        // The password choice is written twice, once as the regular setting and
                        // once as the trial sorting value.
                        AccountStatusHelper.setPasswordSortBy(getActivity(), mIsSortByName ? SORT_PASSWORD_BY_A_Z : SORT_BY_RECENTLY);
                        AccountStatusHelper.setTrialPasswordSorting(getActivity(), mIsSortByName ? SORT_PASSWORD_BY_A_Z : SORT_BY_RECENTLY);
                        sortBy(mIsSortByName ? 0 : 1);
                    }
                    else {
                        GlobalTracker.getInstance(getActivity())
                                .sendEvent("CAT_AndroidSecureNoteUtilization", "act_sort", mIsSortByName ? "Name" : "RecentlyUsed");
                        AccountStatusHelper.setSecureNoteSortByFromSettings(getActivity(), mIsSortByName ? SORT_NOTE_BY_A_Z : SORT_BY_RECENTLY);
                        sortBy(mIsSortByName ? 0 : 1);
                    }
                    // The settings request is posted to the background handler only after the
                    // local choice has been saved and the list re-sorted.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new SettingsTask(false, getActivity(), false, EnvProperty.CI_SESSION).executeAsync();
                        }
                    });
                    mPopup.dismiss();
                }
            });
            mPopup.show();
        }
    }


    // Empty text hides the hint and restores the white list background; other text is wrapped in
    // corner brackets and followed by a password or note message chosen by isNote, with the list
    // made transparent.
    @SuppressLint("SetTextI18n")
    protected void showResultHint(String text, final boolean isNote) {
        if (mActivity == null || getContext() == null) {
            // When the activity or context is null, the message comes from fixed literal text
            // instead of string resources.
            if (TextUtils.isEmpty(text)) {
                mResultText.setVisibility(View.GONE);
                enableListBackgroundColor(true);
            } else {
                mResultText.setText("\u300C " + text + " \u300D" +
                                            "\u306F\u898B\u3064\u304B\u308A\u307E\u305B\u3093\u3067\u3057\u305F\u3002" +
                                            (!isNote ? "\u30D1\u30B9\u30EF\u30FC\u30C9\u3092\u8FFD\u52A0\u3059\u308B\u5834\u5408\u306F\u3001[+] \u30A2\u30A4\u30B3\u30F3\u3092\u30BF\u30C3\u30D7\u3057\u307E\u3059\u3002" :
                                                    "\u30E1\u30E2\u3092\u8FFD\u52A0\u3059\u308B\u5834\u5408\u306F\u3001[+] \u30A2\u30A4\u30B3\u30F3\u3092\u30BF\u30C3\u30D7\u3057\u307E\u3059\u3002"));
                mResultText.setVisibility(View.VISIBLE);
                enableListBackgroundColor(false);
            }
        } else {
            if (TextUtils.isEmpty(text)) {
                mResultText.setVisibility(View.GONE);
                enableListBackgroundColor(true);
            } else {
                mResultText.setText("\u300C " + text + " \u300D" +
                                            (!isNote ? mActivity.getString(R.string.password_list_search_no_result) :
                                                    mActivity.getString(R.string.secure_note_search_no_result)));
                mResultText.setVisibility(View.VISIBLE);
                enableListBackgroundColor(false);
            }
        }
    }

    // White behind a shown list; transparent lets the empty-state background behind the list show
    // through.
    protected void enableListBackgroundColor(boolean isVisible) {
        mRecyclerView.setBackgroundColor(isVisible ? Color.WHITE : Color.TRANSPARENT);
    }

    // show true means the empty state: sort and search are hidden, the initial image and text
    // appear, and the learn-more button changes only for a Japanese locale.
    protected void showInitialBackground(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSortButton.setVisibility( show ? View.GONE : View.VISIBLE );
                mSearchBarLayout.setVisibility( show ? View.GONE : View.VISIBLE );
                mInitialImage.setVisibility( show ? View.VISIBLE : View.GONE );
                mInitialText.setVisibility( show ? View.VISIBLE : View.GONE );
                if (mLearnMoreButton != null && CommonUtils.isJPLocale(getActivity())) {
                    mLearnMoreButton.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                if (mRecyclerView != null) {
                    enableListBackgroundColor(!show);
                }
            }
        });
    }

    // Toggles only the search bar's visibility; whichever value show has, the search field is left
    // disabled and dimmed.
    protected void showSearchBar(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSearchBarLayout.setVisibility( show ? View.VISIBLE : View.GONE );
                enableGlobalUI(false);
            }
        });
    }

    @Override
    public int setUpLayout() {
        return 0;
    }

    @Override
    public void setUpEvent() {

    }
}

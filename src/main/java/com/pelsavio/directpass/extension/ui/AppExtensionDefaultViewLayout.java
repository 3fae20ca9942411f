/*
 * Builds the floating password-picker panel: a search field, a RecyclerView of passcards fed by an
 * AppExtensionPasswordListAdapter, an add-password row and a progress overlay. setUpAdapter picks
 * one of three list states from mCurrentState. Each loader posts its data fetch to mHandler and
 * then hands the result to mUIHandler, which is bound to the main looper, to swap the adapter data
 * and hide the progress overlay. Adapter callbacks come back into this view: a picked passcard is
 * decrypted and passed to the OnUpdateViewListener. setOnUpdateListener must register that
 * listener, which is also cast to the controller, before any pick, drag or add action. Typing in
 * the search box filters the adapter and keeps the last query in a static field shared by every
 * instance.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.listener.OnClickViewListener;
import com.pelsavio.directpass.extension.listener.OnUpdateViewListener;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class AppExtensionDefaultViewLayout extends AppExtensionBaseRelativeLayout
        implements AppExtensionPasswordListAdapter.Callback, TextWatcher, View.OnClickListener {
    private static final MyLogger Log = new MyLogger(
            LoggerFactory.getLogger(AppExtensionDefaultViewLayout.class),
            "[BIO][AppExtensionDefaultViewLayout] ");

    private static final String TAG = "[NAL] ";

    private LinearLayout mListLayout;
    private RelativeLayout mProgressLayout;
    private RecyclerView mRecyclerView;
    private EditText mSearchText;
    private TextView mResultText;
    private ImageButton mCloseSearchButton;
    private RelativeLayout mSearchLayout;
    private AppExtensionPasswordListAdapter mPasswordListAdapter;
    private WrapLinearLayoutManager mLinearLayoutManager;

    /**
     * Holds the touch-down point in view-local coordinates, while mCurrentPosition holds the
     * latest raw screen point; onTouchEvent reports their difference as the panel position while
     * dragging.
     */
    private PointF mLastPosition;
    private PointF mCurrentPosition;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN, so onTouchEvent can ignore the first
     * few moves of a gesture.
     */
    private int mActionMoveNum;
    private LinearLayout mAddPasswordItem;
    private TextView mAddPasswordTextView;
    private OnClickViewListener mOnClickViewListener;

    // 0 = matching items, 1 = all items, 2 = hidden list
    private int mCurrentState = 0;
    private AppExtensionController mController;
    /**
     * Both lists are replaced wholesale by the loaders rather than edited in place, so the adapter
     * only sees new contents when replaceData hands it the new reference.
     */
    private List<UserDataResponse.DataBean.PasscardBean> mMatchItems;
    private List<UserDataResponse.DataBean.PasscardBean> mAllItems;

    private OnUpdateViewListener mListener;
    /**
     * Static, so the last query outlives this view instance; showOffSearch puts it back into the
     * field and clearSearchText empties it.
     */
    private static String sLastSearchText;
    private Handler mUIHandler;
    private boolean mIsChrome;
    private String mPackageName;
    private String mText;
    /**
     * Set by the focus listener and cleared after the first tracked search, so the search event is
     * sent at most once per focus gain.
     */
    private boolean mSearchFocus = false;


    public AppExtensionDefaultViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AppExtensionDefaultViewLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Stores the values the list works from. mIsChrome chooses whether matching uses mText or
     * mPackageName, and all three go to the adapter and the add-item handler. The loaders read
     * them only when their posted tasks run.
     */
    public void setUpList(boolean isChrome, String packageName, String text) {
        mIsChrome = isChrome;
        mPackageName = packageName;
        mText = text;
    }

    @Override
    public void init() {
        mLinearLayoutManager = new WrapLinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCurrentPosition = new PointF();
        mLastPosition = new PointF();

        mMatchItems = new ArrayList<>();
        mAllItems = new ArrayList<>();
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setUpView() {
        mProgressLayout = (RelativeLayout) $(R.id.progress_bar_layout);
        mListLayout = (LinearLayout) $(R.id.list_layout);
        mSearchLayout = (RelativeLayout) $(R.id.search_layout);
        mRecyclerView = (RecyclerView) $(R.id.floating_list);
        mCloseSearchButton = (ImageButton) $(R.id.image_search_close);
        mSearchText = (EditText) $(R.id.edit_search);
        mResultText = (TextView) $(R.id.text_result);
        mAddPasswordItem = (LinearLayout) $(R.id.add_item);
        mAddPasswordTextView = (TextView) $(R.id.text_add);
        // The span's onClick is empty; taps on the row reach onClick through the listener set on
        // mAddPasswordItem in setUpEvent.
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };
        SpannableString str = new SpannableString(mAddPasswordTextView.getText().toString());
        str.setSpan(clickSpan, 0, mAddPasswordTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)), 0, mAddPasswordTextView.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddPasswordTextView.setText(str);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mPasswordListAdapter = new AppExtensionPasswordListAdapter(mContext, mMatchItems, mCurrentState, this);
        mRecyclerView.setAdapter(mPasswordListAdapter);
        // Lets the adapter ask the list to scroll to an item position, which is forwarded straight
        // to the RecyclerView.
        mPasswordListAdapter.setOnScrollListener(new AppExtensionPasswordListAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int position) {
                mRecyclerView.scrollToPosition(position);
            }
        });
        mSearchLayout.setVisibility(GONE);
    }

    @Override
    public void setUpEvent() {
        mCloseSearchButton.setOnClickListener(this);
        mAddPasswordItem.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSearchFocus = hasFocus;
            }
        });
    }

    @Override
    public void setUpAdapter() {
        Log.info("setUpAdapter");
        Log.info("current state: " + mCurrentState);
        if (AccountStatusHelper.isTrialExpired(mContext)){
            mAddPasswordItem.setAlpha(CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
            Log.debug("+ Add New Password (off)");
        }
        else {
            mAddPasswordItem.setAlpha(1.0F);
            Log.debug("+ Add New Password (on)");
        }
        // Only 0 and 2 have their own branches; 1 and any other value load all items.
        if (mCurrentState == 0) {

            addMatchItemsAdapter();
        } else if (mCurrentState == 2) {

            hideAllItemsAdapter();
        } else {

            addAllItemsAdapter();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_search_close) {
            // Emptying sLastSearchText first makes showOffSearch take its reset branch instead of
            // putting the old query back.
            clearSearchText();
            showOffSearch();
        } else if (id == R.id.add_item) {
            if (AccountStatusHelper.isTrialExpired(mContext)){
                showToast(mContext.getString(R.string.app_extension_toast_click_trial_license_expired));
                return;
            }
            onAddPasswordItemClick(0, mIsChrome, mPackageName, mText);
        }
    }

    /**
     * Does nothing when the field is empty. Otherwise it hides the close button and result hint,
     * then either rewrites the stored query, with the cursor at its end, or empties the field,
     * drops focus and asks the adapter to re-sort. Each setText call passes through
     * afterTextChanged again, re-filtering the adapter.
     */
    public void showOffSearch() {
        if (mSearchText != null) {
            Editable editable = mSearchText.getEditableText();
            if (!TextUtils.isEmpty(editable.toString())) {
                showPasswordSearch("");
                if (!TextUtils.isEmpty(sLastSearchText)) {
                    mSearchText.setText(sLastSearchText);
                    mSearchText.setSelection(sLastSearchText.length());
                } else {
                    mSearchText.setText("");
                    mSearchText.clearFocus();
                    mPasswordListAdapter.notifySortChanged();
                }
            }
        }
    }

    /**
     * Shows progress and sets state 0, then fetches matching passcards in a task on mHandler
     * before the UI update is posted to the main looper.
     */
    private void addMatchItemsAdapter() {
        showProgress(true);
        mCurrentState = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info("addMatchItemsAdapter");
                // Chrome is matched on mText, any other app on mPackageName.
                mMatchItems = PasswordHelper.getInstance(mContext).getMatchPasswordsByExtension(mIsChrome, !mIsChrome ? mPackageName : mText);
                setUpMatchItemsUIView();
            }
        });
    }

    /**
     * Same flow as the match loader, but sets state 1 and fetches every stored password into
     * mAllItems.
     */
    private void addAllItemsAdapter() {
        showProgress(true);
        mCurrentState = 1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info("addAllItemsAdapter");
                mAllItems = PasswordHelper.getInstance(mContext).getPasswords();
                setUpAllItemsUIView();
            }
        });
    }

    /**
     * Sets state 2 and swaps mMatchItems for a new empty list, so the match UI path shows no
     * passcards.
     */
    private void hideAllItemsAdapter() {
        showProgress(true);
        mCurrentState = 2;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info("hideAllItemsAdapter");
                mMatchItems = new ArrayList<>();
                setUpMatchItemsUIView();
            }
        });
    }

    /**
     * Relies on setOnUpdateListener having run, since mController is only assigned there; after
     * cancelling, both item lists are emptied.
     */
    private void cancel() {
        mController.cancel();
        mMatchItems.clear();
        mAllItems.clear();
    }

    private void clickShortcut(View view) {
        if (mOnClickViewListener != null) {
            mOnClickViewListener.onClickView(view);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        String filterString = s.toString();
        sLastSearchText = filterString;
        mPasswordListAdapter.notifySearchFilter(filterString);
        showPasswordSearch(filterString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    public void setOnUpdateListener(OnUpdateViewListener listener) {
        mListener = listener;
        mController = (AppExtensionController) mListener;
    }


    @Override
    public void onPasswordItemClick(int resultCode, UserDataResponse.DataBean.PasscardBean passcard) {
        if (passcard == null) {
            return;
        }

        ActiveUserTracker.sendActiveUserEvent(mContext, "ChromeAppAssistant");
        passcard.getEditable();
        // resultCode is checked against the size of the list for the current state. For example,
        // in state 0 with 3 matches, a resultCode of 3 returns before anything is decrypted.
        int response = mCurrentState == 1 ? mAllItems.size() : mMatchItems.size();
        if (resultCode >= response) {
            return;
        }
        String userName;
        if (passcard.isAccountDecrypted()) {
            userName = passcard.getAccount();
        } else {
            userName = CommonUtils.decryptString(mContext, passcard.getAccount());
        }

        String encryptedPassword = passcard.getFields().getEncrypted();
        String password = CommonUtils.decryptString(mContext, encryptedPassword);

        mListener.onUpdate(userName, PassCardUtils.getFilteredPasswordArray(password));
        // Unless the extension was enabled from the notification, the list just used is cleared
        // after filling.
        if (!AppExtensionHelper.isEnableFromNotification()) {
            if (mCurrentState != 1) {
                mMatchItems.clear();
            } else {
                mAllItems.clear();
            }
        }
    }

    @Override
    public void onDetailsClick(int resultCode, View v, UserDataResponse.DataBean.PasscardBean passcard, RelativeLayout relativeLayout) {

    }

    @Override
    public void onAddPasswordItemClick(int resultCode, boolean isChrome, String packageName, String text) {
        Log.info("[NAL] [onAddPasswordItemClick]");
        mController.cancelToAddView(mCurrentState);
    }

    @Override
    public void onAllListItemClick(int resultCode, boolean isChrome, String packageName, String text) {
        Log.info("[NAL] [onAllListItemClick]");
        UBMTracker.getInstance(getContext()).recordActionEvent("ShowAllPasscardList", UBMProperty.actionSource.APPEXTENSION, "");
        addAllItemsAdapter();
    }


    @Override
    public void onSearchResult(boolean isResult, final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                showResultHint(!isResult ? text : "");
            }
        });

    }

    /**
     * Only stores the state; the list changes on the next setUpAdapter call.
     */
    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mCurrentPosition.set(event.getRawX(), event.getRawY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActionMoveNum = 0;
                mLastPosition.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Reporting starts at the sixth move after a press, so a press with only a few
                // move events sends no position.
                if (mActionMoveNum >= 5) {
                    mListener.onUpdatePosition((int) (mCurrentPosition.x - mLastPosition.x), (int) (mCurrentPosition.y - mLastPosition.y));

                }
                mActionMoveNum++;
                break;
        }
        return true;
    }

    /**
     * Runs on the main looper. It gives the adapter the current state and mMatchItems, creating an
     * adapter if none exists, passes the Chrome, package and text values, refreshes the list and
     * hides progress.
     */
    private void setUpMatchItemsUIView() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info("mMatchItems size: " + mMatchItems.size());
                if (mPasswordListAdapter != null) {
                    mPasswordListAdapter.setCurrentState(mCurrentState);
                    mPasswordListAdapter.replaceData(mMatchItems);
                } else {
                    mPasswordListAdapter = new AppExtensionPasswordListAdapter(mContext, mMatchItems, mCurrentState, AppExtensionDefaultViewLayout.this);
                }
                mPasswordListAdapter.setValues(mIsChrome, mPackageName, mText);
                mPasswordListAdapter.notifyDataSetChanged();
                showProgress(false);
            }
        });

    }

    /**
     * Same as the match version but with mAllItems, and it does not call setValues.
     */
    private void setUpAllItemsUIView() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info("mAllItems size: " + mAllItems.size());
                if (mPasswordListAdapter != null) {
                    mPasswordListAdapter.setCurrentState(mCurrentState);
                    mPasswordListAdapter.replaceData(mAllItems);
                } else {
                    mPasswordListAdapter = new AppExtensionPasswordListAdapter(mContext, mAllItems, mCurrentState, AppExtensionDefaultViewLayout.this);
                }
                mPasswordListAdapter.notifyDataSetChanged();
                showProgress(false);

            }
        });


    }

    /**
     * A non-empty query shows the close button and, only when the field gained focus since the
     * last event, sends one search-usage event. An empty query hides both the close button and the
     * no-result hint.
     */
    private void showPasswordSearch(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (mSearchFocus && text.length() >= 1) {
                GlobalTracker.getInstance(mContext).sendEvent("CAT_AndroidPasswordUtilization", "act_lookfor");
                mSearchFocus = false;
            }
            mCloseSearchButton.setVisibility(View.VISIBLE);
        } else {
            mCloseSearchButton.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
        }

    }

    /**
     * A non-empty text shows the query in corner brackets before the no-result string and hides
     * the list; an empty text reverses that.
     */
    private void showResultHint(String text) {
        if (!TextUtils.isEmpty(text)) {
            mResultText.setText("「 " + text + " 」" + mContext.getString(R.string.password_list_search_no_result));
            mResultText.setVisibility(VISIBLE);
            mListLayout.setVisibility(GONE);
        } else {
            mResultText.setVisibility(GONE);
            mListLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears only the static query; the field's text is left as it is.
     */
    private void clearSearchText() {
        sLastSearchText = "";
    }


    /**
     * Hides the progress overlay 1500 ms after the call, on the main looper.
     */
    private void forceDismiss() {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);

            }
        }, 1500);
    }

    /**
     * Posting through the same main-looper handler applies shows and hides in posting order, so
     * the hide queued by a UI update runs after the show queued before the fetch. The null check
     * skips the change while mProgressLayout is unassigned.
     */
    private void showProgress(boolean isShow) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressLayout != null) {
                    mProgressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnClickViewListener(OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

}

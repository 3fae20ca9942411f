/*
 * Shows the details of one saved password item inside the app extension, without editing. Rows are
 * keyed by slot number across several SparseArrays: 1 is the account, 2–5 are passwords, 6 is the
 * website, 7 is the memo and 8 is the folder. init creates the arrays and loads the title and hint
 * string arrays, setUpView fills the arrays, and setUpEvent attaches listeners and starts the
 * presenter; each step reads what the previous one filled, so they must run in that order. The
 * presenter sends item data back through showDetails, and a PassCardEvent of type 3024 either
 * hands a new passcard bean to the presenter or, when its payload is null, acts like a tap on
 * back.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.fragment.passcard.PasswordDetailsContract;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the View side of PasswordDetailsContract and as the click listener for the back and
 * close buttons; eye and copy buttons get their own per-slot listeners.
 */
public class AppExtensionPasswordDetailsLayout extends AppExtensionBaseRelativeLayout implements View.OnClickListener, PasswordDetailsContract.View {

    static final Logger Log = LoggerFactory.getLogger(AppExtensionPasswordDetailsLayout.class);

    private static final boolean DEBUG = false;
    private static final String TAG = "[NAL] ";

    /**
     * Holds the row container for each of slots 2–8. The account and display-name rows are kept
     * only as locals in setUpView.
     */
    private SparseArray<View> mItemViews;
    /**
     * Holds the reveal (eye) buttons for slots 2–5 only.
     */
    private SparseArray<ImageButton> mVisibleViews;
    /**
     * Holds copy buttons for slots 1–5 and 7; slots 6 and 8 have none, which is why setUpEvent
     * null-checks each lookup.
     */
    private SparseArray<ImageButton> mCopyViews;
    /**
     * Holds the content text view for every slot from 1 to 8; copy listeners read the text shown
     * here.
     */
    private SparseArray<TextView> mTextViews;

    /**
     * Holds the reveal state per slot. A slot never toggled reads as false, so its first tap takes
     * the false branch in OnVisibleClickListener.
     */
    private SparseBooleanArray mToggles;

    private TextView mActionBarTitle;
    private ImageButton mBackButton;
    private Button mCloseButton;

    private RelativeLayout mDisplayNameLayout;
    private RelativeLayout mDisplayNameContentLayout;
    private TextView mDisplayNameView;
    private ImageView mDomainImage;
    private TextView mDomainText;
    private TextView mStrengthText;
    private TextView mSignInView;
    private ImageView mFolderIndicatorImage;

    private PasswordItem mItem;
    private PasswordDetailsContract.Presenter mPresenter;
    /**
     * Indexed directly by slot number 1–8, so the title array resource needs at least nine
     * entries.
     */
    private String[] mTitle;
    private HandlerThread mThread;
    private Handler mHandler;

    /**
     * Only indexes 7 and 8 are read here, as the memo and folder placeholders, so this array also
     * needs at least nine entries.
     */
    private String[] mHint;

    /**
     * Holds the last non-null passcard bean received with event type 3024.
     */
    private UserDataResponse.DataBean.PasscardBean mPasscardBean;

    public AppExtensionPasswordDetailsLayout(Context context) {
        super(context);
    }

    public AppExtensionPasswordDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPresenter(PasswordDetailsContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so the failure happens here instead of at a
        // later mPresenter call.
        this.mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setUpAdapter() {
    }

    public int setUpLayout() {
        return 0;
    }

    @Override
    public void init() {
        // Registers this layout so onEvent receives PassCardEvents posted on the default bus.
        EventBus.getDefault().register(this);
        mItemViews = new SparseArray<>();
        mTextViews = new SparseArray<>();
        mVisibleViews = new SparseArray<>();
        mCopyViews = new SparseArray<>();
        mToggles = new SparseBooleanArray();
        // setUpView and showDetails index these arrays, so this must run before either of them.
        mTitle = getResources().getStringArray(R.array.fragment_detail_type_multi_pwd_title);
        mHint = getResources().getStringArray(R.array.fragment_detail_type_multi_pwd_hint);

        // The thread is started here and its handler kept, but nothing in this class posts to it;
        // a thread left from an earlier init is quit first.
        if (mThread != null) {
            mThread.quit();
        }
        // HandlerThread.getLooper returns null before start, so the thread must be started before
        // the Handler is built from its looper.
        mThread = new HandlerThread("Edit-Password-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void onClick(View view) {
        // Clicks on the display-name views also arrive here; they fall to default and do nothing.
        final int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                mController.cancelToDefaultView();
                break;
            case R.id.btn_close:
                mController.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread, so the view calls in the handler are made on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        final int eventType = event.getType();
        switch (eventType) {
            // Only this event type is handled, and its payload is cast to a passcard bean.
            case 3024:
                UserDataResponse.DataBean.PasscardBean passcardBean = (UserDataResponse.DataBean.PasscardBean) event.getTypeObject(eventType);
                if (passcardBean == null) {
                    // A null payload goes through the back button's click listener, so setUpView
                    // and setUpEvent must already have run.
                    mBackButton.performClick();
                } else {
                    mPasscardBean = passcardBean;
                    mPresenter.update(passcardBean);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void showDetails(@NonNull final PasswordItem item) {
        // mItem holds the given item, or an empty PasswordItem when given null; the runnable below
        // reads the item parameter itself.
        mItem = item;
        if (mItem == null)
            mItem = new PasswordItem();
        // View updates are queued with post, so they run on the UI thread whatever thread calls
        // showDetails.
        post(new Runnable() {
            @Override
            public void run() {
                // Items whose editable flag is not 1 always use the "disable" icon style, whatever
                // item.style holds.
                final String style = item.editable == 1 ? item.style : "disable";
                final int logoResId = PassCardUtils.getIconStyleResource(style);
                mDomainImage.setImageResource(logoResId);
                // The domain text is filled only when checkDomainFormat accepts the domain;
                // otherwise it is set to empty.
                mDomainText.setText(PassCardUtils.checkDomainFormat(item.domain) ? PassCardUtils.get1stUpperCaseString(item.domain) : "");
                mDisplayNameView.setText(item.displayName);

                // The website row's visibility depends on item.domain, while its text below comes
                // from item.url.
                mItemViews.get(6).setVisibility(!TextUtils.isEmpty(item.domain) ? View.VISIBLE : View.GONE);
                mItemViews.get(7).setVisibility(!TextUtils.isEmpty(item.memo) ? View.VISIBLE : View.GONE);

                // The folder row shows only for a non-zero folderId. Its indicator image is always
                // hidden in this layout.
                mItemViews.get(8).setVisibility(item.folderId != 0  ? View.VISIBLE : View.GONE);
                mFolderIndicatorImage.setVisibility(View.GONE);

                mTextViews.get(6).setText(item.url);
                mTextViews.get(1).setText(item.account);
                mTextViews.get(2).setText(item.value);

                // Each refresh resets the first password to input type 2 and the normal eye icon,
                // the same pair the toggle sets when the slot's state was true.
                mTextViews.get(2).setInputType(PassCardUtils.inputType(2));

                // setInputType can change the typeface for password input types, so DEFAULT is
                // reapplied after it; swapping these two lines would lose the typeface.
                mTextViews.get(2).setTypeface(Typeface.DEFAULT);
                mVisibleViews.get(2).setImageResource(R.drawable.btn_list_tool_eye_normal);
                // A second password renames slot 2 with the numbered first-password title and
                // shows slot 3. Without one, slot 3 is hidden and its text cleared, so an earlier
                // item's text cannot linger for its copy button.
                if(!TextUtils.isEmpty(item.value2)) {
                    ((TextView) $(mItemViews.get(2), R.id.title_pass_card)).setText(mContext.getString(R.string.fragment_template_password1_title));
                    mItemViews.get(3).setVisibility(View.VISIBLE);
                    mTextViews.get(3).setText(item.value2);
                    mTextViews.get(3).setInputType(PassCardUtils.inputType(2));
                    mTextViews.get(3).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(3).setImageResource(R.drawable.btn_list_tool_eye_normal);
                }else{
                    ((TextView) $(mItemViews.get(2), R.id.title_pass_card)).setText(mContext.getString(R.string.fragment_template_password_title));
                    mItemViews.get(3).setVisibility(View.GONE);
                    mTextViews.get(3).setText("");
                }
                // Each extra password row is decided on its own. For example, an empty value2 with
                // a set value3 shows rows 2 and 4 but hides row 3.
                if(!TextUtils.isEmpty(item.value3)) {
                    mItemViews.get(4).setVisibility(View.VISIBLE);
                    mTextViews.get(4).setText(item.value3);
                    mTextViews.get(4).setInputType(PassCardUtils.inputType(2));
                    mTextViews.get(4).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(4).setImageResource(R.drawable.btn_list_tool_eye_normal);
                }else{
                    mItemViews.get(4).setVisibility(View.GONE);
                    mTextViews.get(4).setText("");
                }
                if(!TextUtils.isEmpty(item.value4)) {
                    mItemViews.get(5).setVisibility(View.VISIBLE);
                    mTextViews.get(5).setText(item.value4);
                    mTextViews.get(5).setInputType(PassCardUtils.inputType(2));
                    mTextViews.get(5).setTypeface(Typeface.DEFAULT);
                    mVisibleViews.get(5).setImageResource(R.drawable.btn_list_tool_eye_normal);
                }else{
                    mItemViews.get(5).setVisibility(View.GONE);
                    mTextViews.get(5).setText("");
                }
                // All four values go into one strength result shown in the display-name row.
                setUpStrengthItem(item.value, item.value2, item.value3, item.value4);

                // A real memo is drawn in gray_black; an empty memo shows the hint from mHint[7]
                // in gray.
                mTextViews.get(7).setTextColor(mContext.getResources().getColor(!TextUtils.isEmpty(item.memo) ? R.color.gray_black : R.color.gray));
                mTextViews.get(7).setText(!TextUtils.isEmpty(item.memo) ? item.memo : mHint[7]);
                mTextViews.get(8).setText(!TextUtils.isEmpty(item.folderName) ? item.folderName : mHint[8]);
            }
        });
    }

    /**
     * Reads two entries from the strength result. Index 1 is a string resource and index 2 a color
     * resource; a value of 0 or less means none. For example, {?, 0, 0} gives empty text in red.
     */
    private void setUpStrengthItem(String password, String password2, String password3, String password4) {
        int[] array = PassCardUtils.getStrengthInformation(password, password2, password3, password4);
        mStrengthText.setText(array[1] > 0 ? mContext.getString(array[1]) : "");
        mStrengthText.setTextColor(mContext.getResources().getColor(array[2] > 0 ? array[2] : R.color.red));
    }

    @Override
    public void setUpEvent() {
        mDisplayNameLayout.setOnClickListener(this);
        mDisplayNameContentLayout.setOnClickListener(this);
        mDisplayNameView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);

        //setup password item eye icon and copy icon
        for (int i = 2; i <= 5; i++) {
            mVisibleViews.get(i).setOnClickListener(new OnVisibleClickListener(i));
        }
        // Slot 6 has no copy button and is skipped by the null check; slot 8 is never tried.
        for (int i = 1; i <= 7; i++) {
            if (mCopyViews.get(i) != null) {
                mCopyViews.get(i).setOnClickListener(new OnCopyClickListener(i));
            }
        }

        // The presenter starts only after every listener is attached. If setPresenter has not been
        // called yet, start is skipped here.
        if (mPresenter != null)
            mPresenter.start();
    }

    @Override
    public void setUpView() {
        mActionBarTitle = (TextView) $(R.id.action_bar_title);
        mActionBarTitle.setText(mContext.getString(R.string.fragment_detail_title));

        mBackButton = (ImageButton) $(R.id.btn_back);

        mCloseButton = (Button) $(R.id.btn_close);

        // The display-name and account rows are used only inside this method; the account row
        // feeds slot 1 of the copy and text arrays.
        final View itemDisplayName = $(R.id.item_displayName);
        final View itemAccount = $(R.id.item_account);
        mItemViews.put(2, $(R.id.item_password));
        mItemViews.put(3, $(R.id.item_password2));
        mItemViews.put(4, $(R.id.item_password3));
        mItemViews.put(5, $(R.id.item_password4));
        mItemViews.put(6, $(R.id.item_website));
        mItemViews.put(7, $(R.id.item_memo));
        mItemViews.put(8, $(R.id.item_folder));

        // Reads the folder row just stored under slot 8, so this must follow the put calls.
        mFolderIndicatorImage = (ImageView) $(mItemViews.get(8), R.id.image_into);

        //displayName view
        mDisplayNameLayout = (RelativeLayout) $(itemDisplayName, R.id.strength_item_layout);
        mDisplayNameContentLayout = (RelativeLayout) $(itemDisplayName, R.id.content_layout);
        mDisplayNameView = (TextView) $(itemDisplayName, R.id.content_pass_card);
        mDomainImage = (ImageView) $(itemDisplayName, R.id.domain_img);
        mDomainText = (TextView) $(itemDisplayName, R.id.domain_text);

        // The strength label is the hint view of the display-name row, which setUpStrengthItem
        // writes to.
        mStrengthText = (TextView) $(itemDisplayName, R.id.hint_pass_card);

        // The sign-in view sits in the website row and is hidden at the end of this method.
        mSignInView = (TextView) $(mItemViews.get(6), R.id.detail_sign_in_text);

        //visible view
        mVisibleViews.put(2, (ImageButton) $(mItemViews.get(2), R.id.btn_detail_visible));
        mVisibleViews.put(3, (ImageButton) $(mItemViews.get(3), R.id.btn_detail_visible));
        mVisibleViews.put(4, (ImageButton) $(mItemViews.get(4), R.id.btn_detail_visible));
        mVisibleViews.put(5, (ImageButton) $(mItemViews.get(5), R.id.btn_detail_visible));
        // The eye buttons are made visible explicitly for all four password rows.
        mVisibleViews.get(2).setVisibility(View.VISIBLE);
        mVisibleViews.get(3).setVisibility(View.VISIBLE);
        mVisibleViews.get(4).setVisibility(View.VISIBLE);
        mVisibleViews.get(5).setVisibility(View.VISIBLE);
        // Copy buttons are looked up only for the account, the four password rows and the memo.
        mCopyViews.put(1, (ImageButton) $(itemAccount, R.id.btn_detail_copy));
        mCopyViews.put(2, (ImageButton) $(mItemViews.get(2), R.id.btn_detail_copy));
        mCopyViews.put(3, (ImageButton) $(mItemViews.get(3), R.id.btn_detail_copy));
        mCopyViews.put(4, (ImageButton) $(mItemViews.get(4), R.id.btn_detail_copy));
        mCopyViews.put(5, (ImageButton) $(mItemViews.get(5), R.id.btn_detail_copy));
        mCopyViews.put(7, (ImageButton) $(mItemViews.get(7), R.id.btn_detail_copy));

        //title
        ((TextView) $(itemAccount, R.id.title_pass_card)).setText(mTitle[1]);
        ((TextView) $(mItemViews.get(2), R.id.title_pass_card)).setText(mTitle[2]);
        ((TextView) $(mItemViews.get(3), R.id.title_pass_card)).setText(mTitle[3]);
        ((TextView) $(mItemViews.get(4), R.id.title_pass_card)).setText(mTitle[4]);
        ((TextView) $(mItemViews.get(5), R.id.title_pass_card)).setText(mTitle[5]);
        ((TextView) $(mItemViews.get(6), R.id.title_pass_card)).setText(mTitle[6]);
        ((TextView) $(mItemViews.get(7), R.id.title_pass_card)).setText(mTitle[7]);
        ((TextView) $(mItemViews.get(8), R.id.title_pass_card)).setText(mTitle[8]);

        //content
        mTextViews.put(1, (TextView) $(itemAccount, R.id.content_pass_card_text));
        mTextViews.put(2, (TextView) $(mItemViews.get(2), R.id.content_pass_card_text));
        mTextViews.put(3, (TextView) $(mItemViews.get(3), R.id.content_pass_card_text));
        mTextViews.put(4, (TextView) $(mItemViews.get(4), R.id.content_pass_card_text));
        mTextViews.put(5, (TextView) $(mItemViews.get(5), R.id.content_pass_card_text));
        mTextViews.put(6, (TextView) $(mItemViews.get(6), R.id.content_pass_card_text));
        mTextViews.put(7, (TextView) $(mItemViews.get(7), R.id.content_pass_card_text));
        mTextViews.put(8, (TextView) $(mItemViews.get(8), R.id.content_pass_card_text));

        // The memo text view gets unlimited lines and no ellipsis, so a long memo is shown in
        // full.
        mTextViews.get(7).setMaxLines(Integer.MAX_VALUE);
        mTextViews.get(7).setEllipsize(null);

        //sign in view
        mSignInView.setVisibility(View.GONE);
    }

    /**
     * Flips the reveal state of one password slot and records a tracker event named after the
     * slot. For example, a first tap reads false, applies input type 20 with the disabled eye icon
     * and stores true; a second tap reads true, applies type 2 with the normal icon and stores
     * false.
     */
    private class OnVisibleClickListener implements View.OnClickListener {

        private int mPosition;

        OnVisibleClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            final boolean isShow = mToggles.get(mPosition);
            mTextViews.get(mPosition).setInputType(PassCardUtils.inputType(isShow ? 2 : 20));
            mTextViews.get(mPosition).setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(mPosition).setImageResource(isShow ? R.drawable.btn_list_tool_eye_normal : R.drawable.btn_list_tool_eye_disabled);
            mToggles.put(mPosition, !isShow);

            String ubmName;
            switch (mPosition) {
                case 2:
                    ubmName = "RevealPassword";
                    break;
                case 3:
                    ubmName = "RevealPassword2";
                    break;
                case 4:
                    ubmName = "RevealPassword3";
                    break;
                case 5:
                    ubmName = "RevealPassword4";
                    break;
                // setUpEvent registers this listener only for slots 2–5, so this default branch is
                // not reached from there.
                default:
                    ubmName = "RevealPassword";
                    break;
            }
            UBMTracker.getInstance(mContext).recordActionEvent(ubmName, UBMProperty.actionSource.PWDETAILS, "");
        }
    }

    /**
     * Records a tracker event for slots 1–5; slot 7 (memo) leaves the name empty, so no event is
     * sent. A toast is still shown for every slot.
     */
    private class OnCopyClickListener implements View.OnClickListener {

        private int mPosition;

        OnCopyClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            String ubmName = "";
            switch (mPosition) {
                case 1:
                    ubmName = "CopyAccount";
                    break;
                case 2:
                    ubmName = "CopyPassword";
                    break;
                case 3:
                    ubmName = "CopyPassword2";
                    break;
                case 4:
                    ubmName = "CopyPassword3";
                    break;
                case 5:
                    ubmName = "CopyPassword4";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(ubmName)) {
                UBMTracker.getInstance(mContext).recordActionEvent(ubmName, UBMProperty.actionSource.ACTMENU, "");
            }

            // getCopyItemToast receives the slot and the text currently displayed, and returns the
            // string resource used for the toast.
            showToast(mContext.getString(PassCardUtils.getCopyItemToast(mContext, mPosition, mTextViews.get(mPosition).getText().toString())));
        }
    }

    /**
     * Lets the presenter read resources through the contract, using this view's Resources.
     */
    @Override
    public Resources getResource() {
        return getResources();
    }

    @Override
    public void showMemoItemUpdated(@NonNull final String itemId) {
    }

    @Override
    public void showFolderView(@NonNull final FolderListResponseBean folderList, int subItemId) {
    }

    @Override
    public void showFolderItemUpdated(@NonNull final String itemId) {
    }

    @Override
    public void openWhichPage(int page, UserDataResponse.DataBean.PasscardBean p) {
    }

    /**
     * Posts event type 3014 with a null payload from the UI thread; whichever subscriber handles
     * it decides what happens next.
     */
    @Override
    public void showPasswordList() {
        Log.debug("[showPasswordList]");
        post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PassCardEvent(3014, null));
            }
        });
    }

    @Override
    public void showPasswordItemUpdated(@NonNull int itemType, @Nullable String itemId) {
    }
}

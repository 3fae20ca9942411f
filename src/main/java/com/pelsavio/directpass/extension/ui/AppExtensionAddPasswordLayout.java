/*
 * Drives a screen for adding a password entry from an app or from Chrome. It finds seven input
 * rows and keys them by slot index (0 display name, 1 account, 2 to 5 passwords, 6 website) in
 * parallel sparse arrays, then gives each slot its own text, focus and visibility listeners. Each
 * text change gets local checks (error hints, a strength icon) and is then passed to the
 * presenter, which holds the entry's data and answers through the contract methods, for example to
 * enable saving or to close the screen. The code needs init before setUpView (which fills the
 * arrays init creates) and setUpView before setUpEvent, resetUI and updateData. An EventBus
 * subscription, registered in init and dropped on detach, reports duplicate-name errors.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.passcard.AddNEditPasswordContract;
import com.pelsavio.directpass.fragment.passcard.FolderItem;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view layout for adding a password.
 */

public class AppExtensionAddPasswordLayout extends AppExtensionBaseRelativeLayout
        implements View.OnClickListener, AddNEditPasswordContract.View {
    /**
     * Shared slf4j logger; the TAG prefix below is only written when the password list is shown.
     */
    static final Logger Log = LoggerFactory.getLogger(AppExtensionAddPasswordLayout.class);

    private static final boolean DEBUG = false;
    protected LinearLayout mLayout;
    protected Button mSaveButton;
    protected Button mCancelButton;
    protected View mPasswordItemView;
    protected View mPasswordItemView2;
    protected View mPasswordItemView3;
    protected View mPasswordItemView4;
    protected View mWebsiteItemView;
    /**
     * Input fields keyed by slot index: 0 display name, 1 account, 2 to 5 the four password rows,
     * 6 website; every per-slot listener and check below uses these same keys.
     */
    protected SparseArray<EditText> mEditViews;
    /**
     * Show/hide buttons, present only for the password slots 2 to 5.
     */
    protected SparseArray<ImageButton> mVisibleViews;
    /**
     * Strength icons, also present only for slots 2 to 5, updated on every edit by
     * calculateStrength.
     */
    protected SparseArray<ImageView> mStrengthViews;
    /**
     * Error hint labels, present only for slots 0, 1, 2 and 6; a lookup for any other slot returns
     * null.
     */
    protected SparseArray<TextView> mErrorHintViews;
    /**
     * Per-slot show/hide state for slots 2 to 5. A slot that was never toggled reads as false, so
     * the first tap on the eye button always takes the reveal branch.
     */
    protected SparseBooleanArray mToggles;
    /**
     * Row titles from a string array, indexed the same way as the slots (mTitle[1] for the account
     * row, mTitle[3] to mTitle[6] for the later rows).
     */
    protected String[] mTitle;
    protected String[] mHint;
    protected CustomDialog mCustomDialog;
    protected ImageView mDomainImage;
    protected TextView mDomainText;
    protected LinearLayout mDeleteLayout;

    /**
     * Set when a duplicate-name error event arrives and cleared by the next edit whose text
     * differs from the listener's stored account name; it controls the account row's duplicate
     * message.
     */
    private boolean mIsDuplicatePassCard = false;
    /**
     * True when the screen was opened for a Chrome page rather than an app. It selects how the
     * display name is filled in updateData and which label the save tracking records.
     */
    private boolean mIsChrome = false;
    /**
     * For an app, the package name passed to updateData; for Chrome, either the non-URL value
     * passed as url or an empty string. Save hands it to the presenter.
     */
    private String mPackageName;
    protected AddNEditPasswordContract.Presenter mPresenter;

    private static final String TAG = "[NAL] ";

    /**
     * The constructor.
     *
     * @param context context
     */
    public AppExtensionAddPasswordLayout(Context context) {
        super(context);
    }

    /**
     * The constructor.
     *
     * @param context context
     * @param attrs   attrs
     */
    public AppExtensionAddPasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the slot's strength icon from the first element of the array PassCardUtils returns for
     * the password, so that element must be a drawable resource id. Only slots 2 to 5 have icons.
     */
    private void calculateStrength(int position, String password) {
        int information[] = PassCardUtils.getStrengthInformation(password);
        mStrengthViews.get(position).setImageResource(information[0]);
    }

    /**
     * Validates one field and shows or hides its hint. Display name: empty gives the "display
     * name" hint and bad characters give the invalid-character hint. Account and first password:
     * only emptiness is checked. Website: empty is accepted and a non-URL value gets the website
     * hint. Slots 3 to 5 match no case, so the null hint lookup for them is never used.
     */
    private void containsFormatError(int position, String text) {
        TextView textView = mErrorHintViews.get(position);

        switch (position) {
            case 0:
                if (!TextUtils.isEmpty(text)) {
                    if (!PassCardUtils.matchesDisplayNameFormat(text)) {
                        showErrorHintView(true, textView, mContext.getString(R.string.fragment_template_invalid_character_hint));
                    } else {
                        showErrorHintView(false, textView, null);
                    }
                } else {
                    showErrorHintView(true, textView, mContext.getString(R.string.fragment_template_display_name_hint));
                }
                break;

            case 1:
                if (TextUtils.isEmpty(text)) {
                    showErrorHintView(true, textView, mContext.getString(R.string.fragment_template_account_hint));
                } else {
                    showErrorHintView(false, textView, null);
                }
                break;

            case 2:
                if (TextUtils.isEmpty(text)) {
                    showErrorHintView(true, textView, mContext.getString(R.string.fragment_template_password_hint));
                } else {
                    showErrorHintView(false, textView, null);
                }
                break;

            case 6:
                if (!TextUtils.isEmpty(text)) {
                    if (!UrlUtils.matchesWebUrl(text)) {
                        showErrorHintView(true, textView, mContext.getString(R.string.fragment_template_website_hint));
                    } else {
                        showErrorHintView(false, textView, null);
                    }
                } else {
                    showErrorHintView(false, textView, null);
                }
                break;
        }
    }

    private void folderBack(boolean directToMain, FolderItem folderItem) {
    }

    /**
     * Writes straight to the account row's hint label (slot 1), so it shares and overrides that
     * label's content with the empty-account hint from containsFormatError.
     */
    private void showAccountDuplicateMessage(final boolean isError) {
        if (!isError) {
            mErrorHintViews.get(1).setVisibility(View.GONE);
        } else {
            mErrorHintViews.get(1).setVisibility(View.VISIBLE);
            mErrorHintViews.get(1).setText(mContext.getString(R.string.fragment_template_duplicate_name));
        }
    }

    /**
     * Only the error branch sets text and colour. Hiding leaves the old message in place, and the
     * next error overwrites it.
     */
    private void showErrorHintView(boolean isError, TextView hintView, String hintMessage) {
        if (isError) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setTextColor(mContext.getResources().getColor(R.color.red));
            hintView.setText(hintMessage);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled) {
        if (mSaveButton != null) {
            mSaveButton.setEnabled(isEnabled);
            mSaveButton.setTextColor(mContext.getResources().getColor(isEnabled ? R.color.red : R.color.gray));

            int color;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            };

            SpannableString spannableString = new SpannableString(mSaveButton.getText().toString());
            spannableString.setSpan(clickableSpan, 0, mSaveButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = isEnabled ? R.color.red : R.color.gray;
            ForegroundColorSpan buttonColor = new ForegroundColorSpan(mContext.getResources().getColor(color));
            spannableString.setSpan(buttonColor, 0, mSaveButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSaveButton.setText(spannableString);
        }
    }

    @Override
    public Resources getResource() {
        return getResources();
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);

        mEditViews = new SparseArray<>();
        mVisibleViews = new SparseArray<>();
        mStrengthViews = new SparseArray<>();
        mErrorHintViews = new SparseArray<>();
        mToggles = new SparseBooleanArray();

        mTitle = getResources().getStringArray(R.array.fragment_add_type_title);
        mHint = getResources().getStringArray(R.array.fragment_add_type_hint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                mController.cancelToDefaultView(mCurrentState);
                break;
            case R.id.btn_save:
                // The tracking label tells app adds from Chrome adds apart. Its target is the
                // package name for apps and the controller's current domain for Chrome.
                UBMTracker.getInstance(mContext).recordActionEvent(!mIsChrome ?
                                "AddPasscardFromAppManually" : "AddPasscardFromChromeManually",
                        UBMProperty.actionSource.APPEXTENSION, !mIsChrome ?
                                mPackageName : AppExtensionController.getCurrentDomain(), false, mIsChrome);

                FcmAnalytics.addPasscard(FcmAnalytics.ADD_METHOD.by_assistant);
                ActiveUserTracker.sendActiveUserEvent(mContext, "ChromeAppAssistant");

                // Hands the presenter an empty string when no package name is known, so the
                // argument is never null.
                if (!TextUtils.isEmpty(mPackageName)) {
                    mPresenter.saveAppAssistantPassCard(mPackageName);
                } else {
                    mPresenter.saveAppAssistantPassCard("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().post(new PassCardEvent(3002, false));
        EventBus.getDefault().unregister(this);
        // Each opening inflates a new layout, so this one's thread is no longer needed.
        if (mThread != null) {
            mThread.quit();
        }
        super.onDetachedFromWindow();
    }

    /**
     * EventBus delivers on the main thread, so the handler can change views directly. Events that
     * carry no payload for their type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        if (event.getTypeObject(event.getType()) == null) {
            return;
        }

        switch (event.getType()) {
            case 3012:
                Log.debug("TYPE_ERROR_RESPONSE_DUPLICATE");
                // Setting the flag lets the next differing edit in afterTextChanged clear the
                // duplicate message.
                mIsDuplicatePassCard = true;
                showAccountDuplicateMessage(true);
                break;
            case 3015:
                folderBack(false, (FolderItem) event.getTypeObject(event.getType()));
                break;
            case 3016:
                folderBack(true, (FolderItem) event.getTypeObject(event.getType()));
                break;
        }
    }

    @Override
    public Bundle getBundle() {
        return null;
    }

    /**
     * Clears the display name, account, first password and website, and hides the hints for slots
     * 0 to 2. The first password's typeface is reset to the default after the clear. Password
     * slots 3 to 5 and the website hint are left alone.
     */
    public void resetUI() {
        mEditViews.get(0).setText("");
        mEditViews.get(1).setText("");
        mEditViews.get(2).setText("");
        mEditViews.get(2).setTypeface(Typeface.DEFAULT);
        mEditViews.get(6).setText("");

        for (int i = 0; i <= 2; i++) {
            showErrorHintView(false, mErrorHintViews.get(i), null);
        }

        // Focus goes to the account field only if the display-name field still holds text at this
        // point; otherwise the display name gets focus.
        if (!TextUtils.isEmpty(mEditViews.get(0).getEditableText())) {
            mEditViews.get(1).requestFocus();
        } else {
            mEditViews.get(0).requestFocus();
        }
    }

    @Override
    public void setUpView() {
        mLayout = (LinearLayout) $(R.id.edit_view);
        mDeleteLayout = (LinearLayout) $(R.id.delete_layout);
        mSaveButton = (Button) $(R.id.btn_save);
        mCancelButton = (Button) $(R.id.btn_cancel);
        View displayNameView = $(R.id.item_displayName);
        View accountNameView = $(R.id.item_account);
        mPasswordItemView = $(R.id.item_password);
        mPasswordItemView2 = $(R.id.item_password2);
        mPasswordItemView3 = $(R.id.item_password3);
        mPasswordItemView4 = $(R.id.item_password4);
        mWebsiteItemView = $(R.id.item_website);

        mDomainImage = (ImageView) $(displayNameView, R.id.domain_img);
        mDomainText = (TextView) $(displayNameView, R.id.domain_text);

        // Show/hide buttons and strength icons are taken only from the four password rows, so
        // those arrays hold keys 2 to 5.
        mVisibleViews.put(2, (ImageButton) $(mPasswordItemView, R.id.btn_content_visible));
        mVisibleViews.put(3, (ImageButton) $(mPasswordItemView2, R.id.btn_content_visible));
        mVisibleViews.put(4, (ImageButton) $(mPasswordItemView3, R.id.btn_content_visible));
        mVisibleViews.put(5, (ImageButton) $(mPasswordItemView4, R.id.btn_content_visible));

        mStrengthViews.put(2, (ImageView) $(mPasswordItemView, R.id.strength_img));
        mStrengthViews.put(3, (ImageView) $(mPasswordItemView2, R.id.strength_img));
        mStrengthViews.put(4, (ImageView) $(mPasswordItemView3, R.id.strength_img));
        mStrengthViews.put(5, (ImageView) $(mPasswordItemView4, R.id.strength_img));

        ((TextView) $(mWebsiteItemView, R.id.title_pass_card)).setText(mTitle[6]);
        ((TextView) $(accountNameView, R.id.title_pass_card)).setText(mTitle[1]);
        ((TextView) $(mPasswordItemView, R.id.title_pass_card)).setText(mContext.getString(R.string.fragment_template_password_title));
        ((TextView) $(mPasswordItemView2, R.id.title_pass_card)).setText(mTitle[3]);
        ((TextView) $(mPasswordItemView3, R.id.title_pass_card)).setText(mTitle[4]);
        ((TextView) $(mPasswordItemView4, R.id.title_pass_card)).setText(mTitle[5]);

        mEditViews.put(0, (EditText) $(displayNameView, R.id.content_pass_card));
        mEditViews.put(1, (EditText) $(accountNameView, R.id.content_pass_card));
        mEditViews.put(2, (EditText) $(mPasswordItemView, R.id.content_pass_card));
        mEditViews.put(3, (EditText) $(mPasswordItemView2, R.id.content_pass_card));
        mEditViews.put(4, (EditText) $(mPasswordItemView3, R.id.content_pass_card));
        mEditViews.put(5, (EditText) $(mPasswordItemView4, R.id.content_pass_card));
        mEditViews.put(6, (EditText) $(mWebsiteItemView, R.id.content_pass_card));

        mErrorHintViews.put(0, (TextView) $(displayNameView, R.id.hint_pass_card));
        mErrorHintViews.put(6, (TextView) $(mWebsiteItemView, R.id.hint_pass_card));
        mErrorHintViews.put(1, (TextView) $(accountNameView, R.id.hint_pass_card));
        mErrorHintViews.put(2, (TextView) $(mPasswordItemView, R.id.hint_pass_card));

        // The account row's copy button is hidden when the layout includes one; the lookup is
        // repeated so a row without it is skipped.
        if ($(accountNameView, R.id.btn_detail_copy) != null) {
            $(accountNameView, R.id.btn_detail_copy).setVisibility(View.GONE);
        }

        // Every password slot uses input type 2, the same value the show/hide toggle goes back to
        // when hiding.
        mEditViews.get(0).setInputType(PassCardUtils.inputType(0));
        mEditViews.get(1).setInputType(PassCardUtils.inputType(1));
        mEditViews.get(2).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(3).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(4).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(5).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(6).setInputType(PassCardUtils.inputType(6));

        $(R.id.divider).setVisibility(View.GONE);

        // A no-op ClickableSpan spans the whole label, and a colour span sets the Cancel text to
        // gray_black. Save starts gray, matching the disabled look of enableSaveButtonView.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };
        SpannableString spannableString = new SpannableString(mCancelButton.getText().toString());
        spannableString.setSpan(clickableSpan, 0, mCancelButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan buttonColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray_black));
        spannableString.setSpan(buttonColor, 0, mCancelButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mCancelButton.setText(spannableString);

        SpannableString spannableString2 = new SpannableString(mSaveButton.getText().toString());
        spannableString2.setSpan(clickableSpan, 0, mSaveButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan buttonColor2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray));
        spannableString2.setSpan(buttonColor2, 0, mSaveButton.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSaveButton.setText(spannableString2);

        // Called last, once every slot is in the arrays, because resetUI reads slots 0, 1, 2 and 6
        // and the hint labels. No text listeners are attached yet, so this clear does not reach
        // the presenter.
        resetUI();
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpEvent() {
        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mEditViews.get(0).addTextChangedListener(new EditTextListener(0));
        mEditViews.get(1).addTextChangedListener(new EditTextListener(1));
        mEditViews.get(2).addTextChangedListener(new EditTextListener(2));
        mEditViews.get(3).addTextChangedListener(new EditTextListener(3));
        mEditViews.get(4).addTextChangedListener(new EditTextListener(4));
        mEditViews.get(5).addTextChangedListener(new EditTextListener(5));
        mEditViews.get(6).addTextChangedListener(new EditTextListener(6));

        mEditViews.get(0).setOnFocusChangeListener(new FocusChangeListener(0));
        mEditViews.get(1).setOnFocusChangeListener(new FocusChangeListener(1));
        mEditViews.get(2).setOnFocusChangeListener(new FocusChangeListener(2));
        mEditViews.get(3).setOnFocusChangeListener(new FocusChangeListener(3));
        mEditViews.get(4).setOnFocusChangeListener(new FocusChangeListener(4));
        mEditViews.get(5).setOnFocusChangeListener(new FocusChangeListener(5));
        mEditViews.get(6).setOnFocusChangeListener(new FocusChangeListener(6));

        for (int i = 2; i <= 5; i++) {
            mVisibleViews.get(i).setOnClickListener(new OnVisibleClickListener(i));
        }

        // Length limits: display name 128 characters plus an emoji filter, account 128, each
        // password slot 64. The website slot gets no filter.
        InputFilter[] passcardName = new InputFilter[]{new InputFilter.LengthFilter(128), new PassCardUtils.EmojiInputFilter()};
        InputFilter[] accountN = new InputFilter[]{new InputFilter.LengthFilter(128)};
        InputFilter[] passwordL = new InputFilter[]{new InputFilter.LengthFilter(64)};

        mEditViews.get(0).setFilters(passcardName);
        mEditViews.get(1).setFilters(accountN);
        mEditViews.get(2).setFilters(passwordL);
        mEditViews.get(3).setFilters(passwordL);
        mEditViews.get(4).setFilters(passwordL);
        mEditViews.get(5).setFilters(passwordL);

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    /**
     * Fills the form for its source. For an app, the display name is the second dot-separated part
     * of the package, e.g. "com.example.app" splits into ["com","example","app"] and gives
     * "example", while a package with no dot gives itself. Chrome, or an empty package name, uses
     * the controller's current domain display name instead.
     */
    public void updateData(int from, boolean isChrome, String packageName, String url) {
        mCurrentState = from;
        mIsChrome = isChrome;
        mPackageName = packageName;

        if (!TextUtils.isEmpty(mPackageName) && !mIsChrome) {
            String[] array = mPackageName.split("\\.");

            if (array.length > 1) {
                mEditViews.get(0).setText(array[1]);
            } else {
                mEditViews.get(0).setText(array[0]);
            }

            // Puts the cursor after the filled-in name. The setText above fires the slot-0
            // listener, which validates the name and passes it to the presenter.
            mEditViews.get(0).setSelection(mEditViews.get(0).getEditableText().length());
        } else {
            mEditViews.get(0).setText(AppExtensionController.getCurrentDomainDisplayName());
            mEditViews.get(0).setSelection(mEditViews.get(0).getEditableText().length());

            // A url that is a web URL goes into the website field and clears mPackageName. Any
            // other value is kept as mPackageName and later passed to the save call.
            if (!UrlUtils.matchesWebUrl(url)) {
                mPackageName = url;
            } else {
                mEditViews.get(6).setText(url);
                mPackageName = "";
            }
        }
    }

    @Override
    public void setPresenter(AddNEditPasswordContract.Presenter presenter) {
        // Gson's checkNotNull throws on a null presenter, so mPresenter is never set to null here.
        // The null checks elsewhere cover calls made before this method runs.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMemoItemUpdated(@NonNull String memo) {
    }

    @Override
    public void showFolderItemUpdated(@NonNull String folderName) {
    }

    @Override
    public void showFolderView(@NonNull FolderListResponseBean response, int categoryType) {
    }

    @Override
    public void showPassCard(@NonNull PasswordItem passcard) {
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled, boolean isFingerPrintEnabled, FolderItem folderItem) {
    }

    @Override
    public void showErrorHint(int errorNum) {
    }

    @Override
    public void showPasswordList(boolean isEdit, @Nullable UserDataResponse.DataBean.PasscardBean body) {
        Log.debug(TAG);
        mController.cancelToDefaultView(0);
    }

    /**
     * One TextWatcher per slot. mPosition picks the checks to run, and every change is then passed
     * to the presenter with that slot number.
     */
    private class EditTextListener implements TextWatcher {

        private int mPosition = 0;
        /**
         * Each listener has its own copy, so only the account listener's copy follows the account
         * text.
         */
        private String mAccountName;

        EditTextListener(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            switch (mPosition) {
                case 0:
                    containsFormatError(mPosition, text);
                    break;
                case 1:
                    mAccountName = text;
                    containsFormatError(mPosition, text);
                    break;
                case 2:
                    // Editing the first password resets its typeface to the default, as the
                    // show/hide toggle also does.
                    mEditViews.get(mPosition).setTypeface(Typeface.DEFAULT);
                    calculateStrength(2, text);
                    // The eye button is shown only while the password slot has text, so an empty
                    // field cannot be toggled.
                    mVisibleViews.get(mPosition).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                    containsFormatError(mPosition, text);
                    break;
                case 3:
                    calculateStrength(3, text);
                    mVisibleViews.get(mPosition).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                    break;
                case 4:
                    calculateStrength(4, text);
                    mVisibleViews.get(mPosition).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                    break;
                case 5:
                    calculateStrength(5, text);
                    mVisibleViews.get(mPosition).setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                    break;
                case 6:
                    // Website edits only hide the hint; the URL is checked again when the field
                    // loses focus.
                    showErrorHintView(false, mErrorHintViews.get(mPosition), null);
                    break;
            }

            // When the duplicate flag is set and this listener sees text different from its stored
            // mAccountName, the text is stored, the flag is cleared and the account row's
            // duplicate message is hidden. The account listener set mAccountName to the same text
            // just above, so its own edits do not pass this check.
            if (mIsDuplicatePassCard && !TextUtils.equals(mAccountName, text)) {
                mAccountName = text;
                mIsDuplicatePassCard = false;
                showAccountDuplicateMessage(false);
            }

            // Every edit, valid or not, is passed on as (slot, true, text). This happens after the
            // local hint updates.
            if (mPresenter != null) {
                mPresenter.editPassCard(mPosition, true, text);
            }
        }
    }

    /**
     * Checks a field when it loses focus, so an empty or badly formatted field shows its hint even
     * if it was never edited.
     */
    private class FocusChangeListener implements OnFocusChangeListener {
        private int mPosition = 0;

        public FocusChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String text = "";
                switch (mPosition) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (mEditViews.get(mPosition) != null) {
                            text = mEditViews.get(mPosition).getEditableText().toString();
                        } else {
                            mEditViews.get(1).getEditableText().toString();
                        }

                        containsFormatError(mPosition, text);
                        break;
                    case 6:
                        // From the website's top private domain: if PassCardUtils accepts its
                        // format, the domain label shows it with a capital first letter, otherwise
                        // it shows text, which is still empty in this branch. For example, a
                        // domain "example.com" that passes the check is shown as
                        // get1stUpperCaseString returns it.
                        final String url = mEditViews.get(mPosition).getEditableText().toString();
                        final String domain = UrlUtils.getTopPrivateDomain(url);
                        final String mDomainStr;

                        mDomainStr = PassCardUtils.checkDomainFormat(domain) ?
                                PassCardUtils.get1stUpperCaseString(domain) : text;

                        mDomainText.setText(mDomainStr);
                        containsFormatError(mPosition, url);
                        break;
                }
            }
        }
    }

    /**
     * Switches one password slot between its hidden and revealed input types.
     */
    private class OnVisibleClickListener implements View.OnClickListener {
        private int mPosition = 0;

        OnVisibleClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Before the flip, false means the slot is hidden. A tap then uses input type 20 and
            // the disabled eye icon, and stores true; the next tap goes back to type 2 and the
            // normal icon.
            boolean isClicked = mToggles.get(mPosition);

            mEditViews.get(mPosition).setInputType(PassCardUtils.inputType(isClicked ? 2 : 20));
            // The typeface is set again and the cursor is moved to the end because changing the
            // input type can reset both.
            mEditViews.get(mPosition).setTypeface(Typeface.DEFAULT);
            mEditViews.get(mPosition).setSelection(mEditViews.get(mPosition).getEditableText().length());
            mVisibleViews.get(mPosition).setImageResource(isClicked ? R.drawable.btn_list_tool_eye_normal : R.drawable.btn_list_tool_eye_disabled);
            mToggles.put(mPosition, !isClicked);
        }
    }
}

/*
 * Holds the add/edit form logic shared by password-card screens. It binds the form's views and
 * keys them by field position: 0 display name, 1 account, 2–5 up to four passwords, 6 website and
 * 7 memo. It also wires validation, password strength, reveal toggles and extra password rows, and
 * sends tracking events to GlobalTracker and UBMTracker. init must run before setUpView, because
 * it creates the SparseArray maps and loads the title/hint arrays that setUpView fills and reads;
 * setUpEvent then uses the views setUpView found. After its per-field checks, each text change is
 * forwarded to the presenter with its position. Subclasses supply the click listener, and may
 * react to a removed password row through editPasswordItem.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.FirstDataActivity;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.SearchWebsiteUrlActivity;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.profile.ProfileBean;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AutoCompleteTextItem;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.AutoCompleteTextAdapter;
import com.pelsavio.directpass.views.CustomAutoCompleteTextView;
import com.pelsavio.directpass.views.CustomEditText;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public abstract class BasePasswordFragment extends BaseFragment {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(BasePasswordFragment.class), "[BasePasswordFragment] ");

    /**
     * Keys of the fragment's argument Bundle. init and sendGAEvent read ARG_TYPE_CONTENT_NAME,
     * ARG_TYPE_CONTENT_URL and ARG_TYPE_CONTENT_ICON (as an int), and the sign of the icon value
     * selects which tracking events are sent.
     */
    public static final String ARG_TYPE_CONTENT = "arg_type_content";
    public static final String ARG_TYPE_CONTENT_ACCOUNT = "arg_type_account";
    public static final String ARG_TYPE_CONTENT_PASSWORD = "arg_type_password";
    public static final String ARG_TYPE_CONTENT_PASSWORD2 = "arg_type_password2";
    public static final String ARG_TYPE_CONTENT_PASSWORD3 = "arg_type_password3";
    public static final String ARG_TYPE_CONTENT_PASSWORD4 = "arg_type_password4";
    public static final String ARG_TYPE_CONTENT_NAME = "arg_type_name";
    public static final String ARG_TYPE_CONTENT_ICON = "arg_type_icon_id";
    public static final String ARG_TYPE_CONTENT_LOCATION = "arg_type_location";
    public static final String ARG_TYPE_CONTENT_DOMAIN = "arg_type_domain";
    public static final String ARG_TYPE_CONTENT_URL = "arg_type_url";
    public static final String ARG_TYPE_DOMAIN_EMAIL_LEAKED = "arg_type_domain_email_leaked";
    public static final String ARG_TYPE_EMAIL_LEAKED = "arg_type_email_leaked";

    protected static final String TAG_DELETE = "tag_delete";
    protected static final String TAG_MEMO = "tag_memo";
    protected static final String TAG_SHORTCUT = "tag_shortcut";
    /**
     * Links the website search that checkWebsiteUrl starts to the result handled in
     * onActivityResult.
     */
    public static final int RESUEST_CODE_GET_WEBSITE_URL = 100;

    /**
     * Receives every field edit and the chosen folder. afterTextChanged skips it when it is null,
     * but folderBack calls it without a check.
     */
    protected AddNEditPasswordContract.Presenter mPresenter;

    protected LinearLayout mLayout;
    protected Button mSaveButton;
    protected Button mCancelButton;
    protected LinearLayout mDeleteLayout;

    /**
     * Field views keyed by position: 0 display name, 1 account text, 2–5 passwords, 6 website, 7
     * memo. The reveal and strength maps use the same keys but hold only 2–5, the remove icons
     * hold only 3–5, and the error hints cover 0–6.
     */
    protected SparseArray<CustomEditText> mEditViews;
    protected SparseArray<ImageButton> mVisibleViews;
    protected SparseArray<ImageView> mStrengthViews;
    protected SparseArray<TextView> mErrorHintViews;
    protected SparseArray<ImageView> mRemoveFieldImages;
    /**
     * Reveal state per password position. An absent key reads as false, so every password starts
     * hidden.
     */
    protected SparseBooleanArray mToggles;

    /**
     * Set when the account is reported as a duplicate; afterTextChanged clears it together with
     * the account error hint.
     */
    protected boolean mIsDuplicatePassCard = false;
    protected boolean mFocusState = false;
    /**
     * Read by setUpEnterAnimation and setUpExitAnimation, so setting them to false before those
     * calls turns the transitions off.
     */
    protected boolean mEnterAnimationEnable = true;
    protected boolean mExitAnimationEnable = true;

    protected TextView mActionBarTitle;

    protected View mDisplayNameItemView;
    protected View accountItemView;
    /**
     * The account row may hold an auto-complete view, a plain edit text, or both. Each is
     * null-checked, and only the edit text is stored at position 1 of mEditViews.
     */
    protected CustomAutoCompleteTextView mAccountView;//accountItemView
    protected CustomEditText mAccountTextView;//accountItemView
    protected View mPasswordItemView;
    protected View mPasswordItemView2;
    protected View mPasswordItemView3;
    protected View mPasswordItemView4;
    protected View mViewAddNewPassword;
    protected View mWebsiteItemView;
    protected View mMemoItemView;
    protected View mFolderItemView;

    protected TextView mtvGeneratePassword;
    protected TextView mtvSearchWebsiteUrl;

    /**
     * Titles and hints indexed like the field positions, plus index 8 for the folder row, which
     * has no entry in mEditViews.
     */
    protected String[] mTitle;
    protected String[] mHint;

    protected TextView mFolderView;
    protected CustomDialog mCustomDialog;

    protected ImageView mDomainImage;
    protected TextView mDomainText;

    protected PassCardFolderFragment mFolderFragment;

    @Override
    public int setUpLayout() {
        return 0;
    }

    @Override
    public void init() {
        // These maps must exist before setUpView puts views into them. Without this step,
        // setUpView fails on its first put.
        mEditViews = new SparseArray<>();
        mVisibleViews = new SparseArray<>();
        mStrengthViews = new SparseArray<>();
        mErrorHintViews = new SparseArray<>();
        mRemoveFieldImages = new SparseArray<>();
        mToggles = new SparseBooleanArray();
        mTitle = getResources().getStringArray(R.array.fragment_add_type_title);
        mHint = getResources().getStringArray(R.array.fragment_add_type_hint);
        // The template name becomes the label of each tracking event sent below.
        String strIconName = getArguments().getString(ARG_TYPE_CONTENT_NAME);
        Boolean bIsLocalMode= AccountStatusHelper.isLocalMode(getActivity());
        // Which events are sent depends on the hosting activity. IDSafeMainConsoleWebView, and any
        // host other than the three tested, sends nothing here.
        if (mActivity instanceof IDSafeBrowser) {
            int iIcon = getArguments().getInt(ARG_TYPE_CONTENT_ICON);
            // A negative icon id blanks the label. Only -1 also suppresses the UBM event below;
            // for example, icon -2 still sends both events with an empty label.
            if (iIcon < 0) {
                strIconName = "";
            }
            if(bIsLocalMode) {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataLocalMode", "act_ClickPasscardByBrowserTemplateList", strIconName);
            }else {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataCloudMode", "act_ClickPasscardByBrowserTemplateList", strIconName);
            }
            if(iIcon != -1){
                UBMTracker.getInstance(getActivity()).recordActionEvent("ClickPasscardByTemplateList", UBMProperty.actionSource.BROWSER,strIconName);
            }
        } else if (mActivity instanceof IDSafeMainConsoleWebView) {
        } else if (mActivity instanceof FirstDataActivity) {
            // From FirstDataActivity, the GA category depends on local or cloud mode, while the
            // UBM event is sent in both modes.
            if(bIsLocalMode) {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataFromFTELocalMode", "act_ClickPasscardByTemplateList", strIconName);
            }
            else {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidAddDataFromFTECloudMode", "act_ClickPasscardByTemplateList", strIconName);
            }
            UBMTracker.getInstance(getActivity()).recordActionEvent("ClickPasscardByTemplateList", UBMProperty.actionSource.FTE,strIconName);
        }
    }

    @Override
    public void setUpView(View view) {
        // The two-argument $ looks a child up inside one row. Every row reuses child ids such as
        // content_pass_card and hint_pass_card, so lookups must be scoped to the row.
        mActionBarTitle = (TextView) $(R.id.save_cancel_actionbar_title);
        mLayout = (LinearLayout) $(R.id.edit_view);
        mDeleteLayout = (LinearLayout) $(R.id.delete_layout);
        mSaveButton = (Button) $(R.id.btn_save);
        mCancelButton = (Button) $(R.id.btn_cancel);

        mDisplayNameItemView = $(R.id.item_displayName);
        accountItemView = $(R.id.item_account);

        mPasswordItemView = $(R.id.item_password);
        // The generate-password link exists only in some layouts, hence the null check before
        // showing it.
        mtvGeneratePassword = (TextView) $(mPasswordItemView, R.id.tv_generate_password);
        if (mtvGeneratePassword != null) {
            mtvGeneratePassword.setVisibility(View.VISIBLE);
        }
        mPasswordItemView2 = $(R.id.item_password2);
        mPasswordItemView3 = $(R.id.item_password3);
        mPasswordItemView4 = $(R.id.item_password4);
        mViewAddNewPassword = $(R.id.add_new_password_field);

        mWebsiteItemView = $(R.id.item_website);
        mtvSearchWebsiteUrl = (TextView) $(mWebsiteItemView, R.id.tv_search_website_url);

        mMemoItemView = $(R.id.item_memo);
        mFolderItemView = $(R.id.item_folder);

        mDomainImage = (ImageView) $(mDisplayNameItemView,R.id.domain_img);
        mDomainText = (TextView) $(mDisplayNameItemView,R.id.domain_text);

        // Password rows map to positions 2–5. setUpEvent later fetches a reveal button for each of
        // these keys and would fail if any row lacked one.
        mVisibleViews.put(2, (ImageButton) $(mPasswordItemView, R.id.btn_content_visible));
        mVisibleViews.put(3, (ImageButton) $(mPasswordItemView2, R.id.btn_content_visible));
        mVisibleViews.put(4, (ImageButton) $(mPasswordItemView3, R.id.btn_content_visible));
        mVisibleViews.put(5, (ImageButton) $(mPasswordItemView4, R.id.btn_content_visible));
        mStrengthViews.put(2, (ImageView) $(mPasswordItemView, R.id.strength_img));
        mStrengthViews.put(3, (ImageView) $(mPasswordItemView2, R.id.strength_img));
        mStrengthViews.put(4, (ImageView) $(mPasswordItemView3, R.id.strength_img));
        mStrengthViews.put(5, (ImageView) $(mPasswordItemView4, R.id.strength_img));

        ((TextView) $(mWebsiteItemView, R.id.title_pass_card)).setText(mTitle[6]);
        ((TextView) $(accountItemView, R.id.title_pass_card)).setText(mTitle[1]);
        ((TextView) $(mPasswordItemView, R.id.title_pass_card)).setText(getString(R.string.fragment_template_password_title));
        ((TextView) $(mPasswordItemView2, R.id.title_pass_card)).setText(mTitle[3]);
        ((TextView) $(mPasswordItemView3, R.id.title_pass_card)).setText(mTitle[4]);
        ((TextView) $(mPasswordItemView4, R.id.title_pass_card)).setText(mTitle[5]);
        ((TextView) $(mMemoItemView, R.id.title_pass_card)).setText(mTitle[7]);
        ((TextView) $(mFolderItemView, R.id.title_pass_card)).setText(mTitle[8]);

        mEditViews.put(0, (CustomEditText) $(mDisplayNameItemView, R.id.content_pass_card));

        // The account text can live in either view, and either lookup may return null. When the
        // plain edit text is absent, position 1 of mEditViews is null and FocusChangeListener
        // reads mAccountView instead.
        mAccountView = (CustomAutoCompleteTextView) $(accountItemView, R.id.content_pass_card);
        mAccountTextView = (CustomEditText) $(accountItemView, R.id.content_pass_card_text);
        mEditViews.put(1, mAccountTextView);

        mEditViews.put(2, (CustomEditText) $(mPasswordItemView, R.id.content_pass_card));
        mEditViews.put(3, (CustomEditText) $(mPasswordItemView2, R.id.content_pass_card));
        mEditViews.put(4, (CustomEditText) $(mPasswordItemView3, R.id.content_pass_card));
        mEditViews.put(5, (CustomEditText) $(mPasswordItemView4, R.id.content_pass_card));

        mEditViews.put(6, (CustomEditText) $(mWebsiteItemView, R.id.content_pass_card));
        mEditViews.put(7, (CustomEditText) $(mMemoItemView, R.id.content_pass_card));

        mFolderView = (TextView) $(mFolderItemView, R.id.content_pass_card_text);

        // Error hints exist for positions 0–6. The memo has none, which is why containsFormatError
        // has no case 7.
        mErrorHintViews.put(0, (TextView) $(mDisplayNameItemView, R.id.hint_pass_card));
        mErrorHintViews.put(6, (TextView) $(mWebsiteItemView, R.id.hint_pass_card));
        mErrorHintViews.put(1, (TextView) $(accountItemView, R.id.hint_pass_card));
        mErrorHintViews.put(2, (TextView) $(mPasswordItemView, R.id.hint_pass_card));
        mErrorHintViews.put(3, (TextView) $(mPasswordItemView2, R.id.hint_pass_card));
        mErrorHintViews.put(4, (TextView) $(mPasswordItemView3, R.id.hint_pass_card));
        mErrorHintViews.put(5, (TextView) $(mPasswordItemView4, R.id.hint_pass_card));
        // Only the added password rows (positions 3–5) get a remove icon; the first password row
        // cannot be removed.
        mRemoveFieldImages.put(3, (ImageView) $(mPasswordItemView2, R.id.img_remove_new_password));
        mRemoveFieldImages.put(4, (ImageView) $(mPasswordItemView3, R.id.img_remove_new_password));
        mRemoveFieldImages.put(5, (ImageView) $(mPasswordItemView4, R.id.img_remove_new_password));

        // The account row's copy button is hidden on this form when the layout has one.
        if ($(accountItemView, R.id.btn_detail_copy) != null) {
            $(accountItemView, R.id.btn_detail_copy).setVisibility(View.GONE);
        }

        // Each password row gets input type 2. OnVisibleClickListener restores the same type when
        // a revealed password is hidden again.
        mEditViews.get(0).setInputType(PassCardUtils.inputType(0));
        // With threshold 1, suggestions from the adapter set in setUpAdapter appear after the
        // first typed character.
        if(mAccountView != null){
            mAccountView.setInputType(PassCardUtils.inputType(1));
            mAccountView.setThreshold(1);//want of auto complete hint
        }
        mEditViews.get(2).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(3).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(4).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(5).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(6).setInputType(PassCardUtils.inputType(6));
        // Assigning distinct ids separates the fields, because each row's inflated child otherwise
        // shares the same layout id. The account view keeps its layout id.
        mEditViews.get(0).setId(R.id.passcard_item_displayName);
        mEditViews.get(2).setId(R.id.passcard_item_password_1);
        mEditViews.get(3).setId(R.id.passcard_item_password_2);
        mEditViews.get(4).setId(R.id.passcard_item_password_3);
        mEditViews.get(5).setId(R.id.passcard_item_password_4);
        mEditViews.get(6).setId(R.id.passcard_item_website);
        mEditViews.get(7).setId(R.id.passcard_item_memo);

        // The folder row shows its hint text as a placeholder until a folder is chosen.
        mFolderView.setText(mHint[8]);
    }

    @Override
    public void setUpAdapter() {
        //account adapter
        ProfileBean profileBean = AccountStatusHelper.getProfile(getActivity());
        // Suggestions are the profile's contact email, followed in cloud mode only by the
        // signed-in account name, and empty values are skipped. For example, local mode with a
        // contact email yields one suggestion.
        List<AutoCompleteTextItem> emails = new ArrayList<>();
        if(!TextUtils.isEmpty(profileBean.getContact_email()))
            emails.add(new AutoCompleteTextItem(profileBean.getContact_email()));
        if(!AccountStatusHelper.isLocalMode(getActivity())
                && !TextUtils.isEmpty(AccountStatusHelper.getAccountInfo(getActivity()).getAccount()))
            emails.add(new AutoCompleteTextItem(AccountStatusHelper.getAccountInfo(getActivity()).getAccount()));
        // With no suggestions no adapter is set, and the account field acts as plain input.
        if(mAccountView != null && emails.size() > 0) {
            AutoCompleteTextAdapter accountAdapter = new AutoCompleteTextAdapter(getActivity(), emails);
            mAccountView.setAdapter(accountAdapter);
        }
    }

    @Override
    public void setUpEvent() {
        // The same subclass listener is requested for every clickable control, so it has to tell
        // the views apart itself.
        mCancelButton.setOnClickListener(setUpClickListener());
        for (int i = 2; i <= 5; i++) {
            mVisibleViews.get(i).setOnClickListener(new OnVisibleClickListener(i));
        }
        mSaveButton.setOnClickListener(setUpClickListener());
        mFolderItemView.setOnClickListener(setUpClickListener());
        if (mtvGeneratePassword != null) {
            mtvGeneratePassword.setOnClickListener(setUpClickListener());
        }
        if (mViewAddNewPassword != null) {
            mViewAddNewPassword.setOnClickListener(setUpClickListener());
        }
        if (mtvSearchWebsiteUrl != null) {
            mtvSearchWebsiteUrl.setOnClickListener(setUpClickListener());
        }
        // With an expired trial only the clicks are wired. No watchers, focus checks, length
        // filters or suggestion picks are set, so typing is neither validated nor forwarded to the
        // presenter.
        if(mIsTrialExpired) {
            return;
        }

        mEditViews.get(0).addTextChangedListener(new EditTextListener(0));
        if(mAccountView != null) {
            // Both account views report as position 1, so the presenter sees one account field
            // whichever view holds the text.
            mAccountView.addTextChangedListener(new EditTextListener(1));
        }
        if(mAccountTextView != null) {
            mAccountTextView.addTextChangedListener(new EditTextListener(1));
        }
        mEditViews.get(2).addTextChangedListener(new EditTextListener(2));
        mEditViews.get(3).addTextChangedListener(new EditTextListener(3));
        mEditViews.get(4).addTextChangedListener(new EditTextListener(4));
        mEditViews.get(5).addTextChangedListener(new EditTextListener(5));
        mEditViews.get(6).addTextChangedListener(new EditTextListener(6));
        mEditViews.get(7).addTextChangedListener(new EditTextListener(7));

        // The memo gets no focus listener; only positions 0–6 are validated on focus loss.
        mEditViews.get(0).setOnFocusChangeListener(new FocusChangeListener(0));
        mEditViews.get(6).setOnFocusChangeListener(new FocusChangeListener(6));
        if(mAccountView != null) {
            mAccountView.setOnFocusChangeListener(new FocusChangeListener(1));
        }
        if(mAccountTextView != null) {
            mAccountTextView.setOnFocusChangeListener(new FocusChangeListener(1));
        }
        mEditViews.get(2).setOnFocusChangeListener(new FocusChangeListener(2));
        mEditViews.get(3).setOnFocusChangeListener(new FocusChangeListener(3));
        mEditViews.get(4).setOnFocusChangeListener(new FocusChangeListener(4));
        mEditViews.get(5).setOnFocusChangeListener(new FocusChangeListener(5));

        // Each field gets a length cap plus the emoji filter: 128 for display name and account, 64
        // per password, 2048 for the website and 150 for the memo. setFilters replaces any filters
        // set in the layout.
        InputFilter[] fa = new InputFilter[2];
        fa[0] = new InputFilter.LengthFilter(128);
        fa[1] = new PassCardUtils.EmojiInputFilter();
        mEditViews.get(0).setFilters(fa);
        InputFilter[] fa1 = new InputFilter[2];
        fa1[0] = new InputFilter.LengthFilter(128);
        fa1[1] = new PassCardUtils.EmojiInputFilter();
        if(mAccountView != null) {
            mAccountView.setFilters(fa1);
        }
        if(mAccountTextView != null) {
            mAccountTextView.setFilters(fa1);
        }
        InputFilter[] fap = new InputFilter[2];
        fap[0] = new InputFilter.LengthFilter(64);
        fap[1] = new PassCardUtils.EmojiInputFilter();
        mEditViews.get(2).setFilters(fap);
        mEditViews.get(3).setFilters(fap);
        mEditViews.get(4).setFilters(fap);
        mEditViews.get(5).setFilters(fap);
        InputFilter[] fang = new InputFilter[2];
        fang[0] = new InputFilter.LengthFilter(2048);
        fang[1] = new PassCardUtils.EmojiInputFilter();
        mEditViews.get(6).setFilters(fang);
        InputFilter[] fam = new InputFilter[2];
        fam[0] = new InputFilter.LengthFilter(150);
        fam[1] = new PassCardUtils.EmojiInputFilter();
        mEditViews.get(7).setFilters(fam);
        if(mAccountView != null) {
            mAccountView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a suggestion copies its text, puts the caret at the end and reopens
                    // the keyboard; the watcher then validates and forwards it.
                    AutoCompleteTextItem item = (AutoCompleteTextItem)parent.getItemAtPosition(position);
                    mAccountView.setText(item.content);
                    mAccountView.setSelection(item.content.length());
                    showKeyboard();
                }
            });
        }
    };

    /**
     * Toggles one password field between hidden and shown, and records a UBM event on every click,
     * whether it reveals or hides.
     */
    private class OnVisibleClickListener implements View.OnClickListener {
        private int mPosition;

        OnVisibleClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // isVisible is the state before this click. For example, the first click on position 3
            // reads false, applies input type 20 and the disabled-eye icon, then stores true; the
            // next click applies type 2 again.
            boolean isVisible = mToggles.get(mPosition);
            int inputType = isVisible ? 2 : 20;
            mEditViews.get(mPosition).setInputType(PassCardUtils.inputType(inputType));
            // The typeface and caret are reset after the type change, so the text keeps the
            // default font and the caret stays at the end of the text.
            mEditViews.get(mPosition).setTypeface(Typeface.DEFAULT);
            mEditViews.get(mPosition).setSelection(mEditViews.get(mPosition).getEditableText().length());
            mVisibleViews.get(mPosition).setImageResource((!isVisible) ? R.drawable.btn_list_tool_eye_disabled : R.drawable.btn_list_tool_eye_normal);
            mToggles.put(mPosition, !isVisible);

            // The event name tells which of the four password fields was toggled.
            String ubmEvent = "RevealPassword";
            switch (mPosition) {
                case 2:
                    ubmEvent = "RevealPassword";
                    break;
                case 3:
                    ubmEvent = "RevealPassword2";
                    break;
                case 4:
                    ubmEvent = "RevealPassword3";
                    break;
                case 5:
                    ubmEvent = "RevealPassword4";
                    break;
            }

            // The top private domain of the website field is attached only when it passes
            // matchesWebUrl; otherwise an empty string is sent.
            String dupUrl = UrlUtils.getTopPrivateDomain(mEditViews.get(6).getText().toString());
            String urlToMessage = "";
            if (UrlUtils.matchesWebUrl(dupUrl)) {
                urlToMessage = dupUrl;
            }
            UBMTracker.getInstance(getActivity()).recordActionEvent(ubmEvent, UBMProperty.actionSource.PWDETAILS, urlToMessage);
        }
    }

    /**
     * Validates a field only when it loses focus. Gaining focus is ignored.
     */
    protected class FocusChangeListener implements View.OnFocusChangeListener {
        private int mPosition;

        public FocusChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                switch (mPosition) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        String editText = "";
                        // The position-1 edit text may be null, in which case the auto-complete
                        // account view is read. If both are null the text stays empty and is
                        // flagged as missing.
                        if (mEditViews.get(mPosition) != null) {
                            editText = mEditViews.get(mPosition).getEditableText().toString();
                        } else {
                            if(mAccountView != null) {
                                editText = mAccountView.getEditableText().toString();
                            }
                        }
                        containsFormatError(mPosition, editText);
                        break;

                    // Leaving the website field refreshes the display-name row's domain label. The
                    // label is the URL's top private domain passed through get1stUpperCaseString
                    // when checkDomainFormat accepts it, and blank otherwise.
                    case 6:
                        Log.debug("hasFocus: "+hasFocus);
                        String etContent = mEditViews.get(mPosition).getEditableText().toString();
                        String topDomain = UrlUtils.getTopPrivateDomain(etContent);
                        String domainWithDot = "";

                        if(PassCardUtils.checkDomainFormat(topDomain)){
                            domainWithDot = PassCardUtils.get1stUpperCaseString(topDomain);
                        }
                        mDomainText.setText(domainWithDot);
                        containsFormatError(mPosition, etContent);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * One watcher per field. mAccountName belongs to each instance and starts as null.
     */
    protected class EditTextListener implements TextWatcher {
        private int mPosition;
        private String mAccountName;

        EditTextListener(int position) {
            mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Up to three extra password rows are allowed: below three the add button is shown, and at
         * three it is hidden.
         */
        private void updateAddPasswordFieldButton() {
            if (getTotalAddPasswordFieldsSize() < 3) {
                enableAddMoreFieldButton(true);
            } else {
                showAddMoreFieldButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String editText = s.toString();
            switch (mPosition) {
                case 0:
                    containsFormatError(mPosition, editText);
                    break;
                case 1:
                    mAccountName = editText;
                    containsFormatError(mPosition, editText);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // For passwords, the font is reset, the strength image is recomputed, and the
                    // reveal button is shown only while there is text. The field is then validated
                    // and the add button refreshed.
                    mEditViews.get(mPosition).setTypeface(Typeface.DEFAULT);
                    calculateStrength(mPosition, editText);
                    mVisibleViews.get(mPosition).setVisibility(!TextUtils.isEmpty(editText) ? View.VISIBLE : View.GONE);
                    containsFormatError(mPosition, editText);
                    updateAddPasswordFieldButton();
                    break;
                case 6:
                    // Typing in the website field only clears its error; the full URL check
                    // happens on focus loss.
                    showErrorHintView(false, mErrorHintViews.get(mPosition), null);
                    break;
                case 7:
                    break;
            }
            // For position 1, mAccountName was just set to this same text, so the duplicate flag
            // is cleared only by watchers of other fields whose text differs from what they held
            // when they last cleared it (null before that). Clearing also hides the account error
            // hint.
            if (mIsDuplicatePassCard && !TextUtils.equals(mAccountName, editText)) {
                mAccountName = editText;
                mIsDuplicatePassCard = false;
                showAccountDuplicateMessage(false);
            }
            // The presenter receives each change after validation, memo included, always with true
            // as the second argument.
            if (mPresenter != null) {
                Log.debug("editPassCard");
                mPresenter.editPassCard(mPosition, true, editText);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Called first when an extra password row's delete icon is clicked; it does nothing here.
     */
    protected void editPasswordItem(boolean reused, int postion) {
    }

    public class OnDeleteClickListener implements View.OnClickListener {

        private int mPosition;

        OnDeleteClickListener(int position) {
            mPosition = position;
        }

        public void onClick(View v) {
            editPasswordItem(false, mPosition);
            // The text is cleared only if present, because setText fires the watcher, which
            // revalidates the field and forwards the empty value to the presenter. Afterwards the
            // add button is shown again.
            if (!TextUtils.isEmpty(mEditViews.get(mPosition).getText().toString())) {
                mEditViews.get(mPosition).setText("");
            }
            enableAddMoreFieldButton(true);
        }
    }

    protected void showAccountDuplicateToast() {
        showToast(getString(R.string.fragment_template_duplicate_name_toast), Toast.LENGTH_LONG);
    }

    /**
     * Writes to the account row's error hint, the same view that containsFormatError uses for
     * position 1, so each can overwrite the other's text.
     */
    protected void showAccountDuplicateMessage(boolean isShowMessage) {
        if (!isShowMessage) {
            mErrorHintViews.get(1).setVisibility(View.GONE);
        } else {
            mErrorHintViews.get(1).setVisibility(View.VISIBLE);
            mErrorHintViews.get(1).setText(getString(R.string.fragment_template_duplicate_name));
        }
    }

    protected void showErrorHintView(boolean flag, TextView hintText, String hint) {
        showErrorHintView(flag, false, hintText, hint);
    }

    /**
     * When flag is true the hint is always shown in red with the given text. When hiding,
     * display-name hints become INVISIBLE so the row keeps its height, and others become GONE.
     */
    protected void showErrorHintView(boolean flag, boolean isItemDisplayName, TextView hintText, String hint) {
        if (flag) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setTextColor(getColor(R.color.red));
            hintText.setText(hint);
        } else {
            hintText.setVisibility(isItemDisplayName?View.INVISIBLE:View.GONE);
        }
    }

    /**
     * Per-position validation. Position 7 and unknown positions change nothing.
     */
    protected void containsFormatError(int position, String editText) {
        TextView hintText = mErrorHintViews.get(position);

        switch (position) {
            case 0:
                // An empty display name shows the required hint, and text rejected by
                // matchesDisplayNameFormat shows the invalid-character hint.
                if (!TextUtils.isEmpty(editText)) {
                    if (!PassCardUtils.matchesDisplayNameFormat(editText)) {
                        showErrorHintView(true, true, hintText, getString(R.string.fragment_template_invalid_character_hint));
                    } else {
                        showErrorHintView(false, true, hintText, null);
                    }
                } else {
                    showErrorHintView(true, true, hintText, getString(R.string.fragment_template_display_name_hint));
                }

                // The website search link appears only while the display name has text, because
                // checkWebsiteUrl searches with that text.
                if (mtvSearchWebsiteUrl != null) {
                    mtvSearchWebsiteUrl.setVisibility(TextUtils.isEmpty(editText)?View.GONE:View.VISIBLE);
                }
                break;
            case 1:
                if (TextUtils.isEmpty(editText)) {
                    showErrorHintView(true, hintText, getString(R.string.fragment_template_account_hint));
                } else {
                    showErrorHintView(false, hintText, null);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                if (TextUtils.isEmpty(editText)) {
                    showErrorHintView(true, hintText, getString(R.string.fragment_template_password_hint));
                } else {
                    showErrorHintView(false, hintText, null);
                }
                break;
            case 6:
                // An empty website is allowed; any other text must pass matchesWebUrl.
                if (TextUtils.isEmpty(editText) || UrlUtils.matchesWebUrl(editText)) {
                    showErrorHintView(false, hintText, null);
                } else {
                    showErrorHintView(true, hintText, getString(R.string.fragment_template_website_hint));
                }
                break;
        }
    }

    protected void calculateStrength(int position, String password) {
        // Only the first element of the returned array, the image resource, is used here.
        int[] strengthImageRes = PassCardUtils.getStrengthInformation(password);
        mStrengthViews.get(position).setImageResource(strengthImageRes[0]);
    }

    /**
     * The chosen folder is stored in the presenter first. Unless checkDoErrorHint is set, the
     * folder screen is then closed through the host's back handling; hosts other than the three
     * listed stay where they are.
     */
    protected void folderBack(boolean checkDoErrorHint, FolderItem folder) {
        mPresenter.editFolder(folder);
        if (!checkDoErrorHint) {
            if (getActivity() instanceof IDSafeBrowser) {
                ((IDSafeBrowser) getActivity()).onBackPressed();
            } else if (getActivity() instanceof IDSafeMainConsoleWebView) {
                ((IDSafeMainConsoleWebView) getActivity()).onBackPressed();
            } else if (getActivity() instanceof FirstDataActivity) {
                ((FirstDataActivity) getActivity()).onBackPressed();
            }
        }
    }

    /**
     * Counts the visible extra password rows, giving 0 to 3. Rows that are INVISIBLE or GONE are
     * not counted.
     */
    protected int getTotalAddPasswordFieldsSize() {
        int count = 0;
        if (mPasswordItemView2.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (mPasswordItemView3.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (mPasswordItemView4.getVisibility() == View.VISIBLE) {
            count++;
        }
        return count;
    }

    /**
     * Shows the first GONE extra row, checking rows 2, 3 and 4 in that order. For example, if row
     * 2 is shown and row 3 is GONE, the result is position 4 with the event AddPassword3.
     */
    protected void addNewPasswordField() {
        int totalFields = getTotalAddPasswordFieldsSize();
        int position = 2;
        View itemView = null;

        // All three rows are already shown, so the button is hidden and nothing else changes.
        if (totalFields == 3) {
            showAddMoreFieldButton(false);
            Log.error("Additional password fields are all occupied.");
            return;
        }

        String passwordName = "";
        if (mPasswordItemView2.getVisibility() == View.GONE) {
            position = 3;
            itemView = mPasswordItemView2;
            passwordName = "AddPassword2";
        } else if (mPasswordItemView3.getVisibility() == View.GONE) {
            position = 4;
            itemView = mPasswordItemView3;
            passwordName = "AddPassword3";
        } else if (mPasswordItemView4.getVisibility() == View.GONE) {
            position = 5;
            itemView = mPasswordItemView4;
            passwordName = "AddPassword4";
        }

        if(!TextUtils.isEmpty(passwordName)) {
            // As with the reveal events, the domain is attached only when it passes the web URL
            // check.
            String url = UrlUtils.getTopPrivateDomain( mEditViews.get(6).getText().toString());
            String urlToMessage = "";
            if (UrlUtils.matchesWebUrl(url)) {
                urlToMessage = url;
            }
            UBMTracker.getInstance(getActivity()).recordActionEvent(passwordName, UBMProperty.actionSource.PWDETAILS, urlToMessage);
        }

        // The row is shown and focused, any stale error hint is cleared, the remove icon is shown
        // so the row can be deleted again, and the keyboard is opened.
        itemView.setVisibility(View.VISIBLE);
        itemView.requestFocus();
        mErrorHintViews.get(position).setVisibility(View.GONE);
        mRemoveFieldImages.get(position).setVisibility(View.VISIBLE);
        showKeyboard();

        // Once all three extra rows are visible the add button disappears; otherwise it stays
        // visible.
        if (mPasswordItemView2.getVisibility() == View.VISIBLE &&
            mPasswordItemView3.getVisibility() == View.VISIBLE &&
            mPasswordItemView4.getVisibility() == View.VISIBLE) {
            showAddMoreFieldButton(false);
        } else{
            enableAddMoreFieldButton(false);
        }
    }

    protected void enableAddMoreFieldButton(boolean enable) {
        mViewAddNewPassword.setVisibility(View.VISIBLE);
    }

    protected void showAddMoreFieldButton(boolean enable) {
        // true shows the add button and false removes it from the layout.
        mViewAddNewPassword.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void sendGAEvent() {
        // Returns at once when the fragment is detached, because the trackers need a context.
        if(getActivity() == null){
            return;
        }

        Context context = getActivity().getApplicationContext();
        String strIconName = getArguments().getString(ARG_TYPE_CONTENT_NAME);
        String strDomain = getArguments().getString(ARG_TYPE_CONTENT_URL);
        int iIcon = getArguments().getInt(ARG_TYPE_CONTENT_ICON);

        Boolean bIsLocalMode= AccountStatusHelper.isLocalMode(context);
        // An empty URL argument marks a manually created card; otherwise the card came from a
        // template.
        boolean bManuallyCreate = TextUtils.isEmpty(strDomain);
        if (!bManuallyCreate) {
            // With a positive icon id the events depend on the host, and
            // EnvProperty.FirstDataAddedAction is set to a label of the source. A zero or negative
            // id sends generic template events, with the URL's host as the UBM label.
            if(iIcon > 0) {
                if (mActivity instanceof IDSafeBrowser) {
                    if(bIsLocalMode) {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataLocalMode", "act_AddPasscardByBrowserTemplateList", strIconName);
                    }else {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataCloudMode", "act_AddPasscardByBrowserTemplateList", strIconName);
                    }
                    EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByBrowserTemplateList";
                    UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateList", UBMProperty.actionSource.BROWSER,strIconName);
                } else if (mActivity instanceof FirstDataActivity) {
                    if(bIsLocalMode) {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataFromFTELocalMode", "act_AddPasscardByTemplateList", strIconName);
                    }else {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataFromFTECloudMode", "act_AddPasscardByTemplateList", strIconName);
                    }
                    UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateList", UBMProperty.actionSource.FTE,strIconName);
                    EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByTemplateList";
                }
            }else{
                if(bIsLocalMode) {
                    GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataLocalMode", "act_AddPasscardByTemplateList");
                }
                else {
                    GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataCloudMode", "act_AddPasscardByTemplateList");
                }
                // getHostFromURL reduces the template URL to its host for the label.
                UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateList", UBMProperty.actionSource.INPUTMANUALLY,CommonUtils.getHostFromURL(strDomain));
                EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByTemplateList";
            }
        }else if (bManuallyCreate) {
            if(TextUtils.isEmpty(strDomain)){
                UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateManually", UBMProperty.actionSource.INPUTMANUALLY,CommonUtils.getHostFromURL(strDomain));
            }else if(mActivity instanceof FirstDataActivity){
                EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByTemplateManaully";
                if(bIsLocalMode) {
                    GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataFromFTELocalMode", "act_AddPasscardByTemplateManaully");
                }else {
                    GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataFromFTECloudMode", "act_AddPasscardByTemplateManaully");
                }
                UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateManually", UBMProperty.actionSource.FTE,CommonUtils.getHostFromURL(strDomain));
            }else if (mActivity instanceof IDSafeBrowser) {
                if(iIcon == -1){
                    EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByBrowserMemoManaully";
                    if(bIsLocalMode) {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataLocalMode", "act_AddPasscardByBrowserMemoManaully");
                    }else {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataCloudMode", "act_AddPasscardByBrowserMemoManaully");
                    }
                    UBMTracker.getInstance(context).recordActionEvent("AddPasscardByBrowserMemoManually", UBMProperty.actionSource.BROWSER,CommonUtils.getHostFromURL(strDomain));
                }else if(iIcon == -2){
                    EnvProperty.FirstDataAddedAction = "Android_FirstAddPasscardByBrowserTemplateManaully";
                    if(bIsLocalMode) {
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataLocalMode", "act_AddPasscardByBrowserTemplateManaully");
                    }else{
                        GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAddDataCloudMode", "act_AddPasscardByBrowserTemplateManaully");
                    }
                    UBMTracker.getInstance(context).recordActionEvent("AddPasscardByTemplateManually", UBMProperty.actionSource.BROWSER,CommonUtils.getHostFromURL(strDomain));
                }
            }else if(mActivity instanceof IDSafeMainConsoleWebView ){
                // From the main console host, the event is recorded as an edit with an empty
                // label.
                UBMTracker.getInstance(getActivity()).recordActionEvent("EditPasscard", UBMProperty.actionSource.APP,"");
            }
        }
    }

    // Searches for a website using the display name field's text
    protected boolean checkWebsiteUrl(boolean requestSearch) {
        // With requestSearch true it only reports whether the display name has text. With false it
        // launches the search with that text and returns true, or returns false when the name is
        // empty. The action bar title is passed as the search screen's title.
        CustomEditText etDisplayName = mEditViews.get(0);
        String urlData = (etDisplayName != null) ? etDisplayName.getText().toString() : "";
        if (requestSearch) {
            return (!TextUtils.isEmpty(urlData));
        } else {
            if (!TextUtils.isEmpty(urlData)) {
                startSearchWebsiteActivityForResult(mActionBarTitle.getText().toString(), urlData, RESUEST_CODE_GET_WEBSITE_URL);
                return true;
            }
        }
        return false;
    }

    protected void startSearchWebsiteActivityForResult(String title, String url, int requestCode) {
        // An empty query starts nothing.
        if(TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(getActivity(), SearchWebsiteUrlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(CommonUtils.BUNDLE_NAME_WEB_SEARCH, url);
        bundle.putString(CommonUtils.BUNDLE_NAME_WEB_SEARCH_TITLE, title);
        intent.putExtras(bundle);

        // A request code of -1 opens the search screen without expecting a result, so
        // onActivityResult is not involved.
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
        // The slide transition is applied after the screen is started.
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful website search is handled. Its URL is written into the website field,
        // which fires the position-6 watcher: the error hint is hidden and the value is forwarded
        // to the presenter. A toast confirms it, and the top private domain is recorded without
        // the web URL check.
        switch (requestCode) {
            case RESUEST_CODE_GET_WEBSITE_URL:
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String url = bundle.getString(CommonUtils.BUNDLE_NAME_WEB_SEARCH, "");
                            if (!TextUtils.isEmpty(url)) {
                                CustomEditText etWebsiteUrl = mEditViews.get(6);
                                if (etWebsiteUrl != null) {
                                    etWebsiteUrl.setText(url);
                                    Toast.makeText(getContext(), R.string.fragment_template_search_website_url_use_toast_msg, Toast.LENGTH_LONG).show();
                                    String dupUrl = UrlUtils.getTopPrivateDomain(url);
                                    UBMTracker.getInstance(getActivity()).recordActionEvent("AddPasscardSaveURL", UBMProperty.actionSource.BROWSER, dupUrl);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the listener for cancel, save, the folder row, password generation, adding a
     * password and the website search. setUpEvent calls this once per control, so each may get a
     * separate instance.
     */
    public abstract View.OnClickListener setUpClickListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimationEnable;
    }

    @Override
    public boolean setUpExitAnimation() {
        return mExitAnimationEnable;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

/*
 * Shared base for the vault add and detail screens. It turns a category number (1 bank, 2
 * contacts, 3 credit card, 4 passport, 6 membership) into a form of labelled rows, gives each row
 * an editor or a picker, reads the rows back into a category bean, and serialises that bean with
 * Gson into an encrypted VaultPayload. Rows live in SparseArrays keyed by row index, with row 0
 * the title. Each field getter and setter tries the row's editor in mEditViews first, then its
 * display view in mTextViews, and throws if neither exists. The setup steps must run as init,
 * setUpView, setUpCategoryView, setUpRowTitleAndHint, then setUpEditText or
 * setUpDetailsViewFields, because each reads what the previous step filled. A nine-ball color
 * palette slides open and shut through chained animations, and onStop saves the chosen index into
 * the fragment arguments so setUpView can restore it.
 */
package com.pelsavio.directpass.fragment.vault;

import android.app.DatePickerDialog;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.IconFontTextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.LoggerFactory;

public class BaseVaultFragment extends BaseFragment {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(BaseVaultFragment.class), "[Vault][Base] ");

    /* UI fields */
    public static final int ITEM_TITLE = 0;
    /**
     * Row indexes, with ITEM_TITLE as row 0 and ITEM_1 to ITEM_12 as data rows. They key every row
     * SparseArray and index the per-row resource arrays, so row n of a category is entry n of each
     * array.
     */
    public static final int ITEM_1 = 1;
    public static final int ITEM_2 = 2;
    public static final int ITEM_3 = 3;
    public static final int ITEM_4 = 4;
    public static final int ITEM_5 = 5;
    public static final int ITEM_6 = 6;
    public static final int ITEM_7 = 7;
    public static final int ITEM_8 = 8;
    public static final int ITEM_9 = 9;
    public static final int ITEM_10 = 10;
    public static final int ITEM_11 = 11;
    public static final int ITEM_12 = 12;

    /**
     * Display labels for the card type picker, loaded in init. Entry i must name the same card
     * type as mCreditCardTypeInternalValue[i], because the picker writes the label as the row's
     * text and the internal value at the same index as its tag.
     */
    protected static String[] mCreditCardTypeUIItems;

    // Internal value of the credit card type. This should (MUST) be the same count of '.getResources().getStringArray(R.array.vault_credit_card_type_array)'
    protected static String[] mCreditCardTypeInternalValue = VaultUtils.sCreditCardTypeInternalValue;

    /**
     * One input type per bank row, with the title row included, applied by setUpEditText. The
     * array needs at least mFieldCount entries, because setUpEditText indexes it once per row.
     */
    protected static final int[] mBankAccountInputTypes = {
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_TEXT };
    /**
     * Negative entries are markers rather than input types. setUpEditText turns -2 into the card
     * type list picker and -4 into the month and year expiry picker, so row 1 and row 5 of a
     * credit card never raise a keyboard.
     */
    protected static final int[] mCreditCardInputTypes = {
            InputType.TYPE_CLASS_TEXT, -2/*CARD_TYPE*/, InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT, -4/*DATE*/,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_TEXT };
    /**
     * Passport rows 3, 4 and 6 carry -1, which makes setUpEditText attach a DatePickerDialog and
     * store each chosen date as a millisecond tag.
     */
    protected static final int[] mPassportInputTypes = {
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
            -1/*DATE*/, -1/*DATE*/, InputType.TYPE_CLASS_TEXT,
            -1/*DATE*/, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT };
    /**
     * Membership rows 3 and 4 are -1 date rows, and row 5 uses the password text variation.
     */
    protected static final int[] mMembershipInputTypes = {
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
            -1/*DATE*/, -1/*DATE*/, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, InputType.TYPE_CLASS_NUMBER,
            InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_TEXT };
    /**
     * Row 5 is the only contacts date row, marked -1 so that it opens a date dialog.
     */
    protected static final int[] mContactInputTypes = {
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_PHONE, -1/*DATE*/,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_TEXT };


    /**
     * The nine palette balls, keyed 0 to 8 by setUpView and animated together whenever the panel
     * opens or closes.
     */
    protected SparseArray<View> mColorBallViews;
    /**
     * Spacer views keyed by rows ITEM_1 to ITEM_7. setUpRowTitleAndHint reads this map with the
     * category number as its key.
     */
    protected SparseArray<View> mSpaceViews;
    /**
     * Row containers keyed by row index and filled by setUpRowTitleAndHint. The row editors,
     * labels and eye buttons are all found inside them.
     */
    protected SparseArray<View> mViewForm;
    /**
     * Editable inputs keyed by row. When a row has an entry here, the field getters and setters
     * use it ahead of mTextViews.
     */
    protected SparseArray<CustomEditText> mEditViews;
    /**
     * Display views keyed by row, used on the details screen. The field accessors read them only
     * when mEditViews has no entry for that row.
     */
    protected SparseArray<CustomEditText> mTextViews;
    /**
     * Eye buttons keyed by row, stored by setupPasswordViewerButtons and shown or hidden by
     * changeEyeIconState.
     */
    protected SparseArray<ImageButton> mEyeIconViews;
    /**
     * Reveal state for each password row. A row with no stored value reads as false, so the first
     * click on its eye button treats the row as hidden.
     */
    protected SparseBooleanArray mToggles;

    /**
     * Ring that marks the chosen ball. setColorSelectorPosition animates its left margin from one
     * slot to the next.
     */
    protected View mColorSelectorView;

    /**
     * Icon font file names indexed by category number. initCategoryView uses them to set the dark
     * and light icon layers.
     */
    protected String[] mDarkResourceArray;
    protected String[] mLightResourceArray;

    protected RelativeLayout mCategoryIconFontView;
    protected IconFontTextView mDarkCategoryView;
    protected IconFontTextView mLightCategoryView;
    protected ImageView mCategoryView;

    protected Button mSaveButton;
    protected Button mCancelButton;
    protected Button mDeleteButton;
    protected Button mColorPicker;
    protected LinearLayout mColorLayout;
    /**
     * mColorDrawerHandle and mColorDrawerUp are both looked up by R.id.color_img_up. The rotation
     * animations are applied to mColorDrawerHandle.
     */
    protected ImageView mColorDrawerHandle;
    protected HorizontalScrollView mColorPanelView;
    protected ImageView mColorDrawerUp;
    /* End of UI fields */

    protected TypedArray mIdArray, mColorIdArray, mSpaceIdArray;
    /**
     * Row labels for the current category, set by setUpCategoryView. Its length becomes
     * mFieldCount.
     */
    protected String[] mRowTitleArray;
    /**
     * Country list for setupCountryPicker. Entry 0 is shown as a hint and is never kept as a
     * chosen country.
     */
    protected String[] mCountryItems;

    /**
     * Maximum lengths for each category's rows. setUpEditText reads the entry for each row and
     * falls back to 128 when an entry is missing.
     */
    protected TypedArray mBankTextSizeArray, mCreditCardTextSizeArray, mPassportTextSizeArray, mMembershipTextSizeArray, mContactTextSizeArray;
    /**
     * mPasswordFieldPositionArray and mReadonlyFieldPositionArray are indexed by category number
     * and decoded by isTargetField.
     */
    protected TypedArray mFirstPartItemsSizeArray, mPasswordFieldPositionArray, mReadonlyFieldPositionArray;

    /**
     * Vault color management
     */
    public static int VAULT_COLOR_SIZE = 9;
    /**
     * init resets this to 0. setUpView compares a restored index against it, and
     * getNormalizedColorIndex falls back to it.
     */
    public static int DEFAULT_VAULT_COLOR_INDEX = 0;

    /**
     * Palette sizes in pixels, overwritten from dimension resources in init. Each slot is one
     * diameter plus a margin on both sides wide: with 24 and 5 a slot is 34 px, so ball i sits 34
     * × i px from the left edge.
     */
    protected int mVaultColorBallDiameter = 24;
    protected int mVaultColorBallMargin = 5;
    protected int mVaultColorSelectorDiameter = 14;

    /**
     * Holds the value of current vault's category.
     *
     * @see VaultUtils#CATEGORY_BANK
     * @see VaultUtils#CATEGORY_CREDIT_CARD
     * @see VaultUtils#CATEGORY_PASSPORT
     * @see VaultUtils#CATEGORY_FREE_FORMAT_NOTE
     * @see VaultUtils#CATEGORY_MEMBERSHIP
     * @see VaultUtils#CATEGORY_CONTACTS
     * Currently {@link VaultUtils#CATEGORY_FREE_FORMAT_NOTE} should not enter. If it enters, that means something bad happened.
     */
    protected int mCategoryType = 0;

    protected String mVaultTitleName = "";
    protected String mVaultExtraNote = "";

    /**
     * Number of rows for the current category, including the title row. It is set only by
     * setUpCategoryView, and every per-row loop stops at it.
     */
    protected int mFieldCount = 0;

    protected boolean mEnterAnimation = true;
    protected boolean mExitAnimation = true;
    /**
     * Index of the applied color. init sets it to the default, setUpView may restore a saved
     * index, and setColorSelectorPosition replaces it only when the selector's slide ends.
     */
    protected int mVaultColorIndex = 9;
    /* Flag for showing the pickers as dialogs */
    static boolean sShowPickerAsDialog = true;

    /**
     * Loads the resource arrays and pixel sizes and creates the empty row maps. Every load goes
     * through getActivity(), so the fragment must be attached. This must run before setUpView,
     * which fills the maps. The TypedArrays are kept and read by index for as long as the fragment
     * lives.
     */
    @Override
    public void init() {
        mColorBallViews = new SparseArray<>();
        mSpaceViews = new SparseArray<>();
        mViewForm = new SparseArray<>();
        mEditViews = new SparseArray<>();
        mTextViews = new SparseArray<>();
        mEyeIconViews = new SparseArray<>();

        mToggles = new SparseBooleanArray();

        mDarkResourceArray = getActivity().getResources().getStringArray(
                R.array.note_category_dark_font_file);
        mLightResourceArray = getActivity().getResources().getStringArray(
                                                R.array.note_category_light_font_file);

        mIdArray = getActivity().getResources().obtainTypedArray(R.array.vault_ids);

        mColorIdArray = getActivity().getResources().obtainTypedArray(R.array.vault_color_ids);

        mSpaceIdArray = getActivity().getResources().obtainTypedArray(R.array.vault_space_ids);

        mBankTextSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_bank_item_len);

        mCreditCardTextSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_credit_card_item_len);

        mPassportTextSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_passport_item_len);

        mMembershipTextSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_membership_item_len);

        mContactTextSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_contact_item_len);

        mFirstPartItemsSizeArray = getActivity().getResources().obtainTypedArray(R.array.vault_first_part_item_size);

        mPasswordFieldPositionArray = getActivity().getResources().obtainTypedArray(R.array.vault_password_field_index);

        mReadonlyFieldPositionArray = getActivity().getResources().obtainTypedArray(R.array.vault_readonly_field_index);

        mCreditCardTypeUIItems = getActivity().getResources().getStringArray(R.array.vault_credit_card_type_array);

        mCountryItems = getActivity().getResources().getStringArray(R.array.profile_mailing_select_location_value_array);

        // Resets both the static default and the current index each time init runs, so a new form
        // starts on color 0 until setUpView restores a saved index.
        DEFAULT_VAULT_COLOR_INDEX = 0;
        mVaultColorIndex = DEFAULT_VAULT_COLOR_INDEX;
        mVaultColorBallDiameter = getActivity().getResources().getDimensionPixelSize(R.dimen.vault_color_ball_diameter);
        mVaultColorBallMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.vault_color_ball_margin);
        mVaultColorSelectorDiameter = getActivity().getResources().getDimensionPixelSize(R.dimen.vault_color_selector_diameter);
    }

    /**
     * Saves the palette's visibility and the chosen color into the arguments Bundle, which
     * setUpView reads back when the view is rebuilt. Both the arguments and mColorPanelView are
     * dereferenced here, so both must exist by the time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Bundle argv = getArguments();
        argv.putInt("color_picker_visible", mColorPanelView.getVisibility());
        argv.putInt("color_picker_selected_index", mVaultColorIndex);
    }

    @Override
    public int setUpLayout() {
        return 0;
    }

    @Override
    public void setUpView(View view) {
        // The action bar title is set only when the layout includes that view.
        if ($(R.id.save_cancel_actionbar_title) != null) {
            ((TextView) $(R.id.save_cancel_actionbar_title)).setText(R.string.secure_note_add_title);
        }

        // Only rows 1 to 7 have spacers. Each row index is also the position read from
        // vault_space_ids.
        for (int i = ITEM_1; i <= ITEM_7; i++) {
            View mSpaceView = $(mSpaceIdArray.getResourceId(i, 0));
            mSpaceViews.put(i, mSpaceView);
        }

        // Entry i of vault_color_ids becomes ball i. The resource order must therefore match the
        // id-to-index mapping in handleVaultColorSelection.
        for (int i = 0; i < VAULT_COLOR_SIZE; i++) {
            mColorBallViews.put(i, $(mColorIdArray.getResourceId(i, 0)));
        }

        mCategoryIconFontView = (RelativeLayout) $(R.id.iconfont_layout);
        mDarkCategoryView = (IconFontTextView) $(R.id.icon_category_dark);
        mLightCategoryView = (IconFontTextView) $(R.id.icon_category_light);
        mCategoryView = (ImageView) $(R.id.icon_category);

        mSaveButton = (Button) $(R.id.btn_save);
        mDeleteButton = (Button) $(R.id.btn_delete);
        mCancelButton = (Button) $(R.id.btn_cancel);
        mColorPicker = (Button) $(R.id.vault_color_picker);

        mColorLayout = (LinearLayout) $(R.id.vault_color_layout);
        mColorDrawerHandle = (ImageView) $(R.id.color_img_up);
        mColorPanelView = (HorizontalScrollView)$(R.id.vault_color_palette);
        // The selector is searched for inside the palette only, and stays null when there is no
        // palette.
        mColorSelectorView = mColorPanelView != null ? $(mColorPanelView, R.id.vault_color_selector) : null;
        mColorDrawerUp = (ImageView) $(R.id.color_img_up);

        // Restores what onStop saved. A saved index equal to the default is skipped, because
        // mVaultColorIndex already holds that value. A saved VISIBLE reopens the panel through
        // showHideColorPanel. Any other value, including no saved value at all, collapses the
        // panel.
        if (getArguments() != null) {
            int colorIndex = getArguments().getInt("color_picker_selected_index", DEFAULT_VAULT_COLOR_INDEX);
            if (colorIndex != DEFAULT_VAULT_COLOR_INDEX) {
                mVaultColorIndex = colorIndex;
            }

            if (getArguments().getInt("color_picker_visible", View.GONE) == View.VISIBLE) {
                showHideColorPanel();
            } else {
                collapseColorPanel(mColorPanelView);
            }
        }
    }

    /**
     * @return category type
     * @see VaultUtils#CATEGORY_BANK
     * @see VaultUtils#CATEGORY_CREDIT_CARD
     * @see VaultUtils#CATEGORY_PASSPORT
     * @see VaultUtils#CATEGORY_FREE_FORMAT_NOTE
     * @see VaultUtils#CATEGORY_INVALID
     * @see VaultUtils#CATEGORY_CONTACTS
     * Currently {@link VaultUtils#CATEGORY_FREE_FORMAT_NOTE} should not enter. If it enters, that means something bad happened.
     */
    public int getCategoryType() {
        return mCategoryType;
    }

    @Override
    public void setUpAdapter() {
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
    public void setUpEvent() {
    }

    /**
     * Picks automation labels for the category and gives label i to both the editor and the
     * display view of row i, so whichever screen is showing gets tagged. Labels are applied from
     * row 0 upward, and rows past the end of the list get none. An unsupported category logs a
     * warning and leaves the list empty.
     */
    @Override
    public void setContentDescription() {
        super.setContentDescription();

        String[] contentDescription = new String[]{};
        switch (mCategoryType) {
            case 1: // bank
                contentDescription = new String[]{
                        "input_add_note_title_field",
                        "input_note_account_number_field",
                        "input_note_account_name_field",
                        "input_note_account_type_field",
                        "input_note_pin_code_field",
                        "input_note_swift_code_field",
                        "input_note_iban_code_field",
                        "input_note_branch_name_field",
                        "input_note_branch_address_field",
                        "input_note_branch_code_field",
                        "input_note_branch_phone_number_field",
                        "input_note_website_field",
                };
                break;
            case 3: // credit card
                contentDescription = new String[]{
                        "input_add_note_title_field",
                        "input_note_card_type_field",
                        "input_note_card_number_field",
                        "input_note_security_code_field",
                        "input_note_name_on_card_field",
                        "input_note_expiration_date_field",
                        "input_note_billing_address_field",
                        "input_note_website_address_field",
                };
                break;
            case 4: // passport
                contentDescription = new String[]{
                        "input_add_note_title_field",
                        "input_note_holder_name_field",
                        "input_note_passport_number_field",
                        "input_note_issue_date_field",
                        "input_note_expiration_date_field",
                        "input_note_nationality_field",
                        "input_note_birthday_field",
                        "input_note_authority_field",
                };
                break;
            case 6: // membership
                contentDescription = new String[]{
                        "input_add_note_title_field",
                        "input_note_membership_id_field",
                        "input_note_holder_name_field",
                        "input_note_start_date_field",
                        "input_note_expiration_date_field",
                        "input_note_password_field",
                        "input_note_pin_code_field",
                        "input_note_phone_number_field",
                        "input_note_email_address_field",
                        "input_note_website_field",
                };
                break;
            case 2: // contacts
                contentDescription = new String[]{
                        "input_add_note_title_field",
                        "input_note_nickname_field",
                        "input_note_company_name_field",
                        "input_note_phone_number_field",
                        "input_note_mobile_phone_number_field",
                        "input_note_birthday_field",
                        "input_note_email_address_field",
                        "input_note_mobile_email_address_field",
                        "input_note_address_field",
                        "input_note_website_field",
                };
                break;
            default:
                Log.warn("Unsupported vault category: " + mCategoryType);
        }

        for (int i = 0; i < contentDescription.length; i++) {
            Automation.setContentDescription(mEditViews.get(i), contentDescription[i]);
            Automation.setContentDescription(mTextViews.get(i), contentDescription[i]);
        }
    }

    /**
     * Create vault map from UI
     *
     * @return result of vault
     */
    protected VaultPayload.BankContentBean setUpBankVault() {
        // Rows are not read in layout order. Row 4 is read after rows 5 to 11 and passed as the
        // tenth constructor argument, so the constructor's parameter order decides which bean
        // field each row fills. Keep both in step when moving a row. Row 12 is not part of the
        // bean: getVaultPayload reads it as the note.
        String mBankName = getFieldValue(ITEM_1);
        String mAccountHolder = getFieldValue(ITEM_2);
        String mAccountType = getFieldValue(ITEM_3);

        String mBranchCode = getFieldValue(ITEM_5);
        String mSwiftCode = getFieldValue(ITEM_6);
        String mIbanCode = getFieldValue(ITEM_7);

        String mBranchName = getFieldValue(ITEM_8);
        String mBranchAddress = getFieldValue(ITEM_9);
        String mPinCode = getFieldValue(ITEM_10);
        String mPhoneNumber = getFieldValue(ITEM_4);
        String mWebsite = getFieldValue(ITEM_11);

        return new VaultPayload.BankContentBean(mBankName, mAccountHolder, mAccountType, mBranchCode, mSwiftCode, mIbanCode, mBranchName, mBranchAddress, mPinCode,
            mPhoneNumber, mWebsite);
    }

    /**
     * Create vault map from UI
     *
     * @return result of vault
     */
    protected VaultPayload.CreditCardContentBean setUpCreditCardVault() {
        // The card type comes from the row's tag, which holds the internal value written by the
        // picker or by setCreditCardTypeUIByInternalTypeValue, not from the displayed label. The
        // stored value is therefore independent of the label text. A row that was never picked
        // yields "".
        String mCardType = getFieldTagString(ITEM_1);
        String mCardNumber = getFieldValue(ITEM_2);
        String mSecurityCode = getFieldValue(ITEM_3);
        String mNameOnCard = getFieldValue(ITEM_4);
        // The expiry date is kept as the "MM/yy" text that the month picker wrote, not as a
        // timestamp.
        String mExpirationDate = getFieldValue(ITEM_5);
        String mBillingAddress = getFieldValue(ITEM_6);
        String mWebsiteAddress = getFieldValue(ITEM_7);

        return new VaultPayload.CreditCardContentBean(mCardType, mCardNumber, mSecurityCode, mNameOnCard, mExpirationDate, mBillingAddress, mWebsiteAddress);
    }

    /**
     * Create vault map from UI
     *
     * @return result of vault
     */
    protected VaultPayload.PassportContentBean setUpPassportVault() {
        String mHolderName = getFieldValue(ITEM_1);
        String mPassportNumber = getFieldValue(ITEM_2);
        // Date rows return their millisecond tags, or 0 when the row is empty.
        long mIssueDateTimestamp = getFieldDateTimeValue(ITEM_3);
        long mExpirationDateTimestamp = getFieldDateTimeValue(ITEM_4);
        String mNationality = getFieldValue(ITEM_5);
        long mBirthdayTimestamp = getFieldDateTimeValue(ITEM_6);
        String mAuthority = getFieldValue(ITEM_7);

        return new VaultPayload.PassportContentBean(mHolderName, mPassportNumber, mIssueDateTimestamp, mExpirationDateTimestamp, mNationality, mBirthdayTimestamp, mAuthority);
    }

    /**
     * Create vault map from UI
     *
     * @return result of vault
     */
    protected VaultPayload.MembershipContentBean setUpMembershipVault() {
        String mNameOfMembership = getFieldValue(ITEM_1);
        String mMembershipID = getFieldValue(ITEM_2);
        long mStartDateTimestamp = getFieldDateTimeValue(ITEM_3); // start date
        long mExpirationDateTimestamp = getFieldDateTimeValue(ITEM_4); // expiration date
        String mPhoneNumber = getFieldValue(ITEM_5);
        String mPinCodeForHelp = getFieldValue(ITEM_6);
        String mSecurityCodeForHelp = getFieldValue(ITEM_7);
        String mEmailForHelp = getFieldValue(ITEM_8);
        String mWebsiteAddress = getFieldValue(ITEM_9);

        return new VaultPayload.MembershipContentBean(mNameOfMembership, mMembershipID, mStartDateTimestamp, mExpirationDateTimestamp, mPhoneNumber, mPinCodeForHelp, mSecurityCodeForHelp,
            mEmailForHelp, mWebsiteAddress);
    }

    /**
     * Create vault map from UI
     *
     * @return result of vault
     */
    protected VaultPayload.ContactsContentBean setUpContactsVault() {
        // Rows 1 to 9 are read in order, but the constructor receives them in another order (row 3
        // first, row 6 second), so its parameter list decides which bean field each row fills. Row
        // 10 is read separately as the note.
        String mPersonName = getFieldValue(ITEM_1);
        String mNickName = getFieldValue(ITEM_2);
        String mCompanyName = getFieldValue(ITEM_3);
        String mTelephone = getFieldValue(ITEM_4);
        long mBirthdayTimestamp = getFieldDateTimeValue(ITEM_5);
        String mPersonalMobile = getFieldValue(ITEM_6);
        String mEmail = getFieldValue(ITEM_7);
        String mBusinessMobile = getFieldValue(ITEM_8);
        String mAddress = getFieldValue(ITEM_9);

        return new VaultPayload.ContactsContentBean(mCompanyName, mPersonalMobile, mPersonName, mNickName, mTelephone, mBirthdayTimestamp, mEmail, mBusinessMobile, mAddress);
    }

    /**
     * Handle color selection related UI, populating color panel with related color view
     *
     * @param id current clicked view's id
     */
    protected void handleVaultColorSelection(int id) {
        // While the trial is expired, every click here only shows the purchase bar, including
        // clicks that toggle the palette.
        if (mIsTrialExpired) {
            showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
            return;
        }

        // -1 means no ball was clicked. Palette toggles leave it unchanged, so they never start a
        // selector slide.
        int newColor = -1;
        switch (id) {
            case R.id.vault_color_1:
                newColor = 0;
                break;
            case R.id.vault_color_2:
                newColor = 1;
                break;
            case R.id.vault_color_3:
                newColor = 2;
                break;
            case R.id.vault_color_4:
                newColor = 3;
                break;
            case R.id.vault_color_5:
                newColor = 4;
                break;
            case R.id.vault_color_6:
                newColor = 5;
                break;
            case R.id.vault_color_7:
                newColor = 6;
                break;
            case R.id.vault_color_8:
                newColor = 7;
                break;
            case R.id.vault_color_9:
                newColor = 8;
                break;
            // The picker button, the handle image and the color layout all toggle the panel in the
            // same way.
            case R.id.vault_color_picker:
                showHideColorPanel();
                break;
            case R.id.color_img_up: // Fall-through
            case R.id.vault_color_layout:
                showHideColorPanel();
                break;
            default:
                // do nothing
        }

        if (newColor != -1) {
            setVaultColorWithAnimation(newColor);
        }
    }

    /**
     * Shrinks the view from its measured height to nothing, then hides it. The balls and selector
     * slide out to the left as soon as the animation starts. The duration is 10 ms per dp: a 120
     * px panel at density 2 is 60 dp, which gives 600 ms. A null view is ignored.
     */
    private void collapseColorPanel(final View view) {
        if (view == null) {
            return;
        }

        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame sets GONE instead of a zero height. showHideColorPanel tests
                // that visibility, so it decides that the next toggle drops the panel down again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Height falls linearly. For a 120 px panel, time 0.25 gives 120 − 30 = 90 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each ball slides left by its own slot offset, so all of them converge on the
                // left edge. The selector moves by the offset of the current color.
                for (int i = 0; i < VAULT_COLOR_SIZE; i++) {
                    expandOrCollapseColorBallsHorizentally(mColorBallViews.get(i), false, (mVaultColorBallDiameter + mVaultColorBallMargin * 2) * i);
                }

                expandOrCollapseColorBallsHorizentally(mColorSelectorView, false, (mVaultColorBallDiameter + mVaultColorBallMargin * 2) * mVaultColorIndex);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Duration scales with the panel height in dp
        a.setDuration((int) (ColorPanelCollapseDurationFactor * initialHeight / view.getContext().getResources().getDisplayMetrics().density));

        view.startAnimation(a);
    }

    /**
     * Milliseconds of animation per dp of panel height, one factor for each direction.
     */
    private static int ColorPanelDropDownDurationFactor = 10;
    private static int ColorPanelCollapseDurationFactor = 10;

    /**
     * Measures the panel's natural height, starts it at 1 px and visible, and grows it linearly.
     * On the final frame the height becomes WRAP_CONTENT, so later changes to the content still
     * resize it. The balls start sliding in only after the growth ends. A null view is ignored.
     */
    private void dropDownColorPanel(final View view) {
        if (view == null) {
            return;
        }

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // The height is set before the view becomes visible, so the first layout pass after it
        // turns visible uses 1 px rather than the full height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                expandOrCollapseColorBallsHorizentally(mColorSelectorView, true, (mVaultColorBallDiameter + mVaultColorBallMargin * 2) * mVaultColorIndex);
                // The selector slides first, then the balls from last to first. Each starts at the
                // left edge and slides right into its own slot.
                for (int i = VAULT_COLOR_SIZE - 1; i >= 0; i--) {
                    expandOrCollapseColorBallsHorizentally(mColorBallViews.get(i), true, (mVaultColorBallDiameter + mVaultColorBallMargin * 2) * i);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Duration scales with the panel height in dp
        a.setDuration((int) (ColorPanelDropDownDurationFactor * targetHeight / view.getContext().getResources().getDisplayMetrics().density));

        view.startAnimation(a);
    }

    /**
     * Slides a view sideways by position pixels over 100 ms with a mild acceleration. Expanding
     * makes the view visible and moves it from −position back to its place. Collapsing moves it
     * from its place to −position and hides it when done. A position of 0 only changes visibility.
     * The view must be non-null.
     */
    private void expandOrCollapseColorBallsHorizentally(final View view, boolean isExpand, int position) {
        TranslateAnimation transAnim;
        if (isExpand) {
            transAnim = new TranslateAnimation(-position, 0, 0, 0);
            view.setVisibility(View.VISIBLE);
            transAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            transAnim = new TranslateAnimation(0, -position, 0, 0);

            transAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });

        }

        transAnim.setDuration(100);//time for moving object change position from current to specific position
        transAnim.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(transAnim);
    }

    /**
     * Set vault color with animation
     *
     * @param colorIndex target color
     */
    private void setVaultColorWithAnimation(int colorIndex) {
        // Logs and ignores an index outside the checked range. The selector is brought to the
        // front so it draws over the balls while it slides.
        Log.debug("setVaultColorWithAnimation >> colorIndex: " + colorIndex + ", current color: " + mVaultColorIndex);

        if (colorIndex < 0 || colorIndex > VAULT_COLOR_SIZE) {
            Log.error("setVaultColorWithAnimation(): Wrong color index: " + colorIndex);
            return;
        }

        if (mColorSelectorView == null) {
            return;
        }

        mColorSelectorView.bringToFront();
        setColorSelectorPosition(colorIndex);
    }

    /**
     * Slides the selector's left margin linearly from the current slot to the target slot over 300
     * ms. With margin 5 and diameter 24, moving from 1 to 3 runs from 5 + 34 = 39 to 5 + 102 =
     * 107, and halfway gives (int)19.5 + (int)53.5 = 72. When the slide ends, it recolors the icon
     * layers, updates the save button, and only then stores the new index.
     */
    private void setColorSelectorPosition(final int colorIndex) {
        if (mColorSelectorView == null) {
            return;
        }
        int vMargin = mVaultColorBallMargin;
        final int endPoint = vMargin + (mVaultColorBallDiameter + vMargin * 2) * colorIndex;

        final int startPoint = vMargin + (mVaultColorBallDiameter + vMargin * 2) * mVaultColorIndex;
        Animation scaleAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The cast requires the selector's parent to be a RelativeLayout, because its
                // layout params are read as RelativeLayout params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mColorSelectorView.getLayoutParams();
                params.leftMargin = (int) (startPoint * (1 - interpolatedTime)) + (int) (endPoint * interpolatedTime);
                params.topMargin = vMargin;
                mColorSelectorView.setLayoutParams(params);
            }
        };

        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLightCategoryView.setTextColor(getVaultColors(colorIndex)[VaultUtils.LIGHT_COLOR]);
                mDarkCategoryView.setTextColor(getVaultColors(colorIndex)[VaultUtils.DARK_COLOR]);
                // changeButtonState must run before mVaultColorIndex is updated, so it compares
                // the new index with the old one. With the order swapped, the two would always be
                // equal and the save button would never be enabled here.
                changeButtonState(colorIndex);
                mVaultColorIndex = colorIndex;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mColorSelectorView.startAnimation(scaleAnimation);
    }

    /**
     * Build the encrypted vault payload from the UI fields.
     *
     * @return result of vault
     */
    protected VaultPayload getVaultPayload() {
        // Serialises the category bean to JSON and takes the note from the category's note row. It
        // then encrypts the content, title and note separately with CommonUtils.encryptString, and
        // stores the color index as a decimal string, so index 3 becomes "3".
        String content = "";
        String note = "";
        String title = "";
        switch (mCategoryType) {
            case 1: // bank
                VaultPayload.BankContentBean bankVault = setUpBankVault();
                content = new Gson().toJson(bankVault);
                // The note row differs per category: row 12 for bank, row 8 for credit card and
                // passport, and row 10 for membership and contacts. Each must match the category's
                // title array.
                note = getFieldValue(ITEM_12);
                break;
            case 3: // credit card
                VaultPayload.CreditCardContentBean creditCardVault = setUpCreditCardVault();
                content = new Gson().toJson(creditCardVault);
                note = getFieldValue(ITEM_8);
                break;
            case 4: // passport
                VaultPayload.PassportContentBean passportVault = setUpPassportVault();
                content = new Gson().toJson(passportVault);
                note = getFieldValue(ITEM_8);
                break;
            case 6: // membership
                VaultPayload.MembershipContentBean membershipVault = setUpMembershipVault();
                content = new Gson().toJson(membershipVault);
                note = getFieldValue(ITEM_10);
                break;
            case 2: // contacts
                VaultPayload.ContactsContentBean contactsVault = setUpContactsVault();
                content = new Gson().toJson(contactsVault);
                note = getFieldValue(ITEM_10);
            default:
                break;
        }

        // An unsupported category leaves content empty, so this returns null before anything is
        // encrypted. Callers must handle the null.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        content = CommonUtils.encryptString(getActivity(), content);
        // An empty title is replaced by the category's default string before it is encrypted.
        title = getDefaultTitle(getFieldValue(ITEM_TITLE));
        title = CommonUtils.encryptString(getActivity(), title);
        note = CommonUtils.encryptString(getActivity(), note);
        VaultPayload vaultPayload = new VaultPayload(title, content, note, mCategoryType, String.valueOf(mVaultColorIndex));
        Log.debug("Attr: " + vaultPayload.getAttr());
        return vaultPayload;
    }

    /**
     * set up the editText depends on category.
     */
    protected void setUpEditText() {
        // Sets up every row editor for the category: input type, typeface, read-only state, length
        // and emoji filters, then either a picker or an IME action. It needs mViewForm and
        // mFieldCount from the earlier setup steps, and stores each editor in mEditViews. An
        // unsupported category logs a warning and configures nothing.
        int[] inputTypes;
        TypedArray lenArray;

        switch (mCategoryType) {
            case 1: // bank
                inputTypes = mBankAccountInputTypes;
                lenArray = mBankTextSizeArray;
                break;
            case 3: // credit card
                inputTypes = mCreditCardInputTypes;
                lenArray = mCreditCardTextSizeArray;
                break;
            case 4: // passport
                inputTypes = mPassportInputTypes;
                lenArray = mPassportTextSizeArray;
                break;
            case 6: // membership
                inputTypes = mMembershipInputTypes;
                lenArray = mMembershipTextSizeArray;
                break;
            case 2: // contacts
                inputTypes = mContactInputTypes;
                lenArray = mContactTextSizeArray;
                break;
            default:
                Log.warn("setUpEditText() - Unsupported category. Return.");
                return;
        }

        TypedArray editIdArray = getResources().obtainTypedArray(R.array.vault_edit_item_ids);
        for (int i = 0; i < mFieldCount; i++) {
            // On the first call, each editor is found by the shared R.id.content_pass_card and
            // renamed to its row's own id from vault_edit_item_ids. On a later call the shared id
            // is gone, so the editor is found by that row id instead, which lets this method run
            // again on the same views.
            CustomEditText mEdit = (CustomEditText) $(mViewForm.get(i), R.id.content_pass_card);
            if (mEdit == null) {
                mEdit = (CustomEditText) $(mViewForm.get(i), editIdArray.getResourceId(i, -1));
            } else {
                mEdit.setId(editIdArray.getResourceId(i, -1));
            }

            // Row i must fall inside the category's input type array.
            mEdit.setInputType(inputTypes[i]);

            mEdit.setTypeface(Typeface.DEFAULT);

            // Read-only rows, taken from mReadonlyFieldPositionArray, lose their cursor and focus
            // but still receive clicks, so their pickers still open.
            if (isReadonlyField(i)) {
                mEdit.setCursorVisible(false);
                mEdit.setFocusable(false);
            }

            /** Set the max length of EditText */
            setEditTextAttributes(mEdit, lenArray.getInteger(i, 128));

            // A negative marker chooses a picker: -1 a date dialog, -2 the card type list, -4 the
            // month and year picker, -3 the country list. Picker rows get no IME action. Other
            // rows, except the last, move focus to the next row.
            if (inputTypes[i] == -1) {
                setupDatePicker(mEdit, mCategoryType);
            } else if (inputTypes[i] == -2) { // it is a card type
                setupCreditCardTypePicker(mEdit);
            } else if (inputTypes[i] == -4) {
                // it is a date.
                setupCreditCardDatePicker(mEdit);
            } else if (inputTypes[i] == -3) {
                setupCountryPicker(mEdit);
            } else if (i != mFieldCount - 1) {
                mEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                // The last item, such as note, should occupy several lines. Sets it so much lines (interger max) and sets to multi-lines.
                mEdit.setMaxLines(Integer.MAX_VALUE);
                mEdit.setSingleLine(false);
                mEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }

            mEditViews.put(i, mEdit);

        }
    }

    /**
     * The title row's display view is the shared content_pass_card editor. Rows from ITEM_1 on use
     * content_pass_card_text, renamed to ids from vault_detail_item_ids with the same
     * rename-or-find pattern as setUpEditText.
     */
    protected void setUpDetailsViewFields() {
        CustomEditText mText0 = (CustomEditText) $(mViewForm.get(ITEM_TITLE), R.id.content_pass_card);
        mTextViews.put(ITEM_TITLE, mText0);

        // View for vault detail (display content)
        TypedArray textIdArray = getResources().obtainTypedArray(R.array.vault_detail_item_ids);
        for (int i = ITEM_1; i < mFieldCount; i++) {
            CustomEditText textItem = (CustomEditText) $(mViewForm.get(i), R.id.content_pass_card_text);
            if (textItem == null) {
                textItem = (CustomEditText) $(mViewForm.get(i), textIdArray.getResourceId(i, -1));
            } else {
                textItem.setId(textIdArray.getResourceId(i, -1));
            }

            mTextViews.put(i, textItem);
        }
    }

    /**
     * Makes the row unfocusable so tapping it never opens a keyboard. A click opens a
     * DatePickerDialog at today, or at the stored date when the row has text and a positive tag.
     * The chosen date is written as text and its millisecond timestamp as the tag, which
     * getFieldDateTimeValue reads. Passport dates use their own text format.
     */
    protected void setupDatePicker(final CustomEditText edit, final int category) {
        edit.setFocusable(false);
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            // One Calendar per row listener, reused across picks. Only the year, month and day are
            // set, so the time of day from when the listener was created stays in every timestamp.
            final Calendar myCalendar = Calendar.getInstance();

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

            private void updateLabel() {
                // the timestamp contains time infor, will not need for passport.
                long unixTimeStampMS = myCalendar.getTimeInMillis();
                String dateString;
                if (category == 4) { // passport
                    dateString = VaultUtils.DateFormatHelper.getPassportDateStringFromCalender(myCalendar);
                } else {
                    dateString = VaultUtils.DateFormatHelper.getNormalDateStringFromTimestamp(unixTimeStampMS);
                }
                edit.setText(dateString);
                edit.setTag(unixTimeStampMS);
            }
        };

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Calendar todayCal = Calendar.getInstance();
                todayCal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                if (!TextUtils.isEmpty(edit.getText().toString())) {
                    // When the row has text, its tag must hold a Long, or this cast fails.
                    long timeInMS = (long)edit.getTag();
                    if (timeInMS > 0) {
                        Date selectedDate = new Date(timeInMS);// Reset this date as the default date.
                        todayCal.setTime(selectedDate);
                    }
                }

                new DatePickerDialog(getContext(), datePickerListener, todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH),
                        todayCal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Preselects the option whose label equals the current text, otherwise option 0. On confirm,
     * the label goes to the text and the internal value at the same index goes to the tag.
     */
    protected void setupCreditCardTypePicker(final CustomEditText edit) {
        edit.setFocusable(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString();
                int position = 0;
                if (!TextUtils.isEmpty(text)) {
                    for (int i = 0; i < mCreditCardTypeUIItems.length; i++) {
                        if (TextUtils.equals(text, mCreditCardTypeUIItems[i])) {
                            position = i;
                            break;
                        }
                    }
                }

                OptionsPickerView pvOptions = new OptionsPickerBuilder(
                        getActivity(),
                    new OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3,
                                                        View v) {
                                // Rejects an index past the end of the internal value array, which
                                // would only occur if the label array were longer.
                                if (options1 > mCreditCardTypeInternalValue.length - 1) {
                                    Log.error("Invalid index number: " + options1);
                                    return;
                                }
                                Log.debug(String.format(Locale.US, "Selected card type: %s (internal value is '%s')", mCreditCardTypeUIItems[options1], mCreditCardTypeInternalValue[options1]));
                                edit.setText(mCreditCardTypeUIItems[options1]);
                                edit.setTag(mCreditCardTypeInternalValue[options1]);
                            }
                        }).setSubmitText(getResources().getString(R.string.common_done))
                        .setCancelText(getResources().getString(R.string.common_cancel))
                        .setSubCalSize(18)
                        .setTitleSize(18)
                        .setTypeface(Typeface.SANS_SERIF).setContentTextSize(22).setCyclic(false, false, false).setSelectOptions(position, 1, 1)
                        .setOutSideCancelable(true).isDialog(sShowPickerAsDialog).isRestoreItem(true).build();

                pvOptions.setPicker(Arrays.asList(mCreditCardTypeUIItems));
                hideKeyboard();
                pvOptions.show(true);
            }
        });
    }

    /**
     * Matching starts at 1, so the placeholder at 0 is never matched. Text with no match is
     * cleared, and the placeholder is shown as a hint. A selection stores its index as the tag,
     * and choosing 0 clears the text and sets the tag to 0.
     */
    protected void setupCountryPicker(final CustomEditText edit) {
        edit.setFocusable(false);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = edit.getText().toString();
                int position = 0;
                if (!TextUtils.isEmpty(text)) {
                    for (int i = 1; i < mCountryItems.length; i++) {
                        if (TextUtils.equals(text, mCountryItems[i])) {
                            position = i;
                            break;
                        }
                    }
                }

                // No known country selected: clear the field and show the placeholder entry as hint
                if (position == 0) {
                    edit.setText("");
                    edit.setHint(mCountryItems[0]);
                }

                OptionsPickerView pvOptions = new OptionsPickerBuilder(
                        getActivity(),
                        new OnOptionsSelectListener() {

                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3,
                                                        View v) {

                                Log.debug(String.format(Locale.US, "Selected country: %s",
                                        mCountryItems[options1]));
                                edit.setTag(options1);
                                if (options1 == 0) {
                                    edit.setText("");
                                    edit.setHint(mCountryItems[0]);
                                    edit.setTag(0);
                                } else {
                                    edit.setText(mCountryItems[options1]);
                                }
                            }
                        }).setSubmitText(getResources().getString(R.string.common_done))
                        .setCancelText(getResources().getString(R.string.common_cancel))
                        .setSubCalSize(18)
                        .setTitleSize(18)
                        .setTypeface(Typeface.SANS_SERIF).setContentTextSize(22).setCyclic(false, false, false)
                        .setSelectOptions(position, 1, 1).setOutSideCancelable(true).isDialog(sShowPickerAsDialog).isRestoreItem(true).build();

                pvOptions.setPicker(Arrays.asList(mCountryItems));
                hideKeyboard();
                pvOptions.show(true);
            }
        });
    }

    /**
     * Setup the dtae picker for CreditCard
     */
    protected void setupCreditCardDatePicker(final CustomEditText edit) {
        // Opens a year and month picker preselected from the row's "MM/yy" text. For "07/29" the
        // year becomes "2029", the month index becomes 6 (Calendar months start at 0) and the day
        // becomes 1. Empty text starts at today. Text without "/" logs an error and opens no
        // picker, and non-numeric parts make Integer.valueOf throw. Only the text is written,
        // never the tag.
        edit.setFocusable(false);

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        startDate.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        endDate.set(Calendar.getInstance().get(Calendar.YEAR) + 20, Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

                String dateStr = edit.getText().toString();
                if (!TextUtils.isEmpty(dateStr)) {
                    String[] dates = dateStr.split("/");
                    if (dates.length < 2) {
                        Log.error("setupCreditCardDatePicker: Expiration date format error.");
                        return;
                    }

                    String monthDate = dates[0];
                    String year = "20" + dates[1];

                    startDate.set(Integer.valueOf(year), Integer.valueOf(monthDate) - 1, 1);
                }

                // Only the first two of the six type flags are true, so the picker shows just year
                // and month columns.
                BasePickerView pvTime = (new TimePickerBuilder(getContext(),
                    new OnTimeSelectListener() {
                        /**
                         * Invoked with the selected date
                         */
                        @Override
                        public void onTimeSelect(Date date, View v) {

                            // "MM/yy" yields two-digit month and year, so July 2029 becomes
                            // "07/29", the form onClick parses back.
                            DateFormat df = new DateFormat();
                            String dateString = df.format("MM/yy", date).toString();
                            Log.info("Time picker selected: " + dateString);
                            edit.setText(dateString);

                        }
                    })).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                        Log.info("Time picker changed: " + date.toString());
                    }
                }).setSubmitText(getResources().getString(R.string.common_done))
                        .setCancelText(getResources().getString(R.string.common_cancel)).setType(
                                new boolean[]{true, true, false, false, false, false})
                        .isDialog(sShowPickerAsDialog).setDate(startDate)
                        .build();

                hideKeyboard();
                pvTime.show(true);
            }
        });
    }

    /**
     * Replaces the field's filters with a length cap plus the emoji filter from PassCardUtils. Any
     * filter set earlier on the field is dropped.
     */
    protected void setEditTextAttributes(CustomEditText field, int maxLength) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength),
                new PassCardUtils.EmojiInputFilter() });
    }

    protected void backToLastPage() {
        // Goes back only while the fragment is attached to an activity.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * According to current vault's category, return the default title.
     * This default title could be used when empty title is set.
     * @param currentTitle We will check that. If needed, we generate a default title.
     * @return It will be the same with the currentTitle if we found it is neither empty nor null.
     */
    private String getDefaultTitle(String currentTitle) {
        String defaultTitle = currentTitle;
        if (TextUtils.isEmpty(currentTitle)) {
            switch (mCategoryType) {
                case 1: // bank
                    defaultTitle = getActivity().getResources().getString(R.string.vault_bank_default_title);
                    break;
                case 3: // credit card
                    defaultTitle = getActivity().getResources().getString(R.string.vault_credit_card_default_title);
                    break;
                case 4: // passport
                    defaultTitle = getActivity().getResources().getString(R.string.vault_passport_default_title);
                    break;
                case 6: // membership
                    defaultTitle = getActivity().getResources().getString(R.string.vault_membership_default_title);
                    break;
                case 2: // contacts
                    defaultTitle = getActivity().getResources().getString(R.string.vault_contacts_default_title);
                    break;
                // An unsupported category logs a warning and returns the title unchanged, which is
                // still empty.
                default:
                    Log.warn("Unsupported vault category: " + mCategoryType);
            }
        }

        return defaultTitle;
    }

    /**
     * Needs mFieldCount and mRowTitleArray from setUpCategoryView. Row i comes from entry i of
     * vault_ids and is made visible. The title row shows its label as a hint inside its editor,
     * and every other row shows its label in its title_pass_card view.
     */
    protected void setUpRowTitleAndHint() {

        for (int i = 0; i < mFieldCount; i++) {
            mViewForm.put(i, $(mIdArray.getResourceId(i, 0)));
            mViewForm.get(i).setVisibility(View.VISIBLE);
        }

        // The category number is used as the key, so category 3 shows the spacer stored for row 3.
        // A category with no matching spacer shows none.
        if (mSpaceViews.get(mCategoryType) != null) {
            mSpaceViews.get(mCategoryType).setVisibility(View.VISIBLE);
        }

        CustomEditText mTitleItem = (CustomEditText) $(mViewForm.get(ITEM_TITLE), R.id.content_pass_card);
        mTitleItem.setHint(mRowTitleArray[ITEM_TITLE]);

        for (int i = ITEM_1; i < mFieldCount; i++) {
            TextView mTextItem = (TextView) $(mViewForm.get(i), R.id.title_pass_card);
            mTextItem.setText(mRowTitleArray[i]);
        }
    }

    /**
     * Looks up the palette entry for the category and color. Callers index the result with
     * VaultUtils.LIGHT_COLOR and VaultUtils.DARK_COLOR.
     */
    protected int[] getVaultColors(int colorIndex) {
        return VaultUtils.getParseCategoryColor(getContext(), mCategoryType, colorIndex);
    }

    /**
     * Bank, credit card, passport and membership show a two-layer icon font, tinted with the light
     * and dark shades of the current color. Any other category shows the plain image instead.
     */
    private void initCategoryView() {

        // bank, credit card, passport and membership use the icon font views
        if ((mCategoryType == 1) || (mCategoryType == 3) || (mCategoryType == 4)
                || (mCategoryType == 6)) {
            RelativeLayout.LayoutParams params = VaultUtils.getCategoryLayoutParamsByEditView(getActivity(), mCategoryType);

            mCategoryIconFontView.setVisibility(View.VISIBLE);
            mCategoryView.setVisibility(View.GONE);

            mLightCategoryView.setLayoutParams(params);
            mLightCategoryView.setIconFile(mLightResourceArray[mCategoryType]);

            mLightCategoryView.setTextColor(getVaultColors(mVaultColorIndex)[VaultUtils.LIGHT_COLOR]);

            mDarkCategoryView.setIconFile(mDarkResourceArray[mCategoryType]);
            mDarkCategoryView.setTextColor(getVaultColors(mVaultColorIndex)[VaultUtils.DARK_COLOR]);

            VaultUtils.mitigateVaultIconLayoutIssues(getContext(), mCategoryType, mDarkCategoryView, mLightCategoryView);
        } else {
            mCategoryView.setVisibility(View.VISIBLE);
            mCategoryIconFontView.setVisibility(View.GONE);
        }
    }

    /**
     * An unsupported category logs an error and returns before mRowTitleArray and mFieldCount
     * change, so later per-row loops run over the previous count, which is 0 on a fresh fragment.
     * Contacts also hides the color layout.
     */
    protected void setUpCategoryView() {
        initCategoryView();

        switch (mCategoryType) {
            case 1: // bank
                mRowTitleArray = getActivity().getResources().getStringArray(R.array.vault_bank_title);
                break;
            case 3: // credit card
                mRowTitleArray = getActivity().getResources().getStringArray(R.array.vault_credit_card_title);
                break;
            case 4: // passport
                mRowTitleArray = getActivity().getResources().getStringArray(R.array.vault_passport_title);
                break;
            case 6: // membership
                mRowTitleArray = getActivity().getResources().getStringArray(R.array.vault_membership_title);
                break;
            case 2: // contacts
                if (mColorLayout != null) {
                    mColorLayout.setVisibility(View.GONE);
                }
                mRowTitleArray = getActivity().getResources().getStringArray(R.array.vault_contacts_title);
                break;
            default:
                Log.error("Should not get here: VaultUtils.CATEGORY_FREE_FORMAT_NOTE and unsupported category on BaseAddVaultFragment.");
                return;
        }

        if (mRowTitleArray == null) {
            throw new IllegalStateException("Title array is null!");
        }
        mFieldCount = mRowTitleArray.length;
    }

    /**
     * Check whether is the field still empty.
     *
     * @param position The postion of the field.
     * @return true if it is empty.
     */
    protected boolean isEmptyField(int position) {
        // Reads the editor's editable text when the row has an editor, otherwise the display
        // view's text. It throws when the row has neither.
        boolean isEmpty = true;
        CustomEditText field = mEditViews.get(position);
        if (field != null) {
            isEmpty = TextUtils.isEmpty(field.getEditableText().toString());
        } else {
            CustomEditText textField = mTextViews.get(position);
            if (textField == null) {
                throw new IllegalStateException("BaseAddVaultFragment.isEmptyField(): Vault's field is null. Vault category: " + mCategoryType + ", field index: " + position);
            }
            isEmpty = TextUtils.isEmpty(textField.getText().toString());
        }
        return isEmpty;
    }

    /**
     * Enables the save button and turns it red only when some row has text and colorIndex differs
     * from the applied index. It never disables the button. The loop stops at the first row that
     * has text.
     */
    private void changeButtonState(int colorIndex) {
        boolean isEmpty = true;
        for (int i = 0; i < mFieldCount; i++) {
            if (!isEmpty || !isEmptyField(i)) {
                isEmpty = false;
            }
            if (!isEmpty) {
                break;
            }
        }
        if (!isEmpty) {
            if (mSaveButton != null && colorIndex != mVaultColorIndex) {
                mSaveButton.setEnabled(true);
                mSaveButton.setTextColor(getColor(R.color.red));
            }
        }
    }

    /**
     * Enables the save button in red when any row has text, and disables it in gray when all rows
     * are empty. Every row up to mFieldCount must have a view, since isEmptyField throws
     * otherwise.
     */
    private void changeButtonState() {
        boolean isEmpty = true;

        for (int i = 0; i < mFieldCount; i++) {
            if (!isEmpty || !isEmptyField(i)) {
                isEmpty = false;
            }
            if (!isEmpty) {
                break;
            }
        }
            if (mSaveButton != null) {
                mSaveButton.setEnabled(!isEmpty);
                mSaveButton.setTextColor(getColor(isEmpty ? R.color.gray : R.color.red));
            }
    }

    protected void setFieldValue(int position, String value) {
        setFieldValue(position, value, false);
    }

    /**
     * With the multi-line flag, the row becomes an unbounded multi-line field with no enter
     * action, the same setup setUpEditText gives the last row.
     */
    protected void setFieldValue(int position, String value, boolean isMultipleRowsLayout) {
        if (mEditViews.get(position) != null) {
            CustomEditText field = mEditViews.get(position);
            field.setText(value);
            if (isMultipleRowsLayout) {
                field.setMaxLines(Integer.MAX_VALUE);
                field.setSingleLine(false);
                field.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }
        } else if (mTextViews.get(position) != null) {
            CustomEditText field = mTextViews.get(position);
            mTextViews.get(position).setText(value);
            if (isMultipleRowsLayout) {
                field.setMaxLines(Integer.MAX_VALUE);
                field.setSingleLine(false);
                field.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }
        } else {
            throw new IllegalStateException("EditView/TextView is null (index):" + position);
        }
    }

    /**
     * Reverse lookup: finds the index of the stored internal value and shows the label at that
     * index, keeping the internal value as the tag that setUpCreditCardVault reads. An unknown
     * value logs an error and leaves the row unchanged.
     */
    protected void setCreditCardTypeUIByInternalTypeValue(int position, String internalTypeValue) {
        int intType = -1;
        for (int i = 0; i < mCreditCardTypeInternalValue.length; i++) {
            if (TextUtils.equals(internalTypeValue, mCreditCardTypeInternalValue[i])) {
                intType = i;
                break;
            }
        }

        if (intType == -1) {
            Log.error("setCreditCardTypeUIByInternalTypeValue(): invalid card type value.");
            return;
        }

        if (mEditViews.get(position) != null) {
            mEditViews.get(position).setText(mCreditCardTypeUIItems[intType]);
            // Save the internal value to tag
            mEditViews.get(position).setTag(internalTypeValue);
        } else if (mTextViews.get(position) != null) {
            mTextViews.get(position).setText(mCreditCardTypeUIItems[intType]);
            // Save the internal value to tag
            mTextViews.get(position).setTag(internalTypeValue);
        } else {
            throw new IllegalStateException("EditView/TextView is null (index):" + position);
        }
    }

    /**
     * Formats the date by category. A timestamp of 0 shows blank text but still stores 0 as the
     * tag. The tag is stored as a boxed long, the type that the date click handler and
     * getFieldDateTimeValue cast back.
     */
    protected void setFieldDateTimeValue(int position, long dateTimestampMS, int category) {
        String dateString;
        if (category == 4) { // passport
            dateString = VaultUtils.DateFormatHelper.getPassportDateStringFromCalender(VaultUtils.DateFormatHelper.dateToCalendar(new Date(dateTimestampMS)));
        } else {
            dateString = VaultUtils.DateFormatHelper.getNormalDateStringFromTimestamp(dateTimestampMS);
        }

        if (dateTimestampMS == 0) {
            dateString = "";
        }

        if (mEditViews.get(position) != null) {
            mEditViews.get(position).setText(dateString);
            mEditViews.get(position).setTag(dateTimestampMS);
        } else if (mTextViews.get(position) != null) {
            mTextViews.get(position).setText(dateString);
            // Save current value to the Tag
            mTextViews.get(position).setTag(dateTimestampMS);
        } else {
            throw new IllegalStateException("Field is null (index):" + position);
        }
    }

    protected void setFieldTagString(int position, String value) {
        if (mEditViews.get(position) != null) {
            mEditViews.get(position).setTag(value);
        } else if (mTextViews.get(position) != null) {
            mTextViews.get(position).setTag(value);
        } else {
            throw new IllegalStateException("EditView/TextView is null (index):" + position);
        }
    }

    /**
     * A null or empty value becomes "0", the default index as set by init. Any other value is
     * returned as given, without a range check.
     */
    protected String getNormalizedColorIndex(String colorIndex) {
        if (TextUtils.isEmpty(colorIndex)) {
            return String.valueOf(DEFAULT_VAULT_COLOR_INDEX);
        } else {
            return colorIndex;
        }
    }

    /**
     * Reads the row's editable text, from the editor when present, else from the display view, and
     * throws when the row has neither.
     */
    protected String getFieldValue(int position) {
        String result = "";
        if (mEditViews.get(position) != null) {
            result = mEditViews.get(position).getEditableText().toString();
        } else if (mTextViews.get(position) != null) {
            result = mTextViews.get(position).getEditableText().toString();
        } else {
            throw new IllegalStateException("Field is null!");
        }
        return result;
    }

    /**
     * An empty row returns 0 without reading the tag. Otherwise the tag must hold a Long written
     * by the date picker or setFieldDateTimeValue.
     */
    protected long getFieldDateTimeValue(int position) {
        long resultMS;
        if (mEditViews.get(position) != null) {
            if (isEmptyField(position)) {
                return 0;
            }
            resultMS = (long)mEditViews.get(position).getTag();
        } else if (mTextViews.get(position) != null) {
            if (isEmptyField(position)) {
                return 0;
            }
            resultMS = (long)mTextViews.get(position).getTag();
        } else {
            throw new IllegalStateException("Field is null!");
        }
        return resultMS;
    }

    /**
     * A null tag returns "". Any other tag is returned through toString, so a Long timestamp gives
     * its decimal digits and a country index gives its number.
     */
    protected String getFieldTagString(int position) {
        String value;
        if (mEditViews.get(position) != null) {
            Object tag = mEditViews.get(position).getTag();
            if (tag == null) {
                return "";
            }
            value = tag.toString();
        } else if (mTextViews.get(position) != null) {
            Object tag = mTextViews.get(position).getTag();
            if (tag == null) {
                return "";
            }
            value = mTextViews.get(position).getTag().toString();
        } else {
            throw new IllegalStateException("Field is null!");
        }
        return value;
    }

    protected boolean isPasswordField(int position) {
        return isTargetField(mPasswordFieldPositionArray, position);
    }

    protected boolean isReadonlyField(int position) {
        return isTargetField(mReadonlyFieldPositionArray,position);
    }

    /**
     * Reads the category's entry as an integer, and an entry of 0 or less marks no rows. Otherwise
     * rows are the digits of its decimal string, matched as substrings: an entry of 35 makes rows
     * 3 and 5 match, and row 35 as well.
     */
    protected boolean isTargetField(TypedArray typedArray, int position) {
        int targetFieldInfo = typedArray.getInteger(mCategoryType, 0);
        if (targetFieldInfo <= 0) {
            return false;
        }

        String targetStr = String.valueOf(targetFieldInfo);
        return targetStr.contains(String.valueOf(position));
    }

    /**
     * Acts only on password rows that have an editor. The eye button is shown while the row has
     * text and hidden when it is empty.
     */
    protected void changeEyeIconState(int position, boolean isVisible) {
        if (isPasswordField(position)) {
            CustomEditText valueEditView = (CustomEditText)mEditViews.get(position);
            if (valueEditView != null) {
                valueEditView.setTypeface(Typeface.DEFAULT);
                ImageButton eyeButton = mEyeIconViews.get(position);
                if (eyeButton != null) {
                    eyeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    protected boolean isSupportedVaultCategory(int category) {
        return VaultUtils.isSupportedVaultCategory(category);
    }

    protected void setupPasswordViewerButtons() {
        // One eye button lookup per data row, skipping the title row. Rows without the button
        // store null, which changeEyeIconState allows.
        for (int i = ITEM_1; i < mFieldCount; i++) {
            ImageButton eyeButton = (ImageButton) $(mViewForm.get(i), R.id.btn_content_visible);
            mEyeIconViews.put(i, eyeButton);
        }
    }

    /**
     * When the panel is visible, rotates the handle back and collapses the panel. Otherwise it
     * first slides the selector onto the current color, from the same slot to the same slot, which
     * reapplies the icon colors, then rotates the handle and drops the panel down.
     */
    protected void showHideColorPanel() {
        if (mColorPanelView != null) {
            if (mColorPanelView.getVisibility() == View.VISIBLE) {
                rotateColorDrawerUp();
                collapseColorPanel(mColorPanelView);
            } else {
                setVaultColorWithAnimation(mVaultColorIndex);
                rotateColorDrawerDown();
                dropDownColorPanel(mColorPanelView);
            }
        }
    }

    private void rotateColorDrawerDown() {
        // Pivots on the handle's center. setFillAfter keeps it at 90 degrees until
        // rotateColorDrawerUp turns it back to 0.
        RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        mColorDrawerHandle.startAnimation(rotate);
    }

    private void rotateColorDrawerUp() {
        RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        mColorDrawerHandle.startAnimation(rotate);
    }

    /**
     * Text watcher for one row. After each edit it refreshes the save button and shows that row's
     * eye button when the row has text.
     */
    protected class EditListener implements TextWatcher {

        private int mCategoryType;

        private int mCurrentRow;

        public EditListener(int category, int row) {
            mCategoryType = category;
            mCurrentRow = row;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonState();
            changeEyeIconState(mCurrentRow, !TextUtils.isEmpty(s));
        }
    }

    /**
     * Switches a password row between the two PassCardUtils input type codes, swaps the eye icon,
     * and records the new state. The row must have both an editor and an eye button.
     */
    protected class OnViewPasswordClickListener implements View.OnClickListener {

        private final int mPosition;

        OnViewPasswordClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            boolean show = mToggles.get(mPosition);

            CustomEditText passwordEt = mEditViews.get(mPosition);
            // Codes understood by PassCardUtils.inputType()
            int inputType = show ? 2 : 20;

            passwordEt.setInputType(PassCardUtils.inputType(inputType));
            passwordEt.setTypeface(Typeface.DEFAULT);

            mEyeIconViews.get(mPosition).setImageResource(!show ? R.drawable.btn_list_tool_eye_disabled : R.drawable.btn_list_tool_eye_normal);
            mToggles.put(mPosition, !show);
            // Places the caret after the last character, so typing continues at the end after the
            // input type changes.
            passwordEt.setSelection(passwordEt.getText().length());
        }
    }
}

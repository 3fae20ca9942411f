/*
 * Shows one saved vault entry read-only. initArguments parses the entry from a JSON argument and
 * decrypts its title and content when the bundle flags say so. It always tries to decrypt the
 * extra note, then records the category that fillOutForm uses to parse the category's JSON payload
 * into numbered rows. setUpView builds the per-row copy and reveal buttons, masks password rows,
 * fills the form and hides empty rows. setUpEvent uses those buttons to wire copy, reveal and
 * edit, and blocks editing. updateFields reruns the load, fill and hide steps for a new bundle on
 * the existing views.
 */
package com.pelsavio.directpass.fragment.vault;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PromotionHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.AppRatingDialog;
import com.pelsavio.directpass.views.CustomEditText;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class VaultDetailsFragment extends BaseVaultFragment implements View.OnClickListener {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(VaultDetailsFragment.class), "[Vault][Details] ");
    private Button mEditButton;
    private ImageButton mBackButton;
    /**
     * Keyed by row index starting at 1, because row 0 (the title) never gets a copy button; filled
     * in setUpView and read by setUpEvent.
     */
    private SparseArray<ImageButton> mCopyViews;        // copy views in the spec of Vault per category
    /**
     * Same keys as mCopyViews; every entry is hidden in setUpView unless its row is a password
     * field.
     */
    private SparseArray<ImageButton> mVisibleViews;     // visibility/toggles views in the spec of Vault per category
    /**
     * The entry being shown, replaced on each initArguments call whose bundle has a non-empty
     * editVault string; it holds the decrypted title and content when those flags were set, and it
     * is the object posted on edit.
     */
    private VaultResponse.DataBean mVaultData;
    /**
     * Created on the first showAppRating call and kept, so later calls do nothing.
     */
    private AppRatingDialog mAppRatingDialog;
    /**
     * Set only by updateFields; when present, init loads this bundle instead of the fragment's
     * original arguments.
     */
    private Bundle mCurrentArguments;

    /**
     * Dispatches on the category code set by initArguments. Each branch writes the title into row
     * 0 and the extra note into the last row, then maps the parsed payload into the rows between
     * them.
     */
    private void fillOutForm() {

        switch (mCategoryType) {
            case 1:
                filloutBankAccountForm();
                break;
            case 2:
                filloutContactsForm();
                break;
            case 3:
                filloutCreditCardForm();
                break;
            case 4:
                filloutPassportForm();
                break;
            case 6:
                filloutMembershipForm();
                break;
            // Any other code, 5 included, only logs; nothing is written into the rows.
            default:
                Log.warn("Unsupported vault category: " + mCategoryType);
                break;
        }
    }

    private void filloutBankAccountForm() {

        // Title and note are set before the payload is parsed, so they still appear when parsing
        // fails or yields null.
        setFieldValue(0, mVaultTitleName);
        // The last row always holds the extra note, whatever the category's row count; the extra
        // true argument is used only for this row.
        setFieldValue(mFieldCount - 1, mVaultExtraNote, true);

        if (null != mVaultData) {
            VaultPayload.BankContentBean bankContentBean;
            try {
                // A parse failure returns early and leaves the payload rows unset, so
                // hideEmptyFields hides them. If the content is null or empty, Gson returns null
                // and the payload rows are left unset in the same way.
                bankContentBean = (new Gson()).fromJson(mVaultData.getContent(), VaultPayload.BankContentBean.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (null == bankContentBean) {
                return;
            }

            String accountNumber = bankContentBean.getAccount_number();
            String accountName = bankContentBean.getAccount_name();
            String accountType = bankContentBean.getAccount_type();
            String swiftCode = bankContentBean.getSwift_code();
            String ibanCode = bankContentBean.getIban_code();
            String branchName = bankContentBean.getBranch_name();
            String branchAddress = bankContentBean.getBranch_address();
            String branchCode = bankContentBean.getBranch_code();
            String branchPhoneNumber = bankContentBean.getBranch_phone_number();
            String onlinePin = bankContentBean.getPin_code();
            String onlineWebsite = bankContentBean.getWebsite();

            // The row order differs from the order the getters are read: the PIN lands in row 4,
            // ahead of the SWIFT and IBAN codes.
            setFieldValue(1, accountNumber);
            setFieldValue(2, accountName);
            setFieldValue(3, accountType);
            setFieldValue(4, onlinePin);
            setFieldValue(5, swiftCode);
            setFieldValue(6, ibanCode);
            setFieldValue(7, branchName);
            setFieldValue(8, branchAddress);
            setFieldValue(9, branchCode);
            setFieldValue(10, branchPhoneNumber);
            setFieldValue(11, onlineWebsite);
        }
    }

    private void filloutContactsForm() {

        setFieldValue(0, mVaultTitleName);
        setFieldValue(mFieldCount - 1, mVaultExtraNote, true);

        if (null != mVaultData) {
            VaultPayload.ContactsContentBean contactsContentBean;
            try {
                // Parsing and failure handling match the bank form: any exception or a null result
                // returns with the payload rows left unset.
                contactsContentBean = (new Gson()).fromJson(mVaultData.getContent(), VaultPayload.ContactsContentBean.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (null == contactsContentBean) {
                return;
            }

            String phone = contactsContentBean.getPhone_number();
            String email = contactsContentBean.getEmail_address();
            String nickname = contactsContentBean.getNickname();
            String company = contactsContentBean.getCompany_name();
            String mobilePhone = contactsContentBean.getMobile_phone_number();
            String mobileEmail = contactsContentBean.getMobile_email_address();
            String address = contactsContentBean.getAddress();
            String website = contactsContentBean.getWebsite();
            // Read as a primitive long, then formatted by setFieldDateTimeValue with style
            // argument 2 into row 5.
            long birthday = contactsContentBean.getBirthday();

            setFieldValue(1, nickname);
            setFieldValue(2, company);
            setFieldValue(3, phone);
            setFieldValue(4, mobilePhone);
            setFieldDateTimeValue(5, birthday, 2);
            setFieldValue(6, email);
            setFieldValue(7, mobileEmail);
            setFieldValue(8, address);
            setFieldValue(9, website);
        }
    }

    private void filloutCreditCardForm() {

        setFieldValue(0, mVaultTitleName);
        setFieldValue(mFieldCount - 1, mVaultExtraNote, true);

        if (null != mVaultData) {
            VaultPayload.CreditCardContentBean creditCardContentBean;
            try {
                creditCardContentBean = (new Gson()).fromJson(mVaultData.getContent(), VaultPayload.CreditCardContentBean.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (null == creditCardContentBean) {
                return;
            }

            String creditCardType = creditCardContentBean.getCard_type();
            String creditCardNumber = creditCardContentBean.getCard_number();
            String creditCardCode = creditCardContentBean.getSecurity_code();
            String creditCardName = creditCardContentBean.getName_on_card();
            String creditCardExpired = creditCardContentBean.getExpiration_date();
            String creditCardBillingAddress = creditCardContentBean.getBilling_address();
            String creditCardWebsiteAddress = creditCardContentBean.getWebsite_address();

            // Row 1 takes the stored card type through a dedicated setter instead of
            // setFieldValue, so its displayed form is decided there.
            setCreditCardTypeUIByInternalTypeValue(1, creditCardType);
            setFieldValue(2, creditCardNumber);
            setFieldValue(3, creditCardCode);
            setFieldValue(4, creditCardName);
            setFieldValue(5, creditCardExpired);
            setFieldValue(6, creditCardBillingAddress);
            setFieldValue(7, creditCardWebsiteAddress);
        }
    }

    private void filloutPassportForm() {

        setFieldValue(0, mVaultTitleName);
        setFieldValue(mFieldCount - 1, mVaultExtraNote, true);

        if (null != mVaultData) {
            VaultPayload.PassportContentBean passportContentBean;
            try {
                passportContentBean = (new Gson()).fromJson(mVaultData.getContent(), VaultPayload.PassportContentBean.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (null == passportContentBean) {
                return;
            }

            String passportName = passportContentBean.getHolder_name();
            String passportNumber = passportContentBean.getPassport_number();
            // The three passport dates are longs passed to setFieldDateTimeValue with style
            // argument 4, landing in rows 3, 4 and 6.
            long passportIssued = passportContentBean.getIssue_date();
            long passportExpired = passportContentBean.getExpiration_date();
            String passportNationality = passportContentBean.getNationality();
            long passportBirthday = passportContentBean.getBirthday();
            String passportIssuingCountry = passportContentBean.getAuthority();

            setFieldValue(1, passportName);
            setFieldValue(2, passportNumber);
            setFieldDateTimeValue(3, passportIssued, 4);
            setFieldDateTimeValue(4, passportExpired, 4);
            setFieldValue(5, passportNationality);
            setFieldDateTimeValue(6, passportBirthday, 4);
            setFieldValue(7, passportIssuingCountry);
        }
    }

    private void filloutMembershipForm() {

        setFieldValue(0, mVaultTitleName);
        setFieldValue(mFieldCount - 1, mVaultExtraNote, true);

        if (null != mVaultData) {
            VaultPayload.MembershipContentBean membershipContentBean;
            try {
                membershipContentBean = (new Gson()).fromJson(mVaultData.getContent(), VaultPayload.MembershipContentBean.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (null == membershipContentBean) {
                return;
            }

            String membershipNumber = membershipContentBean.getMembership_id();
            String membershipholderName = membershipContentBean.getHolder_name();
            String membershipPass = membershipContentBean.getPassword();
            String membershipPin = membershipContentBean.getPin_code();
            String membershipPhone = membershipContentBean.getPhone_number();
            String membershipEmail = membershipContentBean.getEmail_address();
            String membershipWebsite = membershipContentBean.getWebsite();
            // Start and end dates go to rows 3 and 4 with style argument 6, ahead of the password
            // and PIN rows.
            long membershipStartDate = membershipContentBean.getStart_date();
            long membershipEndDate = membershipContentBean.getExpiration_date();

            setFieldValue(1, membershipNumber);
            setFieldValue(2, membershipholderName);
            setFieldDateTimeValue(3, membershipStartDate, 6);
            setFieldDateTimeValue(4, membershipEndDate, 6);
            setFieldValue(5, membershipPass);
            setFieldValue(6, membershipPin);
            setFieldValue(7, membershipPhone);
            setFieldValue(8, membershipEmail);
            setFieldValue(9, membershipWebsite);
        }
    }

    @Override
    public void setContentDescription() {

        // The base labels are set first, then the title view and both buttons get their own fixed
        // labels.
        super.setContentDescription();

        Automation.setContentDescription($(R.id.back_delete_actionbar_title), "txt_view_note");

        Automation.setContentDescription(mBackButton, "btn_view_note_back");
        Automation.setContentDescription(mEditButton, "btn_view_note_edit");
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpView(View view) {

        // The base setup must run before the lookups below so the base view state is in place when
        // this class's rows are built.
        super.setUpView(view);

        mEditButton = (Button) $(R.id.btn_edit);
        mBackButton = (ImageButton) $(R.id.btn_back);
        // Stored in the inherited field so the base class can attach its purchase bar to this
        // screen's main layout.
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);

        // These three steps build the rows that mViewForm and mTextViews expose; the loops below
        // index into them and would find nothing without them.
        setUpCategoryView();
        setUpRowTitleAndHint();
        setUpDetailsViewFields();

        // Copy view : fields in each category
        for (int i = 1; i < mFieldCount; i++) {
            // Looks up the copy button inside row i's own view, so each row's button is found
            // separately even though all rows share the same child ID.
            ImageButton imageButton = (ImageButton) $(mViewForm.get(i), R.id.btn_detail_copy);
            mCopyViews.put(i, imageButton);
        }

        // Visible/toggles view : fields in each category
        for (int i = 1; i < mFieldCount; i++) {
            ImageButton imageButton = (ImageButton) $(mViewForm.get(i), R.id.btn_detail_visible);
            mVisibleViews.put(i, imageButton);
        }
        for (int i = 1; i < mFieldCount; i++) {

            // The visibility toggle is shown only for password fields.
            mVisibleViews.get(i).setVisibility(View.GONE);

            if (isPasswordField(i)) {

                // Show the toggle and mask the text of password fields
                mVisibleViews.get(i).setVisibility(View.VISIBLE);

                // Password rows start masked with input-type code 2, the same code the reveal
                // listener uses to return to this state. The typeface is reapplied after the input
                // type change so masked and revealed text use the default font.
                mTextViews.get(i).setInputType(PassCardUtils.inputType(2));
                mTextViews.get(i).setTypeface(Typeface.DEFAULT);
            }
        }

        // fill out the field values
        fillOutForm();

        // Do not display empty field
        hideEmptyFields();
    }

    /**
     * Requires setUpView to have run first: SparseArray.get returns null for a key never put, so
     * an unfilled mVisibleViews or mCopyViews would fail here.
     */
    @Override
    public void setUpEvent() {

        mEditButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        // visible fields in title and body
        for (int i = 1; i < mFieldCount; i++) {
            // Each listener captures its own row index, so one shared button ID can serve every
            // row.
            mVisibleViews.get(i).setOnClickListener(new OnVisibleClickListener(i));
        }

        // copy content of title and body
        for (int i = 1; i < mFieldCount; i++) {
            mCopyViews.get(i).setOnClickListener(new OnCopyClickListener(i));
        }

        // Block key input and the text selection menu on every field,
        // so the details stay read-only.
        for (int i = 0; i < mFieldCount; i ++) {
            CustomEditText customEditText = mTextViews.get(i);
            customEditText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true marks every key event as handled, so none reaches the field's
                    // own editing.
                    return true;
                }
            });
            customEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false here stops the selection action mode from starting, so no
                    // cut or paste bar appears.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
            // Long-press and selection are switched off as well, leaving the copy buttons as the
            // only way to copy a value.
            customEditText.setLongClickable(false);
            customEditText.setTextIsSelectable(false);
        }

    }

    @Override
    public void init() {

        super.init();

        // Both maps are created before arguments are read, so they exist before setUpView fills
        // them.
        mVisibleViews = new SparseArray<>();
        mCopyViews = new SparseArray<>();

        // A bundle passed to updateFields takes precedence, so a later init reloads the most
        // recently shown entry instead of the first one.
        if (null != mCurrentArguments) {
            initArguments(mCurrentArguments);
        } else {
            initArguments(getArguments());
        }
    }

    /**
     * Reads the animation flag (true by default), parses the entry, applies the decryption flags,
     * cleans the content, then copies category, title, note and color into the inherited fields.
     * With a null bundle nothing changes.
     */
    private void initArguments(Bundle bundle) {

        if (bundle != null) {
            mEnterAnimation = bundle.getBoolean("enterAnimation", true);

            String vaultJsonStr = bundle.getString("editVault", "");
            // An empty or missing editVault string leaves mVaultData as it was, so the steps below
            // may run again on an entry already processed.
            if (!TextUtils.isEmpty(vaultJsonStr)) {
                mVaultData = (new Gson()).fromJson(vaultJsonStr, VaultResponse.DataBean.class);
            }

            if (null != mVaultData) {
                String noteTitle;
                String noteContent;
                boolean isNoteTitleSigned = bundle.getBoolean("vaultTitleEncrypted", false);
                boolean isNoteContentSigned = bundle.getBoolean("vaultBodyEncrypted", false);

                // decrypt the title of note if it is encrypted
                if (isNoteTitleSigned) {
                    noteTitle = mVaultData.getTitle();
                    mVaultData.setTitle(CommonUtils.decryptString(getContext(), noteTitle));
                    // The decrypted flag is stored on the entry itself, so whoever receives the
                    // posted entry can tell its title is no longer encrypted.
                    mVaultData.setNoteTitleDecrypted(true);
                }

                // decrypt the content of note if it is encrypted
                if (isNoteContentSigned) {
                    noteContent = mVaultData.getContent();
                    mVaultData.setContent(CommonUtils.decryptString(getContext(), noteContent));
                    mVaultData.setNoteContentDecrypted(true);
                }

                // The cleaned content replaces the stored one only when it is non-empty; otherwise
                // the content is kept as is.
                String content = VaultUtils.validateNoteContent(mVaultData.getContent());
                if (!TextUtils.isEmpty(content)) {
                    mVaultData.setContent(content);
                }

                String extra = mVaultData.getExtraNote();
                // Decryption of the extra note is attempted unconditionally; when it yields null
                // or empty, the stored text is kept.
                String decryptedExtra = CommonUtils.decryptString(getContext(), extra);
                String finalExtra = !TextUtils.isEmpty(decryptedExtra) ? decryptedExtra : extra;
                mVaultData.setExtraNote(finalExtra);

                mCategoryType = mVaultData.getCategory();
                mVaultTitleName = mVaultData.getTitle();
                mVaultExtraNote = mVaultData.getExtraNote();
                // Integer.parseInt throws NumberFormatException if the normalized color value is
                // not a plain integer.
                mVaultColorIndex = Integer.parseInt(getNormalizedColorIndex(mVaultData.getAttrColor()));
            }
        }
    }

    @Override
    protected void setUpCategoryView() {

        super.setUpCategoryView();

        // Hide the color of category
        if (null != mColorLayout) {
            // The color row is hidden on this screen, though the color index is still read in
            // initArguments.
            mColorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimation;
    }

    @Override
    public boolean setUpExitAnimation() {
        return mExitAnimation;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_vault_details_form;
    }

    @Override
    protected void setUpRowTitleAndHint() {

        super.setUpRowTitleAndHint();

        // Row 0's text field gets no cursor and cannot take focus, so tapping the title neither
        // shows a caret nor opens the keyboard.
        CustomEditText customEditText = (CustomEditText) $(mViewForm.get(0), R.id.content_pass_card);
        if (null != customEditText) {
            customEditText.setCursorVisible(false); // Don't show blinking cursor
            customEditText.setFocusable(false); // Don't pop up keyboard
        }
    }

    /**
     * Hides every empty row from index 1 on, and also hides the category's space view when the
     * first part of the form is entirely empty. Rows hidden here are not made visible again by any
     * code in this class.
     */
    private void hideEmptyFields() {

        // Size of the category's first part, with 100 as the fallback; with the fallback the space
        // view can only be hidden when a form has more than 100 rows.
        int hideFirstPartItemsNumber = mFirstPartItemsSizeArray.getInteger(mCategoryType, 100);

        int disappearItems = 0;
        for (int i = 1; i < mFieldCount; i++) {
            if (isEmptyField(i)) {

                mViewForm.get(i).setVisibility(View.GONE);
                disappearItems++;

                // Hide the space view when every item of the first part is empty.
                if (i == hideFirstPartItemsNumber && (disappearItems == hideFirstPartItemsNumber)) {
                    if (null != mSpaceViews.get(mCategoryType)) {
                        mSpaceViews.get(mCategoryType).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                backToLastPage();
                break;
            case R.id.btn_edit:
                // Cleared before posting so that the next setUpExitAnimation call returns false
                // for the exit that follows the edit.
                mExitAnimation = false; // Prevent exiting with animation.
                // The posted entry carries the title and content as left by initArguments,
                // decrypted when those flags were set.
                EventBus.getDefault().post(new SNEvent(8199, mVaultData));
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_VaultDetails");
        ActiveUserTracker.sendActiveUserEvent(getActivity(), "Securenote");
        FcmAnalytics.logScreenView(getActivity(), "VaultDetail");

        // The promotion event below is logged every time this condition holds, including resumes
        // where showAppRating does nothing because the dialog already exists.
        if (!PassCardHelper.getInstance(getActivity()).isTipsSurveyShown() && VaultHelper.getInstance(getActivity()).isRequestRating()) {
            showAppRating();
            UBMTracker.getInstance(getContext()).recordPromotiomEvemt("AndroidScreen_VaultDetails", UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING, UBMProperty.promotionAction.SHOWN);
        }
    }

    /**
     * Lets the host set whether the next exit animates; setUpExitAnimation returns this value.
     */
    public void setExitAnimation(boolean exitAnimation) {
        mExitAnimation = exitAnimation;
    }

    /**
     * Reloads another entry into the existing views without rebuilding the copy and reveal button
     * maps or their listeners. The bundle is kept first so that a later init uses it too.
     */
    public void updateFields(Bundle bundle) {

        mCurrentArguments = bundle;

        initArguments(bundle);
        setUpCategoryView();
        setUpRowTitleAndHint();
        setUpDetailsViewFields();

        // Fill and hide run in the same order as in setUpView, for the same reason.
        fillOutForm();

        hideEmptyFields();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class OnCopyClickListener implements View.OnClickListener {

        private final int mPosition;

        OnCopyClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {

            // The row's title text is used as the label and the view's current text as the value,
            // so the copied text is exactly what the row holds.
            String name = mRowTitleArray[mPosition];
            String value = mTextViews.get(mPosition).getText().toString();

            String toastString = VaultUtils.copyItemAndGetToastMsg(getActivity(), name, value);

            showToast(toastString);
        }
    }

    /**
     * Flips one password row between masked and revealed, keeping the state per row in the shared
     * mToggles map.
     */
    private class OnVisibleClickListener implements View.OnClickListener {

        private final int mPosition;

        OnVisibleClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            boolean toggle = mToggles.get(mPosition);

            CustomEditText customTextView = (CustomEditText) mTextViews.get(mPosition);
            int inputType;
            // Starting from false, the first tap applies code 20 and the disabled eye icon and
            // stores true. The second tap applies code 2 and the normal icon, matching the masked
            // state set in setUpView.
            if (!toggle) {
                inputType = 20;
            } else {
                inputType = 2;
            }

            customTextView.setInputType(PassCardUtils.inputType(inputType));
            customTextView.setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(mPosition).setImageResource(toggle ? R.drawable.btn_list_tool_eye_normal : R.drawable.btn_list_tool_eye_disabled);

            mToggles.put(mPosition, !toggle);
        }
    }

    /**
     * Shows the dialog only the first time per fragment instance; once mAppRatingDialog is set,
     * later calls skip both creation and show.
     */
    private void showAppRating() {
        if (null == mAppRatingDialog) {
            PromotionHelper dialogHelper = PromotionHelper.getInstance(getActivity());
            mAppRatingDialog = dialogHelper.getAppRatingDialog(getActivity(), "AndroidScreen_VaultDetails");
            mAppRatingDialog.show();
        }
    }
}

/*
 * Edits one existing vault entry and sends the changes or a delete to the server. init reads a
 * Gson-encoded entry from the "editVault" argument and copies its category, title, extra note and
 * color into fields. setUpView builds the form, and fillOutForm parses the entry's JSON content
 * into numbered rows for that category. Save merges the form payload into the held entry and
 * starts EditVaultTask; Delete asks for confirmation, then starts DeleteVaultTask. Both results
 * return as RetrofitHttpEvent on EventBus, which init registers for and onDestroy unregisters
 * from.
 */
package com.pelsavio.directpass.fragment.vault;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.DeleteVaultTask;
import com.pelsavio.directpass.RetrofitTask.EditVaultTask;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class EditVaultFragment extends BaseVaultFragment implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(EditVaultFragment.class), "[Vault][Edit] ");
    /**
     * The entry being edited, deserialized in init. convertToVaultDataBean writes the form values
     * into this same object and returns it as the save payload, so its ID and other fields travel
     * with the edit.
     */
    private VaultResponse.DataBean mVaultData;

    /**
     * Kept as a field so onClick can dismiss the dialog when its confirm or cancel button reaches
     * this fragment.
     */
    private CustomDialog mDlgOptDeleteNote;

    /**
     * Returns null when the payload is null, its category is not supported, or no entry was
     * loaded; the Save branch of onClick then sends nothing and shows no message.
     */
    private VaultResponse.DataBean convertToVaultDataBean(VaultPayload payload) {
        if (payload == null || !isSupportedVaultCategory(payload.getCategory())) {
            Log.warn("payloadToDataBean(payload): payload type is not supported");
            return null;
        }

        // The held entry is changed in place, not copied, so the new title, content, attr and
        // extra note stay on mVaultData even if the edit request later fails.
        VaultResponse.DataBean editData = mVaultData;
        if (editData == null) {
            Log.warn("payloadToDataBean(payload): payload type is not supported");
            return null;
        }

        String title = payload.getTitle();
        String content = payload.getContent();
        String attr = payload.getAttr();
        String extraNote = payload.getExtraNote();
        editData.setTitle(title);
        editData.setAttr(attr);
        editData.setContent(content);
        editData.setExtraNote(extraNote);

        return editData;
    }

    /**
     * Row 0 is the title, filled by fillOutForm; rows 1 to 11 hold the bank fields and row 12
     * holds the extra note. optString yields an empty string for a missing key, so an absent field
     * shows an empty row rather than failing.
     */
    private void fillOutBankAccount(JSONObject json) {
        String accountNumber = json.optString("account_number");
        String accountName = json.optString("account_name");
        String accountType = json.optString("account_type");
        String SWIFTCode = json.optString("swift_code");
        String IBANCode = json.optString("iban_code");
        String bankBranch = json.optString("branch_name");
        String location = json.optString("branch_address");
        String branchCode = json.optString("branch_code");
        String branchTelephoneNumber = json.optString("branch_phone_number");
        String pinCode = json.optString("pin_code");
        String website = json.optString("website");

        setFieldValue(1, accountNumber);
        setFieldValue(2, accountName);
        setFieldValue(3, accountType);
        setFieldValue(4, pinCode);
        // The eye icon for the PIN row is enabled only when a PIN exists; an empty PIN leaves
        // nothing to reveal.
        changeEyeIconState(4, !TextUtils.isEmpty(pinCode));
        setFieldValue(5, SWIFTCode);
        setFieldValue(6, IBANCode);
        setFieldValue(7, bankBranch);
        setFieldValue(8, location);
        setFieldValue(9, branchCode);
        setFieldValue(10, branchTelephoneNumber);
        setFieldValue(11, website);
        // The extra note comes from the entry's own extraNote field set in init, not from the JSON
        // content, and is passed with the extra true flag.
        setFieldValue(12, mVaultExtraNote, true);
    }

    private void fillOutContacts(JSONObject json) {
        String localPhoneNumber = json.optString("phone_number");
        String emailAddress = json.optString("email_address");
        String nickname = json.optString("nickname");
        String companyName = json.optString("company_name");
        String mobilePhoneNumber = json.optString("mobile_phone_number");
        String emailAddress2 = json.optString("mobile_email_address");
        String address = json.optString("address");
        String website = json.optString("website");
        // optLong yields 0 when "birthday" is missing. The third argument to setFieldDateTimeValue
        // below is 2, the same number as this category's case in fillOutForm.
        long birthday = json.optLong("birthday");


        setFieldValue(1, nickname);
        setFieldValue(2, companyName);
        setFieldValue(3, localPhoneNumber);
        setFieldValue(4, mobilePhoneNumber);
        setFieldDateTimeValue(5, birthday, 2);
        setFieldValue(6, emailAddress);
        setFieldValue(7, emailAddress2);
        setFieldValue(8, address);
        setFieldValue(9, website);
        setFieldValue(10, mVaultExtraNote, true);
    }

    private void fillOutCreditCard(JSONObject json) {
        String cardType = json.optString("card_type");
        String cardNumber = json.optString("card_number");
        String securityCode = json.optString("security_code");
        String nameOnCard = json.optString("name_on_card");
        String expirationDate = json.optString("expiration_date");
        String billingAddress = json.optString("billing_address");
        String websiteAddress = json.optString("website_address");

        // The JSON stores an internal card-type value, which is looked up in
        // mCreditCardTypeInternalValue. On a match, the row shows mCreditCardTypeUIItems at the
        // same index and its tag keeps the internal value. For example, a match at index 2 shows
        // UI item 2 with internal value 2 as the tag, so the two arrays must stay parallel.
        int cardTypeIndex = -1;
        for (int i = 0; i < mCreditCardTypeInternalValue.length; i++) {
            if (TextUtils.equals(cardType, mCreditCardTypeInternalValue[i])) {
                cardTypeIndex = i;
                break;
            }
        }
        // An empty or unknown card type leaves row 1 blank and sets no tag.
        if (cardTypeIndex == -1) {
            setFieldValue(1, "");
        } else {
            setFieldValue(1, mCreditCardTypeUIItems[cardTypeIndex]);
            setFieldTagString(1, mCreditCardTypeInternalValue[cardTypeIndex]);
        }
        setFieldValue(2, cardNumber);
        setFieldValue(3, securityCode);
        changeEyeIconState(3, !TextUtils.isEmpty(securityCode));
        setFieldValue(4, nameOnCard);
        setFieldValue(5, expirationDate);
        setFieldValue(6, billingAddress);
        setFieldValue(7, websiteAddress);
        setFieldValue(8, mVaultExtraNote, true);
    }

    /**
     * Does nothing until init has loaded an entry.
     */
    private void fillOutForm() {
        if (mVaultData == null) return;

        setFieldValue(0, mVaultTitleName);

        final String vaultContent = mVaultData.getContent();
        try {
            // If the content is not valid JSON, the exception is caught and printed, so only the
            // title row is filled.
            JSONObject json = new JSONObject(vaultContent);

            // Each case number picks the fill method of the same category. Any other category,
            // including -1, fills only the title.
            switch (mCategoryType) {
                case 2:
                    fillOutContacts(json);
                    break;
                case 1:
                    fillOutBankAccount(json);
                    break;
                case 6:
                    fillOutMembershipCard(json);
                    break;
                case 3:
                    fillOutCreditCard(json);
                    break;
                case 4:
                    fillOutPassport(json);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dates are read as longs (0 when missing) and shown in rows 3 and 4. The password and PIN
     * rows enable their eye icons only when non-empty.
     */
    private void fillOutMembershipCard(JSONObject json) {
        final String memId = json.optString("membership_id");
        final String memName= json.optString("holder_name");
        final String password = json.optString("password");
        final String pinCode = json.optString("pin_code");
        final String telephone = json.optString("phone_number");
        final String email = json.optString("email_address");
        final String website = json.optString("website");

        long startDate = json.optLong("start_date");
        long expirationDate = json.optLong("expiration_date");

        setFieldValue(1, memId);
        setFieldValue(2, memName);
        setFieldDateTimeValue(3, startDate, 6);
        setFieldDateTimeValue(4, expirationDate, 6);
        setFieldValue(5, password);
        changeEyeIconState(5, !TextUtils.isEmpty(password));
        setFieldValue(6, pinCode);
        changeEyeIconState(6, !TextUtils.isEmpty(pinCode));
        setFieldValue(7, telephone);
        setFieldValue(8, email);
        setFieldValue(9, website);
        setFieldValue(10, mVaultExtraNote, true);
    }

    /**
     * The "authority" key fills row 7. The three dates default to 0 when missing and use the same
     * third argument, 4, which matches the passport case number.
     */
    private void fillOutPassport(JSONObject json) {
        String passportName = json.optString("holder_name");
        String passportNumber = json.optString("passport_number");
        String nationality = json.optString("nationality");
        String issuingCountry = json.optString("authority");
        long expirationDate = json.optLong("expiration_date");
        long issuedDate = json.optLong("issue_date");
        long birthday = json.optLong("birthday");


        setFieldValue(1, passportName);
        setFieldValue(2, passportNumber);
        setFieldDateTimeValue(3, issuedDate, 4);
        setFieldDateTimeValue(4, expirationDate, 4);
        setFieldValue(5, nationality);
        setFieldDateTimeValue(6, birthday, 4);
        setFieldValue(7, issuingCountry);
        setFieldValue(8, mVaultExtraNote, true);
    }

    /**
     * The literal title stays in use for any category without a case below; categories 1, 2, 3, 4
     * and 6 use localized messages.
     */
    private void optDeleteNote() {
        String title = "Delete this Other Note?";

        switch(mCategoryType) {
            case 6:
                title = getContext().getString(R.string.vault_msg_delete_membership_card);
                break;
            case 2:
                title = getContext().getString(R.string.vault_msg_delete_contact);
                break;
            case 1:
                title = getContext().getString(R.string.vault_msg_delete_bank_account);
                break;
            case 3:
                title = getContext().getString(R.string.vault_msg_delete_credit_card);
                break;
            case 4:
                title = getContext().getString(R.string.vault_msg_delete_passport);
                break;
            default:
        }

        // Both buttons use this fragment as their listener, so the confirm and cancel clicks land
        // in onClick's btn_dialog_confirm and btn_dialog_cancel cases.
        mDlgOptDeleteNote = new CustomDialog.Builder(getContext())
                .setMessageTop(title)
                .setMessageTopTextSize(18)
                .setMessageTopTextColor(Color.argb(255, 22, 22, 22))
                .setMessageTopGravity(Gravity.CENTER)
                .setPositiveButton(getContext().getString(R.string.common_delete), this)
                .setNegativeButton(getContext().getString(R.string.common_cancel), this)
                .setMessageContentDesc("txt_edit_note_delete_message")
                .setPositiveButtonContentDesc("btn_edit_note_delete_confirm")
                .setNegativeButtonContentDesc("btn_edit_note_delete_cancel")
                .build();

        mDlgOptDeleteNote.show();
    }

    /**
     * Registering here, before any task is started, lets onHttpEvent receive the edit and delete
     * results.
     */
    @Override public void init() {
        super.init();

        EventBus.getDefault().register(this);

        if(getArguments() != null) {
            // A missing or empty argument leaves mVaultData null, so the category and title fields
            // are not set and fillOutForm fills nothing.
            String data = getArguments().getString("editVault", "");
            if(!TextUtils.isEmpty(data)) {
                mVaultData = new Gson().fromJson(data, VaultResponse.DataBean.class);
            }
            // Enter animation defaults to on when the argument omits it; setUpEnterAnimation
            // returns this value.
            mEnterAnimation = getArguments().getBoolean("enterAnimation", true);
            if(mVaultData != null) {
                mCategoryType = mVaultData.getCategory();
                mVaultTitleName = mVaultData.getTitle();
                mVaultExtraNote = mVaultData.getExtraNote();
                String idx = getNormalizedColorIndex(mVaultData.getAttrColor());
                mVaultColorIndex = Integer.parseInt(idx);
            }
        }
    }

    /**
     * Fades the root view in using the activity's animation resource.
     */
    @Override public void loadEnterAnimation() {
        Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_in);
        mRootView.startAnimation(animationFadeIn);
    }

    @Override
    public void loadExitAnimation() {
        Animation animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_out);
        mRootView.startAnimation(animationFadeOut);
    }

    /**
     * Hides the keyboard first, whatever was clicked, so it does not stay over the dialog or the
     * previous page.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();

        switch (v.getId()) {
            case R.id.btn_dialog_confirm:
                Log.debug("[Delete] clicked!");
                // The delete runs asynchronously with the account session and the entry's ID. The
                // dialog closes at once, and the outcome arrives later in onHttpEvent.
                new DeleteVaultTask(getContext(), Boolean.FALSE, AccountStatusHelper.getCISession(getActivity()), mVaultData.getID()).executeAsync();
                mDlgOptDeleteNote.dismiss();
                break;

            case R.id.btn_dialog_cancel:
                Log.debug("[Cancel] clicked!");
                mDlgOptDeleteNote.dismiss();
                break;

            case R.id.btn_save:
                // When the trial has expired, Save only shows the purchase bar and sends nothing.
                if (AccountStatusHelper.isTrialExpired(mActivity)) {
                    showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                    break;
                }

                VaultResponse.DataBean payload = convertToVaultDataBean(getVaultPayload());
                if (payload != null) {
                    new EditVaultTask(getContext(), Boolean.FALSE,
                            AccountStatusHelper.getCISession(getActivity()),
                            payload.getID(), payload).executeAsync();
                }
                break;

            case R.id.btn_cancel:
                // Cancel leaves by posting an SNEvent instead of calling backToLastPage directly.
                EventBus.getDefault().post(new SNEvent(8193));
                break;

            case R.id.btn_delete:
                optDeleteNote();
                break;

            default:
                // Any other id is handed to color selection, which covers the color picker, drawer
                // handle, layout and color balls registered in setUpEvent.
                handleVaultColorSelection(v.getId());
                break;
        }
    }

    /**
     * Pairs with the register call in init so a destroyed fragment stops receiving HTTP results.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the code below can show toasts and change pages directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttpEvent(RetrofitHttpEvent httpEvent) {
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(httpEvent.what) + " desc: " + httpEvent.description);

        switch (httpEvent.what) {
            // Edit succeeded, as the log text shows. The returned entry is marked as not decrypted
            // for title and content before it is passed on.
            case 1330:
                Log.debug("TOWER_EDIT_VAULT_SUCC");
                final VaultResponse.DataBean data = (VaultResponse.DataBean)httpEvent.obj;
                data.setNoteTitleDecrypted(false);
                data.setNoteContentDecrypted(false);
                // Exit animation is turned off before leaving the page after a successful save.
                mExitAnimation = false;

                backToLastPage();
                // The updated entry goes out on EventBus, to VaultHelper and to the tracker, which
                // is labeled with the category's SNCategory name.
                EventBus.getDefault().post(new SNEvent(8197, data));
                VaultHelper.postVaultState(getActivity(), 7003, mCategoryType, data);
                UBMTracker.getInstance(getActivity()).recordActionEvent("EditVault",
                        UBMProperty.actionSource.APP, SNCategory.valueOf(mCategoryType).name());
                break;
            // Edit failed. The raw log text is shown as a toast and the page still closes, so the
            // unsaved form values are lost from view.
            case 1331:
                Log.debug("TOWER_EDIT_VAULT_FAIL");
                Toast.makeText(getActivity(), "TOWER_EDIT_VAULT_FAIL", Toast.LENGTH_LONG).show();
                backToLastPage();
                break;
            case 1340:
                Log.debug("TOWER_DELETE_VAULT_SUCC");
                backToLastPage();
                // After a delete, the null-data SNEvent is posted 300 ms later, on the Handler of
                // the current (main) thread, instead of at once as in the edit case.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SNEvent(8197, null));
                    }
                }, 300L);
                VaultHelper.postVaultState(getActivity(), 7002, mCategoryType, null);
                UBMTracker.getInstance(getActivity()).recordActionEvent("DeleteVault",
                        UBMProperty.actionSource.APP, SNCategory.valueOf(mCategoryType).name());
                break;
            // A failed delete also shows its raw log text and closes the page.
            case 1341:
                Log.debug("TOWER_DELETE_VAULT_FAIL");
                Toast.makeText(getActivity(), "TOWER_DELETE_VAULT_FAIL", Toast.LENGTH_LONG).show();
                backToLastPage();
                break;
        }
    }

    @Override public void onResume() {
        super.onResume();
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_VaultEdit");
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        // These labels are the names that automation lookups use for the title and the three
        // buttons.
        Automation.setContentDescription($(R.id.save_cancel_actionbar_title), "txt_edit_note");
        Automation.setContentDescription(mCancelButton, "btn_add_note_cancel");
        Automation.setContentDescription(mSaveButton, "btn_add_note_save");
        Automation.setContentDescription(mDeleteButton, "btn_edit_note_delete");
    }

    @Override
    public void setUpAdapter() { }

    /**
     * Every row, including the title in row 0, gets a text watcher built with the category and row
     * index. The eye-icon loops start at 1 because row 0 has no eye icon.
     */
    @Override
    public void setUpEvent() {
        for (int i = 0; i < mFieldCount; i++) {
            mEditViews.get(i).addTextChangedListener(new EditListener(mCategoryType, i));
        }
        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mColorPicker.setOnClickListener(this);
        mColorDrawerHandle.setOnClickListener(this);
        mColorLayout.setOnClickListener(this);
        for (int i = 0; i < mColorBallViews.size(); i++) {
            mColorBallViews.get(i).setOnClickListener(this);
        }
        for (int i = 1; i < mFieldCount; i++) {
            mEyeIconViews.get(i).setOnClickListener(new OnViewPasswordClickListener(i));
        }
        // On an expired trial, Save and every edit view are switched off. Clicks on them and on
        // the eye icons open the purchase bar instead; because a view keeps only one click
        // listener, these replace the password listeners set above.
        if (mIsTrialExpired) {
            BaseFragment.off(mSaveButton);
            for (int i = 0; i < mEditViews.size(); i++) {
                BaseFragment.off(mEditViews.get(i));
                mEditViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                    }
                });
            }
            for (int i = 1; i < mFieldCount; i++) {
                mEyeIconViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                    }
                });
            }
        }
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);

        //Action bar title
        TextView titleView = (TextView) $(R.id.save_cancel_actionbar_title);
        if(titleView != null) titleView.setText(R.string.vault_title_edit_fragment);

        if($(R.id.vault_delete_layout) != null) $(R.id.vault_delete_layout).setVisibility(View.VISIBLE);

        setUpCategoryView();
        setUpRowTitleAndHint();
        setUpEditText();
        setupPasswordViewerButtons();
        fillOutForm();
        // A category of -1 means no usable entry was loaded, so the fragment leaves at once
        // through the Cancel path.
        if (mCategoryType == -1) {
            mCancelButton.performClick();
        }
        // Grays out rows 0 to 12, thirteen in all, which requires mViewForm to hold at least
        // thirteen entries whatever the category.
        if (mIsTrialExpired) {
            BaseFragment.grayOut(mViewForm.get(0));
            BaseFragment.grayOut(mViewForm.get(1));
            BaseFragment.grayOut(mViewForm.get(2));
            BaseFragment.grayOut(mViewForm.get(3));
            BaseFragment.grayOut(mViewForm.get(4));
            BaseFragment.grayOut(mViewForm.get(5));
            BaseFragment.grayOut(mViewForm.get(6));
            BaseFragment.grayOut(mViewForm.get(7));
            BaseFragment.grayOut(mViewForm.get(8));
            BaseFragment.grayOut(mViewForm.get(9));
            BaseFragment.grayOut(mViewForm.get(10));
            BaseFragment.grayOut(mViewForm.get(11));
            BaseFragment.grayOut(mViewForm.get(12));
        }
    }

    @Override public int setUpLayout() {
        return R.layout.fragment_vault_form;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return mEnterAnimation;
    }

    /**
     * Always reports true; the success path in onHttpEvent sets mExitAnimation to false instead.
     */
    @Override
    public boolean setUpExitAnimation() {
        return true;
    }
}

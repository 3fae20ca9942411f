/*
 * Edits an existing pass card. The base class builds the form, showPassCard fills it from a
 * PasswordItem, and onClick routes save, delete, folder picking, password generation and
 * extra-field actions to the presenter or to dialogs. The nested Builder normalizes the website,
 * derives a domain and a display name, and packs them into the fragment's arguments. The fragment
 * registers on the default EventBus in init and unregisters in onDestroy; events bring
 * duplicate-account errors, generated passwords and folder results. mItem keeps the stored values
 * of password fields 2 to 4, while the arguments carry newly typed extra passwords across onStop
 * so showPassCard can restore them.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.FirstDataActivity;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.dialog.PasswordGeneratorDialog;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.SearchPasswordHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.ParamChecker;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CustomEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

/**
 * Acts as the form view for the add/edit presenter contract and as the listener for the folder
 * picker. Clicks from the form and from its delete dialog all arrive in onClick.
 */
public class EditPasswordTypeFragment extends BasePasswordFragment implements View.OnClickListener, AddNEditPasswordContract.View, PassCardFolderFragment.OnPassCardFolderListener {

    /**
     * Every debug line from this screen carries the "[Edit][Passcard] " prefix.
     */
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(EditPasswordTypeFragment.class), "[Edit][Passcard] ");

    /**
     * Once any folder update reports edited, this stays true for the fragment's lifetime. The
     * three-argument enableSaveButtonView uses it to decide whether an otherwise enabled save
     * button really turns on.
     */
    protected boolean mFolderEdited = false;

    /**
     * Bound in setUpView and given this fragment as its click listener in setUpEvent, which must
     * run after setUpView or this is still null.
     */
    private Button mDeleteButton;

    /**
     * The card as last shown by showPassCard, holding the stored values of extra passwords 2 to 4.
     * editPasswordItem re-sends those values when a row is shown again, and onStop compares the
     * typed text against them.
     */
    private PasswordItem mItem;

    /**
     * A folder chosen while the fragment was not added; onResume applies it once and clears it.
     */
    private FolderItem mSelectedFolderItem;

    //anim
    private int mExitAnimation = R.anim.trans_fade_out;

    public EditPasswordTypeFragment() {
        // Required empty public constructor
    }

    /**
     * True only when display name, account and first password (edit views 0, 1 and 2) are all
     * non-empty. A missing view counts as an empty field, so save stays untouched rather than
     * failing.
     */
    private boolean allNecessaryFieldsReady() {
        CustomEditText displayNameEditText = (CustomEditText) mEditViews.get(0);
        String displayName = displayNameEditText != null ? displayNameEditText.getText().toString() : "";
        CustomEditText accountEditText = (CustomEditText) mEditViews.get(1);
        String account = accountEditText != null ? accountEditText.getText().toString() : "";
        CustomEditText passwordEditText = (CustomEditText) mEditViews.get(2);
        String password = passwordEditText != null ? passwordEditText.getText().toString() : "";
        return !TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }

    /**
     * Only acts when the trial has expired. BaseFragment.off is applied to every input, visibility
     * toggle, remove icon and helper link. BaseFragment.on is applied to the cancel button and
     * delete layout, and grayOut to save, so the user can still leave or delete but not edit.
     */
    private void refreshTrialUI() {
        if (mIsTrialExpired) {
            BaseFragment.off(mDisplayNameItemView);
            BaseFragment.off(accountItemView);
            BaseFragment.off(mStrengthViews.get(2));
            BaseFragment.off($(mPasswordItemView, R.id.title_pass_card));
            BaseFragment.off(mViewAddNewPassword);
            BaseFragment.off(mtvSearchWebsiteUrl);
            BaseFragment.off(mFolderItemView);
            BaseFragment.off(mMemoItemView);
            BaseFragment.on(mCancelButton);
            BaseFragment.on(mDeleteLayout);
            BaseFragment.grayOut(mSaveButton);
            // Only the first password's visibility toggle at index 2 is in this group; extra
            // fields 3 to 5 follow below with their toggles and remove icons.
            BaseFragment.off(mVisibleViews.get(2));

            BaseFragment.off(mVisibleViews.get(3));
            BaseFragment.off(mVisibleViews.get(4));
            BaseFragment.off(mVisibleViews.get(5));

            BaseFragment.off(mtvGeneratePassword);
            BaseFragment.off(mRemoveFieldImages.get(3));
            BaseFragment.off(mRemoveFieldImages.get(4));
            BaseFragment.off(mRemoveFieldImages.get(5));

            BaseFragment.off(mAccountView);
            BaseFragment.off(mEditViews.get(0));
            BaseFragment.off(mEditViews.get(1));
            BaseFragment.off(mEditViews.get(2));
            BaseFragment.off(mEditViews.get(3));
            BaseFragment.off(mEditViews.get(4));
            BaseFragment.off(mEditViews.get(5));
            BaseFragment.off(mEditViews.get(6));
            BaseFragment.off(mEditViews.get(7));
        }
    }

    /**
     * Tags the dialog "tag_delete" and passes this fragment as both button listeners. The
     * btn_dialog_confirm case in onClick reads that tag to know the confirm button belongs to a
     * delete.
     */
    private void showDeleteDialog() {
        mCustomDialog = new CustomDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_delete_passcard_title))
                .setPositiveButton(getString(R.string.common_delete), this)
                .setNegativeButton(getString(R.string.common_cancel), this)
                .build();
        mCustomDialog.setTag("tag_delete");
        mCustomDialog.show();
    }

    @Override
    protected void editPasswordItem(boolean visible, int position) {
        // Positions 3, 4 and 5 map to extra password rows 2, 3 and 4 and to mItem.value2 to
        // value4. When a row is shown again, its stored value goes to the presenter; when hidden,
        // an empty string is sent instead. Any other position does nothing.
        switch (position) {
            case 3:
                mPasswordItemView2.setVisibility(visible ? View.VISIBLE : View.GONE);
                mPresenter.editPassword(BaseCreator.getPassCardID(), position, visible, visible ? mItem.value2 : "");
                break;
            case 4:
                mPasswordItemView3.setVisibility(visible ? View.VISIBLE : View.GONE);
                mPresenter.editPassword(BaseCreator.getPassCardID(), position, visible, visible ? mItem.value3 : "");
                break;
            case 5:
                mPasswordItemView4.setVisibility(visible ? View.VISIBLE : View.GONE);
                mPresenter.editPassword(BaseCreator.getPassCardID(), position, visible, visible ? mItem.value4 : "");
                break;
            default:
                break;
        }
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled) {
        Log.debug("isEnabled: " + isEnabled);
        if (mSaveButton != null) {
            mSaveButton.setEnabled(isEnabled);
            mSaveButton.setTextColor(getColor(isEnabled ? R.color.red : R.color.gray));
        }
    }

    @Override
    public void init() {
        // Registration must come after super.init and is undone in onDestroy. The subscriber
        // method is onEvent, delivered on the main thread.
        super.init();
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_in);
        mRootView.startAnimation(animation);
    }

    @Override
    public void loadExitAnimation() {
        Animation animation = AnimationUtils.loadAnimation(mActivity, mExitAnimation);
        mRootView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any branch, including the trial-blocked ones that return
        // early.
        hideKeyboard();
        // Check Trial Status
        if (AccountStatusHelper.isTrialExpired(mActivity) &&
                (v.getId() == R.id.btn_save ||
                        v.getId() == R.id.item_folder ||
                        v.getId() == R.id.tv_generate_password ||
                        v.getId() == R.id.add_new_password_field ||
                        v.getId() == R.id.tv_search_website_url)) {
            // For an expired trial, save, folder, generator, add-field and URL-search clicks only
            // show the purchase bar. Cancel, delete and the dialog buttons still pass through.
            showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                tc("passcard_detail", "cancel");
                // Back is forwarded only to the three known host activity types; any other host,
                // or a detached fragment, leaves the screen open.
                if (getActivity() == null) return;
                if (getActivity() instanceof IDSafeBrowser) {
                    ((IDSafeBrowser) getActivity()).onBackPressed();
                } else if (getActivity() instanceof FirstDataActivity) {
                    ((FirstDataActivity) getActivity()).onBackPressed();
                } else if (getActivity() instanceof IDSafeMainConsoleWebView) {
                    ((IDSafeMainConsoleWebView) getActivity()).onBackPressed();
                }
                break;
            case R.id.btn_save:
                tc("passcard_detail", "update_passcard");
                // analytics
                Bundle params = new Bundle();
                params.putString("origin", "PasscardDetailPage");
                FcmAnalytics.logEvent("click_save_passcard", params);
                // The force-sync flag is set before the presenter edit is issued, so the next
                // password list reload fetches fresh data whatever the result.
                PasswordHelper.getInstance(getContext()).doForceSyncPasswordsOnNextReload();
                mPresenter.editPassCard(BaseCreator.getPassCardID());
                sendGAEvent();
                break;
            case R.id.btn_delete:
                tc("passcard_detail", "delete_passcard");
                showDeleteDialog();
                break;
            // The delete dialog's buttons come back here because showDeleteDialog passed this
            // fragment as their listener.
            case R.id.btn_dialog_confirm:
                switch (mCustomDialog.getTag()) {
                    case "tag_delete":

                        PasswordItem item = mItem;
                        if (item != null) {
                            String password = item.value;
                            String domain = item.domain;

                            // The leak analytics before deletion follow one of two paths. When the
                            // card was opened from an email leak (builder flag
                            // "arg_type_email_leaked"), email_leakage_clear is logged. Otherwise
                            // passcard_leakage_clear is logged only if the password is on the
                            // compromised list. Both record the old strength and a new strength of
                            // 0, since the password is going away.
                            boolean fromEmailLeaked = false;
                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                fromEmailLeaked = bundle.getBoolean("arg_type_email_leaked");
                                if (fromEmailLeaked) {
                                    int strengthOld = ParamChecker.getPinStrength(password);
                                    Bundle params1 = new Bundle();
                                    params1.putString("domain", domain);
                                    params1.putString("strength_old", String.valueOf(strengthOld));
                                    params1.putString("strength_new", String.valueOf(0));
                                    FcmAnalytics.logEvent("email_leakage_clear", params1);
                                }
                            }
                            if (!fromEmailLeaked) {
                                // analytics
                                SearchPasswordHelper searchPasswordHelper = SearchPasswordHelper.getInstance(getContext());
                                boolean passwordCompromized = searchPasswordHelper.isPasswordInCompromizedList(password);
                                if (passwordCompromized) {
                                    int strengthOld = ParamChecker.getPinStrength(password);
                                    Bundle params1 = new Bundle();
                                    params1.putString("domain", domain);
                                    params1.putString("strength_old", String.valueOf(strengthOld));
                                    params1.putString("strength_new", String.valueOf(0));
                                    FcmAnalytics.logEvent("passcard_leakage_clear", params1);
                                }
                            }
                        }

                        // The dialog is dismissed before the delete request. After this case the
                        // code runs on into the cancel case, which dismisses again and hides the
                        // keyboard.
                        mCustomDialog.dismiss();
                        mPresenter.deletePassCard(BaseCreator.getPassCardID());

                        UBMTracker.getInstance(getActivity()).recordActionEvent("DeletePasscard",
                                UBMProperty.actionSource.APP, "");
                        break;
                    default:
                        break;
                }
                // falls through to dismiss the dialog and hide the keyboard
            case R.id.btn_dialog_cancel:
                mCustomDialog.dismiss();
                // Hides the keyboard after a 100 ms delay.
                postDelayToHideKeyboard(100);
                break;
            case R.id.tv_generate_password:

                // analytics
                Bundle params2 = new Bundle();
                params2.putString("origin", "PasscardDetailPage");
                FcmAnalytics.logEvent("open_password_generator", params2);
                // A new generator dialog is built on every click, labelled for this page. A chosen
                // password returns as a 3013 event, which fills password field index 2.
                PasswordGeneratorDialog dialog = new PasswordGeneratorDialog(
                        mActivity,
                        R.string.fragment_template_use_this_password,
                        "PasscardDetailPage");
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.add_new_password_field:
                // Add new empty password field
                addNewPasswordField();
                break;
            case R.id.item_folder:
                mPresenter.showFolders();
                break;
            case R.id.tv_search_website_url:
                checkWebsiteUrl(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("");
        // Both events are posted while this fragment is still registered, but onEvent's default
        // branch ignores these types. Unregistering last keeps the bus from holding the destroyed
        // fragment.
        EventBus.getDefault().post(new PassCardEvent(3025, null));
        EventBus.getDefault().post(new PassCardEvent(3002, Boolean.FALSE));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        // Each case reads the event's payload for its own type, so the cast must match what the
        // sender put there.
        switch (event.getType()) {
            case 3012:
                Log.debug("TYPE_ERROR_RESPONSE_DUPLICATE");
                // The flag is kept for the base class, alongside the duplicate-account toast.
                mIsDuplicatePassCard = true;
                showAccountDuplicateToast();
                break;
            case 3013:
                // A generated password replaces the first password field only when it is non-empty
                // and the password row exists. Extra fields 3 to 5 are never filled this way.
                String newPIN = (String) event.getTypeObject(event.getType());
                if (mPasswordItemView != null && !TextUtils.isEmpty(newPIN)) {
                    CustomEditText pinEditText = (CustomEditText) mEditViews.get(2);
                    if (pinEditText != null) {
                        pinEditText.setText(newPIN);
                    }
                }
                break;
            case 3015:
                // A null folder payload returns early. Type 3015 calls folderBack with false and
                // 3016 with true.
                if (event.getTypeObject(event.getType()) == null) return;
                folderBack(false, (FolderItem) event.getTypeObject(event.getType()));
                break;
            case 3016:
                if (event.getTypeObject(event.getType()) == null) return;
                folderBack(true, (FolderItem) event.getTypeObject(event.getType()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFolderSelected(FolderItem item) {
        // A folder picked while the fragment is detached, for example while the picker sits on
        // top, is kept in mSelectedFolderItem. Applying it then is put off until onResume.
        if (isAdded()) {
            folderBack(true, item);
        } else {
            mSelectedFolderItem = item;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a deferred folder choice once, then clears it so a later resume doesn't apply it
        // again.
        if (mSelectedFolderItem != null) {
            folderBack(true, mSelectedFolderItem);
            mSelectedFolderItem = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Extra passwords typed into fields whose stored value was empty are saved into the
        // arguments under new_password_2 to new_password_4. showPassCard later shows them in place
        // of the stored empties. Example: value2 is "" and the user typed "abc", so "abc" is
        // saved; a stored "x" edited to "y" is not saved.
        Bundle bundle = getArguments();
        if (mItem != null) {
            if (checkExistOfNewPassword(mItem.value2, mEditViews.get(3).getText().toString())) {
                bundle.putString("new_password_2", mEditViews.get(3).getText().toString());
            }
            if (checkExistOfNewPassword(mItem.value3, mEditViews.get(4).getText().toString())) {
                bundle.putString("new_password_3", mEditViews.get(4).getText().toString());
            }
            if (checkExistOfNewPassword(mItem.value4, mEditViews.get(5).getText().toString())) {
                bundle.putString("new_password_4", mEditViews.get(5).getText().toString());
            }
        }
    }

    @Override
    public void setContentDescription() {
        // Each view gets a fixed content-description id for UI automation; the ids must stay
        // stable for automated tests that find views by them.
        Automation.setContentDescription(mCancelButton, "btn_Edit_Password_bar_cancel");
        Automation.setContentDescription(mActionBarTitle, "txt_Edit_Password_bar_Sitle");
        Automation.setContentDescription(mSaveButton, "btn_Edit_Password_bar_Save");
        Automation.setContentDescription(mDomainImage, "img_Edit_Password_Password_icon");
        Automation.setContentDescription(mEditViews.get(0), "txt_Edit_Password_Name");
        Automation.setContentDescription(accountItemView, R.id.title_pass_card, "txt_Edit_Password_Account_name_title");
        Automation.setContentDescription(accountItemView, R.id.content_pass_card_text, "input_Edit_Password_Account_name");
        Automation.setContentDescription(mPasswordItemView, R.id.title_pass_card, "txt_Edit_Password_Password_title");
        Automation.setContentDescription(mEditViews.get(2), "input_Edit_Password_Password");
        Automation.setContentDescription(mEditViews.get(3), "input_Edit_Password_Password2");
        Automation.setContentDescription(mEditViews.get(4), "input_Edit_Password_Password3");
        Automation.setContentDescription(mEditViews.get(5), "input_Edit_Password_Password4");
        Automation.setContentDescription(mStrengthViews.get(2), "img_Edit_Password_Password_strength");
        Automation.setContentDescription(mStrengthViews.get(3), "img_Edit_Password_Password_strength2");
        Automation.setContentDescription(mStrengthViews.get(4), "img_Edit_Password_Password_strength3");
        Automation.setContentDescription(mStrengthViews.get(5), "img_Edit_Password_Password_strength4");
        Automation.setContentDescription(mtvGeneratePassword, "btn_Edit_Password_Generate_new_password");
        Automation.setContentDescription(mVisibleViews.get(2), "btn_Edit_Password_Show_password");
        Automation.setContentDescription(mVisibleViews.get(3), "btn_Edit_Password_Show_password2");
        Automation.setContentDescription(mVisibleViews.get(4), "btn_Edit_Password_Show_password3");
        Automation.setContentDescription(mVisibleViews.get(5), "btn_Edit_Password_Show_password4");
        Automation.setContentDescription(mRootView, R.id.tv_add_new_password, "btn_Edit_Password_Add_new_password");
        Automation.setContentDescription(mRemoveFieldImages.get(3), "btn_Edit_Password_Remove_password2");
        Automation.setContentDescription(mRemoveFieldImages.get(4), "btn_Edit_Password_Remove_password3");
        Automation.setContentDescription(mRemoveFieldImages.get(5), "btn_Edit_Password_Remove_password4");
        Automation.setContentDescription(mWebsiteItemView, R.id.title_pass_card, "txt_Edit_Password_Website_title");
        Automation.setContentDescription(mEditViews.get(6), "input_Edit_Password_Website");
        Automation.setContentDescription(mtvSearchWebsiteUrl, "btn_Edit_Password_URL_hint");
        Automation.setContentDescription(mFolderItemView, R.id.title_pass_card, "txt_Edit_Password_Folder_title");
        Automation.setContentDescription(mFolderView, "txt_Edit_Password_Folder_value");
        Automation.setContentDescription(mRootView, R.id.image_into, "btn_Edit_Password_Folder_selector");
        Automation.setContentDescription(mMemoItemView, R.id.title_pass_card, "txt_Edit_Password_Note_title");
        Automation.setContentDescription(mEditViews.get(7), "input_Edit_Password_Note_text");
        Automation.setContentDescription(mRootView, R.id.btn_delete, "btn_Edit_Password_Delete_password");
    }

    @Override
    public void setUpAdapter() {
        // The URL-search link's visibility is decided by checkWebsiteUrl(true) before the base
        // adapter setup runs. A click on it later calls checkWebsiteUrl(false).
        if (mtvSearchWebsiteUrl != null) {
            boolean show = checkWebsiteUrl(true);
            mtvSearchWebsiteUrl.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        super.setUpAdapter();
    }

    @Override
    public void setUpEvent() {
        // The base class wires its listeners first. This method then adds the delete button and
        // one remove listener per extra field 3, 4 and 5, each told its own position.
        super.setUpEvent();
        mDeleteButton.setOnClickListener(this);
        for (int i = 3; i <= 5; i++) {
            mRemoveFieldImages.get(i).setOnClickListener(new OnDeleteClickListener(i));
        }
        // For an expired trial, one shared listener on all eight edit views and the four
        // visibility toggles opens the purchase bar. This goes together with refreshTrialUI, which
        // turns the same views off. Only edit view 1 is null-checked here.
        if (mIsTrialExpired) {
            ShowPurchaseForTrial showPurchaseBarForTrialLicense = new ShowPurchaseForTrial();
            mEditViews.get(0).setOnClickListener(showPurchaseBarForTrialLicense);
            if (mEditViews.get(1) != null) {
                mEditViews.get(1).setOnClickListener(showPurchaseBarForTrialLicense);
            }
            mEditViews.get(2).setOnClickListener(showPurchaseBarForTrialLicense);
            mEditViews.get(3).setOnClickListener(showPurchaseBarForTrialLicense);
            mEditViews.get(4).setOnClickListener(showPurchaseBarForTrialLicense);
            mEditViews.get(5).setOnClickListener(showPurchaseBarForTrialLicense);
            mEditViews.get(6).setOnClickListener(showPurchaseBarForTrialLicense);
            mEditViews.get(7).setOnClickListener(showPurchaseBarForTrialLicense);
            mVisibleViews.get(2).setOnClickListener(showPurchaseBarForTrialLicense);
            mVisibleViews.get(3).setOnClickListener(showPurchaseBarForTrialLicense);
            mVisibleViews.get(4).setOnClickListener(showPurchaseBarForTrialLicense);
            mVisibleViews.get(5).setOnClickListener(showPurchaseBarForTrialLicense);
        }
    }

    @Override
    public void setUpView(View view) {
        // The steps run in order: base views, then this screen's title and delete controls, then
        // the trial lockdown, and the presenter starts last, so anything it triggers finds the
        // views bound.
        super.setUpView(view);
        mActionBarTitle.setText(getString(R.string.edit_password_title));
        mDeleteButton = (Button) $(R.id.btn_delete);
        mDeleteLayout.setVisibility(View.VISIBLE);
        refreshTrialUI();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void showFolderView(@NonNull FolderListResponseBean data, int currentFolderId) {
        // A picker is created only when none is visible and none is already added. Repeated taps
        // while one is showing or pending do nothing. The new picker goes on the back stack with
        // state loss allowed, and its presenter is built with it but not kept here.
        if (null == mFolderFragment || !mFolderFragment.isVisible()) {
            if (null == mFolderFragment || !mFolderFragment.isAdded()) {
                mFolderFragment = new PassCardFolderFragment.Builder()
                        .setFolders(data)
                        .setCurrentFolderId(currentFolderId)
                        .setFolderListener(this)
                        .build();
                CustomFragmentManager
                        .getInstance(getFragmentManager())
                        .beginTransaction()
                        .add(getId(), mFolderFragment)
                        .addToBackStack(mFolderFragment)
                        .commitAllowingStateLoss();
                new PassCardFolderPresenter(PassCardRemoteSource.getInstance(getActivity()), mFolderFragment);
            }
        }
    }

    @Override
    public void showPassCard(@NonNull PasswordItem item) {
        // A null argument falls back to an empty PasswordItem kept in mItem. The rendering below
        // still reads the original argument.
        mItem = item;
        if (null == mItem) {
            mItem = new PasswordItem();
        }

        // The stored extra passwords are saved first, because values carried in the arguments from
        // onStop temporarily overwrite value2 to value4 on the item so those fields show the
        // user's unsaved input.
        String extraPassword2 = null;
        String extraPassword3 = null;
        String extraPassword4 = null;
        String storedValue2 = mItem.value2;
        String storedValue3 = mItem.value3;
        String storedValue4 = mItem.value4;
        if (getArguments() != null) {
            extraPassword2 = getArguments().getString("new_password_2", null);
            extraPassword3 = getArguments().getString("new_password_3", null);
            extraPassword4 = getArguments().getString("new_password_4", null);
            if (extraPassword2 != null) {
                item.value2 = extraPassword2;
            }
            if (extraPassword3 != null) {
                item.value3 = extraPassword3;
            }
            if (extraPassword4 != null) {
                item.value4 = extraPassword4;
            }
        }

        // The icon comes from the item style, and the domain label is shown capitalized only when
        // checkDomainFormat accepts the domain; otherwise it is blank.
        mDomainImage.setImageResource(PassCardUtils.getIconStyleResource(item.style));

        mDomainText.setText(PassCardUtils.checkDomainFormat(item.domain) ?
                PassCardUtils.get1stUpperCaseString(item.domain) : "");

        // Set Item Info
        mEditViews.get(0).setText(item.displayName);
        mAccountTextView.setText(item.account);
        mAccountTextView.setInputType(PassCardUtils.inputType(1));
        mAccountTextView.setTypeface(Typeface.DEFAULT);


        // Password 1
        mEditViews.get(2).setText(item.value);
        mEditViews.get(2).setInputType(PassCardUtils.inputType(2));
        mEditViews.get(2).setTypeface(Typeface.DEFAULT);
        mVisibleViews.get(2).setVisibility(!TextUtils.isEmpty(item.value) ? View.VISIBLE : View.GONE);
        calculateStrength(2, item.value);

        // Password 2
        if (!TextUtils.isEmpty(item.value2)) {
            ((TextView) $(mPasswordItemView2,R.id.title_pass_card)).setText(mTitle[3]);
            mPasswordItemView2.setVisibility(View.VISIBLE);
            mRemoveFieldImages.get(3).setVisibility(View.VISIBLE);
            mEditViews.get(3).setText(item.value2);
            mEditViews.get(3).setInputType(PassCardUtils.inputType(3));
            mEditViews.get(3).setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(3).setImageResource(R.drawable.btn_list_tool_eye_normal);
            mVisibleViews.get(3).setVisibility(!TextUtils.isEmpty(item.value2) ? View.VISIBLE : View.GONE);
            calculateStrength(3, item.value2);
        }

        // Password 3
        if (!TextUtils.isEmpty(item.value3)) {
            ((TextView) $(mPasswordItemView3,R.id.title_pass_card)).setText(mTitle[4]);
            mPasswordItemView3.setVisibility(View.VISIBLE);
            mRemoveFieldImages.get(4).setVisibility(View.VISIBLE);
            mEditViews.get(4).setText(item.value3);
            mEditViews.get(4).setInputType(PassCardUtils.inputType(4));
            mEditViews.get(4).setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(4).setImageResource(R.drawable.btn_list_tool_eye_normal);
            mVisibleViews.get(4).setVisibility(!TextUtils.isEmpty(item.value3) ? View.VISIBLE : View.GONE);
            calculateStrength(4, item.value3);
        }

        // Password  4
        if (!TextUtils.isEmpty(item.value4)) {
            ((TextView) $(mPasswordItemView4,R.id.title_pass_card)).setText(mTitle[5]);
            mPasswordItemView4.setVisibility(View.VISIBLE);
            mRemoveFieldImages.get(5).setVisibility(View.VISIBLE);
            mEditViews.get(5).setText(item.value4);
            mEditViews.get(5).setInputType(PassCardUtils.inputType(5));
            mEditViews.get(5).setTypeface(Typeface.DEFAULT);
            mVisibleViews.get(5).setImageResource(R.drawable.btn_list_tool_eye_normal);
            mVisibleViews.get(5).setVisibility(!TextUtils.isEmpty(item.value4) ? View.VISIBLE : View.GONE);
            calculateStrength(5, item.value4);
        }

        // Puts back the stored values so mItem keeps what the server holds. editPasswordItem
        // re-sends these, and onStop compares typed text against them, so leaving the overlay in
        // place would mark nothing as new.
        mItem.value2 = storedValue2;
        mItem.value3 = storedValue3;
        mItem.value4 = storedValue4;

        // Add New Field
        if (getTotalAddPasswordFieldsSize() < 3) {
            enableAddMoreFieldButton(true);
        } else {
            showAddMoreFieldButton(false);
        }

        // Edit Info
        mEditViews.get(6).setText(item.url);

        mEditViews.get(7).setText(item.memo);

        // The folder label falls back to hint index 8 when the card has no folder name.
        mFolderView.setText(!TextUtils.isEmpty(item.folderName) ? item.folderName : mHint[8]);

        // With focus state set by the builder, the keyboard opens after a 500 ms delay and focus
        // goes to the website field (index 6), not the name.
        if (mFocusState) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                    mEditViews.get(6).requestFocus();
                }
            }, 500);
        }
    }

    @Override
    public void setPresenter(AddNEditPasswordContract.Presenter presenter) {
        // Rejects a null presenter at once, so a wiring mistake fails at setup rather than on a
        // later click.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled, boolean isUpdated, FolderItem item) {
        // Final state: isUpdated true forces enabled; otherwise it is enabled only when isEnabled
        // is true and some folder edit has been seen. Example: isEnabled true, no folder edit, not
        // updated gives false. The button is changed only when the three required fields are
        // filled; the folder label is refreshed either way.
        if (item.edited) {
            mFolderEdited = true;
        }
        boolean finalState = isEnabled;
        if (isEnabled) {
            finalState = mFolderEdited;
        }
        if (isUpdated) {
            finalState = true;
        }

        Log.debug("isEnabled: " + finalState + ", isUpdated: " + isUpdated + ", folderEdited: " + mFolderEdited);
        if (allNecessaryFieldsReady()) {
            enableSaveButtonView(finalState);
        }

        mFolderView.setText(!TextUtils.isEmpty(item.folderName) ? item.folderName : mHint[8]);
    }

    /**
     * True only when the stored value is empty and the typed one is not; this decides what onStop
     * carries over.
     */
    private boolean checkExistOfNewPassword(String oldValue, String newValue) {
        return (TextUtils.isEmpty(oldValue) && !TextUtils.isEmpty(newValue));
    }

    /**
     * Hides the row at this position and sends an empty value for it through editPasswordItem.
     */
    private void showPasswordDeleteSnackbar(int position) {
        editPasswordItem(false, position);
    }

    /**
     * Shared by every input that setUpEvent locks for an expired trial; it only shows the purchase
     * bar.
     */
    class ShowPurchaseForTrial implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
        }
    }

    /**
     * Collects the card fields and screen options, then build puts them into the fragment's
     * arguments and fields. Strings default to "" and the icon id to -1, so a setter left uncalled
     * still gives a defined argument.
     */
    public static class Builder {
        private PasswordItem mPasswordItem;
        private String mDisplayName = "";
        private String mAccountName = "";
        private String mPassword = "";
        private String mPunyCodeCheck = "";
        private String mUrl = "";
        private String mDomain = "";
        private String mFolderName = "";
        private String mMemo = "";
        private int mIconId = -1;
        private boolean mEmailLeaked = false;
        private boolean mFocusState = false;
        //anim
        private boolean mEnterAnimationEnable = true;
        private boolean mExitAnimationEnable = true;


        /**
         * Created in the constructor, so each Builder yields one fragment instance; calling build
         * twice returns the same object.
         */
        private EditPasswordTypeFragment mFragment;

        public Builder() {
            mFragment = new EditPasswordTypeFragment();
        }

        public Builder enableFocusState(boolean focus) {
            mFocusState = focus;
            return this;
        }

        public Builder setAccountName(String name) {
            mAccountName = name;
            return this;
        }

        public Builder setDisplayName(String name) {
            mDisplayName = name;
            return this;
        }

        public Builder setEmailLeaked(boolean b) {
            mEmailLeaked = b;
            return this;
        }

        public Builder setEnterAnimation(boolean enabled) {
            mEnterAnimationEnable = enabled;
            return this;
        }

        public Builder setExitAnimation(boolean enabled) {
            mExitAnimationEnable = enabled;
            return this;
        }

        public Builder setFolder(String folder) {
            mFolderName = folder;
            return this;
        }

        public Builder setIcon(int icon) {
            mIconId = icon;
            return this;
        }

        public Builder setItem(PasswordItem item) {
            mPasswordItem = item;
            return this;
        }

        public Builder setMemo(String memo) {
            mMemo = memo;
            return this;
        }

        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        public Builder setPunyCodeCheck(String punyCodeCheck) {
            mPunyCodeCheck = punyCodeCheck;
            return this;
        }

        public Builder setWebsite(String url) {
            mUrl = url;
            return this;
        }

        public EditPasswordTypeFragment build() {
            synchronized (Builder.class) {
                boolean invalidURL = TextUtils.isEmpty(mUrl) || mUrl.contains("file://");
                if (!invalidURL) {
                    mUrl = UrlUtils.getNormalUrl(mUrl);
                    mDomain = !TextUtils.isEmpty(mPunyCodeCheck) ? mPunyCodeCheck : UrlUtils.getTopPrivateDomain(mUrl);
                    if (TextUtils.isEmpty(mDisplayName)) {
                        if (UrlUtils.matchesIpAddress(mUrl)) {
                            mDisplayName = UrlUtils.getNormalIpAddress(mUrl);
                        } else {
                            mDisplayName = !mDomain.contains(".") ?
                                    mDomain :
                                    mDomain.substring(0, mDomain.indexOf("."));
                        }
                    }
                } else {
                    mUrl = "";
                }
                // The item goes in as JSON. Location and URL both hold the cleaned URL.
                // arg_type_domain is written twice and the later put wins, so it holds mDomain.
                Bundle bundle = new Bundle();
                bundle.putString("arg_type_content", new Gson().toJson(mPasswordItem));
                bundle.putString("arg_type_name", mDisplayName);
                bundle.putString("arg_type_location", mUrl);
                bundle.putString("arg_type_url", mUrl);
                bundle.putString("arg_type_account", mAccountName);
                bundle.putString("arg_type_password", mPassword);
                bundle.putString("arg_type_domain", mUrl);
                bundle.putString("arg_type_domain", mDomain);
                bundle.putInt("arg_type_icon_id", mIconId);
                bundle.putBoolean("arg_type_email_leaked", mEmailLeaked);
                mFragment.setArguments(bundle);
                // Focus and animation options are set as fields, not arguments, so the fragment
                // only sees them when it is made through build.
                mFragment.mFocusState = mFocusState;
                mFragment.mEnterAnimationEnable = mEnterAnimationEnable;
                mFragment.mExitAnimationEnable = mExitAnimationEnable;
                return mFragment;
            }
        }
    }

    @Override
    public Bundle getBundle() {
        // Hands the presenter the same arguments that build filled and onStop adds to.
        return getArguments();
    }

    @Override
    public Resources getResource() {
        return getResources();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View.OnClickListener setUpClickListener() {
        // This fragment is the click listener the base class asks for, so base-built views also
        // route into onClick.
        return this;
    }

    @Override
    public boolean setUpEnterAnimation() {
        // Comes from the builder, defaulting to true.
        return mEnterAnimationEnable;
    }

    @Override
    public boolean setUpExitAnimation() {
        // Starts from the builder and is set to false by showPasswordList when it closes
        // everything.
        return mExitAnimationEnable;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_edit_passcard_form;
    }

    @Override
    public void showErrorHint(int position) {
        // Runs the format check on the current text of the field at this position; position must
        // be a valid index into the edit views.
        containsFormatError(position, mEditViews.get(position).getEditableText().toString());
    }

    @Override
    public void showFolderItemUpdated(@NonNull String folder) {
        // An empty folder name shows hint index 8, matching showPassCard.
        mFolderView.setText(TextUtils.isEmpty(folder) ? mHint[8] : folder);
    }

    @Override
    public void showMemoItemUpdated(@NonNull String memo) {
        mEditViews.get(7).setText(memo);
    }

    @Override
    public void showPasswordList(boolean closeAll, @Nullable UserDataResponse.DataBean.PasscardBean passCard) {
        // Runs on the UI thread since the presenter may call from elsewhere. Closing all pops back
        // to the password list with a slide-right exit; otherwise one back press leaves this
        // screen. A force sync is flagged on the next reload in both cases.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mExitAnimationEnable = !closeAll;
                PasswordHelper.getInstance(getContext()).doForceSyncPasswordsOnNextReload();
                if (closeAll) {
                    mExitAnimation = R.anim.trans_right_out;
                    CustomFragmentManager
                            .getInstance(getFragmentManager())
                            .popToFragment(R.id.main_view, PasswordListFragment.class);
                } else {
                    mActivity.onBackPressed();
                }
            }
        });
    }
}

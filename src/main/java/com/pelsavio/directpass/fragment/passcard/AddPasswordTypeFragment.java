/*
 * Shows the form for adding a new password entry and passes user actions to a presenter that saves
 * the entry, picks folders and fills the form. The nested Builder turns a website, account and
 * password values into fragment arguments, deriving the domain and a default display name from the
 * URL. The presenter must be attached through setPresenter before setUpView runs, or it is never
 * started. The fragment registers on the default EventBus in init and unregisters in onDestroy; in
 * between, onEvent receives duplicate-account errors and generated passwords on the main thread.
 * Save and cancel either finish or back out of the hosting activity.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.FirstDataActivity;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.activity.IDSafeMainConsoleWebView;
import com.pelsavio.directpass.activity.PasscardChooserActivity;
import com.pelsavio.directpass.dialog.PasswordGeneratorDialog;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.UrlUtils;
import com.pelsavio.directpass.views.CustomEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddPasswordTypeFragment extends BasePasswordFragment implements View.OnClickListener, AddNEditPasswordContract.View,
        PassCardFolderFragment.OnPassCardFolderListener {

    static final Logger Log = LoggerFactory.getLogger(AddPasswordTypeFragment.class);

    /**
     * Collects the prefilled values and animation flags, then writes them into the argument Bundle
     * of one fragment instance. The instance is created in the constructor, so each build call on
     * the same Builder returns that same fragment.
     */
    public static class Builder {

        private AddPasswordTypeFragment mFragment;

        /**
         * Every string starts empty rather than null, so build can test each one with
         * TextUtils.isEmpty and still write a value for every argument key.
         */
        private String mDisplayName = "";
        private String mAccountName = "";
        private String mPassword = "";
        private String mPassword2 = "";
        private String mPassword3 = "";
        private String mPassword4 = "";
        private String mPunyCodeCheck = "";
        private String mUrl = "";
        private String mDomain = "";

        /**
         * Stays -1 unless setIcon is called, and that value is then written under
         * "arg_type_icon_id".
         */
        private int mIconId = -1;

        /**
         * Both animation flags default to on; build copies them onto the fragment, where
         * setUpEnterAnimation and setUpExitAnimation report them.
         */
        private boolean mEnterAnimationEnable = true;
        private boolean mExitAnimationEnable = true;

        public Builder() {
            mFragment = new AddPasswordTypeFragment();
        }

        public AddPasswordTypeFragment build() {
            // Holds the lock on the Builder class for the whole build, so two builds never run
            // this block at the same time, even on different Builder instances.
            synchronized (Builder.class) {
                boolean isSkip = TextUtils.isEmpty(mUrl) || mUrl.contains("file://");

                if (!isSkip) {
                    mUrl = UrlUtils.getNormalUrl(mUrl);
                    mDomain = !TextUtils.isEmpty(mPunyCodeCheck) ? mPunyCodeCheck : UrlUtils.getTopPrivateDomain(mUrl);

                    // A display name is derived only when the caller gave none. An IP-address URL
                    // uses its normalized address; otherwise the name is the domain up to its
                    // first dot, so "example.com" gives "example", and a domain with no dot is
                    // used whole.
                    if (TextUtils.isEmpty(mDisplayName)) {
                        if (UrlUtils.matchesIpAddress(mUrl)) {
                            mDisplayName = UrlUtils.getNormalIpAddress(mUrl);
                        } else {
                            mDisplayName = mDomain.contains(".") ? mDomain.substring(0, mDomain.indexOf(".")) : mDomain;
                        }
                    }
                } else {
                    mUrl = "";
                }

                // The location and url keys both get the same normalized URL. The fragment later
                // reads "arg_type_url" in the save handler to decide which add method to report.
                Bundle mBundle = new Bundle();
                mBundle.putString("arg_type_name", mDisplayName);
                mBundle.putString("arg_type_location", mUrl);
                mBundle.putString("arg_type_url", mUrl);
                mBundle.putString("arg_type_account", mAccountName);
                mBundle.putString("arg_type_password", mPassword);
                mBundle.putString("arg_type_password2", mPassword2);
                mBundle.putString("arg_type_password3", mPassword3);
                mBundle.putString("arg_type_password4", mPassword4);
                mBundle.putString("arg_type_domain", mUrl);
                mBundle.putString("arg_type_domain", mDomain);
                mBundle.putInt("arg_type_icon_id", mIconId);

                mFragment.setArguments(mBundle);
                mFragment.mEnterAnimationEnable = mEnterAnimationEnable;
                mFragment.mExitAnimationEnable = mExitAnimationEnable;

                return mFragment;
            }
        }

        public Builder setAccountName(String mAccountName) {
            this.mAccountName = mAccountName;
            return this;
        }

        public Builder setDisplayName(String mDisplayName) {
            this.mDisplayName = mDisplayName;
            return this;
        }

        public Builder setEnterAnimation(boolean enterAnimationEnable) {
            this.mEnterAnimationEnable = enterAnimationEnable;
            return this;
        }

        public Builder setExitAnimation(boolean mExitAnimationEnable) {
            this.mExitAnimationEnable = mExitAnimationEnable;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.mIconId = iconId;
            return this;
        }

        public Builder setPassword(String password) {
            this.mPassword = password;
            return this;
        }

        public Builder setPassword2(String password) {
            this.mPassword2 = password;
            return this;
        }

        public Builder setPassword3(String password) {
            this.mPassword3 = password;
            return this;
        }

        public Builder setPassword4(String password) {
            this.mPassword4 = password;
            return this;
        }

        public Builder setPunyCodeCheck(String punyCodeCheck) {
            this.mPunyCodeCheck = punyCodeCheck;
            return this;
        }

        public Builder setWebsite(String url) {
            this.mUrl = url;
            return this;
        }
    }

    public AddPasswordTypeFragment() {

    }

    /**
     * Indices 3 to 5 are the three extra password rows, matching the indices passed to
     * OnDeleteClickListener in setUpEvent. Any other index is ignored.
     */
    @Override
    protected void editPasswordItem(boolean isShow, int index) {
        switch (index) {
            case 3:
                mPasswordItemView2.setVisibility(isShow ? View.VISIBLE : View.GONE);
                break;
            case 4:
                mPasswordItemView3.setVisibility(isShow ? View.VISIBLE : View.GONE);
                break;
            case 5:
                mPasswordItemView4.setVisibility(isShow ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled) {
        Log.debug("isEnabled: " + isEnabled);

        // The button may not be inflated yet when the presenter calls this, so a null button is
        // skipped. A disabled button is also greyed out, and an enabled one turns red.
        if (mSaveButton != null) {
            mSaveButton.setEnabled(isEnabled);
            mSaveButton.setTextColor(getColor(isEnabled ? R.color.red : R.color.gray));
        }
    }

    @Override
    public void init() {
        super.init();

        // Registration here is what lets onEvent receive duplicate-account and generated-password
        // events until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setContentDescription() {

        Automation.setContentDescription(mCancelButton, "btn_Add_new_password_bar_Cancel");
        Automation.setContentDescription(mActionBarTitle, "txt_Add_new_password_bar_Title");
        Automation.setContentDescription(mSaveButton, "btn_Add_new_password_bar_Save");
        Automation.setContentDescription(mDomainImage, "img_Add_new_password_Icon");

        Automation.setContentDescription(mEditViews.get(0), "input_Add_new_password_Name");
        Automation.setContentDescription(mErrorHintViews.get(0), "txt_Add_new_password_Name_hint");

        Automation.setContentDescription(accountItemView, R.id.title_pass_card, "txt_Add_new_password_Account_title");
        Automation.setContentDescription(accountItemView, R.id.content_pass_card, "input_Add_new_password_Account");

        Automation.setContentDescription(mPasswordItemView, R.id.title_pass_card, "txt_Add_new_password_Password_title");
        Automation.setContentDescription(mPasswordItemView, R.id.strength_img, "img_Add_new_password_Password_strength");
        Automation.setContentDescription(mEditViews.get(2), "input_Add_new_password_Password");
        Automation.setContentDescription(mErrorHintViews.get(2), "txt_Add_new_password_Password_hint");

        Automation.setContentDescription(mtvGeneratePassword, "btn_Add_new_password_Password_generator");
        Automation.setContentDescription(mRootView, R.id.tv_add_new_password, "btn_Add_new_password_Add_new_password");

        Automation.setContentDescription(mPasswordItemView2, R.id.img_remove_new_password, "btn_Add_new_password_Delete_new_password2");
        Automation.setContentDescription(mPasswordItemView3, R.id.img_remove_new_password, "btn_Add_new_password_Delete_new_password3");
        Automation.setContentDescription(mPasswordItemView4, R.id.img_remove_new_password, "btn_Add_new_password_Delete_new_password4");

        Automation.setContentDescription(mWebsiteItemView, R.id.title_pass_card, "txt_Add_new_password_Website_title");
        Automation.setContentDescription(mEditViews.get(6), "input_Add_new_password_Website");

        Automation.setContentDescription(mFolderItemView, R.id.content_pass_card_text, "txt_Add_new_password_Folder");
        Automation.setContentDescription(mFolderItemView, R.id.image_into, "img_Add_new_password_Folder_selector");

        Automation.setContentDescription(mMemoItemView, R.id.title_pass_card, "txt_Add_new_password_Note_title");
        Automation.setContentDescription(mEditViews.get(7), "input_Add_new_password_Note_text");
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled, including clicks that fall to the
        // default branch.
        hideKeyboard();

        switch (view.getId()) {
            case R.id.add_new_password_field:
                addNewPasswordField();
                break;

            case R.id.item_folder:
                if (mPresenter != null) {
                    mPresenter.showFolders();
                }
                break;

            case R.id.tv_search_website_url:
                checkWebsiteUrl(false);
                break;

            case R.id.tv_generate_password:
                Bundle bundle = new Bundle();
                bundle.putString("origin", "AddNewPasscard");
                FcmAnalytics.logEvent("open_password_generator", bundle);

                AlertDialog dialog = new PasswordGeneratorDialog(mActivity, R.string.fragment_template_use_this_password, "CreatePasscardPage");
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;

            // Confirming passes the dialog's memo text to the presenter, then runs on into the
            // close branch, which dismisses the dialog. Hiding the keyboard after a 100 ms delay
            // gives the dialog time to close first.
            case R.id.btn_dialog_confirm:
                if (mPresenter != null) {
                    String memo = mCustomDialog.getText();

                    ((AddNEditPasswordContract.Presenter) mPresenter).editMemo(memo);

                    postDelayToHideKeyboard(100);
                }
                // falls through: confirming also closes the dialog
            case R.id.btn_dialog_close:
                mCustomDialog.dismiss();

                postDelayToHideKeyboard(100);
                break;

            case R.id.btn_cancel:
                // Only the four listed activity types are sent a back press; in any other host the
                // cancel button does nothing.
                if (getActivity() != null) {
                    if (getActivity() instanceof IDSafeBrowser) {
                        ((IDSafeBrowser) getActivity()).onBackPressed();
                    } else if (getActivity() instanceof FirstDataActivity) {
                        ((FirstDataActivity) getActivity()).onBackPressed();
                    } else if (getActivity() instanceof IDSafeMainConsoleWebView) {
                        ((IDSafeMainConsoleWebView) getActivity()).onBackPressed();
                    } else if (getActivity() instanceof PasscardChooserActivity) {
                        ((PasscardChooserActivity) getActivity()).onBackPressed();
                    }
                }
                break;

            case R.id.btn_save:
                // The next password reload is flagged for a forced sync before saving, so the new
                // entry is fetched again from the server.
                PasswordHelper.getInstance(getContext()).doForceSyncPasswordsOnNextReload();

                mPresenter.savePassCard();

                sendGAEvent();

                if (getActivity() != null) {
                    FcmAnalytics.ADD_METHOD methodStr = TextUtils.isEmpty(this.getArguments().getString("arg_type_url")) ? FcmAnalytics.ADD_METHOD.manually : FcmAnalytics.ADD_METHOD.by_template;
                    FcmAnalytics.addPasscard(methodStr);
                }
                tc("new_passcard_form", "create_passcard");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("");

        // This event is posted before unregistering, so other subscribers learn the form has
        // closed. The fragment itself no longer receives events after the next line.
        EventBus.getDefault().post(new PassCardEvent(3002, Boolean.FALSE));

        EventBus.getDefault().unregister(this);
    }

    @Override
    public View.OnClickListener setUpClickListener() {
        return this;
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
    public void setUpEvent() {
        super.setUpEvent();

        // Wires a delete handler to the remove icon of each extra password row, positions 3 to 5.
        // Each handler carries its own index, which editPasswordItem uses to hide the matching
        // row.
        for (int i = 3; i <= 5; i++) {
            mRemoveFieldImages.get(i).setOnClickListener(new OnDeleteClickListener(i));
        }
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_add_passcard_form;
    }

    @Override
    public void setUpAdapter() {
        // The website search action is shown only when checkWebsiteUrl(true) accepts the current
        // website, and this is decided before the base class sets up its adapters.
        if (mtvSearchWebsiteUrl != null) {
            boolean isChecked = checkWebsiteUrl(true);
            mtvSearchWebsiteUrl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }

        super.setUpAdapter();
    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);

        mActionBarTitle.setText(getString(R.string.fragment_template_title));

        // The presenter is started only after the base views exist and the title is set, so
        // whatever it pushes back through showPassCard or showFolderItemUpdated lands on inflated
        // views.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public void showErrorHint(int position) {
        String text = mEditViews.get(position).getEditableText().toString();

        // Whichever position failed validation, focus then moves to the website field at position
        // 6.
        containsFormatError(position, text);

        mEditViews.get(6).requestFocus();
    }

    @Override
    public void showFolderItemUpdated(@NonNull String folderName) {
        // An empty folder name falls back to the placeholder at index 8 of mHint, so the folder
        // row never shows blank.
        mFolderView.setText(TextUtils.isEmpty(folderName) ? mHint[8] : folderName);
    }

    @Override
    public void showMemoItemUpdated(@NonNull String memo) {
    }

    @Override
    public void showPassCard(@NonNull final PasswordItem item) {
        // A positive icon resource replaces the domain text badge. With no icon (zero or less) the
        // text badge stays visible.
        if (item.icon > 0) {
            mDomainImage.setImageResource(item.icon);
            mDomainText.setVisibility(View.GONE);
        }

        mEditViews.get(0).setText(item.displayName);
        mAccountView.setText(item.account);
        mEditViews.get(2).setText(item.value);
        // Each password field is reset to the default typeface after its text is set.
        mEditViews.get(2).setTypeface(Typeface.DEFAULT);
        mEditViews.get(3).setText(item.value2);
        mEditViews.get(3).setTypeface(Typeface.DEFAULT);
        mEditViews.get(4).setText(item.value3);
        mEditViews.get(4).setTypeface(Typeface.DEFAULT);
        mEditViews.get(5).setText(item.value4);
        mEditViews.get(5).setTypeface(Typeface.DEFAULT);
        mEditViews.get(6).setText(item.url);

        // Waits 500 ms before showing the keyboard and choosing focus. Focus goes to the account
        // field when a display name is already filled; otherwise it goes to the name field so the
        // user starts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();

                if (!TextUtils.isEmpty(item.displayName)) {
                    mAccountView.requestFocus();
                } else {
                    mEditViews.get(0).requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void setPresenter(AddNEditPasswordContract.Presenter presenter) {
        // Fails at once on a null presenter instead of leaving mPresenter null; the null checks
        // elsewhere in this class would otherwise skip presenter calls without notice.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showFolderView(@NonNull FolderListResponseBean bean, int currentFolderId) {
        // A new folder picker is added only when none is visible and none is already added. A
        // picker that is added but hidden is left alone, so repeated clicks don't stack pickers.
        if (mFolderFragment == null || !mFolderFragment.isVisible()) {
            if (mFolderFragment == null || !mFolderFragment.isAdded()) {
                mFolderFragment = new PassCardFolderFragment.Builder()
                        .fromNewPassCard(true)
                        .setFolders(bean)
                        .setFolderListener(this)
                        .setCurrentFolderId(currentFolderId)
                        .build();

                // The picker goes into this fragment's own container and onto the back stack, so
                // Back returns to the form. commitAllowingStateLoss lets the commit go through
                // even after the activity's state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(getId(), mFolderFragment).addToBackStack("AndroidScreen_PasscardChooseFolder")
                        .commitAllowingStateLoss();

                // A presenter is built for the new picker with the remote passcard source; this
                // fragment keeps no reference to it.
                new PassCardFolderPresenter(PassCardRemoteSource.getInstance(getActivity()), mFolderFragment);
            }
        }
    }

    @Override
    public void showPasswordList(boolean isUpdatePasswordList, @Nullable UserDataResponse.DataBean.PasscardBean passcard) {
        // Both arguments are ignored; after a save the hosting activity is simply finished, on the
        // UI thread because the presenter may call from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }

    @Override
    public void enableSaveButtonView(boolean isEnabled, boolean enableVaultView, FolderItem folder) {
        Log.debug("isEnabled: " + isEnabled);

        enableSaveButtonView(isEnabled);
        // The folder label uses the same placeholder fallback as showFolderItemUpdated when the
        // folder has no name.
        mFolderView.setText(!TextUtils.isEmpty(folder.folderName) ? folder.folderName : mHint[8]);
    }

    @Override
    public Bundle getBundle() {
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
    public void onFolderSelected(FolderItem folder) {
        // The picker's choice is handed to folderBack with true, which returns from the picker to
        // the form with the selected folder.
        folderBack(true, folder);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread, so the handlers below can touch views directly whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PassCardEvent event) {
        switch (event.getType()) {
            case 3012:
                Log.debug("TYPE_ERROR_RESPONSE_DUPLICATE");
                // The duplicate flag is kept on the fragment along with the on-screen message, so
                // later form logic can see that the server rejected this account as a duplicate.
                mIsDuplicatePassCard = true;
                showAccountDuplicateMessage(true);
                break;

            case 3013:
                // The generated password is the event's payload, looked up by the event's own
                // type. It is written into the main password field, position 2, only when the
                // password row exists and the value is non-empty; otherwise it is dropped.
                String generatedPassword = (String) event.getTypeObject(event.getType());

                if (mPasswordItemView != null && !TextUtils.isEmpty(generatedPassword)) {
                    CustomEditText password = (CustomEditText) mEditViews.get(2);

                    if (password != null) {
                        password.setText(generatedPassword);
                    }
                }
                break;
            default:
                break;
        }
    }
}

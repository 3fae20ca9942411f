/*
 * Shows the form for creating a vault entry of one category and sends it to the server. A Builder
 * packs the category and an enter-animation flag into the fragment arguments, and init reads them
 * back and registers with EventBus. setUpView and setUpEvent wire the form fields, the color
 * picker and the password-visibility toggles. Saving starts an AddVaultTask with the session and
 * the form payload. The result comes back as a RetrofitHttpEvent on the main thread: success
 * publishes the new entry and leaves the screen, and failure shows a toast and goes back.
 */
package com.pelsavio.directpass.fragment.vault;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.AddVaultTask;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class AddVaultFragment extends BaseVaultFragment implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AddVaultFragment.class), "[Vault][Add] ");

    /**
     * Creates one fragment in its constructor and returns that same instance from every build
     * call, with arguments taken from the latest setter values.
     */
    public static class Builder {
        private AddVaultFragment mFragment;
        /**
         * Sent as noteCategory; stays 0 unless setCategoryType is called.
         */
        private int mType = 0;
        private boolean mEnterAnimation = true;

        public Builder() {
            mFragment = new AddVaultFragment();
        }

        /**
         * Accepts categories 0 to 7 and maps any other value to -1 with a warning. For example, 9
         * is stored as -1, and setUpView later responds by pressing cancel.
         */
        public Builder setCategoryType(int type) {
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;

                default:
                    Log.warn("setCategoryType(): wrong category - " + type);
                    type = -1;
                    break;
            }

            mType = type;
            return this;
        }

        public Builder setEnterAnimation(boolean enable) {
            mEnterAnimation = enable;
            return this;
        }

        /**
         * init reads these values back under the same keys, noteCategory and enterAnimation.
         */
        public AddVaultFragment build() {
            Bundle bundle = new Bundle();
            bundle.putInt("noteCategory", mType);
            bundle.putBoolean("enterAnimation", mEnterAnimation);
            mFragment.setArguments(bundle);

            return mFragment;
        }
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_vault_form;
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
    public void init() {
        super.init();

        Log.error("robin VaultsAddFragment");

        // Registration here lets onHttpEvent receive the save result; onDestroy removes it.
        EventBus.getDefault().register(this);

        // Without arguments, the category and the animation flag keep their prior values.
        if (getArguments() != null) {
            mCategoryType = getArguments().getInt("noteCategory", -1);
            mEnterAnimation = getArguments().getBoolean("enterAnimation", true);
        }
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);

        setUpCategoryView();
        setUpRowTitleAndHint();
        setUpEditText();
        setupPasswordViewerButtons();

        // An invalid category from the Builder closes the form at once through the cancel button's
        // click handler.
        if (mCategoryType == -1)
            mCancelButton.performClick();

        // Analytics
        tc("secure_note_form", "PageView");
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        Automation.setContentDescription(mSaveButton, "btn_add_note_save");
        Automation.setContentDescription(mCancelButton, "btn_add_note_cancel");
        Automation.setContentDescription($(R.id.save_cancel_actionbar_title), "txt_add_note");
    }

    @Override
    public void setUpAdapter() {
    }

    @Override
    public void setUpEvent() {
        // Each field gets a listener built from the category and its own index; mFieldCount bounds
        // the loop, so it must not exceed the number of edit views.
        for (int i = 0, size = mFieldCount; i < size; i++) {
            mEditViews.get(i).addTextChangedListener(new EditListener(mCategoryType, i));
        }

        mSaveButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // For color picker
        mColorPicker.setOnClickListener(this);
        mColorDrawerHandle.setOnClickListener(this);
        mColorLayout.setOnClickListener(this);
        for (int i = 0; i < mColorBallViews.size(); ++i) {
            mColorBallViews.get(i).setOnClickListener(this);
        }

        // For Password visibility
        for (int i = 1; i < mFieldCount; ++i) {
            mEyeIconViews.get(i).setOnClickListener(new OnViewPasswordClickListener(i));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        int id = v.getId();

        switch (id) {
            case R.id.btn_save:
                // Cleared before the save request, so setUpExitAnimation returns false from then
                // on.
                mExitAnimation = false;
                // do add new note
                AddVaultTask addVaultTask = new AddVaultTask(getActivity(), false, AccountStatusHelper.getCISession(getActivity()), getVaultPayload());
                addVaultTask.executeAsync();
                break;

            case R.id.btn_cancel:
                getActivity().onBackPressed();
                break;
        }

        // Runs after the switch for every click. Ids of the color picker, drawer handle, color
        // layout and color balls match no case and are handled only here.
        handleVaultColorSelection(id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHttpEvent(RetrofitHttpEvent event) {
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) +
                " desc: " + event.description);
        int what = event.what;
        switch (what) {
            // Branch logged as TOWER_VAULT_SUCC; event.obj carries the created entry as a
            // VaultResponse.DataBean.
            case 1320: {
                Log.debug("TOWER_VAULT_SUCC");

                // increase add vault times
                if (VaultHelper.getInstance(getActivity()).isNeedIncreaseVaultTimes())
                    VaultHelper.getInstance(getActivity()).increaseAddVaultTimes();

                VaultResponse.DataBean vaultBean = (VaultResponse.DataBean) event.obj;
                // The entry is marked as not decrypted and set to version 1 before it is broadcast
                // as a new entry.
                vaultBean.setNoteTitleDecrypted(false);
                vaultBean.setNoteContentDecrypted(false);
                vaultBean.setVersion(1);

                // The entry goes out as an SNEvent and to VaultHelper.postVaultState with the
                // category, and the analytics run before the screen closes.
                EventBus.getDefault().post(new SNEvent(8197, vaultBean));

                VaultHelper.postVaultState(getActivity(), 7001, mCategoryType, vaultBean);

                // Analytics
                UBMTracker.getInstance(getActivity()).recordActionEvent("AddVault", UBMProperty.actionSource.APP,
                        SNCategory.valueOf(mCategoryType).name());

                tc("secure_note_form", String.format("create_%s", SNCategory.valueOf(mCategoryType).name()));
                if (getActivity() instanceof SecureNoteContainerActivity) {
                    ((SecureNoteContainerActivity) getActivity()).enableLeaveAnimation(false);                  // disable leave animation for Activity onBackPressed()
                }
                getActivity().onBackPressed();
            }
            break;

            // Branch logged as TOWER_VAULT_FAIL: shows that name as a long toast and returns
            // through backToLastPage without closing the activity's leave animation.
            case 1321:
                Log.debug("TOWER_VAULT_FAIL");
                Toast.makeText(getActivity(), "TOWER_VAULT_FAIL", Toast.LENGTH_LONG).show();

                backToLastPage();
                break;

            default:
        }
    }
}

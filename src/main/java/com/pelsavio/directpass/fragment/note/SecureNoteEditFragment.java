/*
 * Edits an existing secure note on top of the secure note base fragment. init reads the fragment
 * arguments, either an "editNote" note or an "editVault" vault entry, both as JSON parsed with
 * Gson, and copies title, body and category into fields the base class uses. setUpView then writes
 * those values into the edit fields. onResume registers with EventBus and onPause unregisters, so
 * events arrive only while the fragment is resumed. onResume also records screen analytics and may
 * show an app rating prompt, and saving turns off the exit animation.
 */
package com.pelsavio.directpass.fragment.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PromotionHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActiveUserTracker;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.views.AppRatingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class SecureNoteEditFragment extends SecureNoteBaseFragment {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SecureNoteEditFragment.class), "[SN]");
    private boolean mEnterAnimation = true;
    private boolean mExitAnimation = true;
    private AppRatingDialog mAppRatingDialog;

    /**
     * Builds and shows the rating dialog only on the first call. Once mAppRatingDialog is set,
     * later calls, such as on each onResume, do nothing, so one fragment instance shows it at most
     * once.
     */
    private void showAppRating() {
        if (mAppRatingDialog == null) {
            mAppRatingDialog = PromotionHelper.getInstance(getActivity()).getAppRatingDialog(getActivity(), "AndroidScreen_VaultDetails");
            mAppRatingDialog.show();
        }
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        Automation.setContentDescription(mBackButton, "btn_view_note_back");
        Automation.setContentDescription(mDeleteButton, "btn_edit_note_delete");
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_edit_secure_note;
    }

    @Override
    public void init() {
        // "editNote" is checked before "editVault", so it wins when both are present. With neither
        // key, the base-class fields keep whatever values they already had.
        hideKeyboard();
        Bundle data = getArguments();
        if (data != null) {
            // The value defaults to true when the key is absent, so a caller must pass false
            // explicitly to skip the enter animation.
            mEnterAnimation = data.getBoolean("enterAnimation", true);
        }

        if (data != null && !TextUtils.isEmpty(data.getString("editNote"))) {
            String note = data.getString("editNote");

            Gson gson = new Gson();
            mSecureNoteData = gson.fromJson(note, UserDataResponse.DataBean.SecurenoteBean.class);

            mTitleString = mSecureNoteData.getNoteTitle();
            mBodyString = mSecureNoteData.getNoteBody();
            mCategoryId = mSecureNoteData.getCategory();
        } else if (data != null && !TextUtils.isEmpty(data.getString("editVault"))) {
            String note = data.getString("editVault");

            Gson gson = new Gson();
            VaultResponse.DataBean vault = gson.fromJson(note, VaultResponse.DataBean.class);

            // The vault entry is converted into a note object, so the rest of the fragment handles
            // both argument kinds through mSecureNoteData.
            mSecureNoteData = VaultHelper.createSecureNoteFromDataBean(vault);

            mTitleString = mSecureNoteData.getNoteTitle();
            mBodyString = mSecureNoteData.getNoteBody();
            mCategoryId = mSecureNoteData.getCategory();
        }

        // A missing argument or a JSON note without a title or body leaves these null. They are
        // turned into empty strings so later string use does not meet null.
        if (mTitleString == null) {
            mTitleString = "";
        }

        if (mBodyString == null) {
            mBodyString = "";
        }

        // The snapshot is taken after the null check above, so the backup title is never null.
        mTitleStringBackup = mTitleString;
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
    public void setUpEvent() {
        super.setUpEvent();
    }

    /**
     * Runs on the main thread. Only events whose code equals 8199 are acted on, and they navigate
     * back exactly like the back button; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NCEvent event) {
        if (event.code() == 8199) {
            onBackButtonPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, which keeps registration balanced across pause
        // and resume cycles. Registering an already registered subscriber with greenrobot EventBus
        // throws.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_VaultEdit_FREEFORMAT");
        ActiveUserTracker.sendActiveUserEvent(getActivity(), "Securenote");
        FcmAnalytics.logScreenView(getActivity(), "SecureNoteDetail");

        // The rating prompt needs both conditions: the tips survey has not been shown, and the
        // vault helper asks for a rating. The promotion event below is recorded on each qualifying
        // resume, even when showAppRating did nothing because the dialog already existed.
        if (!PassCardHelper.getInstance(getActivity()).isTipsSurveyShown()
                && VaultHelper.getInstance(getActivity()).isRequestRating()) {
            showAppRating();
            UBMTracker.getInstance(getContext())
                    .recordPromotiomEvemt("AndroidScreen_VaultDetails",
                            UBMProperty.promotionType.POPUP, UBMProperty.promotionName.ASKFORRATING,
                            UBMProperty.promotionAction.SHOWN);
        }
    }

    @Override
    protected void onSaveButtonPressed() {
        // The flag is cleared before the base save runs, so setUpExitAnimation returns false if
        // the fragment leaves as a result of saving.
        mExitAnimation = false;
        super.onSaveButtonPressed();
    }

    @Override
    public void setUpView(View layout) {
        super.setUpView(layout);
        // Only non-empty strings are written, so an empty title or body leaves the field as the
        // layout created it and its hint stays visible.
        if (mTitleEdit != null && !TextUtils.isEmpty(mTitleString)) {
            mTitleEdit.setText(mTitleString);
        }
        if (mBodyEdit != null && !TextUtils.isEmpty(mBodyString)) {
            mBodyEdit.setText(mBodyString);
        }
        if (mBodyEdit != null) {
            getHintStringById(mCategoryId);
            mBodyEdit.setHint(getString(R.string.pad_secure_note_content));
        }

        // The root view must be focusable and focused to receive key events. The listener sends
        // Back to onBackButtonPressed and consumes it by returning true; other keys pass on.
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackButtonPressed();
                    return true;
                }
                return false;
            }
        });

        String screenName = "AndroidScreen_SecureNotesEdit";
        Log.debug("GA screen name = " + screenName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}

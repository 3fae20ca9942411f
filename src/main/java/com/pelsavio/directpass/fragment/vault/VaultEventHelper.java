/*
 * Routes vault and secure-note events to screens and background tasks, acting as the EventBus
 * subscriber between the list, detail, add and edit fragments. UI requests arrive as SNEvent codes
 * in onUiEvent and either open a fragment or activity, or start an encrypted add, edit or delete
 * task. Each task's result returns as a RetrofitHttpEvent in onEvent, whose handlers pop the
 * current screen and post a vault state through VaultHelper. One shared instance is kept per
 * context: getInstance registers it on the bus and unregister removes it. The context is cast to
 * Activity for back navigation, transitions and dialogs, so it must be an Activity.
 */
package com.pelsavio.directpass.fragment.vault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.AddSecureNoteTask;
import com.pelsavio.directpass.RetrofitTask.DeleteSecureNoteTask;
import com.pelsavio.directpass.RetrofitTask.EditSecureNoteTask;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.fragment.note.SecureNoteAddFragment;
import com.pelsavio.directpass.fragment.note.SecureNoteEditFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.model.AddSecureNotePayload;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActivityUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All Event handler should be in this class. Vault UI and Add Vault UI view communicate with each other via this class.
 */
public class VaultEventHelper {
    /**
     * Shared helper that getInstance replaces when the context changes and that unregister sets
     * back to null.
     */
    public static VaultEventHelper sInstance;
    static final Logger Log = LoggerFactory.getLogger(VaultEventHelper.class);
    /**
     * Fragment references kept so a screen already attached is reused or left alone instead of
     * being added a second time.
     */
    private SecureNoteAddFragment mAddNoteFragment;
    private VaultDetailsFragment mVaultDetailsFragment;
    private VaultListFragment mListFragment;
    private SecureNoteEditFragment mEditNoteFragment;
    private EditVaultFragment mEditVaultFragment;
    private AddVaultFragment mAddVaultFragment;
    /**
     * The note sent by the latest edit, kept so the success handler can post it with state 7003; a
     * second edit sent before the reply replaces it.
     */
    private UserDataResponse.DataBean.SecurenoteBean mUpdatedPayload;
    /**
     * When true, tracking uses the first-time (FTE) categories and action source instead of the
     * regular ones.
     */
    private boolean mIsTheFirstNote = false;
    /**
     * Cast to Activity in several methods, so passing a non-Activity context fails with
     * ClassCastException there.
     */
    private Context mContext;

    public VaultEventHelper(Context ctx) {
        this.mContext = ctx;
    }

    private void backToGlobalList() {
        Log.debug("backToGlobalList");
        onBackPressed();
    }


    /**
     * Encrypts title and body before building the payload, so plain text never goes into the task;
     * the reply comes back to onEvent as code 1250 on success or 1251 on failure.
     */
    private void execAddNoteTask(String title, String body, int category) {
        AddSecureNotePayload payload = new AddSecureNotePayload(
                CommonUtils.encryptString(mContext, title),
                CommonUtils.encryptString(mContext, body), category);
        new AddSecureNoteTask(mContext, Boolean.FALSE, EnvProperty.CI_SESSION, payload)
                .executeAsync();
        // Picks one of four tracker categories from storage mode and first-note flag; for example,
        // cloud mode with mIsTheFirstNote false sends "CAT_AndroidAddDataCloudMode", labelled with
        // the SNCategory name for the category number.
        if (AccountStatusHelper.isLocalMode(mContext)) {
            if (mIsTheFirstNote) {
                GlobalTracker.getInstance(mContext)
                        .sendEvent("CAT_AndroidAddDataFromFTELocalMode", "act_AddSecureNote",
                                SNCategory.valueOf(category).name());
            } else {
                GlobalTracker.getInstance(mContext)
                        .sendEvent("CAT_AndroidAddDataLocalMode", "act_AddSecureNote",
                                SNCategory.valueOf(category).name());
            }
        } else {
            if (mIsTheFirstNote) {
                GlobalTracker.getInstance(mContext)
                        .sendEvent("CAT_AndroidAddDataFromFTECloudMode", "act_AddSecureNote",
                                SNCategory.valueOf(category).name());
            } else {
                GlobalTracker.getInstance(mContext)
                        .sendEvent("CAT_AndroidAddDataCloudMode", "act_AddSecureNote",
                                SNCategory.valueOf(category).name());
            }
        }

        // Behaviour tracking records the same add, marked as coming from FTE or from the regular
        // app flow.
        if (mIsTheFirstNote) {
            UBMTracker.getInstance(mContext).recordActionEvent("AddSecureNote", UBMProperty.actionSource.FTE
                    , SNCategory.valueOf(category).name());
        } else {
            UBMTracker.getInstance(mContext).recordActionEvent("AddSecureNote", UBMProperty.actionSource.APP
                    , SNCategory.valueOf(category).name());
        }

    }

    /**
     * Deletes by note id only; the reply arrives in onEvent as 1260 or 1261.
     */
    private void execDeleteNoteTask(UserDataResponse.DataBean.SecurenoteBean secureNote) {
        new DeleteSecureNoteTask(mContext, Boolean.FALSE, EnvProperty.CI_SESSION, secureNote.getId())
                .executeAsync();
        UBMTracker.getInstance(mContext).recordActionEvent("DeleteNote", UBMProperty.actionSource.APP, null);

    }

    /**
     * Changes the caller's bean in place: plain title and body are swapped for encrypted text, so
     * after this call the object no longer holds readable values.
     */
    private void execUpdateNoteTask(UserDataResponse.DataBean.SecurenoteBean secureNote) {
        String encTitle = CommonUtils.encryptString(mContext, secureNote.getNoteTitle());
        String encBody = CommonUtils.encryptString(mContext, secureNote.getNoteBody());
        String currentTimeMillis = String.valueOf(CommonUtils.getCurrentUtcTimeMillis());
        // This is the same object as secureNote, not a copy, so the setters below also change what
        // the caller holds.
        mUpdatedPayload = secureNote;
        mUpdatedPayload.setNoteTitle(encTitle);
        mUpdatedPayload.setNoteBody(encBody);
        // Stamps the edit with the current UTC time in milliseconds, stored as a decimal string.
        mUpdatedPayload.setLastModified(currentTimeMillis);
        // The flags are reset because the fields now hold ciphertext, which tells later readers
        // that they must decrypt again.
        mUpdatedPayload.setNoteTitleDecrypted(false);
        mUpdatedPayload.setNoteBodyDecrypted(false);
        // The reply comes back to onEvent as 1270 or 1271.
        new EditSecureNoteTask(mContext, Boolean.FALSE, EnvProperty.CI_SESSION, secureNote.getId(),
                mUpdatedPayload).executeAsync();

        UBMTracker.getInstance(mContext).recordActionEvent("EditNote", UBMProperty.actionSource.APP, null);

    }

    /**
     * Builds a new helper when none exists or the given context is not equal to the stored one.
     * Unregistering the old helper first keeps a single subscriber on the bus, so switching from
     * activity A to B leaves only B's helper receiving events.
     */
    public static VaultEventHelper getInstance(Context context) {
        if (sInstance == null || !context.equals(sInstance.mContext)) {
            if (sInstance != null) {
                EventBus.getDefault().unregister(sInstance);
            }
            sInstance = new VaultEventHelper(context);
            EventBus.getDefault().register(sInstance);
        }
        return sInstance;
    }

    /**
     * During garbage collection, runs unregister to drop the bus subscription and clear the shared
     * instance.
     */
    @Override
    protected void finalize() throws Throwable {
        unregister();
        super.finalize();
    }

    /**
     * Used by code 8197 to choose between refreshing the detail screen that is open and opening a
     * new one.
     */
    private boolean isDetailViewAdded() {
        if (mVaultDetailsFragment != null && mVaultDetailsFragment.isAdded()) {
            Log.debug("isDetailViewAdded...");
            return true;
        }
        return false;
    }

    private void onBackPressed() {
        Log.debug("onBackPressed");
        ((Activity) mContext).onBackPressed();
    }

    private void onHttpFailedAddNote() {
        Log.debug("TOWER_ADDSECURENOTE_FAIL");
        openMainConsole();
    }

    /**
     * Delete and update failures only pop the current screen; no vault state is posted.
     */
    private void onHttpFailedDeleteNote() {
        Log.debug("TOWER_DELSECURENOTE_FAIL");
        ((Activity) mContext).onBackPressed();
    }

    private void onHttpFailedUpdateNote() {
        Log.debug("TOWER_EDITSECURENOTE_FAIL");
        ((Activity) mContext).onBackPressed();
    }

    /**
     * Expects event.obj to be the saved note still holding encrypted fields. It decrypts them,
     * opens the editor, and posts state 7001 with the decrypted bean.
     */
    private void onHttpOkAddNote(RetrofitHttpEvent event) {
        Log.info(this.getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what)
                + " desc: " + event.description);
        Log.debug("TOWER_ADDSECURENOTE_SUCC " + (mIsTheFirstNote ? "on 1st adding note" : ""));
        try {
            UserDataResponse.DataBean.SecurenoteBean bean =
                    openEditNoteFragment((UserDataResponse.DataBean.SecurenoteBean) event.obj,
                            true, true);
            VaultHelper.postVaultState(mContext, 7001, bean);
        } catch (ClassCastException e) {
            Log.error(e.getLocalizedMessage() + " - Go to Main Console");
            openMainConsole();
        }
    }

    /**
     * Pops the screen first, then posts state 7002 with no payload, because the deleted note has
     * nothing left to carry.
     */
    private void onHttpOkDeleteNote() {
        Log.debug("TOWER_DELSECURENOTE_SUCC");
        ((Activity) mContext).onBackPressed();
        VaultHelper.postVaultState(mContext, 7002, null);

    }

    /**
     * Posts the payload stored by execUpdateNoteTask, whose title and body are encrypted and whose
     * decrypted flags are false.
     */
    private void onHttpOkUpdateNote() {
        Log.debug("TOWER_EDITSECURENOTE_SUCC");
        ((Activity) mContext).onBackPressed();
        VaultHelper.postVaultState(mContext, 7003, mUpdatedPayload);

    }

    private void onUiCancelNote() {
        Log.debug("onUiCancelNote");
        backToGlobalList();

    }

    /**
     * Deleting waits for the user: the task only starts when the dialog's confirm button is
     * pressed.
     */
    private void onUiDeleteNote(UserDataResponse.DataBean.SecurenoteBean secureNote) {
        Log.debug("onUiDeleteNote");
        OkCancelPrompot prompot = new OkCancelPrompot(secureNote);
        prompot.showDeleteDialog();
    }

    private void onUiOpenEditVault(VaultResponse.DataBean secureNote) {
        Log.debug("onUiOpenEditVault ");
        // Negating the decrypted flags decrypts only the fields that are still encrypted, so
        // opening the same note twice does not decrypt plain text a second time.
        openEditNoteFragment(secureNote, !secureNote.isNoteTitleDecrypted(), !secureNote.isNoteContentDecrypted(), true);
    }

    private void onUiOpenVaultDetails(VaultResponse.DataBean secureNote) {
        Log.debug("onUiOpenVaultDetails ");
        openVaultDetailsFragment(false, secureNote, !secureNote.isNoteTitleDecrypted(), !secureNote.isNoteContentDecrypted(), true);
    }

    /**
     * The add screen is removed right after the task starts, without waiting for its asynchronous
     * reply; the editor opens later in onHttpOkAddNote.
     */
    private void onUiSaveNote(String title, String body, int category) {
        Log.debug("onUiSaveNote ");
        execAddNoteTask(title, body, category);
        removeAddNote();
    }

    private void onUiUpdateNote(UserDataResponse.DataBean.SecurenoteBean secureNote) {
        Log.debug("onUiUpdateNote");
        execUpdateNoteTask(secureNote);
    }

    private void onUiUpdateVaultDetails(VaultResponse.DataBean secureNote) {
        Log.debug("onUiUpdateVaultDetails ");
        openVaultDetailsFragment(true, secureNote, !secureNote.isNoteTitleDecrypted(), !secureNote.isNoteContentDecrypted(), true);
    }

    /**
     * Pops one screen if either add fragment is attached, and does nothing when neither is.
     */
    private void removeAddNote() {
        if (mAddNoteFragment != null && mAddNoteFragment.isAdded()) {
            onBackPressed();
        } else if (mAddVaultFragment != null && mAddVaultFragment.isAdded()) {

            onBackPressed();
        }
    }

    /**
     * Delivered on the main thread because every handler touches fragments or the activity. Codes
     * come in pairs, with 0 ending success and 1 ending failure: 125x add, 126x delete, 127x edit.
     * Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RetrofitHttpEvent event) {
        int errCode = event.errorCode;
        Log.debug(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what)
                + " desc: " + event.description);
        switch (event.what) {
            case 1251:
                onHttpFailedAddNote();
                break;

            case 1250:
                // The add counter is raised before the editor opens, and only when VaultHelper
                // reports that it needs raising.
                if (VaultHelper.getInstance(mContext).isNeedIncreaseVaultTimes()){
                    VaultHelper.getInstance(mContext).increaseAddVaultTimes();
                }
                onHttpOkAddNote(event);
                break;

            case 1261:
                onHttpFailedDeleteNote();
                break;

            case 1260:
                onHttpOkDeleteNote();
                break;

            case 1271:
                onHttpFailedUpdateNote();
                break;

            case 1270:
                onHttpOkUpdateNote();
                break;

        }
    }

    /**
     * POSTING runs handlers on the poster's thread, so these fragment and activity calls expect
     * SNEvents to be posted from the main thread. Any code not listed is ignored.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUiEvent(SNEvent event) {

        switch (event.code()) {

            case 8194:
                // The value is cast straight to the expected type; a payload of another type
                // throws ClassCastException on the posting thread.
                if (event.data().hasValue()) {
                    UserDataResponse.DataBean.SecurenoteBean data =
                            (UserDataResponse.DataBean.SecurenoteBean) event.data().getValue();
                    onUiSaveNote(data.getNoteTitle(), data.getNoteBody(), data.getCategory());
                }
                break;

            // Cancel needs no payload and simply goes back.
            case 8193:
                onUiCancelNote();
                break;

            case 8199:
                if (event.data().hasValue()) {
                    onUiOpenEditVault((VaultResponse.DataBean) event.data().getValue());

                }
                break;
            case 8200:
                if (event.data().hasValue()) {
                    // The value is unboxed as the chooser type passed to the container activity; a
                    // null Integer here would throw.
                    openVaultFragment((Integer) event.data().getValue(), true);

                }
                break;

            case 8196:
                if (event.data().hasValue()) {
                    onUiDeleteNote((UserDataResponse.DataBean.SecurenoteBean) event.data().getValue());
                }
                break;

            // Without a payload, the update event acts as a plain back navigation.
            case 8195:
                if (event.data().hasValue()) {
                    onUiUpdateNote((UserDataResponse.DataBean.SecurenoteBean) event.data().getValue());
                } else {
                    backToGlobalList();
                }
                break;
            // Refreshes the detail screen in place if it is attached, or opens it otherwise; with
            // no payload it goes back.
            case 8197:
                if (event.data().hasValue()) {
                    VaultResponse.DataBean data = (VaultResponse.DataBean) event.data().getValue();
                    if (isDetailViewAdded()) {
                        onUiUpdateVaultDetails(data);
                    } else {
                        onUiOpenVaultDetails(data);
                    }
                } else {
                    backToGlobalList();
                }
                break;

        }
    }

    public void openChooserFragment() {
    }

    /**
     * Decrypts the requested fields in place, serializes the note to JSON under "editVault", and
     * adds an editor chosen by category. If the chosen editor is already attached, it returns
     * without adding anything, which stops repeated events from stacking copies.
     */
    public void openEditNoteFragment(VaultResponse.DataBean secureNote,
                                     boolean decryptTitle,
                                     boolean decryptBody,
                                     boolean enterAnimation) {

        if (decryptTitle) {
            String encryptedTitle = secureNote.getTitle();
            secureNote.setTitle(CommonUtils.decryptString(mContext, encryptedTitle));
            secureNote.setNoteTitleDecrypted(true);
        }

        if (decryptBody) {
            String encryptedNote = secureNote.getContent();
            secureNote.setContent(CommonUtils.decryptString(mContext, encryptedNote));
            secureNote.setNoteContentDecrypted(true);
        }
        // The validated content replaces the original only when it is non-empty, so an empty
        // result keeps the content as it was.
        String temp = VaultUtils.validateNoteContent(secureNote.getContent());
        if (!TextUtils.isEmpty(temp)) {
            secureNote.setContent(temp);
        }
        secureNote.setExtraNote(secureNote.getExtraNote());
        Bundle args = new Bundle();

        args.putBoolean("enterAnimation", enterAnimation);
        args.putString("editVault", new Gson().toJson(secureNote));
        // Category 0 opens the secure-note editor; every other category opens the general vault
        // editor.
        boolean isSecuretnoteType = secureNote.getCategory() == 0;
        if (isSecuretnoteType) {

            if (mEditNoteFragment == null || !mEditNoteFragment.isAdded()) {
                mEditNoteFragment = new SecureNoteEditFragment();
            } else {
                if (mEditNoteFragment.isAdded() || mEditNoteFragment.isVisible()) {
                    Log.debug("isAdded: " + mEditNoteFragment.isAdded() + ", isVisible: " + mEditNoteFragment.isVisible());
                    return;
                }
            }
            mEditNoteFragment.setArguments(args);
            ActivityUtils.addFragmentToActivity(
                    CustomFragmentManager.getInstance(mEditNoteFragment.getFragmentManager()),
                    R.id.main_view, mEditNoteFragment);
        } else {
            if (mEditVaultFragment == null || !mEditVaultFragment.isAdded()) {
                mEditVaultFragment = new EditVaultFragment();
            } else {
                if (mEditVaultFragment.isAdded() || mEditVaultFragment.isVisible()) {
                    Log.debug("isAdded: " + mEditVaultFragment.isAdded() + ", isVisible: " + mEditVaultFragment.isVisible());
                    return;
                }

            }
            mEditVaultFragment.setArguments(args);
            ActivityUtils.addFragmentToActivity(
                    CustomFragmentManager.getInstance(mEditVaultFragment.getFragmentManager()),
                    R.id.main_view, mEditVaultFragment);
        }

    }

    /**
     * Older entry point for SecurenoteBean, logged as an error when reached. Title and body are
     * decrypted independently and passed under the "editNote" key.
     */
    public void openEditNoteFragment(UserDataResponse.DataBean.SecurenoteBean secureNote,
                                     boolean decryptTitle,
                                     boolean decryptBody,
                                     boolean enterAnimation) {

        Log.error("openEditNoteFragment(UserDataResponse.DataBean.SecurenoteBean secureNote): Should not get here because this method is obsolete.");
        // Both encrypted values are read before any setter runs, so each decryption works on the
        // original text.
        String encryptedTitle = secureNote.getNoteTitle();
        String encryptedNote = secureNote.getNoteBody();

        if (decryptTitle) {
            secureNote.setNoteTitle(CommonUtils.decryptString(mContext, encryptedTitle));
            secureNote.setNoteTitleDecrypted(true);
        }

        if (decryptBody) {
            secureNote.setNoteBody(CommonUtils.decryptString(mContext, encryptedNote));
            secureNote.setNoteBodyDecrypted(true);
        }

        if (mEditNoteFragment == null || !mEditNoteFragment.isAdded()) {
            mEditNoteFragment = new SecureNoteEditFragment();
        }

        Bundle args = new Bundle();

        args.putBoolean("enterAnimation", enterAnimation);
        args.putString("editNote", new Gson().toJson(secureNote).toString());

        mEditNoteFragment.setArguments(args);

        ActivityUtils.addFragmentToActivity(
                CustomFragmentManager.getInstance(mEditNoteFragment.getFragmentManager()),
                R.id.main_view, mEditNoteFragment);
    }

    // Decrypts title and body together when asked, shows the edit screen and returns the same note.
    private UserDataResponse.DataBean.SecurenoteBean openEditNoteFragment(UserDataResponse.DataBean.SecurenoteBean secureNote,
                                                                          boolean decrypt,
                                                                          boolean enterAnimation) {
        String encryptedTitle = secureNote.getNoteTitle();
        String encryptedNote = secureNote.getNoteBody();

        if (decrypt) {
            secureNote.setNoteTitle(CommonUtils.decryptString(mContext, encryptedTitle));
            secureNote.setNoteBody(CommonUtils.decryptString(mContext, encryptedNote));
            secureNote.setNoteTitleDecrypted(true);
            secureNote.setNoteBodyDecrypted(true);
        }

        // An attached editor is reused and given the new arguments; otherwise a new one is
        // created. Either way it is then added.
        if (mEditNoteFragment == null || !mEditNoteFragment.isAdded()) {
            mEditNoteFragment = new SecureNoteEditFragment();
        }

        Bundle args = new Bundle();

        args.putBoolean("enterAnimation", enterAnimation);
        args.putString("editNote", new Gson().toJson(secureNote).toString());

        mEditNoteFragment.setArguments(args);

        ActivityUtils.addFragmentToActivity(
                CustomFragmentManager.getInstance(mEditNoteFragment.getFragmentManager()),
                R.id.main_view, mEditNoteFragment);
        // Returns the same, now decrypted, object so that onHttpOkAddNote can post it with state
        // 7001.
        return secureNote;
    }

    /**
     * The decrypt flags are passed on as the "still encrypted" markers, and the fragment does the
     * decrypting. There are three outcomes: not attached adds a new fragment, attached with update
     * false returns, and attached with update true refreshes the fields.
     */
    public void openVaultDetailsFragment(boolean update, VaultResponse.DataBean secureNote,
                                         boolean decryptAllTitle,
                                         boolean decryptAllBody,
                                         boolean enterAnimation) {
        Bundle args = new Bundle();
        args.putBoolean("vaultTitleEncrypted", decryptAllTitle);
        args.putBoolean("vaultBodyEncrypted", decryptAllBody);
        args.putString("editVault", new Gson().toJson(secureNote));
        if (mVaultDetailsFragment == null || !mVaultDetailsFragment.isAdded()) {
            mVaultDetailsFragment = new VaultDetailsFragment();
        } else {
            if (mVaultDetailsFragment.isAdded() || mVaultDetailsFragment.isVisible()) {
                Log.debug("isAdded: " + mVaultDetailsFragment.isAdded() + ", isVisible: " + mVaultDetailsFragment.isVisible());

                if (!update) {
                    return;
                }
            }
        }
        Log.debug("updateView = " + update);
        // Callers pass update as true only after isDetailViewAdded, so the refresh path works on a
        // fragment that is already shown.
        if (!update) {
            args.putBoolean("enterAnimation", enterAnimation);
            mVaultDetailsFragment.setArguments(args);
            ActivityUtils.addFragmentToActivity(
                    CustomFragmentManager.getInstance(mVaultDetailsFragment.getFragmentManager()),
                    R.id.main_view, mVaultDetailsFragment);
        } else {
            Log.debug("@@@@updateFields@@@@");
            // A refresh never animates, whatever the caller asked for.
            args.putBoolean("enterAnimation", false);
            mVaultDetailsFragment.updateFields(args);
        }

    }

    /**
     * Opens the container activity with the chosen type as an extra and a slide-left transition;
     * update is not read here.
     */
    public void openVaultFragment(int type, boolean update) {
        Intent intent = new Intent();
        intent.setClass(mContext, SecureNoteContainerActivity.class);
        intent.putExtra("vault_chooser_type", type);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    private void openMainConsole() {
    }

    /**
     * Works on the shared static instance, so a later getInstance builds and registers a fresh
     * helper.
     */
    public void unregister() {
        EventBus.getDefault().unregister(sInstance);
        sInstance = null;
    }

    /**
     * Click listener for both dialog buttons, holding the note that confirm will delete.
     */
    class OkCancelPrompot implements View.OnClickListener {

        private UserDataResponse.DataBean.SecurenoteBean noteData;
        private CustomDialog dlg;
        /**
         * Taken from the outer helper when the prompt is created, so a later change of helper does
         * not affect an open dialog.
         */
        private Context context = mContext;

        OkCancelPrompot(UserDataResponse.DataBean.SecurenoteBean data) {
            noteData = data;
        }

        /**
         * Cancel only closes the dialog, while confirm starts the delete and then closes it;
         * clicks from other views are ignored.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_dialog_cancel) {
                dlg.dismiss();
            } else if (id == R.id.btn_dialog_confirm) {
                execDeleteNoteTask(noteData);
                dlg.dismiss();
            }
        }

        void showDeleteDialog() {

            // The dialog is stored before it is shown, because onClick uses dlg to dismiss it and
            // clicks can only arrive after show.
            dlg = new CustomDialog.Builder(context)
                    .setMessageTop(context.getString(R.string.secure_note_delete_dialog))
                    .setMessageTopTextSize(18)
                    .setMessageTopTextColor(Color.argb(255, 22, 22, 22))
                    .setMessageTopGravity(Gravity.CENTER)
                    .setPositiveButton(context.getString(R.string.common_delete), this)
                    .setNegativeButton(context.getString(R.string.common_cancel), this)
                    .setMessageContentDesc("txt_edit_note_delete_message")
                    .setPositiveButtonContentDesc("btn_edit_note_delete_confirm")
                    .setNegativeButtonContentDesc("btn_edit_note_delete_cancel")
                    .build();

            dlg.show();
        }

    }
}

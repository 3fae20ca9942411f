/*
 * Shows a dialog that creates, renames or deletes a pass-card folder and reports the server's
 * answer through EventBus. setUpView picks the mode from the title text. The confirm button's
 * onClick runs the matching do-method, which checks the typed name against the folder list and
 * posts a MessageRunnable to mHandler. That runnable sends the POST, PUT or DELETE through
 * TowerClient with this dialog as callback. onSuccessResponse then hands a second MessageRunnable
 * to the UI thread, which posts a PassCardEvent; mFolderName, mUpdatePosition and mFolderItem
 * carry state between these steps, so each is set before the runnable that reads it.
 */
package com.pelsavio.directpass.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.tower.TowerClient;
import com.pelsavio.directpass.event.PassCardEvent;
import com.pelsavio.directpass.fragment.passcard.FolderItem;
import com.pelsavio.directpass.model.BaseCreator;
import com.pelsavio.directpass.model.Folder;
import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.FolderResponseBean;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class CustomFolderDialog extends CustomDialog implements View.OnClickListener, TextWatcher, ResponseCallback {
    static final Logger Log = LoggerFactory.getLogger(CustomFolderDialog.class);

    /**
     * Step between the style codes, giving create 2, update 3 and delete 4.
     */
    private static final int INDEX = 1;

    public static final int STYLE_FOLDER_CREATE = 2;
    public static final int STYLE_FOLDER_UPDATE = INDEX + STYLE_FOLDER_CREATE;
    public static final int STYLE_FOLDER_DELETE = INDEX + STYLE_FOLDER_UPDATE;
    private List<FolderItem> mFolderList;
    private FolderItem mFolderItem;
    /**
     * Index into mFolderList of the folder being renamed or deleted; set through the Builder and
     * read when the request runnable runs.
     */
    private int mUpdatePosition;
    /**
     * Name typed at the last confirm; read later by the request runnable and by afterTextChanged.
     */
    private String mFolderName;
    /**
     * True after the last confirmed name was rejected as a duplicate, while the error line may
     * still be showing.
     */
    private boolean mIsDuplicateFolder = false;
    /**
     * One of the STYLE constants, or 0 when the title matched none of them.
     */
    private int mStyle;

    public CustomFolderDialog(Context context) {
        super(context);
    }

    @Override
    public void setUpView() {
        super.setUpView();
        Log.debug("");

        // The mode is not passed in but inferred from the title, so the Builder's title must equal
        // one of these three strings exactly; otherwise mStyle stays 0 and confirm does nothing.
        // Create and update hide the error line until a duplicate is found.
        if(TextUtils.equals(mTitleView.getText(), mActivity.getString(R.string.dialog_create_folder_title))) {
            mStyle = STYLE_FOLDER_CREATE;
            if(mErrorMessageView != null) {
                mErrorMessageView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(mTitleView.getText(), mActivity.getString(R.string.dialog_change_folder_title))) {
            mStyle = STYLE_FOLDER_UPDATE;
            if(mErrorMessageView != null) {
                mErrorMessageView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(mTitleView.getText(), mActivity.getString(R.string.dialog_delete_folder_title))) {
            mStyle = STYLE_FOLDER_DELETE;
        }
    }

    private void doCreate() {
        // Stored before posting because the runnable reads mFolderName when it runs, not now.
        mFolderName = mEditText.getEditableText().toString();
        mIsDuplicateFolder = isDuplicateFolder(mFolderName);
        if (!mIsDuplicateFolder) {
            // The request goes out through mHandler and the dialog closes at once; the answer
            // still reaches this instance through onSuccessResponse.
            mHandler.post(new MessageRunnable(MessageRunnable.MESSAGE_CLIENT_CREATE));
            dismiss();
        } else {
            // On a duplicate the dialog stays open with the error shown.
            showErrorMessage(true);
        }
    }

    private void doUpdate() {
        mFolderName = mEditText.getEditableText().toString();
        // The check compares against every folder, including the one being renamed, so keeping its
        // current name is rejected as a duplicate.
        mIsDuplicateFolder = isDuplicateFolder(mFolderName);
        if (!mIsDuplicateFolder) {
            mHandler.post(new MessageRunnable(MessageRunnable.MESSAGE_CLIENT_UPDATE));
            dismiss();
        } else {
            showErrorMessage(true);
        }
    }

    /**
     * Only queues the request; onClick dismisses the dialog afterward.
     */
    private void doDelete() {
        mHandler.post(new MessageRunnable(MessageRunnable.MESSAGE_CLIENT_DELETE));
    }

    public String getFolderName(){
        return mFolderName;
    }

    /**
     * Exact, case-sensitive match against mFolderList, so setData must have been called before
     * confirming in create or update mode.
     */
    private boolean isDuplicateFolder(String folderName) {
        for(FolderItem item : mFolderList) {
            if(TextUtils.equals(item.folderName, folderName)) {
                return true;
            }
        }
        return false;
    }

    private void showErrorMessage(boolean show){
        if (!show){
            mErrorMessageView.setVisibility(View.GONE);
        }else {
            mErrorMessageView.setVisibility(View.VISIBLE);
            mErrorMessageView.setText(getString(R.string.common_duplicate_name));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        final boolean isEmptyString = CommonUtils.isEmptyString(text);

        // When CommonUtils reports the text empty, confirm is disabled and greyed; any other text
        // enables it with the red style.
        mPositiveButton.setEnabled(!isEmptyString);
        mPositiveButton.setBackgroundResource(isEmptyString ? R.drawable.btn_bg_selector : R.drawable.btn_red_selector);
        mPositiveButton.setTextColor(isEmptyString ? mActivity.getResources().getColor(R.color.gray) : mActivity.getResources().getColor(R.color.white));
        // Example: if "Work" was rejected, typing "Works" hides the error, but deleting back to
        // "Work" does not show it again until confirm is pressed.
        if (mIsDuplicateFolder && !TextUtils.equals(mFolderName, text)) {
            showErrorMessage(false);
        }
    }

    @Override
    public void onClick(View v) {
        Log.debug("id: " + v.getId());
        switch (v.getId()) {
            case R.id.btn_dialog_confirm:
                if (mStyle == STYLE_FOLDER_CREATE) {
                    doCreate();
                } else if (mStyle == STYLE_FOLDER_UPDATE){
                    doUpdate();
                } else if (mStyle == STYLE_FOLDER_DELETE) {
                    doDelete();
                    dismiss();
                }
                break;
            case R.id.btn_dialog_close:
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onSuccessResponse(String method, Object success, String message) {
        Log.debug("message" + message + ", method: " +method);
        // Only answers for the folder endpoint are handled; the method string then tells delete,
        // create and update apart.
        if (TextUtils.equals(message, "/api/folder")) {
            Object object = success;
            // Delete answers are matched as a folder list, create and update answers as a single
            // folder.
            if (object instanceof FolderListResponseBean) {
                if (TextUtils.equals(method, BaseClient.METHOD.DELETE.name())) {
                    Log.debug("FolderID: " + mFolderList.get(mUpdatePosition).folderId);
                    // runOnUiThread moves the event posting onto the activity's main thread.
                    mActivity.runOnUiThread(new MessageRunnable(MessageRunnable.MESSAGE_DELETED));
                }
            } else if (object instanceof FolderResponseBean) {
                FolderResponseBean folderResponseBean = (FolderResponseBean) object;
                // Keeps the server's ID and name for the event that the created or updated
                // runnable posts.
                mFolderItem = new FolderItem(folderResponseBean.getData().getFolderID(), folderResponseBean.getData().getFolderName(), false);
                if (TextUtils.equals(method, BaseClient.METHOD.POST.name())) {
                    mActivity.runOnUiThread(new MessageRunnable(MessageRunnable.MESSAGE_CREATED));
                } else if (TextUtils.equals(method, BaseClient.METHOD.PUT.name())) {
                    mActivity.runOnUiThread(new MessageRunnable(MessageRunnable.MESSAGE_UPDATED));
                }
            }

        }

    }

    @Override
    public void onErrorResponse(String method, Object error, String message) {
        // Errors and failures are only logged; no event is posted and the dialog, already
        // dismissed by confirm, does not reopen.
        Log.debug("message " + message);
    }

    @Override
    public void onFailResponse(String method, Object fail, String message) {
        Log.debug("message " + message);
    }

    @Override
    public String setUpThreadName() {
        return "Folder-Thread";
    }

    /**
     * Runs one step chosen by mType: codes 70 to 72 send a request, codes 79 to 81 post the result
     * event.
     */
    private class MessageRunnable implements Runnable {
        private static final int INDEX = 69;
        public static final int MESSAGE_CLIENT_CREATE = 70;
        public static final int MESSAGE_CLIENT_UPDATE = 71;
        public static final int MESSAGE_CLIENT_DELETE = 72;
        public static final int MESSAGE_CREATED = 79;
        public static final int MESSAGE_UPDATED = 80;
        public static final int MESSAGE_DELETED = 81;
        private int mType;

        public MessageRunnable(int type){
            mType = type;
        }
        @Override
        public void run() {
            switch (mType) {
                case MESSAGE_CLIENT_CREATE:
                    TowerClient.getInstance().folder(mActivity, BaseClient.METHOD.POST.name(), new Folder(mFolderName), CustomFolderDialog.this);
                    break;
                case MESSAGE_CLIENT_UPDATE:
                    // Sets the selected folder's ID on BaseCreator before the PUT; the Folder
                    // passed along is built from the name alone.
                    BaseCreator.setPassCardFolderID(mFolderList.get(mUpdatePosition).folderId);
                    TowerClient.getInstance().folder(mActivity, BaseClient.METHOD.PUT.name(), new Folder(mFolderName), CustomFolderDialog.this);
                    break;
                case MESSAGE_CLIENT_DELETE:
                    BaseCreator.setPassCardFolderID(mFolderList.get(mUpdatePosition).folderId);
                    // Delete goes through folderList with no body; onSuccessResponse matches its
                    // answer as a FolderListResponseBean with method DELETE.
                    TowerClient.getInstance().folderList(mActivity, BaseClient.METHOD.DELETE.name(), null, CustomFolderDialog.this);
                    Log.debug("MESSAGE_CLIENT_DELETE: " + mUpdatePosition);
                    break;
                case MESSAGE_CREATED:
                    Log.debug("MESSAGE_CREATED");
                    // Carries the item built in onSuccessResponse; the delete event carries none.
                    EventBus.getDefault().post(new PassCardEvent(3009, mFolderItem));
                    break;
                case MESSAGE_UPDATED:
                    Log.debug("MESSAGE_UPDATED");
                    EventBus.getDefault().post(new PassCardEvent(3010, mFolderItem));
                    break;
                case MESSAGE_DELETED:
                    Log.debug("MESSAGE_DELETED");
                    EventBus.getDefault().post(new PassCardEvent(3011, null));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the dialog's fields directly, and build returns that same instance.
     */
    public static class Builder {
        private CustomFolderDialog mDialog;

        public Builder(Activity activity) {
            mDialog = new CustomFolderDialog(activity);
        }

        public CustomFolderDialog build() {
            Log.debug("");
            return mDialog;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            mDialog.mNegativeText = text;
            // A null listener falls back to the dialog itself, so its onClick handles the button
            // by id.
            mDialog.mNegativeClickListener = (listener == null) ? mDialog : listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            mDialog.mPositiveText = text;
            mDialog.mPositiveClickListener = (listener == null) ? mDialog : listener;
            return this;
        }

        public Builder setCloseButton(View.OnClickListener listener) {
            mDialog.mCloseClickListener = (listener == null) ? mDialog : listener;
            return this;
        }

        public Builder setEditText(String text, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            // A null watcher likewise lets the dialog's own afterTextChanged drive the confirm
            // button.
            mDialog.mWatcher = (watcher == null) ? mDialog : watcher;
            return this;
        }

        public Builder setData(ArrayList<FolderItem> list) {
            mDialog.mFolderList = list;
            return this;
        }

        public Builder setTitle(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setUpdatePosition(int position) {
            mDialog.mUpdatePosition = position;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            mDialog.mErrorMessage = errorMessage;
            return this;
        }
    }
}

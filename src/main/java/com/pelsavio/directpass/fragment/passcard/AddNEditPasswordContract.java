/*
 * Declares the two interfaces that connect the add/edit passcard screen to the logic behind it.
 * The View supplies its argument Bundle and Resources and receives display updates: save-button
 * state, the loaded passcard, list navigation, the folder picker, memo and folder changes, and
 * error hints. The Presenter receives user edits, folder selection, save and delete requests. In
 * the shown presenter, each View update follows a data-source callback.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

public class AddNEditPasswordContract {
    public interface View extends BaseView<AddNEditPasswordContract.Presenter> {
        Bundle getBundle();

        Resources getResource();

        void enableSaveButtonView(boolean enable);

        /**
         * The presenter's folder edit uses this overload, passing whether a folder-change dialog
         * is wanted and the chosen folder back to the view.
         */
        void enableSaveButtonView(boolean enable, boolean showDialog, FolderItem folderItem);

        void showPassCard(@NonNull PasswordItem passwordItem);

        /**
         * The presenter passes true only after a delete. The bean is the edited passcard or null.
         */
        void showPasswordList(boolean go, @Nullable UserDataResponse.DataBean.PasscardBean passwordBean);

        /**
         * The presenter forwards initiator unchanged from the data source's folder callback.
         */
        void showFolderView(@NonNull FolderListResponseBean folderBean, int initiator);

        void showMemoItemUpdated(@NonNull String memo);

        void showFolderItemUpdated(@NonNull String folderName);

        /**
         * The type is the error code the data source hands to onDataError.
         */
        void showErrorHint(int type);
    }

    public interface Presenter extends BasePresenter {
        void editPassword(@NonNull String pwdType, int count, boolean dimLock, @Nullable String encPwdValue);

        void editPassCard(int index, boolean dimLock, @NonNull String encPasscardValue);

        void editPassCard(@NonNull String passcardName);

        void savePassCard();

        void editMemo(@Nullable String memo);

        void showFolders();

        void editFolder(@NonNull FolderItem item);

        void deletePassCard(@NonNull String passcardId);

        void saveAppAssistantPassCard(@Nullable String appName);
    }
}

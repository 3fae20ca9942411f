/*
 * Declares the contract for the pass card detail screen. The View renders details and field-level
 * updates, lets the presenter reach resources, and reports whether it is active. The Presenter
 * takes edits keyed by record id and loads the folder and editable-page data.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface PasswordDetailsContract {

    interface View extends BaseView<Presenter> {

        /**
         * Each field update gets its own method, so the view can refresh a single row instead of
         * redrawing the whole screen.
         */
        void showDetails(@NonNull PasswordItem record);

        void showFolderItemUpdated(@NonNull String folder);

        void showMemoItemUpdated(@NonNull String memo);

        void showPasswordItemUpdated(@NonNull int position, @Nullable String password);

        void showPasswordList();

        /**
         * Receives the folder list together with an id for marking the current folder.
         */
        void showFolderView(@NonNull FolderListResponseBean list, int id);

        void openWhichPage(int type, PasscardBean record);

        /**
         * Exposes Resources so the presenter can read string arrays without holding a Context.
         */
        Resources getResource();

        boolean isActive();

    }

    interface Presenter extends BasePresenter {

        void editDisplayName(@Nullable String text);

        void deletePassCard(@NonNull String recordId);

        void editPassCard(@NonNull String recordId);

        /**
         * position selects which password slot to change, and password may be null.
         */
        void editPassword(@NonNull String recordId, @NonNull int position, @Nullable String password);

        void editMemo(@NonNull String recordId, @Nullable String memo);

        void showFolders();

        void editFolder(@NonNull String recordId, @NonNull FolderItem bean);

        void getEditablePage();

        void update(@NonNull PasscardBean bean);
    }
}

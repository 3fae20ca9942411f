/*
 * Defines the contract for the password list screen: View lists the rendering and navigation calls
 * a presenter can make, and Presenter lists the loading, editing and user-action calls a view can
 * make. Each side is an interface nested in this class, and the View is typed with its own
 * Presenter through BaseView.
 */
package com.pelsavio.directpass.fragment.passcard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.PopupFolderItem;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public class PasswordContract {

    /**
     * Through BaseView<Presenter> every implementing view is bound to this contract's Presenter
     * type.
     */
    public interface View extends BaseView<Presenter> {

        void showAddPassword();

        /**
         * The edit, delete and add callbacks each receive the full updated list, and delete also
         * carries the affected position.
         */
        void showEditedPassword(@NonNull List<PasscardBean> list);

        void showDeletedPassword(int position, @NonNull List<PasscardBean> list);

        void showAddedPassword(@NonNull List<PasscardBean> list);

        void showOffSearch();

        /**
         * showPasswords renders a list that may be null, and the update variants refresh the
         * plain, compromised-password and compromised-email lists the same way.
         */
        void showPasswords(@Nullable List<PasscardBean> list);

        void updatePasswords(@Nullable List<PasscardBean> list);

        void updateCompromizedPasswords(@Nullable List<PasscardBean> list);

        void updateCompromizedEmails(@Nullable List<PasscardBean> list);

        /**
         * Receives the position copied from and the string to place on the clipboard.
         */
        void doCopyAction(int position, @NonNull String data);

        void showFolders(@NonNull FolderListResponseBean list);

        void showPasswordSignInClick(int position, boolean showDetail, int editable);

        /**
         * Popup methods take the anchor view so the popup can be positioned next to the control
         * that opened it.
         */
        void showPopupFolderView(android.view.View anchorView, @NonNull List<PopupFolderItem> list);

        void showPopupSort(android.view.View anchorView);

        void showPrivateBrowser();

        void showAlertHistory();

        void showSssDashboard();

        void showFolderPassword(boolean isActive);

    }

    /**
     * Presenter actions are driven by the view; methods taking a position refer to an index in the
     * list currently shown.
     */
    public interface Presenter extends BasePresenter {

        void loadPasswords();
        /**
         * Besides loadPasswords, the contract has separate refresh and forceRefresh entry points.
         */
        void refreshPasswords();

        void addPassword(@NonNull PasscardBean recordBean);

        void editPassword(@NonNull PasscardBean recordBean);

        void deletePassword(@NonNull PasscardBean recordBean);

        void addPasswordAction();

        void closeSearchAction();

        void getPasswordList();

        void copyAccountData(int position);

        void copyPasswordData(int position);

        void getPasswordEditableInfo(int position, boolean showDetail);

        void getFolderList();

        /**
         * Turns a folder list already fetched into popup items anchored to the given view.
         */
        void loadFoldersPopupList(android.view.View anchorView, @NonNull FolderListResponseBean folderList);

        void showFolderAction(android.view.View anchorView);

        void showSortAction(android.view.View anchorView);

        void onFloatingButtonClick();

        void onPasswordClick(int position);

        void onPasswordClickItem(@NonNull PasscardBean recordBean);

        void onAlertHistoryButtonClick();

        void onSssBoyButtonClick();

        void forceRefreshPasswords();
    }
}

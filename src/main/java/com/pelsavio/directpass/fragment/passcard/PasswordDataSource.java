/*
 * Declares the asynchronous data access used by the password list. Each operation reports back
 * through a nested callback interface with one success method and an onDataNotAvailable failure
 * path. Decryption has a third outcome for data that is already decrypted. The update methods take
 * no callback.
 */
package com.pelsavio.directpass.fragment.passcard;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.PopupFolderItem;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;

import java.util.List;

public interface PasswordDataSource {

    /**
     * The list callbacks here and in Add, Edit and Delete share the same shape, and
     * DeletePasswordCallback also passes the removed position.
     */
    interface GetPasswordDataCallback {

        void onPasswordLoaded(@NonNull List<PasscardBean> list);

        void onDataNotAvailable();

    }

    interface GetDetailDataCallback {

        void onDataLoaded(int position);

        void onDataNotAvailable();
    }

    interface GetCopyDataCallback {

        void onDataLoaded(int position, @NonNull String data);

        void onDataNotAvailable();
    }

    interface GetFolderDataCallback {

        void onFolderLoaded(@NonNull FolderListResponseBean folderList);

        void onDataNotAvailable();
    }

    interface GetPopupFolderDataCallback {

        void onPopupDataLoaded(@NonNull List<PopupFolderItem> popupList);

        void onDataNotAvailable();
    }

    /**
     * onPasswordAlreadyDecrypted lets callers skip redrawing when there is nothing new to decrypt.
     */
    interface DecryptPasswordDataCallback {

        void onPasswordDecrypted(@NonNull List<PasscardBean> list);

        void onPasswordAlreadyDecrypted();

        void onDataNotAvailable();

    }

    interface AddPasswordCallback {

        void onPasswordLoaded(@NonNull List<PasscardBean> list);

        void onDataNotAvailable();

    }

    interface EditPasswordCallback {

        void onPasswordLoaded(@NonNull List<PasscardBean> list);

        void onDataNotAvailable();

    }

    interface DeletePasswordCallback {

        void onPasswordLoaded(int position, @NonNull List<PasscardBean> list);

        void onDataNotAvailable();
    }

    void getPasswords(@NonNull GetPasswordDataCallback callback);

    void getDetails(@NonNull GetDetailDataCallback callback);

    /**
     * Copy requests deliver the position and the copied string through GetCopyDataCallback, and
     * only the password variant takes an explicit position.
     */
    void getCopyPasswordData(int position, @NonNull GetCopyDataCallback callback);

    void getCopyAccountData(@NonNull GetCopyDataCallback callback);

    void getCopyAddressData(@NonNull GetCopyDataCallback callback);

    void getFolders(@NonNull GetFolderDataCallback callback);

    /**
     * Turns an already loaded folder list into popup entries rather than fetching it again.
     */
    void getFolderPopupList(@NonNull FolderListResponseBean folderList,
                            @NonNull GetPopupFolderDataCallback callback);

    void decryptPasswords(boolean enabled, @NonNull DecryptPasswordDataCallback callback);

    void fetchNewPasswords(@NonNull GetPasswordDataCallback callback);

    /**
     * This overload adds a flag selecting folder-password mode; the one-argument form omits it.
     */
    void fetchNewPasswords(boolean folderPassword, @NonNull GetPasswordDataCallback callback);

    void addPassword(PasscardBean bean, @NonNull AddPasswordCallback callback);

    void editPassword(PasscardBean bean, @NonNull EditPasswordCallback callback);

    void deletePassword(PasscardBean bean, @NonNull DeletePasswordCallback callback);

    void deleteSinglePassword(@NonNull DeletePasswordCallback callback);

    /**
     * These two methods select the current pass card by list position or by bean, and they return
     * nothing.
     */
    void updateCurrentPassword(int position);

    void updateCurrentPasswordItem(@NonNull PasscardBean recordBean);
}

/*
 * Declares the contract for loading, editing, saving and deleting pass cards and their folders.
 * Each operation reports its result asynchronously through one of the nested callback interfaces
 * rather than by a return value. Most callbacks pair a success method with onDataNotAvailable, and
 * the save and update callbacks add onDataError with an integer code. A few setters (memo,
 * passwords, display name) take no callback, so the edits they make are held by the implementation
 * until a later save or update call uses them.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.model.FolderListResponseBean;
import com.pelsavio.directpass.model.UserDataResponse;

import java.util.List;

public interface PassCardDataSource {

    interface LoadFolderCallback {
        void onFolderLoaded();

        void onDataNotAvailable();
    }

    /**
     * Used both when one card is loaded and when details are loaded or updated, so loadPassCard,
     * loadDetails and updateDetails all report through the same non-null PasswordItem path.
     */
    interface LoadPassCardCallback {

        void onPassCardLoaded(@NonNull PasswordItem passwordItem);

        void onDataNotAvailable();
    }

    /**
     * Delivers an integer flag together with the card, and the flag's meaning is set by the
     * implementation.
     */
    interface GetEditableCallback {
        void onData(int flag, UserDataResponse.DataBean.PasscardBean passCard);

        void onDataNotAvailable();
    }

    /**
     * Unlike the other callbacks it has no failure branch; the two outcomes only tell whether the
     * data was changed.
     */
    interface GetDataCallback {
        void onDataEdited();

        void onDataNotChanged();
    }

    interface GetFolderCallback {
        /**
         * The folder list may be null even on the success path, so receivers must check it before
         * using it.
         */
        void onFolderLoaded(@Nullable FolderListResponseBean folderList, int selectedFolder);

        void onDataNotAvailable();
    }

    interface SavePassCardCallback {

        void onPassCardSaved(UserDataResponse.DataBean.PasscardBean passCard);

        void onDataNotAvailable();

        void onDataError(int errorCode);
    }

    interface UpdateFolderCallback {
        void onFolderUpdated(int folderId, @NonNull FolderItem folderItem);

        void onDataNotAvailable();
    }

    /**
     * Returns the passwords keyed by integer in a SparseArray, each with an enabled state, after a
     * folder change.
     */
    interface UpdateFolderStateCallback {
        void onFolderUpdated(SparseArray<PasswordEnableItem> passwords);

        void onDataNotAvailable();
    }

    interface UpdatePassCardCallback {
        void onPassCardUpdated(@Nullable UserDataResponse.DataBean.PasscardBean passCard);

        void onDataError(int errorCode);

        void onDataNotAvailable();
    }

    interface UpdatePassCardDataCallback {
        void onPassCardUpdated(SparseArray<PasswordEnableItem> passwords);

        void onDataNotAvailable();
    }

    interface DeletePassCardCallback {
        void onPassCardDeleted();

        void onDataNotAvailable();
    }

    interface UpdateFolderSelectCallback {
        void onFolderSelected(int type, @NonNull FolderItem folderItem);

        void onDataNotAvailable();
    }

    /**
     * Takes the folder list to load as an argument and reports only success or failure, with no
     * data passed back.
     */
    void loadFolders(@NonNull List<FolderItem> folders, @NonNull LoadFolderCallback callback);

    void loadPassCard(@NonNull PasswordItem passwordItem, @NonNull LoadPassCardCallback callback);

    void loadDetails(@NonNull String password, @NonNull LoadPassCardCallback callback);

    void updateDetails(@NonNull UserDataResponse.DataBean.PasscardBean passCard, @NonNull LoadPassCardCallback callback);

    void getFolders(@NonNull GetFolderCallback callback);

    void updateFolderName(int folderId, @NonNull String name, @NonNull UpdateFolderCallback callback);

    void updateMemo(@Nullable String memo);

    /**
     * The signature carries no card data, so the card that is saved must come from state the
     * implementation already holds.
     */
    void savePassCard(@NonNull SavePassCardCallback callback);

    void saveAppAssistantPassCard(@Nullable String domain, @NonNull SavePassCardCallback callback);

    /**
     * Three overloads share this name and differ by their arguments: by id alone, by folder and
     * deletable flag with a per-password result, or by an enable flag.
     */
    void updatePassCard(@NonNull String id, @NonNull UpdatePassCardCallback callback);

    void updatePassCard(int folderId, boolean deletable, @NonNull String id, @NonNull UpdatePassCardDataCallback callback);

    void updatePassCard(boolean enable, @NonNull String cardId, @NonNull UpdatePassCardCallback callback);

    void editPassCard(@NonNull String id, @NonNull UpdatePassCardCallback callback);

    /**
     * The callback is nullable, so a caller may fetch a card without wanting the result reported.
     */
    void getPassCard(@NonNull String id, @Nullable UpdatePassCardCallback callback);

    void updatePasswords(int id, @Nullable String value);

    void updateDisplayName(@NonNull String value);

    void getEditState(boolean editable, GetDataCallback callback);

    void getEditableState(GetEditableCallback callback);

    void deletePassCard(@NonNull String cardId, @NonNull DeletePassCardCallback callback);

    void updateSelectedFolder(int index, int id, @NonNull UpdateFolderCallback callback);

    void deleteFolder(int index, @NonNull UpdateFolderCallback callback);

    void updateFolder(@NonNull FolderItem folder, @NonNull UpdateFolderStateCallback callback);

    void createFolder(@NonNull String name, @NonNull UpdateFolderCallback callback);
}

/*
 * Pairs the presenter and view interfaces for the pass card folder list screen. The view forwards
 * create, select, rename and delete requests to the presenter. The presenter answers through the
 * view's show methods with the affected FolderItem.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class PassCardFolderContract {

    public interface Presenter extends BasePresenter {
        void createFolder(@NonNull String folderName);

        void folderSelected(int index, int folderId);

        void editFolderName(int folderId, @NonNull String folderName);

        void deleteFolder(int index);

        /**
         * Takes a Context and the id of the folder to mark as selected when the screen starts.
         */
        void start(Context context, int folderId);
    }

    public interface View extends BaseView<PassCardFolderPresenter> {
        void showFolderAdded(@Nullable final FolderItem folderItem);

        void showFolderEdited(int folderId, @Nullable final FolderItem folderItem);

        void showFolderRemoved(int folderId, @NonNull final FolderItem selectedItem);

        void showFolderSelected(int folderId, @NonNull final FolderItem selectedItem);

        void showFolders(@NonNull List<FolderItem> folderList);

        /**
         * Gives the presenter the arguments the screen was opened with.
         */
        Bundle getBundle();
    }
}

/*
 * Declares the storage operations for secure notes, each reporting back through its own callback
 * interface rather than a return value. Every callback can report that no data is available. On
 * success each one delivers a note list, and the delete callback adds a position.
 */
package com.pelsavio.directpass.fragment.note;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.model.UserDataResponse.DataBean.SecurenoteBean;

import java.util.ArrayList;

public interface SecureNoteDataSource {

    interface GetSecureNoteDataCallback {

        void onNoteLoaded(@NonNull ArrayList<SecurenoteBean> notes);

        void onDataNotAvailable();
    }

    interface GetSecureNoteBodyDataCallback {
        void onNoteLoaded(@NonNull ArrayList<SecurenoteBean> notes);

        void onDataNotAvailable();

        /**
         * An outcome that only the decryption callback can report.
         */
        void onNoteAlreadyLoaded();
    }

    interface AddSecureNoteCallback {
        void onNoteLoaded(@NonNull ArrayList<SecurenoteBean> notes);

        void onDataNotAvailable();
    }

    interface EditSecureNoteCallback {
        void onNoteLoaded(@NonNull ArrayList<SecurenoteBean> notes);

        void onDataNotAvailable();
    }

    interface DeleteSecureNoteCallback {
        void onNoteLoaded(int position, @NonNull ArrayList<SecurenoteBean> notes);

        void onDataNotAvailable();
    }

    void getNotes(@NonNull GetSecureNoteDataCallback callback);

    /**
     * The forceLoad flag comes from the caller, and the callback may end in onNoteAlreadyLoaded
     * instead of delivering notes.
     */
    void decryptNotes(boolean forceLoad, @NonNull GetSecureNoteBodyDataCallback callback);

    void updateCurrentNote(int currentNotePosition);

    void addNote(SecurenoteBean securenoteBean, @NonNull AddSecureNoteCallback callback);

    void editNote(SecurenoteBean securenoteBean, @NonNull EditSecureNoteCallback callback);

    /**
     * Takes no note or position; the position comes back through the callback together with the
     * list.
     */
    void deleteNote(@NonNull DeleteSecureNoteCallback callback);
}

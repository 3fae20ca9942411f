/*
 * Connects the secure note list view to its data source. View actions are forwarded to the data
 * source, and each data source callback is mapped to the matching view method, such as
 * showAddedNote or updateSecureNotes. The constructor registers itself with the view, so the view
 * holds this presenter as soon as it is built. Every onDataNotAvailable handler is empty, so a
 * failed load leaves the view as it was. Edit and delete act on the index stored by onNoteClick,
 * so a click must come before them.
 */
package com.pelsavio.directpass.fragment.note;

import android.view.View;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.model.UserDataResponse;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureNotePresenter implements SecureNoteContract.Presenter {
    static final Logger Log = LoggerFactory.getLogger(SecureNotePresenter.class);

    private SecureNoteRemoteSource mDataSource;
    private SecureNoteContract.View mNoteView;

    public SecureNotePresenter(@NonNull SecureNoteRemoteSource dataSource, SecureNoteContract.View noteView) {
        mDataSource = dataSource;
        mNoteView = noteView;
        // Hands this presenter to the view, whose setPresenter rejects null.
        mNoteView.setPresenter(this);
    }

    private void openNote() {
        // start() reaches the data source through here: getNotes, then showSecureNotes, which in
        // turn calls loadNotes.
        getSecureNoteList();
    }

    @Override
    public void addNote(@NonNull UserDataResponse.DataBean.SecurenoteBean item) {
        // The data source runs this callback on the caller's thread; here that is the EventBus
        // main thread, so showAddedNote needs no thread switch.
        mDataSource.addNote(item, new SecureNoteDataSource.AddSecureNoteCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteLoaded(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.showAddedNote(items);
            }
        });
    }

    @Override
    public void addNoteAction() {
        mNoteView.showAddNote();
    }

    @Override
    public void closeSearchAction() {
        mNoteView.showOffSearch();
    }

    @Override
    public void deleteNote() {
        // Removes the entry at the position last given to onNoteClick.
        mDataSource.deleteNote(new SecureNoteDataSource.DeleteSecureNoteCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteLoaded(int currentNotePosition, @NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.showDeletedNote(currentNotePosition, items);
            }
        });
    }

    @Override
    public void editNote(@NonNull UserDataResponse.DataBean.SecurenoteBean item) {
        mDataSource.editNote(item, new SecureNoteDataSource.EditSecureNoteCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteLoaded(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.showEditedNote(items);
            }
        });
    }

    @Override
    public void forceLoadNotes() {
        // Forcing skips the data source's already-decrypted shortcut. An already-loaded answer
        // reaches the view as null, meaning "keep the current list".
        mDataSource.decryptNotes(true, new SecureNoteDataSource.GetSecureNoteBodyDataCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteAlreadyLoaded() {
                mNoteView.updateSecureNotes(null);
            }

            @Override
            public void onNoteLoaded(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.updateSecureNotes(items);
            }
        });
    }

    @Override
    public void getSecureNoteList() {
        // The callback runs on the data source's background thread, so showSecureNotes moves the
        // work to the UI thread itself.
        mDataSource.getNotes(new SecureNoteDataSource.GetSecureNoteDataCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteLoaded(ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.showSecureNotes(items);
            }
        });
    }

    @Override
    public void loadNotes() {
        // Not forced, so it may end in onNoteAlreadyLoaded, which leaves the view's list
        // unchanged.
        mDataSource.decryptNotes(false, new SecureNoteDataSource.GetSecureNoteBodyDataCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onNoteAlreadyLoaded() {
                mNoteView.updateSecureNotes(null);
            }

            @Override
            public void onNoteLoaded(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
                mNoteView.updateSecureNotes(items);
            }
        });
    }

    @Override
    public void onNoteClick(int currentNotePosition) {
        // Stores the clicked index for the next editNote or deleteNote call.
        mDataSource.updateCurrentNote(currentNotePosition);
    }

    @Override
    public void showSortAction(View view) {
        mNoteView.showPopupSort(view);
    }

    @Override
    public void start() {
        openNote();
    }
}

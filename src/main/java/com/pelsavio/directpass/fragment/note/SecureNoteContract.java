/*
 * Pairs the view and presenter roles for the secure note list screen. Both extend the passcard
 * package's BaseView and BasePresenter, not this package's same-named interfaces. The view is
 * typed to this Presenter, so each side can be handed the other.
 */
package com.pelsavio.directpass.fragment.note;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.model.UserDataResponse.DataBean.SecurenoteBean;

import java.util.ArrayList;

public class SecureNoteContract {

    interface View extends com.pelsavio.directpass.fragment.passcard.BaseView<Presenter> {

        void showAddNote();

        void showSecureNotes(@Nullable ArrayList<SecurenoteBean> securenoteBeans);

        void updateSecureNotes(@Nullable ArrayList<SecurenoteBean> securenoteBeans);

        void showPopupSort(android.view.View anchor);

        void showAddedNote(@NonNull ArrayList<SecurenoteBean> securenoteBeans);

        void showEditedNote(@NonNull ArrayList<SecurenoteBean> securenoteBeans);

        /**
         * Deletion reports the removed position along with the updated list.
         */
        void showDeletedNote(int position, @NonNull ArrayList<SecurenoteBean> securenoteBeans);

        void showOffSearch();
    }

    interface Presenter extends com.pelsavio.directpass.fragment.passcard.BasePresenter {

        void getSecureNoteList();

        void loadNotes();

        void forceLoadNotes();

        void showSortAction(android.view.View anchor);

        void closeSearchAction();

        /**
         * Notes are chosen by list position here, while add and edit pass the note itself.
         */
        void onNoteClick(int position);

        void addNoteAction();

        void addNote(@NonNull SecurenoteBean securenoteBean);

        void editNote(@NonNull SecurenoteBean securenoteBean);

        void deleteNote();
    }
}

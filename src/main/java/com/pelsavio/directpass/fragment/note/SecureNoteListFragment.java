/*
 * Shows the user's secure notes in a RecyclerView list as the View half of a presenter contract,
 * with search filtering, a sort popup and screens for adding or opening a note. On resume it calls
 * presenter.start(), which loads the saved list and hands it back through showSecureNotes. That
 * call then asks for decryption, and the decrypted list comes back through updateSecureNotes. Add,
 * edit and delete results arrive as NoteEvents from the EventBus and go to the presenter, which
 * answers with showAddedNote, showEditedNote or showDeletedNote. Each of these replaces mItems
 * with the data source's own list object, so sortBy reorders that shared list in place.
 */
package com.pelsavio.directpass.fragment.note;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.FirstDataActivity;
import com.pelsavio.directpass.activity.SecureNoteContainerActivity;
import com.pelsavio.directpass.event.NoteEvent;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.NoteHelper;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.tracker.GlobalTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureNoteListFragment extends BaseListFragment implements SecureNoteContract.View,
        View.OnClickListener, TextWatcher, SecureNoteListAdapter.Callback {
    static final Logger Log = LoggerFactory.getLogger(SecureNoteListFragment.class);

    private SecureNoteContract.Presenter mPresenter;

    /**
     * Notes now shown. Each presenter callback swaps in the data source's list by reference, so
     * the positions the adapter reports index the same list the data source edits and deletes by.
     */
    private ArrayList<UserDataResponse.DataBean.SecurenoteBean> mItems;
    private SecureNoteListAdapter mSecureNoteAdapter;

    /**
     * Copied from the saved sort preference in init; true selects state 0 (title order).
     */
    protected boolean mIsNoteSortByName = false;

    /**
     * Keeps the search controls in step with the query text. The first non-empty text after the
     * search box gains focus sends one tracker event, then clears mSearchFocus so later keystrokes
     * do not send it again until focus returns.
     */
    private void showNotes(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (mSearchFocus && result.length() >= 1) {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization", "act_lookfor");
                mSearchFocus = false;
            }

            mCloseSearchButton.setVisibility(View.VISIBLE);
        } else {
            mCloseSearchButton.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the adapter the list before sorting; sortBy ends with notifyDataSetChanged, so the
     * adapter redraws in the sorted order.
     */
    private void updateAdapterData(int state) {
        mSecureNoteAdapter.replaceData(mItems);
        sortBy(state);
    }

    /////BEGIN: TextWatcher impl/////////////////////////////////////////////////////////////////////
    @Override
    public void afterTextChanged(Editable s) {
        // Filters the adapter on the whole query. An empty query (e.g. after showOffSearch clears
        // the box) hides the close button and the result text.
        final String result = s.toString();
        mSecureNoteAdapter.enableFilter(result);
        showNotes(result);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /////END: TextWatcher impl///////////////////////////////////////////////////////////////////////

    @Override
    public void init() {
        super.init();
        // Example: a saved preference of true gives state 0, and popup entry 0 is marked selected
        // while entry 1 is not; false gives the reverse, so exactly one entry is selected.
        boolean secureNoteSortBy = AccountStatusHelper.getSecureNoteSortBy(getActivity());
        mIsNoteSortByName = secureNoteSortBy;
        // 0 sorts by title, 1 by last modified
        mCurrentNoteSortBy = secureNoteSortBy ? 0 : 1;

        mPopupSortArray.put(0, new PopupSortState(0, mPopupSecureNoteSortText[0], secureNoteSortBy));
        mPopupSortArray.put(1, new PopupSortState(1, mPopupSecureNoteSortText[1], !mIsNoteSortByName));

        // Registration here pairs with the unregister in onDestroy; without it onNoteEvent never
        // fires.
        EventBus.getDefault().register(this);

        mItems = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Each button only notifies the presenter, which calls back into showPopupSort,
        // showAddNote or showOffSearch.
        switch (v.getId()) {
            case R.id.btn_sort:
                mPresenter.showSortAction(v);
                break;
            case R.id.btn_add:
                mPresenter.addNoteAction();
                break;
            case R.id.image_search_close:
                mPresenter.closeSearchAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears any query still in the search box after events stop arriving.
        showOffSearch();
    }

    /**
     * MAIN thread mode runs the presenter calls and their view updates on the UI thread. Delete
     * (7002) does not use the item; the data source removes the index stored earlier by
     * onNoteItemClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteEvent(NoteEvent event) {
        UserDataResponse.DataBean.SecurenoteBean item = (UserDataResponse.DataBean.SecurenoteBean) event.getTypeValue(event.getType());
        switch (event.getType()) {
            case 7003:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_UPDATED");
                mPresenter.editNote(item);
                break;
            case 7002:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_DELETED");
                mPresenter.deleteNote();
                break;
            case 7001:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_ADDED");
                mPresenter.addNote(item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteItemClick(int position, UserDataResponse.DataBean.SecurenoteBean item) {
        Log.debug("position: " + position);
        // The position must reach the data source before the editor opens, so a later edit or
        // delete event targets this entry.
        mPresenter.onNoteClick(position);

        Intent intent = new Intent();
        intent.setClass(mActivity, SecureNoteContainerActivity.class);
        intent.putExtra("secure_note_is_first_data_page", false);
        // The editor receives the note as JSON, with the flag set to false because this is not the
        // first-data flow.
        intent.putExtra("secure_note_item", new Gson().toJson(item).toString());
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("");

        if (mPresenter != null) {
            // Reloads the saved list on every resume. If the NoteHelper state check returns true,
            // the UI is disabled and decryption is forced; updateSecureNotes re-enables the UI.
            mPresenter.start();

            if (NoteHelper.getInstance(mActivity).checkCurrentSecureNoteState()) {
                enableUI(false);
                mPresenter.forceLoadNotes();
            }
        }
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_secure_note;
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        // Built over the current mItems, with this fragment as the item click callback.
        mSecureNoteAdapter = new SecureNoteListAdapter(mItems, this);
        mRecyclerView.setAdapter(mSecureNoteAdapter);
    }

    @Override
    public void setUpEvent() {
        mSortButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        // The focus flag is read by showNotes to decide whether to send the search event.
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSearchFocus = hasFocus;
            }
        });
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);
        mActionBarTitle.setText(getString(R.string.sidebar_SecuteNotes));
    }

    @Override
    public void showAddNote() {
        hideKeyboard();
        Intent intent = new Intent();
        // A new note is opened with no item extra; the flag records whether the host is
        // FirstDataActivity.
        intent.putExtra("secure_note_is_first_data_page", mActivity instanceof FirstDataActivity);
        intent.setClass(mActivity, SecureNoteContainerActivity.class);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    @Override
    public void showAddedNote(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
        // Also used for the initial list from showSecureNotes. An empty list shows the initial
        // background, and the search is cleared before the list is re-sorted in the current order.
        mItems = items;

        showInitialBackground(mItems.size() == 0);
        showOffSearch();
        updateAdapterData(mCurrentNoteSortBy);

    }

    @Override
    public void showDeletedNote(int currentNotePosition, @NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
        mItems = items;

        showInitialBackground(mItems.size() == 0);
        showOffSearch();
        // No re-sort on delete: the adapter just gets the shortened list and redraws.
        mSecureNoteAdapter.replaceData(mItems);
        mSecureNoteAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEditedNote(@NonNull ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
        mItems = items;

        showOffSearch();
        updateAdapterData(mCurrentNoteSortBy);
    }

    @Override
    public void showOffSearch() {
        // Returns early until the search field exists. Acts only when there is text: setText("")
        // triggers afterTextChanged, which resets the adapter filter.
        if (mSearchText == null) {
            return;
        }
        String result = mSearchText.getEditableText().toString();
        if (!TextUtils.isEmpty(result)) {
            hideKeyboard();
            showNotes("");
            mSearchText.setText("");
            mSearchText.clearFocus();
        }
    }

    @Override
    public void showPopupSort(View anchor) {
        GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization", "act_sort", "Tap");
        showPopup(anchor, true);
    }

    @Override
    public void showSecureNotes(@Nullable final ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAddedNote(items);

                enableUI(false);
                Log.debug("start to decrypt notes...");
                mPresenter.loadNotes();
            }
        });
        dismissProgressBar(500);
    }

    @Override
    public void sortBy(int state) {
        // State 0 sorts titles ascending, ignoring case ("beta" before "Zeta"). State 1 compares
        // o2 to o1, so the lastModified order is reversed: "5" sorts before "3". Any other state
        // keeps the order but is still stored and redrawn.
        mCurrentNoteSortBy = state;
        if (state == 0) {
            Collections.sort(mItems, new Comparator<UserDataResponse.DataBean.SecurenoteBean>() {
                @Override
                public int compare(UserDataResponse.DataBean.SecurenoteBean o1, UserDataResponse.DataBean.SecurenoteBean o2) {
                    return o1.getNoteTitle().toLowerCase().compareTo(o2.getNoteTitle().toLowerCase());
                }
            });
        } else if (state == 1) {
            Collections.sort(mItems, new Comparator<UserDataResponse.DataBean.SecurenoteBean>() {
                @Override
                public int compare(UserDataResponse.DataBean.SecurenoteBean o1, UserDataResponse.DataBean.SecurenoteBean o2) {
                    return o2.getLastModified().compareTo(o1.getLastModified());
                }
            });
        }

        mSecureNoteAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(SecureNoteContract.Presenter presenter) {
        // Rejects null with a NullPointerException, so mPresenter is non-null once set.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onSearchResult(boolean isResultEmpty, String value) {
        // A search with no results passes an empty string instead of the query.
        showResultHint(isResultEmpty ? "" : value, true);
    }

    @Override
    public void updateSecureNotes(@Nullable final ArrayList<UserDataResponse.DataBean.SecurenoteBean> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list means the notes were already decrypted, so the current list stays;
                // the UI is re-enabled either way.
                if (items != null) {
                    Log.debug("update notes...");
                    mItems = items;
                    updateAdapterData(mCurrentNoteSortBy);
                }

                enableUI(true);
            }
        });
    }
}

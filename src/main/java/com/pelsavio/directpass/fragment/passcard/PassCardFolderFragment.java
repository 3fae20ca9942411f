/*
 * Shows the folder list for a pass card and lets the user create, rename, delete and pick a
 * folder. Adapter events go to the presenter, which reports back through the show methods. Those
 * methods update mSelectedItem and then change the adapter, with added, edited and removed items
 * changed on the UI thread. When the user leaves through the back button or system back,
 * notifyChanged hands mSelectedItem to the listener. Builder stores the folders and the current
 * folder id in the fragment arguments under "all_folder" and "current_folder_id", which the
 * presenter can read through getBundle.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.views.WrapLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassCardFolderFragment extends BaseFragment implements
        PassCardFolderContract.View, View.OnClickListener,
        PassCardFolderItemAdapter.OnPassCardFolderItemListener {
    static final Logger Log = LoggerFactory.getLogger(PassCardFolderFragment.class);

    private RecyclerView mRecyclerView;
    private PassCardFolderItemAdapter mAdapter;
    private PassCardFolderContract.Presenter mPresenter;
    private ImageButton mBackButton;
    private List<FolderItem> mFolderList;
    private FolderItem mSelectedItem;
    private OnPassCardFolderListener mListener;
    private boolean mBackButtonClicked = false;
    boolean mFromNewPassCard = false;
    private int mSeletecedIndex;
    private boolean isFirstInit = true;

    public interface OnPassCardFolderListener {
        void onFolderSelected(FolderItem folderItem);
    }

    public PassCardFolderFragment() {
        // Required empty public constructor
    }

    @Override
    public void init() {
        // Guarded so that a second init, such as after returning to the fragment, keeps the
        // existing list and selection instead of resetting them.
        if (isFirstInit) {
            mSelectedItem = new FolderItem();
            mFolderList = new ArrayList<>();
        }
    }

    public void notifyChanged() {
        if (mListener != null) {
            mListener.onFolderSelected(mSelectedItem);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // The listener is notified before the fragment is popped, while mSelectedItem still holds
        // the final choice.
        notifyChanged();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                notifyChanged();
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onFolderDeleted(int id) {
        mPresenter.deleteFolder(id);
        // Besides deleting, this marks passwords to be force-synced on the next reload.
        PasswordHelper.getInstance(getContext()).doForceSyncPasswordsOnNextReload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume starts the presenter; later resumes reapply the index stored by
        // showFolderSelected to the adapter. isFirstInit is cleared afterwards, so this happens
        // once.
        if (mPresenter != null && isFirstInit) {
            mPresenter.start();
        } else {
            mAdapter.updateSelectedItem(mSeletecedIndex);
        }
        isFirstInit = false;
    }

    @Override
    public void setContentDescription() {
        Automation.setContentDescription(mBackButton, "btn_passcard_folder_list_back");
        Automation.setContentDescription($(R.id.action_bar_title), "txt_passcard_folder_list_title");

    }

    @Override
    public void setUpAdapter() {
        LinearLayoutManager mLayoutManager = new WrapLinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PassCardFolderItemAdapter(getActivity(), mFolderList, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpEvent() {
        mBackButton.setOnClickListener(this);
    }

    @Override
    public void setUpView(View rootView) {
        mBackButton = (ImageButton) $(R.id.btn_back);
        mRecyclerView = (RecyclerView) $(R.id.folder_list);
        hideKeyboard();
    }

    @Override
    public void showFolderAdded(@Nullable final FolderItem newItem) {
        // A change counts as an edit only when the screen was not opened from the new pass card
        // flow.
        mSelectedItem.edited = !mFromNewPassCard;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addItem(newItem);
            }
        });
    }

    @Override
    public void showFolderEdited(int position, @Nullable final FolderItem newItem) {
        // Replaces the selection only when the renamed folder is the selected one and its name
        // changed, so the listener receives the new name. For example, if folder 3 "Work" is
        // selected and renamed "Office", mSelectedItem becomes the new item.
        if ((mSelectedItem.folderId == newItem.folderId) && !TextUtils.equals(mSelectedItem.folderName, newItem.folderName)) {
            mSelectedItem = newItem;
        }
        mSelectedItem.edited = !mFromNewPassCard;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.editItem(position, newItem);
            }
        });
    }

    @Override
    public void showFolderRemoved(int index, @NonNull final FolderItem selectedItem) {
        // The returned item is adopted only when its folderId is 0; otherwise the current
        // selection is kept.
        if (selectedItem.folderId == 0) {
            mSelectedItem = selectedItem;
        }
        mSelectedItem.edited = !mFromNewPassCard;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.removeItem(index);
            }
        });
    }

    @Override
    public void showFolderSelected(int index, @NonNull final FolderItem selectedItem) {
        // Stores the index so that onResume can restore the highlight on the adapter.
        mSeletecedIndex = index;
        mSelectedItem = selectedItem;
        mSelectedItem.edited = !mFromNewPassCard;
        mAdapter.updateSelectedItem(index);
    }

    @Override
    public void showFolders(@NonNull List<FolderItem> folderList) {
        mFolderList = folderList;
        // The adapter returns the item it treats as selected in the new list, and edited is reset
        // because a fresh load is not a user change.
        mSelectedItem = mAdapter.replaceData(folderList);
        mSelectedItem.edited = false;
    }

    @Override
    public void setPresenter(PassCardFolderPresenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public Bundle getBundle() {
        return getArguments();
    }

    @Override
    public void onFolderCreated(@NonNull String folderName) {
        mPresenter.createFolder(folderName);
    }

    @Override
    public void onFolderSelected(int index, int id) {
        mPresenter.folderSelected(index, id);
    }

    @Override
    public void onFolderUpdated(int id, @NonNull String folderName) {
        mPresenter.editFolderName(id, folderName);
    }

    public void setFolderListener(OnPassCardFolderListener listener) {
        mListener = listener;
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_folder_list;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    /**
     * fromNewPassCard and setFolderListener write straight to the fragment, while the folders and
     * current folder id are held until build() puts them into the arguments bundle.
     */
    public static class Builder {
        private PassCardFolderFragment mFragment;

        private Parcelable mAllFolder;

        /**
         * Defaults to 0 when setCurrentFolderId is not called.
         */
        private int mCurrentFolderId = 0;

        public Builder() {
            mFragment = new PassCardFolderFragment();
        }

        public PassCardFolderFragment build() {
            if (mAllFolder == null) {
                new IllegalArgumentException("Set these parameters first!");
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("all_folder", mAllFolder);
            bundle.putInt("current_folder_id", mCurrentFolderId);
            mFragment.setArguments(bundle);

            return mFragment;
        }

        public Builder fromNewPassCard(boolean ab) {
            mFragment.mFromNewPassCard = ab;
            return this;
        }

        public Builder setCurrentFolderId(int currentFolderId) {
            mCurrentFolderId = currentFolderId;
            return this;
        }

        public Builder setFolderListener(OnPassCardFolderListener listener) {
            mFragment.setFolderListener(listener);
            return this;
        }

        public Builder setFolders(Parcelable allFolder) {
            mAllFolder = allFolder;
            return this;
        }
    }
}

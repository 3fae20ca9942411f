package com.pelsavio.directpass.fragment.vault;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.NoteEvent;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.SecurenoteBean;
import com.pelsavio.directpass.model.VaultResponse.DataBean;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Automation;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultListFragment extends BaseListFragment implements VaultContract.View, View.OnClickListener, TextWatcher, VaultListAdapter.Callback {

    static final Logger Log = LoggerFactory.getLogger(VaultListFragment.class);

    public static final String ARGS_CATEGORY_TYPE = "args_category_type";

    private VaultContract.Presenter mPresenter;

    private VaultListAdapter mAdapter;

    private int mCategoryType;

    protected boolean mIsNoteSortByName = false;

    private ArrayList<DataBean> mItems;

    private VaultDetailsFragment mVaultDetailsFragment;

    public VaultListFragment() {
    }

    /**
     * Creates a fragment for a given category type.
     */
    public static class Builder {
        /**
         * build stores the category in this one instance's arguments, where init reads it back.
         */
        private VaultListFragment mFragment = new VaultListFragment();

        private int mCategoryType;

        public Builder() {
        }

        public Builder setCategoryType(int type) {
            mCategoryType = type;
            return this;
        }

        public VaultListFragment build() {
            Bundle args = new Bundle();
            args.putInt(VaultListFragment.ARGS_CATEGORY_TYPE, mCategoryType);
            mFragment.setArguments(args);
            return mFragment;
        }
    }

    @Override
    public void setPresenter(VaultContract.Presenter presenter) {
        // Rejects a null presenter at once, so later mPresenter calls do not fail far from the
        // cause.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    public ArrayList<DataBean> getData() {
        return mItems;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void showVaultSearch(String str) {
        if (!TextUtils.isEmpty(str)) {
            // mSearchFocus is set true by the focus listener and cleared here, so the lookup
            // tracking event is sent once per focus, on the first non-empty text.
            if (mSearchFocus && str.length() >= 1) {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization", "act_lookfor");
                mSearchFocus = false;
            }
            mCloseSearchButton.setVisibility(View.VISIBLE);
        } else {
            // Empty text hides the close button and the result hint.
            mCloseSearchButton.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        // Saved so that showOffSearch can put the same query back after the list data is replaced.
        sLastSearchText = str;
        mAdapter.notifySearchFilter(str);

        showVaultSearch(str);
    }

    @Override
    public int setUpLayout() {
        return R.layout.fragment_vault_list;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        // Paired with the unregister in onDestroy; onVaultEvent receives bus events only while
        // registered.
        EventBus.getDefault().register(this);
        mItems = new ArrayList<>();
        boolean isNoteSortByName = AccountStatusHelper.getSecureNoteSortBy(getActivity());
        mIsNoteSortByName = isNoteSortByName;
        // Sort index 0 means by name and 1 the other order; for example a saved by-name choice
        // gives mCurrentNoteSortBy 0 and checks popup entry 0.
        mCurrentNoteSortBy = isNoteSortByName ? 0 : 1;

        Bundle args = getArguments();
        // With no arguments at all the field keeps its default of 0 and no error is raised; with
        // arguments but no key, -1 is read and the check below throws.
        if (args != null) {
            mCategoryType = args.getInt(ARGS_CATEGORY_TYPE, -1);
        }
        if (mCategoryType < 0) {
            throw new IllegalStateException("Error category type!");
        }
        mPopupSortArray.put(0, new PopupSortState(0, mPopupSecureNoteSortText[0], isNoteSortByName));
        mPopupSortArray.put(1, new PopupSortState(1, mPopupSecureNoteSortText[1], !mIsNoteSortByName));
    }

    @Override
    public void setUpView(View view) {
        super.setUpView(view);

        if (mActionBarTitle != null) {
            // mCategoryType is used as an index into the title, drawable and empty-page arrays, so
            // it must lie within each of them.
            mActionBarTitle.setText(mCategoryTitle[mCategoryType]);
        }
        mSearchText.setHint(getString(R.string.vault_local_list_search_hint, mCategoryTitle[mCategoryType]));

        mInitialImage.setImageResource(mInitialDrawableId.getResourceId(mCategoryType, 0));
        mInitialText.setText(getString(R.string.vault_list_empty_content_part1, mCategoryEmptyPageTitle[mCategoryType])
                + " " + getString(R.string.vault_list_empty_content_part2, mCategoryEmptyPageSingularTitle[mCategoryType]));
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        // With an expired trial, sort and add are grayed out here, and onClick and showAddVault
        // show the purchase bar instead of acting.
        if (mIsTrialExpired) {
            BaseFragment.grayOut(mSortButton);
            BaseFragment.grayOut(mAddNoteButton);
        }
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        mAdapter = new VaultListAdapter(getActivity(), mItems, mCategoryType, this);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setUpEvent() {
        mBackButton.setOnClickListener(this);
        mSortButton.setOnClickListener(this);
        mAddNoteButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mSearchFocus = b;
            }
        });
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        // Indexed by category type, so only types 0 to 7 are valid here; types 0 and 7 get the
        // same description.
        String[] contentDescription = {
                "txt_secure_note_category_view_other",
                "txt_secure_note_category_view_bank",
                "txt_secure_note_category_contacts",
                "txt_secure_note_category_view_credit_card",
                "txt_secure_note_category_view_passport",
                "txt_secure_note_category_view_insurance",
                "txt_secure_note_category_view_member_card",
                "txt_secure_note_category_view_other",
        };

        Automation.setContentDescription(mActionBarTitle, contentDescription[mCategoryType]);
        Automation.setContentDescription(mBackButton, "btn_note_category_back");
        Automation.setContentDescription(mSortButton, "btn_note_category_sort");
        Automation.setContentDescription(mSearchText, "input_search_bar");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the search and calling showOffSearch on destroy leaves the search box empty
        // rather than restoring the last query.
        EventBus.getDefault().unregister(this);
        clearSearchText();
        showOffSearch();
    }

    @Override
    public void onNoteItemClick(int position, DataBean item) {
        // Marks the tapped position as the current vault in the data source before the detail
        // event is posted; the delete event path relies on that current vault.
        mPresenter.onVaultClick(position);
        if (getActivity() != null) {
            // Category greater than 0 picks one event code; 0 or below picks the other.
            if (item.getCategory() > 0) {
                EventBus.getDefault().post(new SNEvent(8197, item));
            } else {
                EventBus.getDefault().post(new SNEvent(8199, item));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("[onResume]");
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_LocalVaultLIST");
        if(mPresenter != null) {
            // Loads this category's list, which arrives through showVaults.
            mPresenter.start(mCategoryType);
        } else {
            // Without a presenter the list cannot load, so the fragment backs out through the back
            // button's handler.
            mBackButton.performClick();
        }
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_sort:
                if (mIsTrialExpired) {
                    showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                } else {
                    mPresenter.showSortAction(view);
                }
                break;
            case R.id.image_search_close:
                clearSearchText();
                mPresenter.closeSearchAction();
                break;
            case R.id.btn_add:
                mPresenter.addVaultAction();
                break;
        }
    }

    @Override
    public void showVaults(@Nullable final ArrayList<DataBean> items) {
        // The list is shown as soon as it arrives, with the UI disabled until the decrypt pass
        // finishes; updateVaults re-enables it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAddedVault(items);
                enableUI(false);
                Log.debug("start to decrypt vaults...");
                mPresenter.loadVaults(mCategoryType);
            }
        });
        // Posted outside the runnable, so the progress bar is dismissed whether or not the
        // runnable has run yet.
        dismissProgressBar(500);
    }

    @Override
    public void showAddVault() {
        hideKeyboard();
        if (mIsTrialExpired) {
            showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
        } else {
            EventBus.getDefault().post(new SNEvent(8200, new Integer(mCategoryType)));
        }

    }

    @Override
    public void showAddedVault(@NonNull ArrayList<DataBean> vaultBody) {
        mItems = vaultBody;
        // An empty list shows the initial background, for example after the last item of the
        // category is deleted.
        showInitialBackground(mItems.size() == 0);
        updateAdapterData(mCurrentNoteSortBy);
    }

    @Override
    public void showDeletedVault(int position, @NonNull ArrayList<DataBean> vaultBody) {
        mItems = vaultBody;
        showInitialBackground(mItems.size() == 0);
        updateAdapterData(mCurrentNoteSortBy);
    }

    @Override
    public void showEditedVault(@NonNull ArrayList<DataBean> vaultBody) {
        mItems = vaultBody;
        updateAdapterData(mCurrentNoteSortBy);
    }

    @Override
    public void showOffSearch() {
        // Does nothing when the search box is empty.
        if (mSearchText != null && !TextUtils.isEmpty(mSearchText.getEditableText().toString())) {
            hideKeyboard();
            showVaultSearch("");
            // A saved query is set back into the box, which fires afterTextChanged and filters the
            // new data again; with no saved query the box is cleared and the current sort
            // reapplied.
            if (!TextUtils.isEmpty(sLastSearchText)) {
                mSearchText.setText(sLastSearchText);
                mSearchText.setSelection(sLastSearchText.length());
            } else {
                mSearchText.setText("");
                mSearchText.clearFocus();
                sortBy(mCurrentNoteSortBy);
            }
        }

    }

    @Override
    public void showPopupSort(View v) {
        GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization", "act_sort", "Tap");
        showPopup(v, true);
    }

    @Override
    public void sortBy(int type) {
        mCurrentNoteSortBy = type;
        mAdapter.notifySortChanged(mCurrentNoteSortBy);
    }

    @Override
    public void onSearchResult(boolean isEmpty, String str) {
        showResultHint(isEmpty ? "" : str, true);
    }

    @Override
    public void updateAllVaults(@Nullable final SparseArray<ArrayList<DataBean>> items) {

    }

    @Override
    public void showAllVaults(@Nullable SparseArray<ArrayList<DataBean>> items) {

    }

    @Override
    public void updateVaults(@Nullable final ArrayList<DataBean> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // null means the data source reports the vaults as already loaded, so the current
                // list is kept and only the UI is re-enabled.
                if (items != null) {
                    Log.debug("update vaults...");
                    mItems = items;
                    updateAdapterData(mCurrentNoteSortBy);
                }
                enableUI(true);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVaultEvent(NoteEvent event) {
        // The payload may be a DataBean or a secure note, which is converted; any other payload
        // leaves item null, and the add and update cases then return.
        DataBean item = null;

        if (event.getTypeValue(event.getType()) instanceof DataBean) {
            item = (DataBean) event.getTypeValue(event.getType());
        } else if (event.getTypeValue(event.getType()) instanceof SecurenoteBean) {
            item = VaultHelper.createDataBeanFromSecureNote((SecurenoteBean) event.getTypeValue(event.getType()));
        }

        switch (event.getType()) {
            case 7001:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_ADDED");
                if (item == null) {
                    return;
                }
                mPresenter.addVault(item);
                break;
            case 7002:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_DELETED");
                // Takes no item, so the data source acts on the vault last marked through
                // onVaultClick.
                mPresenter.deleteVault();
                break;
            case 7003:
                Log.debug("TYPE_REFRESH_SECURE_NOTE_UPDATED");
                if (item == null) {
                    return;
                }
                // Marks the matching row as the current vault before editing, since editVault
                // works on the data source's current position. If no ID matches, the item is not
                // in this list and nothing is edited.
                for (int i = 0; i < mItems.size(); i++) {
                    if (TextUtils.equals(mItems.get(i).getID(), item.getID()))  {
                        mPresenter.onVaultClick(i);
                        mPresenter.editVault(item);
                        break;
                    }
                }
                break;
        }
    }

    private void updateAdapterData(int sortType) {
        // The order matters: the new data is sorted first, and showOffSearch then reapplies any
        // search query on top of the sorted list.
        mAdapter.replaceData(mItems);
        sortBy(sortType);
        showOffSearch();
    }
}

/*
 * Shows the secure-note console: one tile per note category with its note count, plus a search
 * list driven by VaultsAdapter that replaces the tiles while the search box has text. Notes live
 * in mAllVaultItems, keyed by the same category numbers used as keys for every tile view map, so
 * each tile, count and list lines up by key. The presenter feeds data in two steps: showAllVaults
 * shows a first set, disables the UI and asks for a full load, and updateAllVaults swaps in the
 * result and re-enables the UI. Each new set is handed to the adapter, re-sorted by the stored
 * preference, and the search filter is re-applied. EventBus events, subscribed from init to
 * onDestroy, drive refreshes, chooser closing and the alert icon.
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.internal.$Gson$Preconditions;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.SNEvent;
import com.pelsavio.directpass.fragment.BaseListFragment;
import com.pelsavio.directpass.fragment.CustomFragmentManager;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActivityUtils;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.DWMUtils;
import com.pelsavio.directpass.utils.ResourceUtils;
import com.pelsavio.directpass.views.IconFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultsFragment extends BaseListFragment
        implements VaultContract.View, View.OnClickListener, TextWatcher, VaultsAdapter.Callback {

    static final Logger Log = LoggerFactory.getLogger(VaultsFragment.class);
    /**
     * Notes grouped by category key (0 other, 1 bank, 2 contacts, 3 credit card, 4 passport, 6
     * membership); replaced wholesale by showAddedVault and updateAllVaults, and shared with the
     * adapter through replaceData.
     */
    private SparseArray<ArrayList<VaultResponse.DataBean>> mAllVaultItems;
    private VaultContract.Presenter mPresenter;

    private VaultsAdapter mAdapter;
    private LinearLayout mMainLayout;
    private VaultListFragment mListFragment;
    private VaultEventHelper mHelper;
    private VaultFTEFragment mVaultFTEFragment;
    /**
     * Cached copy of the stored sort preference: true means sort by title, false by last-modified
     * time.
     */
    private boolean mIsNoteSortByName = false;

    /**
     * The tile view maps below use the same category keys as mAllVaultItems; key 5 is never put,
     * so a get(5) returns null.
     */
    private SparseArray<RelativeLayout> mCategoryIconLayoutViews;
    private SparseArray<ImageView> mCategoryIconViews;
    private SparseArray<IconFontTextView> mCategoryIconDarkViews;
    private SparseArray<IconFontTextView> mCategoryIconLightViews;
    private SparseArray<View> mItemViews;
    private SparseArray<TextView> mNoteTitleViews;
    private SparseArray<TextView> mNoteCountViews;
    private VaultChooserFragment mChooserFragment;

    @Override
    public int setUpLayout() {
        return R.layout.fragment_vaults_form;
    }

    @Override
    public boolean setUpExitAnimation() {
        return false;
    }

    @Override
    public boolean setUpEnterAnimation() {
        return false;
    }

    @Override
    public void init() {
        super.init();
        EventBus.getDefault().register(this);
        // Must run before setUpView, which fills the SparseArrays created here; setUpView would
        // throw on a null map otherwise.
        mHelper = VaultEventHelper.getInstance(getActivity());
        mItemViews = new SparseArray<>();
        mAllVaultItems = new SparseArray<>();
        mCategoryIconViews = new SparseArray<>();
        mCategoryIconLayoutViews = new SparseArray<>();
        mCategoryIconLightViews = new SparseArray<>();
        mCategoryIconDarkViews = new SparseArray<>();
        mNoteTitleViews = new SparseArray<>();
        mNoteCountViews = new SparseArray<>();
        // Reads the stored sort choice now so the first sortBy call already uses it; this is
        // skipped if the fragment has no activity yet.
        refreshCurrentSort();
        mChooserFragment = new VaultChooserFragment();
    }

    @Override
    public void setUpView(View rootView) {
        super.setUpView(rootView);
        showSearchBar(true);
        mActionBarTitle.setText(getString(R.string.sidebar_SecuteNotes));
        mSearchText.setHint(getString(R.string.vault_global_list_search_hint));
        mBackgroundImage = (RelativeLayout) $(R.id.img_background);

        // The starting orientation picks the background. An orientation that is neither landscape
        // nor portrait leaves the background unset.
        mCurrentRotationMode = getResources().getConfiguration().orientation;
        if (mCurrentRotationMode == Configuration.ORIENTATION_LANDSCAPE) {
            setBackground(false);
        } else if (mCurrentRotationMode == Configuration.ORIENTATION_PORTRAIT) {
            setBackground(true);
        }
        mMainLayout = (LinearLayout) $(R.id.form_layout);
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);

        // category keys: 0 other, 1 bank, 2 contacts, 3 credit card, 4 passport, 6 membership
        View bankView = $(R.id.item_bank);
        // Each tile view is stored under its category key so later loops can look up tiles, icons
        // and counts by key alone.
        View membershipView = $(R.id.item_membership);
        View creditView = $(R.id.item_credit_card);
        View passport = $(R.id.item_passport);
        View contacts = $(R.id.item_contacts);
        View otherNote = $(R.id.item_other_notes);
        mItemViews.put(1, bankView);
        mItemViews.put(6, membershipView);
        mItemViews.put(2, contacts);
        mItemViews.put(3, creditView);
        mItemViews.put(4, passport);
        mItemViews.put(0, otherNote);

        mCategoryIconViews.put(1, (ImageView)bankView.findViewById(R.id.icon_category));
        mCategoryIconViews.put(6, (ImageView)membershipView.findViewById(R.id.icon_category));
        mCategoryIconViews.put(2, (ImageView)contacts.findViewById(R.id.icon_category));
        mCategoryIconViews.put(3, (ImageView)creditView.findViewById(R.id.icon_category));
        mCategoryIconViews.put(4, (ImageView)passport.findViewById(R.id.icon_category));
        mCategoryIconViews.put(0, (ImageView)otherNote.findViewById(R.id.icon_category));

        mCategoryIconLayoutViews.put(1, (RelativeLayout)bankView.findViewById(R.id.iconfont_layout));
        mCategoryIconLayoutViews.put(6, (RelativeLayout)membershipView.findViewById(R.id.iconfont_layout));
        mCategoryIconLayoutViews.put(2, (RelativeLayout)contacts.findViewById(R.id.iconfont_layout));
        mCategoryIconLayoutViews.put(3, (RelativeLayout)creditView.findViewById(R.id.iconfont_layout));
        mCategoryIconLayoutViews.put(4, (RelativeLayout)passport.findViewById(R.id.iconfont_layout));
        mCategoryIconLayoutViews.put(0, (RelativeLayout)otherNote.findViewById(R.id.iconfont_layout));

        mCategoryIconDarkViews.put(1, (IconFontTextView)bankView.findViewById(R.id.icon_category_dark));
        mCategoryIconDarkViews.put(6, (IconFontTextView)membershipView.findViewById(R.id.icon_category_dark));
        mCategoryIconDarkViews.put(2, (IconFontTextView)contacts.findViewById(R.id.icon_category_dark));
        mCategoryIconDarkViews.put(3, (IconFontTextView)creditView.findViewById(R.id.icon_category_dark));
        mCategoryIconDarkViews.put(4, (IconFontTextView)passport.findViewById(R.id.icon_category_dark));
        mCategoryIconDarkViews.put(0, (IconFontTextView)otherNote.findViewById(R.id.icon_category_dark));

        mCategoryIconLightViews.put(1, (IconFontTextView)bankView.findViewById(R.id.icon_category_light));
        mCategoryIconLightViews.put(6, (IconFontTextView)membershipView.findViewById(R.id.icon_category_light));
        mCategoryIconLightViews.put(2, (IconFontTextView)contacts.findViewById(R.id.icon_category_light));
        mCategoryIconLightViews.put(3, (IconFontTextView)creditView.findViewById(R.id.icon_category_light));
        mCategoryIconLightViews.put(4, (IconFontTextView)passport.findViewById(R.id.icon_category_light));
        mCategoryIconLightViews.put(0, (IconFontTextView)otherNote.findViewById(R.id.icon_category_light));

        mNoteTitleViews.put(1, (TextView)bankView.findViewById(R.id.note_title));
        mNoteTitleViews.put(6, (TextView)membershipView.findViewById(R.id.note_title));
        mNoteTitleViews.put(2, (TextView)contacts.findViewById(R.id.note_title));
        mNoteTitleViews.put(3, (TextView)creditView.findViewById(R.id.note_title));
        mNoteTitleViews.put(4, (TextView)passport.findViewById(R.id.note_title));
        mNoteTitleViews.put(0, (TextView)otherNote.findViewById(R.id.note_title));

        mNoteCountViews.put(1, (TextView)bankView.findViewById(R.id.note_count));
        mNoteCountViews.put(6, (TextView)membershipView.findViewById(R.id.note_count));
        mNoteCountViews.put(2, (TextView)contacts.findViewById(R.id.note_count));
        mNoteCountViews.put(3, (TextView)creditView.findViewById(R.id.note_count));
        mNoteCountViews.put(4, (TextView)passport.findViewById(R.id.note_count));
        mNoteCountViews.put(0, (TextView)otherNote.findViewById(R.id.note_count));

        // Walks keys 0 up to mCategoryTitle.length - 1. Keys 0 and 2 use a bitmap icon and hide
        // the icon-font layout. Other keys show the icon-font layout, and keys 1, 3, 4 and 6 also
        // get a dark and a light glyph. A key with no tile, such as 5, finds null in every map and
        // is skipped by the null checks.
        for (int i = 0; i < mCategoryTitle.length; i++) {
            if (i == 0) {
                // No null check here, because keys 0 and 2 are always put into the maps above.
                mCategoryIconViews.get(i).setVisibility(View.VISIBLE);
                mCategoryIconLayoutViews.get(i).setVisibility(View.GONE);
                mCategoryIconViews.get(i).setImageResource(R.drawable.ic_other_notes);
            } else if (i == 2) {
                mCategoryIconViews.get(i).setVisibility(View.VISIBLE);
                mCategoryIconLayoutViews.get(i).setVisibility(View.GONE);
                mCategoryIconViews.get(i).setImageResource(R.drawable.ic_contacts);
            } else {
                if (mCategoryIconLayoutViews.get(i) != null) {
                    mCategoryIconLayoutViews.get(i).setVisibility(View.VISIBLE);
                }
                if (mCategoryIconViews.get(i) != null) {
                    mCategoryIconViews.get(i).setVisibility(View.GONE);
                }
            }
            if (mCategoryIconDarkViews.get(i) != null) {
                if (i == 1
                        || i == 3
                        || i == 4
                        || i == 6) {
                    // The dark glyph is tinted with the default dark color. VaultUtils then
                    // adjusts the dark and light pair together, so it needs both views of the same
                    // key.
                    mCategoryIconDarkViews.get(i).setIconFile(VaultUtils.getParseIconFont(getActivity(), i, true));
                    mCategoryIconDarkViews.get(i).setTextColor(getColor(R.color.vault_icon_default_dark));
                    VaultUtils.mitigateVaultIconLayoutIssues(getContext(), i, mCategoryIconDarkViews.get(i), mCategoryIconLightViews.get(i));
                }
            }
            if (mCategoryIconLightViews.get(i) != null) {
                if (i == 1
                        || i == 3
                        || i == 4
                        || i == 6) {
                    // The light glyph gets its layout params from VaultUtils for this category
                    // before its icon and color are set.
                    RelativeLayout.LayoutParams layoutParams = VaultUtils.getCategoryLayoutParams(getActivity(), i);
                    mCategoryIconLightViews.get(i).setLayoutParams(layoutParams);
                    mCategoryIconLightViews.get(i).setIconFile(VaultUtils.getParseIconFont(getActivity(), i, false));
                    mCategoryIconLightViews.get(i).setTextColor(getColor(R.color.vault_icon_default_light));
                }
            }
            if (mNoteTitleViews.get(i) != null) {
                // mCategoryTitle is indexed by category key, so its position i must hold the title
                // for key i.
                mNoteTitleViews.get(i).setText(mCategoryTitle[i]);
            }
        }
        tc("secure_note_list", "PageView");
    }

    @Override
    public void setUpEvent() {
        for (int i = 0; i < mCategoryTitle.length; i++) {
            if (mItemViews.get(i) != null) {
                // Each listener holds the tile's category key, which later becomes the category of
                // the opened list.
                mItemViews.get(i).setOnClickListener(new OnCategoryClickListener(i));
            }
        }
        mAddNoteButton.setOnClickListener(this);
        mCloseSearchButton.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Set true when the box gains focus. showVaultSearch clears it after sending the
                // search event, so one event is sent per focus.
                mSearchFocus = hasFocus;
            }
        });
        if (mAlertHistoryButton != null) {
            mAlertHistoryButton.setOnClickListener(this);
        }
    }

    @Override
    public void setContentDescription() {
        super.setContentDescription();
        // Stable ids for UI automation, one for each tile, title and count view, looked up by
        // category key.
        Automation.setContentDescription(mSearchText,
                "input_search_bar");
        Automation.setContentDescription(mCloseSearchButton,
                "btn_search_close");
        Automation.setContentDescription(mActionBarTitle,
                "txt_secure_note_console_title");
        Automation.setContentDescription(mAddNoteButton,
                "btn_secure_note_console_add");
        Automation.setContentDescription(mItemViews.get(1),
                "btn_secure_note_console_view_bank");
        Automation.setContentDescription(mItemViews.get(6),
                "btn_secure_note_console_view_member_card");
        Automation.setContentDescription(mItemViews.get(2),
                "btn_secure_note_console_view_contacts");
        Automation.setContentDescription(mItemViews.get(3),
                "btn_secure_note_console_view_credit_card");
        Automation.setContentDescription(mItemViews.get(4),
                "btn_secure_note_console_view_passport");
        Automation.setContentDescription(mItemViews.get(0),
                "btn_secure_note_console_view_other_note");

        Automation.setContentDescription(mNoteTitleViews.get(1),
                "txt_secure_note_bank_title");
        Automation.setContentDescription(mNoteTitleViews.get(6),
                "txt_secure_note_member_card_title");
        Automation.setContentDescription(mNoteTitleViews.get(2),
                "txt_secure_note_contacts_title");
        Automation.setContentDescription(mNoteTitleViews.get(3),
                "txt_secure_note_credit_card_title");
        Automation.setContentDescription(mNoteTitleViews.get(4),
                "txt_secure_note_passport_title");
        Automation.setContentDescription(mNoteTitleViews.get(0),
                "txt_secure_note_other_title");

        Automation.setContentDescription(mNoteCountViews.get(1),
                "txt_secure_note_bank_count");
        Automation.setContentDescription(mNoteCountViews.get(6),
                "txt_secure_note_member_card_count");
        Automation.setContentDescription(mNoteCountViews.get(2),
                "txt_secure_note_contacts_count");
        Automation.setContentDescription(mNoteCountViews.get(3),
                "txt_secure_note_credit_card_count");
        Automation.setContentDescription(mNoteCountViews.get(4),
                "txt_secure_note_passport_count");
        Automation.setContentDescription(mNoteCountViews.get(0),
                "txt_secure_note_other_count");
    }

    @Override
    public void setUpAdapter() {
        super.setUpAdapter();
        // The sticky-header callbacks read mAdapter only when the list is drawn. mAdapter is
        // assigned just below, before the list becomes visible. A position is a header when the
        // adapter reports the HEADER view type there.
        mRecyclerView.addItemDecoration(new HeaderItemDecoration(mRecyclerView, new HeaderItemDecoration.StickyHeaderInterface() {
            @Override
            public int getHeaderPositionForItem(int position) {
                return mAdapter.getCurrentHeaderPosition(position);
            }

            @Override
            public int getHeaderLayout(int headerPosition) {
                return R.layout.fragment_vaults_header_item;
            }

            @Override
            public void bindHeaderData(RecyclerView.ViewHolder holder, int headerPosition) {
                mAdapter.updateHeaderView(holder, headerPosition);
            }

            @Override
            public boolean isHeader(int itemPosition) {
                return mAdapter.getItemViewType(itemPosition) == VaultsAdapter.VIEW_TYPE.HEADER.ordinal();
            }
        }));
        mAdapter = new VaultsAdapter(getActivity(), mAllVaultItems, this);
        mRecyclerView.setAdapter(mAdapter);
        // Starts in tile mode. The list is shown only once the search box has text (see
        // enableSearchAdapter).
        mRecyclerView.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAddVault() {
        hideKeyboard();
        // Posts BooleanEvent type 5009 with true. Another subscriber acts on it; this fragment
        // handles only 5010, 5012 and 5013.
        EventBus.getDefault().post(new BooleanEvent(5009, true));
    }

    /**
     * Landscape (false) always uses the landscape drawable. Portrait uses the tablet or mobile
     * drawable by device mode. An open chooser is given the same flag so both backgrounds match.
     */
    public void setBackground(boolean isPortraitLock) {
        if (mBackgroundImage == null) {
            return;
        }
        int resId = (ResourceUtils.getInstance(getActivity()).isTabletMode() ? R.drawable.bg_pwm_main_tablet
                : R.drawable.bg_pwm_main_mobile);
        int backgroundResId = (!isPortraitLock ? R.drawable.bg_pwm_main_tablet_landscape : resId);
        mBackgroundImage.setBackgroundResource(backgroundResId);
        if (mChooserFragment != null) {
            if (mChooserFragment.isAdded()) {
                mChooserFragment.setBackground(isPortraitLock);
            }
        }
    }

    @Override
    public void showAddedVault(@NonNull ArrayList<VaultResponse.DataBean> addedVault) {

    }

    /**
     * Replaces the whole data set, refreshes tile counts, then reloads the adapter with search and
     * sort re-applied.
     */
    public void showAddedVault(@NonNull SparseArray<ArrayList<VaultResponse.DataBean>> addedAllVault) {
        mAllVaultItems = addedAllVault;
        updateCategoryData();
        updateAdapterData(mCurrentNoteSortBy);
    }

    @Override
    public void showAllVaults(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> vaults) {
        Log.debug("[showAllVaults]");
        // All view work runs on the UI thread, since the presenter may call from another thread.
        // The full load is requested only after the first set is shown, and updateAllVaults later
        // re-enables the UI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAddedVault(vaults);
                // keep the UI disabled while the vaults are being decrypted
                enableGlobalUI(false);
                Log.debug("start to decrypt all vaults...");
                mPresenter.loadAllVaults();
            }
        });

        // Called on the caller's thread right after queuing the runnable, not inside it.
        dismissProgressBar(500);
    }

    @Override
    public void showDeletedVault(int index, @NonNull ArrayList<VaultResponse.DataBean> deletedVault) {

    }

    @Override
    public void showEditedVault(@NonNull ArrayList<VaultResponse.DataBean> editedVault) {

    }

    @Override
    public void showOffSearch() {
        // Re-applies the search state after data changes. It only acts when the box holds text: it
        // hides the close button and result hint, then puts back the last typed text. Setting the
        // text fires afterTextChanged, which filters the newly loaded adapter data again and shows
        // the close button again.
        if (mSearchText == null) {
            return ;
        }
        if (!TextUtils.isEmpty(mSearchText.getEditableText().toString())) {
            hideKeyboard();
            showVaultSearch("");
            if (!TextUtils.isEmpty(sLastSearchText)) {
                mSearchText.setText(sLastSearchText);
                // Puts the cursor at the end; length() is the largest valid selection index.
                mSearchText.setSelection(sLastSearchText.length()); // setSelection max value as length()
            } else {
                mSearchText.setText("");
                mSearchText.clearFocus();
            }
        }
    }

    @Override
    public void showPopupSort(View anchorView) {
        GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization",
                "act_sort",
                "Tap");
        showPopup(anchorView, true);
    }

    @Override
    public void showVaults(@Nullable ArrayList<VaultResponse.DataBean> vaults) {

    }

    @Override
    public void sortBy(int sortType) {
        refreshCurrentSort();
        // Keys 0 to 6 are walked, but key 5 has no tile, so mAllVaultItems.get(5) is usually null;
        // a key with no list is skipped.
        for (int i = 0; i < 7; i++) {
            final ArrayList<VaultResponse.DataBean> mCurrentVaultItems = mAllVaultItems.get(i);
            if (mCurrentVaultItems == null) {
                continue;
            }
            switch (mCurrentNoteSortBy) {
                case 0:
                    Collections.sort(mCurrentVaultItems, new Comparator<VaultResponse.DataBean>() {
                        @Override
                        public int compare(VaultResponse.DataBean lhs, VaultResponse.DataBean rhs) {
                            // Case 0 sorts by title, A to Z, ignoring case: "bank" and "Alpha"
                            // give Alpha, bank.
                            return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
                        }
                    });
                    break;
                case 1:
                    Collections.sort(mCurrentVaultItems, new Comparator<VaultResponse.DataBean>() {
                        @Override
                        public int compare(VaultResponse.DataBean lhs, VaultResponse.DataBean rhs) {
                            // Case 1 sorts newest first: rhs is compared to lhs, so times 100 and
                            // 200 give 200, then 100.
                            return Long.valueOf(rhs.getLastModified()).compareTo(Long.valueOf(lhs.getLastModified()));
                        }
                    });
                    break;
            }
            // The same list object is put back under its key, so the adapter, which got this map
            // through replaceData, sees the new order.
            mAllVaultItems.put(i, mCurrentVaultItems);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateAllVaults(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> vaults) {
        Log.debug("[updateAllVaults]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update vault list
                if (vaults != null) {
                    Log.debug("update all vaults...");
                    // A null set leaves the current data as it is. The UI is re-enabled either
                    // way, so a failed load does not keep it locked.
                    mAllVaultItems = vaults;
                    updateAdapterData(mCurrentNoteSortBy);
                }
                // decryption is done, enable the UI again
                enableGlobalUI(true);
            }
        });
    }

    @Override
    public void updateVaults(@Nullable ArrayList<VaultResponse.DataBean> vaults) {

    }

    @Override
    public void setPresenter(VaultContract.Presenter presenter) {
        // Throws if the presenter is null, so mPresenter is never null after this call.
        mPresenter = $Gson$Preconditions.checkNotNull(presenter);
    }

    public boolean isChooserViewAdded() {
        return mChooserFragment != null && mChooserFragment.isAdded();
    }

    /**
     * Order matters: the adapter gets the new map first, then the search filter is re-applied to
     * it, then the lists are sorted and redrawn.
     */
    private void updateAdapterData(int sortedType) {
        mAdapter.replaceData(mAllVaultItems);
        showOffSearch();
        sortBy(sortedType);
    }

    private void updateCategoryData() {
        // Walks keys 0 to 7 inclusive. A tile's count is set only when both its view and its list
        // exist: three bank notes show "3" on key 1. A tile whose list is null keeps its old text.
        for (int i = 0; i <= 7; i ++) {
            if (mNoteCountViews.get(i) != null && mAllVaultItems != null && mAllVaultItems.get(i) != null) {
                mNoteCountViews.get(i).setText(String.valueOf(mAllVaultItems.get(i).size()));
            }
        }
    }

    private void enableSearchAdapter(String search) {
        // Empty text shows the tiles and hides the list. Any text swaps them and filters the
        // adapter by that text.
        if (TextUtils.isEmpty(search)) {
            mRecyclerView.setVisibility(View.GONE);
            mMainLayout.setVisibility(View.VISIBLE);
        } else {
            mMainLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.notifySearchFilter(search);
        }
    }

    private void showVaultSearch(String search) {
        if(!TextUtils.isEmpty(search)) {
            // send event once user input >= 1 char
            if(mSearchFocus && search.length() >= 1) {
                GlobalTracker.getInstance(getActivity()).sendEvent("CAT_AndroidSecureNoteUtilization",
                        "act_lookfor");
                mSearchFocus = false;
            }
            // The close button shows while there is text. Clearing the text also hides the
            // no-result hint.
            mCloseSearchButton.setVisibility(View.VISIBLE);
        } else {
            mCloseSearchButton.setVisibility(View.GONE);
            mResultText.setVisibility(View.GONE);
        }
    }

    private void removeChooserView() {
        // Closes with animation turned off, and only when the chooser is attached.
        if  (mChooserFragment != null && mChooserFragment.isAdded()) {
            mChooserFragment.closeWithAnimation(false);
        }
    }

    private void refreshCurrentSort() {
        if (getActivity() == null) {
            return;
        }
        mIsNoteSortByName = AccountStatusHelper.getSecureNoteSortBy(getActivity());
        // Maps the stored flag to the sort case used in sortBy: true is 0 (by title), false is 1
        // (by last-modified).
        mCurrentNoteSortBy = mIsNoteSortByName ? 0 : 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // When the trial has expired, a purchase bar is shown instead of starting an add.
                if (mIsTrialExpired) {
                    showPurchaseBarForTrialLicense(mActivity, mPurchaseBarOwnerView);
                } else {
                    mPresenter.addVaultAction();
                }
                break;
            case R.id.image_search_close:
                clearSearchText();
                mPresenter.closeSearchAction();
                break;
            case R.id.btn_alert_history:
                // Opening the alert center turns a highlighted alert icon back to normal, but only
                // while the alert feature status is SHOW. The alert center opens either way.
                if ((DWMUtils.getInstance(getActivity())).getFeatureStatus(DWMUtils.Feature.ALERT_HISTORY) ==
                        DWMUtils.FeatureStatus.SHOW) {
                    if (mAlertHistoryButton != null) {
                        mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white);
                    }
                }
                (DWMHelper.getInstance()).showAlertCenter(requireActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearchResult(boolean matched, String keyWords) {
        // A match passes an empty string to showResultHint. No match passes the typed words, so
        // the hint can name them.
        keyWords = matched ? "" : keyWords;
        showResultHint(keyWords, true);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {
        String search = s.toString();
        // Every change is saved so showOffSearch can put the same text back after the data
        // reloads.
        sLastSearchText = search;
        enableSearchAdapter(search);
        showVaultSearch(search);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BooleanEvent booleanEvent) {
        // 5013 re-applies the search once the search data is built, 5012 reloads through the
        // presenter, and 5010 closes the chooser. Other types are ignored.
        switch (booleanEvent.getType()) {
            case 5013:
                Log.debug("TYPE_SUCCESS_BUILD_SEARCH_VAULTS");
                showOffSearch();
                break;
            case 5012:
                Log.debug("TYPE_REFRESH_VAULTS");
                if (mPresenter != null) {
                    mPresenter.start();
                }
                break;
            case 5010:
                Log.debug("TYPE_ACTION_CLOSE_CHOOSER");
                removeChooserView();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent event){
        switch (event.getType()) {
            case 8005:
                Log.debug("TYPE_HIGHLIGHT_ALERT_NOTICE_ICON");
                // The notice icon is set only when the feature is on, an alert view model exists,
                // and DWMHelper reports new alerts. The flag is kept so onResume can show the icon
                // again.
                if ((DWMHelper.showAlertFeature) && (mAlertViewModel != null)) {
                    mHasNewAlerts = (DWMHelper.getInstance()).getNewAlertFlag();
                    if (mHasNewAlerts) {
                        mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white_notice);
                    }
                }
                break;
            case 8006:
                Log.debug("TYPE_HIGHLIGHT_ALERT_NORMAL_ICON");
                if (DWMHelper.showAlertFeature) {
                    mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white);
                    mHasNewAlerts = false;
                }
                break;
            case 8007:
                Log.debug("TYPE_OPEN_ALERT_DETAILS");
                String alertId = event.mValue;
                // An empty alert id stops here. Otherwise the id is stored in
                // EnvProperty.DwmAlertId before the alert center opens, so it is set first.
                if (TextUtils.isEmpty(alertId)) {
                    Log.error("Incorrect alert ID");
                    break;
                }
                EnvProperty.DwmAlertId = alertId;
                (DWMHelper.getInstance()).showAlertCenter(requireActivity());
                break;
            case 8009:
            {
                DWMHelper dwmHelper = (DWMHelper.getInstance());
                // Sets the shared new-alerts flag only when there are new alerts. It does not
                // change the icon itself; that happens on event 8005.
                if (dwmHelper.hasNewAlerts(getContext())) {
                    dwmHelper.setNewAlertsFlag();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("[onResume]");
        UBMTracker.getInstance(getActivity()).recordPageEvent("AndroidScreen_GlobalVaultList");
        hideKeyboard();
        // Reloads on every resume, so changes made on other screens appear when the user returns.
        if (mPresenter != null) {
            mPresenter.start();
        }
        // The intro fragment is created once and reused. It is added only when it is not already
        // attached, so repeated resumes do not stack copies.
        boolean shouldShownSecureNoteFTE = VaultHelper.getInstance(getContext()).shouldShowSecureNoteFTE();
        if (shouldShownSecureNoteFTE) {
            if (mVaultFTEFragment == null) {
                mVaultFTEFragment = new VaultFTEFragment();
            }
            if (!mVaultFTEFragment.isAdded()) {
                ActivityUtils.addFragmentToActivity(CustomFragmentManager.getInstance(
                        getFragmentManager()), R.id.main_view, mVaultFTEFragment, false);
            }
        }
        // Shows the notice icon again from the cached flag, because the view may have been rebuilt
        // while away.
        if (mHasNewAlerts) {
            mAlertHistoryButton.setImageResource(R.drawable.btn_alerts_white_notice);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("[onDestroy]");
        // Unregisters first, so no event reaches this fragment while it is torn down. Then the
        // search text and its UI state are cleared.
        EventBus.getDefault().unregister(this);
        clearSearchText();
        showOffSearch();
    }

    @Override
    public void onNoteItemClick(int category, VaultResponse.DataBean vault) {
        Log.debug("category: " + vault.getCategory());
        if(vault.getCategory() > 0) {
            EventBus.getDefault().post(new SNEvent(8197, vault));
        } else {
            EventBus.getDefault().post(new SNEvent(8199, vault));
        }
    }

    /**
     * Opens the note list for one category key. A new list is opened only when none is attached,
     * so a double tap does not stack two lists.
     */
    private class OnCategoryClickListener implements View.OnClickListener {
        private int mIndex;

        public OnCategoryClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View view) {
            hideKeyboard();
            if (mListFragment == null || !mListFragment.isAdded()) {
                mListFragment = new VaultListFragment.Builder().setCategoryType(mIndex).build();
                ActivityUtils.addFragmentToActivity(CustomFragmentManager.getInstance(
                        getFragmentManager()), R.id.main_view, mListFragment);
                // The presenter is built with the remote source and the new list fragment, and
                // this class keeps no reference to it.
                new VaultPresenter(VaultRemoteSource.getInstance(getActivity()), mListFragment);
            }
        }
    }
}

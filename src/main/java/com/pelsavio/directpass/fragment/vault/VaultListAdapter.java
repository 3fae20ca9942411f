/*
 * Binds a RecyclerView of notes in two modes. In normal mode it shows mItems, with an optional
 * tips row at position 0. In search mode it shows mFilteredList, with no tips row. For searching,
 * buildSearchList posts a job to mHandler that fills mSearchList with each note paired with its
 * decrypted title and search content. getFilter matches the query against mSearchList, and
 * publishResults stores the matches, reports them to the Callback, then calls notifySortChanged.
 * notifySortChanged sorts the visible list in place, rebuilds mSearchList and refreshes the view.
 * Positions in normal mode go through updateCurrentPosition before indexing mItems; positions in
 * search mode index mFilteredList directly.
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.model.VaultResponse.DataBean;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.IconFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultListAdapter extends BaseAdapter implements Filterable {
    static final Logger Log = LoggerFactory.getLogger(VaultListAdapter.class);
    private List<DataBean> mItems;
    private List<DataBean> mFilteredList;
    private Callback mListener;
    private int mCategoryType;

    /**
     * Returns false on every path, so notifySearchFilter always goes on to filter. While
     * mBlockSearch is set, mSearchList is not empty and mContext is present, it re-posts itself
     * every 100 ms and logs the flag each time. new Handler() binds to the calling thread's
     * Looper, so it must be called on a thread that has one.
     */
    private boolean checkBlockSearch() {
        Log.debug("block search: " + mBlockSearch);
        if (mContext != null && mSearchList.size() != 0 && mBlockSearch) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkBlockSearch();
                }
            }, 100);
        }
        return false;
    }

    /**
     * The given list is kept by reference. mSearchList starts empty, so searches find nothing
     * until buildSearchList has run.
     */
    public VaultListAdapter(Context context, List<DataBean> items, int categoryType, Callback listener) {
        mContext = context;
        mItems = items;
        mCategoryType = categoryType;
        mListener = listener;

        mFilteredList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        mSearchBuilder = new StringBuilder();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Callback functions from VaultListAdapter
     */
    interface Callback {
        /**
         * position is an index into mItems in normal mode, or into mFilteredList in search mode.
         */
        void onNoteItemClick(int position, DataBean data);
        /**
         * isPresent is true when the search produced at least one match.
         */
        void onSearchResult(boolean isPresent, String filterString);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while tips are enabled, is a tips row.
        if (position == 0 && isTipsEnable())
            return VIEW_TYPE.TIPS.ordinal();
        else
            return VIEW_TYPE.CONTENT.ordinal();
    }

    /**
     * ViewHolder for Vault Feature (Secure Notes)
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout iconfontLayout;
        IconFontTextView darkIcon;
        IconFontTextView lightIcon;
        ImageView icon;
        TextView title;

        public NoteViewHolder(View view) {
            super(view);
            itemView = view;
            iconfontLayout = itemView.findViewById(R.id.iconfont_layout);
            darkIcon = itemView.findViewById(R.id.icon_category_dark);
            lightIcon = itemView.findViewById(R.id.icon_category_light);
            icon = itemView.findViewById(R.id.icon_category);
            title = itemView.findViewById(R.id.note_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it reflects any
                    // changes since the row was bound.
                    int itemPosition = getAdapterPosition();
                    if (!mIsSearchMode) {
                        // Normal mode maps the position through updateCurrentPosition. Search mode
                        // uses it directly, because enableTipsWithoutSearch(false) hides the tips
                        // row while searching.
                        int trueIndex = updateCurrentPosition(itemPosition);
                        if (mItems.size() > 0) {
                            mListener.onNoteItemClick(trueIndex, mItems.get(trueIndex));
                        }
                    } else {
                        if (mFilteredList.size() > 0) {
                            mListener.onNoteItemClick(itemPosition, mFilteredList.get(itemPosition));
                        }
                    }
                }
            });
        }
    }

    void replaceData(@Nullable ArrayList<DataBean> dataList) {
        setList(dataList);
    }

    private void setList(@Nullable ArrayList<DataBean> dataList) {
        mItems = dataList;
        // Re-decides whether tips show, using the new list's emptiness.
        enableTipsWithoutSearch(true);
    }

    private void showNoteCategory(final RecyclerView.ViewHolder holder, int category, String color) {
        RelativeLayout.LayoutParams layoutParams;
        int[] colors;
        // Categories 1, 3, 4 and 6 draw two stacked icon-font glyphs tinted from the note's color.
        // Category 2 uses the contacts drawable, and any other value uses the generic note
        // drawable.
        switch (category) {
            case 1:
            case 3:
            case 4:
            case 6: {
                layoutParams = VaultUtils.getCategoryLayoutParams(mContext, category);
                // Integer.parseInt throws NumberFormatException on a non-numeric color string.
                // Only these iconfont categories parse the color.
                colors = VaultUtils.getParseCategoryColor(mContext, category, Integer.parseInt(color));
                NoteViewHolder viewHolder = (NoteViewHolder) holder;
                viewHolder.iconfontLayout.setVisibility(View.VISIBLE);
                // Both visibilities are set on every bind because recycled holders may last have
                // shown a different category branch.
                viewHolder.icon.setVisibility(View.GONE);

                viewHolder.darkIcon.setIconFile(VaultUtils.getParseIconFont(mContext, category, true));
                viewHolder.darkIcon.setTextColor(colors[VaultUtils.DARK_COLOR]);

                viewHolder.lightIcon.setLayoutParams(layoutParams);
                viewHolder.lightIcon.setIconFile(VaultUtils.getParseIconFont(mContext, category, false));
                viewHolder.lightIcon.setTextColor(colors[VaultUtils.LIGHT_COLOR]);
                // fix iconfont layout
                VaultUtils.mitigateVaultIconLayoutIssues(
                        mContext, category, viewHolder.darkIcon, viewHolder.lightIcon);
            } break;
            case 2: {
                NoteViewHolder viewHolder = (NoteViewHolder) holder;
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.iconfontLayout.setVisibility(View.GONE);
                viewHolder.icon.setImageResource(R.drawable.ic_contacts);
            } break;
            default: {
                NoteViewHolder viewHolder = (NoteViewHolder) holder;
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.iconfontLayout.setVisibility(View.GONE);
                viewHolder.icon.setImageResource(R.drawable.ic_other_notes);
            } break;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoteViewHolder) {
            if (!mIsSearchMode) {
                if(mItems.size() == 0) {
                    return;
                }
                // The content descriptions below use trueIndex, so automation ids follow mItems
                // order rather than adapter position.
                int trueIndex = updateCurrentPosition(position);
                DataBean bean = mItems.get(trueIndex);
                showNoteCategory(holder, bean.getCategory(), bean.getAttrColor());

                // The title is decrypted on each bind unless the bean says it is already
                // decrypted.
                String title = !bean.isNoteTitleDecrypted() ? CommonUtils.decryptString(mContext, bean.getTitle()) : bean.getTitle();
                ((NoteViewHolder) holder).title.setText(title);

                ((NoteViewHolder) holder).title.setContentDescription("txt_note_category_index_" + trueIndex);
                ((NoteViewHolder) holder).itemView.setContentDescription("btn_note_category_index_" + trueIndex);
            } else {
                // In search mode the adapter position is the index into mFilteredList.
                if (mFilteredList.size() == 0) return;
                DataBean bean = mFilteredList.get(position);
                showNoteCategory(holder, bean.getCategory(), bean.getAttrColor());

                String title = !bean.isNoteTitleDecrypted() ? CommonUtils.decryptString(mContext, bean.getTitle()) : bean.getTitle();
                ((NoteViewHolder) holder).title.setText(title);

                ((NoteViewHolder) holder).title.setContentDescription("txt_note_category_index_" + position);
                ((NoteViewHolder) holder).itemView.setContentDescription("btn_note_category_index_" + position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE.TIPS.ordinal())
            return new TipsContentViewHolder(
                    mInflater.inflate(R.layout.fragment_tips_content_item, parent, false));

        // Any view type other than TIPS gets a note row.
        return new NoteViewHolder(mInflater.inflate(R.layout.fragment_vault_item, parent, false));
    }

    @Override
    public void onTipsActionItemClick(int position) { }

    @Override
    public void onTipsDismissClick(int position) {
        Log.debug("[onTipsDismissClick]");
        // Stores that tips are disabled for this category type; the visible rows are not changed
        // here.
        setSecureNoteTipsEnabled(mCategoryType, false);
    }

    /**
     * sortType 0 sorts by title, ignoring case, ascending. sortType 1 sorts newest first. Any
     * other value leaves the order but is still stored and still rebuilds the search list.
     * Whichever list is on screen is sorted in place.
     */
    void notifySortChanged(int sortType) {
        mCurrentSortBy = sortType;
        switch (sortType) {
            case 0: {
                Collections.sort((!mIsSearchMode) ? mItems : mFilteredList, new Comparator<DataBean>() {
                    @Override
                    public int compare(DataBean o1, DataBean o2) {
                        return o1.getTitle().toLowerCase().compareTo(o2.getTitle().toLowerCase());
                    }
                });
            } break;
            case 1: {
                Collections.sort((!mIsSearchMode) ? mItems : mFilteredList, new Comparator<DataBean>() {
                    @Override
                    public int compare(DataBean o1, DataBean o2) {
                        // The operands are swapped for descending order: lastModified 200 against
                        // 100 puts the 200 note first.
                        return Long.valueOf(o2.getLastModified()).compareTo(Long.valueOf(o1.getLastModified()));
                    }
                });
            } break;
        }

        // Rebuilds mSearchList from mItems after every sort, so search entries follow the current
        // note order.
        buildSearchList();
        notifyDataSetChanged();
    }

    private void buildSearchList() {
        // Runs later on mHandler's thread, not inside this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is raised before clearing, so checkBlockSearch sees the build in
                // progress while mSearchList is incomplete.
                mBlockSearch = true;
                mSearchList.clear();
                List<DataBean> deep_copied_list = new ArrayList<>();
                // The loop walks a copy taken when the job starts, not the live mItems list.
                deep_copied_list.addAll(mItems);

                for (DataBean dataBean : deep_copied_list) {
                    mBlockSearch = true;
                    String title = (dataBean.isNoteTitleDecrypted())? dataBean.getTitle() :
                            CommonUtils.decryptString(mContext, dataBean.getTitle());
                    String content = setUpSearchContent(dataBean);

                    mSearchList.add(new SearchItem(dataBean, title, content));
                }
                mBlockSearch = false;
            }
        });
    }

    private void enableTipsWithoutSearch(boolean enable) {
        // Tips show only when enable is true and the stored setting for this category allows them.
        // The first argument tells that setting whether the list is empty.
        enableTips(enable && isSecureNoteTipsEnabled(mItems.size() == 0, mCategoryType));
    }

    public void notifySearchFilter(String filterString) {
        mFilteredList.clear();
        // TextUtils.isEmpty treats null and "" alike, so either one leaves search mode.
        mIsSearchMode = !TextUtils.isEmpty(filterString);

        // Tips are turned off while searching, which keeps search positions aligned with
        // mFilteredList.
        enableTipsWithoutSearch(!mIsSearchMode);

        if (!mIsSearchMode) {
            notifyDataSetChanged();
        } else {
            // mFilteredList was just cleared, so search mode shows no rows until publishResults
            // delivers matches.
            if(!checkBlockSearch()) {
                getFilter().filter(filterString);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 notes with tips enabled gives 6 rows. In search mode the count is the
        // number of matches.
        return (!mIsSearchMode) ?
                ((!isTipsEnable()) ? mItems.size() : mItems.size() + 1) : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android's Filter runs this method on a worker thread, so it builds its own list
                // and never touches mFilteredList.
                String filterString = charSequence.toString();
                // mFilteredList is left to the UI thread: publishResults replaces it with the new
                // result list.
                ArrayList<VaultResponse.DataBean> filteredList = new ArrayList<>();
                if (!TextUtils.isEmpty(charSequence)) {
                    filterString = filterString.toLowerCase();
                    try {
                        for (SearchItem item: mSearchList) {
                            // Matching is a case-insensitive substring test on the decrypted title
                            // or the content. For example, the query "bank" matches the title "My
                            // Bank".
                            if ((!TextUtils.isEmpty(item.title) && item.title.toLowerCase().contains(filterString)) ||
                                    (!TextUtils.isEmpty(item.data) && item.data.toLowerCase().contains(filterString))) {
                                filteredList.add(item.note);
                            }
                        }
                    } catch(Exception e) {
                        // An exception stops the scan, and the matches found so far are still
                        // returned.
                        e.printStackTrace();
                        Log.error("error");
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query is ignored here; notifySearchFilter already handled leaving
                // search mode.
                if (filterResults == null || filterResults.values == null || TextUtils.isEmpty(charSequence))
                    return;

                mFilteredList = (ArrayList<DataBean>) filterResults.values;
                if (mFilteredList == null)
                    return;

                // No items left to search in: leave search mode
                if (mItems.size() == 0) {
                    mIsSearchMode = false;
                    notifyDataSetChanged();
                    return;
                }

                mListener.onSearchResult((mFilteredList.size() > 0), charSequence.toString());
                // In search mode this sorts the new matches in the current order, rebuilds
                // mSearchList and refreshes the rows.
                notifySortChanged(mCurrentSortBy);
            }
        };
    }
}

/*
 * Shows vault notes in a RecyclerView and searches them by text. replaceData stores a map of notes
 * keyed by category and posts a rebuild of per-category SearchItem entries that hold decrypted
 * titles and searchable content. notifySearchFilter runs a Filter that matches the lowercased
 * query against those entries off the main thread and publishes the matches for each category.
 * setUpGlobalList then flattens those matches into one list of header, note and space rows. Rows
 * are bound only while search mode is on, and clicks on note rows go back through Callback;
 * filtering reads whatever mSearchSparseArray holds at that moment, so results lag until the
 * posted rebuild has run.
 */
package com.pelsavio.directpass.fragment.vault;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.utils.Automation;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.views.IconFontTextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultsAdapter extends BaseAdapter implements Filterable {

    static final Logger Log = LoggerFactory.getLogger(VaultsAdapter.class);

    /**
     * Source data keyed by category number; may be null after replaceData, and outside search mode
     * getItemCount counts its keys, not its notes.
     */
    private SparseArray<ArrayList<VaultResponse.DataBean>> mItems;
    /**
     * Per-category matches from the latest accepted filter run; publishResults replaces the whole
     * map, and resetFilterArray empties it and refills keys 0 to 7.
     */
    private SparseArray<ArrayList<VaultResponse.DataBean>> mFilteredList;
    /**
     * Flattened search rows: for each non-empty category a header, its notes, then a space row;
     * adapter positions index straight into this list while search mode is on.
     */
    private ArrayList<VaultResponse.DataBean> mGlobalList;

    private Callback mListener;
    private String[] mHeaderTextArray;
    /**
     * Stamped onto each Filter created in getFilter; publishResults drops results whose stamp no
     * longer matches. Typing "a" then "ab" creates generations 1 and 2, so if 1 finishes last it
     * is ignored.
     */
    private int mFilterGeneration;

    /**
     * getItemViewType returns these ordinals and onCreateViewHolder maps them back to layouts, so
     * both sides follow the constant order.
     */
    public enum VIEW_TYPE {HEADER, SPACE, CONTENT}

    /**
     * Serves both header and space rows; only header rows get text, in updateHeaderView.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    /**
     * Not static because the click listener reads mGlobalList, mIsSearchMode and mListener from
     * the enclosing adapter.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView title;
        ImageView icon;
        RelativeLayout iconfontLayout;
        IconFontTextView darkIcon;
        IconFontTextView lightIcon;

        NoteViewHolder(View view) {
            super(view);
            itemView = view;
            iconfontLayout = view.findViewById(R.id.iconfont_layout);
            darkIcon = view.findViewById(R.id.icon_category_dark);
            lightIcon = view.findViewById(R.id.icon_category_light);
            icon = view.findViewById(R.id.icon_category);
            title = view.findViewById(R.id.note_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    // Acts only in search mode and only on real notes: the position must fall
                    // inside mGlobalList, since getAdapterPosition can return -1 while a row is
                    // being removed, and a non-negative category excludes header (-1) and space
                    // (-2) rows.
                    if (mIsSearchMode && adapterPosition >= 0 && adapterPosition < mGlobalList.size()
                            && mGlobalList.get(adapterPosition) != null
                            && mGlobalList.get(adapterPosition).getCategory() >= 0) {
                        mListener.onNoteItemClick(adapterPosition, mGlobalList.get(adapterPosition));
                    }
                }
            });
        }
    }

    /**
     * onNoteItemClick gets the position in mGlobalList and its note; onSearchResult gets whether
     * any rows were produced and the query that produced them.
     */
    interface Callback {
        void onNoteItemClick(int position, VaultResponse.DataBean item);
        void onSearchResult(boolean result, String title);
    }

    /**
     * buildSearchList is not run here, so mSearchSparseArray stays empty and searches match
     * nothing until replaceData is called.
     */
    public VaultsAdapter(final Context context, SparseArray<ArrayList<VaultResponse.DataBean>> items, Callback listener) {
        mListener = listener;
        mItems = items;
        mFilteredList = new SparseArray<>();
        mSearchSparseArray = new SparseArray<>();
        mGlobalList = new ArrayList<>();
        mSearchBuilder = new StringBuilder();
        mContext = context;
        mHeaderTextArray = mContext.getResources().getStringArray(R.array.note_category_text);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Gives keys 0 through 7 an empty list each, so lookups by category return a list rather than
     * null until a filter result replaces the map.
     */
    private void resetFilterArray() {
        mFilteredList.clear();
        for (int i = 0; i <= 7; i++) {
            mFilteredList.put(i, new ArrayList<VaultResponse.DataBean>());
        }
    }

    /**
     * buildSearchList only posts work, so this notifyDataSetChanged runs before the new search
     * entries exist; the BooleanEvent posted at the end of that work marks when they are ready.
     */
    private void setList(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> items) {
        mItems = items;
        buildSearchList();
        notifyDataSetChanged();
    }

    /**
     * Copies only keys 1, 6, 2, 3, 4 and 0, in that order. For two notes in category 1 and one in
     * 6 the rows are header 0, notes 1 and 2, space 3, header 4, note 5, space 6. Rows 0 to 3
     * carry header position 0 and rows 4 to 6 carry 4.
     */
    private void setUpGlobalList() {
        if (mFilteredList == null) {
            return;
        }

        mGlobalList.clear();
        // An empty section adds nothing and leaves headerPosition unchanged, so only non-empty
        // sections set the stamps.
        int headerPosition = 0;

        if (mFilteredList.get(1) != null) {
            if (mFilteredList.get(1).size() > 0) {
                // The header receives its own index, because mGlobalList.size() is read before the
                // header is added.
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[1], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(1)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(1).size() > 0) {
                // The space row closes the section and carries the same header index as its notes.
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }

        if (mFilteredList.get(6) != null) {
            if (mFilteredList.get(6).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[6], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(6)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(6).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }

        if (mFilteredList.get(2) != null) {
            if (mFilteredList.get(2).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[2], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(2)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(2).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }

        if (mFilteredList.get(3) != null) {
            if (mFilteredList.get(3).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[3], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(3)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(3).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }

        if (mFilteredList.get(4) != null) {
            if (mFilteredList.get(4).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[4], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(4)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(4).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }

        // Category 0 comes last even though it is the lowest key.
        if (mFilteredList.get(0) != null) {
            if (mFilteredList.get(0).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(true, mHeaderTextArray[0], mGlobalList.size()));
                headerPosition = mGlobalList.size() - 1;
            }

            for (VaultResponse.DataBean item : mFilteredList.get(0)) {
                item.setHeaderPosition(headerPosition);
                mGlobalList.add(item);
            }

            if (mFilteredList.get(0).size() > 0) {
                mGlobalList.add(new VaultResponse.DataBean(false, "", headerPosition));
            }
        }
    }

    @Override
    public int getItemCount() {
        // In search mode the count includes header and space rows as well as notes.
        if (mIsSearchMode) {
            return mGlobalList.size();
        }
        // Outside search mode onBindViewHolder binds nothing for these rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header and space rows exist only in mGlobalList, so every row outside search mode is
        // CONTENT.
        if (mIsSearchMode) {
            if (mGlobalList.get(position).getCategory() == -1) {
                return VIEW_TYPE.HEADER.ordinal();
            }
            else if (mGlobalList.get(position).getCategory() == -2) {
                return VIEW_TYPE.SPACE.ordinal();
            }
        }
        return VIEW_TYPE.CONTENT.ordinal();
    }

    @Override
    public void onTipsActionItemClick(int position) {

    }

    @Override
    public void onTipsDismissClick(int position) {

    }

    public void replaceData(@Nullable SparseArray<ArrayList<VaultResponse.DataBean>> items) {
        setList(items);
    }

    /**
     * Each call starts from empty per-category lists. An empty or null query leaves search mode
     * and refreshes at once, while a non-empty one starts a new Filter whose results arrive
     * asynchronously.
     */
    public void notifySearchFilter(String query) {
        resetFilterArray();

        // Set before filtering because publishResults checks it; clearing the query turns it off,
        // which also discards any filter still running.
        mIsSearchMode = !TextUtils.isEmpty(query);
        if (mIsSearchMode) {
            getFilter().filter(query);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!mIsSearchMode) return;

        if (holder instanceof HeaderViewHolder) {
            updateHeaderView(holder, position);

        } else if (holder instanceof NoteViewHolder) {
            if (mGlobalList != null && mGlobalList.size() > 0) {
                VaultResponse.DataBean item = mGlobalList.get(position);

                // Negative categories mark header and space rows, so only notes are bound.
                if (item.getCategory() >= 0) {
                    ((NoteViewHolder) holder).title.setText(!item.isNoteTitleDecrypted() ? CommonUtils.decryptString(mContext, item.getTitle()) : item.getTitle());
                    // Built from the decrypted title, so it reads the text back from the TextView
                    // after setText.
                    Automation.setContentDescription(((NoteViewHolder) holder).itemView, "btn_search_result_" + ((NoteViewHolder) holder).title.getText().toString());
                    // Each branch sets both icon visibilities because recycled holders may come
                    // from another category.
                    switch (item.getCategory()) {
                        case 1:
                        case 3:
                        case 4:
                        case 6:
                            ((NoteViewHolder) holder).iconfontLayout.setVisibility(View.VISIBLE);
                            ((NoteViewHolder) holder).icon.setVisibility(View.GONE);

                            // attrColor is parsed with Integer.parseInt, so a null or non-numeric
                            // value throws NumberFormatException here and binding stops.
                            int color[] = VaultUtils.getParseCategoryColor(mContext, item.getCategory(),
                                    Integer.parseInt(item.getAttrColor()));
                            RelativeLayout.LayoutParams layoutParams = VaultUtils.getCategoryLayoutParams(mContext, item.getCategory());

                            ((NoteViewHolder) holder).darkIcon.setIconFile(VaultUtils.getParseIconFont(mContext, item.getCategory(), true));
                            ((NoteViewHolder) holder).darkIcon.setTextColor(color[VaultUtils.DARK_COLOR]);
                            ((NoteViewHolder) holder).lightIcon.setLayoutParams(layoutParams);
                            ((NoteViewHolder) holder).lightIcon.setIconFile(VaultUtils.getParseIconFont(mContext, item.getCategory(), false));
                            ((NoteViewHolder) holder).lightIcon.setTextColor(color[VaultUtils.LIGHT_COLOR]);

                            // Mitigate possible icon layout issues
                            IconFontTextView tempDarkIcon = ((NoteViewHolder) holder).darkIcon;
                            IconFontTextView tempLightIcon = ((NoteViewHolder) holder).lightIcon;
                            VaultUtils.mitigateVaultIconLayoutIssues(mContext, item.getCategory(), tempDarkIcon, tempLightIcon);
                            break;

                        // Category 2 uses a fixed contacts drawable instead of the two-layer icon
                        // font.
                        case 2:
                            ((NoteViewHolder) holder).icon.setVisibility(View.VISIBLE);
                            ((NoteViewHolder) holder).iconfontLayout.setVisibility(View.GONE);
                            ((NoteViewHolder) holder).icon.setImageResource(R.drawable.ic_contacts);
                            break;
                        // Any other category, including 0, gets the generic notes drawable.
                        default:
                            ((NoteViewHolder) holder).icon.setVisibility(View.VISIBLE);
                            ((NoteViewHolder) holder).iconfontLayout.setVisibility(View.GONE);
                            ((NoteViewHolder) holder).icon.setImageResource(R.drawable.ic_other_notes);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Space rows reuse HeaderViewHolder with a different layout; updateHeaderView skips them
        // because their category is not -1.
        if (viewType == VIEW_TYPE.HEADER.ordinal()) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.fragment_vaults_header_item, parent, false));
        } else if (viewType == VIEW_TYPE.SPACE.ordinal()) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.fragment_vaults_space_item, parent, false));
        }
        return new NoteViewHolder(mInflater.inflate(R.layout.fragment_vault_item, parent, false));
    }

    public void updateHeaderView(RecyclerView.ViewHolder holder, int position) {
        // Sets text only on header rows, so a space row bound through the same holder keeps its
        // inflated layout.
        if (mGlobalList != null && mGlobalList.size() > 0 && mGlobalList.get(position).getCategory() == -1) {
            ((HeaderViewHolder) holder).title.setText(mGlobalList.get(position).getTitle());
        }
    }

    private void buildSearchList() {
        // Runs later on mHandler's thread and reads mItems when it runs, so the data indexed is
        // whatever the most recent replaceData stored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSearchSparseArray.clear();
                // Every key from 0 to 7 gets an empty list first, so the map is complete even if
                // mItems is null or lacks a key.
                for (int i = 0; i <= 7; i++) {
                    mSearchSparseArray.put(i, new ArrayList<SearchItem>());
                }

                SparseArray<ArrayList<VaultResponse.DataBean>> result = mItems;

                for (int i = 0; i <= 7; i++) {
                    ArrayList<SearchItem> tempSearchItem = new ArrayList<>();

                    ArrayList<VaultResponse.DataBean> item = result == null ? null : result.get(i);
                    if (item == null) {
                        continue;
                    }

                    for (int j = 0; j < item.size(); j++) {
                        VaultResponse.DataBean vaultItem = item.get(j);

                        // Titles are decrypted here once, so filtering compares plain text without
                        // decrypting per query.
                        String title = vaultItem.isNoteTitleDecrypted() ? vaultItem.getTitle() : CommonUtils.decryptString(mContext, vaultItem.getTitle());
                        String contents = setUpSearchContent(vaultItem);
                        SearchItem searchItem = new SearchItem(vaultItem, title, contents);
                        tempSearchItem.add(searchItem);
                    }

                    mSearchSparseArray.put(i, tempSearchItem);
                }

                // Tells listeners on the default EventBus that the search entries are rebuilt.
                EventBus.getDefault().post(new BooleanEvent(5013, true));
            }
        });
    }

    /**
     * Returns the index of the header row for the section containing position; it indexes
     * mGlobalList directly, so it only holds in search mode and throws for positions outside that
     * list.
     */
    int getCurrentHeaderPosition(int position) {
        return mGlobalList.get(position).getHeaderPosition();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on each call; only the most recently created one may publish
        // its results.
        final int generation = ++mFilterGeneration;
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so performFiltering only reads shared state and all adapter fields change in
        // publishResults.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null return makes publishResults keep the previous rows.
                if (mItems == null || mSearchSparseArray == null) {
                    return null;
                }

                FilterResults filterResults;
                String query = constraint.toString();
                SparseArray<ArrayList<VaultResponse.DataBean>> result = new SparseArray<>();
                ArrayList<VaultResponse.DataBean> tmpItem = null;

                // No query text
                if (TextUtils.isEmpty(query)) {
                    filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                // Lowercasing both the query and each candidate makes this a case-insensitive
                // substring match in the default locale.
                query = query.toLowerCase();

                try {
                    for (int i = 0; i <= 7; i++) {
                        tmpItem = new ArrayList<>();

                        ArrayList<SearchItem> item = mSearchSparseArray.get(i);
                        if (item == null) {
                            continue;
                        }

                        for (int j = 0; j < item.size(); j++) {
                            String title = item.get(j).title;
                            String contents = item.get(j).data;

                            // A note matches if its decrypted title or its search content contains
                            // the query, and it is added at most once even when both match.
                            if ((!TextUtils.isEmpty(title) && title.toLowerCase().contains(query)) || (!TextUtils.isEmpty(contents) && contents.toLowerCase().contains(query))) {
                                tmpItem.add(item.get(j).note);
                            }
                        }

                        result.put(i, tmpItem);
                    }

                } catch (Exception e) {
                    // The keys finished before the exception stay in result, and that partial map
                    // is still published.
                    e.printStackTrace();
                    Log.error("error");
                }

                filterResults = new FilterResults();
                filterResults.values = result;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Drops results that are null, belong to a blank constraint, come from an older
                // Filter, or arrive after search mode was turned off.
                if (results == null || results.values == null || TextUtils.isEmpty(constraint)
                        || generation != mFilterGeneration || !mIsSearchMode) {
                    return;
                }

                // Replaces the lists seeded by resetFilterArray outright rather than merging into
                // them.
                mFilteredList = (SparseArray<ArrayList<VaultResponse.DataBean>>) results.values;

                if (mFilteredList == null) {
                    return;
                }

                setUpGlobalList();
                // Reports before the refresh whether the query produced any rows at all.
                mListener.onSearchResult(mGlobalList.size() > 0, constraint.toString());
                notifyDataSetChanged();
            }
        };
    }

}

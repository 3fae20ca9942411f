/*
 * Adapts a list of secure notes to a RecyclerView, showing each note's category icon, title and
 * relative modified time, and supports text search. It holds two lists, the full mItems and the
 * search results in mFilteredList, and mIsSearchMode decides which one item count, binding and
 * clicks read. enableFilter switches the mode: empty text returns to the full list, and other text
 * runs a Filter that matches decrypted titles and bodies, stores the matches in mFilteredList and
 * reports them through Callback. mContext and the icon array are set only in onCreateViewHolder,
 * so binding and filtering use what the latest view holder creation stored.
 */
package com.pelsavio.directpass.fragment.note;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.NoteHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureNoteListAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements  Filterable {
    static final Logger Log = LoggerFactory.getLogger(SecureNoteListAdapter.class);
    /**
     * The list reference supplied by the caller is used as is. setList only swaps the reference,
     * so the view changes on the next notify call.
     */
    private List<UserDataResponse.DataBean.SecurenoteBean> mItems;
    /**
     * Holds search matches. publishResults replaces the whole list, while enableFilter empties it
     * first.
     */
    private List<UserDataResponse.DataBean.SecurenoteBean> mFilteredList;
    private Callback mListener;
    /**
     * Icon resource ids, indexed by category id in showNoteCategory.
     */
    private TypedArray mResourceArray;
    private Context mContext;
    /**
     * True while non-empty filter text is active. It decides whether counts, binding and clicks
     * use mItems or mFilteredList.
     */
    private boolean mIsSearchMode = false;

    interface Callback {
        void onNoteItemClick(int position, UserDataResponse.DataBean.SecurenoteBean note);
        void onSearchResult(boolean hasResult, String filterText);
    }

    public SecureNoteListAdapter(List<UserDataResponse.DataBean.SecurenoteBean> items, Callback listener) {
        mListener = listener;
        mItems = items;
        mFilteredList = new ArrayList<>();
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView time;

        public NoteViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon_category);
            title = v.findViewById(R.id.note_title);
            time = v.findViewById(R.id.note_modified_time);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position indexes whichever list is active at the moment of the
                    // click. The size checks skip the callback when that list is empty.
                    int position = getAdapterPosition();
                    if (!mIsSearchMode) {
                        if (mItems.size() > 0) {
                            mListener.onNoteItemClick(position, mItems.get(position));
                        }
                    } else {
                        if (mFilteredList.size() > 0) {
                            mListener.onNoteItemClick(position, mFilteredList.get(position));
                        }
                    }
                }
            });
        }
    }

    /**
     * Previous matches are cleared first. Empty text leaves search mode and redraws the full list.
     * Other text starts the Filter, which runs performFiltering off the UI thread and
     * publishResults on it. Until the matches are published, getItemCount returns 0, because
     * search mode reads the cleared list.
     */
    public void enableFilter(String filterText) {
        mFilteredList.clear();
        mIsSearchMode = !TextUtils.isEmpty(filterText);
        if (!mIsSearchMode) {
            notifyDataSetChanged();
        } else {
            Filter filter = getFilter();
            filter.filter(filterText);
        }
    }

    @Override
    public int getItemCount() {
        if (!mIsSearchMode) {
            return mItems.size();
        } else {
            return mFilteredList.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoteViewHolder) {
            if (!mIsSearchMode) {
                // Returns without binding when the active list is empty.
                if (mItems.size() == 0) {
                    return;
                }
                UserDataResponse.DataBean.SecurenoteBean item = mItems.get(position);
                showNoteCategory(holder, item.getCategory());

                // Titles are decrypted on each bind unless the note's flag says the title is
                // already decrypted. The search branch below does the same with mFilteredList.
                if (!item.isNoteTitleDecrypted()) {
                    ((NoteViewHolder) holder).title.setText(CommonUtils.decryptString(mContext, item.getNoteTitle()));
                } else {
                    ((NoteViewHolder) holder).title.setText(item.getNoteTitle());
                }

                ((NoteViewHolder) holder).time.setText(NoteHelper.getRelativeTime(mContext, NoteHelper.getTimeStamp(item.getLastModified())));
            } else {
                if (mFilteredList.size() == 0) {
                    return;
                }
                UserDataResponse.DataBean.SecurenoteBean item = mFilteredList.get(position);
                showNoteCategory(holder, item.getCategory());

                if (!item.isNoteTitleDecrypted()) {
                    ((NoteViewHolder) holder).title.setText(CommonUtils.decryptString(mContext, item.getNoteTitle()));
                } else {
                    ((NoteViewHolder) holder).title.setText(item.getNoteTitle());
                }

                ((NoteViewHolder) holder).time.setText(NoteHelper.getRelativeTime(mContext, NoteHelper.getTimeStamp(item.getLastModified())));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and the typed array are fetched again each time a view holder is created,
        // and the latest values are kept.
        mContext = parent.getContext();
        mResourceArray = mContext.getResources().obtainTypedArray(R.array.note_category_icon);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new NoteViewHolder(inflater.inflate(R.layout.fragment_secure_note_item, parent, false));
    }

    /**
     * Set new data for the adapter.
     *
     * @param notes The notes for the list.
     */
    private void setList(@Nullable ArrayList<UserDataResponse.DataBean.SecurenoteBean> notes) {
        mItems = notes;
    }

    private void showNoteCategory(RecyclerView.ViewHolder holder, int categoryId) {
        ((NoteViewHolder) holder).icon.setImageResource(mResourceArray.getResourceId(categoryId, 0));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // The full list is the default result, kept when the constraint is empty.
                List<UserDataResponse.DataBean.SecurenoteBean> resultList = mItems;

                if (!TextUtils.isEmpty(constraint)) {
                    List<UserDataResponse.DataBean.SecurenoteBean> filteredList = new ArrayList<>();

                    // match title and body against search phrase
                    for ( UserDataResponse.DataBean.SecurenoteBean note : mItems) {
                        String decryptedTitle;
                        String decryptedNote;

                        if (!note.isNoteTitleDecrypted()) {
                            decryptedTitle = CommonUtils.decryptString(mContext, note.getNoteTitle());
                        } else {
                            decryptedTitle = note.getNoteTitle();
                        }

                        if (!note.isNoteBodyDecrypted()) {
                            decryptedNote = CommonUtils.decryptString(mContext, note.getNoteBody());
                        } else {
                            decryptedNote = note.getNoteBody();
                        }

                        // A note matches when either its decrypted title or its decrypted body
                        // contains the phrase, ignoring case. For example, searching "Bank" lowers
                        // to "bank", which matches a title "My Bank PIN" lowered to "my bank pin".
                        if (decryptedTitle.toLowerCase().contains(charString.toLowerCase()) ||
                                decryptedNote.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(note);
                        }
                    }

                    resultList = filteredList;
                }

                // return filtered list
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Results for an empty constraint are ignored, so mFilteredList stays as
                // enableFilter cleared it. For non-empty text, values is always the ArrayList
                // built in performFiltering, which makes the cast hold. The callback gets whether
                // any note matched, together with the search text.
                if (filterResults != null && filterResults.values != null
                        && !TextUtils.isEmpty(constraint)) {
                    mFilteredList  = (ArrayList<UserDataResponse.DataBean.SecurenoteBean>) filterResults.values;
                    mListener.onSearchResult(mFilteredList.size() > 0, constraint.toString());
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Public entry point that delegates to setList without notifying the view of the change.
     */
    public void replaceData(@Nullable ArrayList<UserDataResponse.DataBean.SecurenoteBean> notes) {
        setList(notes);
    }
}

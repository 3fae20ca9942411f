/*
 * Backs an auto-complete dropdown. The full candidate list is given at construction, and the
 * Filter from getFilter builds a new list of the items whose content contains the typed text,
 * ignoring case. publishResults or replaceData swaps in the displayed list that getCount, getItem
 * and getView read. That list is null until one of them runs, so it must be set before the
 * adapter's rows are requested.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.model.AutoCompleteTextItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteTextAdapter extends BaseAdapter implements Filterable {
    static final Logger Log = LoggerFactory.getLogger(AutoCompleteTextAdapter.class);

    private Context mContext;
    /**
     * Full candidate list from the constructor; findItems only reads it.
     */
    private List<AutoCompleteTextItem> mInputItems;
    /**
     * Rows currently shown, replaced as a whole by publishResults or replaceData.
     */
    private List<AutoCompleteTextItem> mOutputItems;

    private InputMethodManager mInputMethodManager;

    public AutoCompleteTextAdapter(Context context, List<AutoCompleteTextItem> items) {
        this.mContext = context;
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        this.mInputItems = items;
    }

    private List<AutoCompleteTextItem> findItems(String string) {
        List<AutoCompleteTextItem> list = new ArrayList<>();
        for (int i = 0; i < mInputItems.size(); i++) {
            String content = mInputItems.get(i).content;
            if (content.toLowerCase().contains(string.toLowerCase())) {
                list.add(new AutoCompleteTextItem(content));
            }
        }
        return list;
    }

    @Override
    @NonNull
    public View getView(int position, View view, ViewGroup viewGroup) {
        AutoCompleteTextViewHolder viewHolder;
        // Rows are recycled: a row is inflated and its holder stored as the tag only when no view
        // is passed in.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.auto_complete_text_item, viewGroup, false);
            viewHolder = new AutoCompleteTextViewHolder();
            viewHolder.contentView = (TextView) view.findViewById(R.id.url_item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AutoCompleteTextViewHolder) view.getTag();
        }

        if (mOutputItems != null) {
            viewHolder.contentView.setText(mOutputItems.get(position).content);
        }

        // Tapping the list hides the keyboard; the touch is not consumed, so the list still gets it.
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });

        return view;
    }

    public void replaceData(List<AutoCompleteTextItem> items) {
        mOutputItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOutputItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                if (charSequence != null) {
                    List<AutoCompleteTextItem> items = findItems(charSequence.toString());
                    results.values = items;
                    results.count = items.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence,
                    FilterResults results) {
                // With no matches the previous displayed list is kept and the view is invalidated
                // instead of being emptied.
                if (results != null && results.count > 0) {
                    mOutputItems = (List<AutoCompleteTextItem>) results.values;

                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return mOutputItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class AutoCompleteTextViewHolder {
        TextView contentView;
    }

}

/*
 * Draws sort-option rows from a SparseArray of PopupSortState, showing each option's text and a
 * check mark when it is selected. Each row's text view also gets an automation content description
 * built from its position.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.model.PopupSortState;
import com.pelsavio.directpass.utils.Automation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupSortListAdapter extends BaseAdapter {
    static final Logger Log = LoggerFactory.getLogger(PopupSortListAdapter.class);

    private SparseArray<PopupSortState> mItems;

    public PopupSortListAdapter(SparseArray<PopupSortState> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getCount uses size(), but getItem and getView look items up by key. Keys must therefore
        // run from 0 to size-1 for every row to resolve.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID; the array's keys are not consulted.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopupViewHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.popup_sort_item, parent, false);

            holder = new PopupViewHolder();
            holder.checkbox = convertView.findViewById(R.id.image_checkbox);
            holder.text = convertView.findViewById(android.R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder) convertView.getTag();
        }

        if (mItems != null) {
            holder.text.setText(mItems.get(position).text);
            holder.checkbox.setVisibility(!mItems.get(position).selected ? View.INVISIBLE : View.VISIBLE);

            // The description is rebuilt on every bind because a recycled view may now show a
            // different position.
            Automation.setContentDescription(holder.text, "btn_sort_data_" + position);
        }

        return convertView;
    }

    /**
     * Replaces the array and redraws; the same key rule applies to the new array.
     */
    public void replaceData(SparseArray<PopupSortState> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    private class PopupViewHolder {
        ImageView checkbox;
        TextView text;
    }
}

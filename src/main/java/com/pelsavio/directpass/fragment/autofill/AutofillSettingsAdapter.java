/*
 * Binds the autofill settings rows of a RecyclerView from a list of AutofillSettingsItem and
 * reports row taps through Callback. Each view holder stores the adapter position of the row it
 * last showed, and its click listener passes that position to the registered callback. The
 * callback owner turns the position back into an item.
 */
package com.pelsavio.directpass.fragment.autofill;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.fragment.autofill.AutofillSettingsFragment.AutofillSettingsItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutofillSettingsAdapter extends BaseAdapter {
    static final Logger Log = LoggerFactory.getLogger(AutofillSettingsAdapter.class);

    private ArrayList<AutofillSettingsItem> mListItem;
    private Callback mCallback;

    /**
     * The list reference is kept, not copied, so the caller's later changes to it show up at the
     * next bind.
     */
    public AutofillSettingsAdapter(Context context, ArrayList<AutofillSettingsItem> listItems) {
        super();
        mListItem = listItems;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof AutofillSettingsItemViewHolder) {
            AutofillSettingsItemViewHolder viewHolder = (AutofillSettingsItemViewHolder)holder;
            AutofillSettingsItem item = mListItem.get(position);
            // The position is stored so the holder's click listener can report which row was
            // tapped.
            viewHolder.id = position;
            viewHolder.icon.setImageResource(item.getIconResource());
            viewHolder.title.setText(item.getTitle());
            // Null or empty summaries hide the summary view.
            if (TextUtils.isEmpty(item.getSummary())){
                viewHolder.summary.setVisibility(View.GONE);
            }else {
                viewHolder.summary.setText(item.getSummary());
            }
            // The toggle label shows the on or off string from the item's isEnable flag.
            viewHolder.toggle.setText(getString(item.isEnable()? R.string.autofill_settings_item_toggle_on: R.string.autofill_settings_item_toggle_off));
            // Items flagged disabled (trial expired) have their icon, title and summary passed to
            // BaseFragment.off.
            if (item.isDisabled()) {
                BaseFragment.off(viewHolder.icon);
                BaseFragment.off(viewHolder.title);
                BaseFragment.off(viewHolder.summary);
            }
        }
    }

    @Override
    public void onTipsDismissClick(int position) {

    }

    @Override
    public void onTipsActionItemClick(int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // All rows use one view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AutofillSettingsItemViewHolder(mInflater.inflate(R.layout.fragment_autofill_settings_item_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        return mListItem.size();
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setListItems(ArrayList<AutofillSettingsItem> listItems) {
        mListItem = listItems;
    }

    public void setItemClickListener(Callback callback) {
        mCallback = callback;
    }

    interface Callback {
        void onItemClick(int position);
    }

    private class AutofillSettingsItemViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView icon;
        private TextView title;
        private TextView summary;
        private TextView toggle;
        private int id;

        public AutofillSettingsItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored until setItemClickListener has been called.
                    if (mCallback != null) {
                        mCallback.onItemClick(id);
                    }
                }
            });
            icon = (ImageView) view.findViewById(R.id.autofill_settings_item_image);
            title = (TextView) view.findViewById(R.id.autofill_settings_item_title);
            summary = (TextView) view.findViewById(R.id.autofill_settings_item_summary);
            toggle = (TextView) view.findViewById(R.id.txt_autofill_settings_item_toggle);
        }
    }
}

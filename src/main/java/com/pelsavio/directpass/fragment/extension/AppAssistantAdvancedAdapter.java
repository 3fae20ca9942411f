/*
 * Adapts a list of app assistant advanced items into RecyclerView rows, each with an icon, a title
 * and a switch, and reports switch flips to one registered callback. Every position uses the same
 * row layout, since getItemViewType always returns 0. onBindViewHolder fills each row from the
 * list item at its position and stores that position as the switch's tag. When a switch is
 * flipped, onCheckedChanged reads the tag back and forwards the position and the new state. The
 * list is held by reference, so its owner changes it and then calls a notify method.
 */
package com.pelsavio.directpass.fragment.extension;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseAdapter;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The adapter is itself the checked-change listener, so one listener instance serves the switches
 * of every row.
 */
public class AppAssistantAdvancedAdapter extends BaseAdapter implements
        CompoundButton.OnCheckedChangeListener {
    static final Logger Log = LoggerFactory.getLogger(AppAssistantAdvancedAdapter.class);

    /**
     * These are the rows in display order. getItemCount returns this list's size, so it has to be
     * set through the two-argument constructor or setListItems before the RecyclerView lays out.
     */
    private ArrayList<AppAssistantAdvancedFragment.AppAssistantAdvancedItem> mListItem;
    private Callback mCallback;

    /**
     * App assistant advanced list item viewHolder
     */
    private class AutofillSettingsItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the position from the most recent bind of this holder.
         */
        private int id;
        private View view;
        private ImageView icon;
        private TextView title;
        private TextView summary;
        private SwitchCompat toggle;

        public AutofillSettingsItemViewHolder(final View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.img_app_assistant_advanced_item);
            this.title = (TextView) view.findViewById(R.id.txt_app_assistant_advanced_item_title);
            this.summary = (TextView) view.findViewById(R.id.txt_app_assistant_advanced_item_summary);
            this.toggle = (SwitchCompat) view.findViewById(R.id.toggle_app_assistant_advanced);
        }
    }

    public AppAssistantAdvancedAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public AppAssistantAdvancedAdapter(Context context,
            ArrayList<AppAssistantAdvancedFragment.AppAssistantAdvancedItem> data) {
        this.mListItem = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        super.onBindViewHolder(viewholder, position);
        if (viewholder instanceof AutofillSettingsItemViewHolder) {
            final AutofillSettingsItemViewHolder autofillSettingsItemViewHolder =
                    (AutofillSettingsItemViewHolder) viewholder;
            final AppAssistantAdvancedFragment.AppAssistantAdvancedItem item = mListItem.get(position);
            autofillSettingsItemViewHolder.id = position;
            autofillSettingsItemViewHolder.icon.setImageResource(item.getIconResource());
            autofillSettingsItemViewHolder.title.setText(item.getTitle());
            // onCheckedChanged receives only the button, so the row position is stored on the
            // switch as its tag for the callback to read back.
            autofillSettingsItemViewHolder.toggle.setTag(position);
            // The checked state is taken from the item on every bind, so a recycled switch shows
            // the value of the row it now displays.
            autofillSettingsItemViewHolder.toggle.setChecked(item.isEnable());
            autofillSettingsItemViewHolder.toggle
                    .setOnCheckedChangeListener(AppAssistantAdvancedAdapter.this);
        }

    }

    @Override
    public void onTipsActionItemClick(int position) {
        //nothing. override from BaseAdapter.
    }

    @Override
    public void onTipsDismissClick(int position) {
        //nothing. override from BaseAdapter
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AutofillSettingsItemViewHolder(mInflater.inflate(
                R.layout.fragment_app_assistant_advanced_item_layout, parent, false));
    }

    public void setItemClickListener(Callback callback) {
        this.mCallback = callback;
    }

    public void setListItems(ArrayList<AppAssistantAdvancedFragment.AppAssistantAdvancedItem> items) {
        this.mListItem = items;
    }

    @Override
    public int getItemCount() {
        return mListItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mCallback != null) {
            // The tag is the Integer boxed in onBindViewHolder, and the cast unboxes it to the row
            // position. When no callback has been registered, flips are ignored.
            mCallback.onToggleChanged((int)buttonView.getTag(), isChecked);
        }
    }

    /**
     * Receives toggle changes of the list items.
     */
    interface Callback {
        void onToggleChanged(int position, boolean isChecked);
    }
}

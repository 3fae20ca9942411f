/*
 * Adapts a list of MoreToolItem entries into clickable RecyclerView rows showing an icon, a title
 * and an optional summary, and reports taps to one registered callback. Every row uses the same
 * layout, since getItemViewType always returns 0. onBindViewHolder fills a holder from the item at
 * its position. It hides the summary when the summary is empty, greys the views through
 * BaseFragment.off when the item is disabled, and sets automation content descriptions chosen by
 * the item's id. The holder keeps the bound position, and its click listener passes that position,
 * not the item id, to Callback.onItemClick.
 */
package com.pelsavio.directpass.fragment.moretools;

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
import com.pelsavio.directpass.utils.Automation;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MoreTools RecyclerView Adapter
 */
public class MoreToolsAdapter extends BaseAdapter {
    static final Logger Log = LoggerFactory.getLogger(MoreToolsAdapter.class);

    /**
     * The list is held by reference from the constructor, and getItemCount returns its size, so it
     * must not be null.
     */
    private ArrayList<MoreToolsFragment.MoreToolItem> mListItem;
    private Context mContext;
    private Callback mCallback;

    /**
     * MoreTool list item viewHolder
     */
    private class MoreToolsItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the position from the most recent bind, read by the click listener at tap time.
         * Before any bind it is 0.
         */
        private int id;
        private View view;
        private ImageView icon;
        private TextView title;
        private TextView summary;

        public MoreToolsItemViewHolder(final View view) {
            super(view);
            this.view = view;
            // Each holder creates its listener once. The listener reads id when a tap happens, so
            // after the holder is rebound it reports the new position.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no callback has been set, taps do nothing.
                    if (mCallback != null) {
                        mCallback.onItemClick(id);
                    }
                }
            });
            this.icon = (ImageView) view.findViewById(R.id.more_tools_item_image);
            this.title = (TextView) view.findViewById(R.id.more_tools_item_title);
            this.summary = (TextView) view.findViewById(R.id.more_tools_item_summary);
        }
    }

    /**
     * mInflater is inherited from BaseAdapter and has to be set here, because onCreateViewHolder
     * inflates every row with it.
     */
    public MoreToolsAdapter(Context context, ArrayList<MoreToolsFragment.MoreToolItem> data) {
        this.mListItem = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        super.onBindViewHolder(viewholder, position);
        if (viewholder instanceof MoreToolsItemViewHolder) {
            MoreToolsItemViewHolder moreToolsItemViewHolder = (MoreToolsItemViewHolder) viewholder;
            MoreToolsFragment.MoreToolItem item = mListItem.get(position);
            // The whole row's description comes from the item. The icon, title and summary get
            // fixed descriptions later, from setContentDescription.
            Automation.setContentDescription(moreToolsItemViewHolder.view, item.getContentDescription());
            moreToolsItemViewHolder.id = position;
            moreToolsItemViewHolder.icon.setImageResource(item.getIconResource());
            // The id stored just above is what a later tap on this holder reports.
            moreToolsItemViewHolder.title.setText(item.getTitle());
            // The summary visibility is set on every bind, so a holder reused for a row that has a
            // summary shows it again.
            if(TextUtils.isEmpty(item.getSummary())) {
                moreToolsItemViewHolder.summary.setVisibility(View.GONE);
            }else {
                moreToolsItemViewHolder.summary.setVisibility(View.VISIBLE);
                moreToolsItemViewHolder.summary.setText(item.getSummary());
            }

            // This uses the item's id, not its position, so a tool keeps the same descriptions
            // wherever it sits in the list. For example, an item with id 5 at position 0 still
            // gets the case 5 strings.
            setContentDescription(item.getID(), moreToolsItemViewHolder);
            // Like the summary, the disabled look is set on every bind, so a recycled holder loses
            // it on enabled rows.
            if(item.isDisabled()) {
                BaseFragment.off(moreToolsItemViewHolder.icon);
                BaseFragment.off(moreToolsItemViewHolder.title);
                BaseFragment.off(moreToolsItemViewHolder.summary);
            }else {
                BaseFragment.on(moreToolsItemViewHolder.icon);
                BaseFragment.on(moreToolsItemViewHolder.title);
                BaseFragment.on(moreToolsItemViewHolder.summary);
            }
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
        return new MoreToolsItemViewHolder(mInflater.inflate(R.layout.fragment_more_tool_item_layout, parent, false));
    }

    public void setItemClickListener(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public int getItemCount() {
        // Every list entry becomes one row, and this adapter counts no extra header or tip rows.
        return mListItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Receives clicks on the list items.
     */
    interface Callback {
        /**
         * The argument is the position stored in the holder at bind time, not
         * MoreToolItem.getID(), so the receiver looks the tool up by position in its own list.
         */
        void onItemClick(int position);
    }

    /**
     * Maps an item id from 0 to 9 to fixed description strings for the icon, the title and the
     * summary. An id outside that range matches no case and sets nothing. For example, id 10
     * leaves the three views with whatever descriptions they already had, which on a recycled
     * holder are those of an earlier row.
     */
    private void setContentDescription(int id, MoreToolsItemViewHolder moreToolsItemViewHolder) {

        ImageView imgIcon = moreToolsItemViewHolder.icon;
        TextView txtTitle = moreToolsItemViewHolder.title;
        TextView txtSummary = moreToolsItemViewHolder.summary;
        // Each case sets exactly three descriptions, one per view, and each case is independent of
        // the others, so adding a tool means adding one more case with its own three strings.
        switch (id) {
            case 0:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_ID_security_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_ID_security_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_ID_security_Summary");
                break;
            case 1:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Password_generator_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Password_generator_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Password_generator_Summary");
                break;
            case 2:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Password_doctor_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Password_doctor_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Password_doctor_Summary");
                break;
            case 3:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Autofill_Setting_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Autofill_Setting_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Autofill_Setting_Summary");
                break;
            case 4:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Autofill_Permission_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Autofill_Permission_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Autofill_Permission_Summary");
                break;
            case 5:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_App_Assistant_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_App_Assistant_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_App_Assistant_Summary");
                break;
            case 6:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Seamless_browsing_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Seamless_browsing_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Seamless_browsing_Summary");
                break;
            case 7:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_More_devices_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_More_devices_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_More_devices_Summary");
                break;
            case 8:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_Personal_details_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_Personal_details_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_Personal_details_Summary");
                break;

            case 9:
                Automation.setContentDescription(imgIcon,
                        "img_More_tools_PWM_tutorial_Icon");
                Automation.setContentDescription(txtTitle,
                        "txt_More_tools_PWM_tutorial_Title");
                Automation.setContentDescription(txtSummary,
                        "txt_More_tools_PWM_tutorial_Summary");
                break;

        }
    }

}

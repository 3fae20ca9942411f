/*
 * Shows dark web alert history as a list of tappable cards. The constructor has the
 * AlertHistoryViewModel turn the response's alerts into one list, and binding and the item count
 * both read from that list. Each card's title and description depend on whether the view model
 * reports the alert as a visible unverified one. A tap sends the card's bound position to the
 * listener set through setOnItemClickListener. The adapter creates content rows only and returns
 * null for header and bottom holders.
 */
package com.pelsavio.directpass.fragment.darkwebmonitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.AlertHistoryViewModel;
import com.pelsavio.directpass.fragment.passcard.BaseMultipleItemAdapter;
import com.pelsavio.directpass.model.dwm.AlertBean;
import com.pelsavio.directpass.model.dwm.GetAlertHistoryResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertCenterListAdapter extends BaseMultipleItemAdapter {
    static final org.slf4j.Logger Log = org.slf4j.LoggerFactory.getLogger(AlertCenterListAdapter.class);
    private final Context mContext;
    private final AlertHistoryViewModel mViewModel;
    private OnClickItemListener mListener;
    /**
     * Built once in the constructor and never reassigned, so its size is the content count and
     * each bound position indexes into it directly.
     */
    List<AlertBean> finalAlertBeans;

    public interface OnClickItemListener {
        void onItemClicked(int index);
    }

    public AlertCenterListAdapter(Context context, GetAlertHistoryResponse getAlertHistoryResponse, AlertHistoryViewModel viewModel) {
        super(context);
        mContext = context;
        mViewModel = viewModel;
        // The response is only read here; later changes to it do not reach this adapter unless a
        // new one is built.
        finalAlertBeans = mViewModel.organizeAlertBeans(mContext, getAlertHistoryResponse.getAlerts());
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
        return new ContentViewHolder(mLayoutInflater.inflate(R.layout.alert_center_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only content rows are bound; other holder types pass through untouched.
        if (holder instanceof ContentViewHolder) {
            AlertBean alertBean = finalAlertBeans.get(position);
            ((ContentViewHolder) holder).assignAlertData(position, alertBean);
        }
    }

    @Override
    public int getContentItemCount() {
        return finalAlertBeans.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBottomView(ViewGroup viewGroup) {
        return null;
    }

    /**
     * Until a listener is set, taps on cards are ignored.
     */
    public void setOnItemClickListener(OnClickItemListener listener) {
        mListener = listener;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mCardView;
        public TextView mTxtAlertTitle;
        public TextView mTxtAlertDesc;
        /**
         * Holds the position from the latest bind, and the click listener reads it when tapped.
         */
        public int index;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.cv_item);
            mTxtAlertTitle = itemView.findViewById(R.id.alertTitle);
            mTxtAlertDesc = itemView.findViewById(R.id.alertDesc);
        }

        public void assignAlertData(int index, AlertBean cur) {
            // Stored on the holder so a recycled row reports its current position, not the one it
            // was first bound with.
            this.index = index;
            String title = mContext.getString(R.string.dwm_alert_center_detail_leak_data_title);
            // Unverified alerts keep the generic title and a hint text, while verified ones may
            // show the site name.
            if (mViewModel.isTheVisibleUnverifiedAlert(cur)) {
                // The alert is unverified.
                mTxtAlertTitle.setText(title);
                mTxtAlertDesc.setText(mContext.getString(R.string.dwm_alerts_unverified_data_hint));
            } else {
                // The alert is verified.
                if (!TextUtils.isEmpty(cur.getSite())) {
                    // With site title.
                    title = mContext.getString(R.string.dwm_alert_center_detail_leak_data_title_with_site, cur.getSite());
                }
                mTxtAlertTitle.setText(title);
                mTxtAlertDesc.setText(mContext.getString(R.string.dwm_alert_center_detail_leak_data_action));
            }

            // A fresh listener replaces the previous one on every bind, and it checks mListener at
            // click time, so a listener set after binding still receives taps.
            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(index);
                    }
                }
            });
        }
    }
}

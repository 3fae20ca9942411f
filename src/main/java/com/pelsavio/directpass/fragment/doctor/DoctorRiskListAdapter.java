/*
 * Base adapter for the doctor risk lists. It holds the raw passcards, a row-click Callback and an
 * OnScrollListener. replaceData stores a new list and calls reloadData, which subclasses override
 * to turn mItems into their own rows and counts. It also provides the shared passcard row holder
 * and two helpers. One fills a row's domain text. The other sets the row's opacity and style icon.
 */
package com.pelsavio.directpass.fragment.doctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.BaseAdapter;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoctorRiskListAdapter extends BaseAdapter {
    final static Logger Log = LoggerFactory.getLogger(DoctorRiskTypeFragment.class);
    /**
     * replaceData stores the caller's list reference itself, so later changes to that list are
     * seen here.
     */
    protected List<UserDataResponse.DataBean.PasscardBean> mItems;
    protected OnScrollListener mOnScrollListener;
    protected Callback mListener;

    public DoctorRiskListAdapter(Context context, Callback listener) {
        // mContext and mInflater are inherited fields. They are set here so that subclasses can
        // inflate rows and the helpers can read account status.
        mContext = context;
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
    }

    /**
     * Stores the list first, then rebuilds. reloadData reads mItems, so reversing these two steps
     * would rebuild from the old list.
     */
    public void replaceData(@Nullable List<UserDataResponse.DataBean.PasscardBean> items) {
        mItems = items;
        reloadData();
    }

    /**
     * No rows in the base class. Subclasses override this to derive their rows from mItems.
     */
    public void reloadData() {

    }

    /**
     * The position argument is not used. The whole data set is reported as changed.
     */
    void notifyDataChanged(int position) {
        notifyDataSetChanged();
    }

    /**
     * Base count of passcards is 0. Subclasses override this to count what they actually list.
     */
    public int getCount() {
        return 0;
    }

    /**
     * Subclasses call scrollTo on this listener when rows are inserted or removed. It must be set
     * before such a tap.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void onTipsActionItemClick(int position) {
    }

    @Override
    public void onTipsDismissClick(int position) {
    }

    /**
     * Receives taps on passcard rows with the adapter position and the passcard bean.
     */
    interface Callback {
        void onPasswordItemClick(int position, UserDataResponse.DataBean.PasscardBean passcardBean);
    }

    public interface OnScrollListener {
        void scrollTo(int targetPosition);
    }


    /**
     * Looks up each shared row view once per holder, so binding only sets content. Any layout used
     * with this holder must contain every id looked up here.
     */
    protected class DoctorPasscardViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout alphaLayout;
        RelativeLayout domainLayout;
        ImageView domainImage;
        TextView domainText;
        TextView title;
        TextView account;
        ImageView strengthImage;

        public DoctorPasscardViewHolder(View view) {
            super(view);
            this.view = view;
            alphaLayout = (LinearLayout) view.findViewById(R.id.alpha_layout);
            domainLayout = (RelativeLayout) view.findViewById(R.id.domain_layout);
            domainImage = (ImageView) view.findViewById(R.id.domain_img);
            domainText = (TextView) view.findViewById(R.id.domain_text);
            title = (TextView) view.findViewById(R.id.password_title);
            account = (TextView) view.findViewById(R.id.password_account);
            strengthImage = (ImageView) view.findViewById(R.id.strength_img);
        }
    }

    /**
     * Sets the text from PassCardUtils.get1stUpperCaseString only when checkDomainFormat accepts
     * the domain. Otherwise it sets an empty string, so a recycled holder never keeps the previous
     * row's text.
     */
    protected void showDomainText(UserDataResponse.DataBean.PasscardBean bean, DoctorPasscardViewHolder viewHolder) {
        String domainName = bean.getDomain();
        String text = "";
        if (PassCardUtils.checkDomainFormat(domainName))
            text = PassCardUtils.get1stUpperCaseString(domainName);

        viewHolder.domainText.setText(text);
    }

    protected void showEditableView(UserDataResponse.DataBean.PasscardBean bean, DoctorPasscardViewHolder viewHolder) {
        // The checks run in order. A valid trial gives full opacity, and an expired trial gives
        // the license-disabled alpha. Only otherwise does the editable flag decide: 0 gives 0.3
        // and any other value gives 1.0.
        if (AccountStatusHelper.isTrialValid(mContext))
            viewHolder.alphaLayout.setAlpha(1.0f);
        else if (AccountStatusHelper.isTrialExpired(mContext))
            viewHolder.alphaLayout.setAlpha(CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
        else
            viewHolder.alphaLayout.setAlpha(bean.getEditable() == 0 ? 0.3f : 1.0f);

        // The style icon is set on every bind, whichever opacity branch ran.
        int iconStyleResource = PassCardUtils.getIconStyleResource(bean.getStyle());
        viewHolder.domainImage.setImageResource(iconStyleResource);
    }
}

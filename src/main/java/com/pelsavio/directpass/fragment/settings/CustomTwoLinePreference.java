/*
 * Shows a two-line settings row on the preference_item layout. Each bind writes the summary text,
 * hides or shows the bottom divider, and picks colours. The title turns the primary colour when
 * its text exactly matches one of four purchase or subscription labels. The summary turns red when
 * it contains one of several license-expiry phrases and ten or fewer license days remain;
 * otherwise it is dark gray.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;

public class CustomTwoLinePreference extends BasePreference {

    /**
     * Read only at bind time; set it through showBottomLine before the row is bound.
     */
    boolean mShowBottomLine = true;

    public CustomTwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is set in both constructors and is also returned by setUpLayout, so all three
        // must name the same resource.
        setLayoutResource(R.layout.preference_item);
    }

    public CustomTwoLinePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_item);
    }


    @Override
    public int setUpLayout(){
        return R.layout.preference_item;
    }

    public void showBottomLine(boolean val) {
        mShowBottomLine = val;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        View listLine = view.findViewById(R.id.bottom_line);
        if (listLine != null) {
            listLine.setVisibility(mShowBottomLine ? View.VISIBLE : View.GONE);
        }
        // Looked up on every bind; subclasses call super first and then rely on this field.
        mSummaryView = (TextView) view
                .findViewById(android.R.id.summary);
        mSummaryView.setText(mSummary);
        // A null summary becomes "", so the indexOf checks below cannot throw.
        String checkmessage = (mSummary == null) ? "" : mSummary;


        // Exact text equality; TextUtils.equals also accepts a null title, which falls to the gray
        // branch.
        if (TextUtils.equals(getTitle(), getString(R.string.account_renew_now)) ||
                TextUtils.equals(getTitle(), getString(R.string.account_buynow))||
                TextUtils.equals(getTitle(),getString(R.string.account_activate_now)) ||
                TextUtils.equals(getTitle(),getString(R.string.setting_subscription))){

            mTitleView.setTextColor(mContext.getResources().getColor(R.color.primary));
        } else {
            mTitleView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
        }
        // Substring match, so longer summaries containing a phrase still count: with such a
        // summary, 10 remaining days gives red and 11 gives dark gray.
        if (checkmessage.indexOf(getString(R.string.setting_license_type_summary_expired_date)) != -1 ||
                checkmessage.indexOf(getString(R.string.setting_license_type_summary_expired)) != -1 ||
                checkmessage.indexOf(getString(R.string.setting_license_type_summary_full_expired)) != -1 ||
                checkmessage.indexOf(getString(R.string.setting_license_type_summary_full_qualtly)) != -1 ||
                checkmessage.indexOf(getString(R.string.setting_license_type_message_trial_valid)) != -1) {
            if (AccountStatusHelper.getLicenseRemainingDays(mContext) <= 10) {
                mSummaryView.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                mSummaryView.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
            }
        } else {
            mSummaryView.setTextColor(
                    mContext.getResources().getColor(R.color.dark_gray));
        }
    }
}

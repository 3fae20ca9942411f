/*
 * Base for custom preference rows with a title, an optional switch and an optional arrow. Setters
 * keep their values in fields, and onBindViewHolder reapplies them on every bind, so settings made
 * before the row is shown still take effect. Where a view is already bound, title and summary
 * changes also update it at once. Subclasses supply the layout through setUpLayout, which must
 * contain the title, switch and arrow views.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;

public abstract class BasePreference extends Preference {

    protected Context mContext;
    protected TextView mTitleView;
    protected String mTitle;
    protected TextView mSummaryView;
    protected String mSummary;
    protected ImageView mArrowView;
    protected boolean mArrawEnabled = false;
    protected SwitchCompat mSwitchView;
    protected boolean mSwitchEnabled = false;
    protected boolean mChecked = true;
    private String mContentDesc = "";

    public BasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public BasePreference(Context context) {
        super(context);
        this.mContext = context;
    }

    public abstract int setUpLayout();

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The title, switch and arrow views are used without null checks, so the row layout must
        // contain all three.
        mTitleView = (TextView) holder.findViewById(android.R.id.title);
        mSwitchView = (SwitchCompat) holder.findViewById(R.id.preference_switch);
        mArrowView = (ImageView) holder.findViewById(R.id.preference_arrow);

        mTitleView.setContentDescription(mContentDesc);

        if (!mSwitchEnabled)
            mSwitchView.setVisibility(View.GONE);
        else
            mSwitchView.setVisibility(View.VISIBLE);

        // Reapplied from mChecked on each bind, so a recycled row shows the stored state.
        mSwitchView.setChecked(mChecked);

        mArrowView.setVisibility(mArrawEnabled ? View.VISIBLE : View.GONE);
    }


    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (title != null)
            mTitle = title.toString();
        if (mTitleView != null)
            mTitleView.setText(title);

    }




    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        if (summary != null)
            mSummary = summary.toString();
        // Acts only once mSummaryView is set; an empty summary hides it, and LinkMovementMethod
        // lets links in the text be tapped.
        if (mSummaryView != null) {

            mSummaryView.setText(summary);
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
            mSummaryView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Also makes the switch visible from the next bind on.
     */
    public void setSwitchChecked(boolean checked) {
        mSwitchEnabled = true;
        if (mSwitchView != null)
            mSwitchView.setChecked(checked);
        mChecked = checked;
    }

    /**
     * Returns the last value passed to setSwitchChecked, or true by default.
     */
    public boolean isSwitchChecked() {
        return mChecked;
    }

    /**
     * Takes effect on the next bind.
     */
    public void setArrawEnable(boolean isEnable) {
        mArrawEnabled = isEnable;

    }


    public String getString(int resId) {
        return this.mContext.getResources().getString(resId);
    }

    /**
     * Applied to the title view on the next bind.
     */
    public void setContentDescription(String desc) {
        this.mContentDesc = desc;
    }


}

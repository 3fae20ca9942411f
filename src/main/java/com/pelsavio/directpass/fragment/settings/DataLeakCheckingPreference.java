/*
 * Shows a two-line row whose summary is drawn underlined in the primary colour and is clickable
 * through the listener given to setLearnMoreClickListener. The last non-null summary is cached,
 * because the parent bind writes the plain text and colour again. Reapplying the cache after super
 * restores the styling.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class DataLeakCheckingPreference extends CustomTwoLinePreference {
    private static final MyLogger Log = new MyLogger(
            LoggerFactory.getLogger(DataLeakCheckingPreference.class),
            "[DWM][DataLeakCheckingPreference] ");

    /**
     * Last non-null summary, reapplied on each bind.
     */
    CharSequence mSummaryCache;
    private View.OnClickListener mSwitchListener;

    public DataLeakCheckingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataLeakCheckingPreference(Context context) {
        super(context);
    }

    /**
     * The listener is attached only inside setSummary, so set it before the summary is applied or
     * the row is bound.
     */
    public void setLearnMoreClickListener(View.OnClickListener listener) {
        mSwitchListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // Runs after super, which wrote the plain summary and dark gray colour, so the underline
        // and primary colour win.
        if (!TextUtils.isEmpty(mSummaryCache)) {
            setSummary(mSummaryCache);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        // A null summary keeps the cached text and hides the view below.
        if (summary != null) {
            mSummary = summary.toString();
            mSummaryCache = mSummary;
        }
        if (mSummaryView != null) {
            // The summary is parsed as HTML, so any markup inside it is interpreted as well.
            String sourceString = "<u>" + summary + "</u>";
            mSummaryView.setText(Html.fromHtml(sourceString));
            mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
            mSummaryView.setMovementMethod(LinkMovementMethod.getInstance());
            mSummaryView.setFocusable(true);
            mSummaryView.setClickable(true);
            mSummaryView.setOnClickListener(mSwitchListener);
            mSummaryView.setTextColor(getContext().getResources().getColor(R.color.primary));
        }
    }
}

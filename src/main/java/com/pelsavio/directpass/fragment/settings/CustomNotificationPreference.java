/*
 * Shows a settings row with the app's notification status and a summary made of a message plus a
 * tappable button text that opens the system notification settings for this app.
 * setNotificationStatus can be called before or after binding: the value is kept in a field and
 * written to the status view at once if one exists, otherwise at the next bind. showBottomLine
 * only takes effect at the next bind.
 */
package com.pelsavio.directpass.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.TrendStrSpan;

public class CustomNotificationPreference extends Preference {
    private Context mContext;
    /**
     * Read only in onBindViewHolder.
     */
    private boolean mShowBottomLine = true;
    /**
     * Last status given to setNotificationStatus, kept so a rebind shows it again.
     */
    private boolean enable;
    /**
     * Null until the first bind, which is why setNotificationStatus checks it.
     */
    private TextView mTxtStatus;

    public CustomNotificationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_notification_item);
    }

    public CustomNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_notification_item);
    }

    private void setLinkMovement(PreferenceViewHolder holder) {
        TextView docTextView = (TextView) holder.findViewById(R.id.item_summary);
        String mainTxt = mContext.getResources().getString(R.string.setting_notification_msg);
        String btnTxt = mContext.getResources().getString(R.string.setting_notification_btn);

        // The span skips the joining space: for a 10-character message and a 4-character button
        // the text is 15 characters long and the span covers 11 to 15.
        final int START_LINK = mainTxt.length() + 1;
        final int END_LINK = mainTxt.length() + btnTxt.length() + 1;

        SpannableString ss = new SpannableString(mainTxt + " " + btnTxt);
        TrendStrSpan trendStrSpan = new TrendStrSpan(1);
        trendStrSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            public void doClick(int state) {
                Intent intent = new Intent();
                // N_MR1 is API 25, so API 26 and later use the platform extra; older releases use
                // the same action string with "app_package" and "app_uid" extras.
                if  (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                } else {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package",mContext.getPackageName());
                    intent.putExtra("app_uid",mContext.getApplicationInfo().uid);
                }
                mContext.startActivity(intent);
            }
        });
        // If the offsets are out of range, the summary keeps its layout text and gets no link.
        try {
            ss.setSpan(trendStrSpan, START_LINK, END_LINK, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary));
            ss.setSpan(foreSpan, START_LINK, END_LINK, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            docTextView.setText(ss);
            docTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        mTxtStatus = (TextView)view.findViewById(R.id.item_status);
        View listLine = view.findViewById(R.id.bottom_line);
        if (listLine != null) {
            listLine.setVisibility(mShowBottomLine ? View.VISIBLE : View.GONE);
        }
        // Writes the saved status into the newly found status view.
        setNotificationStatus(enable);
        // The spanned summary is rebuilt on every bind.
        setLinkMovement(view);
    }

    public void setNotificationStatus(boolean enable) {
        this.enable = enable;
        if (mTxtStatus != null) {
            mTxtStatus.setText(mContext.getResources().getString(enable ? R.string.setting_notification_status_on : R.string.setting_notification_status_off));
        }
    }

    public void showBottomLine(boolean val) {
        mShowBottomLine = val;
    }
}

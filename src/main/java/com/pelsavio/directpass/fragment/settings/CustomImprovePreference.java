/*
 * Shows a settings row with a switch for anonymous feedback. Changing the switch stores the
 * choice, sends a tracking event, and turns AppsFlyer user anonymization on or off. Each bind
 * loads the stored value into the switch. When the package name contains "jp", the switch itself
 * handles changes, and under a Japanese locale the summary also gets a tappable link that opens a
 * browser. In other builds a tap anywhere on the row flips the stored value.
 */
package com.pelsavio.directpass.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.appsflyer.AppsFlyerLib;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.CommonUtils;

public class CustomImprovePreference extends Preference {
    /**
     * Assigned on every bind; the row click listener reads it, so it is only usable after the
     * first bind.
     */
    private SwitchCompat  mSwitch;

    private Context mContext;

    public CustomImprovePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_improve_item);
    }

    public CustomImprovePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.preference_improve_item);
    }

    /**
     * Turning feedback on sends label ON with value 1, and turning it off sends OFF with -1;
     * anonymizeUser gets the opposite flag, so switching feedback off anonymizes the user.
     */
    private void onClickImprovePreference(boolean isChecked){
        AccountStatusHelper.setAnonymousfeedback(mContext, isChecked);
        GlobalTracker.getInstance(mContext).sendEvent("CAT_AndroidSettings", "action_AnonymousFeedback", !isChecked ? "anonymousFeedback_OFF" : "anonymousFeedback_ON", !isChecked ? (long) -1 : (long) 1);
        AppsFlyerLib.getInstance().anonymizeUser(!isChecked);
    }

    private void setLinkMovement(PreferenceViewHolder holder) {
        TextView docTextView = (TextView) holder.findViewById(R.id.item_summary);
        String prefText = mContext.getResources().getString(R.string.setting_improve_us_msg);

        // the link covers the last three characters of the message
        final int START_LINK = prefText.length() - 3;
        // For a 20-character message the span runs from 17 to 20; a message shorter than three
        // characters gives a negative start, and setSpan then throws the exception caught below.
        final int END_LINK = prefText.length();

        SpannableString ss = new SpannableString(prefText);
        Log.d("doClick", "init");
        TrendStrSpan trendStrSpan = new TrendStrSpan(1);
        // Runs when the linked characters are tapped; the browser launch needs an Activity, so if
        // none can be resolved the tap does nothing.
        trendStrSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            public void doClick(int state) {
                Log.d("doClick", "click");
                Activity activity = getPrefActivity(CustomImprovePreference.this);
                String data = mContext.getString(R.string.settings_improve_link);

                if (activity != null) {
                    CommonUtils.startGeneralBrowser(activity, data, "AndroidScreen_OpenBrowser_HelpImprovementInSettings", true);
                }
            }
        });
        // If a span range is invalid, the text view keeps its layout text and never gets the link
        // movement method.
        try {
            ss.setSpan(trendStrSpan, START_LINK, END_LINK, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary));
            ss.setSpan(foreSpan, START_LINK, END_LINK, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            docTextView.setText(ss);
            // Without LinkMovementMethod the clickable span would not receive taps.
            docTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ContextThemeWrapper check comes first, so the direct Activity branch is tried only for
     * contexts that are not such a wrapper; any other context yields null.
     */
    public Activity getPrefActivity(Preference pref) {
        Context context = pref.getContext();
        if (context instanceof ContextThemeWrapper) {
            ContextThemeWrapper w = (ContextThemeWrapper)  context;
            if  (w.getBaseContext() instanceof  Activity) {
                return (Activity) w.getBaseContext();
            }
        }
        else if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Rebinding reapplies the stored value and reattaches listeners, since the row view may be
     * recreated.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        mSwitch = (SwitchCompat)view.findViewById(R.id.item_switch);
        mSwitch.setChecked(AccountStatusHelper.getAnonymousfeedback(mContext));
        // A substring test: any package name containing "jp" takes the switch-driven path.
        if (mContext.getPackageName().indexOf("jp") != -1) {
            if (CommonUtils.isJPLocale(mContext)) {
                setLinkMovement(view);
            }
            mSwitch.setFocusable(true);
            mSwitch.setClickable(true);
            // Fires on every checked change of the switch, so each change persists, tracks and
            // updates anonymization.
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    onClickImprovePreference(isChecked);
                }
            });
        } else {
            // The new value comes from storage, not the switch, so the two are realigned on each
            // tap: stored true sets the switch to false, stores false and sends OFF with -1.
            view.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = AccountStatusHelper.getAnonymousfeedback(mContext);
                    mSwitch.setChecked( !checked );
                    onClickImprovePreference(!checked);
                }
            });
        }
    }
}

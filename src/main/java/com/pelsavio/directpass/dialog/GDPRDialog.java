/*
 * Shows a non-cancelable consent dialog whose message contains two tappable link phrases, each
 * opening a web page through an ACTION_VIEW intent. The constructor sets up the window and content
 * view first. It then looks up the views, builds the spanned message, attaches the scroll listener
 * and, in portrait only, sizes the window. While the user scrolls, a bottom overlay stays visible
 * until the message is scrolled exactly to its end. The continue button is wired only by
 * setPositiveButton, whose tap dismisses the dialog and forwards the click to the caller, while
 * the back key launches the home screen instead of closing.
 */
package com.pelsavio.directpass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.utils.DpiUtils;

public class GDPRDialog extends Dialog implements View.OnClickListener, NestedScrollView.OnScrollChangeListener {

    private Context mContext;

    private View.OnClickListener mPositiveListener;

    private Button mPositiveButton;

    private TextView mMessageTextView;

    private NestedScrollView mScrollView;

    private View mScrollViewBottomOverlay;

    /**
     * Height cap for the portrait window, passed to DpiUtils.dpiToPx; setUpView further limits the
     * result to 90% of the screen height.
     */
    private static int MAX_HEIGHT_DP = 500;

    public GDPRDialog(Context context) {
        super(context);
        mContext = context;
        // initDialog must run before setUpView, because findViewById only finds views after
        // setContentView has inflated the layout.
        initDialog();
        setUpView();
    }


    private void findView() {
        mScrollView = findViewById(R.id.scroll_view);
        mScrollViewBottomOverlay = findViewById(R.id.scrollview_bottom_overlay);
        mMessageTextView = findViewById(R.id.dialog_custom_message);
        mPositiveButton = findViewById(R.id.btn_gdpr_continue);
    }


    private void initDialog() {
        // requestWindowFeature has to come before setContentView, since Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gdpr_layout);
        // Replaces the default window background so that only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close the dialog; the back key is handled by the
        // onBackPressed override below.
        setCancelable(false);
    }

    private void setUpMessageView() {
        final Resources resources = mContext.getResources();
        final String TEXT_DCN = resources.getString(R.string.gdpr_dcn_link_text);
        final String TEXT_PRIVACY = resources.getString(R.string.gdpr_privacy_link_text);
        // A fixed locale suffix is appended to each base URL from resources, so both links open
        // that variant whatever the device locale is.
        final String linkDCN = resources.getString(R.string.gr_link_gdpr_dcn) + "ja-jp";
        final String linkPrivacy = resources.getString(R.string.gr_link_gdpr_privacy_policy) + "ja-jp";
        String message = mContext.getResources().getString(R.string.gdpr_privacy_summary_new);
        // The summary string takes two format arguments, filled with the DCN phrase and the
        // privacy phrase in that order.
        String content = String.format(message, TEXT_DCN, TEXT_PRIVACY);
        SpannableString str = new SpannableString(content);
        TrendStrSpan trendStrSpan1 = new TrendStrSpan(1);
        TrendStrSpan trendStrSpan2 = new TrendStrSpan(1);
        trendStrSpan1.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int pos) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkDCN));
                getContext().startActivity(intent);
            }
        });
        trendStrSpan2.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int pos) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkPrivacy));
                getContext().startActivity(intent);
            }
        });
        // The formatted text must contain each phrase, because lastIndexOf returns -1 otherwise
        // and setSpan would get an invalid range. If a phrase occurs more than once, only its last
        // occurrence becomes a link.
        int dcnLinkStartIndex = content.lastIndexOf(TEXT_DCN);
        int dcnLinkEndIndex = dcnLinkStartIndex + TEXT_DCN.length();

        int privacyLinkStartIndex = content.lastIndexOf(TEXT_PRIVACY);
        int privacyLinkEndIndex = privacyLinkStartIndex + TEXT_PRIVACY.length();

        // Each phrase gets a tap span and a color span over the same range; the
        // exclusive-exclusive flags keep both spans from growing when text is inserted at their
        // edges.
        str.setSpan(trendStrSpan1, dcnLinkStartIndex, dcnLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)),
                dcnLinkStartIndex, dcnLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(trendStrSpan2, privacyLinkStartIndex, privacyLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)),
                privacyLinkStartIndex, privacyLinkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mMessageTextView.setText(str);
        // Routes taps on the text view to the clickable spans above; without it the doClick
        // callbacks would not run on touch.
        mMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setUpView() {
        findView();
        setUpMessageView();
        // The overlay only reacts once the user scrolls; until then its visibility is whatever the
        // layout declares.
        mScrollView.setOnScrollChangeListener(this);

        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: on a 1080x1600 px screen, width is 972 and height_max is 1440, so a dpiToPx
            // result of 1500 is capped to 1440.
            int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9F);
            int height_max = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9F);
            int height_dpi = DpiUtils.dpiToPx(mContext, MAX_HEIGHT_DP);
            if (height_dpi > height_max) {
                height_dpi = height_max;
            }
            // Landscape skips this call, so the window keeps its default layout size there.
            getWindow().setLayout(width, height_dpi);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of closing the consent dialog; if the launch
        // throws, the stack trace is printed and the dialog stays shown.
        try {
            Intent home = new Intent();
            home.setAction("android.intent.action.MAIN");
            home.addCategory("android.intent.category.HOME");
            getContext().startActivity(home);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gdpr_continue) {
            // The dialog is dismissed before the caller's listener runs, and the listener receives
            // the button view.
            dismiss();
            if (mPositiveListener != null) {
                mPositiveListener.onClick(v);
            }
        }
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
        // The overlay is hidden only when the text's bottom equals the visible bottom. Example:
        // bottom 2000, height 800 and scrollY 1200 give a difference of 0, so it is hidden;
        // scrollY 1100 gives 100, so it shows.
        int messageTextViewBottomY = mMessageTextView.getBottom();
        int scrollViewY = nestedScrollView.getHeight() + nestedScrollView.getScrollY();
        int difference = messageTextViewBottomY - scrollViewY;
        if (difference == 0) {
            mScrollViewBottomOverlay.setVisibility(View.GONE);
        } else {
            mScrollViewBottomOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes the button's clicks through this dialog's onClick, which dismisses and then calls
     * listener; it returns the dialog so calls can be chained.
     */
    public Dialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(this);
        mPositiveListener = listener;
        return this;
    }
}

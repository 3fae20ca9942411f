/*
 * Shows a tips panel with two text actions styled as coloured links: one returns the assistant to
 * its shortcut view, and the other closes it, both through mController. setUpView finds the two
 * text views and wraps their text in spans. setUpEvent then attaches this class as their click
 * listener, so it needs setUpView to have run first or the fields are null.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.directpass.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionTipsLayout extends AppExtensionBaseRelativeLayout implements View.OnClickListener{

    private TextView mCancelText;
    private TextView mCloseText;

    private final static String TAG = "[NAL] ";
    final static Logger Log = LoggerFactory.getLogger(AppExtensionTipsLayout.class);

    public AppExtensionTipsLayout(Context context) {
        super(context);
    }

    public AppExtensionTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {

    }

    @Override
    public void setUpView() {
        mCancelText = (TextView) $(R.id.text_cancel);
        mCloseText = (TextView) $(R.id.text_close);

        // One span with an empty onClick is shared by both texts. It marks the text as clickable,
        // while actual clicks arrive through View.OnClickListener in onClick.
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        };

        SpannableString ss = new SpannableString(mCancelText.getText().toString());
        // The spans cover the whole text, from index 0 to its length. The exclusive flags keep
        // them from growing when text is inserted at either edge.
        ss.setSpan(cs, 0, mCancelText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour comes from a resource, so both links share one tint defined outside this
        // class.
        ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tips_button_color)), 0, mCancelText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCancelText.setText(ss);

        SpannableString ss2 = new SpannableString(mCloseText.getText().toString());
        ss2.setSpan(cs, 0, mCloseText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tips_button_color)), 0, mCloseText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCloseText.setText(ss2);
    }

    @Override
    public void setUpEvent() {
        mCancelText.setOnClickListener(this);
        mCloseText.setOnClickListener(this);
    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void onClick(View view) {

        // Clicks on either text do nothing when no controller is set.
        switch (view.getId()) {
            case R.id.text_cancel:
                if (mController != null) {
                    mController.cancelToShortcutView();
                }
                break;
            case R.id.text_close:
                if (mController != null) {
                    // Close ends the assistant through cancel, the same call the shortcut layout
                    // makes when it is dropped on the dismiss area.
                    mController.cancel();
                }
                break;
        }
    }
}

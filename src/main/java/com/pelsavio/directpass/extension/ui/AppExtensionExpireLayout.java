/*
 * Shows a learn-more button that cancels the extension through the controller and opens the app's
 * splash page. setUpView restyles the button's own label as a primary-colored span over its whole
 * text. The span's onClick is empty, so taps are handled by the listener that setUpEvent
 * registers. setUpEvent therefore has to run after setUpView has found the button.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;

public class AppExtensionExpireLayout extends AppExtensionBaseRelativeLayout {
        private Button mLearnMoreButton;
    private static final String TAG = "[NAL] ";

    public AppExtensionExpireLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppExtensionExpireLayout(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void setUpView() {
        mLearnMoreButton = (Button) $(R.id.btn_learn_more);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

            }
        };
        SpannableString str = new SpannableString(mLearnMoreButton.getText().toString());
        str.setSpan(clickSpan, 0, mLearnMoreButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.primary)), 0, mLearnMoreButton.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLearnMoreButton.setText(str);
    }

    @Override
    public void setUpEvent() {
                mLearnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // The extension is cancelled before launching. NEW_TASK allows the
                                // launch from a context that is not an activity, and CLEAR_TASK
                                // clears any existing task so the splash page starts it fresh.
                                mController.cancel();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(mContext, SplashPageActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setUpAdapter() {

    }


}

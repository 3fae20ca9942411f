/*
 * Reuses the enlarged-password overlay, with its layout and tap-to-dismiss, to show a plain
 * message in sans-serif 16 sp text, white for every character class. syncPos places the inner
 * layout below a given view id and aligns it to that view's left edge.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

public class FloatingMessageView extends EnlargePasswordView {

    public FloatingMessageView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        mTextView.setTypeface(Typeface.SANS_SERIF);
        mTextView.setTextSize(16);
    }

    @Override
    protected String getTypeColor(int type) {
        return "#FFFFFF";
    }

    public void syncPos(int anchor) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mRelativeLayout.getLayoutParams();

        // The rules take a view id and only apply when that id belongs to a sibling in the same
        // RelativeLayout.
        layoutParams.addRule(RelativeLayout.BELOW, anchor);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, anchor);

        mRelativeLayout.setLayoutParams(layoutParams);
    }

    public void setTextGravity(int gravity) {
        mTextView.setGravity(gravity);
    }
}

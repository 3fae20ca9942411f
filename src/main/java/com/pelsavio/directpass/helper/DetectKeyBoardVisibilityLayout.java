/*
 * RelativeLayout that infers on every measure pass whether the soft keyboard is up and reports the
 * result through a Listener. Phones compare the display height with the height the parent
 * proposes, while tablets compare where the visible window frame ends. Only the tablet path goes
 * through onKeyboardShown, which filters out repeated states.
 */
package com.pelsavio.directpass.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.pelsavio.directpass.FeatureList;

public class DetectKeyBoardVisibilityLayout extends RelativeLayout {

    public interface Listener {

        void onSoftKeyboardShown(boolean isShowing);
    }

    private boolean isKeyboardUp = false;
    private Listener listener;
    private final boolean DBG = false;
    private final String LOG_TAG = "DetectKeyBoardVisibilityLayout";
    public DetectKeyBoardVisibilityLayout(Context context) {
        super(context);
    }

    /**
     * Reports only transitions; repeated identical states are not forwarded.
     */
    public void onKeyboardShown(boolean isKeyboardUp) {
        if (this.isKeyboardUp != isKeyboardUp) {
            if (listener != null)
                listener.onSoftKeyboardShown(isKeyboardUp);
        }
        this.isKeyboardUp = isKeyboardUp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        invalidate();
        if(!FeatureList.isThisTablet(getContext())) {
            final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            // getContext() must be an Activity, because the cast throws otherwise.
            final Activity activity = (Activity) getContext();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            final int statusBarHeight = rect.top;
            // The keyboard height is what remains of the display after the status bar and this
            // layout's proposed height; for example, 1920 - 72 - 1000 = 848, which is above 128
            // and is reported as shown. This path reports on every measure, repeats included.
            int softKeyboardHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight- proposedheight;
            if (listener != null)
                listener.onSoftKeyboardShown(softKeyboardHeight > 128);
        } else {
            final Activity activity = (Activity) getContext();
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // The visible frame's bottom is expressed as tenths of the screen height, truncated;
            // for example, a bottom of 1200 on a 1600 screen gives 7, which is below 8, so the
            // keyboard is taken as shown.
            int softKeyboardHeight = rect.bottom*10/screenHeight;
            if (softKeyboardHeight < 8 ) {
                this.onKeyboardShown(true);
            } else {
                this.onKeyboardShown(false);
            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}

package com.pelsavio.directpass.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toast layout for indicate a view
 */
public class TutorialIndicateToast  extends RelativeLayout {

    static final Logger Log = LoggerFactory.getLogger(TutorialIndicateToast.class);

    private static final int ANIMATION_DURATION = 300;

    private static final int COMPONENT_PADDING = 30;

    private static final int DISMISS_DURATION = 5;

    // Fields for total layout for description dialog
    private LinearLayout mDescDialogLayout;
    // Fields for layout for triangle mark
    private LinearLayout mTriangleLayout;
    // Field of ImageView for triangle mark
    private ImageView mImageView;

    // Field of TextView for displaying description
    private TextView mTextView;

    // Fields for generating transparent background
    private ShowCaseView mShowCaseView;

    // Current target view
    private View mTargetView;

    // Context object belong to parent view
    private Context mContext;


    // String of description
    private String mDescription;

    // A view group which is content view of activity
    private ViewGroup mRootViewGroup;

    // A listener used for communication with parent view
    private OnShowCaseEventListener mListener;


    /**
     * Interface for handle part of events comes from tutorial view
     */
    public interface OnShowCaseEventListener {
        // Notify parent view that show case view shows now
        void onShowCaseViewShow(TutorialIndicateToast view);

        // Notify parent view that show case view is closed and hide.
        void onShowCaseViewHide(TutorialIndicateToast view);

        /**
         * Notify parent view that user have clicked button in show case view
         *
         * @param view the button which is clicked
         */
        void onShowCaseButtonClick(View view);
    }


    /**
     * Private class used for generating transparent view
     */
    private class ShowCaseView  extends View {

        private Paint erasePaint;
        public ShowCaseView(Context context, View target) {
            super(context);

            // Software layer so the erase paint's xfermode can be applied
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Writes the outer class's target field; the erase paint set up here is never used by
            // this class's onDraw.
            mTargetView = target;
            erasePaint = new Paint();
            erasePaint.setColor(Color.WHITE);
            erasePaint.setAlpha(0);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            erasePaint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

    }


    public TutorialIndicateToast(Context context, View target) {
        super(context);

        mContext = context;
        mTargetView = target;
        mShowCaseView = new ShowCaseView(context, target);
        // The context must be an Activity, otherwise this cast throws ClassCastException. Hiding
        // later removes this view from this content view.
        mRootViewGroup = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
    }


    /**
     * Create and display indicate toast
     *
     * @param positionRect Rectangle for position
     */
    private void createToast(Rect positionRect) {

        // The first call builds the child views and adds them; later calls, driven by every
        // onLayout, only move the existing dialog via updateViewLayout.
        boolean isNew = mDescDialogLayout == null;

        if (isNew) {
            mDescDialogLayout = new LinearLayout(mContext);
            mDescDialogLayout.setOrientation(LinearLayout.VERTICAL);
            mDescDialogLayout.setGravity(Gravity.LEFT);
            mDescDialogLayout.setVerticalGravity(Gravity.LEFT);
            mDescDialogLayout.setHorizontalGravity(Gravity.LEFT);
            mDescDialogLayout.setBackground(null);
            mDescDialogLayout.setPadding(0, 0, 0, 0);


            mTriangleLayout = new LinearLayout(mContext);
            mTriangleLayout.setOrientation(LinearLayout.VERTICAL);
            mTriangleLayout.setGravity(Gravity.LEFT);
            mTriangleLayout.setVerticalGravity(Gravity.LEFT);
            mTriangleLayout.setHorizontalGravity(Gravity.LEFT);
            mTriangleLayout.setBackground(null);

            mTextView = new TextView(mContext);
            mTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mTextView.setText(mDescription);
            mTextView.setBackgroundColor(getResources().getColor(R.color.gray_black));
            mTextView.setTextColor(getResources().getColor(R.color.white));
            mTextView.setPadding(20,20,20,20);

            mImageView = new ImageView(mContext);
            mImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mImageView.setBackgroundResource(R.drawable.triangle);

            mTriangleLayout.addView(mImageView);

            mDescDialogLayout.addView(mTextView);
            mDescDialogLayout.addView(mTriangleLayout);

        }

        mTextView.setSingleLine(true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The left edge sits half the target's width left of its center, which is the target's
        // left edge, then shifted a further COMPONENT_PADDING. For a target 200 px wide centered
        // at x=500 this gives 500 - 100 - 30 = 370.
        params.leftMargin = positionRect.centerX() - positionRect.width()/2 - COMPONENT_PADDING;
        // Places the dialog above the target by one target height plus the triangle's height plus
        // twice the padding. The triangle's height is 0 until it has been measured, so the first
        // pass can sit lower than later ones.
        params.topMargin = positionRect.top - positionRect.height() - mTriangleLayout.getHeight() - COMPONENT_PADDING * 2;

        // Left padding of half the target width shifts the triangle so it points at the target's
        // horizontal center, given the margin computed above.
        mTriangleLayout.setPadding(positionRect.width()/2, 0, 0, 0);

        if(isNew) {
            addView(mDescDialogLayout, params);
        } else {
            updateViewLayout(mDescDialogLayout, params);
        }
    }


    /**
     * Initialize UI based on position of target view
     */
    private void initUI() {
        Rect targetRect = new Rect();
        Rect rootRect = new Rect();

        // Global coordinates include the status bar area, while this layout is positioned inside
        // the content view, so the target is moved by the content view's own offset.
        mTargetView.getGlobalVisibleRect(targetRect);
        mRootViewGroup.getGlobalVisibleRect(rootRect);
        targetRect.offset(-rootRect.left, -rootRect.top);

        createToast(targetRect);
    }


    /**
     * Setup time for dismissing tutorial view
     *
     * @param seconds Seconds to dismiss this view
     */
    private void setUpDismissTimer(int seconds) {
        // TimerTask runs on a background thread, so hideTutorialView is posted to the UI thread.
        // Each call creates a new Timer that is never cancelled.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(() -> hideTutorialView());
            }
        }, 1000 * seconds);
    }

    /**
     * Start animation for hide show case view. Alpha will become 0.
     *
     * @param listener AnimatorListener
     */
    private void startHideAnimation(Animator.AnimatorListener listener) {
        animate().alpha(0).setDuration(ANIMATION_DURATION).setListener(listener);
    }


    @Override
    protected void onAttachedToWindow() {
        // The listener is notified before the superclass handles the attach. It is still null
        // unless a subclass sets it, because this class has no setter.
        if (mListener != null) {
            mListener.onShowCaseViewShow(this);
        }
        super.onAttachedToWindow();

        initUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mListener != null) {
            mListener.onShowCaseViewHide(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The toast is repositioned on every layout pass, so it follows the target if the target
        // moves.
        initUI();
    }

    /**
     * Put new view on the top of view group pointing at the target view, with animation and
     * automatic dismiss.
     *
     * @param parentGroup  ViewGroup that is the parent of views will be shown case
     */
    public void showAtView(ViewGroup parentGroup) {
        showAtView(parentGroup, true, true);
    }


    /**
     * Put new view on the top of view group pointing at the target view. Can configure to disable
     * animation and auto dismiss when showing
     *
     * @param parentGroup       ViewGroup that is the parent of views will be shown case
     * @param withAnimation     Using animation when showing
     * @param autoDismissAfterSS  To enable automatic dismiss after DISMISS_DURATION seconds
     */
    public void showAtView(ViewGroup parentGroup, boolean withAnimation, boolean autoDismissAfterSS) {
        if(mTargetView != null) {

            if (withAnimation) {
                // Starting from fully transparent lets startShowAnimation fade the view in to
                // alpha 1.
                setAlpha(0);
            }
            // The ShowCaseView is added before this layout is attached to the parent. Calling
            // showAtView twice would add it a second time and throw, because it already has a
            // parent.
            addView(mShowCaseView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            parentGroup.addView(this, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            if (withAnimation) {
                startShowAnimation();
            }

            if (autoDismissAfterSS) {
                setUpDismissTimer(DISMISS_DURATION);
            }
        }
    }


    /**
     * Block all touch event except user click the button in show case view
     */
    private void blockTouchEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Start animation for displaying show case view. Alpha will become 1
     */
    private void startShowAnimation() {
        animate().alpha(1).setDuration(ANIMATION_DURATION);
    }


    /**
     * Dismiss current tutorial view from parent view group with a fade out animation
     */
    public void hideTutorialView() {
        startHideAnimation(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed from the activity content view, not from the parentGroup
                // given to showAtView. If they differ, the removal does nothing.
                mRootViewGroup.removeView(TutorialIndicateToast.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }


    /**
     * set text of description dialog
     *
     * @param text description text
     */
    public TutorialIndicateToast setDescription(String text) {
        mDescription = text;
        return this;
    }

}

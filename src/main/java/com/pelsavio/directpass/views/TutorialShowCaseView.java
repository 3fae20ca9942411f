package com.pelsavio.directpass.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tutorial view consisting of showcase view and message block corresponding
 * to showcase view
 *
 */
public class TutorialShowCaseView extends RelativeLayout {

    static final Logger Log = LoggerFactory.getLogger(TutorialShowCaseView.class);

    private static final int ANIMATION_DURATION = 300;

    private static final int COMPONENT_PADDING = 30;

    public static final int SHAPE_OVAL = 0;
    public static final int SHAPE_CIRCLE = 1;

    // Fields for total layout for description dialog
    private LinearLayout mDescDialogLayout;
    // Field of ImageView for indication line
    private ImageView mImageView;

    // Fields for generating transparent background
    private ShowCaseView mShowCaseView;

    // Current target view
    private View mTargetView;

    // Choosen shape of show case. Default is SHAPE_CIRCLE.
    private int mShape = SHAPE_CIRCLE;

    // Context object belong to parent view
    private Context mContext;

    // String of caption for button next
    private String mButtonText;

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
        void onShowCaseViewShow(TutorialShowCaseView view);

        // Notify parent view that show case view is closed and hide.
        void onShowCaseViewHide(TutorialShowCaseView view);

        /**
         * Notify parent view that user have clicked button in show case view
         *
         * @param view the button which is clicked
         */
        void onShowCaseButtonClick(View view);
    }


    /**
     * Private class used for generating transparant view
     */
    private class ShowCaseView  extends View {

        private int mShape = SHAPE_CIRCLE;

        private Paint erasePaint;
        private View mTargetView;
        public ShowCaseView(Context context, View target) {
            super(context);

            // Software layer so the erase paint's xfermode can be applied
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            mTargetView = target;
            erasePaint = new Paint();
            erasePaint.setColor(Color.WHITE);
            erasePaint.setAlpha(0);
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            erasePaint.setAntiAlias(true);
        }

        private void drawShowCase(Canvas canvas) {

            Rect targetRect = new Rect();
            Rect rootRect = new Rect();

            // Both rects are in screen coordinates. Subtracting rootRect.top turns the y values
            // into this view's coordinates, assuming the overlay fills the content view.
            mTargetView.getGlobalVisibleRect(targetRect);
            mRootViewGroup.getGlobalVisibleRect(rootRect);


            // Any shape value other than SHAPE_OVAL or SHAPE_CIRCLE cuts no hole, leaving the
            // whole screen dimmed.
            switch (mShape) {
                case SHAPE_OVAL:
                    // A corner radius equal to the full height is at least half the height, so the
                    // short ends render as full semicircles (a pill shape).
                    canvas.drawRoundRect(new RectF(targetRect.left, targetRect.top - rootRect.top,
                                                    targetRect.right, targetRect.bottom - rootRect.top),
                            targetRect.height(), targetRect.height(), erasePaint);
                    break;
                case SHAPE_CIRCLE:
                    // The radius is half the width, so a target taller than it is wide is only
                    // partly inside the circle.
                    canvas.drawCircle(targetRect.centerX(), targetRect.centerY() - rootRect.top,
                            targetRect.width()/2, erasePaint);
                    break;
            }

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // 1. draw showcase background
            drawBackground(canvas);

            // 2. draw holes on showcase background
            drawShowCase(canvas);
        }


        //
        // Draw background for covering view screen
        //
        private void drawBackground(Canvas canvas) {
            // Alpha 0xCC is about 80% opaque black.
            canvas.drawColor(0xCC000000);
        }


        public void setShape(int shape) {
            mShape = shape;
        }

    }


    public TutorialShowCaseView(Context context, View target) {
        super(context);

        mContext = context;
        mTargetView = target;
        mShowCaseView = new ShowCaseView(context, target);
        // The context must be an Activity or this cast throws. The content view provides the
        // vertical offset.
        mRootViewGroup = (ViewGroup)((Activity)context).findViewById(android.R.id.content);
    }


    /**
     * Create or reposition the description dialog below the indicator line
     *
     * @param positionRect Rectangle for position
     */
    private void createDescDialog(Rect positionRect, Rect rootRect) {

        // The dialog is built once with the description and button text current at that moment;
        // later setDescription or setButtonText calls do not update it.
        boolean isNew = mDescDialogLayout == null;

        if (isNew) {
            mDescDialogLayout = new LinearLayout(mContext);
            TextView text = new TextView(mContext);
            Button btn = new Button(mContext);

            //
            // Setup for description dialog
            //
            mDescDialogLayout.setOrientation(LinearLayout.VERTICAL);
            mDescDialogLayout.setBackgroundColor(Color.WHITE);
            mDescDialogLayout.setGravity(Gravity.CENTER);
            mDescDialogLayout.setPadding(40, 40, 40, 40);

            text.setText(mDescription);
            text.setTextSize(16);
            text.setTextColor(Color.BLACK);
            text.setPadding(0, 0, 0, 40);
            text.setContentDescription("txt_tutorial_message");

            btn.setText(mButtonText);
            btn.setContentDescription("btn_tutorial_next");
            btn.setAllCaps(false);
            btn.setPadding(20, 20, 20, 20);
            btn.setBackgroundResource(R.drawable.btn_red_selector);
            btn.setTextSize(16);
            btn.setTextColor(Color.WHITE);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before the fade-out starts, so it runs while this
                    // view is still attached.
                    if(mListener != null) {
                        mListener.onShowCaseButtonClick(v);
                    }
                    hideTutorialView();
                }
            });

            mDescDialogLayout.addView(text);
            mDescDialogLayout.addView(btn);

        }

        // The width spans the root minus 20 px on each side, matching the 20 px left margin.
        LayoutParams params = new LayoutParams(rootRect.width() - 40, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 20;
        // positionRect here is the indicator line's rect from createIndicatorLine, so the dialog
        // starts COMPONENT_PADDING below the line's bottom.
        params.topMargin = positionRect.bottom + COMPONENT_PADDING - rootRect.top;
        if(isNew) {
            addView(mDescDialogLayout, params);
        } else {
            updateViewLayout(mDescDialogLayout, params);
        }
    }


    /**
     * Create indicator line for showcase view.
     *
     * @param positionRect Rectangle of target view
     * @return virtual Rectangle of indicator line. Will be used for description dialog
     */
    private Rect createIndicatorLine(Rect positionRect, Rect rootRect) {
        boolean isNew = mImageView == null;

        if (isNew) {
            mImageView = new ImageView(mContext);
            mImageView.setImageResource(R.drawable.indicator_line);
        }

        // The bitmap is decoded again on every layout pass only to read its size, which then sets
        // the line's offset and height.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_line);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // With an unknown shape both margins stay 0 and the line is placed at the root's top-left.
        switch (mShape) {
            case SHAPE_OVAL:
                // Image line is at left hand side of oval. The top margin is for offsetting
                // status bar height
                params.leftMargin = positionRect.left + COMPONENT_PADDING * 2;
                params.topMargin = positionRect.bottom + COMPONENT_PADDING - rootRect.top;
                break;
            case SHAPE_CIRCLE:
                params.leftMargin = positionRect.centerX() - bmp.getWidth()/2;
                // For a circle, this is the bottom of the hole (center y plus radius, where radius
                // is half the width) plus the padding, in root coordinates.
                params.topMargin = positionRect.centerY()
                        + positionRect.width()/2 - rootRect.top + COMPONENT_PADDING;
                break;
        }

        // This overwrites the caller's rect so it describes the line in screen coordinates. Adding
        // rootRect.top back undoes the subtraction above.
        positionRect.top = params.topMargin + rootRect.top;
        positionRect.bottom = positionRect.top + bmp.getHeight();

        if(isNew) {
            addView(mImageView, params);
        } else {
            updateViewLayout(mImageView, params);
        }

        return positionRect;
    }

    /**
     * Initialize UI based on position of target view
     */
    private void initUI() {
        Rect targetRect = new Rect();
        Rect rootRect = new Rect();

        mTargetView.getGlobalVisibleRect(targetRect);
        mRootViewGroup.getGlobalVisibleRect(rootRect);

        // Order is required: the dialog's position depends on the line's rect returned by this
        // call.
        targetRect = createIndicatorLine(targetRect, rootRect);
        createDescDialog(targetRect, rootRect);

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
        // The listener fires on each attach before the superclass handles it; it is null unless
        // setListener was called first.
        if (mListener != null) {
            mListener.onShowCaseViewShow(this);
        }
        super.onAttachedToWindow();

        // A no-op click listener makes this layout consume clicks, so views under the overlay do
        // not receive them. The dialog button still gets its own clicks.
        blockTouchEvent();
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
        // Every layout pass recomputes and repositions the line and dialog from the target's
        // current position.
        initUI();
    }

    /**
     * Choose showcase view shapes with given parameters in function.
     * Target only supports oval, circle
     *
     * @param shape  Shape or Style of target cut shape
     */
    public TutorialShowCaseView setShowCaseShape(int shape) {
        // The outer field drives where the line goes, and the inner ShowCaseView's copy drives the
        // hole. Both must be set together to stay consistent.
        mShape = shape;
        mShowCaseView.setShape(shape);
        return this;
    }

    /**
     * Put new view on the top of view group and cut a hole with target view by configured style of
     * show case view. With touch event blocker of show case view.
     *
     * @param parentGroup  ViewGroup that is the parent of views will be shown case
     */
    public void showAtView(ViewGroup parentGroup) {
        showAtView(parentGroup, true);
    }


    /**
     * Put new view on the top of view group and cut a hole with target view by configured style of
     * show case view. With touch event blocker of show case view and can configure to disable animation
     * when showing
     *
     * @param parentGroup       ViewGroup that is the parent of views will be shown case
     * @param withAnimation     Using animation when showing
     */
    public void showAtView(ViewGroup parentGroup, boolean withAnimation) {
        if(mTargetView != null) {

            if (withAnimation) {
                setAlpha(0);
            }
            // The hole-drawing view is added as the first child, so the line and dialog added in
            // initUI are drawn on top of it.
            addView(mShowCaseView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // If only add transparent view as root view, text layer will not be on top.
            // For blocking touch event, need to add show case layout additionally.
            parentGroup.addView(this, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            if (withAnimation) {
                startShowAnimation();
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
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is from the group this view was actually added to.
                // The listener's hide callback fires through onDetachedFromWindow.
                ViewGroup parent = (ViewGroup) TutorialShowCaseView.this.getParent();
                if (parent != null) {
                    parent.removeView(TutorialShowCaseView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Set OnShowCaseEventListener listener
     *
     * @param listener a OnShowCaseEventListener listener
     */
    public TutorialShowCaseView setListener(OnShowCaseEventListener listener) {
        mListener = listener;
        return this;
    }


    /**
     * set text of caption the button in description dialog
     *
     * @param text caption text
     */
    public TutorialShowCaseView setButtonText(String text) {
        mButtonText = text;
        return this;
    }


    /**
     * set text of description dialog
     *
     * @param text description text
     */
    public TutorialShowCaseView setDescription(String text) {
        mDescription = text;
        return this;
    }

}

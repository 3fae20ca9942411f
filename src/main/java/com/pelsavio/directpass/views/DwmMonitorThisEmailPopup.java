/*
 * Builds a popup from an inflated layout and shows, hides and fades it through a
 * CustomSnackbarManager created for the target parent. Callers usually call make, set the layout
 * first, then set the title, message and action buttons, and finally call show, since every setter
 * edits whichever view mView holds at that moment. Showing attaches the view, fades the manager's
 * parent view in and may start an auto-dismiss timer. Timer callbacks run on java.util.Timer
 * threads, so they never touch views directly. Instead they post messages to a shared main-looper
 * handler, which calls show, dismiss or setVisible on the instance carried in the message.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.SnackBarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DwmMonitorThisEmailPopup {

    /**
     * Duration value that turns off the auto-dismiss timer, because setDismissTimer returns early
     * when it sees it.
     */
    public static final int LENGTH_INDEFINITE = -1;
    /**
     * Finite durations are milliseconds and are passed straight to Timer.schedule.
     */
    public static final int LENGTH_LONG = 5000;
    public static final int LENGTH_SHORT = 3000;

    /**
     * A delay in seconds as setReShowTimer reads it; that method multiplies by 1000, so 10 becomes
     * 10000 ms.
     */
    public static final int RESHOW_DURATION = 10;

    /**
     * Length in milliseconds of every fade and slide animation in this class.
     */
    private static final int ANIMATION_DURATION = 250;
    private static final int ANIMATION_START_DURATION = 100;

    /**
     * One handler on the main looper, shared by all instances, so timer threads can hand UI work
     * to the UI thread.
     */
    private static final Handler sHandler;
    /**
     * These codes match the case labels 0, 1 and 2 in the handler callback, and message.obj
     * carries the target popup.
     */
    private static final int MSG_DISMISS = 1;
    private static final int MSG_SHOW = 0;
    private static final int MSG_VIEW_VISIBLE = 2;

    /**
     * Created fresh for each instance in the constructor and bound to the target parent;
     * attaching, detaching and every animation target go through it.
     */
    private CustomSnackbarManager mCustomSnackbarManager;
    private Context mContext;
    /**
     * Set by make or setDuration before show, because the dismiss timer reads it when the view is
     * shown.
     */
    private int mDuration = LENGTH_INDEFINITE;
    /**
     * Inflated without attaching, so getParent stays null until show attaches it; show relies on
     * that to tell a first show from a repeat.
     */
    private View mView;
    private ViewGroup mTargetParent;
    /**
     * Intended visibility, updated before animations finish by show, dismiss and setVisible, and
     * read from its own thread by the reshow timer.
     */
    private int currentVisible = View.VISIBLE;
    /**
     * Each Timer runs its own thread, and the previous one is cancelled before a new one replaces
     * it.
     */
    private Timer mTimer;
    private Timer mReShowTimer;

    private SnackBarUtils.Type mType;

    interface ViewStatusChangedListner {
        void onViewShown();
        void onViewDismiss();
    }

    private ViewStatusChangedListner mViewStatusChangedListner;

    static {
        // Returning false for an unknown code lets the handler fall back to its own handleMessage.
        sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        ((DwmMonitorThisEmailPopup) message.obj).show();
                        return true;
                    case 1:
                        ((DwmMonitorThisEmailPopup) message.obj).dismiss();
                        return true;
                    case 2:
                        ((DwmMonitorThisEmailPopup) message.obj).setVisible(View.VISIBLE);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Only inflates the view against targetParent, so the XML layout parameters apply, without
     * attaching it; a manager bound to the same parent is created alongside.
     */
    public DwmMonitorThisEmailPopup(ViewGroup targetParent) {
        if (mCustomSnackbarManager == null) {
            mCustomSnackbarManager = new CustomSnackbarManager(targetParent);
        }
        mTargetParent = targetParent;
        mContext = targetParent.getContext();
        mView = LayoutInflater.from(mContext).inflate(R.layout.dwm_monitor_this_email_popup, mTargetParent, false);
    }

    /**
     * Fades the manager's parent view, not mView, from transparent to opaque; the listener, which
     * may be null, receives the end callback.
     */
    private void animateViewIn(Animation.AnimationListener onAnimationEndListener) {
        View view = mCustomSnackbarManager.getParentView();

        // Stops any fade still running on the same view so two fades do not fight over its alpha.
        view.clearAnimation();

        // true makes the animations in the set share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(ANIMATION_DURATION);
        alphaIn.setAnimationListener(onAnimationEndListener);
        animationSet.addAnimation(alphaIn);

        view.startAnimation(animationSet);
    }

    /**
     * Mirror of animateViewIn, going from opaque to transparent, with the caller's hide step
     * placed in the end callback.
     */
    private void animateViewOut(Animation.AnimationListener onAnimationEndListener) {
        View view = mCustomSnackbarManager.getParentView();

        view.clearAnimation();

        AnimationSet animationSet = new AnimationSet(true);

        Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(ANIMATION_DURATION);
        alphaOut.setAnimationListener(onAnimationEndListener);
        animationSet.addAnimation(alphaOut);

        view.startAnimation(animationSet);
    }

    /**
     * Constructs the popup and stores the duration; for example make(parent, LENGTH_SHORT) gives a
     * popup that dismisses 3000 ms after show.
     */
    public static DwmMonitorThisEmailPopup make(ViewGroup parent, int duration) {
        DwmMonitorThisEmailPopup activityPopup = new DwmMonitorThisEmailPopup(parent);
        activityPopup.setDuration(duration);
        return activityPopup;
    }

    /**
     * Detaches mView through the manager first, so the listener is told only after the popup is
     * removed.
     */
    private void onViewHidden() {
        mCustomSnackbarManager.dismiss(mView);
        if (mViewStatusChangedListner != null) {
            mViewStatusChangedListner.onViewDismiss();
        }
    }

    /**
     * Attaches mView through the manager's single-argument show and starts the dismiss timer
     * before notifying the listener.
     */
    private void onViewShown() {
        mCustomSnackbarManager.show(mView);
        setDismissTimer();

        if (mViewStatusChangedListner != null) {
            mViewStatusChangedListner.onViewShown();
        }
    }

    /**
     * Restarts the auto-dismiss countdown; calling it again cancels the old timer, so repeat shows
     * extend the time instead of stacking dismisses.
     */
    private void setDismissTimer(){
        if (mDuration == LENGTH_INDEFINITE) {
            return;
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread, so if the view was already detached nothing is
                // posted.
                if (mView.getParent() != null) {
                    // Posted to the main looper because dismiss touches views.
                    Message message = sHandler.obtainMessage(MSG_DISMISS, DwmMonitorThisEmailPopup.this);
                    sHandler.sendMessage(message);
                }
            }
        }, mDuration );
    }

    /**
     * Slides the manager's parent view up from one full height below its resting place to 0; for
     * example a 120 px tall view starts at translationY 120.
     */
    public void animateViewScrollIn(ViewPropertyAnimatorListenerAdapter animatorListenerAdapter) {
        View target = mCustomSnackbarManager.getParentView();

        ViewCompat.setTranslationY(target, (float) target.getHeight());
        ViewCompat
                .animate(target)
                .translationY(0.0f)
                .setDuration((long) ANIMATION_DURATION)
                .setStartDelay(0)
                .setListener(animatorListenerAdapter)
                .start();
    }

    /**
     * Reverse of animateViewScrollIn, moving from the resting place down by the view's own height.
     */
    public void animateViewScrollOut(ViewPropertyAnimatorListenerAdapter animatorListenerAdapter) {
        View target = mCustomSnackbarManager.getParentView();

        ViewCompat.setTranslationY(target, 0.0f);
        ViewCompat
                .animate(target)
                .translationY((float) target.getHeight())
                .setDuration((long) ANIMATION_DURATION)
                .setStartDelay(0)
                .setListener(animatorListenerAdapter)
                .start();
    }

    /**
     * When the manager counts at most one message, the view is removed at once without a fade;
     * otherwise it fades out and is removed when the fade ends.
     */
    public void dismiss() {
        if (mCustomSnackbarManager.getMessageCount() <= 1) {
            onViewHidden();
        } else {
            // Marked GONE before the fade so the reshow timer and getVisible see the new state at
            // once.
            currentVisible = View.GONE;
            animateViewOut(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onViewHidden();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Reports and stores GONE when the manager has no parent view; otherwise it returns the last
     * intended state, which can differ from the screen while a fade runs.
     */
    public int getVisible(){
        View view = mCustomSnackbarManager.getParentView();
        if (view == null) {
            currentVisible = View.GONE;
        }
        return currentVisible;
    }

    /**
     * The clicked view is tagged with mType before the listener runs, so one listener can tell
     * popup types apart; a missing button or a null listener is tolerated.
     */
    public DwmMonitorThisEmailPopup setCloseAction(final View.OnClickListener listener){
        final ImageButton tvNotNow = (ImageButton)getView().findViewById(R.id.monitor_email_close);
        if (tvNotNow != null) {
            tvNotNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(mType);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return this;
    }

    /**
     * GONE removes the separator from layout so it takes no space; nothing happens if the layout
     * lacks it.
     */
    void setCmdSeparator(boolean visible) {
        final TextView separator = (TextView)getView().findViewById(R.id.monitor_email_cmd_separator);
        if (separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces mView with a new inflation, so anything set earlier on the old view is lost; call
     * this before the other setters.
     */
    public DwmMonitorThisEmailPopup setLayout(int layout){
        mView = LayoutInflater.from(mContext).inflate(layout, mTargetParent, false);
        return this;
    }

    /**
     * Making the text clickable with LinkMovementMethod lets link spans in the message respond to
     * taps.
     */
    public DwmMonitorThisEmailPopup setMessage(CharSequence message){
        TextView tvMessage = (TextView)getView().findViewById(R.id.monitor_email_description);
        if (tvMessage != null) {
            tvMessage.setClickable(true);
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            tvMessage.setText(message);
        }
        return this;
    }

    /**
     * Null or empty text hides the button with GONE; otherwise the button is underlined and shown,
     * and its clicks are tagged with mType before reaching the listener.
     */
    public DwmMonitorThisEmailPopup setNegativeAction(String negative, final View.OnClickListener listener){
        TextView tvNotNow = (TextView)getView().findViewById(R.id.monitor_email_not_now);
        if (!TextUtils.isEmpty(negative)) {
            if (tvNotNow != null) {
                // OR keeps the paint flags already set on the view and adds underline.
                tvNotNow.setPaintFlags(tvNotNow.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
                tvNotNow.setText(negative);
                tvNotNow.setVisibility(View.VISIBLE);
                tvNotNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setTag(mType);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
        } else {
            if (tvNotNow != null) {
                tvNotNow.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Same scheme as setNegativeAction, applied to the OK button.
     */
    public DwmMonitorThisEmailPopup setPositiveAction(String positive, final View.OnClickListener listener){
        TextView tvOk = (TextView) getView().findViewById(R.id.monitor_email_ok);
        if (!TextUtils.isEmpty(positive)) {
            if (tvOk != null) {
                tvOk.setPaintFlags(tvOk.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
                tvOk.setText(positive);
                tvOk.setVisibility(View.VISIBLE);
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setTag(mType);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
        } else {
            if (tvOk != null) {
                tvOk.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Brings the popup back after delay seconds if it is still attached and hidden; for example
     * setReShowTimer(RESHOW_DURATION) checks after 10000 ms, and calling again cancels the pending
     * check.
     */
    public void setReShowTimer(int delay){
        if (mReShowTimer != null) {
            mReShowTimer.cancel();
        }

        mReShowTimer= new Timer();

        mReShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread, so if the popup was removed or shown again in the
                // meantime, nothing is posted.
                if (mView.getParent() != null && DwmMonitorThisEmailPopup.this.currentVisible == View.GONE) {
                    Message message = sHandler.obtainMessage(MSG_VIEW_VISIBLE, DwmMonitorThisEmailPopup.this);
                    sHandler.sendMessage(message);
                }
            }
        }, (long)(delay * 1000));
    }

    public DwmMonitorThisEmailPopup setTitle(CharSequence title){
        TextView tvTitle = (TextView) getView().findViewById(R.id.monitor_email_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * Stores the intended state first, then fades. VISIBLE shows the parent before fading in so
     * the fade can be seen; other values fade out and apply the visibility only when the fade
     * ends, keeping the view on screen during it.
     */
    public void setVisible(final int visible){
        currentVisible = visible;
        // This clears animation on mView itself, while the fades below run on the manager's parent
        // view.
        getView().clearAnimation();

        if (visible == View.VISIBLE) {
            mCustomSnackbarManager.getParentView().setVisibility(visible);

            animateViewIn(null);
        } else {
            animateViewOut(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DwmMonitorThisEmailPopup.this.mCustomSnackbarManager.getParentView().setVisibility(visible);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * A null root means attaching to the target parent given at construction.
     */
    public void show(){
        show(null);
    }

    /**
     * A first show attaches the view and fades it in; a show while already attached only makes the
     * parent visible and restarts the dismiss timer, so it neither attaches twice nor fades again.
     */
    public void show(final ViewGroup root){
        if (mView.getParent() == null) {
            currentVisible = View.VISIBLE;
            onViewShown(root);

            mCustomSnackbarManager.getParentView().setVisibility(View.VISIBLE);

            animateViewIn(null);
        } else {
            mCustomSnackbarManager.getParentView().setVisibility(View.VISIBLE);
            setDismissTimer();
        }
    }

    private void onViewShown(ViewGroup root) {
        // The duration is kept as a string tag on the view; for example LENGTH_SHORT becomes
        // "3000" and LENGTH_INDEFINITE becomes "-1".
        mView.setTag(String.valueOf(mDuration));

        mCustomSnackbarManager.show(root == null ? mTargetParent : root, mView);

        setDismissTimer();

        if (mViewStatusChangedListner != null) {
            mViewStatusChangedListner.onViewShown();
        }
    }

    public int getDuration(){
        return mDuration;
    }

    /**
     * Returns the popup type used to tag clicked buttons, not a View tag.
     */
    public SnackBarUtils.Type getTag(){
        return mType;
    }

    public View getView(){
        return mView;
    }

    public void setDuration(int duration){
        mDuration = duration;
    }

    /**
     * Click handlers read mType at click time, so a change made after the buttons are wired still
     * applies.
     */
    public void setTag(SnackBarUtils.Type type){
        mType = type;
    }

    /**
     * The listener is called after attach and after detach; null turns notification off.
     */
    public DwmMonitorThisEmailPopup setViewStatusChangedListner(ViewStatusChangedListner listner) {
        mViewStatusChangedListner = listner;
        return this;
    }
}

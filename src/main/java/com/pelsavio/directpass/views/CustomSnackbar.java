/*
 * Builds a custom message view and shows it inside the shared container that CustomSnackbarManager
 * owns. A caller gets an instance from make, fills in text, action and layout with chainable
 * setters, then calls show. show hands the view to the manager, fades the container in and starts
 * a dismiss timer. Timers run on their own threads and post messages to a main-looper handler,
 * which then calls dismiss or setVisible on the main thread. A view with no parent counts as not
 * shown, and the view's tag carries its duration so the manager can keep indefinite messages.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.utils.SnackBarUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CustomSnackbar {
    /**
     * Durations are in milliseconds and are passed straight to Timer.schedule; LENGTH_INDEFINITE
     * is a sentinel that skips the dismiss timer, and the manager compares against it as a tag
     * string.
     */
    public static final int LENGTH_SHORT = 3000;
    public static final int LENGTH_LONG = 5000;
    public static final int LENGTH_INDEFINITE = -1;
    /**
     * Unlike the durations above, setReShowTimer takes seconds and multiplies them by 1000, so 10
     * means a 10000 ms wait.
     */
    public static final int RESHOW_DURATION = 10;
    private static final int MSG_DISMISS = 1;
    private static final int ANIMATION_DURATION = 250;
    private static final int ANIMATION_START_DURATION = 100;

    private static final int MSG_SHOW = 0;

    private static final int MSG_VIEW_VISIBLE = 2;

    /**
     * Bound to the main looper so that timer callbacks, which fire on Timer threads, touch views
     * only on the UI thread; each message's obj must be the CustomSnackbar to act on.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_SHOW:

                            ((CustomSnackbar) message.obj).show();
                            return true;
                        case MSG_DISMISS:
                            ((CustomSnackbar) message.obj).dismiss();
                            return true;
                        case MSG_VIEW_VISIBLE:
                            ((CustomSnackbar) message.obj).setVisible(View.VISIBLE);
                            return true;
                    }
                    return false;
                }
            });

    /**
     * Last requested visibility of the container. setReShowTimer reads it to decide whether a
     * hidden message should come back.
     */
    private int currentVisible;

    interface ViewStatusChangedListner {
        void onViewShown();

        void onViewDismiss();
    }

    private CustomSnackbarManager mCustomSnackbarManager;
    private ViewGroup mTargetParent;
    private View mView;
    private Context mContext;
    /**
     * Defaults to LENGTH_INDEFINITE, so a snackbar built without setDuration never auto-dismisses.
     */
    private int mDuration = -1;
    private Timer mTimer;
    private Timer mReShowTimer;
    private SnackBarUtils.Type mType;
    private ViewStatusChangedListner mViewStatusChangedListner;

    public CustomSnackbar(ViewGroup viewGroup) {
        mCustomSnackbarManager = mCustomSnackbarManager != null ? mCustomSnackbarManager : CustomSnackbarManager.getInstance(viewGroup);
        mTargetParent = viewGroup;
        mContext = mTargetParent.getContext();
        // Inflated with attachToRoot false, so mView has no parent until the manager adds it to
        // its container; show relies on that to tell a first show from a repeat.
        mView = LayoutInflater.from(mContext).inflate(R.layout.custom_snakebar, mTargetParent, false);
    }

    /**
     * Fades the whole shared container from transparent to opaque over 250 ms, not just this
     * message. Any running animation is cleared first so an earlier fade-out's end callback cannot
     * fire afterwards.
     */
    private void animateViewIn(Animation.AnimationListener animationListener) {
        View parentView = mCustomSnackbarManager.getParentView();
        parentView.clearAnimation();

        AnimationSet animationSet = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(animationListener);
        animationSet.addAnimation(animation);

        parentView.startAnimation(animationSet);

    }

    /**
     * Mirror of animateViewIn, fading the container from opaque to transparent. The listener's
     * onAnimationEnd is where callers do the actual hide or removal, after the fade has finished.
     */
    private void animateViewOut(Animation.AnimationListener animationListener) {
        View parentView = mCustomSnackbarManager.getParentView();
        parentView.clearAnimation();

        AnimationSet animation = new AnimationSet(true);

        Animation outAnim = new AlphaAnimation(1f, 0f);
        Animation.AnimationListener listener = animationListener;
        outAnim.setDuration(ANIMATION_DURATION);
        outAnim.setAnimationListener(listener);
        animation.addAnimation(outAnim);
        parentView.startAnimation(animation);
    }


    public static CustomSnackbar make(ViewGroup viewGroup, int duration) {
        final CustomSnackbar snackbar = new CustomSnackbar(viewGroup);
        snackbar.setDuration(duration);
        return snackbar;
    }

    private void onViewHidden() {
        mCustomSnackbarManager.dismiss(mView);
        if (mViewStatusChangedListner != null)
            mViewStatusChangedListner.onViewDismiss();
    }

    private void onViewShown() {
        mCustomSnackbarManager.show(mView);
        setDismissTimer();
        if (mViewStatusChangedListner != null)
            mViewStatusChangedListner.onViewShown();
    }

    /**
     * Cancels any earlier timer so only one dismiss is pending, then schedules a new one. For
     * example, LENGTH_SHORT posts MSG_DISMISS 3000 ms later.
     */
    private void setDismissTimer() {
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
                // Skips the dismiss if the view was already removed from the container in the
                // meantime.
                if (mView.getParent() != null)
                    sHandler.sendMessage(sHandler.obtainMessage(MSG_DISMISS, CustomSnackbar.this));
            }
        }, mDuration);

    }

    /**
     * Slides the container up from one full height below its resting place to 0 over 250 ms. The
     * height must already be measured, or the start offset is 0 and nothing moves.
     */
    public void animateViewScrollIn(ViewPropertyAnimatorListenerAdapter viewPropertyAnimatorListenerAdapter) {

        View parentView = mCustomSnackbarManager.getParentView();
        ViewCompat.setTranslationY(parentView, parentView.getHeight());
        ViewCompat.animate(parentView).translationY(0).setDuration(250)
                .setStartDelay(0).setListener(viewPropertyAnimatorListenerAdapter).start();
    }

    /**
     * Reverse of animateViewScrollIn: resets the offset to 0, then slides the container down by
     * its own height.
     */
    public void animateViewScrollOut(ViewPropertyAnimatorListenerAdapter
                                             viewPropertyAnimatorListenerAdapter) {
        View parentView = mCustomSnackbarManager.getParentView();
        ViewCompat.setTranslationY(parentView, 0);
        ViewCompat.animate(parentView).translationY(parentView.getHeight()).setDuration(250)
                .setStartDelay(0).setListener(viewPropertyAnimatorListenerAdapter).start();
    }

    /**
     * Sets currentVisible to GONE right away, but removes the view from the container and notifies
     * the listener only after the fade-out ends.
     */
    public void dismiss() {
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

    /**
     * Only ever adds the underline flag; passing false leaves any existing underline in place.
     */
    public CustomSnackbar enableBtnUnderLine(boolean enable) {
        Button message = ((Button) getView().findViewById(R.id.custom_snackbar_button));
        if (enable)
            message.setPaintFlags(message.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return this;
    }

    /**
     * If the manager has no container, this reports GONE whatever was last requested.
     */
    public int getVisible() {
        if (mCustomSnackbarManager.getParentView() == null)
            currentVisible = View.GONE;

        return currentVisible;
    }

    public CustomSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button button = (Button) getView().findViewById(R.id.custom_snackbar_button);
        button.setText(text);
        // The action button is hidden whenever AccountStatusHelper.isSssLicense returns true for
        // this context, but the text and click handler are still set.
        if (AccountStatusHelper.isSssLicense(mContext))
            button.setVisibility(View.GONE);
        else
            button.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the clicked button with this snackbar's type before delegating, so the
                // caller's listener can read it from v.getTag(); a null listener makes the click a
                // no-op.
                v.setTag(mType);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Replaces mView with a new inflation. Call it before the text and action setters and before
     * show, because those look up ids in whatever mView currently is.
     */
    public CustomSnackbar setLayout(int id) {
        mView = LayoutInflater.from(mContext).inflate(id, mTargetParent, false);
        return this;
    }

    public CustomSnackbar setMessage(CharSequence text) {
        TextView message = ((TextView) getView().findViewById(R.id.custom_snackbar_message));
        // The null check lets layouts that lack this id ignore the call. setMessage1, setMessage2,
        // setSubTitle and setTitle follow the same pattern.
        if (message != null)
            message.setText(text);
        return this;
    }

    public CustomSnackbar setMessage1(CharSequence text) {
        TextView message = ((TextView) getView().findViewById(R.id.custom_snackbar_message_1));
        if (message != null)
            message.setText(text);
        return this;
    }

    public CustomSnackbar setMessage2(CharSequence text) {
        TextView message = ((TextView) getView().findViewById(R.id.custom_snackbar_message_2));
        if (message != null)
            message.setText(text);
        return this;
    }

    /**
     * After duration seconds, brings the message back only if it is still attached and
     * currentVisible is GONE. That is the state left by setVisible(GONE); dismiss() detaches the
     * view, so a dismissed message is not re-shown. A new call replaces the pending timer.
     */
    public void setReShowTimer(int duration) {
        if (mReShowTimer != null) {
            mReShowTimer.cancel();
        }

        mReShowTimer = new Timer();
        mReShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mView.getParent() != null && currentVisible == View.GONE) {
                    sHandler.sendMessage(sHandler.obtainMessage(MSG_VIEW_VISIBLE, CustomSnackbar.this));
                }
            }
        }, duration * 1000);
    }

    public CustomSnackbar setSubTitle(CharSequence text) {
        TextView message = ((TextView) getView().findViewById(R.id.custom_snackbar_message_subtitle));
        if (message != null)
            message.setText(text);
        return this;
    }

    public CustomSnackbar setTitle(CharSequence text) {
        TextView title = ((TextView) getView().findViewById(R.id.custom_snackbar_message_title));
        if (title != null)
            title.setText(text);
        return this;
    }


    public void setVisible(final int visible) {
        currentVisible = visible;
        getView().clearAnimation();
        // For VISIBLE, the container is made visible before the fade-in so the animation can be
        // seen. Any other value fades out first and applies the visibility at the end, so the
        // container stays drawn during the fade.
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
                    mCustomSnackbarManager.getParentView().setVisibility(visible);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void show() {
        show(null);
    }

    /**
     * First show: attaches the view through the manager, into parent or the constructor's view
     * group when parent is null, then fades in. If the view is already attached, it only re-shows
     * the container and restarts the dismiss timer.
     */
    public void show(ViewGroup parent) {
        if (mView.getParent() == null) {
            currentVisible = View.VISIBLE;
            onViewShown(parent);
            mCustomSnackbarManager.getParentView().setVisibility(View.VISIBLE);
            animateViewIn(null);
        } else {
            mCustomSnackbarManager.getParentView().setVisibility(View.VISIBLE);
            setDismissTimer();
        }
    }

    private void onViewShown(ViewGroup parent) {
        // The duration string stored here is what the manager's removeContainerSubViews compares
        // against, so a tag of "-1" keeps this message when another one is shown.
        mView.setTag(String.valueOf(mDuration));
        mCustomSnackbarManager.show(parent == null ? mTargetParent : parent, mView);
        setDismissTimer();
        if (mViewStatusChangedListner != null)
            mViewStatusChangedListner.onViewShown();
    }

    public int getDuration() {
        return mDuration;
    }

    public SnackBarUtils.Type getTag() {
        return mType;
    }

    public View getView() {
        return mView;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setTag(SnackBarUtils.Type type) {
        this.mType = type;
    }

    public CustomSnackbar setViewStatusChangedListner(ViewStatusChangedListner listner) {
        this.mViewStatusChangedListner = listner;
        return this;
    }


}

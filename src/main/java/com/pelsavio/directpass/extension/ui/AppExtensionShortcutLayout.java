/*
 * Runs a floating shortcut button that can be dragged, tapped, or dropped on a dismiss area. Every
 * touch first goes to a gesture detector, whose listener handles confirmed single taps. It then
 * goes through a down/move/up switch that drives dragging through mUpdateViewListener and the
 * dismiss area through mController. A press may enable the dismiss view after a delay, and moves
 * after the fifth report positions and test whether the finger is past the dismiss line. Release
 * cancels the pending enable and closes the shortcut if the finger ended past that line. The class
 * also swaps the button image and runs a looping loading animation on request.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.view.GestureDetectorCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionShortcutLayout extends AppExtensionBaseRelativeLayout {

    private GestureDetectorCompat mGestureDetector;
    private SimpleGestureListener mGestureListener;
    private ImageButton mShortcutButton;
    private LottieAnimationView mLottieView;

    /**
     * Set while dragging when the finger's raw Y is beyond the dismiss layout height; read and
     * then cleared on ACTION_UP.
     */
    private boolean mDismissEnabled = false;
    /**
     * Milliseconds a press must last before the dismiss view is enabled; an up event sooner
     * removes the pending call.
     */
    private final static int DISMISS_VIEW_DELAY = 200;
    private Handler mHandler;
    /**
     * Created once, on the first qualifying press, and then reused, so removeCallbacks on
     * ACTION_UP cancels the same instance that was posted.
     */
    private Runnable mRunnable;

    private final static String TAG = "[NAL] ";
    private final static int VELOCITY = 2500;

    final static Logger Log = LoggerFactory.getLogger(AppExtensionShortcutLayout.class);

    public AppExtensionShortcutLayout(Context context) {
        super(context);
    }

    public AppExtensionShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // The no-argument Handler binds to the calling thread's looper, so the delayed dismiss
        // call runs on the thread that called init.
        mHandler = new Handler();
        mGestureListener = new SimpleGestureListener();
        mGestureDetector = new GestureDetectorCompat(mContext, mGestureListener);
    }

    @Override
    public void setUpView() {
        mShortcutButton = (ImageButton) $(R.id.btn_shortcut);
        mLottieView = (LottieAnimationView) $(R.id.shortcut_anim_view);
    }

    @Override
    public void setUpEvent() {
    }

    @Override
    public void setUpAdapter() {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event reaches the detector before the drag logic, so taps are still recognised
        // even though this method consumes the whole stream.
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        // Raw coordinates are screen-based, while mLastPosition holds coordinates local to this
        // view from the last press.
        mCurrentPosition.set(event.getRawX(), event.getRawY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Reset for each gesture, and moves are ignored until this count reaches 5. The
                // first five move events of a press (counts 0 through 4) never drag the view, so a
                // slightly shaky tap does not move it.
                mActionMoveNumber = 0;
                mLastPosition.set(event.getX(), event.getY());

                // The dismiss view is only scheduled when the controller reports that the default
                // view is not started.
                if (mController != null && !mController.isDefaultViewStart()) {
                    if (mRunnable == null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mController.enableDismissView(true);
                            }
                        };
                    }

                    mHandler.postDelayed(mRunnable, DISMISS_VIEW_DELAY);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (mUpdateViewListener != null) {
                    if (mActionMoveNumber >= 5) {

                        if (mController != null) {
                            // Dismiss is armed when the finger is lower on screen than the dismiss
                            // layout height, and the icon is enlarged or shrunk to match. For
                            // example, with a height of 1500, raw Y 1600 arms it and 1400 disarms
                            // it.
                            mDismissEnabled = (event.getRawY() > mController.getDismissLayoutHeight());
                            mController.enlargeDismissIcon(mDismissEnabled);
                        }

                        // Passes the screen position the view's top-left must take for the touched
                        // point to stay under the finger. Touched at local (20, 30) with the
                        // finger now at screen (500, 800), the offsets are (480, 770).
                        mUpdateViewListener.onUpdatePosition((int) (mCurrentPosition.x - mLastPosition.x),
                                (int) (mCurrentPosition.y - mLastPosition.y));
                    }
                }
                mActionMoveNumber++;
                break;
            case MotionEvent.ACTION_UP:

                if (mController != null) {
                    // Removing the pending runnable first means a release inside the 200 ms window
                    // never enables the dismiss view.
                    mHandler.removeCallbacks(mRunnable);
                    mController.enableDismissView(false);
                    if (mDismissEnabled) {
                        closeShortcut();
                        mDismissEnabled = false;
                    }
                }

                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * True shows the default button image, and false shows the warning image.
     */
    public void updateShortcutImage(boolean isEnable) {
        mShortcutButton.setImageResource(isEnable ? R.drawable.btn_native_login_default : R.drawable.btn_native_login_warn);
    }

    public void startLoadingAnimation() {
        mLottieView.setVisibility(View.VISIBLE);
        // Cancelling before loading the asset restarts the loop from its beginning if it was
        // already playing.
        mLottieView.cancelAnimation();
        mLottieView.setAnimation("scan_loop.json");
        // repeat forever
        mLottieView.setRepeatCount(-1);
        mLottieView.playAnimation();
    }

    public void stopLoadingAnimation() {
        // Hides the view and stops the loop; startLoadingAnimation can be called again afterwards.
        mLottieView.setVisibility(View.GONE);
        mLottieView.cancelAnimation();
    }



    /**
     * Cancels through the controller and records the close event; nothing happens when no
     * controller is set.
     */
    private void closeShortcut(){
        if (mController != null) {
            Log.info("[closeShortcut]");
            mController.cancel();
            UBMTracker.getInstance(mContext).recordActionEvent("CloseAppAssistant", UBMProperty.actionSource.APPEXTENSION, "");
        }
    }

    /**
     * Only single taps are handled here; onSingleTapConfirmed fires once the detector has ruled
     * out a double tap.
     */
    protected class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (mController != null) {
                Log.info("onSingleTapConfirmed");
                String eventStr = "";
                // Both branches end in showDefaultView. They differ in the auto-lock timer call,
                // whether syncData runs, and the event name recorded.
                if (!mController.isDefaultViewStart()) {
                    Log.debug("interacting...");
                    PendingEventHelper.getInstance().stopAutoLockTime();
                    syncData();
                    eventStr = AppExtensionController.isChrome() ? "ClickShowFloatingWindowByChrome" : "ClickShowFloatingWindowByApp";
                }else{
                    Log.debug("leave...");
                    PendingEventHelper.getInstance().resetAutoLockTime(mContext);
                    eventStr = AppExtensionController.isChrome() ? "ClickDismissFloatingWindowByChrome" : "ClickDismissFloatingWindowByApp";
                }

                // The event's detail is the current domain when in Chrome and the current package
                // name otherwise.
                UBMTracker.getInstance(mContext).recordActionEvent(eventStr, UBMProperty.actionSource.APPEXTENSION, AppExtensionController.isChrome() ? AppExtensionController.getCurrentDomain() : AppExtensionController.getCurrentPackageName(), false, AppExtensionController.isChrome());
                mController.showDefaultView();
            }
            return true;
        }
    }
}

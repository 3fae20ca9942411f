/*
 * Tracks whether the soft keyboard is up by comparing this frame's height with the display height
 * on every global layout pass. Both constructors register the layout listener through init, and
 * destroy removes it. The layout keeps the current status and the status before the last change.
 * Callers can detect a transition by comparing getCurrentStatus with getLastStatus, then call
 * syncStatus to acknowledge it.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionKeyboardDetectLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    static final Logger Log = LoggerFactory.getLogger(AppExtensionKeyboardDetectLayout.class);
    private WindowManager mWindowManager;
    /**
     * Both start as DISMISS; mLastStatus differs from mCurrentStatus only after a transition that
     * has not yet been synced.
     */
    private KeyboardStatus mCurrentStatus, mLastStatus;

    private Context mContext;

    public enum KeyboardStatus {SHOWN, DISMISS}

    public AppExtensionKeyboardDetectLayout(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AppExtensionKeyboardDetectLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void setUp() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mCurrentStatus = mLastStatus = KeyboardStatus.DISMISS;
    }

    public void init() {
        setUp();
        setUpEvent();
    }

    private void setUpEvent() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void destroy() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // The threshold is 70% of the display height. On a 2000-pixel display it is 1400, so a
        // frame height of 1200 counts as SHOWN and 1800 as DISMISS.
        int AVAILABLE_HEIGHT_DELTA = mWindowManager.getDefaultDisplay().getHeight() * 7 / 10;
        int currentDha = getHeight();

        if (currentDha < AVAILABLE_HEIGHT_DELTA) {
            // keyboard is shown
            if (mCurrentStatus != KeyboardStatus.SHOWN) {
                // The fields change only on a real transition, so repeated layout passes in the
                // same state keep mLastStatus as it was.
                mLastStatus = mCurrentStatus;
                mCurrentStatus = KeyboardStatus.SHOWN;
            }
        } else {
            // keyboard is dismiss
            if (mCurrentStatus != KeyboardStatus.DISMISS) {
                mLastStatus = mCurrentStatus;
                mCurrentStatus = KeyboardStatus.DISMISS;
            }
        }
    }

    public KeyboardStatus getCurrentStatus() {
        return mCurrentStatus;
    }

    public KeyboardStatus getLastStatus(){
        return mLastStatus;
    }

    /**
     * Sets both fields, which clears any pending transition.
     */
    public void setStatus(KeyboardStatus status) {
        mCurrentStatus = mLastStatus = status;
    }

    public void syncStatus() {
        mLastStatus = mCurrentStatus;
    }
}

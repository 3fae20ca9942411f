/*
 * Coordinator behavior for a floating action button. It hides the button when a vertical scroll
 * runs past the bottom of the content, and shows it again on an upward scroll or after a delay.
 * Only vertical nested scrolls are accepted. onNestedScroll picks show or hide from the consumed
 * and unconsumed distances, and each hide schedules a re-show ten seconds later through the shared
 * timer.
 */
package com.pelsavio.directpass.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingButtonScrollBehavior extends FloatingActionButton.Behavior {
    //Timer to show fab again after it has been hidden.
    private Timer mReShowTimer;

    /**
     * Only one pending re-show exists at a time; scheduling again cancels the earlier timer.
     * Example: sec 10 schedules the task after 10000 ms. The task runs on the timer's background
     * thread and posts the re-show to the button's main thread.
     */
    public void setReShowTimer(FloatingActionButton fab, int sec) {
        if (mReShowTimer != null) {
            mReShowTimer.cancel();
        }
        mReShowTimer = new Timer();
        mReShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fab.post(() -> {
                    if (!fab.isShown()) {
                        animateIn(fab);
                    }
                });
            }
        }, sec * 1000);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A negative dyConsumed means the content scrolled upward, which shows the button. With
        // nothing consumed, a positive dyUnconsumed is an overscroll past the bottom (hide and
        // schedule a re-show) and a negative one an overscroll past the top (show).
        if (dyConsumed < 0) {
            animateIn(child);
        } else if (dyConsumed == 0 && dyUnconsumed > 0) {
            animateOut(child);
            setReShowTimer(child, 10);
        } else if (dyConsumed == 0 && dyUnconsumed < 0) {
            animateIn(child);
        }
    }

    /**
     * CoordinatorLayout needs this constructor signature to create the behavior from a layout
     * attribute.
     */
    public FloatingButtonScrollBehavior(Context context, AttributeSet attr) {
        super(context, attr);
    }


    private void animateIn(FloatingActionButton button) {
        button.show();
    }

    private void animateOut(FloatingActionButton button) {
        button.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                // INVISIBLE keeps the button laid out, unlike GONE, so it can still receive the
                // nested scroll that shows it again; isShown is then false, which lets the timer
                // re-show it.
                fab.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child, final View directTargetChild, final View target, final int nestedScrollAxes) {
        // The axes must equal exactly the vertical axis, so a scroll that reports both axes is
        // rejected too.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}

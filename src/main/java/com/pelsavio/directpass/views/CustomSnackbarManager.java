/*
 * Keeps one shared manager in a static field. It owns a RelativeLayout container with bottom
 * gravity, where message views are stacked and which is attached to a target parent together with
 * an empty, indefinite Material Snackbar whose swipe behaviour is removed. getInstance rebuilds
 * the manager when a different parent is passed. show adds a view and drops earlier non-indefinite
 * ones. dismiss removes a single view and dismisses the Snackbar once the container is empty.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class CustomSnackbarManager {
    private static CustomSnackbarManager sCustomSnackbarManager;
    Snackbar mSnackBar;
    public ViewGroup mTargetParent;
    private Context mContext;
    private RelativeLayout mSnackbarContainer;

    public CustomSnackbarManager(ViewGroup targetParent) {
        mTargetParent = targetParent;
        mContext = mTargetParent.getContext();
        mSnackbarContainer = new RelativeLayout(mContext);
        mSnackbarContainer.setGravity(Gravity.BOTTOM);
    }

    /**
     * Runs once, just before the Snackbar view is first drawn, when its CoordinatorLayout params
     * exist. The listener removes itself first so it does not run on every frame, and clearing the
     * behavior removes swipe handling. Returning true lets that draw go ahead.
     */
    private void disableSwipeToDismiss(Snackbar snackbar) {
        final View snackbarView = snackbar.getView();
        snackbarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                snackbarView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (snackbarView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                    layoutParams.setBehavior(null);
                }

                return true;
            }
        });
    }

    /**
     * Returns the shared manager, but swaps it for a new one when targetParent differs by equals.
     * Before the swap, the old container is detached from the old parent and its Snackbar
     * dismissed, so views from the previous parent do not linger.
     */
    public static CustomSnackbarManager getInstance(ViewGroup targetParent) {
        if (sCustomSnackbarManager == null) {
            sCustomSnackbarManager = new CustomSnackbarManager(targetParent);
        } else {
            if (!sCustomSnackbarManager.mTargetParent.equals(targetParent)) {
                sCustomSnackbarManager.removeAllView(sCustomSnackbarManager.mTargetParent);
                sCustomSnackbarManager = new CustomSnackbarManager(targetParent);

            }
        }
        return sCustomSnackbarManager;
    }

    /**
     * Ids count from 1 by current child count, and every later view is bottom-aligned to the first
     * child. For example, an empty container gives id 1 and no rule; with one child, the next view
     * gets id 2 and aligns to child 0's bottom.
     */
    private View initViewParams(View view) {
        view.setId(mSnackbarContainer.getChildCount() + 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(mSnackbarContainer.getChildCount()>0)
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,mSnackbarContainer.getChildAt(0).getId());
        view.setLayoutParams(layoutParams);
        return view;

    }

    private void removeContainerParent(ViewGroup parent) {
        if (mSnackbarContainer.getParent() != null) {
            ((ViewGroup) mSnackbarContainer.getParent()).removeView(mSnackbarContainer);
        }
    }

    // Indefinite messages are kept unless removeAll is set
    private void removeContainerSubViews(boolean removeAll) {
        // Iterates from the end so that removing a child does not shift the indices still to be
        // visited. Each child needs a non-null tag, which CustomSnackbar sets to its duration
        // before calling show.
        for (int i = mSnackbarContainer.getChildCount() - 1; i >= 0; i--) {
            View containerView = mSnackbarContainer.getChildAt(i);
            if (!(removeAll) && TextUtils.equals(containerView.getTag().toString(), String.valueOf(CustomSnackbar.LENGTH_INDEFINITE)))
                continue;
            mSnackbarContainer.removeView(containerView);
        }
    }

    public static void setContainerVisible(int visible) {
        if (sCustomSnackbarManager != null)
            sCustomSnackbarManager.setVisibility(visible);
    }

    public void dismiss(View view) {
        mSnackbarContainer.removeView(view);
        // The backing Snackbar is dismissed only when the last message view leaves the container.
        if (mSnackbarContainer.getChildCount() == 0 && mSnackBar != null) {
            mSnackBar.dismiss();
            mSnackBar = null;
        }
    }

    public void removeAllView(ViewGroup parent) {
        if (parent != null)
            parent.removeView(mSnackbarContainer);
        mSnackbarContainer.removeAllViews();
        if (mSnackBar != null) {
            mSnackBar.dismiss();
            mSnackBar = null;
        }
    }

    public void show(View view) {
        show(null, view);
    }

    /**
     * Any previous Snackbar is always dismissed, even when the view is already attached. Otherwise
     * the container is detached, a fresh indefinite empty Snackbar is made on parent and the
     * container is appended to parent at full size. A null parent means mTargetParent.
     */
    public void show(ViewGroup parent, View view) {
        if (mSnackBar != null) {
            mSnackBar.dismiss();
            mSnackBar = null;
        }
        if (view.getParent() == null) {
            removeContainerSubViews(false);

            mSnackbarContainer.addView(initViewParams(view));
            parent = parent == null ? mTargetParent : parent;
            removeContainerParent(parent);

            if (mSnackBar == null) {
                mSnackBar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE);
                disableSwipeToDismiss(mSnackBar);
            }
            if (mSnackbarContainer.getParent() == null) {
                parent.addView(mSnackbarContainer, -1, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

        }
    }

    public int getMessageCount() {
        return mSnackbarContainer.getChildCount();
    }

    public View getParentView() {
        return mSnackbarContainer;
    }

    public void setVisibility(int visible) {
        mSnackbarContainer.setVisibility(visible);
    }
}

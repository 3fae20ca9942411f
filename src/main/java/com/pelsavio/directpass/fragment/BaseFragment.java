/*
 * Base class for the app's fragments that fixes the order of view setup. onCreate reads the
 * trial-expiry state and then calls init; onCreateView inflates the subclass layout, picks an
 * enter animation, finds the purchase-bar host, then runs setUpView, setContentDescription,
 * setUpEvent and setUpAdapter in that order and routes the hardware back key to onBackPressed. It
 * also offers helpers that share mActivity, mRootView, mProgressBar, mDialog and one reused Toast:
 * touch-blocking progress indicators, keyboard control, license gray-out of views and toasts.
 * mActivity is set in onAttach and cleared in onDetach, so helpers that go through runOnUiThread
 * do nothing while the fragment is detached.
 */
package com.pelsavio.directpass.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.event.BooleanEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.utils.KeypadUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.PurchaseBarForTrialLicense;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the listener of all four load*Animation calls; the callbacks are empty here so
 * subclasses can override them.
 */
public abstract class BaseFragment extends Fragment implements Animation.AnimationListener {
    static final Logger Log = LoggerFactory.getLogger(BaseFragment.class);
    protected Activity mActivity;
    protected ActionBar mActionBar;
    protected View mRootView;
    protected View mProgressBar;
    private Toast mToast;
    protected ProgressDialog mDialog;
    /**
     * Set to true only when the view is recreated from saved state; read through isAlreadyLoaded.
     */
    protected boolean mLoaded;
    /**
     * Read once in onCreate and not refreshed for the rest of the fragment's life.
     */
    protected boolean mIsTrialExpired;

    /**
     * Looked up from the inflated root, first by coordinator_layout and then by main_layout; stays
     * null if the layout has neither id.
     */
    protected CoordinatorLayout mPurchaseBarOwnerView; // for purchase bar

    /**
     * Cached bar, rebuilt whenever showPurchaseBarForTrialLicense gets a different owner than
     * mOwnerView.
     */
    private PurchaseBarForTrialLicense mPurchaseBarForTrialLicense;
    private ViewGroup mOwnerView;

    public abstract void init();

    /**
     * Must return the layout resource id; 0 makes onCreateView throw, and it is called twice
     * there, so it must return the same value each time.
     */
    public abstract int setUpLayout();

    public abstract void setUpView(View view);

    public abstract void setUpEvent();

    public abstract void setUpAdapter();

    /**
     * Only consulted when CustomFragmentManager does not report status 0; true plays the slide-in
     * animation.
     */
    public abstract boolean setUpEnterAnimation();

    public abstract boolean setUpExitAnimation();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init so that init can already branch on the trial state.
        mIsTrialExpired = AccountStatusHelper.isTrialExpired(getContext());
        init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass that returns 0 fails at the first view creation rather than inflating
        // nothing.
        if (setUpLayout() == 0) {
            throw new IllegalStateException("You must override setUpLayout method.");
        }

        // mLoaded only flips on a restore, so on a first creation it stays false.
        if (savedInstanceState != null) {
            if (!mLoaded) {
                mLoaded = true;
            }
        }

        mRootView = inflater.inflate(setUpLayout(), container, false);
        // Status 0 from CustomFragmentManager selects the fade animation; any other status plays
        // the slide only if the subclass opts in.
        if (CustomFragmentManager.getInstance(getFragmentManager()).getCurrentStatus() == 0) {
            loadSwitchTabEnterAnimation();
        } else if (setUpEnterAnimation()) {
            loadEnterAnimation();
        }

        // for purchase bar
        mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.coordinator_layout);
        // $ searches mRootView, so these lookups must come after the inflate; the cast throws
        // ClassCastException if an id belongs to a view that is not a CoordinatorLayout.
        if (mPurchaseBarOwnerView == null) {
            mPurchaseBarOwnerView = (CoordinatorLayout) $(R.id.main_layout);
        }

        // The subclass hooks run in this fixed order, so setUpEvent and setUpAdapter can rely on
        // views found in setUpView.
        setUpView(mRootView);
        setContentDescription();
        setUpEvent();
        setUpAdapter();
        // The root must hold focus for its OnKeyListener to receive key events; without this the
        // back key would never reach onBackPressed.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true from onBackPressed consumes the key; false lets the activity
                // handle it.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    //监听到返回按钮点击事件
                    return onBackPressed();
                }
                return false;
            }
        });

        configWindowCaptureCapability();
        return mRootView;
    }

    /**
     * Default passes the back key on; subclasses return true to keep it.
     */
    protected boolean onBackPressed() {

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("");
        // With mDialog null, later showProgressDialog and dismissProgressDialog runs find nothing
        // to act on and skip.
        mDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the choice in onCreateView, playing the fade or slide-out animation on
        // mRootView.
        if (CustomFragmentManager.getInstance(getFragmentManager()).getCurrentStatus() == 0) {
            loadSwitchTabExitAnimation();
        } else if (setUpExitAnimation()) {
            loadExitAnimation();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("");
        // After this, runOnUiThread drops its runnables and the hideKeyboard and showKeyboard
        // methods that check mActivity do nothing.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the touch block that showProgressBar may have set, so a resumed fragment never
        // starts untouchable.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Posts a BooleanEvent with code 5020 and value true on the default EventBus at each
        // resume; its meaning lies with the subscribers.
        EventBus.getDefault().post(new BooleanEvent(5020, true));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and lifts the touch block when leaving, so neither carries over to
        // the next screen.
        KeypadUtils.hideKeyboard(getActivity(),getActivity().getCurrentFocus());
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    protected boolean isAlreadyLoaded() {
        return mLoaded;
    }

    /**
     * Dims the view to the license-disabled alpha; editable views also lose focus and cursor so
     * they cannot take input.
     */
    public static void off(View view) {
        if (view != null) {
            view.setAlpha(CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);

            // For those views, we must disable the user inputs
            if (view instanceof CustomEditText || view instanceof EditText) {
                // setFocusable(false) stops the field from taking focus and input.
                view.setFocusable(false);
                ((EditText)view).setCursorVisible(false);
            }
        }
    }

    /**
     * Changes alpha only; unlike off, the view keeps accepting input.
     */
    public static void grayOut(View view) {
        if (view != null) {
            view.setAlpha(CommonUtils.LICENSE_DISABLED_UI_ALPHA_LEVEL);
        }
    }

    /**
     * Restores full alpha and, for editable views, sets them enabled.
     */
    public static void on(View view) {
        if (view != null) {
            view.setAlpha(1.0f);
            if (view instanceof CustomEditText || view instanceof EditText) {
                view.setEnabled(true);
            }
        }
    }

    /**
     * Hook run between setUpView and setUpEvent; empty by default.
     */
    public void setContentDescription() {

    }

    /**
     * Searches mRootView, so it only works after the inflate in onCreateView; returns null when
     * the id is not in the layout.
     */
    public final <E extends View> E $(int id) {
        try {
            return (E) mRootView.findViewById(id);
        } catch (ClassCastException ex) {
            Log.debug("Could\u00a0not\u00a0cast\u00a0View\u00a0to\u00a0concrete\u00a0class.", ex);
            throw (ex);
        }
    }

    /**
     * Same lookup but scoped to a given view, such as a list item.
     */
    public final <E extends View> E $(View convertView, int id) {
        try {
            return (E) convertView.findViewById(id);
        } catch (ClassCastException ex) {
            Log.debug("Could\u00a0not\u00a0cast\u00a0View\u00a0to\u00a0concrete\u00a0class.", ex);
            throw (ex);
        }
    }

    /**
     * Pops one back-stack entry when the fragment is not being removed and the stack has entries;
     * with a count of 0 the host activity is finished instead.
     */
    protected void popBackStack() {
        FragmentManager manager = getFragmentManager();
        if (!isRemoving() && manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Show progress bar and block touches on the window while it is visible.
     */
    protected void showProgressBar() {
        Log.debug("showProgressBar");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visibility check makes repeated calls harmless; FLAG_NOT_TOUCHABLE makes the
                // window ignore all touches until dismissProgressBar, onResume or onPause clears
                // it. mProgressBar must be assigned by the subclass.
                if (mProgressBar != null && !mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
            }
        });
    }

    protected void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mDialog is created by the subclass; nothing is shown if it was never set or was
                // cleared in onDestroy.
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });
    }

    protected void dismissProgressBar(int delay) {
        Log.debug("dismissProgressBar");
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressBar != null && mProgressBar.isShown()) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, delay);

        // The touch block is lifted at once, not after the delay: with delay 500 the window takes
        // touches while the bar is still visible for those 500 ms.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    /**
     * Hides the keyboard after delayTime ms; the Handler runs on the calling thread's Looper.
     */
    protected void postDelayToHideKeyboard(int delayTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, delayTime);
    }

    protected void hideKeyboard() {
        // Uses the focused view's window token, so nothing happens when no view has focus.
        if (mActivity != null && mActivity.getCurrentFocus() != null) {
            InputMethodManager inputMgrManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgrManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void hideKeyboard(CustomEditText editText) {
        // Re-reads the activity, which is null after detach, so the early return covers a detached
        // fragment.
        mActivity = getActivity();

        if (mActivity == null) {
            return;
        }

        InputMethodManager inputMgrManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgrManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        if (mActivity != null && mActivity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it hides a keyboard that is already
            // shown.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * All four animations run on mRootView with this fragment as listener.
     */
    public void loadEnterAnimation() {
        Animation enterAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_left_in);
        enterAnimation.setAnimationListener(this);
        mRootView.startAnimation(enterAnimation);
    }

    public void loadExitAnimation() {
        Animation exitAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_right_out);
        exitAnimation.setAnimationListener(this);
        mRootView.startAnimation(exitAnimation);
    }

    public void loadSwitchTabEnterAnimation() {
        Animation switchEnterAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_in);
        switchEnterAnimation.setAnimationListener(this);
        mRootView.startAnimation(switchEnterAnimation);
    }

    public void loadSwitchTabExitAnimation() {
        Animation switchExitAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.trans_fade_out);
        switchExitAnimation.setAnimationListener(this);
        mRootView.startAnimation(switchExitAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showToast(int resId) {
        // When resId <= 0 the call goes ahead even if detached; the try/catch absorbs what
        // getString throws for an unknown id or a detached fragment.
        if (isAdded() || resId <= 0) {
            try {
                showToast(getString(resId));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    protected void showToast(int resId, int duration) {
        if (isAdded() || resId <= 0) {
            try {
                showToast(getString(resId), duration);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    public void showPurchaseBarForTrialLicense(Activity activity, ViewGroup ownerViews, int bottomMargin) {
        // Owners are compared by reference, so passing another ViewGroup builds a new bar on it.
        if (mPurchaseBarForTrialLicense == null || mOwnerView != ownerViews) {
            mOwnerView = ownerViews;
            mPurchaseBarForTrialLicense = new PurchaseBarForTrialLicense(activity, ownerViews);
        }

        mPurchaseBarForTrialLicense.show(bottomMargin);
    }

    public void showPurchaseBarForTrialLicense(Activity activity, ViewGroup ownerViews) {
        if (mPurchaseBarForTrialLicense == null || mOwnerView != ownerViews) {
            mOwnerView = ownerViews;
            mPurchaseBarForTrialLicense = new PurchaseBarForTrialLicense(activity, ownerViews);
        }

        mPurchaseBarForTrialLicense.show();
    }

    /**
     * duration only applies when the Toast is first created; a reused Toast keeps the duration it
     * was made with and just gets new text.
     */
    protected void showToast(final String paramString, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (mToast == null) {
                        mToast = Toast.makeText(mActivity, paramString, duration);
                    } else {
                        mToast.setText(paramString);
                    }
                    mToast.show();
                }
            }
        });
    }

    /**
     * Unlike the two-argument version, this runs on the caller's thread, so it must be called from
     * the main thread.
     */
    protected void showToast(final String paramString) {
        if (!isAdded()) {
            // This Fragment is not currently attached to an Activity.
            // Will cause a crash down below if we are not attached so get out.
            return;
        }

        if (mToast == null) {
            mToast = Toast.makeText(mActivity, paramString, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(paramString);
        }
        mToast.show();
    }

    /**
     * Resolves the color through the fragment's Resources without a theme.
     */
    public int getColor(int colorResourceId) {
        return getResources().getColor(colorResourceId);
    }

    /**
     * Forwards the category and action to TCLogger together with the current activity.
     */
    protected void tc(String category, String actionString) {
        TCLogger.sendTCData(mActivity,category,actionString);
    }

    protected void configWindowCaptureCapability() {
        // Called at the end of onCreateView; whether the window may be captured comes from
        // EnvProperty.ENABLE_SCREEN_CAPTURE.
        DeviceUtils.setWindowCaptureCapability(this, EnvProperty.ENABLE_SCREEN_CAPTURE);
    }

    protected void runOnUiThread(Runnable runnable) {
        // While detached the runnable is silently dropped, not queued.
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    protected void dismissProgressDialog(final int delay) {
        // Hopping to the UI thread first means the Handler is created on the main Looper, so
        // unlike dismissProgressBar this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }, delay);
            }
        });
    }
}

/*
 * Provides the shared base for the app-extension screens, which are RelativeLayouts driven by an
 * AppExtensionController. The two-argument constructor allocates the touch-point holders and
 * starts a background HandlerThread with its Handler, then calls the subclass init(). Later,
 * setUp(listener) stores the listener, casts it to the controller, and calls setUpView and then
 * setUpEvent. syncData posts a sync job with purpose 8003 onto the background handler.
 * onPwMJobsEvent, delivered by EventBus, handles results for that purpose by updating the
 * app-extension master-PIN flags and telling the controller which view to show.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelsavio.directpass.RetrofitTask.PwMJobsExecutor;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.extension.AppExtensionController;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.listener.OnUpdateViewListener;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppExtensionBaseRelativeLayout extends RelativeLayout {
    static final Logger Log = LoggerFactory.getLogger(AppExtensionBaseRelativeLayout.class);

    public static final boolean DEBUG = false;

    protected int mCurrentState = 0;
    protected Context mContext;
    /**
     * Allocated only by the two-argument constructor; the one-argument constructor leaves these
     * null.
     */
    protected PointF mLastPosition, mCurrentPosition;
    protected int mActionMoveNumber;
    protected OnUpdateViewListener mUpdateViewListener;
    protected Toast mToast;

    protected HandlerThread mThread;
    protected Handler mHandler;
    /**
     * Volatile because it is written on the background handler thread and read by syncData on the
     * caller's thread; while true, syncData posts nothing.
     */
    protected volatile boolean mSynced = false;

    protected AppExtensionController mController;
    /**
     * Static, so the count is shared by every instance of every subclass; resetMPErrorCount is the
     * only place shown that writes it.
     */
    protected static int mMPErrorCount;

    /**
     * Unlike the two-argument constructor, this one leaves mContext, the PointF fields, the thread
     * and the handler unset and does not call init().
     */
    public AppExtensionBaseRelativeLayout(Context context) {
        super(context);
    }

    public abstract void setUpAdapter();

    public abstract void init();

    public abstract void setUpEvent();

    public abstract void setUpView();

    /**
     * E is inferred from the assignment target, so a caller writes TextView t = $(R.id.x) without
     * an explicit cast; an id not found in this layout gives null.
     */
    public final <E extends View> E $(int id) {
        try {
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            /* Rethrow so that a wrong view type is discovered early. */
            Log.debug("Could\u00a0not\u00a0cast\u00a0View\u00a0to\u00a0concrete\u00a0class.", ex);
            throw ex;
        }
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus runs this off the main thread, so the controller calls
     * below are made from a non-UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPwMJobsEvent(PwMJobsEvent event) {
        Log.info("[onPwMJobsEvent] " + event.what + ", " + event.purpose);
        // Only events whose purpose matches the 8003 passed to syncNow in updateSyncData are acted
        // on; all others are just logged.
        if (event.purpose == 8003) {
            switch (event.what) {
                case 5500:
                    Log.info("[onPwMJobsEvent] SYNC_DATA_SUCC");
                    // After what the log calls SYNC_DATA_SUCC, both master-PIN flags are cleared,
                    // and an expired view that is showing is replaced by the default view.
                    AppExtensionHelper.setAppExtensionMasterPinChanged(mContext, false);
                    AppExtensionHelper.setAppExtensionNoMasterPin(mContext, false);
                    if (mController != null && mController.isExpiredViewStart()) {
                        Log.info("[onPwMJobsEvent] SYNC_DATA_SUCC - expired view existed");
                        mController.showDefaultView();
                    }
                    break;
                case 5501:
                    Log.error("[onPwMJobsEvent] SYNC_DATA_FAIL: " + event.errorCode + ", " + event.description);
                    // Each listed code sets at most one flag and cancels toward a different view:
                    // 94010002 marks no master PIN and calls cancel(), 49010002 marks the PIN
                    // changed and goes to the master password view, and 94050003 only goes to the
                    // expire view. Any other code is only logged.
                    switch (event.errorCode) {
                        case 94010002:
                            AppExtensionHelper.setAppExtensionNoMasterPin(mContext, true);
                            if (mController != null) {
                                mController.cancel();
                            }
                            break;
                        case 49010002:
                            AppExtensionHelper.setAppExtensionMasterPinChanged(mContext, true);
                            if (mController != null) {
                                mController.cancelToMasterPasswordView();
                            }
                            break;
                        case 94050003:
                            if (mController != null) {
                                mController.cancelToExpireView();
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Finds a component View inside a parent view and returns it cast as T.
     * <p>
     * Example Usage:
     * TextView name = $(parentView, R.id.listitem_name);
     *
     * @param parent The parent view to search under.
     * @param id     The resource id of the View to search for within the parent view.
     * @param <T>    The concrete type of the View to search for.
     * @return The instance of class T that is being searched for otherwise an Exception is Thrown.
     */
    public final <T extends View> T $(View parent, int id) {
        try {
            // Same unchecked lookup as $(int), but searched under the given parent, which must be
            // non-null.
            return (T) parent.findViewById(id);
        } catch (ClassCastException ex) {
            /* Rethrow so that a wrong view type is discovered early. */
            Log.debug("Could\u00a0not\u00a0cast\u00a0View\u00a0to\u00a0concrete\u00a0class.", ex);
            throw ex;
        }
    }

    /**
     * Both overloads clear USER_LOCK. This one also stores the given PIN through
     * AccountStatusHelper, while the no-argument one reads the stored PIN back into EnvProperty.
     */
    protected void resetToUnLock(String masterPin) {
        EnvProperty.USER_LOCK = false;
        EnvProperty.MASTER_PIN = masterPin;
        AccountStatusHelper.setMasterPin(mContext, masterPin);
    }

    protected void resetToUnLock() {
        EnvProperty.USER_LOCK = false;
        EnvProperty.MASTER_PIN = AccountStatusHelper.getMasterPin(mContext);
    }

    /**
     * The thread and handler exist before init() runs, so a subclass's init can use or replace
     * them. Because init() runs during this constructor, subclass field initializers have not yet
     * run at that point.
     */
    public AppExtensionBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCurrentPosition = new PointF();
        mLastPosition = new PointF();
        mThread = new HandlerThread("App-Extension-Thread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());

        init();
    }

    /**
     * Must be called after construction. The listener must also be an AppExtensionController, or
     * the cast throws ClassCastException. setUpView runs before setUpEvent, so events can rely on
     * bound views.
     */
    public void setUp(OnUpdateViewListener listener) {
        // set data
        mUpdateViewListener = listener;
        mController = (AppExtensionController) mUpdateViewListener;
        setUpView();
        setUpEvent();
    }

    public static void resetMPErrorCount() {
        mMPErrorCount = 0;
    }

    /**
     * Cancelling the previous toast shows the new message at once instead of queuing it behind the
     * old one.
     */
    protected void showToast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    protected void syncData() {
        // Skipped in local mode. The runnable resets mSynced only after updateSyncData returns;
        // that also happens when the sync throws, because the exception is caught inside.
        if (!mSynced && !AccountStatusHelper.isLocalMode(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateSyncData();
                    mSynced = false;
                }
            });
        }
    }

    protected void updateSyncData() {
        try {
            Log.info("[updateSyncData]");
            mSynced = true;
            PwMJobsExecutor.getInstance().syncNow(mContext, 8003);
        } catch (Exception e) {
            // The exception is swallowed so that the handler thread keeps running and mSynced is
            // still reset by the posted runnable.
            e.printStackTrace();
        }
    }
}

/*
 * Exposes an AIDL binder through which one client registers a callback, which is wrapped in a
 * CommonBrowserEventController subscribed to the default EventBus. Later syncNow calls reach that
 * controller through the mCommonBrowserEventController field, which is shared by the binder
 * methods and onUnbind. Unbinding or calling unregisterEventController drops the subscription and
 * clears the field. The session and auto-lock calls need no registration and go straight to
 * helpers with the application context.
 */
package com.pelsavio.directpass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.pelsavio.directpass.event.controller.CommonBrowserEventController;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.utils.ICommonAidlCallback;
import com.pelsavio.directpass.utils.ICommonAidlInterface;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonAidlService extends Service {
    static final Logger Log = LoggerFactory.getLogger(CommonAidlService.class);
    /**
     * Null until registerEventController runs, and set back to null by unregisterEventController
     * and onUnbind.
     */
    private CommonBrowserEventController mCommonBrowserEventController;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.info("");
        // Every bind gets the same stub instance, which already exists because field initializers
        // run at construction.
        return mBinder;
    }
    private final ICommonAidlInterface.Stub mBinder = new ICommonAidlInterface.Stub() {

        @Override
        public void registerEventController(ICommonAidlCallback callback) throws RemoteException {
            // Replaces any earlier controller without unregistering it, so a second registration
            // leaves the first still registered with EventBus.getDefault().
            mCommonBrowserEventController = new CommonBrowserEventController(getApplicationContext(), callback);
            EventBus.getDefault().register(mCommonBrowserEventController);
        }

        @Override
        public void syncNow() throws RemoteException {
            // With no registered controller, syncNow does nothing instead of throwing.
            if(mCommonBrowserEventController != null) {
                mCommonBrowserEventController.syncNow();
            }
        }

        @Override
        public void unregisterEventController() throws RemoteException {
            EventBus.getDefault().unregister(mCommonBrowserEventController);
            // Clearing the field makes later syncNow calls no-ops and lets onUnbind skip its
            // unregister.
            mCommonBrowserEventController = null;
        }

        @Override
        public String getCISession(boolean clearCISession) throws RemoteException {
            // The clearCISession flag is passed unchanged to the helper, which decides whether the
            // stored session is cleared.
            return AccountStatusHelper.getCISession(getApplicationContext(), clearCISession);
        }

        @Override
        public void resetAutoLockTime() throws RemoteException {
            PendingEventHelper.getInstance().resetAutoLockTime(getApplicationContext());
        }

        @Override
        public void stopAutoLockTime() throws RemoteException {
            PendingEventHelper.getInstance().stopAutoLockTime();
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        Log.info("");
        // Guard keeps a null controller from being passed to unregister() when the client never registered
        // or already unregistered.
        if(mCommonBrowserEventController != null){
            EventBus.getDefault().unregister(mCommonBrowserEventController);
            mCommonBrowserEventController = null;
        }
        // The default Service.onUnbind returns false, so onRebind is not called when a client
        // binds again.
        return super.onUnbind(intent);
    }
}

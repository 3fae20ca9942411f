/*
 * Fetches the user's account data from the portal or the tower API, sending the session as
 * "ci_session=<value>". The event pair depends on the backend: portal uses 1152 and 1153, tower
 * uses 1150 and 1151. The blocking execute passes the reply to ResponseUtils with the pin-change
 * flag, while the async path hands that flag to RetrofitCallback. Both paths then start vault and
 * password syncs. cancel stops the call only after it has started and while it is still live.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class UserDataTask {
    static final Logger Log = LoggerFactory.getLogger(UserDataTask.class);

    private Context mContext;

    private RetrofitBaseApi mBaseAPI;

    private Call<UserDataResponse> call;

    private Boolean mPortalCall;

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    private boolean mShouldCheckPinChanged;

    public UserDataTask(Context context, boolean bPortal, String ci_session) {
        mContext = null;
        mBaseAPI = null;
        call = null;
        mPortalCall = false;

        // The short constructor is the same as passing false for the pin-change check.
        init(context, bPortal, ci_session, false);
    }

    public UserDataTask(Context context, boolean bPortal, String ci_session, boolean shouldCheckPinChanged) {
        mContext = null;
        mBaseAPI = null;
        call = null;
        mPortalCall = false;

        init(context, bPortal, ci_session, shouldCheckPinChanged);
    }

    /**
     * Shared setup for both constructors; it fixes the context, flag, backend, event codes and the
     * single call.
     */
    private void init(Context context, boolean bPortal, String ci_session, boolean shouldCheckPinChanged) {
        mContext = context;
        mShouldCheckPinChanged = shouldCheckPinChanged;

        if (bPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1152;
            mDatumFAILEvent = 1153;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1150;
            mDatumFAILEvent = 1151;
        }

        call = mBaseAPI.userdata("ci_session=" + ci_session);
    }

    /**
     * Does nothing when the call has not started yet or is already cancelled, so it is idempotent.
     */
    public void cancel() {
        Log.debug("isExecuted: " + call.isExecuted() + ", isCanceled: " + call.isCanceled());
        if(call != null &&  call.isExecuted() && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Blocks the caller; the reply is handled before the syncs start, so they run after any
     * account state it updates.
     */
    public UserDataResponse execute() throws IOException {
        UserDataResponse response = (UserDataResponse)call.execute().body();

        ResponseUtils.handleUserDataResponse(mContext, response, mShouldCheckPinChanged);
        VaultHelper.getInstance(mContext).doSyncVaults();
        PasswordHelper.getInstance(mContext).doSyncPasswords();

        return response;
    }

    public void executeAsync() {
        // The pin-change flag goes to the shared callback base, which receives the response before
        // this override does.
        call.enqueue(new RetrofitCallback<UserDataResponse>(mContext, mShouldCheckPinChanged) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // mPortalCall is forwarded as set in the constructors; init does not change it.
                RetrofitHttpEvent result = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortalCall);
                EventBus.getDefault().post(result);
            }

            public void onResponse(Response<UserDataResponse> response) {
                super.onResponse(response);

                // A missing body is reported as code "-1", and no syncs are started in that case.
                if (response==null || response.body()==null) {
                    RetrofitHttpEvent result = new RetrofitHttpEvent(mDatumFAILEvent, null, "-1", "Invalid Response<UserDataResponse>");
                    EventBus.getDefault().post(result);
                    return;
                }

                UserDataResponse response2 = response.body();
                String userDataResponseReturnCode = response2.getReturncode();

                RetrofitHttpEvent result;
                if (userDataResponseReturnCode.equals("0")) {
                    // The success event carries only the data part of the reply.
                    result = new RetrofitHttpEvent(mDatumSUCCEvent, response2.getData());
                } else {
                    result = new RetrofitHttpEvent(mDatumFAILEvent, null, userDataResponseReturnCode, response2.getData().getDescription());
                }

                EventBus.getDefault().post(result);

                // The syncs start after the event is posted, and they run for both success and
                // failure return codes.
                VaultHelper.getInstance(mContext).doSyncVaults();
                PasswordHelper.getInstance(mContext).doSyncPasswords();
            }
        });
    }
}

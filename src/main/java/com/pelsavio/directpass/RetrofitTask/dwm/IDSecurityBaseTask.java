/*
 * Base class for the identity-security tasks. executeAsync makes sure a JWT is available and then
 * hands control to onExecute, which subclasses override to send their own request. When DWMHelper
 * reports that the token needs refreshing, the task first authenticates against the portal API,
 * locally or in the cloud depending on account mode. It stores the returned token and only then
 * calls onExecute. Refresh failures are posted with mDatumFAILEvent, which subclasses set to their
 * own failure id.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.model.dwm.AuthenticateResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class IDSecurityBaseTask {

    final static Logger Log = LoggerFactory.getLogger(IDSecurityBaseTask.class);
    /**
     * Public and not final, so the limit checked by retryGetToken can be changed for every task at
     * runtime.
     */
    public static int MAX_RETRY_TIMES = 3;
    public static String CONTENT_TYPE = "application/json";

    protected Context mContext;
    protected int mDatumSUCCEvent;
    protected int mDatumFAILEvent;
    protected String mAPI;

    protected RetrofitBaseApi mBaseAPI = null;
    protected Call call = null;
    /**
     * Counts retryGetToken calls for this instance only.
     */
    private int mRetryTimes = 0;

    public IDSecurityBaseTask(Context context){
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
    }

    public void executeAsync() {

        // Without a context the task returns without posting any event, so listeners receive no
        // result at all.
        if (mContext == null) {
            return;
        }

        Log.debug("execute " + mAPI);

        if (DWMHelper.getInstance().isNeedRefreshJWT(mContext) == false) {
            Log.info("The Access Token is not expired.");
            onExecute();
        } else {
            Log.info("Get new Access Token...");
            // Local mode uses authenticateLocal; otherwise the cloud call passes the configured CI
            // session as a "ci_session=" string.
            call = AccountStatusHelper.isLocalMode(mContext) ?
                    mBaseAPI.authenticateLocal() :
                    mBaseAPI.authenticateCloud("ci_session=" + EnvProperty.CI_SESSION);
            call.enqueue(new RetrofitCallback<AuthenticateResponse>(mContext){
                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                    RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t,mDatumFAILEvent,true);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onResponse(Response<AuthenticateResponse> response) {
                    super.onResponse(response);
                    // A missing response or body is reported as failure code "-1".
                    if (response == null || response.body() == null) {
                        RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null, "-1", "Null Response<AuthenticateResponse>");
                        EventBus.getDefault().post(event);
                        return;
                    }
                    AuthenticateResponse authResponse = response.body();
                    String returncode = authResponse.getReturncode();
                    // TextUtils.equals accepts a null returncode, which then counts as a failure;
                    // only "0" stores the token and continues to onExecute.
                    if (TextUtils.equals(returncode,"0")){
                        DWMHelper.getInstance().setJWTToken(mContext,authResponse.getToken());
                        onExecute();
                    }else{
                        RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode,authResponse.getData().getDescription());
                        EventBus.getDefault().post(event);
                    }
                }
            });
        }

    }

    protected void onExecute() {
        Log.debug(mAPI);
    }

    /**
     * Reruns executeAsync, including the token check, up to MAX_RETRY_TIMES times. With the limit
     * at 3, the first three calls return true and the fourth returns false without doing anything.
     */
    protected boolean retryGetToken() {
        if (mRetryTimes >= MAX_RETRY_TIMES) {
            Log.info("Retry limit exceeded.");
            return false;
        }
        ++mRetryTimes;
        Log.info("retryGetToken... "+mRetryTimes);
        executeAsync();
        return true;
    }
}

/*
 * Base for tasks that call the Omega server. The constructor builds the Retrofit API and a request
 * ID once per instance, so the token request and the call that follows share that ID. executeAsync
 * first fetches an access token using the app secret payload tied to that ID, stores it in
 * OmegaServerHelper, and then calls onExecute, which subclasses override to send their own
 * request. Any token error or failure skips onExecute and posts a single failure event with a
 * fixed code and the configured path.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.omega.OmegaClient;
import com.pelsavio.directpass.client.omega.OmegaRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.OmegaServerHelper;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class OmegaBaseTask {

    static final Logger Log = LoggerFactory.getLogger(OmegaBaseTask.class);

    protected Context mContext;
    protected RetrofitBaseApi mBaseAPI = null;
    protected String mRequestID;
    /**
     * Subclasses fill this through setUpAPI; here it is used only for logging and the failure
     * event.
     */
    protected String mAPI;

    //DATUM
    protected int mDatumSUCCEvent;
    protected int mDatumFAILEvent;

    /**
     * Subclasses assign this in onExecute when they enqueue their request.
     */
    protected Call call = null;

    public OmegaBaseTask(Context context) {
        mContext = context;

        mBaseAPI = new OmegaRetrofit().getBaseAPI();
        mRequestID = OmegaServerHelper.getInstance().createOmegaRequestID();
    }

    protected void setUpAPI(String api){
        mAPI = api;
    }

    public void executeAsync() {
        Log.debug("execute " + mAPI);

        // This callback alone decides whether the real request is ever made, because nothing else
        // in this class calls onExecute.
        OmegaClient.getInstance().getAccessToken(mContext, BaseClient.METHOD.POST.name(), OmegaServerHelper.getInstance().getAppSecretKeyPayload(mRequestID) , new ResponseCallback() {
            @Override
            public void onSuccessResponse(String method, Object response, String message) {
                Log.debug("message: " + message + ", method: " + method);

                // set accessToken to OmegaServerHelper
                OmegaServerHelper.getInstance().setAccessToken((AccessTokenResponse) response);

                onExecute();
            }

            @Override
            public void onErrorResponse(String method, Object volleyError, String message) {
                Log.error(method + " , " + volleyError + " , " + message);
                // Error and fail responses are handled the same way: one failure event, no retry.
                sendFailEvent(volleyError, message);
            }

            @Override
            public void onFailResponse(String method, Object volleyError, String message) {
                Log.error(method + " , " + volleyError + " , " + message);
                sendFailEvent(volleyError, message);
            }
        });
    }

    protected void sendFailEvent(Object o, String message) {
        Log.debug(mAPI);
        // Token failures always use code 1381 whatever the task, and they pass mAPI so subscribers
        // can tell which path failed. For example, a QueryCredentialTask reports its path
        // including the client_token query.
        RetrofitHttpEvent event = RetrofitHttpEvent.BaseOnFailureOmegaEvent(o, 1381, mAPI);
        EventBus.getDefault().post(event);
    }

    /**
     * This hook runs only after a token was obtained, and the overrides call super first, so each
     * request's path is logged before it is sent.
     */
    protected void onExecute() {
        Log.debug(mAPI);
    }
}

/*
 * Sends an active-user report to a fixed portal feedback URL and discards the result. The
 * constructor builds the Retrofit call and executeAsync sends it. Unlike the other tasks, nothing
 * is posted to EventBus, so no subscriber learns the outcome. A failure is only logged after the
 * base callback has handled it.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.model.ActiveUserPayload;
import com.pelsavio.directpass.properties.EnvProperty;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class ActiveUserTask {

    static final org.slf4j.Logger Log = LoggerFactory.getLogger(ActiveUserTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call call = null;

    /**
     * The ci_session argument is accepted, but only the payload and the resolved URL go into the
     * request.
     */
    public ActiveUserTask(Context context, String ci_session, ActiveUserPayload payload) {

        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        // The request is built here and sent only by executeAsync; a Retrofit Call can be enqueued
        // once, so a second executeAsync on the same task throws IllegalStateException.
        call = mBaseAPI.activeUser(EnvProperty.url("https://feedback.service.example/pum"), payload);
    }

    public void executeAsync() {

        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);
                Log.error("Active user task failure, " + t.getMessage());
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {

                // Only the base callback's handling runs here; the response body is not read or
                // posted.
                super.onResponse(response);
            }
        });
    }

}

/*
 * Looks up a pattern for a domain name through an API client supplied by the caller. execute does
 * this as a blocking call. executeAsync does it in the background and posts to the default
 * EventBus: 1490 with the response, or 1491 on transport failure. Both use the single Call built
 * in the constructor, so only one of them can run per instance.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.GetPatternByDomainResponseBean;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetPatternByDomainTask {
    final static Logger Log = LoggerFactory.getLogger(GetPatternByDomainTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<GetPatternByDomainResponseBean> call = null;
    private Context mContext;

    public GetPatternByDomainTask(Context context, RetrofitBaseApi baseApi, String session, String domainName) {
        mContext = context;
        mBaseAPI = baseApi;
        call = mBaseAPI.getPatternByDomain("ci_session=" + session, domainName);
    }

    /**
     * Runs on the calling thread. It returns null when the response has no body, and network
     * errors surface as IOException.
     */
    public GetPatternByDomainResponseBean execute() throws IOException {
        return call.execute().body();
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<GetPatternByDomainResponseBean>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1491, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<GetPatternByDomainResponseBean> response) {
                super.onResponse(response);
                GetPatternByDomainResponseBean responseBean = response.body();
                // The body is posted under 1490 without any return-code check, so it is null for
                // an empty or non-2xx response and subscribers must handle that.
                RetrofitHttpEvent event = new RetrofitHttpEvent(1490, responseBean);
                EventBus.getDefault().post(event);
            }

        });
    }
}

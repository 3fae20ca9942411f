/*
 * Asks the server to create a master password for local mode and posts the result on the default
 * EventBus. The caller supplies the Retrofit API instead of the task choosing a backend, and the
 * fixed codes 1110 and 1111 mark success and failure. The constructor builds the call, and
 * executeAsync enqueues it once.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.MPResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class LocalmodeCreateMasterPasswordTask {
    static final Logger Log = LoggerFactory.getLogger(LocalmodeCreateMasterPasswordTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI;
    private Call<MPResponse> callCreateMP = null;


    /**
     * baseAPI is used right away to build the call, so it must be non-null when the task is
     * constructed.
     */
    public LocalmodeCreateMasterPasswordTask(Context context, RetrofitBaseApi baseAPI, String ciSession) {
        mContext = context;
        mBaseAPI = baseAPI;

        callCreateMP = mBaseAPI.localmodeCreateMasterpassword("ci_session="+ciSession);
    }


    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());


        callCreateMP.enqueue(new RetrofitCallback<MPResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                // The portal flag is always false here, whichever API the caller injected.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1111, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<MPResponse> response) {
                super.onResponse(response);

                MPResponse MPRes = response.body();

                // A null body, as on an HTTP error, is reported to listeners as a failure.
                if (MPRes == null) {
                    // A missing body is reported with the HTTP status code as returncode and the
                    // status message as description.
                    EventBus.getDefault().post(new RetrofitHttpEvent(1111, null, String.valueOf(response.code()), response.message()));
                    return;
                }
                String returncode = MPRes.getReturncode();

                RetrofitHttpEvent event = null;

                if (returncode.equals("0")) {
                    event = new RetrofitHttpEvent(1110, MPRes.getData());
                }
                else {
                    // On a nonzero returncode, the description comes from the response data, so
                    // this branch reads data even when the request failed.
                    event = new RetrofitHttpEvent(1111, null, returncode, MPRes.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }

}

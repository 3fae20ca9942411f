/*
 * Fetches local-mode settings through a caller-supplied API and posts the result on the default
 * EventBus. A "0" returncode posts 1100 with the settings data as payload. Any other returncode
 * posts 1101 with the returncode and the description from the data, and transport errors also post
 * 1101.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class LocalmodeSettingsTask {
    static final Logger Log = LoggerFactory.getLogger(LocalmodeSettingsTask.class);

    private Context     mContext;
    private RetrofitBaseApi mBaseAPI;

    private Call<SettingsResponse>      call = null;

    public LocalmodeSettingsTask(Context context, RetrofitBaseApi baseApi, String ciSession) {
        mContext = context;
        mBaseAPI = baseApi;

        // The session goes out as "ci_session=" followed by the caller's value, and the call is
        // built here so executeAsync only enqueues it.
        call = mBaseAPI.localmodeSettings("ci_session="+ciSession);
    }


    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                // The portal flag is always false for this task.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1101, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);

                SettingsResponse SetRes = response.body();

                String returncode = SetRes.getReturncode();

                RetrofitHttpEvent event = null;

                // Only the exact string "0" counts as success; a code such as "1" selects the 1101
                // branch.
                if (returncode.equals("0")) {
                    event = new RetrofitHttpEvent(1100, SetRes.getData());
                }
                else {
                    event = new RetrofitHttpEvent(1101, null, returncode, SetRes.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }

}

/*
 * Requests the portal's forced settings for a session and posts a RetrofitHttpEvent on the default
 * EventBus: 1224 on success, 1225 otherwise. executeAsync enqueues the Call built in the
 * constructor. A transport error, an empty body, a non-"0" return code and data flagged as expired
 * all produce 1225. Only in the expired case does the fail event also carry the settings data.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetCloudSettingsForceTask {
    final static Logger Log = LoggerFactory.getLogger(GetCloudSettingsForceTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SettingsResponse> call = null;
    private Context mContext;

    public GetCloudSettingsForceTask(Context context, String session) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        call = mBaseAPI.settingsForce("ci_session=" + session);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                        t, 1225, true);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                SettingsResponse settingsResponse = response.body();

                RetrofitHttpEvent event;
                // With no parsed body, the HTTP status code and message become the error code and
                // text. For example, a 500 reply posts 1225 with "500".
                if (settingsResponse == null) {
                    event = new RetrofitHttpEvent(
                            1225,
                            null,
                            String.valueOf(response.code()),
                            response.message());
                    EventBus.getDefault().post(event);
                    return;
                }
                String returnCode = settingsResponse.getReturncode();
                if (returnCode.equals("0")) {
                    // A "0" reply whose data is flagged expired is still posted under the fail
                    // code 1225, but with the data attached. Non-expired data is posted under
                    // 1224.
                    if(settingsResponse.getData().isIs_expired()){
                        event = new RetrofitHttpEvent(
                                1225,
                                settingsResponse.getData());
                    }
                    else {
                        event = new RetrofitHttpEvent(
                                1224,
                                settingsResponse.getData());
                    }
                } else {
                    // The message is read from getData().getDescription(), so an error reply must
                    // still include a data object.
                    event = new RetrofitHttpEvent(
                            1225,
                            null,
                            returnCode,
                            settingsResponse.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }

        });
    }
}

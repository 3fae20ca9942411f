/*
 * Requests settings from the portal or tower backend, chosen by a flag, and offers a blocking path
 * and an asynchronous path over one Call. execute hands the body, possibly null, to
 * ResponseUtils.processSettingsResponse and returns it without posting anything. executeAsync
 * posts either a success event with the settings data or a fail event with the return code and
 * description. The success and fail ids are fixed per backend in the constructor.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class SettingsForceTask {
    static final Logger Log = LoggerFactory.getLogger(SettingsForceTask.class);
    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SettingsResponse> call = null;
    /**
     * 1222/1223 for portal, 1220/1221 for tower.
     */
    private int mDatumSUCCEvent, mDatumFAILEvent;
    private Boolean mPortal;

    /**
     * portal is a Boolean unboxed at the if, so null throws NullPointerException; acId is sent
     * with the "ci_session=" prefix.
     */
    public SettingsForceTask(Context context, Boolean portal, String acId) {
        mContext = context;
        mPortal = portal;
        
        if (portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1222;
            mDatumFAILEvent = 1223;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1220;
            mDatumFAILEvent = 1221;
        }

        call = mBaseAPI.settingsForce("ci_session=" + acId);
    }

    /**
     * Blocking, so it must run off the main thread, and afterwards the Call cannot be enqueued.
     * The HTTP status is not checked, so an error status passes a null body on as is.
     */
    public SettingsResponse execute() throws IOException {
        Response<SettingsResponse> response = call.execute();
        SettingsResponse body = response.body();
        ResponseUtils.processSettingsResponse(mContext, body);
        return body;
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" +  mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent eventOnFailure = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(eventOnFailure);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {
                super.onResponse(response);

                SettingsResponse restResponse = response.body();
                // A null body posts the failure event, as SettingsTask also checks for null.
                if (restResponse == null) {
                    // The HTTP status code and reason phrase become the event's code and message,
                    // for example "500" with its phrase.
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), response.message()));
                    return;
                }
                String returncode = restResponse.getReturncode();
                RetrofitHttpEvent event;

                // Only the exact string "0" is success; any other code posts the fail event.
                if(returncode.equals("0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent,
                            restResponse.getData());
                } else {
                    // The message comes from the data's description, so this branch expects the
                    // server to send data along with an error code.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, restResponse.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}

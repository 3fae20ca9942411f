/*
 * Sends passcard last-used information, already serialised as a JSON string, to the portal or the
 * tower API. Retrofit decodes the reply into an UpdatePasscardLastUsedResponse, and the callback
 * turns it into a success or failure event. The backend picks the event pair: portal uses 1472 and
 * 1473, tower uses 1470 and 1471. Unlike the other tasks, the session value is passed on without a
 * "ci_session=" prefix.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.UpdatePasscardLastUsedResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class UpdatePasscardLastUsedTask {
    static final Logger Log = LoggerFactory.getLogger(UpdatePasscardLastUsedTask.class);

    private RetrofitBaseApi mBaseAPI;

    private Call<UpdatePasscardLastUsedResponse> call;

    private Boolean mPortal;

    private Context mContext;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public UpdatePasscardLastUsedTask(Context context, boolean bPortal, String ci_session, String passcard_last_used_info_json) {
        mContext = context;
        mBaseAPI = null;
        call = null;
        mPortal = false;

        // The event codes are fixed per instance, so listeners can tell portal replies from tower
        // replies.
        mPortal = bPortal;
        if (bPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1472;
            mDatumFAILEvent = 1473;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1470;
            mDatumFAILEvent = 1471;
        }

        // The session string goes to the API unchanged; callers must supply whatever form this
        // endpoint expects.
        call = mBaseAPI.updatePasscardLastUsed(ci_session, passcard_last_used_info_json);
    }

    /**
     * Only an asynchronous path exists; each instance sends its call once and posts exactly one
     * event.
     */
    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());


        call.enqueue(new RetrofitCallback<UpdatePasscardLastUsedResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // mPortal goes into the failure event so it records the backend that failed.
                RetrofitHttpEvent result = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(result);
            }

            public void onResponse(Response<UpdatePasscardLastUsedResponse> response) {
                super.onResponse(response);

                // An empty or unparsable response is reported as a failure event.
                UpdatePasscardLastUsedResponse response2 = response.body();
                if (response2 == null) {
                    // For example, a 500 reply with no decodable body posts the failure code with
                    // returnCode "500" and the HTTP status message.
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), response.message()));
                    return;
                }
                String updatePasscardLastUsedResponseReturnCode = response2.getReturncode();

                RetrofitHttpEvent result;
                // Success is the string "0"; any other code is reported together with the
                // description from the reply's data.
                if (updatePasscardLastUsedResponseReturnCode.equals("0")) {
                    result = new RetrofitHttpEvent(mDatumSUCCEvent, response2.getData());
                } else {
                    result = new RetrofitHttpEvent(mDatumFAILEvent, null, updatePasscardLastUsedResponseReturnCode, response2.getData().getDescription());
                }

                EventBus.getDefault().post(result);
            }
        });
    }
}

/*
 * Requests an email PIN code from the portal API for a session and payload, and reports the
 * outcome as an event on the default EventBus. The constructor prepares the Retrofit call and
 * executeAsync enqueues it. The callback maps the typed GetPinCodeResponse to success ID 1540 or
 * failure ID 1541, and a failure event carries the return code and any description.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.dwm.GetCommonEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.GetPinCodeResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetCommonEmailPinCodeTask {
    static final Logger Log = LoggerFactory.getLogger(com.pelsavio.directpass.RetrofitTask.dwm.GetCommonEmailPinCodeTask.class);
    /**
     * Fixed in the constructor. The success event carries no payload, so its ID alone tells
     * subscribers the return code was "0".
     */
    private final int succEvent;
    private final int failEvent;
    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call call = null;


    /**
     * Nothing is sent here; the payload goes to getCommonEmailPinCode together with the session id
     * prefixed by "ci_session=".
     */
    public GetCommonEmailPinCodeTask(Context context, String sessionId, GetCommonEmailPinCodePayload getCommonEmailPinCodePayload) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        call = mBaseAPI.getCommonEmailPinCode("ci_session=" + sessionId, getCommonEmailPinCodePayload);
        succEvent = 1540;
        failEvent = 1541;
    }

    /**
     * The prepared call can be enqueued only once; a second call on the same instance makes
     * Retrofit throw IllegalStateException.
     */
    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<GetPinCodeResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                Log.debug("onFailure");

                // Builds the failure event from the Throwable through RetrofitHttpEvent's helper,
                // using this task's fail ID.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<GetPinCodeResponse> response) {
                super.onResponse(response);

                GetPinCodeResponse getPinCodeResponse = response.body();
                // A null body, for example on an HTTP error status, posts the failure event
                // with the HTTP status as its code, so listeners still get a result for that case.
                if(getPinCodeResponse == null){
                    EventBus.getDefault().post(new RetrofitHttpEvent(failEvent, null, String.valueOf(response.code()), response.message()));
                    return;
                }
                String retCode = getPinCodeResponse.getReturncode();
                Log.debug("GetCommonEmailPinCodeTask() Pin code error-code: " + retCode);
                RetrofitHttpEvent event;

                // TextUtils.equals treats null as unequal to "0", so a missing return code takes
                // the failure branch instead of throwing.
                if (TextUtils.equals(retCode, "0")) {
                    event = new RetrofitHttpEvent(succEvent, null);
                } else {
                    // getData() may be null here, in which case the description is passed as null.
                    String description = getPinCodeResponse.getData() == null ? null : getPinCodeResponse.getData().getDescription();
                    event = new RetrofitHttpEvent(failEvent, null, retCode, description);
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}

/*
 * Requests an email PIN code from the portal API and reports the outcome as a RetrofitHttpEvent on
 * the default EventBus. The constructor builds the Retrofit call from the ci_session cookie and
 * the payload. executeAsync enqueues that call, and subscribers tell results apart by the success
 * event 1542 or the failure event 1543. A return code of "0" is a success. Any other code is
 * logged through the inherited printErrorAndShowsDialog and posted as a failure that carries the
 * code.
 */
package com.pelsavio.directpass.RetrofitTask.dwm;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.dwm.GetAccountEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.GetPinCodeResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetAccountEmailPinCodeTask extends GetAccountPinCodeTask
{
    static final Logger Log = LoggerFactory.getLogger(GetAccountEmailPinCodeTask.class);

    private RetrofitBaseApi mBaseAPI = null;
    private Context mContext = null;
    /**
     * Built once in the constructor; a Retrofit call can be enqueued only once, so each task
     * instance can run executeAsync a single time.
     */
    private Call		call = null;
    private final int	succEvent;
    private final int   failEvent;


    public GetAccountEmailPinCodeTask(Context context, String ci_session, GetAccountEmailPinCodePayload payload)
    {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        // The session id is sent in cookie form, e.g. "ci_session=abc" for a value of abc.
        call = mBaseAPI.getAccountEmailPinCode("ci_session=" + ci_session, payload);
        succEvent = 1542;
        failEvent = 1543;

    }

    public void executeAsync()
    {
        call.enqueue(new RetrofitCallback<GetPinCodeResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                Log.debug("onFailure");
                // Transport errors become a failure event built by BestOnFailureRetrofitEvent with
                // failEvent as its id.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, failEvent, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<GetPinCodeResponse> response) {
                super.onResponse(response);
                GetPinCodeResponse getObj = response.body();
                // An empty body posts the failure event with the HTTP status as its code.
                if (null == getObj) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(failEvent, null, String.valueOf(response.code()), response.message()));
                    return;
                }
                   RetrofitHttpEvent event;
                String ret = getObj.getReturncode();
                Log.debug("GetAccountEmailPinCodeTask() Pin code return code: " + ret);
                // TextUtils.equals is null-safe, so a missing return code counts as an error
                // rather than throwing.
                if (TextUtils.equals(ret, "0"))
                {
                    Log.info("GetAccountEmailPinCodeTask: SUCCESS");
                    event = new RetrofitHttpEvent(succEvent, null);
                }
                else {
                    Log.info("GetAccountEmailPinCodeTask: ERROR");
                    // Called only for its logging; the returned dialog flag is not used here.
                    printErrorAndShowsDialog(getObj.getReturncode());
                    // A missing data object passes the description as null.
                    event = new RetrofitHttpEvent(failEvent, null, ret,
                                                  getObj.getData() == null ? null : getObj.getData().getDescription());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}

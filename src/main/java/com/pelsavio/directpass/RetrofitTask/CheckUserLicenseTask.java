/*
 * Fetches the user's portal settings as a license check, using btoken as the ci_session cookie
 * value. executeAsync posts event 1214 with the response data when the return code is "0".
 * Otherwise it posts 1215, either from a network failure or a non-"0" code. The task always
 * targets the portal API.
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

public class CheckUserLicenseTask {

    static final org.slf4j.Logger Log = LoggerFactory.getLogger(CheckUserLicenseTask.class);

    private Context mContext;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    private RetrofitBaseApi mBaseAPI = null;
    private Call<SettingsResponse> call = null;

    public CheckUserLicenseTask(Context context, String btoken) {

        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        mDatumSUCCEvent = 1214;
        mDatumFAILEvent = 1215;

        // The cookie header value is built here; for example, btoken "abc" becomes
        // "ci_session=abc".
        call = mBaseAPI.settings("ci_session=" + btoken);
    }

    public void executeAsync() {

        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<SettingsResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);
                // Boolean.TRUE marks the failure as coming from the portal, since this task has no
                // tower variant.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent,
                                                                                       Boolean.TRUE);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SettingsResponse> response) {

                // Unlike onFailure and the other tasks, this method does not call super.onResponse
                // before reading the body.
                SettingsResponse res = response.body();

                RetrofitHttpEvent event;
                String Returncode = res.getReturncode();

                // Only "0" is success. Any other code posts 1215 with the code and the description
                // from the response data.
                if (Returncode.equals("0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, res.getData());
                }
                else {
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, Returncode, res.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }
}

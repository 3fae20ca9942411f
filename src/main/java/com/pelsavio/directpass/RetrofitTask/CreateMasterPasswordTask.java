/*
 * Creates the master password through the portal or tower API and posts RetrofitHttpEvent success
 * or fail ids on EventBus. The constructor picks the API and id pair from is_portal, wraps the
 * password as a plain-text request body and builds the call. executeAsync sends it. On return code
 * "0", the local-mode trial check runs before the success event is posted.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.MPResponse;

import org.greenrobot.eventbus.EventBus;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class CreateMasterPasswordTask {
    static final org.slf4j.Logger Log = LoggerFactory.getLogger(CreateMasterPasswordTask.class);

    private Context mContext;
    private Boolean mPortal;

    private RetrofitBaseApi mBaseAPI = null;
    private Call<MPResponse> callCreateMP = null;
    private int mDatumSUCCEvent, mDatumFAILEvent;

    public CreateMasterPasswordTask(Context context, Boolean is_portal, String ci_session,
                                    String masterpassword) {
        mContext = context;
        mPortal = is_portal;

        // A null is_portal throws on unboxing. Portal uses 1132/1133 and tower uses 1130/1131.
        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1132;
            mDatumFAILEvent = 1133;
        }
        else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();

            mDatumSUCCEvent = 1130;
            mDatumFAILEvent = 1131;
        }

        // The password is sent as a raw text/plain body. With no charset in the media type, OkHttp
        // encodes the string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), masterpassword);
        // The session is sent as a cookie-style value, for example ci_session "abc" becomes
        // "ci_session=abc".
        callCreateMP = mBaseAPI.createmasterpassword("ci_session=" + ci_session, body);
    }

    public void executeAsync() {

        Log.debug("mBaseAPI.getClass():" + mBaseAPI.toString());

        callCreateMP.enqueue(new RetrofitCallback<MPResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent,
                                                                                       mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<MPResponse> response) {

                super.onResponse(response);

                MPResponse res = response.body();

                // A missing body posts the fail id with an empty return code and the description
                // "res null".
                if (res == null) {
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumFAILEvent, null, "", "res null");
                    EventBus.getDefault().post(event);
                    return;
                }

                RetrofitHttpEvent event;
                String Returncode = res.getReturncode();

                // Only the exact string "0" is success.
                if (Returncode.equals("0")) {

                    // Runs synchronously on the callback thread before the success event is
                    // posted.
                    AccountStatusHelper.checkLocalModeTrialValidity(mContext);

                    event = new RetrofitHttpEvent(mDatumSUCCEvent, res.getData());
                }
                else {
                    // Other codes post the fail id with the code and the description from the
                    // response data.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, Returncode, res.getData().getDescription());
                }

                EventBus.getDefault().post(event);

            }
        });
    }

}

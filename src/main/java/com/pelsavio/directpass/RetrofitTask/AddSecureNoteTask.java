/*
 * Adds a secure note through either the portal or the tower API and reports the outcome as a
 * RetrofitHttpEvent on EventBus. The constructor picks the API and the success and fail event ids
 * from is_portal and builds the call. executeAsync then sends it once. Network failures, null
 * bodies and non-"0" return codes all post the fail id. Return code "0" posts the success id with
 * the response data.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.AddSecureNotePayload;
import com.pelsavio.directpass.model.SecureNoteResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class AddSecureNoteTask {
    static final org.slf4j.Logger Log = LoggerFactory.getLogger(AddSecureNoteTask.class);

    private Context mContext;
    private Boolean mPortal;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SecureNoteResponse> call = null;

    public AddSecureNoteTask(Context context, Boolean is_portal, String ci_session, AddSecureNotePayload payload) {
        mContext = context;
        mPortal = is_portal;

        // Unboxing the Boolean means a null is_portal throws NullPointerException. Portal uses ids
        // 1252/1253 and tower uses 1250/1251, so subscribers can tell which backend answered.
        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1252;
            mDatumFAILEvent = 1253;
        }
        else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1250;
            mDatumFAILEvent = 1251;
        }

        // ci_session is passed to the API method as it stands, without the "ci_session=" prefix
        // that some other tasks add.
        call = mBaseAPI.addsecurenote(ci_session, payload);
    }

    public void executeAsync() {

        // Results reach subscribers only through the event posted via EventBus, never through a return
        // value.
        call.enqueue(new RetrofitCallback<SecureNoteResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);

                // The portal flag goes with the fail id so the event helper can build a failure
                // event that fits the backend.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent,
                                                                                       mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SecureNoteResponse> response) {

                super.onResponse(response);

                // A null body, such as from an HTTP error status, goes to the fail event.
                SecureNoteResponse res = response.body();

                if (res == null) {
                    EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(
                            new Exception("HTTP " + response.code()), mDatumFAILEvent, mPortal));
                    return;
                }

                RetrofitHttpEvent event;

                String Returncode = res.getReturncode();

                // TextUtils.equals compares exactly, so only the string "0" means success; "00" or
                // " 0" post the fail event.
                if (TextUtils.equals(Returncode, "0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, res.getData());
                }
                else {
                    // Any other code, for example "1", posts the fail id with that code and the
                    // description taken from the response data.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, Returncode, res.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }
        });
    }
}

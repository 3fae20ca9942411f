/*
 * Sends an edited secure note to the portal or the tower backend and posts the outcome as a
 * RetrofitHttpEvent on the default EventBus. The constructor chooses the backend and its success
 * and failure event codes from use_portal, then builds the call with the note id and new contents.
 * executeAsync enqueues it. A parsed response with returncode "0" posts success with the returned
 * data. A non-"0" code, a missing body or a transport error posts the failure code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SecureNoteResponse;
import com.pelsavio.directpass.model.UserDataResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class EditSecureNoteTask {

    static final Logger Log = LoggerFactory.getLogger(AddSecureNoteTask.class);

    /**
     * 1272 for the portal, 1270 for the tower. The paired failure code is one higher.
     */
    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext;

    /**
     * Copied into failure events built from a throwable so they carry the backend choice.
     */
    private Boolean mPortal;


    private RetrofitBaseApi mBaseAPI = null;

    private Call<SecureNoteResponse> call = null;

    public EditSecureNoteTask(Context context, Boolean use_portal, String cookie, String secure_note_id, UserDataResponse.DataBean.SecurenoteBean secureNote) {
        mContext = context;
        mPortal = use_portal;
        if(use_portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1272;
            mDatumFAILEvent = 1273;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1270;
            mDatumFAILEvent = 1271;
        }
        // secure_note_id selects the note to update and secureNote carries its new fields. The
        // cookie is used exactly as given.
        call = mBaseAPI.editsecurenote(cookie, secure_note_id, secureNote);
    }

    public void executeAsync() {
        call.enqueue(
                new RetrofitCallback<SecureNoteResponse>(
                        mContext
                ) {
                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        // Transport and conversion errors map to the failure code through the
                        // shared failure-event builder.
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<SecureNoteResponse> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;

                        // body() is null for a non-2xx response, which is reported as a failure.
                        SecureNoteResponse secureNoteResponse = response.body();
                        if (secureNoteResponse == null) {
                            // The status code stands in as the return code and the HTTP message as
                            // the description. For example, a 500 posts code "500".
                            EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), response.message()));
                            return;
                        }
                        String return_code = secureNoteResponse.getReturncode();

                        // Only the exact string "0" is success. Any other code, such as "1", is
                        // treated as a refusal.
                        if (return_code.equals("0")) {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, secureNoteResponse.getData());
                        } else {
                            // The server's own description is forwarded so the listener can
                            // explain the refusal.
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, return_code, secureNoteResponse.getData().getDescription());
                        }
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }
                }
        );
    }
}

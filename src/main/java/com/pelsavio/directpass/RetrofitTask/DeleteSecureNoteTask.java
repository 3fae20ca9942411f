/*
 * Deletes a secure note by id on either the portal or the tower backend, and reports the result as
 * a RetrofitHttpEvent on the default EventBus. The constructor picks the backend from use_portal,
 * fixes that backend's success and failure event codes, and builds the call. executeAsync then
 * enqueues it. Success requires a parsed FootPrintResponse whose returncode is "0". Any other
 * return code, a missing body or a transport failure posts the failure code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.FootPrintResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class DeleteSecureNoteTask {

    static final Logger Log = LoggerFactory.getLogger(DeleteSecureNoteTask.class);

    /**
     * Posted on success: 1262 for the portal, 1260 for the tower. The matching failure code is one
     * higher in both cases.
     */
    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext;

    /**
     * Passed into failure events so they record which backend the request went to.
     */
    private Boolean mPortal;

    private RetrofitBaseApi mBaseAPI = null;

    private Call<FootPrintResponse> call = null;

    public DeleteSecureNoteTask(Context context, Boolean use_portal, String cookie, String fileId) {
        mContext = context;
        mPortal = use_portal;
        if(use_portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1262;
            mDatumFAILEvent = 1263;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1260;
            mDatumFAILEvent = 1261;
        }
        // The cookie is sent exactly as given, with no "ci_session=" prefix added, so the caller
        // must supply the full cookie string.
        call = mBaseAPI.deletesecurenote(cookie, fileId);
    }

    public void executeAsync() {
        call.enqueue(
                new RetrofitCallback<FootPrintResponse>(
                        mContext
                ) {
                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        // Network or conversion errors become a failure event built from the
                        // throwable.
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<FootPrintResponse> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;

                        // body() is null for a non-2xx response or an empty body, and a fail
                        // event is then posted.
                        FootPrintResponse footPrintResponse = response.body();
                        if (footPrintResponse == null) {
                            // The HTTP status becomes the return code and the status message
                            // becomes the description. For example, a 404 posts code "404".
                            EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), response.message()));
                            return;
                        }
                        String return_code = footPrintResponse.getReturncode();

                        // Only the exact string "0" counts as success. "00" or "1" go to the
                        // failure branch.
                        if (return_code.equals("0")) {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, footPrintResponse.getData());
                        } else {
                            // The server's description from the response data is forwarded, so
                            // listeners can show why the delete was refused.
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, return_code, footPrintResponse.getData().getDescription());
                        }
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }
                }
        );
    }
}

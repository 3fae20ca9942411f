/*
 * Fetches master password data from the portal or the tower backend. The constructor picks the
 * backend and its event codes: 1142 and 1143 for the portal, 1140 and 1141 for the tower. It then
 * builds the call with the session prefixed as "ci_session=". execute runs the call on the current
 * thread, hands the body to ResponseUtils.handleMPResponse and returns it, while executeAsync
 * posts events instead. Both methods share one Call, so an instance runs only one request.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.MPResponse;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class MasterPasswordTask {
    static final Logger Log = LoggerFactory.getLogger(MasterPasswordTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<MPResponse> call = null;
    /**
     * The false default is always replaced by the constructor argument.
     */
    private Boolean mPortal = false;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;


    public MasterPasswordTask(Context context, boolean isPortal, String ciSession) {
        mContext = context;
        mPortal = isPortal;

        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1142;
            mDatumFAILEvent = 1143;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1140;
            mDatumFAILEvent = 1141;
        }

        call = mBaseAPI.masterpassword("ci_session="+ciSession);
    }

    public MPResponse execute() throws IOException {
        // body() is null for a non-success status, and that null is handed to handleMPResponse and
        // returned as is.
        MPResponse MPRes = call.execute().body();

        ResponseUtils.handleMPResponse(mContext, MPRes);

        return MPRes;
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<MPResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                // Transport failures post the failure code for the chosen backend, together with
                // that backend's portal flag.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }


            @Override
            public void onResponse(Response<MPResponse> response) {
                super.onResponse(response);

                MPResponse MPRes = response.body();

                // A null body posts the fail event with the HTTP status.
                if (MPRes == null) {
                    // With no body, the HTTP status code and the status message stand in for
                    // returncode and description.
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null,
                            String.valueOf(response.code()), response.message()));
                    return;
                }
                String returncode = MPRes.getReturncode();

                RetrofitHttpEvent event = null;

                if (returncode.equals("0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, MPRes.getData());
                }
                else {
                    // On a nonzero returncode, the description is read from the response data, so
                    // this branch uses data even on failure.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, MPRes.getData().getDescription());
                }

                EventBus.getDefault().post(event);
            }

        });

    }

}

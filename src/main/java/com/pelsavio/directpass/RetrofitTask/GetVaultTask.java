/*
 * Fetches a named vault from either the portal or the tower backend and reports the result on the
 * default EventBus. The constructor picks the backend and a pair of success and failure event
 * codes from the portal flag, then builds the Retrofit call. executeAsync enqueues that call, and
 * its callback turns a transport failure, a missing body, a nonzero returncode or a "0" returncode
 * into one RetrofitHttpEvent. A Retrofit Call can be enqueued only once, so each instance serves a
 * single request.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.VaultResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetVaultTask {
    static final Logger Log = LoggerFactory.getLogger(GetVaultTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<VaultResponse> call = null;
    private Boolean mPortal;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;


    /**
     * portal is unboxed by the if below, so a null Boolean throws NullPointerException. ciSession
     * is passed to getVault as given, with no "ci_session=" prefix added here.
     */
    public GetVaultTask(Context context, Boolean portal , String ciSession, String vaultName) {
        mContext = context;
        mPortal = portal;

        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1362;
            mDatumFAILEvent = 1363;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1360;
            mDatumFAILEvent = 1361;
        }
        call = mBaseAPI.getVault(ciSession, vaultName);
    }

    public void executeAsync() {
        call.enqueue(new RetrofitCallback<VaultResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                // The same portal flag that chose the backend goes into the failure event along
                // with the failure code picked for that backend.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<VaultResponse> response) {
                super.onResponse(response);
                VaultResponse VaultRes = response.body();
                // If the body is null, a failure event is posted so a listener waiting on this
                // task still hears back.
                if (VaultRes == null) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, null, ""));
                    return;
                }

                String returncode = VaultRes.getReturncode();
                RetrofitHttpEvent event = null;

                // TextUtils.equals returns false for a null returncode instead of throwing, so a
                // response with no returncode takes the failure branch.
                if (TextUtils.equals(returncode, "0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, VaultRes.getData());
                }
                else {
                    // The failure event carries the server's returncode and an empty description,
                    // with no payload.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, "");
                }
                EventBus.getDefault().post(event);
            }
        });
    }

}

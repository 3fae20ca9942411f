/*
 * Fetches the vault list from either the portal or the tower API and reports the outcome as a
 * RetrofitHttpEvent on the default EventBus. The constructor picks the API client and a pair of
 * success and fail event codes from isPortal, then builds a single Call. executeAsync enqueues
 * that Call. In the callback, transport errors, an empty body and a non-"0" return code post the
 * fail code, and a "0" return code posts the success code with the response data.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.VaultListResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetAllVaultTask {
    final static Logger Log = LoggerFactory.getLogger(GetAllVaultTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<VaultListResponse> call = null;
    private Context mContext;
    /**
     * Passed to BestOnFailureRetrofitEvent together with the fail code when the request itself
     * fails.
     */
    private Boolean mPortal;

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public GetAllVaultTask(Context context, Boolean isPortal, String session)
    {
        mContext = context;
        mPortal = isPortal;
        // isPortal is a Boolean, so unboxing it here throws NullPointerException if null is
        // passed. Portal uses 1352/1353 and tower uses 1350/1351.
        if(isPortal)
        {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1352;
            mDatumFAILEvent = 1353;
        }
        else
        {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1350;
            mDatumFAILEvent = 1351;
        }
        // The session is passed as given, without the "ci_session=" prefix that the portal-only
        // tasks in this package add.
        call = mBaseAPI.getVault(session);
    }

    public void executeAsync()
    {
        // The Call is built once in the constructor, and a Retrofit Call can be enqueued only
        // once, so each request needs a new task instance.
        call.enqueue(new RetrofitCallback<VaultListResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<VaultListResponse> response) {
                super.onResponse(response);
                VaultListResponse vaultListResponse = response.body();
                // A missing body posts the fail event with the HTTP status.
                if (vaultListResponse == null) {
                    EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null,
                            String.valueOf(response.code()), response.message()));
                    return;
                }

                RetrofitHttpEvent event;
                String returnCode = vaultListResponse.getReturncode();
                // TextUtils.equals treats a null return code as unequal to "0", so such a body
                // takes the fail branch instead of throwing. For example, returncode "5" posts the
                // fail code with "5" as the code and an empty message.
                if (TextUtils.equals(returnCode, "0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, vaultListResponse.getData());
                } else {
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returnCode, "");
                }

                EventBus.getDefault().post(event);
            }
        });
    }

}

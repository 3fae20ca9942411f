/*
 * Adds a vault entry through the portal or tower API and reports the outcome as a
 * RetrofitHttpEvent on EventBus. The constructor chooses the API and the event id pair from
 * is_portal, then builds the call. executeAsync sends the call and turns the callback into one
 * posted event. Success needs a return code of exactly "0".
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.model.VaultResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class AddVaultTask {

    static final org.slf4j.Logger Log = LoggerFactory.getLogger(AddVaultTask.class);

    private Context mContext;
    private Boolean mPortal;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<VaultResponse> call = null;

    public AddVaultTask(Context context, Boolean is_portal, String ci_session, VaultPayload payload) {
        mContext = context;
        mPortal = is_portal;

        // A null is_portal throws on unboxing. Portal maps to 1322/1323 and tower to 1320/1321.
        if (mPortal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1322;
            mDatumFAILEvent = 1323;
        }
        else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1320;
            mDatumFAILEvent = 1321;
        }

        call = mBaseAPI.addVault(ci_session, payload);
    }

    public void executeAsync() {

        call.enqueue(new RetrofitCallback<VaultResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {

                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent,
                                                                                       mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<VaultResponse> response) {

                super.onResponse(response);

                // A null body leaves the return code null, which goes to the fail event.
                VaultResponse res = response.body();

                RetrofitHttpEvent event;

                String Returncode = res != null ? res.getReturncode() : null;

                // res cannot be null here, because a null res leaves Returncode null, and
                // TextUtils.equals(null, "0") is false.
                if (TextUtils.equals(Returncode, "0")) {
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, res.getData());
                }
                else {
                    // The fail event carries the return code, or null when the body was missing,
                    // and an empty description.
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, Returncode, "");
                }

                EventBus.getDefault().post(event);
            }
        });
    }

}

/*
 * Deletes a vault on the portal or the tower backend and posts the result as a RetrofitHttpEvent
 * on the default EventBus. The constructor selects the backend and its pair of event codes from
 * use_portal and builds the call. executeAsync enqueues that call. A returncode of "0" posts the
 * success code with the response data. Anything else, including a missing body, posts the failure
 * code with the return code and an empty description.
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

public class DeleteVaultTask {

    static final Logger Log = LoggerFactory.getLogger(DeleteVaultTask.class);

    /**
     * 1342 when the portal is used, 1340 for the tower. The failure code is one higher.
     */
    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext;

    /**
     * Forwarded to failure events built from a throwable, to mark which backend failed.
     */
    private Boolean mPortal;

    private RetrofitBaseApi mBaseAPI = null;

    private Call<VaultResponse> call = null;

    public DeleteVaultTask(Context context, Boolean use_portal, String cookie, String fileId) {
        mContext = context;
        mPortal = use_portal;
        if(use_portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1342;
            mDatumFAILEvent = 1343;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1340;
            mDatumFAILEvent = 1341;
        }
        // The id is sent with the cookie exactly as the caller formed it. No prefix is added here.
        call = mBaseAPI.deleteVault(cookie, fileId);
    }

    public void executeAsync() {
        call.enqueue(
                new RetrofitCallback<VaultResponse>(
                        mContext
                ) {
                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<VaultResponse> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;

                        // body() is null for a non-2xx response, which leaves the return code null.
                        VaultResponse vaultResponse = response.body();
                        String return_code = vaultResponse != null ? vaultResponse.getReturncode() : null;

                        // TextUtils.equals accepts null, so a missing body or returncode falls to
                        // the failure branch instead of throwing. vaultResponse is therefore
                        // non-null whenever this test passes.
                        if (TextUtils.equals(return_code, "0")) {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, vaultResponse.getData());
                        } else {
                            // No description is forwarded. Listeners get only the code, which is
                            // null when there was no body.
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, return_code, "");
                        }
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }
                }
        );
    }
}

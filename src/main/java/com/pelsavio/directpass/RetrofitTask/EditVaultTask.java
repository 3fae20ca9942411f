/*
 * Updates a vault on the portal or the tower backend and posts the result as a RetrofitHttpEvent
 * on the default EventBus. The constructor picks the backend and its event codes from use_portal
 * and builds the call from the vault id and the new vault data. executeAsync enqueues it. A
 * returncode of "0" posts success with the response data. Anything else, including a missing body,
 * posts the failure code with an empty description.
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

public class EditVaultTask {

    static final Logger Log = LoggerFactory.getLogger(EditVaultTask.class);

    /**
     * 1332 for the portal, 1330 for the tower. The failure code is one higher.
     */
    private int mDatumSUCCEvent;

    private int mDatumFAILEvent;

    private Context mContext;

    private Boolean mPortal;

    private RetrofitBaseApi mBaseAPI = null;

    private Call<VaultResponse> call = null;

    public EditVaultTask(Context context, Boolean use_portal, String cookie, String vaultId, VaultResponse.DataBean dataBean) {
        mContext = context;
        mPortal = use_portal;
        if(use_portal) {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1332;
            mDatumFAILEvent = 1333;
        } else {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1330;
            mDatumFAILEvent = 1331;
        }
        // vaultId addresses the vault and dataBean carries its new contents. The cookie is used
        // exactly as given.
        call = mBaseAPI.editVault(cookie, vaultId, dataBean);
    }

    public void executeAsync() {
        call.enqueue(
                new RetrofitCallback<VaultResponse>(
                        mContext
                ) {
                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        // Network and conversion errors become failure events built from the
                        // throwable.
                        RetrofitHttpEvent retrofitHttpEvent =
                                RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }

                    @Override
                    public void onResponse(Response<VaultResponse> response) {
                        super.onResponse(response);
                        RetrofitHttpEvent retrofitHttpEvent;

                        // body() is null for a non-2xx response, so the return code is left null.
                        VaultResponse vaultResponse = response.body();
                        String return_code = vaultResponse == null ? null : vaultResponse.getReturncode();

                        // The null-tolerant comparison sends a missing body to the failure branch.
                        // vaultResponse is non-null whenever this succeeds.
                        if (TextUtils.equals(return_code, "0")) {
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumSUCCEvent, vaultResponse.getData());
                        } else {
                            // Only the return code is reported, null when no body arrived, and the
                            // description is left empty.
                            retrofitHttpEvent = new RetrofitHttpEvent(mDatumFAILEvent, null, return_code, "");
                        }
                        EventBus.getDefault().post(retrofitHttpEvent);
                    }
                }
        );
    }
}

/*
 * Fetches tower information through an API client supplied by the caller, either as a blocking
 * call via execute or in the background via executeAsync. On a "0" return code, the background
 * path first stores the form-filling v2 flag from the machine settings through
 * AccountStatusHelper, then posts 1200 with the response. Every other outcome posts 1201. Both
 * paths share the Call built in the constructor.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.TowerInfoResponseBean;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetTowerInfoTask {
    final static Logger Log = LoggerFactory.getLogger(GetTowerInfoTask.class);

    private RetrofitBaseApi mBaseAPI = null;
    private Call<TowerInfoResponseBean> call = null;
    private Context mContext;

    public GetTowerInfoTask(Context context, RetrofitBaseApi baseApi) {
        mContext = context;
        mBaseAPI = baseApi;
        call = mBaseAPI.getTowerInfo();
    }

    /**
     * Blocks the calling thread and returns null when there is no body. Unlike executeAsync, it
     * neither applies the form-filling setting nor posts an event.
     */
    public TowerInfoResponseBean execute() throws IOException {
        return call.execute().body();
    }

    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());
        call.enqueue(new RetrofitCallback<TowerInfoResponseBean>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent
                        .BestOnFailureRetrofitEvent(t, 1201, false);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<TowerInfoResponseBean> response) {
                super.onResponse(response);
                TowerInfoResponseBean towerInfoResponse = response.body();

                RetrofitHttpEvent event;
                // A missing body leaves the code at "res_null", so the equals check below does not
                // dereference a null body. Such a response posts 1201 with "res_null" as the code.
                String returnCode = "res_null";
                if(towerInfoResponse != null)
                    returnCode = towerInfoResponse.getReturncode();

                if (returnCode.equals("0")){

                    // The setting is saved before the event is posted, so subscribers handling
                    // 1200 already see the updated mode. A "0" reply must include machine
                    // settings.
                    AccountStatusHelper.setFormFillingMode(mContext,
                            towerInfoResponse.getMachineSettings().isEnable_formfilling_v2());

                    event = new RetrofitHttpEvent(1200, towerInfoResponse);
                } else {
                    event = new RetrofitHttpEvent(1201, null, returnCode, "");
                }
                EventBus.getDefault().post(event);
            }

        });
    }
}

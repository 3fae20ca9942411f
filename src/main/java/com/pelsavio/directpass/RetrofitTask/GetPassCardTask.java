/*
 * Fetches pass card data from either the portal or the tower API and posts the result as a
 * RetrofitHttpEvent on the default EventBus. The constructor picks the client and a success/fail
 * event code pair from isPortal, and builds one Call. executeAsync enqueues that Call. The
 * callback posts the success code with the data only when the return code is "0"; every other
 * outcome posts the fail code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.PasscardResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetPassCardTask {
    final static Logger Log = LoggerFactory.getLogger(GetPassCardTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<PasscardResponse> call = null;
    private Context mContext;
    private Boolean mPortal;

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public GetPassCardTask(Context context, Boolean isPortal, String session)
    {
        mContext = context;
        mPortal = isPortal;
        // Unboxing the Boolean throws NullPointerException if null is passed. Portal uses
        // 1292/1293 and tower uses 1290/1291.
        if(isPortal)
        {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1292;
            mDatumFAILEvent = 1293;
        }
        else
        {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1290;
            mDatumFAILEvent = 1291;
        }
        // One Call per instance; Retrofit lets it be enqueued only once.
        call = mBaseAPI.passcard(session);
    }

    public void executeAsync()
    {
        call.enqueue(new RetrofitCallback<PasscardResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<PasscardResponse> response) {
                super.onResponse(response);
                PasscardResponse passcardResponse = response.body();

                RetrofitHttpEvent event;
                // A missing body leaves the code at "-1", so an empty or non-2xx response takes
                // the fail branch with code "-1" instead of dereferencing null.
                String returnCode = "-1";
                if(passcardResponse != null)
                    returnCode = passcardResponse.getReturncode();

                // passcardResponse is non-null whenever the success branch runs, because "-1"
                // never equals "0". Fail events always carry an empty message.
                if(TextUtils.equals(returnCode, "0"))
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, passcardResponse.getData());
                else
                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returnCode, "");

                EventBus.getDefault().post(event);
            }
        });
    }

}

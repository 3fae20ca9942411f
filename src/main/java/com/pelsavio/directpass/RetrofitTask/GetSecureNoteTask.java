/*
 * Fetches the secure note list from the portal or the tower API and posts the result as a
 * RetrofitHttpEvent on the default EventBus. The constructor chooses the client and a success/fail
 * code pair from isPortal, and builds one Call. executeAsync enqueues that Call. The success code
 * with the note data is posted only for return code "0"; everything else posts the fail code.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.SecureNoteListResponse;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class GetSecureNoteTask {
    final static Logger Log = LoggerFactory.getLogger(GetSecureNoteTask.class);
    private RetrofitBaseApi mBaseAPI = null;
    private Call<SecureNoteListResponse> call = null;
    private Context mContext;
    private Boolean mPortal;

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public GetSecureNoteTask(Context context, Boolean isPortal, String session)
    {
        mContext = context;
        mPortal = isPortal;

        // Unboxing the Boolean throws NullPointerException if null is passed. Portal uses
        // 1282/1283 and tower uses 1280/1281.
        if(isPortal)
        {
            mBaseAPI = new PortalRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1282;
            mDatumFAILEvent = 1283;
        }
        else
        {
            mBaseAPI = new TowerRetrofit().getBaseAPI();
            mDatumSUCCEvent = 1280;
            mDatumFAILEvent = 1281;
        }
        // The session is passed as given, without the "ci_session=" prefix. The single Call can be
        // enqueued only once per instance.
        call = mBaseAPI.securenote(session);
    }

    public void executeAsync()
    {
        call.enqueue(new RetrofitCallback<SecureNoteListResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, mPortal);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<SecureNoteListResponse> response) {
                super.onResponse(response);
                SecureNoteListResponse secureNoteResponse = response.body();

                RetrofitHttpEvent event;
                // A missing body leaves the code at "-1", which never equals "0", so an empty or
                // non-2xx response posts the fail code with "-1" instead of dereferencing null.
                String returnCode = "-1";
                if(secureNoteResponse != null)
                    returnCode = secureNoteResponse.getReturncode();

                // secureNoteResponse is non-null whenever this branch is taken. Fail events carry
                // an empty message.
                if(TextUtils.equals(returnCode, "0"))
                    event = new RetrofitHttpEvent(mDatumSUCCEvent, secureNoteResponse.getData());
                else

                    event = new RetrofitHttpEvent(mDatumFAILEvent, null, returnCode, "");
                EventBus.getDefault().post(event);
            }
        });
    }

}

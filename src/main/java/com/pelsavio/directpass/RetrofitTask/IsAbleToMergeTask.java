/*
 * Asks the portal backend whether a merge is allowed for a session and posts the answer on the
 * default EventBus. The body is read as raw text, and returncode and description are pulled out of
 * the JSON rather than mapped to a model class. Code 1500 reports success with the description as
 * payload. Code 1501 reports failure with the returncode and the same description, and it is also
 * used for transport errors and for a missing body.
 */
package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class IsAbleToMergeTask {
    static final Logger Log = LoggerFactory.getLogger(IsAbleToMergeTask.class);

    private Context mContext;
    private RetrofitBaseApi mBaseAPI = null;
    private Call<ResponseBody> call = null;
    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;


    public IsAbleToMergeTask(Context context, String ciSession) {
        mContext = context;
        mBaseAPI = new PortalRetrofit().getBaseAPI();
        mDatumSUCCEvent = 1500;
        mDatumFAILEvent = 1501;

        // The session is sent as a "ci_session=" string, so a ciSession of "abc" becomes
        // "ci_session=abc".
        call = mBaseAPI.isAbleToMerge("ci_session="+ciSession);
    }


    public void executeAsync() {
        Log.debug("mBaseAPI.getClass():" + mBaseAPI.getClass());

        call.enqueue(new RetrofitCallback<ResponseBody>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

                // The portal flag is always true, because this task only talks to the portal
                // backend.
                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, mDatumFAILEvent, true);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                try {
                    // A null body (non-success status) posts a failure event. The body stream can
                    // be read only once.
                    ResponseBody body = response.body();
                    if (body == null) {
                        // With no body, the HTTP status code, for example "500", takes the place
                        // of the returncode, and the description is null.
                        EventBus.getDefault().post(new RetrofitHttpEvent(mDatumFAILEvent, null, String.valueOf(response.code()), null));
                        return;
                    }
                    String jsonResponse = body.string();
                    // The empty parent path reads returncode from the top level of the JSON. The
                    // next lookup reads description from inside the "data" object.
                    String returncode = FcmHelperFunc.getValueFromJsonString(jsonResponse, "", "returncode");

                    RetrofitHttpEvent event = null;
                    String description = FcmHelperFunc.getValueFromJsonString(jsonResponse, "data","description");

                    // The description is forwarded on both branches, so a listener gets the
                    // server's text whether the merge check passed or not.
                    if (returncode.equals("0")) {
                        event = new RetrofitHttpEvent(mDatumSUCCEvent, description);
                    }
                    else {
                        event = new RetrofitHttpEvent(mDatumFAILEvent, null, returncode, description);
                    }

                    EventBus.getDefault().post(event);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

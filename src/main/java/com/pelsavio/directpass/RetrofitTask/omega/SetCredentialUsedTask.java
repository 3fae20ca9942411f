/*
 * Records a credential choice on the server by sending a signed payload to the credentials choice
 * path, then posts a success or failure event on the default EventBus. It follows the same order
 * as the other tasks: the base class fetches an access token, then onExecute signs path and
 * payload, enqueues the call and maps the result. The response body is typed as Object and never
 * read, so a success event carries no data.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.OmegaServerHelper;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class SetCredentialUsedTask extends OmegaBaseTask {

    static final Logger Log = LoggerFactory.getLogger(SetCredentialUsedTask.class);

    private SetCredentialUsedPayload mPayload;

    private String mAPI = "/v2/account.credentials.choice";

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public SetCredentialUsedTask(Context context, SetCredentialUsedPayload payload) {
        super(context);
        setUpAPI(mAPI);
        mPayload = payload;
        mDatumSUCCEvent = 1420;
        mDatumFAILEvent = 1421;
    }

    @Override
    protected void onExecute() {
        super.onExecute();

        // Signed over the path and the same payload object that is sent next.
        String sig = OmegaServerHelper.getInstance().getAuthorization(mAPI, mPayload);

        call = mBaseAPI.setCredentialUsed(mRequestID, sig, mPayload);
        // The body type is Object because the result is never inspected.
        call.enqueue(new RetrofitCallback<Object>(mContext) {

            @Override
            public void onFailure(final Throwable t) {
                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t,
                        mDatumFAILEvent,
                        Boolean.FALSE);

                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(final Response<Object> response) {
                super.onResponse(response);

                int statusCode = response.code();
                Log.debug("return code: " + statusCode);

                // Only 200 or 201 counts as success; a 204, for example, would post the failure
                // code even though it is a 2xx status.
                if(statusCode != 200
                        && statusCode != 201) {
                    RetrofitHttpEvent event = RetrofitHttpEvent.BaseOnFailureOmegaEvent(
                            response.errorBody(), mDatumFAILEvent, null);

                    EventBus.getDefault().post(event);
                } else {
                    // The body is passed as null, so subscribers learn only that the choice was
                    // accepted, through the success code.
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumSUCCEvent, null);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}

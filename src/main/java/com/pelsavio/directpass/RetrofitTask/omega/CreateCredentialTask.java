/*
 * Sends a signed request to create a credential and reports the outcome on the default EventBus.
 * The constructor records the path and the payload. The base class's executeAsync gets an access
 * token first and only then calls onExecute. onExecute signs the path plus payload, enqueues the
 * call, and posts either a success event carrying the response body or a failure event under this
 * task's failure code.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.OmegaServerHelper;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.CredentialPayload;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class CreateCredentialTask extends OmegaBaseTask {

    static final Logger Log = LoggerFactory.getLogger(CreateCredentialTask.class);

    private CredentialPayload mPayload;

    /**
     * This field hides the base class field of the same name, so setUpAPI copies it up to let base
     * logging and sendFailEvent see the same path.
     */
    private String mAPI = "/v2/account.credentials";

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public CreateCredentialTask(Context context, CredentialPayload payload) {
        super(context);
        setUpAPI(mAPI);
        mPayload = payload;
        // Both codes travel inside the posted RetrofitHttpEvent so subscribers can tell which task
        // answered; these private fields hide the base class ones.
        mDatumSUCCEvent = 1400;
        mDatumFAILEvent = 1401;
    }

    @Override
    protected void onExecute() {
        super.onExecute();

        // The signature covers the path and the same payload object that is sent on the next line,
        // and it is computed only after the base class has stored a fresh access token.
        String sig = OmegaServerHelper.getInstance().getAuthorization(mAPI, mPayload);

        call = mBaseAPI.createCredential(mRequestID, sig, mPayload);
        call.enqueue(new RetrofitCallback<CreateCredentialResponse>(mContext) {

            @Override
            public void onFailure(final Throwable t) {
                // A failure here means no HTTP response arrived at all, so there is no error body
                // and the Throwable goes into the failure event instead.
                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t,
                        mDatumFAILEvent,
                        Boolean.FALSE);

                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(final Response<CreateCredentialResponse> response) {
                super.onResponse(response);

                int statusCode = response.code();
                Log.debug("return code: " + statusCode);

                // Only 200 and 201 count as success, so a 204 or any 4xx/5xx lands here, and the
                // error body goes into the failure event with no path attached.
                if(statusCode != 200
                        && statusCode != 201) {
                    RetrofitHttpEvent event = RetrofitHttpEvent.BaseOnFailureOmegaEvent(
                            response.errorBody(), mDatumFAILEvent, null);

                    EventBus.getDefault().post(event);
                } else {
                    CreateCredentialResponse body = response.body();
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumSUCCEvent, body);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}

/*
 * Looks up credentials for a client token and posts the result list on the default EventBus. The
 * token is appended to the path as a client_token query, and that full path is what gets signed,
 * with no body. The token is also passed to the API method on its own. After the base class gets
 * an access token, onExecute enqueues the call and turns the HTTP outcome into either a success
 * event carrying the list or a failure event.
 */
package com.pelsavio.directpass.RetrofitTask.omega;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.OmegaServerHelper;
import com.pelsavio.directpass.model.omega.QueryCredentialResponse;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class QueryCredentialTask extends OmegaBaseTask {

    static final Logger Log = LoggerFactory.getLogger(QueryCredentialTask.class);

    private String mToken;

    private String mAPI = "/v2/account.credentials";

    private int mDatumSUCCEvent;
    private int mDatumFAILEvent;

    public QueryCredentialTask(Context context, String token) {
        super(context);
        // For example, token "abc" gives "/v2/account.credentials?client_token=abc"; the token is
        // concatenated as is, with no URL encoding here.
        mAPI = mAPI + "?client_token=" + token;
        setUpAPI(mAPI);
        mToken = token;
        mDatumSUCCEvent = 1410;
        mDatumFAILEvent = 1411;
    }

    @Override
    protected void onExecute() {
        super.onExecute();

        // The payload is null because the request has no body, so the signature depends only on
        // the path, query string included.
        String sig = OmegaServerHelper.getInstance().getAuthorization(mAPI, null);

        call = mBaseAPI.queryCredential(mRequestID, sig, mToken);
        call.enqueue(new RetrofitCallback<List<QueryCredentialResponse>>(mContext) {

            @Override
            public void onFailure(final Throwable t) {
                // This path runs when no HTTP response arrived; the failure code is posted with
                // Boolean.FALSE as the third argument.
                super.onFailure(t);

                RetrofitHttpEvent event = RetrofitHttpEvent.BestOnFailureRetrofitEvent(t,
                        mDatumFAILEvent,
                        Boolean.FALSE);

                EventBus.getDefault().post(event);
            }

            @Override
            public void onResponse(final Response<List<QueryCredentialResponse>> response) {
                super.onResponse(response);

                int statusCode = response.code();
                Log.debug("return code: " + statusCode);

                // The same success rule as the other tasks applies: a 204 or any non-2xx status
                // posts the failure code with the server's error body.
                if(statusCode != 200
                        && statusCode != 201) {
                    RetrofitHttpEvent event = RetrofitHttpEvent.BaseOnFailureOmegaEvent(
                            response.errorBody(), mDatumFAILEvent, null);

                    EventBus.getDefault().post(event);
                } else {
                    // The list is posted unchanged under the success code, and subscribers receive
                    // it typed only as the event's payload.
                    List<QueryCredentialResponse> body = response.body();
                    RetrofitHttpEvent event = new RetrofitHttpEvent(mDatumSUCCEvent, body);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}

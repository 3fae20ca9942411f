/*
 * Single process-wide entry point for requesting an access token from the auth gateway; the
 * request runs asynchronously and its result goes to the given ResponseCallback.
 */
package com.pelsavio.directpass.client.omega;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pelsavio.directpass.client.ResponseBodyCallback;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class OmegaClient extends OmegaBaseClient {
    static final Logger Log = LoggerFactory.getLogger(OmegaClient.class);
    /**
     * Declared volatile and checked twice in getInstance, so other threads never see a partly
     * built instance, and the lock is taken only while the field is still null.
     */
    private static volatile OmegaClient sInstance;

    public static OmegaClient getInstance() {
        if (null == sInstance) {
            synchronized (OmegaClient.class) {
                if (null == sInstance) {
                    sInstance = new OmegaClient();
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public Call<AccessTokenResponse> getAccessToken(Context context, String omegaRequestId, @Nullable Object payload, ResponseCallback responseCallback) {
        Log.debug("");

        // The result is null only when executeApi does not recognise the path.
        Call<AccessTokenResponse> call = (Call<AccessTokenResponse>) executeApi(context, "/v2/api_auth.access_token", omegaRequestId, payload ,responseCallback);

        if (null != call) {
            // enqueue runs the request in the background. ResponseBodyCallback receives the path,
            // the request id, the base class's mHandler and the caller's callback.
            call.enqueue(new ResponseBodyCallback<>("/v2/api_auth.access_token", omegaRequestId, mHandler, responseCallback));

            // A Retrofit Call runs only once, so the caller gets a fresh, unstarted copy;
            // cancelling that copy does not stop the enqueued request.
            return call.clone();
        }

        return null;
    }

}

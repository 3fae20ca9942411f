/*
 * Configures BaseClient for the auth gateway and turns an API path plus a payload into a Retrofit
 * call. The base-class hooks supply the base URL, create the OmegaBaseApi proxy and name the
 * handler thread "OmegaClient". executeApi then maps a path to the matching API method.
 */
package com.pelsavio.directpass.client.omega;

import android.content.Context;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.omega.AppSecretKeyPayload;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmegaBaseClient extends BaseClient {
    @Override
    public String setUpBaseUrl() {
        return EnvProperty.url("https://auth-gateway.example");
    }

    @Override
    public void setUpApi() {
        // Stored in a static field shared by every instance. mRetrofit must already exist when
        // this runs.
        sOmegaApi = mRetrofit.create(OmegaBaseApi.class);
    }

    @Override
    public String setUpThreadName() {
        return OmegaClient.class.getSimpleName();
    }

    public static OmegaBaseApi sOmegaApi;

    static final Logger Log = LoggerFactory.getLogger(OmegaBaseClient.class);

    @Override
    public Object executeApi (Context context, String apiPath, String omegaRequestId, Object payload, final ResponseCallback callback) {
        Log.debug(apiPath + ", " + omegaRequestId);

        // sOmegaApi must already be set through setUpApi, or the call below throws
        // NullPointerException.
        init(context, apiPath, callback);

        // Any path other than the token path returns null after init. The payload must be an
        // AppSecretKeyPayload, and the request id header is read from it rather than from the
        // omegaRequestId argument.
        switch (apiPath) {

            case "/v2/api_auth.access_token": {
                AppSecretKeyPayload appSecretKeyPayload = (AppSecretKeyPayload) payload;
                return sOmegaApi.getAccessToken(appSecretKeyPayload.getOmegarequestid(), appSecretKeyPayload.getPayload());
            }

        }

        return null;
    }
}

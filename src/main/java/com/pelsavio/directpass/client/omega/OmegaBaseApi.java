/*
 * Retrofit interface for the token endpoint of the auth gateway, used by OmegaBaseClient.
 */
package com.pelsavio.directpass.client.omega;

import com.pelsavio.directpass.model.omega.AccessTokenResponse;
import com.pelsavio.directpass.model.omega.AppSecretKeyPayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OmegaBaseApi {

    /**
     * Sends the request id as a header and the payload bean as the body, serialized by the
     * client's converter.
     */
    @POST("/v2/api_auth.access_token")
    Call<AccessTokenResponse> getAccessToken(@Header("omega-request-id") String omegaRequestId, @Body AppSecretKeyPayload.PayloadBean appSecretKeyPayloadBean);
}

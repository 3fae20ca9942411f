/*
 * Retrofit interface for the identity monitoring service, built by IDSecurityRetrofit; each method
 * returns a Call that runs only when it is executed or enqueued. Callers pass the Authorization,
 * dk-product and Content-type headers on every call, and because the paths start with "/" they
 * resolve against the host of the base URL.
 */
package com.pelsavio.directpass.client.dwm;

import com.pelsavio.directpass.model.dwm.SearchPasswordPayload;
import com.pelsavio.directpass.model.dwm.VerifyCommonEmailPayload;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IDSecurityBaseApi {
    /**
     * Returns the unparsed body as a ResponseBody, which the caller must read and close.
     */
    @GET("/api/v2/monitors")
    public Call<ResponseBody> monitors(@Header("Authorization") String accessToken,
                                       @Header("dk-product") String product,
                                       @Header("Content-type") String contentType
    );

    /**
     * Same headers and result as monitors, but for the single monitor id fixed in the path.
     */
    @GET("/api/v2/monitors/T0EMFZ")
    public Call<ResponseBody> getWseMyAccountMonitors(@Header("Authorization") String accessToken,
                                                      @Header("dk-product") String product,
                                                      @Header("Content-type") String contentType
    );

    /**
     * The payload is serialized by the Gson converter, and the reply is parsed into an
     * AccessTokenResponse.
     */
    @POST("/api/v2/user_validation/email/verification")
    Call<AccessTokenResponse> verifyCommonEmail(@Header("Authorization") String accessToken,
                                                @Header("dk-product") String product,
                                                @Header("Content-type") String contentType,
                                                @Body VerifyCommonEmailPayload verifyCommonEmailPayload
    );

    /**
     * This overload sends a prebuilt RequestBody as it is, without Gson. The next overload
     * serializes a SearchPasswordPayload to the same endpoint.
     */
    @POST("/api/v2/searches/password")
    public Call<ResponseBody> searchesPassword(@Header("Authorization") String accessToken,
                                               @Header("dk-product") String product,
                                               @Header("Content-type") String contentType,
                                               @Body RequestBody requestBody
    );


    @POST("/api/v2/searches/password")
    public Call<ResponseBody> searchesPassword(@Header("Authorization") String accessToken,
                                               @Header("dk-product") String product,
                                               @Header("Content-type") String contentType,
                                               @Body SearchPasswordPayload searchPasswordPayload
     );

}

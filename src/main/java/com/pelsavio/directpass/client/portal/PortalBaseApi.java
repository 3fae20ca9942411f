/*
 * Declares the portal endpoints as a Retrofit interface: each method yields an unstarted Call, and
 * the caller passes the whole Cookie header value. PortalBaseClient creates the implementation
 * from its Retrofit instance.
 */
package com.pelsavio.directpass.client.portal;

import com.pelsavio.directpass.model.LogReportResponseBean;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.ProfileResponse;
import com.pelsavio.directpass.model.PureResponseBean;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PortalBaseApi {


    /**
     * The GET and POST forms share one path and differ only by the body argument, which is why
     * executeApi branches on the HTTP method name.
     */
    @GET("/api/extension_profile")
    Call<ProfileResponse> extensionProfile(@Header("Cookie") String cookie);

    @POST("/api/extension_profile")
    Call<ProfileResponse> extensionProfile(@Header("Cookie") String cookie, @Body String body);

    /**
     * PortalBaseClient fills {id} with the device's Android id, and the log is sent as a raw
     * OkHttp RequestBody.
     */
    @POST("/api/logger/uploadLocalTowerLog/{id}")
    Call<LogReportResponseBean> sendLog(@Header("Cookie") String cookie, @Path("id") String id, @Body RequestBody file);

    @POST("/api/masterpassword/change")
    Call<PureResponseBean> changeMasterPassword(@Header("Cookie") String cookie, @Body MasterPinBean body);
}

/*
 * Retrofit interface for one GET request whose full address comes from the @Url argument, with the
 * caller supplying the authorization, request-id and content-type headers.
 */
package com.pelsavio.directpass.RetrofitTask.account;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

interface AccountInfoService {

    @GET
    Call<ResponseBody> queryAccountInfo(
            @Header("Authorization")    String Authorization,
            @Header("omega-request-id") String omegaRequestId,
            @Header("Content-Type")     String ContentType,
            @Url String url
    );

}

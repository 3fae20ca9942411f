/*
 * Builds Retrofit for the auth gateway with optional certificate pinning and exposes
 * RetrofitBaseApi on it. The constructor asks CommonUtils for a pinner; when one is available the
 * OkHttp client enforces it, and otherwise the client is built without pinning. The interceptors,
 * 30-second timeouts, disabled retry and Gson converter with the AttrBean adapter are the same as
 * in IDSecurityRetrofit, so both clients behave alike apart from pinning.
 */
package com.pelsavio.directpass.client.omega;

import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.client.OmegaInterceptor;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OmegaRetrofit {

    static final Logger Log = LoggerFactory.getLogger(OmegaRetrofit.class);
    private static final String ROOT_URL = "https://auth-gateway.example";
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    /**
     * Sends HTTP log lines to slf4j at debug level.
     */
    private HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.debug(message);
        }
    };
    /**
     * Initialized before the constructor body runs, so both client builds below can use it.
     */
    private HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(logger);

    public OmegaRetrofit() {
        CertificatePinner certificatePinner = CommonUtils.getServerCertificatePinner();
        // A null pinner means no pins are available; requests still go out, but without pin
        // checks.
        if (null == certificatePinner) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new OmegaInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        } else {
            // With pins set, OkHttp rejects a connection whose certificate chain matches no pin
            // with SSLPeerUnverifiedException, one of the types that RetrofitCallback.onFailure
            // checks.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new OmegaInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .certificatePinner(certificatePinner)
                    .retryOnConnectionFailure(false)
                    .build();
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Uses the same adapter as IDSecurityRetrofit, so AttrBean fields parse the same way in
        // both clients.
        gsonBuilder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());

        retrofit = new Retrofit.Builder()
                .baseUrl(EnvProperty.url(ROOT_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
    }

    /**
     * The proxy is a RetrofitBaseApi, not an OmegaBaseApi; a new proxy is created on each call,
     * all over the same client.
     */
    public RetrofitBaseApi getBaseAPI() {
        return retrofit.create(RetrofitBaseApi.class);
    }
}

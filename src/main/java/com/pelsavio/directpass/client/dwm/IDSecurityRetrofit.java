/*
 * Builds one Retrofit instance for the identity service and hands out its API proxy. The
 * constructor builds an OkHttp client first, then a Gson converter, then Retrofit on top of both,
 * so getBaseAPI is ready as soon as construction ends. Unlike OmegaRetrofit, no certificate pinner
 * is set.
 */
package com.pelsavio.directpass.client.dwm;

import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.client.OmegaInterceptor;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IDSecurityRetrofit {

    static final Logger Log = LoggerFactory.getLogger(IDSecurityRetrofit.class);
    private static final String ROOT_URL = "https://identity-server.example";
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
     * Field initializers run before the constructor body, so this interceptor already exists when
     * the client is built.
     */
    private HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(logger);


    public IDSecurityRetrofit() {
        // OmegaInterceptor runs once per call as an application interceptor. The logging
        // interceptor runs at network level, once for each actual request, redirects included.
        // Failed connections are not retried.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new OmegaInterceptor(Log))
                .addNetworkInterceptor(networkInterceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // AttrBean values are parsed by AttrBeanTypeAdapter instead of Gson's default reflection.
        gsonBuilder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());

        retrofit = new Retrofit.Builder()
                .baseUrl(EnvProperty.url(ROOT_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();


    }

    public IDSecurityBaseApi getBaseAPI() {
        // Retrofit builds a new proxy on each call, and all of them share this one client.
        return retrofit.create(IDSecurityBaseApi.class);
    }
}

/*
 * Builds the Retrofit instance behind RetrofitBaseApi calls, on an OkHttp client whose 30-second
 * timeouts, interceptors and disabled connection retry are the same in every case. The no-argument
 * constructor targets the portal root resolved through EnvProperty.url and pins it when a server
 * pinner is available. The URL constructor picks a pinner and a converter setup from substrings of
 * the given URL. Either constructor fully prepares the instance, after which getBaseAPI hands out
 * proxies over it.
 */
package com.pelsavio.directpass.client.portal;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.client.DPInterceptor;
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

public class PortalRetrofit {

    /**
     * Shared by the HTTP logging interceptor and the DPInterceptor of every client built here.
     */
    static final Logger Log = LoggerFactory.getLogger(PortalRetrofit.class);

    private Retrofit retrofit;

    private OkHttpClient okHttpClient;

    /**
     * Routes OkHttp's logging output into the SLF4J logger at debug level.
     */
    private HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.debug(message);
        }
    };

    /**
     * Added as a network interceptor, so it sees each request actually sent over the wire,
     * including redirects, while DPInterceptor runs once per call at application level.
     */
    private HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(logger);

    private final static String ROOT_URL = "https://portal.example/";

    public PortalRetrofit() {
        // A null pinner means the client is built without certificate pinning; the two branches
        // below differ only in that.
        CertificatePinner certificatePinner = CommonUtils.getServerCertificatePinner();

        if (certificatePinner != null) {
            // Connection failures are not retried, so a dropped connection reaches the caller at
            // once instead of being replayed.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new DPInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .certificatePinner(certificatePinner)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new DPInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }

        // Registering the adapter for AttrBean makes Gson read that nested type of
        // UserDataResponse through AttrBeanTypeAdapter rather than by reflection.
        retrofit = new Retrofit.Builder()
                .baseUrl(EnvProperty.url(ROOT_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter())
                        .create()))
                .build();
    }

    public PortalRetrofit(@NonNull String url) {
        CertificatePinner certificatePinner = null;
        // Checks run in this order and the first substring match wins; a URL matching none, such
        // as a plain http address, gets an unpinned client.
        if (url.contains("https://pattern.example")) {
            certificatePinner = CommonUtils.getPatternCertificatePinner();
        } else if (url.contains("https://reports.example")) {
            certificatePinner = CommonUtils.getFeedbackCertificatePinner();
        } else if (url.contains("https://portal.example/")) {
            certificatePinner = CommonUtils.getServerCertificatePinner();
        }

        if (certificatePinner != null) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new DPInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .certificatePinner(certificatePinner)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new DPInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }

        // Pattern and report hosts get no converter, so their API methods can only use types
        // Retrofit handles on its own, such as ResponseBody; every other URL gets the same Gson
        // setup as the no-argument constructor.
        if (url.contains("https://pattern.example") || url.contains("https://reports.example")) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter())
                            .create()))
                    .build();
        }
    }

    /**
     * Each call returns a new proxy, but all of them share this instance's OkHttp client and its
     * connection pool.
     */
    public RetrofitBaseApi getBaseAPI() {
        return retrofit.create(RetrofitBaseApi.class);
    }

}

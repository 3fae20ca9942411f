/*
 * Queries the app-scan service for one package name and posts a single EventBus event with the
 * outcome. Each instance builds its own OkHttp client and Retrofit service in the constructor.
 * scanAsync may be called many times on one instance, because every call creates a new Call. The
 * package name is captured by the callback, so even a not-found reply tells subscribers which
 * package it is about.
 */
package com.pelsavio.directpass.RetrofitTask.mars;

import android.content.Context;

import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.model.mars.MARSScanResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the app-scan (MARS) service for its verdict on one package. Posts 1430 with the
 * MARSScanResponse, 1432 with a response holding only the package name when the service has no
 * verdict for it (HTTP 404), and 1431 when the query fails.
 */
public class queryMARSTask {
    final static Logger Log = LoggerFactory.getLogger(queryMARSTask.class);
    /**
     * The base URL is passed through EnvProperty.url before use, so the host actually contacted
     * depends on EnvProperty.
     */
    private static final String ROOT_URL = "https://mars.example";

    interface MarsApi {
        @GET("/api/mars/v1/scan")
        Call<MARSScanResponse> scan(@Query("pkgname") String packageName);
    }

    private Context mContext;
    private MarsApi mApi;

    public queryMARSTask(Context context) {
        mContext = context;
        // Connect and read each time out after 30 seconds; a timeout arrives through onFailure as
        // event 1431.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        mApi = new Retrofit.Builder()
                .baseUrl(EnvProperty.url(ROOT_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MarsApi.class);
    }

    public void scanAsync(final String packageName) {
        mApi.scan(packageName).enqueue(new RetrofitCallback<MARSScanResponse>(mContext) {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1431, true));
            }

            @Override
            public void onResponse(Response<MARSScanResponse> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                // A 2xx status without a body is not counted as success; unless the status is 404,
                // it falls to the failure branch and is posted as 1431.
                if (response.isSuccessful() && response.body() != null) {
                    event = new RetrofitHttpEvent(1430, response.body());
                } else if (response.code() == 404) {
                    // The reply stands in for a verdict: only the package name is filled in, and
                    // the other three fields are null.
                    event = new RetrofitHttpEvent(1432, new MARSScanResponse(packageName, null, null, null));
                } else {
                    Log.error("MARS scan of " + packageName + " failed, HTTP " + response.code());
                    // The failure event carries CODE_MARS_SCAN_FAILURE and the HTTP reason phrase,
                    // not the response body.
                    event = new RetrofitHttpEvent(1431, null,
                            String.valueOf(RetrofitHttpEvent.ReturnCode.CODE_MARS_SCAN_FAILURE), response.message());
                }
                EventBus.getDefault().post(event);
            }
        });
    }
}

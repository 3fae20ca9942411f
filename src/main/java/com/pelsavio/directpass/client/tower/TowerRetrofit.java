/*
 * Builds a Retrofit instance for the tower host on an OkHttp client and hands out RetrofitBaseApi
 * proxies from it. The constructor sets up an application interceptor, a logging network
 * interceptor, 30-second timeouts, and a Gson converter with a custom adapter for pass card
 * attributes. getBaseAPI then creates proxies from that setup.
 */
package com.pelsavio.directpass.client.tower;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.client.DPInterceptor;
import com.pelsavio.directpass.client.RetrofitBaseApi;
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

public class TowerRetrofit {
    static final Logger Log = LoggerFactory.getLogger(TowerRetrofit.class);
    /**
     * Read once when the class is initialized, so later changes to DP_TOWER_MAIN_FQDN don't reach
     * it; Retrofit rejects a base URL that does not end in '/'.
     */
    private static final String ROOT_URL = EnvProperty.DP_TOWER_MAIN_FQDN;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    /**
     * Sends each HTTP log line to this class's slf4j logger at debug level.
     */
    private HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.debug(message);
        }
    };
    /**
     * Added as a network interceptor, so it sees each request as sent on the wire, redirects
     * included, after DPInterceptor has run as an application interceptor.
     */
    private HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(logger);

    public TowerRetrofit() {
        // Connection failures are not retried, so a failed connect surfaces to the caller instead
        // of being attempted again.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new DPInterceptor(Log))
                .addNetworkInterceptor(networkInterceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        // The adapter is registered only for AttrBean, so every other model type uses Gson's
        // default reflective mapping.
        GsonBuilder gsonBuilder = new GsonBuilder()
                .registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
        Gson gson = gsonBuilder.create();

        retrofit = new Retrofit.Builder()
                .baseUrl(ROOT_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Creates a new proxy on each call; all of them share the one OkHttp client and converter.
     */
    public RetrofitBaseApi getBaseAPI() {
        return retrofit.create(RetrofitBaseApi.class);
    }
}

package com.pelsavio.directpass.client;

import android.content.Context;
import android.os.HandlerThread;

import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the Tower, Portal and Omega clients: one Retrofit stack against the client's base URL
 * (built on the first request), and one thread on which the results reach the callers. Each
 * request carries the callback that its thread last gave init (callers on several threads share
 * mHandler, and a request may go out through another client's Retrofit stack, since the Tower
 * clients share TowerBaseClient.sTowerApi), and its result goes to that callback.
 */
public abstract class BaseClient {
    static final Logger Log = LoggerFactory.getLogger(BaseClient.class);

    public enum METHOD {GET, POST, PUT, DELETE}

    protected Retrofit mRetrofit;
    protected BaseClientHandler mHandler;

    private OkHttpClient mOkHttpClient;
    private HandlerThread mThread;
    /** The callback that init last had on each thread, which the request it then sends carries. */
    private static final ThreadLocal<ResponseCallback> sCallback = new ThreadLocal<>();

    /** The base URL, without the trailing "/". */
    public abstract String setUpBaseUrl();

    /** Creates the client's API interface from mRetrofit. */
    public abstract void setUpApi();

    public abstract String setUpThreadName();

    /** The unsent Call for apiPath and method, or null when there is none. */
    public abstract Object executeApi(Context context, String apiPath, String method, Object target, ResponseCallback callback);

    /** Readies the stack and mHandler; the request this thread sends next reports to callback. */
    public synchronized void init(Context context, String apiPath, ResponseCallback callback) {
        if (mRetrofit == null) {
            HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.debug(message);
                }
            });
            // one request at a time, so the results reach the callers in the order they asked
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(1);
            mOkHttpClient = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .addInterceptor(new DPInterceptor(Log))
                    .addNetworkInterceptor(networkInterceptor)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(EnvProperty.url(setUpBaseUrl()) + "/")
                    .callFactory(new Call.Factory() {
                        @Override
                        public Call newCall(Request request) {
                            return mOkHttpClient.newCall(request.newBuilder().tag(ResponseCallback.class, sCallback.get()).build());
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                    .build();
            setUpApi();
        }
        if (mThread == null) {
            mThread = new HandlerThread(setUpThreadName());
            mThread.start();
            mHandler = new BaseClientHandler(mThread.getLooper());
        }
        Log.debug("init " + apiPath);
        sCallback.set(callback);
    }

    /** Cancels every request of this client that is queued or under way; each reports a failure. */
    public synchronized void stopAll() {
        if (mOkHttpClient != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
    }
}

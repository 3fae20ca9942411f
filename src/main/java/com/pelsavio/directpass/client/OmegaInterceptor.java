package com.pelsavio.directpass.client;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import org.slf4j.Logger;

/**
 * OkHttp interceptor of the Omega and identity-server calls: logs each request and the HTTP status
 * of its reply. The calls set their own headers.
 */
public class OmegaInterceptor implements Interceptor {
    private Logger Log;

    public OmegaInterceptor(Logger logger) {
        this.Log = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.info(request.method() + " " + request.url().scheme() + "://" + request.url().host() + ":" + request.url().port() + request.url().encodedPath());
        Response response = chain.proceed(request);
        Log.info(request.url().encodedPath() + ": HTTP " + response.code());
        return response;
    }
}

/*
 * Bridges Retrofit results to the app. Each response is wrapped in a Message, tagged with the
 * method and API mode, given a code chosen from the API mode, and sent to a BaseClientHandler.
 * Transport failures go to a ResponseCallback's onFailResponse. TLS handshake or peer-verification
 * failures on one host are first reported to Firebase Crashlytics.
 */
package com.pelsavio.directpass.client;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseBodyCallback<T> implements Callback<T> {
    static final Logger Log = LoggerFactory.getLogger(ResponseBodyCallback.class);
    private ResponseCallback<T> mCallBack;
    private BaseClientHandler<T> mHandler;
    private String mApiMode;
    private String mMethod;
    /**
     * Set by onResponse and passed to onFailResponse, so it is null when a failure arrives before
     * any response.
     */
    private Response<T> mResponseObject;

    public ResponseBodyCallback(String apiMode, String method, BaseClientHandler handler, ResponseCallback callback) {
        this.mApiMode = apiMode;
        this.mMethod = method;
        this.mHandler = handler;
        this.mCallBack = callback;
    }

    /**
     * A null throwable produces no callback at all; otherwise its localized message becomes the
     * failure text.
     */
    public void onFailure(Throwable t) {
        Log.debug("");
        if (t != null) {
            mCallBack.onFailResponse(mMethod, (T)mResponseObject, t.getLocalizedMessage());
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onResponse(response);
    }

    /**
     * A null response sends nothing. Otherwise the message carries the Retrofit response in obj,
     * and the method and API mode in its data bundle.
     */
    public void onResponse(Response<T> response) {
        Log.debug("thread: " + Thread.currentThread().getName());
        mResponseObject = response;
        if (response != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = response;
            Bundle b = new Bundle();
            b.putString("method", mMethod);
            b.putString("apiMode", mApiMode);
            msg.setData(b);
            // The code comes from the exact API mode string; e.g. "/api/folder" gives 102. A mode
            // not listed keeps the what value of a freshly obtained message, 0.
            switch (mApiMode) {
                case "/v2/api_auth.access_token":
                    msg.what = 110;
                    break;
                case "/api/extension_passcard":
                    msg.what = 101;
                    break;
                case "/api/extension_profile":
                    msg.what = 109;
                    break;
                case "/api/folder":
                    msg.what = 102;
                    break;
                case "/api/getTowerInfo":
                    msg.what = 103;
                    break;
                case "/api/enableFormfilling":
                    msg.what = 104;
                    break;
                case "/api/logReport":
                    msg.what = 105;
                    break;
                case "/api/logger/uploadLocalTowerLog":
                    msg.what = 106;
                    break;
                case "/api/masterpassword/change":
                    msg.what = 107;
                    break;
            }
            // The handler processes the message on its own looper's thread, which may differ from
            // the thread logged above.
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String additionalMsg = (t != null? t.getMessage() : "") + " - " + (t != null?t.getClass().toString(): "Throwable");
        Log.error("[HPKP][ResponseBodyCallback] Throwable msg: " + additionalMsg);
        // Only handshake or peer-verification failures on a URL containing the checked host are
        // reported to Crashlytics. The URL is lowercased before comparison. Other failures are
        // only logged.
        if((t instanceof SSLPeerUnverifiedException || t instanceof SSLHandshakeException) &&
                call != null && call.request() != null) {
            String url = call.request().url().toString().toLowerCase();
            if(!TextUtils.isEmpty(url) && url.contains("https://omega.service.example")) {
                Log.error("[HPKP][ResponseBodyCallback] WSE " + "Omega" + " cert pin verification failed! " + url);
                if (!TextUtils.isEmpty(additionalMsg)) {
                    FirebaseCrashlytics.getInstance().log(additionalMsg);
                }
                // Log to Crashlytics
                FirebaseCrashlytics.getInstance().recordException(t);

            }
        }
        // Each failure, reported or not, ends in the single-argument onFailure.
        onFailure(t);
    }
}

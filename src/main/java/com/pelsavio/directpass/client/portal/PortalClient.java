/*
 * A lazily created singleton that starts portal calls asynchronously. Each method gets a Call from
 * executeApi and enqueues it with a ResponseBodyCallback that carries the path, the method,
 * mHandler and the caller's callback. It then returns a clone of that Call, or null when
 * executeApi gives none.
 */
package com.pelsavio.directpass.client.portal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.client.ResponseBodyCallback;
import com.pelsavio.directpass.client.ResponseCallback;
import com.pelsavio.directpass.model.LogReportResponseBean;
import com.pelsavio.directpass.model.ProfileResponse;
import com.pelsavio.directpass.model.PureResponseBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;

public class PortalClient extends PortalBaseClient {
    static final Logger Log = LoggerFactory.getLogger(PortalClient.class);
    /**
     * volatile makes the double-checked locking in getInstance work, so other threads never see a
     * half-built instance.
     */
    private volatile static PortalClient sInstance;

    public static PortalClient getInstance() {
        // The first check avoids taking the lock once the instance exists, and the second check
        // inside the lock stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (PortalClient.class) {
                if (sInstance == null) {
                    sInstance = new PortalClient();
                }
            }
        }
        return sInstance;
    }

    public Call<ProfileResponse> extensionProfile(Context context, String httpMethod, @Nullable Object requestBody, ResponseCallback callback) {
        Log.debug("");
        Call<ProfileResponse> searchProductCall = (Call<ProfileResponse>) executeApi(context, "/api/extension_profile", httpMethod, requestBody, callback);
        if (searchProductCall != null) {
            searchProductCall.enqueue(new ResponseBodyCallback<>("/api/extension_profile", httpMethod, mHandler, callback));
            // The clone is a new, unexecuted copy, so cancelling it does not stop the enqueued
            // request, and executing it sends the request a second time.
            return searchProductCall.clone();
        }
        return null;
    }

    public Call<PureResponseBean> changeMasterPassword(Context context, String httpMethod, @Nullable Object requestBody, ResponseCallback callback) {
        Log.debug("");
        Call<PureResponseBean> searchProductCall = (Call<PureResponseBean>) executeApi(context, "/api/masterpassword/change", httpMethod, requestBody, callback);
        if (searchProductCall != null) {
            searchProductCall.enqueue(new ResponseBodyCallback<>("/api/masterpassword/change", httpMethod, mHandler, callback));
            return searchProductCall.clone();
        }
        return null;
    }

    public Call<LogReportResponseBean> sendLog(Context context, String httpMethod, @NonNull Object requestBody, ResponseCallback callback) {
        Log.debug("");
        // A null body returns null before executeApi, so init is not run for that call.
        if (requestBody != null) {
            Call<LogReportResponseBean> sendLog = (Call<LogReportResponseBean>) executeApi(context, "/api/logger/uploadLocalTowerLog", httpMethod, requestBody, callback);
            if (sendLog != null) {
                sendLog.enqueue(new ResponseBodyCallback<>("/api/logger/uploadLocalTowerLog", httpMethod, mHandler, callback));
                return sendLog.clone();
            }
        }
        return null;
    }
}

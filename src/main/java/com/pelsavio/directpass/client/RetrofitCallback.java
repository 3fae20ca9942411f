/*
 * Records, per server, whether certificate pinning held, and passes parsed response bodies to
 * ResponseUtils. Retrofit calls onResponse(Call, Response) or onFailure(Call, Throwable), and each
 * one forwards to a one-argument overload that subclasses can override. A response from a known
 * host sets that host's pin flag to true through AccountStatusHelper. An SSL peer or handshake
 * failure sets the flag to false and is reported to Crashlytics. After the pin bookkeeping, the
 * body's runtime type decides which ResponseUtils handler runs; ctx and mShouldCheckPinChanged are
 * shared by both paths.
 */
package com.pelsavio.directpass.client;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.model.MPResponse;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.ResponseUtils;

import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.ResponseBody;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitCallback<T> implements Callback<T> {
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(RetrofitCallback.class), "[API] ");
    private Context ctx;
    /**
     * Passed only to handleUserDataResponse; it stays false when the one-argument constructor is
     * used.
     */
    private boolean mShouldCheckPinChanged = false;

    public RetrofitCallback(Context context) {
        ctx = context;
    }

    public RetrofitCallback(Context context, boolean isShouldCheckPinChanged) {
        ctx = context;
        mShouldCheckPinChanged = isShouldCheckPinChanged;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onResponse(response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Joins the message and the class name for the logs. An SSLHandshakeException with message
        // "x" gives "x - class javax.net.ssl.SSLHandshakeException", and a null t gives " -
        // Throwable".
        String throwableMsg = (null != t? t.getMessage(): "") + " - " + (null != t? t.getClass().toString(): "Throwable" );
        Log.error("[Failure 2][RetrofitCallback] call: " + call.request().url());
        Log.error("[Failure 2][RetrofitCallback] Throwable msg: " + throwableMsg);

        // An unknown host is only logged and no pin flag changes, because no TLS exchange took
        // place.
        if (t instanceof UnknownHostException) {
            Log.error("[HPKP][ResponseBodyCallback] Connection is failed because of UnknownHostException.");
        } else if (t instanceof SSLPeerUnverifiedException || t instanceof SSLHandshakeException) {
            if (!TextUtils.isEmpty(throwableMsg)) {
                FirebaseCrashlytics.getInstance().log(throwableMsg);
            }
            FirebaseCrashlytics.getInstance().recordException(t);
            if (null != call.request()) {
                // The URL is lowercased so the prefix checks below match regardless of case, and
                // only the first matching branch applies. The auth gateway branch only logs; it
                // has no flag to clear.
                String requestUrl = call.request().url().toString().toLowerCase();
                if (!TextUtils.isEmpty(requestUrl)) {
                    if (requestUrl.contains("https://auth-gateway.example")) {
                        Log.error("[HPKP][ResponseBodyCallback] WSE Omega cert pin verification failed! " + requestUrl);
                    } else if (requestUrl.contains("https://vault-server.example")) {
                        Log.error("[HPKP][RetrofitCallback] Certificate pin verification failed because of SSLPeerUnverifiedException or SSLHandshakeException. " + requestUrl);
                        AccountStatusHelper.setPwmCertPinned(ctx, false);
                    } else if (requestUrl.contains("https://rules-server.example")) {
                        Log.error("[HPKP][RetrofitCallback] PATTERN_SERVER certificate pin verification failed because of SSLPeerUnverifiedException or SSLHandshakeException. " + requestUrl);
                        AccountStatusHelper.setPatternCertPinned(ctx, false);
                    } else if (requestUrl.contains("https://reports-server.example")) {
                        Log.error("[HPKP][RetrofitCallback] FEEDBACK_SERVER certificate pin verification failed because of SSLPeerUnverifiedException or SSLHandshakeException. " + requestUrl);
                        AccountStatusHelper.setFeedbackCertPinned(ctx, false);
                    }
                }
            }
        }
        // Runs after logging and flag updates, so an override already sees the updated pin state.
        onFailure(t);
    }

    /**
     * Hook for subclasses. It does nothing here, so a plain RetrofitCallback only logs failures
     * and updates flags.
     */
    public void onFailure(Throwable throwable) {

    }

    public void onResponse(Response<T> response) {
        if (null != response && null != response.raw()) {
            // Any response that arrives, whatever its HTTP status, means the TLS connection and
            // its pins held. The flag is therefore set to true before the body is looked at.
            String requestUrl = response.raw().request().url().toString().toLowerCase();
            if (!TextUtils.isEmpty(requestUrl)) {
                if (requestUrl.contains("https://vault-server.example")) {
                    Log.debug("[HPKP][RetrofitCallback] PWM server cert pin verification OK! " + requestUrl);
                    AccountStatusHelper.setPwmCertPinned(ctx, true);
                } else if (requestUrl.contains("https://auth-gateway.example")) {
                    Log.debug("[HPKP][RetrofitCallback] WSE Omega cert pin verification OK! " + requestUrl);
                } else if (requestUrl.contains("https://reports-server.example")) {
                    Log.debug("[HPKP][RetrofitCallback] FEEDBACK server cert pin verification OK! " + requestUrl);
                    AccountStatusHelper.setFeedbackCertPinned(ctx, true);
                } else if (requestUrl.contains("https://rules-server.example")) {
                    Log.debug("[HPKP][RetrofitCallback] PATTERN server cert pin verification OK! " + requestUrl);
                    AccountStatusHelper.setPatternCertPinned(ctx, true);
                }
            }
        }

        // A null response is accepted: it skips both the pin bookkeeping above and the body
        // dispatch below.
        if (null == response) return;

        T body = response.body();
        // Raw bodies are left to the caller to read, and no handler below takes them.
        if (body instanceof ResponseBody) return;

        // Non-2xx responses have a null body, which matches none of these types, so only
        // successful parsed bodies reach ResponseUtils.
        if (body instanceof SettingsResponse) {
            Log.debug("/api/settings");

            SettingsResponse res = (SettingsResponse) body;
            ResponseUtils.processSettingsResponse(ctx, res);

        } else if (body instanceof CheckAccountResponse) {
            Log.debug("/api/checkaccount(_by_credential)");

            CheckAccountResponse res = (CheckAccountResponse) body;
            ResponseUtils.processCheckAccountResponse(ctx, res);

        } else if (body instanceof UserDataResponse) {
            Log.debug("/api/userdata");

            UserDataResponse res = (UserDataResponse) body;
            // This is the only handler that receives mShouldCheckPinChanged.
            ResponseUtils.handleUserDataResponse(ctx, res, mShouldCheckPinChanged);

        } else if (body instanceof MPResponse) {

            MPResponse res = (MPResponse)body;
            ResponseUtils.handleMPResponse(ctx, res);

        }

    }
}

/*
 * Holds one process-wide access token and its secret key, and signs later calls with them. Calls
 * must go in this order: send getAppSecretKeyPayload with a fresh createOmegaRequestID, pass the
 * token reply to setAccessToken, then call getAuthorization for each request. Before a token is
 * set, or after setAccessToken(null), getAuthorization returns null. Both token methods are
 * synchronized on the instance, so a header is never built from one token and another reply's
 * secret key.
 */
package com.pelsavio.directpass.helper;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;
import com.pelsavio.directpass.model.omega.AppSecretKeyPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.Encryption;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.LoggerFactory;

/**
 * The app's session with the Omega auth gateway: the request ids, the app credentials that buy an
 * access token, and the "authorization" header of the calls made with that token.
 * <p>
 * The header is "{access_token}:{timestamp}:{signature}", where timestamp is in epoch seconds and
 * signature is Base64 of HMAC-SHA256 under token_secret_key over
 * "{api}\n{timestamp}\n{SHA-256 hex of the JSON body, or of "" without one}", api being the path
 * with its query as the task names it.
 */
public class OmegaServerHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OmegaServerHelper.class), "[Omega] ");

    /** The app's key at the gateway: its application id. */
    private static final String APP_KEY = EnvProperty.OMEGA_APPLICATION_ID;
    private static final String APP_SECRET = "pwm_android_app_secret";

    private static volatile OmegaServerHelper sInstance;

    /**
     * Set together by setAccessToken and read together under the same lock; one is never replaced
     * without the other.
     */
    private String mAccessToken;
    private String mTokenSecretKey;

    public static OmegaServerHelper getInstance() {
        if (sInstance == null) {
            synchronized (OmegaServerHelper.class) {
                if (sInstance == null) {
                    sInstance = new OmegaServerHelper();
                }
            }
        }
        return sInstance;
    }

    public String createOmegaRequestID() {
        return UUID.randomUUID().toString();
    }

    public AppSecretKeyPayload getAppSecretKeyPayload(String requestId) {
        return new AppSecretKeyPayload(requestId, APP_KEY, APP_SECRET);
    }

    public synchronized void setAccessToken(AccessTokenResponse response) {
        // A null reply clears both values, which puts getAuthorization back to returning null.
        mAccessToken = response != null ? response.getAccess_token() : null;
        mTokenSecretKey = response != null ? response.getToken_secret_key() : null;
    }

    /** The header for api with the given body (null for none); null before a token was set. */
    public synchronized String getAuthorization(String api, Object payload) {
        if (TextUtils.isEmpty(mAccessToken) || TextUtils.isEmpty(mTokenSecretKey)) {
            Log.error("No access token yet.");
            return null;
        }
        // Whole seconds, truncated: 1234567 ms gives "1234".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The payload is serialized here on its own, so the signature is valid only if the request
        // sends exactly this JSON text.
        String body = payload == null ? "" : new Gson().toJson(payload);
        // For api "/a?b=1" at timestamp "1234", the signed text is "/a?b=1\n1234\n" followed by
        // the hex SHA-256 of the body.
        String message = api + "\n" + timestamp + "\n" + Encryption.getSHA256Hash(body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mTokenSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // NO_WRAP keeps the Base64 signature free of line breaks, which a single header value
            // needs.
            String signature = Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return mAccessToken + ":" + timestamp + ":" + signature;
        } catch (Exception e) {
            Log.error("getAuthorization: " + e);
            return null;
        }
    }
}

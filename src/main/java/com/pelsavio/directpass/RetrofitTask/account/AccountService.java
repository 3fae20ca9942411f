/*
 * Fetches account info for stored SSO tokens through an asynchronous Retrofit GET and saves each
 * successful response. queryMultiAccountInfo reads the tokens and skips those near expiry. It
 * passes each remaining access token to saveAccountInfo, directly for a PWM client token, or after
 * OIDAuthHelper's exchangeToken succeeds for any other token. saveAccountInfo calls
 * getAccountInfoByWseApi with an OnAccountInfoCallback. That callback stores a success body as a
 * MyAccountInfoBean, and on some error bodies it clears the app id of the token's authorized
 * party. Results arrive only in callbacks, never as return values.
 */
package com.pelsavio.directpass.RetrofitTask.account;

import android.content.Context;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.OpenID.MyAccountInfoBean;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;
import com.pelsavio.directpass.OpenID.OIDTokenState;
import com.pelsavio.directpass.OpenID.OIDTokenUtils;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountService {

    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AccountService.class),
                                             "[AccountService][UserInfo] ");

    /**
     * Receives at most one outcome per request: onSuccess with the body, onError with the type and
     * code fields parsed from a JSON error body, or onFailure when that error body is not valid
     * JSON.
     */
    public static abstract class OnAccountInfoCallback {
        public abstract void onSuccess(ResponseBody resBody);
        public abstract void onError(final String authorizedParty, final String type, final String code);
        public abstract void onFailure(final String authorizedParty, final String localizedMessage);
    }

    private static String ROOT_URI = "https://api.service.example";
    private static final String POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String GET_CONTENT_TYPE  = "application/json;charset=UTF-8";
    /**
     * Prefix of the omega-request-id header; the consumer account id is appended after an
     * underscore.
     */
    private static final String OMEGA_REQUEST_ID  = "PWM_ADNROID_JP_5.80.1306";

    /**
     * Precondition: accessToken must parse as a JWT. When the token is about to expire nothing is
     * sent and no callback runs, so the caller hears nothing in that case.
     */
    private static void getAccountInfoByWseApi(final Context context, final String accessToken, OnAccountInfoCallback callback) {

        final JWT jwt = new JWT(accessToken);
        if (OIDTokenUtils.isTokenGoingToExpire(jwt)) {
            Log.warn("Invalid access_token: it's going to expire.");
            return;
        }

        // The @Url argument carries an absolute URI, which Retrofit uses instead of this base URL,
        // so the base only satisfies the builder.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://www.yahoo.com/") // 無效的網址
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String caid = OIDTokenUtils.getCAID(jwt);
        String EncodedAccessToken = "Bearer " + accessToken;
        // For a caid of "123" the header value becomes OMEGA_REQUEST_ID followed by "_123".
        String requestId = String.format("%s_%s", OMEGA_REQUEST_ID, caid);
        // The same account id also ends the path, e.g.
        // ".../c2/account.accounts/consumer_account_id=123" under the root returned by
        // EnvProperty.url.
        String myURI = String.format("%s/c2/account.accounts/consumer_account_id=%s", EnvProperty.url(ROOT_URI), caid);

        AccountInfoService service = retrofit.create(AccountInfoService.class);
        Call<ResponseBody> call = service.queryAccountInfo(EncodedAccessToken, requestId, GET_CONTENT_TYPE, myURI);

        call.enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Passes the response to the base RetrofitCallback handling before the result is
                // dispatched.
                super.onResponse(response);
                ResponseBody resBody = response.body();
                // A success body goes to onSuccess; otherwise an error body, if present, is read
                // and reported.
                if (resBody != null && callback != null) {
                    callback.onSuccess(resBody);
                } else if (response.errorBody() != null) {
                    ResponseBody errBody = response.errorBody();
                    try {
                        final String authorizedParty = OIDTokenUtils.getAuthorizedParty(jwt);
                        // string() consumes the body, so it is read once and the same text is both
                        // logged and parsed.
                        final String msgJSONString   = errBody.string();
                        Log.error(authorizedParty + ": " + msgJSONString);
                        if (callback != null) {
                            try {
                                final JSONObject JObj = new JSONObject(msgJSONString);
                                // optString returns "" for a missing key, so onError never
                                // receives a null type or code.
                                callback.onError(authorizedParty, JObj.optString("type"), JObj.optString("code"));

                            } catch (JSONException e) {
                                // Non-JSON error text ends in onFailure, carrying the parser's
                                // message.
                                callback.onFailure(authorizedParty, e.getLocalizedMessage());
                            }
                        }
                    } catch (IOException e) {
                        // If reading the error body fails, the exception is only printed and the
                        // callback gets nothing.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // Network-level failures are only logged; the OnAccountInfoCallback receives
                // nothing.
                Log.error(e.getLocalizedMessage());
            }
        });
    }

    /**
     * Query the account info for all sso tokens that are not going to expire.
     *
     * @param context The context
     */
    public static void queryMultiAccountInfo(final Context context) {
        Log.info("queryMultiAccountInfo() called");

        final List<OIDSsoTokenBean> tokens = SsoUtils.getAllTokens(context, 5801306);
        if (tokens.size() == 0) {
            Log.debug("No tokens found in the content provider.");
            return;
        } else {
            Log.info("queryMultiAccountInfo(): How many tokens: " + tokens.size());
        }

        // Each token is handled on its own, and the requests started here complete asynchronously
        // in no guaranteed order.
        for (int idx = 0; idx < tokens.size(); idx++) {

            final OIDSsoTokenBean tokenBean = tokens.get(idx);
            final JWT jwt = new JWT(tokenBean.getAccessToken());
            // Tokens near expiry are skipped here, so getAccountInfoByWseApi never drops them
            // silently later.
            if (OIDTokenUtils.isTokenGoingToExpire(jwt)) {
                Log.warn("Expired token: " + jwt.getExpiresAt());

            } else if (OIDTokenUtils.isPWMClientToken(jwt)) {
                Log.debug("Found a PWM token.");
                // A PWM client token is used as is, without an exchange.
                saveAccountInfo(context, tokenBean.getAccessToken());

            } else {
                // Other tokens are exchanged first; the account info is fetched only if the
                // exchange succeeds, and a failed exchange is just logged.
                OIDAuthHelper.getInstance().exchangeToken(context, tokenBean.getAccessToken(), new OIDAuthHelper.OnExchangeTokenCallback() {
                    @Override
                    public void onExchangeFailed(final String e) {
                        Log.error("queryMultiAccountInfo(): " + e);
                    }

                    @Override
                    public void onExchanged(final OIDTokenState tokenState) {
                        // The request uses the bean's original access token, not a value taken
                        // from tokenState.
                        AccountService.saveAccountInfo(context, tokenBean.getAccessToken());
                    }
                });
            }
        }
    }

    /**
     * Send a request to query the user account info and save it
     *
     * @param context       The context
     * @param accessToken   The access_token
     */
    public static void saveAccountInfo(final Context context, final String accessToken) {

        // Nothing is returned; the outcome is handled entirely in the callbacks below.
        getAccountInfoByWseApi(context, accessToken, new OnAccountInfoCallback() {
            @Override
            public void onSuccess(final ResponseBody resBody) {
                // The token is parsed again only to pick the log message and to name the
                // authorized party if saving fails.
                final JWT jwt = new JWT(accessToken);
                try {
                    if (OIDTokenUtils.isPWMClientToken(jwt)) {
                        Log.info("Save the user info of PWM_ANDROID (local) token.");
                    } else {
                        final String profileInfo = String.format("Save the user info of %s (remote) token.", OIDTokenUtils.getAuthorizedParty(jwt));
                        Log.info(profileInfo);
                    }

                    // string() reads the whole body and can throw IOException, which is handled
                    // below.
                    final String resBodyStr = resBody.string();
                    // The saved bean pairs the access token with the raw response text.
                    final MyAccountInfoBean accountBean = new MyAccountInfoBean(accessToken, resBodyStr);
                    MyAccountInfoBean.save(context, accountBean);

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed body read is logged and recorded as a non-fatal exception, and
                    // nothing is saved.
                    final String profileInfo = String.format("Failed to save the user info of %s (remote) token!", OIDTokenUtils.getAuthorizedParty(jwt));
                    Log.error(profileInfo);
                    CommonUtils.recordNonFatalException(profileInfo);
                }
            }

            @Override
            public void onError(final String authorizedParty, final String type, final String code) {
                // These are substring checks: a type such as "unauthorized_client" or a code
                // containing "001500.1.1.403" clears the stored app id for that party, and any
                // other error leaves it alone.
                if (type.contains("unauthorized") || code.contains("001500.1.1.403")) {
                    MyAccountInfoBean.clearAppId(context, authorizedParty);
                }
            }

            @Override
            public void onFailure(final String authorizedParty, final String localizedMessage) {
                Log.error(localizedMessage);
                // An unparsable error body also clears the app id, with no check of its content.
                MyAccountInfoBean.clearAppId(context, authorizedParty);
            }

        });

    }

}

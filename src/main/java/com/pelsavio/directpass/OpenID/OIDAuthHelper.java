/*
 * Runs OpenID Connect sign-in, re-authentication and sign-out for an Android app through AppAuth,
 * and hands the resulting tokens to an account check. The authenticate, authenticateWithCallback
 * and endSession methods first fetch the provider configuration, then build an authorization or
 * end-session intent and launch it. The activity result must then be passed to parseAuthResponse,
 * parseReAuthResponse or parseEndSessionResponse. For sign-in and re-authentication, the returned
 * code is traded for tokens, the SSO store is updated and OnAuthCallback is told. A second path
 * swaps an existing access token for a remote one over Retrofit before the same account check, and
 * OIDAuthManager holds the auth params, auth state and token state that both paths share.
 */
package com.pelsavio.directpass.OpenID;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.CheckAccountWithOidcTokensTask;
import com.pelsavio.directpass.RetrofitTask.account.AccountService;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.sso.SsoUtils;
import com.pelsavio.directpass.views.CommonViews;

import java.io.IOException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.EndSessionResponse;
import net.openid.appauth.TokenResponse;

import okhttp3.ResponseBody;

import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class OIDAuthHelper {

    /**
     * These strings are the codes sent to OnAuthCallback.onFailure by callbackWithErrorCode and
     * matched by showErrorMsgBox. The unidentified code has no case of its own there, so it
     * reaches the generic dialog with this text as its message.
     */
    public static final String ERROR_OID_UNIDENTIFIED_ERROR =  "OID/Unknown error";
    // OID standard error code...
    public static final String ERROR_OID_NETWORK_ERROR = "OID/type=0,code=3";
    public static final String ERROR_OID_SERVER_ERROR = "OID/type=0,code=4";
    public static final String ERROR_OID_ID_TOKEN_VALIDATION_ERROR = "OID/type=0,code=9";
    // We only deal with error code above. Other error code just shows Unknown error.
    //
    // For sign-in
    public static final int AUTH_REQUEST_CODE = 12934;
    // For re-authentication
    public static final int REAUTH_REQUEST_CODE = 12935;
    /**
     * triggerEndSessionIntent starts the end-session activity with this code, so its result
     * arrives under it and is meant for parseEndSessionResponse.
     */
    public static final int END_SESSION_REQUEST_CODE = 4321;

    /**
     * Every line this class logs carries this prefix.
     */
    static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDAuthHelper.class), "[Auth][AuthHelper] ");

    /**
     * The class has only static fields, so this single instance holds no state of its own and only
     * serves as the receiver for the instance methods.
     */
    private static OIDAuthHelper instance;

    /**
     * Lazily creates the shared instance with a null check before and after taking the lock; the
     * lock object is OIDAuthManager.class, not this class.
     */
    public static OIDAuthHelper getInstance() {
        if (instance == null) {
            synchronized (OIDAuthManager.class) {
                if (instance == null) {
                    instance = new OIDAuthHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the outcome of a flow. onGotAccessToken runs after a successful token request, and
     * onFailure receives one of the ERROR_OID_ codes or a raw message. The parse and exchange
     * methods in this class check for a null callback before each call.
     */
    public abstract static class OnAuthCallback {
        public abstract void onGotAccessToken(String accessToken);

        public abstract void onFailure(String errorCode);

        public abstract void onSuccess();

        /**
         * obtainAuthCodeByCallback passes the authorization intent here instead of launching it.
         * With this empty default nothing is started, so a caller of authenticateWithCallback must
         * override it to start the intent.
         */
        public void launchActivityForResult(Intent intent) {
        }

        /**
         * Default false: after a token is obtained, parseAuthResponse goes on to check the account
         * with the new credentials. Override to return true to skip that check.
         */
        public boolean dontCheckAccountByCredential() {
            return false;
        }
    }

    // Keeps tokens out of the logs, only tells whether one is present.
    private static String maskToken(String token) {
        return TextUtils.isEmpty(token) ? "(empty)" : "(hidden)";
    }

    /**
     * Takes the access token from the bean and runs the same flow as the String overload.
     */
    public static void exchangeTokenAndSignIn(Context context, OIDSsoTokenBean ssoTokenBean, OnAuthCallback uiCallback) {
        exchangeTokenAndSignIn(context, ssoTokenBean.getAccessToken(), uiCallback);
    }

    /*
     * @Param uiCallback
     *     UI callback for the sign-in result.
     */
    public static void exchangeTokenAndSignIn(final Context context, final String accessTokenOrg, final OnAuthCallback uiCallback) {
        final JWT jwtOrg = new JWT(accessTokenOrg);
        if (OIDTokenUtils.isPWMClientToken(jwtOrg)) {
            Log.info("exchangeTokenAndSignIn(): This is PWM token. No need to be exchanged.");
            OIDAuthManager oidAuthManager = OIDAuthManager.getInstance(context);
            AuthState authState = oidAuthManager.getAuthState();
            int expiresInValue = oidAuthManager.getRefreshExpiresIn();

            // A stored value of 0 is replaced by 64 * 1000 = 64000, so the account check never
            // receives zero on this branch.
            if (expiresInValue == 0) {
                Log.error("Why get a zero expiresInValue?");
                expiresInValue = 64 * 1000;
            }

            // With no auth state the refresh token is the empty string, which fails the test below
            // and sends the flow on to the exchange.
            String refreshToken = authState != null ? authState.getRefreshToken() : "";
            if (!TextUtils.isEmpty(accessTokenOrg) && !TextUtils.isEmpty(refreshToken)) {
                OIDAuthHelper.getInstance().invokeCheckAccountByCredentialAPI(context, accessTokenOrg, refreshToken, expiresInValue, uiCallback);
                return;
            }
            // After this log the method does not return; it continues to the exchange with the
            // same original token.
            Log.error(String.format("exchangeTokenAndSignIn(): However the necessary parameters are not valid.\n" +
                            "access_token=%s\n" +
                            "refresh_token=%s\n" +
                            "RefreshExpiresIn=%d",
                    maskToken(accessTokenOrg), maskToken(refreshToken), expiresInValue));
        }

        // The exchange runs asynchronously, so the sign-in result reaches uiCallback later, from
        // inside these callbacks.
        OIDAuthHelper.getInstance().exchangeToken(context, accessTokenOrg, new OnExchangeTokenCallback() {
            @Override
            public void onExchanged(OIDTokenState oidTokenState) {
                String remoteAccessToken = oidTokenState.getAccessToken();

                // An expired exchanged token is only logged; the flow goes on and uses it.
                if (OIDTokenUtils.isTokenExpired(remoteAccessToken)) {
                    Log.error("Exchanged token is expired! But not handled.");
                }

                // The authorized party is read from the original token, not the exchanged one, and
                // is used only for this log line.
                String innerClientId = OIDTokenUtils.getAuthorizedParty(jwtOrg);
                Log.debug("The exchanged token is from " + innerClientId);

                // The exchanged state is stored before its fields are checked, so even an
                // incomplete response replaces the stored exchange state.
                OIDAuthManager.getInstance(context).setExchangeTokenState(oidTokenState);

                String refreshToken = oidTokenState.getRefreshToken();
                int expiresInValue;

                // The refresh lifetime is preferred and the access lifetime is used only when the
                // refresh lifetime is 0. For example, refresh 0 and access 300 gives 300, and both
                // 0 leads to the failure branch below.
                if (oidTokenState.getRefreshExpiresIn() != 0) {
                    expiresInValue = oidTokenState.getRefreshExpiresIn();
                }
                else {
                    expiresInValue = oidTokenState.getExpiresIn();
                }

                // All three values are needed for the account check. If any is missing, the error
                // is logged and uiCallback is told of the failure.
                if (!TextUtils.isEmpty(remoteAccessToken)
                        && !TextUtils.isEmpty(refreshToken)
                        && expiresInValue != 0) {
                    OIDAuthHelper.getInstance().invokeCheckAccountByCredentialAPI(context, oidTokenState.getAccessToken(), oidTokenState.getRefreshToken(), expiresInValue, uiCallback);
                    return;
                }

                // The access token masked here is the original one, not the exchanged one whose
                // emptiness may have caused the failure.
                Log.error(String.format("exchangeTokenAndSignIn(): Remote token's necessary parameters are not valid.\n" +
                                "access_token=%s\n" +
                                "refresh_token=%s\n" +
                                "RefreshExpiresIn=%d",
                        maskToken(accessTokenOrg), maskToken(refreshToken), expiresInValue));
                if (uiCallback != null) {
                    uiCallback.onFailure(ERROR_OID_UNIDENTIFIED_ERROR);
                }
            }

            @Override
            public void onExchangeFailed(String errMessage) {
                // The failure message is passed on as is, not mapped to an ERROR_OID_ code, so
                // showErrorMsgBox shows it in the generic dialog.
                if (uiCallback != null) {
                    uiCallback.onFailure(errMessage);
                }
            }
        });
    }

    /**
     * Bridges the Retrofit result of exchangeToken back to its caller with either the parsed token
     * state or an error message.
     */
    public abstract static class OnExchangeTokenCallback {
        public abstract void onExchanged(OIDTokenState oidTokenState);

        public abstract void onExchangeFailed(String errMessage);
    }

    /**
     * Describes one form-encoded POST to the Consumer realm token endpoint; Gson turns the JSON
     * reply into OIDTokenState. The five field values come from OIDExchangeTokenPayload.
     */
    public interface OidcExchangeTokenService {
        @POST("auth/realms/Consumer/protocol/openid-connect/token")
        @Headers("Content-Type: application/x-www-form-urlencoded")
        @FormUrlEncoded
        Call<OIDTokenState> exchangeToken(
                @Field("grant_type") String grantType,
                @Field("subject_token") String subjectToken,
                @Field("subject_token_type") String subjectTokenType,
                @Field("requested_token_type") String requestedTokenType,
                @Field("client_id") String clientId);
    }

    /*
     * Return remote access token and state
     */
    public void exchangeToken(Context context, final String accessToken, final OnExchangeTokenCallback callback) {
        // A new Retrofit client is built on every call; the base URL goes through EnvProperty.url
        // before use.
        OidcExchangeTokenService service = new Retrofit
                .Builder()
                .baseUrl(EnvProperty.url("https://auth-gateway.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OidcExchangeTokenService.class);

        OIDExchangeTokenPayload payload = new OIDExchangeTokenPayload(accessToken);
        Call<OIDTokenState> call = service.exchangeToken(payload.getGrantType(),
                payload.getSubjectToken(),
                payload.getSubjectTokenType(),
                payload.getRequestedTokenType(),
                payload.getClientId());

        // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure on the
        // main thread by default.
        call.enqueue(new RetrofitCallback<OIDTokenState>(context) {

            @Override
            public void onFailure(Call<OIDTokenState> call, Throwable t) {
                // Transport failures such as no connection or a parse error arrive here, and the
                // exception's localized message becomes the error text.
                String errMessage = t.getLocalizedMessage();
                Log.error(errMessage);
                if (callback != null) {
                    callback.onExchangeFailed(errMessage);
                }
            }

            @Override
            public void onResponse(Call<OIDTokenState> call, Response<OIDTokenState> response) {
                super.onResponse(response);

                // Retrofit leaves the body null for non-2xx replies. In that case the error body
                // text is read and passed on as the failure message.
                OIDTokenState tokenState = response.body();
                if (tokenState != null) {
                    if (callback != null) {
                        callback.onExchanged(tokenState);
                        return;
                    }
                }

                // If reading the error body throws, only the stack trace is printed and the
                // callback is not called. It is also not called when both body and error body are
                // null.
                if (response.errorBody() != null) {
                    ResponseBody errorBody = response.errorBody();
                    try {
                        String errMessage = errorBody.string();
                        Log.error(errMessage);
                        if (callback != null) {
                            callback.onExchangeFailed(errMessage);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wraps the three token values into a payload and starts the account check task
     * asynchronously; the callback is handed to the task for the result.
     */
    public void invokeCheckAccountByCredentialAPI(Context context, String token, String refreshToken, int expiresIn, OnAuthCallback callback) {
        Log.info("invokeCheckAccountByCredentialAPI() called");
        OIDCheckAccountPayload payload = new OIDCheckAccountPayload(token, refreshToken, expiresIn);
        new CheckAccountWithOidcTokensTask(context, payload, callback).executeAsync();
    }

    /**
     * The authorization endpoint URI is given to fetchFromUrl as is, as the location of the
     * configuration document. EnvProperty.CONNECTIONS supplies the connection builder for that
     * fetch.
     */
    public void endSession(@NonNull final AppCompatActivity activity) {
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        final String issuer = authParams.getAuthorizationEndpointUri();

        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(issuer),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        triggerEndSessionIntent(activity, serviceConfiguration, ex);
                    }
                }, EnvProperty.CONNECTIONS);
    }

    /**
     * Starts sign-in without a login hint, so the result always comes back under
     * AUTH_REQUEST_CODE.
     */
    public void authenticate(@NonNull final AppCompatActivity activity) {
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        final String issuer = authParams.getAuthorizationEndpointUri();

        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(issuer),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        obtainAuthCode(activity, serviceConfiguration, ex, null);
                    }
                }, EnvProperty.CONNECTIONS);
    }

    /**
     * Starts sign-in with a login hint. The hint's extras may carry the request code under which
     * the result returns.
     */
    public void authenticate(@NonNull final AppCompatActivity activity, final OIDLoginHint loginHint) {
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        final String issuer = authParams.getAuthorizationEndpointUri();

        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(issuer),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        obtainAuthCode(activity, serviceConfiguration, ex, loginHint);
                    }
                }, EnvProperty.CONNECTIONS);
    }

    /**
     * Like authenticate with a hint, but the intent goes to callback.launchActivityForResult, so
     * the caller decides how to start it and receives the result.
     */
    public void authenticateWithCallback(@NonNull final AppCompatActivity activity, final OIDLoginHint loginHint, final OnAuthCallback callback) {
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        final String issuer = authParams.getAuthorizationEndpointUri();

        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(issuer),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(
                            @Nullable AuthorizationServiceConfiguration serviceConfiguration,
                            @Nullable AuthorizationException ex) {
                        obtainAuthCodeByCallback(activity, serviceConfiguration, ex, loginHint, callback);
                    }
                }, EnvProperty.CONNECTIONS);


    }

    /**
     * Config-fetch failures are only logged. A null token state leads
     * to an exception while the request is built.
     */
    private void triggerEndSessionIntent(
            Activity activity, AuthorizationServiceConfiguration serviceConfiguration,
            AuthorizationException ex) {
        if (ex != null || serviceConfiguration == null) {
            Log.error("endSession: Failed to fetch config. " + (ex != null ? ex.toJsonString() : ""));
            return;
        }
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        OIDTokenState tokenState = OIDAuthManager.getInstance(activity).getTokenState();

        AuthorizationService authService = OIDAuthManager.getInstance(activity).getAuthService();

        // The stored ID token is sent as the hint, and the client redirect URI is where the
        // provider returns after logout.
        EndSessionRequest endSessionRequest = new EndSessionRequest.Builder(serviceConfiguration)
                .setIdTokenHint(tokenState.getIdToken())
                .setPostLogoutRedirectUri(Uri.parse(authParams.getClientRedirectUri()))
                .build();

        Intent endSessionIntent = authService.getEndSessionRequestIntent(endSessionRequest);
        activity.startActivityForResult(endSessionIntent, END_SESSION_REQUEST_CODE);
    }

    /**
     * Builds a code-flow authorization request with the stored client id, redirect URI and scope,
     * adding the login hint when one is given. The request code defaults to AUTH_REQUEST_CODE
     * (12934). An extras int "requestCode" replaces it only when it is non-zero, so missing extras
     * or a value of 0 keep 12934, and 12935 routes the result as a re-authentication.
     */
    private void obtainAuthCode(
            Activity activity, AuthorizationServiceConfiguration serviceConfiguration,
            AuthorizationException ex, OIDLoginHint loginHint) {
        // A failed configuration fetch ends the flow with only a log entry; no callback exists
        // here to report it.
        if (ex != null) {
            Log.error("authenticate: Failed to fetch config. " + ex.toJsonString());
            return;
        }
        if (serviceConfiguration == null) {
            Log.error("authenticate: Failed to fetch config.");
            return;
        }
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        int requestCode = AUTH_REQUEST_CODE;
        AuthorizationRequest.Builder authRequestBuilder = null;
        Intent openIDAuthServerIntent;

        if (loginHint != null) {
            authRequestBuilder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    authParams.getClientId(),
                    "code", // OIDConstants.RESPONSE_TYPE_CODE,
                    Uri.parse(authParams.getClientRedirectUri()))
                    .setScope(authParams.getScope())
                    .setLoginHint(loginHint.getLoginHint());

            // This request uses a new AuthorizationService created for the activity, not the one
            // held by OIDAuthManager.
            AuthorizationService authService = new AuthorizationService(activity);
            Log.info("Performing authorization request...");

            openIDAuthServerIntent = authService.getAuthorizationRequestIntent(authRequestBuilder.build());
            if (openIDAuthServerIntent != null) {
                if (loginHint.getExtras() != null) {
                    int requestCodeTmp = loginHint.getExtras().getInt("requestCode");
                    if (requestCodeTmp != 0) {
                        requestCode = requestCodeTmp;
                    }
                }
                activity.startActivityForResult(openIDAuthServerIntent, requestCode);
                return;
            }
        }
        else {
            authRequestBuilder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    authParams.getClientId(),
                    "code", // OIDConstants.RESPONSE_TYPE_CODE,
                    Uri.parse(authParams.getClientRedirectUri()))
                    .setScope(authParams.getScope());

            AuthorizationService authService = new AuthorizationService(activity);
            Log.info("Performing authorization request...");

            openIDAuthServerIntent = authService.getAuthorizationRequestIntent(authRequestBuilder.build());
            if (openIDAuthServerIntent != null) {
                activity.startActivityForResult(openIDAuthServerIntent, AUTH_REQUEST_CODE);
                return;
            }
        }

        // Reached only when AppAuth returns no intent for the request built in either branch.
        Log.error("Failed to get auth request intent");
    }

    /**
     * Same checks as obtainAuthCode, but the intent is handed to the callback instead of being
     * started. Only the hint branch builds a request, so with a null hint no request is made and
     * only the error below is logged.
     */
    private void obtainAuthCodeByCallback(
            Activity activity, AuthorizationServiceConfiguration serviceConfiguration,
            AuthorizationException ex, OIDLoginHint loginHint, OnAuthCallback callback) {
        if (ex != null) {
            Log.error("authenticate: Failed to fetch config. " + ex.toJsonString());
            return;
        }
        if (serviceConfiguration == null) {
            Log.error("authenticate: Failed to fetch config.");
            return;
        }
        OIDAuthParams authParams = OIDAuthManager.getInstance(activity).getAuthParams();
        AuthorizationRequest.Builder authRequestBuilder = null;
        Intent openIDAuthServerIntent;

        if (loginHint != null) {
            authRequestBuilder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    authParams.getClientId(),
                    "code", // OIDConstants.RESPONSE_TYPE_CODE,
                    Uri.parse(authParams.getClientRedirectUri()))
                    .setScope(authParams.getScope())
                    .setLoginHint(loginHint.getLoginHint());

            AuthorizationService authService = new AuthorizationService(activity);
            Log.info("[Auth][Reset] Performing authorization request...");

            openIDAuthServerIntent = authService.getAuthorizationRequestIntent(authRequestBuilder.build());
            if (openIDAuthServerIntent != null) {
                // With a null callback the intent is dropped, but the method still returns without
                // the error log.
                if (callback != null) {
                    callback.launchActivityForResult(openIDAuthServerIntent);
                }
                return;
            }
        }

        Log.error("Failed to get auth request intent");
    }

    /**
     * Maps a failure code to a dialog. An empty or null code shows nothing. For example,
     * "OID/type=0,code=3" opens the no-connectivity dialog, while a message such as
     * "parseAuthResponse: [AUTH_REQUEST] {...}" matches no case and appears as text in the generic
     * error dialog.
     */
    public static void showErrorMsgBox(AppCompatActivity activity, String errCode) {
        // Show error based on the OID error code.
        if (TextUtils.isEmpty(errCode)) {
            return;
        }

        switch (errCode) {
        case ERROR_OID_ID_TOKEN_VALIDATION_ERROR:
            showSignInDateTimeError(activity);
            break;
        case ERROR_OID_NETWORK_ERROR:
            showNetworkError(activity);
            break;
        case ERROR_OID_SERVER_ERROR:
            showServerError(activity);
            break;
         default:
             showGenericError(activity, errCode);
             break;
        }
    }

    /**
     * This dialog and the three below are built by CommonViews and shown at once. Their click
     * listeners are empty, so pressing a button triggers no further action here.
     */
    private static void showGenericError(AppCompatActivity activity, String errorMsg) {
        CommonViews.createGeneralErrorDialog(activity, errorMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Don't do anything
            }
        }).show();
    }

    private static void showNetworkError(AppCompatActivity activity) {
        CommonViews.createNoConnectivityDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Don't do anything
            }
        }).show();
    }

    private static void showServerError(AppCompatActivity activity) {
        CommonViews.createServerErrorDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        }).show();
    }

    /**
     * Title and message come from string resources; this dialog is shown for ID token validation
     * failures.
     */
    private static void showSignInDateTimeError(AppCompatActivity activity) {
        CommonViews.createCustomErrorDialog(activity,
                activity.getResources().getString(R.string.dialog_sign_in_fail_title),
                activity.getResources().getString(R.string.sign_in_fail_system_time_alert_message),
                "",
                "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                }
        ).show();
    }


    /**
     * Handles the end-session activity result. An AppAuth error is logged and shown as a long
     * toast of its JSON; a success is only logged. Nothing in OIDAuthManager is changed here.
     */
    public void parseEndSessionResponse(Activity activity, Intent intent) {
        EndSessionResponse endSessionResponse = EndSessionResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        if (ex != null) {
            Log.error("[END_REQUEST] " + ex.toJsonString());
            CommonViews.showToastMsg(activity, ex.toJsonString(), Toast.LENGTH_LONG);
        } else {
            if (endSessionResponse != null) {
                Log.debug("------- end session response -------");
                Log.debug("[END_REQUEST] " + endSessionResponse.toString());
            }
        }
    }

    //
    //  This function is for onActivityResult() to check if it is valid response for
    //  authentication request. If it is valid, exchange code and token from OID
    //  server and start the sign in operation.
    //
    public void parseAuthResponse(Activity activity, Intent intent, OnAuthCallback callback) {
        // The error and the response are checked separately, and an error does not stop the
        // method, so a callback can get onFailure and later a token result when both are present.
        Log.info("parseAuthResponse() Enter");
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        if (error != null) {
            String errMsg = "[AUTH_REQUEST] " + error.toJsonString();
            Log.error(errMsg);
            if (callback != null) {
                callback.onFailure("parseAuthResponse: " + errMsg);
            }
        }
        if (response != null) {
            Log.debug("------- auth response -------");
            Log.print_sensitive_data("[Auth][AUTH_REQUEST] " + response.toString());
            OIDAuthManager authManager = OIDAuthManager.getInstance(activity);
            // The auth state is seeded with the authorization response before the code is traded,
            // because updateAuthState in the callback builds on it.
            authManager.setAuthState(response, error);
            Log.info("[Auth][AUTH_REQUEST] request tokens...");

            // Trades the authorization code for tokens using the manager's AuthorizationService;
            // the outcome arrives asynchronously in the callback below.
            authManager.getAuthService().performTokenRequest(response.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                @Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException ex) {
                            // The token is read back from the updated AuthState rather than from
                            // tokenResponse, so it reflects the merged state held by the manager.
                            authManager.updateAuthState(tokenResponse, ex);

                            if (tokenResponse != null) {
                                String token = authManager.getAuthState().getAccessToken();
                                OIDSsoTokenBean oidSsoTokenBean = new OIDSsoTokenBean(token);
                                // The account info is saved only when the SSO update reports
                                // success; either way the callback still gets the token.
                                if (SsoUtils.updateSsoCenter(activity, oidSsoTokenBean)) {
                                    AccountService.saveAccountInfo(activity, token);
                                }

                                if (callback != null) {
                                    callback.onGotAccessToken(token);
                                }
                                // When the callback opts out, the call above is all it gets.
                                if (callback != null && callback.dontCheckAccountByCredential()) {
                                    Log.info("Bypass invokeCheckAccountByCredentialAPI(), only call to callback.onGotAccessToken().");
                                }
                                else {
                                    // Check the account with the new tokens unless the callback opts out.
                                    int expiresInValue = authManager.getRefreshExpiresIn();

                                    // As in exchangeTokenAndSignIn, a zero refresh lifetime
                                    // becomes 64000 before the account check.
                                    if (expiresInValue == 0) {
                                        expiresInValue = 64 * 1000;
                                    }

                                    // A null callback falls into this branch too, so the account
                                    // check still runs, with a null callback.
                                    invokeCheckAccountByCredentialAPI(activity, token, authManager.getAuthState().getRefreshToken(), expiresInValue, callback);
                                }
                            } else if (ex != null) {
                                String exMsg = "[OID] " + ex.toJsonString();
                                Log.error("OID failure: " + exMsg);
                                // AppAuth errors are turned into the ERROR_OID_ codes that
                                // showErrorMsgBox understands.
                                callbackWithErrorCode(ex, callback);
                            } else {
                                if (callback != null) {
                                    callback.onFailure(ERROR_OID_UNIDENTIFIED_ERROR);  // We don't know what happen.
                                }
                            }
                        }
                    });
        }
    }

    /**
     * AuthorizationException.equals compares type and code, so a failure matches a GeneralErrors
     * constant whatever its message or cause. Unmatched errors become
     * ERROR_OID_UNIDENTIFIED_ERROR, and a null callback makes this a no-op.
     */
    private void callbackWithErrorCode(@NonNull AuthorizationException ex, OnAuthCallback callback) {
        if (callback != null) {
            if (ex.equals(AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR)) {
                callback.onFailure(ERROR_OID_ID_TOKEN_VALIDATION_ERROR);
            }
            else if (ex.equals(AuthorizationException.GeneralErrors.NETWORK_ERROR)) {
                callback.onFailure(ERROR_OID_NETWORK_ERROR);
            }
            else if (ex.equals(AuthorizationException.GeneralErrors.SERVER_ERROR)) {
                callback.onFailure(ERROR_OID_SERVER_ERROR);
            }
            else {
                callback.onFailure(ERROR_OID_UNIDENTIFIED_ERROR);
            }
        }
    }

    // Re-authenticate
    public void parseReAuthResponse(Activity activity, Intent intent, OnAuthCallback callback) {
        Log.info("parseReAuthResponse() Enter");
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException error = AuthorizationException.fromIntent(intent);
        if (error != null) {
            String errMsg = "[REAUTH_REQUEST] " + error.toJsonString();
            Log.error(errMsg);
            if (callback != null) {
                callback.onFailure("parseReAuthResponse: " + errMsg);
            }
        }
        if (response != null) {
            Log.debug("------- re-auth response -------");
            Log.print_sensitive_data("[Auth][REAUTH_REQUEST] " + response.toString());
            OIDAuthManager authManager = OIDAuthManager.getInstance(activity);
            authManager.setAuthState(response, error);
            Log.info("[Auth][REAUTH_REQUEST] request tokens...");

            authManager.getAuthService().performTokenRequest(response.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                @Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException ex) {
                            authManager.updateAuthState(tokenResponse, ex);
                            if (tokenResponse != null) {
                                String token = authManager.getAuthState().getAccessToken();
                                OIDSsoTokenBean oidSsoTokenBean = new OIDSsoTokenBean(token);
                                if (SsoUtils.updateSsoCenter(activity, oidSsoTokenBean)) {
                                    AccountService.saveAccountInfo(activity, token);
                                }

                                if (callback != null) {
                                    callback.onGotAccessToken(token);
                                }
                            } else if (ex != null) {

                                String exMsg = "[OID] " + ex.toJsonString();
                                Log.error("OID failure: " + exMsg);

                                callbackWithErrorCode(ex, callback);
                            } else {
                                if (callback != null) {
                                    callback.onFailure(ERROR_OID_UNIDENTIFIED_ERROR);  // We don't know what happen.
                                }
                            }
                        }
                    });

        }
    }

}

/*
 * Declares the REST endpoints this client calls through Retrofit, one method per request; each
 * returns a Call that sends nothing until it is executed or enqueued. Most calls carry the session
 * in a Cookie header supplied by the caller, while others, such as the account checks and token
 * requests, send none. Paths without a leading slash resolve under the base URL's path, and paths
 * with one start at the host root. Bodies are parsed into the declared model types by the
 * instance's converter, except ResponseBody returns, which stay raw, and Void ones, which are
 * discarded.
 */
package com.pelsavio.directpass.client;

import com.pelsavio.directpass.OpenID.OIDCheckAccountPayload;
import com.pelsavio.directpass.model.AccountAccessToken;
import com.pelsavio.directpass.model.AccountData;
import com.pelsavio.directpass.model.ActiveUserPayload;
import com.pelsavio.directpass.model.AddSecureNotePayload;
import com.pelsavio.directpass.model.CheckAccountResponse;
import com.pelsavio.directpass.model.FolderResponse;
import com.pelsavio.directpass.model.FootPrintPayload;
import com.pelsavio.directpass.model.FootPrintResponse;
import com.pelsavio.directpass.model.GetAccountByGoogleSubscriptionTokenPayload;
import com.pelsavio.directpass.model.GetPatternByDomainResponseBean;
import com.pelsavio.directpass.model.MPResponse;
import com.pelsavio.directpass.model.MasterPinBean;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.ProfileResponse;
import com.pelsavio.directpass.model.PureResponseBean;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.SecureNoteResponse;
import com.pelsavio.directpass.model.SettingsResponse;
import com.pelsavio.directpass.model.TowerInfoResponseBean;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.model.UpdatePasscardLastUsedResponse;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultCloudImportPayload;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.model.dwm.AuthenticateResponse;
import com.pelsavio.directpass.model.dwm.GetAWSAccessTokenResponse;
import com.pelsavio.directpass.model.dwm.GetAccountEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.GetAccountPhonePinCodePayload;
import com.pelsavio.directpass.model.dwm.GetCommonEmailPinCodePayload;
import com.pelsavio.directpass.model.dwm.GetPinCodeResponse;
import com.pelsavio.directpass.model.dwm.MonitorListPayload;
import com.pelsavio.directpass.model.dwm.RegisterEndpointArnPayload;
import com.pelsavio.directpass.model.dwm.UnRegisterEndpointArnPayload;
import com.pelsavio.directpass.model.dwm.VerifyAccountEmailPayload;
import com.pelsavio.directpass.model.dwm.VerifyAccountPhonePayload;
import com.pelsavio.directpass.model.omega.AccessTokenResponse;
import com.pelsavio.directpass.model.omega.AccountCredentialData;
import com.pelsavio.directpass.model.omega.AppSecretKeyPayload;
import com.pelsavio.directpass.model.omega.CreateCredentialResponse;
import com.pelsavio.directpass.model.omega.CredentialPayload;
import com.pelsavio.directpass.model.omega.QueryCredentialResponse;
import com.pelsavio.directpass.model.omega.SetCredentialUsedPayload;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitBaseApi {
    /**
     * VID travels as a query parameter and is left out when null. With a base URL that has no
     * path, this yields "/api/auth/checkaccount", one of the paths the interceptor logs in full
     * only on a non-zero returncode.
     */
    @POST("api/auth/checkaccount")
    Call<CheckAccountResponse> checkAccount(
            @Body AccountData dataBean,
            @Query("VID") String vid
    );

    /**
     * Same check keyed by a credential body; checkAccountWithOidcTokens posts to this path too,
     * with another body and no VID.
     */
    @POST("api/auth/checkaccount_by_credential")
    Call<CheckAccountResponse> checkAccountByCredential(
            @Body AccountCredentialData dataBean,
            @Query("VID") String vid
    );

    /**
     * The leading slash sends this probe to the host root whatever the base URL's path. HEAD calls
     * must return Void, so only status and headers come back.
     */
    @HEAD("/")
    Call<Void> checkPatternServer(@Header("Cookie") String session);

    /**
     * No leading slash, so this lands under the base URL's path, unlike the two root probes.
     */
    @HEAD("extensionFiles/healthCheck.php")
    Call<Void> checkPwmServer(@Header("Cookie") String session);

    @HEAD("/")
    Call<Void> checkFeedbackServer(@Header("Cookie") String session);

    /**
     * Both headers are sent exactly as passed, so any scheme prefix on the token must already be
     * in the string.
     */
    @GET("/benchmark_auth")
    Call<Void> checkLicense(
            @Header("omega-request-id") String requestId,
            @Header("authorization") String token
    );

    /**
     * The caller builds the RequestBody, so it also fixes the content type.
     */
    @POST("api/sendRealtimeFeedback")
    Call<ResponseBody> sendRealtimeFeedback(@Body RequestBody requestBody);

    @POST("api/auth/GetAccountByGoogleSubscriptionToken")
    Call<ResponseBody> GetAccountByGoogleSubscriptionToken(
            @Header("Cookie") String session,
            @Body GetAccountByGoogleSubscriptionTokenPayload dataBean
    );

    /**
     * allowEmpty=1 is part of the fixed relative URL and goes out on every call.
     */
    @GET("api/userdata?allowEmpty=1")
    Call<UserDataResponse> userdata(
            @Header("Cookie") String session
    );

    @GET("api/settings")
    Call<SettingsResponse> settings(
            @Header("Cookie") String session
    );

    @GET("api/settings/force")
    Call<SettingsResponse> settingsForce(
            @Header("Cookie") String session
    );

    @GET("api/folder")
    Call<FolderResponse> folder(@Header("Cookie") String session);

    @GET("api/extension_profile")
    Call<ProfileResponse> profile(@Header("Cookie") String session);

    @GET("api/extension_passcard?allowEmpty=1")
    Call<PasscardResponse> passcard(@Header("Cookie") String session);

    @GET("api/logout")
    Call<ResponseBody> logout();

    /**
     * The static Content-type header sets the media type Retrofit gives the serialized list; the
     * two other list imports below declare it the same way.
     */
    @Headers({"Content-type: application/json"})
    @POST("api/datacontrol_import")
    Call<ResponseBody> dataControlImportPasscards(
            @Header("Cookie") String session,
            @Body List<UserDataResponse.DataBean.PasscardBean> passcardList
    );

    @GET("api/uploadLocalData")
    Call<ResponseBody> uploadLocalData(
            @Header("Cookie") String session
    );

    @PUT("api/settings")
    Call<SettingsResponse> editSettings(
            @Header("Cookie") String session,
            @Body UserDataResponse.DataBean.SettingsBean settingsBean
    );

    @GET("api/readDeviceStatus")
    Call<ResponseBody> readDeviceStatus(
            @Query("paramOne") String param1
    );

    /**
     * The domain is URL-encoded into the query string by Retrofit.
     */
    @GET("api/getPatternByDomain")
    Call<GetPatternByDomainResponseBean> getPatternByDomain(
            @Header("Cookie") String session,
            @Query("domain") String name
    );

    @GET("api/getTowerInfo")
    Call<TowerInfoResponseBean> getTowerInfo();

    /**
     * A successful reply reaches the converter with data cut down to the first element of the
     * server's array, or with no data key when that array was empty, so MPResponse sees a single
     * object.
     */
    @GET("api/masterpassword")
    Call<MPResponse> masterpassword(
            @Header("Cookie") String session
    );

    /**
     * This path is not one the interceptor matches, so its data is not collapsed.
     */
    @GET("api/masterpassword/checkmasterpin_result/1")
    Call<ResponseBody> checkmasterpasswordresult(
            @Header("Cookie") String session
    );

    /**
     * Rewritten by the interceptor the same way as masterpassword.
     */
    @POST("api/masterpassword/create")
    Call<MPResponse> createmasterpassword(
            @Header("Cookie") String session,
            @Body RequestBody body
    );

    /**
     * Shares its path with the method below; the two differ only in body, account data here and an
     * access token there.
     */
    @POST("api/masterpassword/resetempty")
    Call<PureResponseBean> resetmasterpassword(
            @Header("Cookie") String session,
            @Body AccountData accountData
    );

    @POST("api/masterpassword/resetempty")
    Call<PureResponseBean> resetmasterpasswordWithToken(
            @Header("Cookie") String session,
            @Body AccountAccessToken accountAccessToken
    );

    /**
     * Not collapsed by the interceptor; ResponseBodyCallback maps the API mode
     * "/api/masterpassword/change" to message code 107.
     */
    @POST("api/masterpassword/change")
    Call<PureResponseBean> changemasterpassword(
            @Header("Cookie") String session,
            @Body MasterPinBean masterPinBean
    );


    /**
     * A GET whose successful reply the interceptor also collapses to a single data object.
     */
    @GET("api/masterpassword/switchLocalMode")
    Call<MPResponse> localmodeCreateMasterpassword(
            @Header("Cookie") String session
    );

    @GET("api/settings/switchLocalMode")
    Call<SettingsResponse> localmodeSettings(
            @Header("Cookie") String session
    );

    /**
     * Each of the three query values is omitted when null.
     */
    @GET("api/auth/GetProductInfoList")
    Call<ResponseBody> getProductInfoList(
            @Header("Cookie") String session,
            @Query("Store") String store,
            @Query("Mode") String mode,
            @Query("Merchant") String merchant
    );

    @POST("api/auth/UpdateLicenseByInAppPurchase")
    Call<ResponseBody> updateLicenseByIAP(
            @Header("Cookie") String session,
            @Body RequestBody body
    );

    @POST("api/auth/UpdateLicenseByInAppSubscription")
    Call<ResponseBody> updateLicenseByIAPSubscription(
            @Header("Cookie") String session,
            @Body UpdateLicenseByIAPSubPayload body
    );

    /**
     * Any call whose server answers with one of the two plain-text errors the interceptor catches
     * gets a FootPrintResponse-shaped body with returncode 190001; for this call that matches the
     * declared type.
     */
    @POST("api/footprint")
    Call<FootPrintResponse> footprint(
            @Header("Cookie") String session,
            @Body FootPrintPayload payload
    );

    @POST("api/auth/is_able_to_merge")
    Call<ResponseBody> isAbleToMerge(
            @Header("Cookie") String session
    );

    /**
     * Lists vaults; the overload below fetches one, and Java tells the two apart by their
     * parameters.
     */
    @GET("api/vault")
    Call<VaultListResponse> getVault(@Header("Cookie") String session);

    /**
     * The id is URL-encoded into the segment, so a slash in it stays inside one path segment.
     */
    @GET("api/vault/{id}")
    Call<VaultResponse> getVault(
            @Header("Cookie") String session,
            @Path("id") String id
    );

    @POST("api/vault")
    Call<VaultResponse> addVault(
            @Header("Cookie") String session,
            @Body VaultPayload payload
    );

    @PUT("api/vault/{id}")
    Call<VaultResponse> editVault(
            @Header("Cookie") String session,
            @Path("id") String id,
            @Body VaultResponse.DataBean mVault
    );

    /**
     * Deletion replies with the same model as fetch and edit.
     */
    @DELETE("api/vault/{id}")
    Call<VaultResponse> deleteVault(
            @Header("Cookie") String session,
            @Path("id") String id
    );

    @Headers({"Content-type: application/json"})
    @POST("api/vault/import")
    Call<ResponseBody> vaultImport(
            @Header("Cookie") String session,
            @Body List<VaultCloudImportPayload> vaults
    );


    @GET("api/securenote")
    Call<SecureNoteListResponse> securenote(
            @Header("Cookie") String session
    );

    @POST("api/securenote")
    Call<SecureNoteResponse> addsecurenote(
            @Header("Cookie") String session,
            @Body AddSecureNotePayload payload
    );

    @PUT("api/securenote/{id}")
    Call<SecureNoteResponse> editsecurenote(
            @Header("Cookie") String session,
            @Path("id") String id,
            @Body UserDataResponse.DataBean.SecurenoteBean mSecurenote
    );

    /**
     * Replies are parsed as FootPrintResponse, not SecureNoteResponse.
     */
    @DELETE("api/securenote/{id}")
    Call<FootPrintResponse> deletesecurenote(
            @Header("Cookie") String session,
            @Path("id") String id
    );

    @Headers({"Content-type: application/json"})
    @POST("api/securenote_import")
    Call<ResponseBody> secureNoteImport(
            @Header("Cookie") String session,
            @Body List<UserDataResponse.DataBean.SecurenoteBean> securenotePayloads
    );

    /**
     * The three user_validation calls share path and response type and differ only in payload
     * class; the leading slash puts them at the host root.
     */
    @POST("/api/dwm_auth/user_validation")
    Call<GetPinCodeResponse> getAccountEmailPinCode(
            @Header("Cookie") String session,
            @Body GetAccountEmailPinCodePayload payload
    );

    @POST("/api/dwm_auth/user_validation")
    Call<GetPinCodeResponse> getAccountPhonePinCode(
            @Header("Cookie") String session,
            @Body GetAccountPhonePinCodePayload payload
    );

    @POST("/api/dwm_auth/user_validation")
    Call<GetPinCodeResponse> getCommonEmailPinCode(
            @Header("Cookie") String session,
            @Body GetCommonEmailPinCodePayload payload
    );

    /**
     * Both verification_code calls differ only in payload class.
     */
    @POST("/api/dwm_auth/verification_code")
    Call<ResponseBody> verifyAccountEmail(
            @Header("Cookie") String session,
            @Body VerifyAccountEmailPayload payload
    );

    @POST("/api/dwm_auth/verification_code")
    Call<ResponseBody> verifyAccountPhone(
            @Header("Cookie") String session,
            @Body VerifyAccountPhonePayload payload
    );

    /**
     * The session id goes in the query, with no cookie.
     */
    @GET("api/getSessionKey")
    Call<ResponseBody> sessionKey(
            @Query("sessionId") String sessionId
    );

    @GET("api/passcard_update/LastUsed/{ID}")
    Call<UpdatePasscardLastUsedResponse> updatePasscardLastUsed(
            @Header("Cookie") String session,
            @Path("ID") String ID
    );

    @GET("/api/alerts")
    Call<ResponseBody> getAlertHistory(@Header("Cookie") String session);

    /**
     * A primitive long is always sent, 0 included; getMonitorList hits the same path with no
     * last_modified at all.
     */
    @GET("/api/monitors")
    Call<ResponseBody> getMonitorsWithLastModified(
            @Header("Cookie") String session,
            @Query("last_modified") long lastModified
    );

    @GET("/api/monitors")
    Call<ResponseBody> getMonitorList(@Header("Cookie") String session);

    @GET("/api/monitors/force")
    Call<ResponseBody> getMonitorsForce(@Header("Cookie") String session);

    @PUT("/api/monitors")
    Call<ResponseBody> putMonitorList(
            @Header("Cookie") String session,
            @Body MonitorListPayload monitorListPayload
    );

    /**
     * Trial token request, sent with no session.
     */
    @GET("/api/dwm_auth/auth_token/trial")
    Call<AuthenticateResponse> authenticateLocal();

    /**
     * The trailing slash is kept exactly as written in the URL.
     */
    @GET("/api/dwm_auth/auth_token/")
    Call<AuthenticateResponse> authenticateCloud(
            @Header("Cookie") String session
    );

    @GET("/api/devices/sts")
    Call<GetAWSAccessTokenResponse> getAWSAccessToken(
            @Header("Cookie") String session
    );

    @PUT("/api/devices/sns/register")
    Call<ResponseBody> registerEndpointArn(
            @Header("Cookie") String session,
            @Body RegisterEndpointArnPayload payload
    );

    @PUT("/api/devices/sns/account_sign_out")
    Call<ResponseBody> unregisterEndpointArn(
            @Header("Cookie") String session,
            @Body UnRegisterEndpointArnPayload payload
    );

    /**
     * The caller passes the feedback host's full URL, which overrides the base URL.
     */
    @POST
    public Call<ResponseBody> activeUser(@Url String url, @Body ActiveUserPayload userPayload);

    /**
     * ResponseBodyCallback maps this path to message code 110 when it is the API mode.
     */
    @POST("/v2/api_auth.access_token")
    Call<AccessTokenResponse> getAccessToken(
            @Header("omega-request-id") String requestId,
            @Body AppSecretKeyPayload payload
    );

    /**
     * Same path as checkAccountByCredential, with an OIDC token payload and no VID.
     */
    @POST("api/auth/checkaccount_by_credential")
    Call<CheckAccountResponse> checkAccountWithOidcTokens(
            @Body OIDCheckAccountPayload oidcCheckAccountPayload
    );

    @POST("/v2/account.credentials")
    Call<CreateCredentialResponse> createCredential(
            @Header("omega-request-id") String requestId,
            @Header("authorization") String token,
            @Body CredentialPayload body
    );

    /**
     * The reply is a JSON array parsed into a list; client_token is a query value separate from
     * the authorization header.
     */
    @GET("/v2/account.credentials")
    Call<List<QueryCredentialResponse>> queryCredential(
            @Header("omega-request-id") String requestId,
            @Header("authorization") String token,
            @Query("client_token") String token2
    );

    /**
     * Declared as Call<Object>, so the converter picks a generic shape for the reply instead of a
     * model.
     */
    @PUT("/v2/account.credentials.choice")
    Call<Object> setCredentialUsed(
            @Header("omega-request-id") String requestId,
            @Header("authorization") String token,
            @Body SetCredentialUsedPayload credentialUsedPayload
    );
}

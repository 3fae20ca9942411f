/*
 * Keeps one shared OpenID session for the app: an AppAuth AuthState, a separately stored
 * exchanged-token state, and three extra token-response values (refresh lifetime, not-before
 * policy, session state). The constructor builds the client settings and endpoint configuration,
 * then restores both states and the extra values from OIDAuthStateStore. The first call to
 * getInstance therefore needs a non-null Context. The setters write through to the store.
 * getTokenState merges the two states, filling gaps in the exchanged state from AuthState.
 * updateAuthState needs an AuthState to exist already, which setAuthState creates; it refreshes
 * the extra values from the latest token response.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.auth0.android.jwt.JWT;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.properties.EnvProperty;

import net.openid.appauth.AppAuthConfiguration;

import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

public class OIDAuthManager {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(OIDAuthManager.class),"[Auth][Manager] ");

	private final OIDAuthStateStore authStateStore;

	private OIDAuthParams authParams;


	private AuthorizationServiceConfiguration serviceConfiguration;
	private final AuthorizationService authService;

	private AuthState authState;
	private OIDTokenState exchangedTokenState;

	/**
	 * Both start from the stored exchanged state and are overwritten by updateAuthState;
	 * getTokenState copies them into the state it builds or merges.
	 */
	private int refreshTokenExpiresIn, notBeforePolicy;
	private String sessionState;

	/**
	 * The shared instance; getInstance creates it on first use.
	 */
	private static OIDAuthManager instance = null;

	/**
	 * The first non-null context builds the instance, and later calls return that same instance
	 * whatever context they pass. A null context yields null and creates nothing.
	 */
	public static OIDAuthManager getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			synchronized (OIDAuthManager.class) {
				if (instance == null) {
					instance = new OIDAuthManager(context);
				}
			}
		}
		return instance;
	}

	private OIDAuthManager(Context context) {
		authStateStore = new OIDAuthStateStore(context);

		initAuthParams();
		this.serviceConfiguration = new AuthorizationServiceConfiguration(
				Uri.parse(authParams.getAuthorizationEndpointUri()),
				Uri.parse(authParams.getTokenEndpointUri()),
				null
			);

		// This is null when nothing was saved or the saved JSON could not be read, so later code
		// checks it before use.
		this.authState = authStateStore.getAuthState();

		exchangedTokenState = authStateStore.loadExchangeTokenState();
		// Seeding from storage lets the extra values survive a restart until updateAuthState
		// replaces them.
		refreshTokenExpiresIn = exchangedTokenState.getRefreshExpiresIn();
		notBeforePolicy = exchangedTokenState.getNotBeforePolicy();
		sessionState = exchangedTokenState.getSessionState();

		// AppAuth opens its HTTP connections to the endpoints through the connection builder
		// supplied here.
		AppAuthConfiguration appAuthConfiguration =
				new AppAuthConfiguration.Builder()
						.setConnectionBuilder(EnvProperty.CONNECTIONS)
						.build();
		authService = new AuthorizationService(context, appAuthConfiguration);
	}

	/**
	 * Only the endpoint URIs go through EnvProperty.url; the client ID, redirect URI, scope and
	 * response type are used exactly as defined in OIDConstant.
	 */
	private void initAuthParams() {
		authParams = new OIDAuthParams();
		authParams.setClientId(OIDConstant.CLIENT_ID);
		authParams.setAuthorizationEndpointUri(EnvProperty.url(OIDConstant.AUTH_ENDPOINT_URI));
		authParams.setRedirectUri(OIDConstant.REDIRECT_URI);
		authParams.setEndSessionEndpointUri(EnvProperty.url(OIDConstant.END_SESSION_ENDPOINT_URI));

		authParams.setClientSecret(OIDConstant.CLIENT_SECRET);
		authParams.setScope(OIDConstant.SCOPE);
		authParams.setTokenEndpointUri(EnvProperty.url(OIDConstant.TOKEN_ENDPOINT_URI));
		authParams.setResponseType(OIDConstant.RESPONSE_TYPE);
	}

	public OIDAuthParams getAuthParams() {
		if (authParams == null) {
			initAuthParams();
		}
		return authParams;
	}

	/**
	 * AuthState wins whenever it exists, even if its ID token is null. The exchanged state is
	 * consulted only when AuthState is null, and both missing gives an empty string.
	 */
	public String getIdToken() {
		AuthState t1 = getAuthState();
		OIDTokenState t2 = getExchangedTokenState();
		return t1 != null ? t1.getIdToken() : (t2 != null ? t2.getIdToken() : "");
	}

	public OIDTokenState getTokenState() {

		AuthState authstate = getAuthState();
		OIDTokenState tokenstate = getExchangedTokenState();


		// With only the exchanged state present, it is returned exactly as stored, with no
		// merging.
		if (authstate == null && tokenstate != null) {
			return tokenstate;
		}
		// If the exchanged state is missing, a fresh OIDTokenState is built from AuthState alone and
		// persisted. If AuthState is also null, an empty, unsaved object is returned.
		if (tokenstate == null || authstate == null) {
			authstate = getAuthState();
			tokenstate = new OIDTokenState();
			if (authstate != null) {
				// Stores the seconds left until the expiry from getAccessTokenExpirationTime in the
				// expires-in field, or 0 when no expiry is known.
				Long expirationTime = authstate.getAccessTokenExpirationTime();
				// For example, an expiry 90,000 ms ahead of now gives 90. An expiry already past
				// gives a negative number.
				tokenstate.setExpiresIn(expirationTime != null
						? (int) ((expirationTime - System.currentTimeMillis()) / 1000) : 0);
				tokenstate.setAccessToken(authstate.getAccessToken());
				tokenstate.setIdToken(authstate.getIdToken());
				tokenstate.setRefreshToken(authstate.getRefreshToken());
				tokenstate.setSessionState(getSessionState());
				tokenstate.setScope(authstate.getScope());
				tokenstate.setNotBeforePolicy(getNotBeforePolicy());
				tokenstate.setRefreshExpiresIn(getRefreshExpiresIn());
				tokenstate.setSessionState(getSessionState());
				tokenstate.setTokenType("Bearer");
				// From here on, the new object is also the in-memory exchanged state.
				setExchangeTokenState(tokenstate);
			}
		} else {
			// When both states exist, tokenstate is the in-memory exchanged state itself, so the
			// fills below change it in place without saving it. A zero expires-in counts as
			// unknown; unboxing a null expiration time throws the caught NullPointerException,
			// which leaves 0.
			if (tokenstate.getExpiresIn() == 0) {
				try {
					tokenstate.setExpiresIn((int) (((long) authstate.getAccessTokenExpirationTime() - System.currentTimeMillis()) / 1000));
				} catch (NullPointerException ne) {
					tokenstate.setExpiresIn(0);
				}
			}
			// Stored non-empty values are kept; only empty ones are taken from AuthState.
			if (TextUtils.isEmpty(tokenstate.getAccessToken())) {
				tokenstate.setAccessToken(authstate.getAccessToken());
			}
			if (TextUtils.isEmpty(tokenstate.getIdToken())) {
				tokenstate.setIdToken(authstate.getIdToken());
			}
			if (TextUtils.isEmpty(tokenstate.getRefreshToken())) {
				tokenstate.setRefreshToken(authstate.getRefreshToken());
			}
			if (TextUtils.isEmpty(tokenstate.getSessionState())) {
				tokenstate.setSessionState(getSessionState());
			}
			// Scope is replaced only if AuthState has a different, non-empty scope and the access
			// token (AuthState's, else the stored one) passes OIDTokenUtils.isPWMClientToken.
			if (!TextUtils.equals(tokenstate.getScope(), authstate.getScope())
					&& !TextUtils.isEmpty(authstate.getScope())) {
				String accessToken = authstate.getAccessToken();
				if (TextUtils.isEmpty(accessToken)) {
					accessToken = tokenstate.getAccessToken();
				}
				if (!TextUtils.isEmpty(accessToken)) {
					JWT jwt = new JWT(accessToken);
					if (OIDTokenUtils.isPWMClientToken(jwt)) {
						tokenstate.setScope(authstate.getScope());
					}
				}
			}
			// Zero is treated as unset for both integer fields, so a real stored 0 is also
			// refilled from the current values.
			if (tokenstate.getNotBeforePolicy() == 0) {
				tokenstate.setNotBeforePolicy(getNotBeforePolicy());
			}
			if (tokenstate.getRefreshExpiresIn() == 0) {
				tokenstate.setRefreshExpiresIn(getRefreshExpiresIn());
			}
			tokenstate.setTokenType("Bearer");
		}


		return tokenstate;
	}

	/**
	 * An existing AuthState is updated with the new response or error. Either way, the
	 * current state is saved.
	 */
	public void setAuthState(AuthorizationResponse authResponse, AuthorizationException error) {
		if (this.authState == null) {
			this.authState = new AuthState(authResponse, error);
		} else {
			this.authState.update(authResponse, error);
		}
		authStateStore.saveAuthState(authState);
	}

	public void setExchangeTokenState(OIDTokenState exchangeTokenState) {
		if (exchangeTokenState == null) {
			return;
		}
		this.exchangedTokenState = exchangeTokenState;
		authStateStore.saveExchangeTokenState(exchangeTokenState);
	}

	/**
	 * authState must already exist, since it is updated without a null check. The merged token
	 * state at the end is changed in memory only; this method saves just AuthState.
	 */
	public void updateAuthState(TokenResponse tokenResponse, AuthorizationException error) {
		authState.update(tokenResponse,error);
		authStateStore.saveAuthState(authState);
		// In this branch each key changes its value only when present and non-empty, so missing
		// keys keep the earlier values. A non-numeric number string makes Integer.parseInt throw.
		if(authState.getLastTokenResponse() != null && authState.getLastTokenResponse().additionalParameters != null) {
			Map<String, String> additionMap = authState.getLastTokenResponse().additionalParameters;
			String refreshTokenExpiresInStr = additionMap.get("refresh_expires_in");
			if (!TextUtils.isEmpty(refreshTokenExpiresInStr)) {
				refreshTokenExpiresIn = Integer.parseInt(refreshTokenExpiresInStr);
			}

			String notBeforePolicyStr = additionMap.get("not-before-policy");
			if (!TextUtils.isEmpty(notBeforePolicyStr)) {
				notBeforePolicy = Integer.parseInt(notBeforePolicyStr);
			}

			String sessionStateStr = additionMap.get("session_state");
			if (!TextUtils.isEmpty(sessionStateStr)) {
				sessionState = sessionStateStr;
			}
		}else if (tokenResponse != null){
			// Unlike the branch above, optInt gives 0 and optString gives "" for absent keys, so
			// missing values are reset rather than kept.
			JSONObject additionMap = new JSONObject(tokenResponse.additionalParameters);
			refreshTokenExpiresIn = additionMap.optInt("refresh_expires_in");
			notBeforePolicy = additionMap.optInt("not-before-policy");
			sessionState = additionMap.optString("session_state");
		} else {
			// No token response available: fall back to fixed defaults
			refreshTokenExpiresIn = 648000;
			notBeforePolicy = 0;
			sessionState = "5a480568-17eb-4a0b-af1b-ccf823d9686a";
		}

		// getTokenState may hand back the in-memory exchanged state, so these setters can change
		// that object directly.
		OIDTokenState tokenState = getTokenState();
		tokenState.setRefreshExpiresIn(refreshTokenExpiresIn);
		tokenState.setNotBeforePolicy(notBeforePolicy);
		tokenState.setSessionState(sessionState);
	}

	/**
	 * Both storage and the in-memory state are cleared.
	 */
	public void clearAuthState() {
		authStateStore.clearAuthState();
		authState = null;
	}

	/**
	 * After this, getTokenState rebuilds the exchanged state from AuthState alone on its next
	 * call.
	 */
	public void clearExchangeTokenState() {
		authStateStore.clearExchangeTokenState();
		exchangedTokenState = null;
	}

	public AuthorizationService getAuthService() {
		return authService;
	}

	/**
	 * This is null after clearAuthState or when nothing could be restored.
	 */
	public AuthState getAuthState() {
		return authState;
	}

	public OIDTokenState getExchangedTokenState() {
		return exchangedTokenState;
	}

	public int getNotBeforePolicy(){
		return notBeforePolicy;
	}

	public int getRefreshExpiresIn(){
		return refreshTokenExpiresIn;
	}

	public AuthorizationServiceConfiguration getServiceConfiguration() {
		return serviceConfiguration;
	}

	public String getSessionState(){
		return sessionState;
	}
}

/*
 * Fixed OpenID client settings: several client IDs, the requested scope, the "code" response type
 * for the authorization-code flow, the redirect URI and the endpoint URIs. OIDAuthManager passes
 * the endpoint URIs through EnvProperty.url.
 */
package com.pelsavio.directpass.OpenID;

public class OIDConstant {

	public static final String CLIENT_ID = "PWM_ANDROID";

	public static final String CLIENT_SECRET = "";

	public static final String TMMS_CLIENT_ID = "TMMS_ANDROID";

	public static final String PWP_CLIENT_ID = "PWP_ANDROID";

	public static final String MYACCOUNT_CLIENT_ID = "MYACCOUNT";

	/**
	 * The offline_access scope asks the server to issue a refresh token that can be used offline.
	 */
	public static final String SCOPE = "email profile openid offline_access";
	public static final String RESPONSE_TYPE = "code";

	public static final String AUTH_BASE_URI = "https://login.example/";

	public static final String TOKEN_ENDPOINT_PATH = "auth/realms/Consumer/protocol/openid-connect/token";

	/**
	 * This is AUTH_BASE_URI followed by TOKEN_ENDPOINT_PATH, so changing one means updating this
	 * value as well.
	 */
	public static final String TOKEN_ENDPOINT_URI = "https://login.example/auth/realms/Consumer/protocol/openid-connect/token";

	public static final String AUTH_ENDPOINT_URI = "https://login.example/auth/realms/Consumer/";

	public static final String REDIRECT_URI = "com.pelsavio.directpass.phone.jp://auth/callback";

	public static final String END_SESSION_ENDPOINT_URI = "https://login.example/auth/realms/Consumer/protocol/openid-connect/logout";
}

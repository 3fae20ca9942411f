/*
 * Holds two token-expiry leeway values in seconds, shared across the whole process; only the
 * general leeway can be changed at runtime.
 */
package com.pelsavio.directpass.OpenID;

public class OIDConfig {

	private static int TOKEN_EXPIRES_LEEWAY_SEC = 3600;
	private static int ACCOUNT_SERVICE_TOKEN_EXPIRES_LEEWAY_SEC = 600;

	public static int getAccountServiceTokenExpiresLeewaySec() {
		return ACCOUNT_SERVICE_TOKEN_EXPIRES_LEEWAY_SEC;
	}

	public static int getTokenExpiresLeewaySec() {
		return TOKEN_EXPIRES_LEEWAY_SEC;
	}

	public static void setTokenExpiresLeewaySec(int sec) {
		TOKEN_EXPIRES_LEEWAY_SEC = sec;
	}
}

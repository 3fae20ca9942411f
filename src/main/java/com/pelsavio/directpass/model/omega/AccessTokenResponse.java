/*
 * Carries an access token and its token secret key as two mutable strings; no constructor assigns
 * them, so both stay null until their setters are called.
 */
package com.pelsavio.directpass.model.omega;

public class AccessTokenResponse {
    private String access_token;
    private String token_secret_key;

    public String getAccess_token() {
        return this.access_token;
    }

    public String getToken_secret_key() {
        return this.token_secret_key;
    }

    public void setAccess_token(String accessToken) {
        this.access_token = accessToken;
    }

    public void setToken_secret_key(String tokenSecretKey) {
        this.token_secret_key = tokenSecretKey;
    }
}

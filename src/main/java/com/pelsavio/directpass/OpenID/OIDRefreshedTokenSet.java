/*
 * Gson model of a refreshed token response: @SerializedName maps each field to its JSON key,
 * including the hyphenated "not-before-policy", which matches the key OIDAuthManager reads from
 * token responses. The numeric fields are boxed Integers, so a key missing from the JSON stays
 * null instead of becoming 0, and callers can tell absent from zero. There is no validation;
 * getters and setters simply read and write the fields.
 */
package com.pelsavio.directpass.OpenID;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OIDRefreshedTokenSet {
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    /**
     * The name and key say "expires_at", but nothing here says whether this is a timestamp or a
     * number of seconds.
     */
    @Expose
    @SerializedName("expires_at")
    private Integer expiresAt;
    @Expose
    @SerializedName("id_token")
    private String idToken;
    @Expose
    @SerializedName("not-before-policy")
    private Integer notBeforePolicy;
    /**
     * In OIDAuthManager this value becomes refreshTokenExpiresIn and is copied into the token
     * state.
     */
    @Expose
    @SerializedName("refresh_expires_in")
    private Integer refreshExpiresIn;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;
    @Expose
    @SerializedName("scope")
    private String scope;
    /**
     * This is the same session_state value that OIDAuthManager keeps as sessionState.
     */
    @Expose
    @SerializedName("session_state")
    private String sessionState;
    @Expose
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return this.accessToken;
    }

    public Integer getExpiresAt() {
        return this.expiresAt;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public Integer getNotBeforePolicy() {
        return this.notBeforePolicy;
    }

    public Integer getRefreshExpiresIn() {
        return this.refreshExpiresIn;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getScope() {
        return this.scope;
    }

    public String getSessionState() {
        return this.sessionState;
    }

    public String getTokenType() {
        return this.tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresAt(Integer expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setNotBeforePolicy(Integer notBeforePolicy) {
        this.notBeforePolicy = notBeforePolicy;
    }

    public void setRefreshExpiresIn(Integer refreshExpiresIn) {
        this.refreshExpiresIn = refreshExpiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setSessionState(String sessionState) {
        this.sessionState = sessionState;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}

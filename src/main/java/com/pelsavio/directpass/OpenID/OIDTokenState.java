/*
 * Holds the fields of a token endpoint reply, using the JSON names of an OAuth 2.0 token response
 * plus not-before-policy and session_state. One such reply is stored in a caller-supplied MyPref
 * under the fixed key AuthExchangeTokenState. fromGsonString and toGsonString convert to and from
 * JSON, and loadPref and savePref wrap them around that single key. Saving therefore replaces
 * whatever state the same preference file held, and a missing or malformed stored value loads as
 * an empty state.
 */
package com.pelsavio.directpass.OpenID;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelsavio.directpass.utils.MyPref;

/**
 * There is no declared constructor, so a fresh instance has null strings and zero numbers; Gson
 * overwrites only the fields present in the JSON.
 */
public class OIDTokenState {

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    /**
     * Null unless the JSON has an error member.
     */
    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    /**
     * An int, so an absent JSON value leaves 0, and a missing lifetime can't be told apart from a
     * zero one.
     */
    @SerializedName("expires_in")
    @Expose
    private int expiresIn;

    @SerializedName("id_token")
    @Expose
    private String idToken;

    @SerializedName("not-before-policy")
    @Expose
    private int notBeforePolicy;

    @SerializedName("refresh_expires_in")
    @Expose
    private int refreshExpiresIn;

    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    @SerializedName("scope")
    @Expose
    private String scope;

    @SerializedName("session_state")
    @Expose
    private String sessionState;

    @SerializedName("token_type")
    @Expose
    private String tokenType;

    /**
     * Returns an empty state instead of null: Gson yields null for null or empty input and throws
     * JsonSyntaxException on malformed text, and both cases are handled here.
     */
    @NonNull
    public static OIDTokenState fromGsonString(String gson) {
        Gson g = new Gson();
        OIDTokenState ans;
        try {
            ans = g.fromJson(gson, OIDTokenState.class);
        } catch (JsonSyntaxException e) {
            ans = new OIDTokenState();
        }
        if (ans == null) {
            ans = new OIDTokenState();
        }
        return ans;
    }

    /**
     * An absent or empty entry skips parsing and returns a new empty state; the key is the same
     * one savePref writes.
     */
    public static OIDTokenState loadPref(@NonNull MyPref pref) {
        String gson = pref.read("AuthExchangeTokenState", "");
        if (TextUtils.isEmpty(gson)) {
            return new OIDTokenState();
        } else {
            return OIDTokenState.fromGsonString(gson);
        }
    }

    public static String toGsonString(@NonNull OIDTokenState obj) {
        Gson g = new Gson();
        return g.toJson(obj);
    }

    /**
     * Overwrites the single AuthExchangeTokenState entry, so each preference file keeps only one
     * state.
     */
    public static void savePref(@NonNull MyPref pref, @NonNull OIDTokenState tokenState) {
        pref.write("AuthExchangeTokenState", OIDTokenState.toGsonString(tokenState));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getIdToken() {
        return idToken;
    }

    public int getNotBeforePolicy() {
        return notBeforePolicy;
    }

    public int getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getSessionState() {
        return sessionState;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setNotBeforePolicy(int notBeforePolicy) {
        this.notBeforePolicy = notBeforePolicy;
    }

    public void setRefreshExpiresIn(int refreshExpiresIn) {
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

    /**
     * Lists every field, including the raw token strings, in an order that differs from the
     * declaration order.
     */
    @Override
    public String toString() {
        return "OIDTokenState: {" +
            "accessToken='" + accessToken + '\'' +
            ", expiresIn=" + expiresIn +
            ", refreshExpiresIn=" + refreshExpiresIn +
            ", refreshToken='" + refreshToken + '\'' +
            ", tokenType='" + tokenType + '\'' +
            ", idToken='" + idToken + '\'' +
            ", notBeforePolicy=" + notBeforePolicy +
            ", sessionState='" + sessionState + '\'' +
            ", scope='" + scope + '\'' +
            ", error='" + error + '\'' +
            ", errorDescription='" + errorDescription + '\'' +
            '}';
    }
}

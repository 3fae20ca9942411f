/*
 * Wraps one access-token string so Gson can store it under the key accessToken and callers can
 * query it as a JWT. Each claim query decodes the string again with the auth0 JWT class and hands
 * the result to OIDTokenUtils. Nothing decoded is cached, and those calls need a string that
 * decodes as a JWT.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.auth0.android.jwt.JWT;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OIDSsoTokenBean {
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    /**
     * getDefault builds its empty-token bean here.
     */
    private OIDSsoTokenBean() {
        this.accessToken = "";
    }

    public OIDSsoTokenBean(String value) {
        this.accessToken = value;
    }

    /**
     * Same-instance identity is tried first. Otherwise the tokens are compared through
     * getAccessToken, which turns null into "", so a null token equals an empty one.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        OIDSsoTokenBean that = (OIDSsoTokenBean) obj;
        if (that == null) {
            return false;
        }
        if (super.equals(obj)) {
            return true;
        }
        return TextUtils.equals(this.getAccessToken(), that.getAccessToken());
    }

    @NonNull
    public static OIDSsoTokenBean fromString(String accessTokenJWT) {
        return new OIDSsoTokenBean(accessTokenJWT);
    }

    @NonNull
    public static OIDSsoTokenBean getDefault() {
        return new OIDSsoTokenBean();
    }

    public static String toString(@NonNull OIDSsoTokenBean contain) {
        return contain.getAccessToken();
    }

    public String getAccessToken() {
        if (accessToken == null) {
            accessToken = "";
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(accessToken);
    }

    /**
     * Becomes true the configured leeway before the exp claim, not only after exp has passed; see
     * OIDTokenUtils.isJWTGoingToExpire.
     */
    public boolean isExpired() {
        return OIDTokenUtils.isTokenGoingToExpire(accessToken);
    }

    public String getAppId() {
        return OIDTokenUtils.getAuthorizedParty(new JWT(accessToken));
    }

    public String getConsumerId() {
        return OIDTokenUtils.getConsumerAccountId(new JWT(accessToken));
    }

    public boolean isPwmToken() {
        return OIDTokenUtils.isPWMClientToken(new JWT(accessToken));
    }

    public boolean isTmmsToken() {
        return OIDTokenUtils.isTokenFromClient(new JWT(accessToken), "TMMS_ANDROID");
    }

    public boolean isMyAccountToken() {
        return OIDTokenUtils.isTokenFromClient(new JWT(accessToken), "MYACCOUNT");
    }

    public boolean isPwpToken() {
        return OIDTokenUtils.isTokenFromClient(new JWT(accessToken), "PWP_ANDROID");
    }

    public void saveToAutoSignInBuf(Context context) {
        OIDTokenUtils.setRemoteTokenToAutoSignInBuf(context, this);
    }
}

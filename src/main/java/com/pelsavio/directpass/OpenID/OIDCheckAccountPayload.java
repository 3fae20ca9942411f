/*
 * Carries an access token, refresh token and refresh lifetime together with a client ID. The
 * constructor always sets the client ID to OIDConstant.CLIENT_ID, and a setter can change it
 * later. The object only stores values; it does no checking or conversion.
 */
package com.pelsavio.directpass.OpenID;

public class OIDCheckAccountPayload {
    private String AccessToken;
    private String ClientID;
    private String RefreshToken;
    private int RefreshExpiresIn;
    public OIDCheckAccountPayload(String accessToken,String refreshToken,int refreshExpiresIn) {
        this.AccessToken = accessToken;
        this.RefreshToken = refreshToken;
        this.RefreshExpiresIn = refreshExpiresIn;
        this.ClientID = OIDConstant.CLIENT_ID;
    }

    public String getAccessToken() {
        return this.AccessToken;
    }

    public String getClientID() {
        return this.ClientID;
    }

    public int getRefreshExpiresIn() {
        return this.RefreshExpiresIn;
    }

    public String getRefreshToken() {
        return this.RefreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

    public void setClientID(String clientID) {
        this.ClientID = clientID;
    }

    public void setRefreshExpiresIn(int refreshExpiresIn) {
        this.RefreshExpiresIn = refreshExpiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.RefreshToken = refreshToken;
    }
}

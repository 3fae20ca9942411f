/*
 * A plain mutable holder for the OpenID client settings: client ID and secret, redirect URI,
 * scope, response type, and the authorization, token, end-session and registration endpoint URIs.
 * OIDAuthManager.initAuthParams fills it, and its constructor then reads the authorization and
 * token endpoints back to build the AppAuth service configuration. No field is checked, so an
 * unset one simply reads back as null.
 */
package com.pelsavio.directpass.OpenID;

public class OIDAuthParams {
    private String authorizationEndpointUri;
    private String clientId;
    private String clientSecret;
    private String endSessionEndpointUri;
    private String redirectUri;
    /**
     * initAuthParams never sets this, so it stays null on the instance OIDAuthManager builds.
     */
    private String registrationEndpointUri;
    private String responseType;
    private String scope;
    private String tokenEndpointUri;

    public String getAuthorizationEndpointUri() {
        return this.authorizationEndpointUri;
    }

    public String getClientId() {
        return this.clientId;
    }

    /**
     * It is paired with setRedirectUri, so the getter and setter names differ for the same field.
     */
    public String getClientRedirectUri() {
        return this.redirectUri;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public String getEndSessionEndpointUri() {
        return this.endSessionEndpointUri;
    }

    public String getRegistrationEndpointUri() {
        return this.registrationEndpointUri;
    }

    public String getResponseType() {
        return this.responseType;
    }

    public String getScope() {
        return this.scope;
    }

    public String getTokenEndpointUri() {
        return this.tokenEndpointUri;
    }

    public void setAuthorizationEndpointUri(String authorizationEndpointUri) {
        this.authorizationEndpointUri = authorizationEndpointUri;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setEndSessionEndpointUri(String endSessionEndpointUri) {
        this.endSessionEndpointUri = endSessionEndpointUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setRegistrationEndpointUri(String registrationEndpointUri) {
        this.registrationEndpointUri = registrationEndpointUri;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenEndpointUri(String tokenEndpointUri) {
        this.tokenEndpointUri = tokenEndpointUri;
    }
}

/*
 * Request body for an OAuth token exchange, mapped by Gson: @SerializedName gives each field its
 * wire key, and @Expose marks it for serialization. The constructor fills in the fixed grant type,
 * subject token type and requested token type, and sets the client ID to OIDConstant.CLIENT_ID.
 * This leaves the subject token as the only value a caller must supply. The exchange asks for a
 * refresh token in return for an access token. toString lists every field by name for debugging.
 */
package com.pelsavio.directpass.OpenID;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OIDExchangeTokenPayload {
	/**
	 * 此參數固定不修改
	 * 值為 urn:ietf:params:oauth:grant-type:token-exchange
	 */
	@Expose
	@SerializedName("grant_type")
	private String grantType;
	/**
	 * Because the subject token type is fixed to access_token, this is expected to hold an access
	 * token.
	 */
	@Expose
	@SerializedName("subject_token")
	private String subjectToken;
	/**
	 * 此參數固定不修改
	 * 值為 urn:ietf:params:oauth:token-type:access_token
	 */
	@Expose
	@SerializedName("subject_token_type")
	private String subjectTokenType;
	/**
	 * 此參數固定不修改
	 * 值為 urn:ietf:params:oauth:token-type:refresh_token
	 */
	@Expose
	@SerializedName("requested_token_type")
	private String requestedTokenType;
	/**
	 * 客戶端 ID
	 */
	@Expose
	@SerializedName("client_id")
	private String clientId;

	public OIDExchangeTokenPayload(String subjectToken) {
		this.grantType = "urn:ietf:params:oauth:grant-type:token-exchange";
		this.subjectToken = subjectToken;
		this.subjectTokenType = "urn:ietf:params:oauth:token-type:access_token";
		this.requestedTokenType = "urn:ietf:params:oauth:token-type:refresh_token";
		this.clientId = OIDConstant.CLIENT_ID;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getRequestedTokenType() {
		return requestedTokenType;
	}

	public void setRequestedTokenType(String requestedTokenType) {
		this.requestedTokenType = requestedTokenType;
	}

	public String getSubjectToken() {
		return subjectToken;
	}

	public void setSubjectToken(String subjectToken) {
		this.subjectToken = subjectToken;
	}

	public String getSubjectTokenType() {
		return subjectTokenType;
	}

	public void setSubjectTokenType(String subjectTokenType) {
		this.subjectTokenType = subjectTokenType;
	}

	@Override
	public String toString() {
		// The output reads like
		// "OIDExchangeTokenPayload@1a2b[grantType=...,clientId=PWM_ANDROID]", and null fields
		// print as "<null>".
		StringBuilder b = new StringBuilder();
		b.append(OIDExchangeTokenPayload.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
		b.append("grantType");
		b.append('=');
		b.append(((this.grantType == null) ? "<null>" : this.grantType));
		b.append(',');
		b.append("subjectToken");
		b.append('=');
		b.append(((this.subjectToken == null) ? "<null>" : this.subjectToken));
		b.append(',');
		b.append("subjectTokenType");
		b.append('=');
		b.append(((this.subjectTokenType== null) ? "<null>" : this.subjectTokenType));
		b.append(',');
		b.append("requestedTokenType");
		b.append('=');
		b.append(((this.requestedTokenType== null) ? "<null>" : this.requestedTokenType));
		b.append(',');
		b.append("clientId");
		b.append('=');
		b.append(((this.clientId == null) ? "<null>" : this.clientId));
		b.append(',');
		// Every field above appends a comma, so this always turns the last one into the closing
		// bracket.
		if (b.charAt((b.length() - 1)) == ',') {
			b.setCharAt((b.length() - 1), ']');
		} else {
			b.append(']');
		}
		return b.toString();
	}
}

/*
 * Holds one access token string, which Gson maps to and from the JSON key access_token.
 */
package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountAccessToken implements Serializable {

	@SerializedName("access_token")
	public String accessToken;

	public AccountAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}

/*
 * Carries an account name and password as one serializable pair, which Gson maps to the JSON keys
 * account and password.
 */
package com.pelsavio.directpass.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountData implements Serializable {
	@SerializedName("account")
	public String account;

	@SerializedName("password")
	public String password;

	public AccountData(String account, String password) {
		this.account = account;
		this.password = password;
	}
}

/*
 * Persists the login state across app restarts using two preference files. "Auth.Pref" holds the
 * AuthState JSON and the code verifier. "ExchangeToken.Pref" holds the exchanged token state
 * through OIDTokenState's own load and save helpers.
 */
package com.pelsavio.directpass.OpenID;

import android.content.Context;

import com.pelsavio.directpass.utils.MyPref;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public class OIDAuthStateStore {

	MyPref pref, prefExToken;
	private Context context;

	public OIDAuthStateStore(Context context){
		this.context = context;
		pref = new MyPref(context, "Auth.Pref");
		prefExToken = new MyPref(context, "ExchangeToken.Pref");
	}

	/**
	 * A missing entry or unreadable JSON both give null; a parse error is only printed.
	 */
	public AuthState getAuthState(){
		String json = pref.read("AuthState",null);
		if(json != null) {
			try {
				return AuthState.jsonDeserialize(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * This clears the whole "Auth.Pref" file, so the saved code verifier is removed together with
	 * the AuthState.
	 */
	public void clearAuthState(){
		pref.clear();
	}

	public void clearExchangeTokenState(){
		prefExToken.clear();
	}

	public String getCodeVerifier(){
		return pref.read("Auth.CodeVerifier",null);
	}

	public OIDTokenState loadExchangeTokenState() {
		return OIDTokenState.loadPref(prefExToken);
	}

	/**
	 * authState must be non-null because it is serialized directly.
	 */
	public void saveAuthState(AuthState authState){
		pref.write("AuthState",authState.jsonSerializeString());
	}

	public void saveCodeVerifier(String codeVerifier){
		pref.write("Auth.CodeVerifier",codeVerifier);
	}

	public void saveExchangeTokenState(OIDTokenState exchangeTokenState) {
		if (exchangeTokenState == null) {
			return;
		}
		OIDTokenState.savePref(prefExToken, exchangeTokenState);
	}
}

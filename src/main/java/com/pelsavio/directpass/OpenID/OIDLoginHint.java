/*
 * Builds the login_hint JSON string from the chosen allowAction. Sign-in and sign-up give
 * {"allow_action":["sign_in"]} or the sign-up form of it. Re-auth gives the caid, prompt "login"
 * and default_page "re_auth". Any other value, including ALL and null, gives an empty string. The
 * defaultPage field and extras are stored but not read by getLoginHint.
 */
package com.pelsavio.directpass.OpenID;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OIDLoginHint {
	public static final String PARAM_CAID = "caid";
	public static final String PARAM_ALLOW_ACTION = "allow_action";
	public static final String PARAM_DEFAULT_PAGE = "default_page";

	public static final String SIGN_IN = "sign_in";
	public static final String SIGN_UP = "sign_up";
	public static final String RE_AUTH = "re_auth";
	/**
	 * As an allowAction, this falls through to the empty-string result of getLoginHint.
	 */
	public static final String ALL = "";

	public String caid,allowAction,defaultPage;

	private Bundle extras;

	public OIDLoginHint() {
	}

	public String getLoginHint()
	{
		if (TextUtils.equals(allowAction, SIGN_IN))
		{
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(allowAction);
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put(OIDLoginHint.PARAM_ALLOW_ACTION, jsonArray);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		else if (TextUtils.equals(allowAction, SIGN_UP))
		{
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(allowAction);
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put(OIDLoginHint.PARAM_ALLOW_ACTION, jsonArray);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		else if (TextUtils.equals(allowAction, RE_AUTH))
		{
			JSONObject jsonObject = new JSONObject();
			try
			{
				// A null caid leaves the key out, because org.json removes the mapping when put is
				// given null.
				jsonObject.put(PARAM_CAID, caid);
				jsonObject.put("prompt", "login");
				jsonObject.put(PARAM_DEFAULT_PAGE, RE_AUTH);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * The shortcut for re-authentication sets all three fields, so getLoginHint then takes the
	 * re-auth branch.
	 */
	public void setAllowActionToReAuth(String caid) {
		this.allowAction = RE_AUTH;
		this.defaultPage = RE_AUTH;
		this.caid = caid;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setAllowAction(String value) {
		allowAction = value;
	}

	public void setDefaultPage(String value) {
		defaultPage = value;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
}

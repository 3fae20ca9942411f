/*
 * Builds the URL for one of three web pages: account creation, activation-key input, or forgotten
 * password. The constructor chooses the host by combining a FeatureList service address with a
 * string resource looked up by name. Chained setters store the query values. finish() then
 * concatenates the query string for the chosen type, and getCreatePageURL returns the result,
 * which is null until finish() has run.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;

import com.pelsavio.directpass.FeatureList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePageURLBuilder {
	private String sn;
	private String ak;
	private String pid;
	private String vid;
	private String accountId;
	private String channel;
	private String clientAppVer;
	private String model;
	private String osType;
	private String locale;
	private String authKey;
	private String lang;
	private String accountToken;
	private String uniqueId;
	private String createPageURL;
	private String hostURL;

	private Context mCtx;
	private int mUrlType;
	/**
	 * Only gates the debug log in setLocale.
	 */
	private boolean DBG=false;

	static final Logger Log = LoggerFactory.getLogger(CreatePageURLBuilder.class);
	
	/**
	 * Type codes passed to the constructor; any other value leaves hostURL and the built URL null.
	 */
	public static final int INT_URL_TO_CREATE_ACCOUNT 	= 10001;
	public static final int INT_URL_TO_INPUT_AK 		= 10002;
	public static final int INT_URL_FORGET_PASSWORD 	= 10003;
	
	public CreatePageURLBuilder(Context ctx, int urlType) {
		mUrlType = urlType;
		Log.debug("mUrlType("+urlType);
		mCtx = ctx;
		// getIdentifier returns 0 for a missing resource name, and getString(0) then throws
		// Resources.NotFoundException.
		switch(mUrlType){
		case INT_URL_TO_CREATE_ACCOUNT :
			hostURL = FeatureList.getAccountServiceAddress(ctx)
			 		+ ctx.getResources().getString(ctx.getResources().getIdentifier("api_create_account", "string", ctx.getPackageName()));
			break;
		case INT_URL_TO_INPUT_AK :
			hostURL  = FeatureList.getAccountServiceAddress(ctx)
					 + ctx.getResources().getString(ctx.getResources().getIdentifier("api_input_ak", "string", ctx.getPackageName()));
			break;
		case INT_URL_FORGET_PASSWORD :
			hostURL = FeatureList.getForgetPwdServiceAddress(ctx)
			+ ctx.getResources().getString(ctx.getResources().getIdentifier("sso_forget_password_path", "string", ctx.getPackageName()));
			break;
		default :
			break;
		}
	}
	
	public CreatePageURLBuilder finish() {
		switch(mUrlType){
		case INT_URL_TO_CREATE_ACCOUNT :
			// Values are appended without encoding, so any field left unset shows as the text
			// "null", for example "?AK=null".
			createPageURL = hostURL
					 + "?AK=" + ak 
					 + "&PID=" + pid 
					 + "&VID=" + vid 
					 + "&DeviceGUID=" + uniqueId
					 + "&Locale=" + locale
					 + "&ClientAppVersion=" + clientAppVer
					 + "&DeviceModel=" + model
					 + "&OSType=" + osType 
					 + "&Channel=" + channel;
			break;
		case INT_URL_TO_INPUT_AK :
			createPageURL = hostURL
					 + "?PID=" + pid
					 + "&Locale=" + locale
					 + "&AccountID=" + accountId
					 + "&AccountToken=" + accountToken
					 + "&OSType=" + osType
					 + "&VID=" + vid;
			break;
		case INT_URL_FORGET_PASSWORD :
			createPageURL = hostURL
			 		 + "?LANG=" + locale;
			// Collapses a doubled question mark from a resource path that already ends in "?". For
			// example, ".../reset?" plus "?LANG=en" becomes ".../reset?LANG=en".
			createPageURL = createPageURL.replaceAll("\\?\\?", "?").trim();
			break;
		default :
			break;	
		}
		Log.debug("createPageURL finish("+createPageURL);
		return this;
	}	
	
	/**
	 * Of all the setters, only this one URL-encodes its value; for example, "a b+c" becomes
	 * "a+b%2Bc". A null token, or a failed encoding, leaves an empty string.
	 */
	public CreatePageURLBuilder setAccountToken(String acntToken) {
		String encToken="";
		if(null!=acntToken){
			try {
				encToken = URLEncoder.encode(acntToken, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.error("OoO Error in URL Encoding ("+e.toString());
			}
		}
		
		accountToken = encToken;
		return this;
	}		
	
	/**
	 * The argument is only logged. The stored locale always comes from CommonUtils.getDispLocale,
	 * and the forgot-password URL sends it as LANG.
	 */
	public CreatePageURLBuilder setLocale(String str) {
		locale = str;
		if(DBG) Log.debug("OoO setLocale("+str);
		locale=CommonUtils.getDispLocale(mCtx);
		return this;
	}

	public String getCreatePageURL(){
		return createPageURL;
	}

	public CreatePageURLBuilder setAccountId(String value) {
		accountId = value;
		return this;
	}
	
	public CreatePageURLBuilder setActivationCode(String value) {
		ak = value;
		return this;
	}
	
	public CreatePageURLBuilder setAuthKey(String value) {
		authKey = value;
		return this;
	}
	
	public CreatePageURLBuilder setChannel(String value) {
		channel = value;
		return this;
	}
	
	public CreatePageURLBuilder setClientAppVer(String value) {
		clientAppVer = value;
		return this;
	}
	
	public CreatePageURLBuilder setModel(String value) {
		model = value;
		return this;
	}
	
	public CreatePageURLBuilder setOSType(String value) {
		osType = value;
		return this;
	}
	
	public CreatePageURLBuilder setPid(String value) {
		pid = value;
		return this;
	}

	public CreatePageURLBuilder setSN(String value) {
		sn = value;
		return this;
	}
	
	public CreatePageURLBuilder setSn(String value){
		sn = value;
		return this;
	}

	public CreatePageURLBuilder setUniqueId(String value) {
		uniqueId = value;
		return this;
	}
	
	public CreatePageURLBuilder setVID(String value) {
		vid = value;
		return this;
	}

}

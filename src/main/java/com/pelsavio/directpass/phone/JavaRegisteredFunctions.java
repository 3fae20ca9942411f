/*
 * Bridges a JXcore JavaScript runtime to Android native code. registerFunction installs named
 * handlers that the JS side invokes with a parameter list and a callback id, and each handler
 * answers by passing that id to jxcore.CallJSMethod. Boolean and text replies are wrapped in
 * double quotes by concatenation, so JS receives strings such as "true" rather than booleans,
 * while file reads hand over the raw text with a false flag. Every handler reaches helpers through
 * the Context given to the constructor, and some write static state elsewhere
 * (EnvProperty.CI_SESSION, TrendApplication.isTowerGetReady). None of these names can be called
 * from JS until registerFunction has run.
 */
package com.pelsavio.directpass.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.directpass.event.TowerGetReadyEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PersistDataHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import org.capriza.jxcore.JXFunctions;
import org.capriza.jxcore.jxcore;
import org.capriza.jxcore.jxcore.JXcoreCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaRegisteredFunctions implements JXFunctions {
	static final Logger Log = LoggerFactory.getLogger(JavaRegisteredFunctions.class);

	/**
	 * Shared by every handler below to reach the helpers and locale lookup; it is held for as long
	 * as this object lives.
	 */
	private Context context;

	public JavaRegisteredFunctions(Context context) {
		this.context = context;
	}

	/**
	 * Registers the native methods that the JS side can call; each one answers through the given callback id.
	 */
	@Override
	public void registerFunction() {
		jxcore.RegisterMethod("GetDisplayLocale",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// Wrapping the locale in quotes makes the reply a JS string literal, so a locale
				// such as en_US arrives as "en_US".
				jxcore.CallJSMethod(callbackId, "\"" + CommonUtils.getDispLocale(context) + "\"");
			}
		});
		jxcore.RegisterMethod("isLocalMode",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				Log.debug("AccountStatusHelper.isLocalMode(context):"+AccountStatusHelper.isLocalMode(context));
				jxcore.CallJSMethod(callbackId, "\"" + AccountStatusHelper.isLocalMode(context) + "\"");
			}
		});
		jxcore.RegisterMethod("TowerGetReady",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				Log.debug("TowerGetReady.");
				EventBus.getDefault().post(new TowerGetReadyEvent());
				// Records readiness in a static flag so code that did not receive the posted event
				// can still check it later.
				TrendApplication.isTowerGetReady = true;
				jxcore.CallJSMethod(callbackId, "\"" + true + "\"");
			}
		});
		jxcore.RegisterMethod("DataAdded",new JXcoreCallback() {
			@Override
			@SuppressLint("NewApi")
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// The cast unboxes params.get(0), so a first parameter that is not an Integer
				// throws a ClassCastException. The value is only logged, and the reply is the
				// literal null.
				int type = (int) params.get(0);
				Log.debug("type:"+type);
				jxcore.CallJSMethod(callbackId, "null");
			}
		});
		jxcore.RegisterMethod("GetCISession",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// Each call reloads the static CI_SESSION value from AccountStatusHelper. An empty
				// value is only logged and still returned, and a null is concatenated into the
				// four-letter text null inside quotes.
				EnvProperty.CI_SESSION = AccountStatusHelper.getCISession(context);
				if(EnvProperty.CI_SESSION == null || EnvProperty.CI_SESSION.length() == 0){
					Log.error("CI_SESSION is empty?!");
				}
				jxcore.CallJSMethod(callbackId, "\"" + EnvProperty.CI_SESSION + "\"");
			}
		});
		jxcore.RegisterMethod("IsInitialized",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				Log.debug("IsInitialized??");
				jxcore.CallJSMethod(callbackId, "\""+true+"\"");
			}
		});
		jxcore.RegisterMethod("WriteNativePersistFileSync",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// Each size check keeps get() from throwing on a short list. For params
				// ["a.json"], data becomes null, the empty check below fails, and the handler
				// returns without calling CallJSMethod, so this callback id gets no reply.
				String fileName = params.size() > 0 ? (String) params.get(0) : null;
				String data = params.size() > 1 ? (String) params.get(1) : null;
				if(params.size() == 0 || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(data) ){
					Log.error("WriteNativePersistFileSync null");
					return;
				}
				// Only the length is logged, not the data itself.
				Log.debug("WriteNativePersistFileSync: " + data.length() + " chars");
				PersistDataHelper phdr = PersistDataHelper.getInstance(context);
				boolean isWriteSucces = phdr.writePersistDataSync(fileName,data);
				jxcore.CallJSMethod(callbackId, "\""+Boolean.valueOf(isWriteSucces).toString()+"\"");
			}
		});
		jxcore.RegisterMethod("ReadNativePersistFileSync",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				String fileName = params.size() > 0 ? (String) params.get(0) : null;
				if(params.size() == 0 || TextUtils.isEmpty(fileName)){
					Log.error("ReadNativePersistFileSync null");
					return;
				}
				PersistDataHelper phdr = PersistDataHelper.getInstance(context);
				String string = phdr.readPersistDataSync(fileName);
				// The read text is passed with false as the third argument instead of being
				// wrapped in quotes like the boolean replies.
				jxcore.CallJSMethod(callbackId, string,false);
			}
		});
		jxcore.RegisterMethod("WriteNativeFileSync",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				String data = params.size() > 0 ? (String) params.get(0) : null;
				// Unlike the persist-file handlers, this failure is logged at debug level, and it
				// also returns without any reply to JS.
				if(params.size() == 0 || TextUtils.isEmpty(data)){
					Log.debug("WriteNativeFileSync null");
					return;
				}
				Log.debug("WriteNativeFileSync: " + data.length() + " chars");
				PassCardHelper pchr = PassCardHelper.getInstance(context);
				boolean isWriteSucces = pchr.writeNativeFileSync(data);
				jxcore.CallJSMethod(callbackId, "\""+Boolean.valueOf(isWriteSucces).toString()+"\"");
			}
		});
		jxcore.RegisterMethod("ReadNativeFileSync",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				PassCardHelper pchr = PassCardHelper.getInstance(context);
				// Takes no parameters; the helper decides which file is read.
				String string = pchr.readNativeFileSync();
				jxcore.CallJSMethod(callbackId, string,false);
			}
		});
		jxcore.RegisterMethod("readNativeAssetsFileSync",new JXcoreCallback() {
			
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// This handler also guards against a null list. An empty list or an empty path
				// returns with no reply.
				if(params == null || params.size() == 0){
					Log.debug("readNativeAssetsFileSync param is null");
					return;
				}
				String filePath = (String) params.get(0);
				if(TextUtils.isEmpty(filePath)){
					Log.debug("readNativeAssetsFileSync filePath is empty");
					return;
				}
				PassCardHelper pchr = PassCardHelper.getInstance(context);
				String readNativeAssetsFileSync = pchr.readNativeAssetsFileSync(filePath);
				// Logs the full file content, not just its length.
				Log.debug("readNativeAssetsFileSync: " + readNativeAssetsFileSync);
				jxcore.CallJSMethod(callbackId, readNativeAssetsFileSync,false);
			}
		});
		jxcore.RegisterMethod("isPwmCertPinned",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				// The server availability check runs before the pinned flag is read. The pattern
				// and feedback handlers below repeat these two steps and differ only in which
				// server they check.
				CommonUtils.checkPwmServerAvailability(context);
				boolean isPwmCertPinned = AccountStatusHelper.isPwmCertPinned(context);
  			Log.debug("[HPKP] "+"AccountStatusHelper.isPwmCertPinned(): " + isPwmCertPinned);
				jxcore.CallJSMethod(callbackId, "\"" + isPwmCertPinned + "\"");
			}
		});
		jxcore.RegisterMethod("isPatternCertPinned",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				CommonUtils.checkPatternServerAvailability(context);
				boolean isPatternCertPinned = AccountStatusHelper.isPatternCertPinned(context);
  			Log.debug("[HPKP] "+"AccountStatusHelper.isPatternCertPinned(): " + isPatternCertPinned);
				jxcore.CallJSMethod(callbackId, "\"" + isPatternCertPinned + "\"");
			}
		});
		jxcore.RegisterMethod("isFeedbackCertPinned",new JXcoreCallback() {
			@Override
			public void Receiver(ArrayList<Object> params, String callbackId) {
				CommonUtils.checkFeedbackServerAvailability(context);
				boolean isFeedbackCertPinned = AccountStatusHelper.isFeedbackCertPinned(context);
  			Log.debug("[HPKP] "+"AccountStatusHelper.isFeedbackCertPinned(): " + isFeedbackCertPinned);
				jxcore.CallJSMethod(callbackId, "\"" + isFeedbackCertPinned + "\"");
			}
		});
	}

}

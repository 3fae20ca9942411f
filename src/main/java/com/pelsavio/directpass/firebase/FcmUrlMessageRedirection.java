/*
 * Handles messages that open a web page. The constructor takes the URL from the "redirect" group,
 * falls back to a localized "url-group" chosen by display locale, flags the message invalid if no
 * URL is found, and defaults the browser to "inapp". generateActionIntent then either hands the
 * URL to SplashPageActivity or builds an external view intent, and redirect() opens it in the
 * native or external browser unless a notification already handled it.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

class FcmUrlMessageRedirection extends FcmMessageRedirection {

	private static final MyLogger Log= new MyLogger(LoggerFactory.getLogger(FcmUrlMessageRedirection.class), "[FCM][Url] ");
	private String mUrl;
	private String mBrowser;

	public FcmUrlMessageRedirection(Context ctx, RemoteMessage message) {
		super(ctx, message);
		mUrl = getValueFromGroup(mFcmData,"redirect","url");
		if(TextUtils.isEmpty(mUrl)) {

			// 次の多言語対応があります。まず、これのそのパラメータを取得して
			String url_group = getValueFromGroup(mFcmData, "redirect", "url-group");

			// For locale "ja-JP" the key is ja_jp; a locale with no case, such as "fr-FR", leaves
			// mUrl empty and falls through to the en_us fallback.
			if (!TextUtils.isEmpty(url_group)) {
				// 言えて、この URL を姓達に判断します。
				String sLang = CommonUtils.getDispLocale(mContext);
				switch (sLang) {
					// With a null group name the key is read straight from the url-group string.
					case "ja-JP" : mUrl = getValueFromGroup(url_group, null, "ja_jp"); break;
					case "in-ID" : mUrl = getValueFromGroup(url_group, null, "in_id"); break;
					case "zh-TW" : mUrl = getValueFromGroup(url_group, null, "zh_tw"); break;
					case "en-US" : mUrl = getValueFromGroup(url_group, null, "en_us"); break;
				}
				if(TextUtils.isEmpty(mUrl)) {
					// 上語言言なし、EN を使う
					mUrl = getValueFromGroup(url_group, null, "en_us");
				}
			}
		}

/////////////////////////////////////////////////////////////////////////
		if( TextUtils.isEmpty(mUrl)) {
			// Construction still completes; the message is only flagged.
			mValid = false;
			Log.error("Url is empty.");
		}
		Log.debug("Open "+ mUrl+".");
////////////////////////////////////////////////////////////////////////

		mBrowser = getValueFromGroup(mFcmData,"redirect", "browser");
		if( TextUtils.isEmpty(mBrowser) ) {
			Log.debug("Browser type is not specified, use inapp browser.");
			// Any value other than "inapp" in any letter case counts as an external browser.
			mBrowser = "inapp";
		}
		Log.debug("By "+mBrowser+" browser.");
	}

	public Intent generateActionIntent() {
		if( !canGoFurther()) {
			return null;
		}
		Intent itt;

		if(mBrowser.equalsIgnoreCase("inapp")) {
			// The URL is handed over to SplashPageActivity.
			Bundle extras = new Bundle();
			// This key is how SplashPageActivity receives the URL; renaming it needs the same
			// change where the extra is read.
			extras.putString("fcm_redirect_url", mUrl);

			itt = new Intent(mContext, SplashPageActivity.class);
			itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | // 新しいタスクで起動する
					Intent.FLAG_ACTIVITY_CLEAR_TASK );// 既存のタスクの Activity を削除する
			itt.putExtras(extras);
		}
		else {
			// The external path sets no flags and relies on the system to pick a handler for the
			// URL.
			itt = new Intent(Intent.ACTION_VIEW);
			itt.setData(Uri.parse(mUrl));
		}

		return itt;
	}

	@Override
	public void redirect() {
		// An invalid message (no URL) goes no further, as in generateActionIntent.
		if( !canGoFurther()) {
			return;
		}
		// When the notification was shown, the tap already ran the action intent, so nothing is
		// opened here.
		if( mShowNotification) {
			Log.debug("I think navigation was performed via notfication. Shouldn't do it again.");
		}
		else {
			// external or inapp browser
			if( mBrowser.equalsIgnoreCase("inapp")) {
				// The in-app browser is opened on the current top activity, not on mContext.
				CommonUtils.openNativeBrowser(false, FcmHelperFunc.getTopActivity(), mUrl);
			}
			else {
				FcmHelperFunc.browserUrlByExternalBrowser(mContext, mUrl);
			}
		}
	}
}

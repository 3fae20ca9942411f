/*
 * Keeps the app's FCM topic subscriptions and mirrors them in a LocalPreference store so they
 * survive restarts. Each topic is a string "name%value". subscribeTopic skips a pair already in
 * the list; otherwise it subscribes through FirebaseMessaging, appends the pair and rewrites the
 * store. The store holds a "topic-size" count plus "topic.0", "topic.1" and so on; it is read once
 * in the constructor and rewritten after each change. Other methods derive values from app
 * version, license and account state, locale, SDK level and time zone; account-related topics can
 * be dropped together by name prefix.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

class FcmTopicHelper {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmPushNotification.class), "[FCM][Topic] ");

	/**
	 * In-memory list whose order matches the stored "topic.N" indexes.
	 */
	private List<String> mTopics = new ArrayList<>();
	private LocalPreference mPref;

	FcmTopicHelper() {

		readSuscription();
	}

	private void readSuscription() {
		int ex00Size;
		// With no stored data the count reads as 0 and the list stays empty.
		ex00Size = getPref().read("topic-size",0);
		Log.debug("read topic-size: "+ex00Size);
		for(int ii=0; ii<ex00Size; ++ii ) {
			// A missing entry reads as "" and is still added to the list.
			String buf = getPref().read("topic."+ii,"");
			mTopics.add(buf);
			Log.debug("read topic "+ii+": "+buf);
		}
	}

	/**
	 * Stale entries above the new size stay in the store but are never read, since readSuscription
	 * stops at "topic-size"; dropping from 3 topics to 1 leaves topic.1 and topic.2 behind,
	 * unread.
	 */
	private void writeSuscription() {
		int ex00Size;
		ex00Size = mTopics.size();
		getPref().write("topic-size", ex00Size);
		for(int ii=0; ii<ex00Size; ++ii ) {
			String buf = mTopics.get(ii);
			getPref().write("topic."+ii,buf);
		}
	}

	/**
	 * Unsubscribes each entry, then empties the list and stores a count of 0.
	 */
	void clearSubscription() {
		for(int ii =0; ii < mTopics.size(); ++ii) {
			String topic = mTopics.get(ii);
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
			Log.debug("Unsubscribe '"+ topic +"'.");
		}
		mTopics.clear();
		writeSuscription();
	}

	public LocalPreference getPref() {
		if( null == mPref) {
			mPref = new LocalPreference("FcmTopicHelper.Pref");
		}
		return mPref;
	}

	void printLog() {
		try {
			int sz = mTopics.size();
			Log.info("Current subscription: #" + sz);
			for (int ii = 0; ii < sz; ii++) {
				String buf = mTopics.get(ii);
				Log.info("\t " + ii + ": " + buf);
			}
			Log.debug("--------------------");

		} catch (IndexOutOfBoundsException exp) {
			exp.printStackTrace();
		}
	}

	public void subscribeAccountRelatedTopics(Context context) {
		subscribeStorageTopic(context);
		subscribeLicenseTopic(context);
		subscribeVidTopic(context);
	}

	void subscribeAppVersionTopic(Context context) {
		// For "3.2.1" this subscribes "build%3.2.1" and then "version%3.2"; "3.2" splits into two
		// tokens, so only the build topic is added.
		String versionStr = CommonUtils.getAppVersionName(context);
		subscribeTopic("build", versionStr);

		if( versionStr.contains(".")) {
			String[] tokens = versionStr.split("\\.");
			if(tokens.length == 3 ) {
				versionStr = String.format("%s.%s", tokens[0], tokens[1]);
				subscribeTopic("version", versionStr);
			}
		}
	}

	void subscribeLicenseTopic(Context context) {

		if(AccountStatusHelper.isCurrentLoggedIn(context)) {
			UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licInfoBean = AccountStatusHelper.getLicenseInfoBean(context);

			subscribeTopic("service-id", FcmHelperFunc.licenseServiceIdString(licInfoBean));
			subscribeTopic("auto-renew", FcmHelperFunc.licenseAutoRenewString(licInfoBean));
			// The value is the literal string "true" or "false".
			subscribeTopic("expired", FcmHelperFunc.licenseExpired(context) ? "true" : "false");
		}
	}

	void subscribeLocaleTopic(Context context) {
		String locale = FcmHelperFunc.getSystemLocaleString(context);
		subscribeTopic("locale", locale);
	}

	void subscribePlatformTopic() {
		subscribeTopic("platform", "android");
	}

	void subscribeSdkVersionTopic() {
		Integer sdkValue = Build.VERSION.SDK_INT;
		// On API level 33 this gives "os%android_api_33".
		subscribeTopic("os", ("android_api_"+sdkValue.toString()));
	}

	void subscribeStorageTopic(Context context) {
		if(AccountStatusHelper.isCurrentLoggedIn(context)) {
			subscribeTopic("storage", AccountStatusHelper.isLocalMode(context) ? "local_mode" : "cloud_mode");
		}
	}

	void subscribeTimeZoneTopic() {
		String buf = FcmHelperFunc.getGmtOffsetString();

		try {
			// FirebaseMessaging rejects malformed topic names with IllegalArgumentException; in
			// that case the fixed value "unknown" is used instead.
			subscribeTopic("time-zone-id", buf);
		} catch (IllegalArgumentException exp ) {
			subscribeTopic("time-zone-id", "unknown");
		}
	}

	void subscribeTopic(String topic, String topicVal) {
		String subsc = "";
		// An empty value is only warned about, not rejected.
		if (TextUtils.isEmpty(topicVal)) {
			Log.warn("subscribeTopic => invalid parameter. 'topicValue' cannot be an empty string (" + topic + ")");
		}
		// A null value becomes "", so ("locale", null) yields "locale%".
		subsc += topic + "%"+ ((null != topicVal) ? topicVal : "" );
		// The check is an exact string match, so the same name with another value counts as a new
		// topic.
		if( mTopics.contains(subsc)) {
			// 既存同じ Topic & garbae collect のためにすべき unsubscribe 操作がスキップ
			return;
		}

		unsubscribeTopicWithDifferentValue(topic, topicVal);
		FirebaseMessaging.getInstance().subscribeToTopic(subsc);
		Log.debug("Subscribing  "+subsc);
		// subscribeToTopic returns a Task that is not awaited, so the pair is recorded whether or
		// not the subscription succeeds.
		mTopics.add(subsc);
		writeSuscription();
	}

	private void unsubscribeTopicWithDifferentValue(String topic, String topicVal) {
	}

	void subscribeVidTopic(Context context) {

		if( AccountStatusHelper.isCurrentLoggedIn(context)) {

			UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licInfoBean = AccountStatusHelper.getLicenseInfoBean(context);
			String vid = licInfoBean.getVID();
			// An empty or null VID is sent as "none", so the topic always has a value.
			subscribeTopic("vid", TextUtils.isEmpty(vid)? "none" : vid);
		}
	}

	void unsubscribeAccountRelatedTopics() {

		try {
			// Removing through the iterator keeps this loop from throwing
			// ConcurrentModificationException by itself.
			Iterator<String> iter = mTopics.iterator();
			while (iter.hasNext()) {
				String topic = iter.next();
				// A match is by prefix, so "vid%123" and "expired%true" are removed, while
				// "version%3.2" stays.
				if (topic.indexOf("storage") == 0 || topic.indexOf("service-id") == 0
						|| topic.indexOf("auto-renew") == 0 || topic.indexOf("expired") == 0
						|| topic.indexOf("vid") == 0) {
					FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
					iter.remove();
					Log.debug("Unsubscribing account-related topic: " + topic);
				}
			}
		}catch (ConcurrentModificationException exp){
			String cause = exp.getLocalizedMessage();
			Log.error(cause);

			FirebaseCrashlytics.getInstance().log("Caught a ConcurrentModificationException of unsubscribeAccountRelatedTopics()");
			FirebaseCrashlytics.getInstance().recordException(exp);
		}
		catch (Exception exp) {
			String cause = exp.getLocalizedMessage();
			Log.error(cause);

			FirebaseCrashlytics.getInstance().log("Caught an exception of unsubscribeAccountRelatedTopics()");
			FirebaseCrashlytics.getInstance().recordException(exp);
		}

		// The store is rewritten even after an exception, so entries removed before the failure
		// are saved as removed.
		writeSuscription();
	}

	/**
	 * Takes the full stored "name%value" string, not just a topic name.
	 */
	void unsubscribeTopic(String topic) {
		if( TextUtils.isEmpty(topic)) {
			Log.debug("unsubscribeTopic => empty topic. Do nothing.");
			return;
		}
		if( !mTopics.contains(topic )) {
			Log.debug("The topic '"+topic+"' doesn't exist.");
			return;
		}
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
		mTopics.remove(topic);
		writeSuscription();
	}

	void subscribeBroadcastTopic() {
		subscribeTopic("broadcast", "news");
	}

	void subscribePackageNameTopic(Context context) {
		String pkg = "jp";
		subscribeTopic("package", pkg);
	}

	void subscribeUserSegmentTopic(Context context) {
	}
}

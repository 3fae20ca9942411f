package com.pelsavio.directpass.firebase;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

/**
 * Process-wide holder of the Firebase Remote Config client, with a one-hour minimum fetch interval
 * and in-app defaults from R.xml.remote_config_defaults.
 */
public class FcmRemoteConfig {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmPushNotification.class), "[FCM][RemoteConfig] ");

	private static FcmRemoteConfig theInstance;
	private long                mCacheExpiration = 3600; // 1 hour in seconds.
	private long                mPurchasePageConfigVal = 0;
	private FirebaseRemoteConfig  mFirebaseRemoteConfig;

	FcmRemoteConfig() {

		// Firebase Remote Config
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		mCacheExpiration = 3600;

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(mCacheExpiration)
				.build();

		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		// Set default Remote Config parameter values. An app uses the in-app default values, and
		// when you need to adjust those defaults, you set an updated value for only the values you
		// want to change in the Firebase console.
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
	}

	/**
	 * Lazily creates the single instance. There is no synchronization, so two threads calling this
	 * first at the same moment can each build one.
	 */
	public static FcmRemoteConfig getInstance() {
		if (null == theInstance ) {
			theInstance = new FcmRemoteConfig();
		}
		return theInstance;
	}

	// fetch() 非同期で、呼んだ後すぐに getBoolean() とか getXXX() とかすれば取れるわけじゃない
	public void fetchRemoteValues() {
		Log.info("fetchRemoteValues");
		long cacheExpiration = mCacheExpiration; // 1 hour in seconds.

		// The fetch result arrives later on the listener, so getBoolean, getNumber and getString
		// called right after this still return the previously activated values or the defaults.
		mFirebaseRemoteConfig.fetch(cacheExpiration)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							Log.debug("Fetch Succeeded");
							// Once the config is successfully fetched it must be activated before newly fetched
							// values are returned.
							mFirebaseRemoteConfig.activate();
						} else {
							Log.debug("Fetch Failed");
						}
						// This runs whether the fetch succeeded or failed. On failure it reads the
						// last activated value or the default. activate() is asynchronous and its
						// task is not awaited, so a value fetched just now may not be visible yet.
						boolean predictionResult = mFirebaseRemoteConfig.getBoolean("predictions_result");
						if(predictionResult){
							Log.error("predictions_result is true");
							FcmAnalytics.logEvent("EV_Prediction_Result",null);
						}
					}
				});
	}

	// Localized String 所得
	public String getLocalizedString(String key) {
		String lang = CommonUtils.getDispLocale(TrendApplication.getContext());
		String buf = mFirebaseRemoteConfig.getString(key);
		// The raw string is treated as JSON keyed by display locale, for example "ja-JP", and
		// FcmHelperFunc picks the entry for the current language.
		return FcmHelperFunc.getValueFromJsonString(buf, "", lang);
	}

	/**
	 * Returns true only when config_number_purchase_page is 0. It also caches that value in
	 * mPurchasePageConfigVal as a side effect.
	 */
	public boolean applyPurchasePageControlGroup() {
		mPurchasePageConfigVal = getInstance().getNumber("config_number_purchase_page");
		return mPurchasePageConfigVal == 0;
	}

	public boolean getBoolean(String key) {
		return mFirebaseRemoteConfig.getBoolean(key);
	}
	public long getNumber(String key) {
		return  mFirebaseRemoteConfig.getLong(key);
	}

	public String getString(String key) {
		return mFirebaseRemoteConfig.getString(key);
	}
}

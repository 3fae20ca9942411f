/*
 * Static helpers shared across the app: clickable and styled text spans, launches of browser and
 * purchase screens, license banner text and snackbars, logout, in-app update and server
 * reachability checks, usage footprint reporting, file copy, zip and cache pruning, and string
 * encryption through native methods. String encryption runs quickEncryptString or
 * quickDecryptString through getRuntimeGoldenKey, which caches a key in
 * EnvProperty.RUNTIME_GOLDEN_KEY derived from the master-pin table and master pin; decryptString
 * adds a process-wide memo map that initDecryptionMap empties. Purchase helpers turn a billing
 * Purchase into a license payload and hand it to a background task or job executor. Several
 * methods read or write EnvProperty static fields.
 */
package com.pelsavio.directpass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsavio.directpass.BuildConfig;
import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.OpenID.OIDAuthHelper;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.LogoutTowerTask;
import com.pelsavio.directpass.RetrofitTask.PwMJobsExecutor;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.RetrofitTask.UpdateLicenseByIAPSubsTask;
import com.pelsavio.directpass.RetrofitTask.UpdateLicenseByIAPTask;
import com.pelsavio.directpass.activity.CommonBrowser;
import com.pelsavio.directpass.activity.ForceUpdateActivity;
import com.pelsavio.directpass.activity.GeneralBrowser;
import com.pelsavio.directpass.activity.IDSafeBrowser;
import com.pelsavio.directpass.activity.PurchaseActivity;
import com.pelsavio.directpass.activity.ResetMasterPasswordOidc;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.core.AppUpdateHelper;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.extension.utils.AppExtensionUtils;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.fragment.vault.BaseVaultFragment;
import com.pelsavio.directpass.fragment.vault.VaultListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.PassCardHelper;
import com.pelsavio.directpass.helper.PasswordHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.helper.VaultHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.AttrBeanTypeAdapter;
import com.pelsavio.directpass.model.FootPrintPayload;
import com.pelsavio.directpass.model.FootPrintResponse;
import com.pelsavio.directpass.model.PasscardResponse;
import com.pelsavio.directpass.model.SNCategory;
import com.pelsavio.directpass.model.SecureNoteListResponse;
import com.pelsavio.directpass.model.UpdateLicenseByIAPPayLoad;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultListResponse;
import com.pelsavio.directpass.model.VaultListResponseTypeAdapter;
import com.pelsavio.directpass.notification.LocalNotification;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.CustomSnackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jsoup.Jsoup;

import okhttp3.CertificatePinner;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Response;

/**
 * All members are static; the class keeps process-wide state in mUpdateManager, resultLauncher and
 * plainStringMap, which live as long as the class is loaded.
 */
public class CommonUtils {
	/**
	 * Used twice by isFirstTimeLaunched and setFirstTimeLaunched: as a suffix of the preference
	 * file name and as the boolean key inside that file.
	 */
	final static String keyName = "+1stTimeLaunch";
	static final Logger Log = LoggerFactory.getLogger(CommonUtils.class);
	/**
	 * Password limit returned by getPasswordLimitCount for cloud mode.
	 */
	public static int CLOUD_MODE_PASSWORD_COUNT = 5;
	/**
	 * Limit returned in local mode only while the trial is valid; an expired local trial gets 0
	 * instead.
	 */
	public static int LOCAL_MODE_PASSWORD_COUNT = 65535;

	public static String BUNDLE_NAME_WEB_SEARCH = "web_search";
	public static String BUNDLE_NAME_WEB_SEARCH_TITLE = "web_search_title";

	/**
	 * Alpha for views shown as disabled by license state; 0.3 draws them at 30% opacity.
	 */
	public static float LICENSE_DISABLED_UI_ALPHA_LEVEL = (float) 0.3;
	public static String BrowserTarget_MyAccountProfile = "MyAccountProfilePage";
	public static String BrowserUserAgent_Compatible = "Mozilla/5.0 (iPhone; CPU iPhone OS 14_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.4 Mobile/15E148 Safari/604.1";
	/**
	 * Held statically so the update helper built in checkNewVersion stays reachable after that
	 * method returns; each call that reaches the update branch replaces it.
	 */
	static AppUpdateHelper mUpdateManager;
	/**
	 * Reassigned each time acquireNotificationPermission takes the request branch.
	 */
	static ActivityResultLauncher<String> resultLauncher = null;

	/**
	 * Three outcomes: already granted only logs; when the system says a rationale should be shown
	 * it only logs and does not prompt; otherwise it registers a permission launcher and launches
	 * it at once. The AndroidX activity result API throws if registerForActivityResult runs after
	 * the activity has reached STARTED, so this must be called early, for example from onCreate.
	 */
	@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
	public static void acquireNotificationPermission(AppCompatActivity activity)
	{
		if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) !=
				PackageManager.PERMISSION_GRANTED
		) {
			if (activity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
			{
				// Can explain to the user why a notification is needed.
				Log.warn("[Notification33] Notification Permission Needed. (disallowed notification)");
			}
			else
			{
				resultLauncher = activity.registerForActivityResult(
						new ActivityResultContracts.RequestPermission(),
						isGranted -> {
							// Handle permission requests results.

							if (isGranted)
							{
								Log.info("[Notification33] Permission was granted");
							}
							else
							{
								Log.info("[Notification33] User disallows Notification Permission");
							}
						});
				resultLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
				Log.info("[Notification33] Requesting Notification Permission. (view permission popup)");
				// Reports the permission popup as a page view through TCLogger.
				tc("notification_permission_popup", "PageView");
			}
		}
		else
		{
			Log.info("[Notification33] Notification permission has been granted (allow notification)");
		}
	}

	/**
	 * Local mode opens GeneralBrowser on the reset landing page with the display locale appended
	 * directly to the link string, so the resource link must end where the locale belongs. Cloud
	 * mode starts the OIDC reset screen with a slide-left transition. isFromPasscardList is
	 * forwarded as the browser's securityInspectEnabled extra.
	 */
	public static void actionForForgetMasterPassword(Activity activity, boolean isFromPasscardList) {
		Context context = activity.getApplicationContext();
		if (AccountStatusHelper.isLocalMode(context)) {
			String locale = getDispLocale(context);
			String uriStr = activity.getString(R.string.gr_link_landingpage_resetmasterpin_localmode) + locale;
			Log.debug("uriStr:" + uriStr);
			startGeneralBrowser(activity, uriStr, "AndroidScreen_OpenBrowser_ForgetYourMasterPassword", isFromPasscardList);
		} else
		{
			Intent intent = new Intent();
			intent.setClass(activity, ResetMasterPasswordOidc.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}

	/**
	 * Alpha is forced to 0 before animating so the fade always starts from fully transparent, even
	 * if the view was partly visible; the listener gets the animation callbacks.
	 */
	public static void animateViewIn(final View view, long duration, ViewPropertyAnimatorListenerAdapter listener) {

		ViewCompat.setAlpha(view, 0.0F);
		ViewCompat.animate(view).alpha(1.0F).setDuration(duration)
				.setListener(listener).start();
	}

	/**
	 * Mirror of animateViewIn: alpha is forced to 1 first, so the fade always runs from fully
	 * opaque to transparent.
	 */
	public static void animateViewOut(final View view, long duration, ViewPropertyAnimatorListenerAdapter listener) {

		ViewCompat.setAlpha(view, 1.0F);
		ViewCompat.animate(view).alpha(0.0F).setDuration(duration)
				.setListener(listener).start();
	}

	/**
	 * Builds strFirst, two spaces, then the localized learn-more text underlined in the link
	 * color. Only the learn-more part is clickable; the listener is called with a null dialog and
	 * R.id.btn_learn_more as its which argument, so it can tell this click apart by that id. A
	 * ClickableSpan only gets clicks when the hosting TextView has a movement method such as
	 * LinkMovementMethod.
	 */
	public static CharSequence appendClickableLearnMoreString(String strFirst, final DialogInterface.OnClickListener click) {

		final Context context = TrendApplication.getContext();
		final String strLearnMore = context.getString(R.string.app_extension_expire_learn_more);

		SpannableString firstPartString = new SpannableString(strFirst);

		SpannableString wholeString = new SpannableString(strLearnMore);
		wholeString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {

				if (click != null) {
					click.onClick(null, R.id.btn_learn_more);
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				// Color comes from the application context resources, so the link color does not
				// follow the theme of the activity showing it.
				ds.setColor(context.getResources().getColor(R.color.link_on_light_background));
			}
		}, 0, strLearnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Nested concat keeps the span on the last part; for example "Expired" yields "Expired
		// Learn more" with only the final words clickable.
		return TextUtils.concat(TextUtils.concat(firstPartString, "  "), wholeString);
	}

	/**
	 * Same layout as appendClickableLearnMoreString, but the caller supplies the link text; clicks
	 * still report R.id.btn_learn_more as the which argument.
	 */
	public static CharSequence appendClickableString(String strFirst, String strSecond, final DialogInterface.OnClickListener click) {

		final Context context = TrendApplication.getContext();

		SpannableString firstPartString = new SpannableString(strFirst);

		SpannableString wholeString = new SpannableString(strSecond);
		wholeString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {

				if (click != null) {
					click.onClick(null, R.id.btn_learn_more);
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				ds.setColor(context.getResources().getColor(R.color.link_on_light_background));
			}
		}, 0, strSecond.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return TextUtils.concat(TextUtils.concat(firstPartString, "  "), wholeString);
	}

	/**
	 * True when the primary ABI string contains lowercase "arm", for example "arm64-v8a" or
	 * "armeabi-v7a"; "x86_64" gives false.
	 */
	public static boolean builtForARM() {
		String deviceAbi = getDeviceAbi();
		if (deviceAbi.contains("arm")) {
			return true;
		}
		return false;
	}

	/**
	 * Fire-and-forget request to the feedback server with the session cookie from
	 * EnvProperty.CI_SESSION; both callbacks only defer to RetrofitCallback, so any handling of
	 * failures such as pinning errors comes from that base class.
	 */
	public static void checkFeedbackServerAvailability(final Context context) {

		Log.debug("[HPKP] Check Feedback server...");
		PortalRetrofit portalRetrofit = new PortalRetrofit(EnvProperty.url("https://feedback-server.example"));
		portalRetrofit.getBaseAPI().checkFeedbackServer("ci_session="
				+ EnvProperty.CI_SESSION).enqueue(new RetrofitCallback<Void>(context) {
			@Override
			public void onFailure(Call<Void> call, Throwable t) {

				super.onFailure(call, t);
			}
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

				super.onResponse(call, response);
			}
		});
	}

	/**
	 * Two remote config flags gate the update: android_inapp_update_enabled must be true, and only
	 * when force_update is also true does it build an AppUpdateHelper, set the completion snackbar
	 * text, attach listeners and start the update. With either flag false it only logs.
	 */
	public static void checkNewVersion(@NonNull AppCompatActivity activity)
	{
		Log.info("checkNewVersion() Enter");
		boolean enableInAppUpdate = FcmRemoteConfig.getInstance().getBoolean("android_inapp_update_enabled");
		Log.info("checkNewVersion() enable_inapp_update = " + enableInAppUpdate);

		if (!enableInAppUpdate) {
			Log.info("checkNewVersion() Skip In-App Update");
			return;
		}
		boolean forceOption = FcmRemoteConfig.getInstance().getBoolean("force_update");
		Log.info("checkNewVersion() force_update = " + forceOption);
		if(forceOption) { //  Trigger IMMEDIATE update
			Log.info("checkNewVersion() Full screen - Immediate Update");
			mUpdateManager = AppUpdateHelper.Builder(activity);

			String completeMessage = activity.getString(R.string.complete_update_message_not_force_update);
			if (forceOption) {
				completeMessage = activity.getString(R.string.complete_update_message_force_update);
			}
			String completeAction = activity.getString(R.string.complete_update_action);
			mUpdateManager.completeUpdateMessage(completeMessage, completeAction);

			AppUpdateManager appUpdateManager = mUpdateManager
					.getAppUpdateManager();
			String finalCompleteMessage = completeMessage;

			mUpdateManager
					.addFlexibleUpdateDownloadListener(new AppUpdateHelper.FlexibleUpdateDownloadListener() {
						// Shows an indefinite snackbar on the activity content view; its action
						// calls AppUpdateManager.completeUpdate, which installs the downloaded
						// update and restarts the app.
						private void popupSnackbarForCompleteDownloaded() {

							Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
									finalCompleteMessage, Snackbar.LENGTH_INDEFINITE);
							snackbar.setAction(completeAction, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									appUpdateManager.completeUpdate();
								}
							});
							snackbar.show();
						}

						@Override
						public void onDownloadProgress(long downBytes, long allBytes) {

							String log = String.format("[Flexible Update Progress] total %d bytes => downloaded %d bytes", allBytes, downBytes);
							Log.debug(log);
							// Shows the snackbar once downloaded bytes reach the total, for
							// example 10485760 of 10485760.
							if (downBytes >= allBytes) {
								popupSnackbarForCompleteDownloaded();
							}
						}
					});

			// Update info callbacks are only logged; they do not change the flow.
			mUpdateManager.addUpdateInfoListener(new AppUpdateHelper.UpdateInfoListener() {
				@Override
				public void onReceiveStalenessDays(int staleness_days) {

					Log.info("checkNewVersion() Update info - Staleness Days = " + staleness_days);
				}

				@Override
				public void onReceiveVersionCode(int version_code) {

					Log.info("checkNewVersion() Update info - version code = " + version_code);
				}
			});

			// Second download listener only logs raw progress.
			mUpdateManager.addFlexibleUpdateDownloadListener(new AppUpdateHelper.FlexibleUpdateDownloadListener() {
				@Override
				public void onDownloadProgress(long bytesDownloaded, long totalBytesToDownload) {

					Log.debug("checkNewVersion() Downloading: " + bytesDownloaded + " / " + totalBytesToDownload);
				}
			});

			if(forceOption) {
				mUpdateManager.mode(AppUpdateType.IMMEDIATE).start();
			} else {
				mUpdateManager.mode(AppUpdateType.FLEXIBLE).start();
			}
		} else {
			Log.info("checkNewVersion() DO NOT update");
		}
	}

	/**
	 * Same pattern as checkFeedbackServerAvailability, aimed at the pattern server.
	 */
	public static void checkPatternServerAvailability(final Context context) {

		Log.debug("[HPKP] Check Pattern server...");
		PortalRetrofit portalRetrofit = new PortalRetrofit(EnvProperty.url("https://pattern-server.example"));
		portalRetrofit.getBaseAPI().checkPatternServer("ci_session="
				+ EnvProperty.CI_SESSION).enqueue(new RetrofitCallback<Void>(context) {
			@Override
			public void onFailure(Call<Void> call, Throwable t) {

				super.onFailure(call, t);
			}

			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

				super.onResponse(call, response);
			}
		});
	}

	/**
	 * Same pattern as checkFeedbackServerAvailability, aimed at the PWM server.
	 */
	public static void checkPwmServerAvailability(final Context context) {

		Log.debug("[HPKP] Check PWM server...");
		PortalRetrofit portalRetrofit = new PortalRetrofit(EnvProperty.url("https://pwm-server.example"));
		portalRetrofit.getBaseAPI().checkPwmServer("ci_session="
				+ EnvProperty.CI_SESSION).enqueue(new RetrofitCallback<Void>(context) {
			@Override
			public void onFailure(Call<Void> call, Throwable t) {

				super.onFailure(call, t);
			}

			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

				super.onResponse(call, response);
			}
		});
	}

	/**
	 * Passes days straight through as clearCacheFolder's second argument, which that method
	 * multiplies by DAY_IN_MILLIS, so the value is in days; days = 7 deletes entries last modified
	 * more than 604800000 ms ago.
	 */
	public static void clearCache(@NonNull Context context, int days) {

		File dir = context.getCacheDir();
		Log.info(String.format("Starting cache prune, deleting files older than %d days", days));
		int numDeletedFiles = clearCacheFolder(dir, days);
		Log.info(String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}

	/**
	 * Recurses into subdirectories before testing the directory itself, so a directory can be
	 * removed once its old contents are gone; File.delete fails on a non-empty directory, so such
	 * a directory simply stays. The returned count includes deleted directories. Any exception,
	 * such as listFiles returning null for an unreadable directory, is logged and the partial
	 * count is returned.
	 */
	public static int clearCacheFolder(File dir, int minutesOld) {

		int deletedFiles = 0;

		if (dir == null || !dir.isDirectory()) {
			return deletedFiles;
		}
		try {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					deletedFiles += clearCacheFolder(child, minutesOld);
				}
				// DAY_IN_MILLIS is a long, so the product is computed in long and large day counts
				// do not overflow int.
				if (child.lastModified() < new Date().getTime() - minutesOld * DateUtils.DAY_IN_MILLIS) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		} catch (Exception e) {
			Log.error(String.format("Failed to clean the cache, error %s", e.getMessage()));
		}
		return deletedFiles;
	}

	/**
	 * Skipped on Android 12 and later, where unableToCloseSystemDialogs returns true; older
	 * versions broadcast ACTION_CLOSE_SYSTEM_DIALOGS.
	 */
	public static void closeSystemStatusBar(Context context) {

		if (CommonUtils.unableToCloseSystemDialogs()) return;

		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(it);
	}

	private static String compareDigitString(String cv, String pv) {

		if (cv == null || cv.length() == 0 || pv == null || pv.length() == 0)
			return "=";

		String[] cv_array = cv.split("\\.");
		String[] pv_array = pv.split("\\.");

		if (cv_array.length < 3 || pv_array.length < 3)
			return "=";

		try {

			// Parts are compared as integers, not text, so "10" ranks above "9".
			int cv_int = Integer.parseInt(cv_array[0]);
			int pv_int = Integer.parseInt(pv_array[0]);

			if (cv_int < pv_int)
				return "<";
			else if (cv_int > pv_int)
				return "=";

			cv_int = Integer.parseInt(cv_array[1]);
			pv_int = Integer.parseInt(pv_array[1]);

			if (cv_int < pv_int)
				return "<";
			else if (cv_int > pv_int)
				return "=";

			cv_int = Integer.parseInt(cv_array[2]);
			pv_int = Integer.parseInt(pv_array[2]);

			if (cv_int < pv_int)
				return "<";

		} catch (Exception e) {
			// A parse failure is logged to Crashlytics with both version strings and falls through
			// to "=".
			e.printStackTrace();

			String log = String.format("[Force Update] Invalid version strings: local version: %s, store version: %s", cv, pv);
			FirebaseCrashlytics.getInstance().log(log);
			FirebaseCrashlytics.getInstance().recordException( e );
		}

		return "=";
	}

	/**
	 * Without a stored master-password table it returns metadata marked as having no master
	 * password and -1 for every count. With a table it reads the native data file; an empty file
	 * gives null. The file is JSON whose Passcards, Securenote and Vault values are themselves
	 * JSON strings parsed with Gson, and each section counts only when its returncode is "0". -1
	 * marks a section that is missing or unusable; when all three are -1, or the JSON is
	 * malformed, the result is null.
	 */
	public static FootPrintPayload.MetadataBean computeFootPrintPayloadMetadata(Context context) {

		FootPrintPayload.MetadataBean metadata = new FootPrintPayload.MetadataBean();

		int pc_quantity = -1;
		int sn_quantity = -1;
		int vault_quantity = -1;

		HashMap<Integer, Integer> table = new HashMap<>();
		HashMap<Integer, Integer> tableV = new HashMap<>();

		boolean hasMasterPassword = !TextUtils.isEmpty(AccountStatusHelper.getMPtable(context));
		if (hasMasterPassword) {

			String szFile = PassCardHelper.getInstance(context).readNativeFileSync();
			if (TextUtils.isEmpty(szFile)) {
				return null;
			}

			try {
				JSONObject jsonObject = new JSONObject(szFile);
				if (!jsonObject.isNull("Passcards")) {

					GsonBuilder gsonBuilder = new GsonBuilder();
					// The passcard attribute type needs its own adapter for Gson to build
					// PasscardResponse.
					gsonBuilder.registerTypeAdapter(UserDataResponse.DataBean.PasscardBean.AttrBean.class, new AttrBeanTypeAdapter());
					gsonBuilder.setPrettyPrinting();
					Gson gson = gsonBuilder.create();

					PasscardResponse passcardResponse = gson.fromJson(jsonObject.getString("Passcards"), PasscardResponse.class);
					if (passcardResponse != null && passcardResponse.getReturncode().equals("0")) {

						List<UserDataResponse.DataBean.PasscardBean> passcards = passcardResponse.getData();

						if (passcards != null) {
							pc_quantity = passcards.size();
						}
					}
				}

				if (!jsonObject.isNull("Securenote")) {

					SecureNoteListResponse snlRes = new Gson().fromJson(
							jsonObject.getString("Securenote"), SecureNoteListResponse.class);

					if (snlRes != null && snlRes.getReturncode().equals("0")) {

						List<UserDataResponse.DataBean.SecurenoteBean> securenotes = snlRes.getData();
						if (securenotes != null) {

							sn_quantity = securenotes.size();
							for (UserDataResponse.DataBean.SecurenoteBean item : securenotes) {

								// Tallies notes per category; categories [2, 2, 5] give {2=2,
								// 5=1}.
								Integer category = table.get(item.getCategory());
								table.put(item.getCategory(), category == null ? 1 : category + 1);
							}
						}
					}
				}
				if (!jsonObject.isNull("Vault")) {
					Log.debug(jsonObject.getString("Vault"));
					GsonBuilder gsonBuilderVaultList = new GsonBuilder();
					gsonBuilderVaultList.registerTypeAdapter(VaultListResponse.class, new VaultListResponseTypeAdapter());
					gsonBuilderVaultList.setPrettyPrinting();
					Gson gsonVaultList = gsonBuilderVaultList.create();
					VaultListResponse snlRes = gsonVaultList.fromJson(jsonObject.getString("Vault"), VaultListResponse.class);
					if (snlRes != null && snlRes.getReturncode().equals("0")) {
						List<VaultListResponse.DataBean> vaults = snlRes.getData();
						if (vaults != null) {
							vault_quantity = vaults.size();
							for (VaultListResponse.DataBean item : vaults) {

								// Same per-category tally for vault items, kept in a separate map.
								Integer category = tableV.get(item.getCategory());
								tableV.put(item.getCategory(), category == null ? 1 : category + 1);
							}
						}
					}
				}

				// null tells leaveAppFootPrint to skip sending and tracking.
				if (pc_quantity == -1 && sn_quantity == -1 && vault_quantity == -1) {
					return null;
				}

				// Only sections that parsed get their count and category map set; the others keep
				// whatever defaults the bean has.
				metadata.setHasMasterPassword(true);
				if (pc_quantity != -1) {
					metadata.setPasscardQuantity(pc_quantity);
				}
				if (sn_quantity != -1) {
					metadata.setSecureNoteQuantity(sn_quantity);
					metadata.setSecureNoteQuantityByCategory(table);
				}
				if (vault_quantity != -1) {
					metadata.setVaultQuantity(vault_quantity);
					metadata.setVaultQuantityByCategory(tableV);
				}
				return metadata;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.error(e.toString());
			}
			return null;
		} else {
			metadata.setHasMasterPassword(false);
			metadata.setPasscardQuantity(-1);
			metadata.setSecureNoteQuantity(-1);
			metadata.setVaultQuantity(-1);
			return metadata;
		}
	}

	/**
	 * Copies in 1 KB chunks. Errors are printed to standard output and swallowed, so the caller
	 * cannot tell whether the copy happened. FileOutputStream does not create missing parent
	 * folders.
	 */
	public static void copyFile(String oldPath, String newPath) {

		try {
			File oldFile = new File(oldPath);
			File copyFile = new File(newPath);
			InputStream inStream = new FileInputStream(oldFile);
			OutputStream fs = new FileOutputStream(copyFile);
			byte[] buffer = new byte[1024];
			int length;

			while ((length = inStream.read(buffer)) > 0) {
				fs.write(buffer, 0, length);
			}

			inStream.close();
			fs.close();

			System.out.println("File copied.");
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage()
					+ " in the specified directory.");
			return;
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Copies only regular files whose name contains "Pwm_" anywhere, without descending into
	 * subfolders. If the source folder is missing, listFiles returns null and the loop's
	 * NullPointerException is caught, so nothing is copied.
	 */
	public static void copyToTargetFolder(String sourceFolder, String targetFolder) {

		File folder = new File(sourceFolder);
		File[] listOfFiles = folder.listFiles();

		try {
			for (File file : listOfFiles) {
				if (file.isFile()) {
					if (file.getName().indexOf("Pwm_") != -1) {
						copyFile(file.getAbsolutePath(), targetFolder + "/" + file.getName());
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns regularPart, one space, then clickablePart, with the click span on the last part
	 * only. The callback receives a null view. The link color is applied only on API 23 and later;
	 * older versions keep the default link color set by super.
	 */
	public static CharSequence createClickableString(final Context context, String regularPart, String clickablePart, final View.OnClickListener callback) {

		ClickableSpan cs = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {

				if (callback != null) {
					callback.onClick(null);
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					ds.setColor(context.getColor(R.color.link_on_light_background));
				}
			}
		};

		SpannableString ss1 = new SpannableString(regularPart);
		SpannableString ss2 = new SpannableString(clickablePart);

		ss2.setSpan(cs, 0, clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Joining ss1 with a String turns it into a plain String, which is harmless here because
		// ss1 carries no spans.
		return TextUtils.concat(ss1 + " ", ss2);
	}

	/**
	 * Same as createClickableString, but a newline separates the two parts, so the link starts on
	 * its own line.
	 */
	public static CharSequence createClickableStringWithNewLine(final Context context, String regularPart, String clickablePart, final View.OnClickListener callback) {

		ClickableSpan cs = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {

				if (callback != null) {
					callback.onClick(null);
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					ds.setColor(context.getColor(R.color.link_on_light_background));
				}
			}
		};

		SpannableString ss1 = new SpannableString(regularPart);
		SpannableString ss2 = new SpannableString(clickablePart);

		ss2.setSpan(cs, 0, clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return TextUtils.concat(ss1 + "\n", ss2);
	}

	/**
	 * Assumes string ends with clickablePart: it drops the last clickablePart.length() characters
	 * without checking what they are, then appends a space and the clickable copy. "Read the
	 * terms" with "terms" gives "Read the  terms", with two spaces, because the original trailing
	 * space stays. A clickablePart longer than string makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static CharSequence createEndianReplaceableClickableString(final Context context, String string, String clickablePart, final View.OnClickListener callback) {

		ClickableSpan cs = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {

				if (callback != null) {
					callback.onClick(null);
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {

				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					ds.setColor(context.getColor(R.color.link_on_light_background));
				}
			}
		};
		string = string.substring(0, string.length() - clickablePart.length());
		SpannableString ss1 = new SpannableString(string);
		SpannableString ss2 = new SpannableString(clickablePart);

		ss2.setSpan(cs, 0, clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return TextUtils.concat(ss1 + " ", ss2);
	}

	/**
	 * Memo from encrypted input to decrypted output, filled by decryptString; entries persist
	 * until initDecryptionMap clears the map.
	 */
	final private static HashMap<String, String> plainStringMap = new HashMap<>();

	/**
	 * Only a null lookup counts as a miss, and quickDecryptString never returns null, so each new
	 * input is decrypted once and stored, empty results included; later calls with the same input
	 * return the stored value without touching the native code.
	 */
	public static String decryptString(Context context, String string) {

		String decryptedString = CommonUtils.plainStringMap.get(string);
		if (decryptedString != null) {
			return decryptedString;
		}
		decryptedString = quickDecryptString(context, string);


		plainStringMap.put(string, decryptedString);
		Log.debug("Map size = " + plainStringMap.size());
		return decryptedString;
	}

	/**
	 * Always posts to the main looper whatever thread calls it, so the runnable may touch views;
	 * the delay is in milliseconds.
	 */
	public static void delayedUiAction(@NonNull Runnable runnable, int delay) {

		new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
	}

	/**
	 * Deletes depth-first so each directory is emptied before its own delete. Passing a plain file
	 * does nothing. Failed deletes are ignored.
	 */
	public static void deleteDirectory(File f) {

		if (f.isDirectory()) {
			String[] children = f.list();
			for (int i = 0; i < children.length; i++) {
				File child = new File(f, children[i]);
				if (child.isDirectory()) {
					deleteDirectory(child);
					child.delete();
				}
				else {
					child.delete();
				}
			}
			f.delete();
		}
	}

	/**
	 * Runs executeLogoutTask on a new thread because the logout request runs synchronously. Only
	 * the exact result "OK" counts as success; an empty result from a failed request takes the
	 * failure branch, which shows a toast on the UI thread. On success it broadcasts the browser
	 * close action, clears account state, sets EnvProperty.STOP_TOWER, restarts at the splash
	 * screen in a fresh task, finishes this activity and then clears caches, purchases, analytics
	 * and pending notifications.
	 */
	public static void doLogout(AppCompatActivity activity) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				String res = executeLogoutTask(activity);
				Log.debug("logout res = " + res);

				if (res.equals("OK")) {

					Intent intent = new Intent(
							"com.directpass.browser.ForceCloseBrowser");
					activity.sendBroadcast(intent);
					Log.debug("logout res ---- ");
					AccountStatusHelper.logout(activity);
					EnvProperty.STOP_TOWER = true;

					Intent it = new Intent(activity, SplashPageActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// CLEAR_TASK with NEW_TASK removes every activity of the task, so back cannot
					// return to signed-in screens.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(it);
					activity.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);

					activity.finish();

					IDSafeBrowser.removeAllCacheData();
					AppExtensionUtils.cancelLaunchNotification(activity);

					AccountStatusHelper.setExistingUser(activity, true);

					PurchaseItemHelper.getInstance(activity).clearAll();
					FcmAnalytics.resetAnalyticsState(activity);
					FcmAnalytics.setUserPropety("mode", "None");
					LocalNotification.getInstance().cancelAllGoingToExpireNotification();

					PassCardHelper.getInstance(activity).disableTipsLocalModeSignin();
					AccountStatusHelper.setLocalModeSignInFinished(activity, "N/A");
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Toast.makeText(activity, R.string.account_option_signout_failed, Toast.LENGTH_LONG).show();
						}
					});
					Log.debug("logout res failed ---- ");
				}
			}
		}).start();
	}

	/**
	 * Local cleanup (repositories, monitor data, push sign-out, EULA flag) happens before the
	 * server call, so it is done whether or not the server logout succeeds. task.execute returns
	 * synchronously, and an IOException leaves the result as "". The OIDC session is ended in
	 * every case before returning.
	 */
	public static String executeLogoutTask(AppCompatActivity activity) {

		DWMHelper.getInstance().closeRepositories(activity);
		DWMHelper.getInstance().resetWseMyAccountMonitorsData();
		FcmPushNotification.getInstance().signOutPasswordManager();
		AccountStatusHelper.unacceptEula();

		LogoutTowerTask task = new LogoutTowerTask(activity);
		String res = "";
		try {
			res = task.execute();
		} catch (IOException e) {
			Log.error(e.toString());
		}
		OIDAuthHelper.getInstance().endSession(activity);
		return res;
	}

	/**
	 * Keeps only locales accepted by isSupportedLocale, in their original order; [xx-YY, en-US,
	 * ja-JP] becomes [en-US, ja-JP] if both are supported.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	private static LocaleList filterUnsupportedLocales(LocaleList locales) {

		List<Locale> filteredLocales = new ArrayList<>(locales.size());

		for (int idx = 0; idx < locales.size(); ++idx) {
			Locale current = locales.get(idx);
			if (isSupportedLocale(current)) {
				filteredLocales.add(current);
			}
		}

		return new LocaleList(filteredLocales.toArray(new Locale[filteredLocales.size()]));
	}

	/**
	 * Names the screen after the top back stack entry and records it with UBMTracker. The vault
	 * list adds the category from the fragment's args_category_type argument; vault details, edit
	 * and add add the fragment's own category type, for example AndroidScreen_VaultEdit_ plus the
	 * category name. The fragment lookup uses the back stack name as tag, so both must match.
	 * Returns true whenever the top entry has a non-empty name, even if the fragment lookup finds
	 * nothing and no event is sent; an empty stack or empty name gives false.
	 */
	public static boolean findTopFragmentAndSendScreenEvent(FragmentActivity activity) {

		int count = activity.getSupportFragmentManager().getBackStackEntryCount();
		Log.debug(activity.getClass().getSimpleName() + " BackStackCount:" + count);
		if (count > 0) {
			String fragmentName = activity.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
			if (!TextUtils.isEmpty(fragmentName)) {
				if (fragmentName.equals("AndroidScreen_LocalVaultLIST")) {
					VaultListFragment vaultListFragment = (VaultListFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentName);
					if (vaultListFragment != null) {
						SNCategory snCategory = SNCategory.valueOf(vaultListFragment.getArguments().getInt("args_category_type"));
						String snCategoryName = snCategory.name();
						if (!TextUtils.isEmpty(snCategoryName)) {
							UBMTracker.getInstance(activity).recordPageEvent(fragmentName + "_" + snCategoryName);
						}
					}
				}else if (fragmentName.equals("AndroidScreen_VaultDetails") || fragmentName.equals("AndroidScreen_VaultEdit") || fragmentName.equals("AndroidScreen_VaultAdd")) {
					BaseVaultFragment baseVaultFragment = (BaseVaultFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentName);
					if (baseVaultFragment != null) {
						SNCategory baseCategory = SNCategory.valueOf(baseVaultFragment.getCategoryType());
						String snCategoryName = baseCategory.name();
						if (!TextUtils.isEmpty(snCategoryName)) {
							UBMTracker.getInstance(activity).recordPageEvent(fragmentName + "_" + snCategoryName);
						}
					}
				} else{
					UBMTracker.getInstance(activity).recordPageEvent(fragmentName);
				}

				return true;
			}
		} else {
			Log.warn("Can't find Fragment.");
		}

		return false;
	}

	/**
	 * Does nothing below API 24 or when the first device locale is already supported. Otherwise it
	 * replaces the locale list with only the supported entries, keeping their order; if none is
	 * supported the configuration is left unchanged. The update is made on this context's
	 * Resources.
	 */
	public static void fixupLocale(Context context) {

		// if the first device locale is not supported, keep only the supported ones
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			Resources res = context.getResources();
			Configuration conf = res.getConfiguration();
			LocaleList current = conf.getLocales();
			Locale first = current.get(0);

			if (!isSupportedLocale(first)) {
				LocaleList filtered = filterUnsupportedLocales(current);
				if (!filtered.isEmpty()) {
					conf.setLocales(filtered);
					res.updateConfiguration(conf, res.getDisplayMetrics());
				}
			}
		}
	}

	/**
	 * Runs VersionChecker and blocks on get() until the page fetch ends, which can take up to its
	 * 5 s timeout, so the calling thread stalls meanwhile. Failures are reported to Crashlytics
	 * and give "", which isLatestVersion treats as up to date.
	 */
	public static String getAppStoreVersion() {

		VersionChecker task = new VersionChecker();
		String store_ver = "";

		try {
			store_ver = task.execute().get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();

			String log = "[Force Update] getAppStoreVersion() crashes";
			FirebaseCrashlytics.getInstance().log(log);
			FirebaseCrashlytics.getInstance().recordException( e );
		}

		return store_ver;
	}

	/**
	 * Falls back to a fixed version string when package info is unavailable or its versionName is
	 * null or empty.
	 */
	public static String getAppVersionName(Context context) {

		String versionName = "3.6.1001";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
			if (versionName == null || versionName.length() <= 0) {
				versionName = "3.6.1001";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True when the license is flagged expired or the remaining day count is negative; 0 remaining
	 * days is not expired, -1 is.
	 */
	public static boolean getCurrentExpired(Context context) {

		int licenseRemainingDays = AccountStatusHelper.getLicenseRemainingDays(context);

		boolean isMoaiLicenseExpired = AccountStatusHelper.isLicenseExpired(context);

		boolean certificateExpired = licenseRemainingDays < 0;

		return (isMoaiLicenseExpired || certificateExpired);
	}

	/**
	 * Returns whole seconds since the epoch, not milliseconds; epoch time does not depend on time
	 * zone, so this returns the same value as getCurrentUtcTimeMillis. 1234567 ms gives 1234.
	 */
	public static long getCurrentGmtTimeMillis() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * Returns whole seconds since the epoch; leaveAppFootPrint sends this as the footprint
	 * timestamp.
	 */
	public static long getCurrentUtcTimeMillis() {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * Both strings share the device, build and app-version parts. Tablet mode gets the variant
	 * with plain "Safari" and "(Android)"; phones get "Mobile Safari" and "(Android Mobile)",
	 * which sites read as a mobile client.
	 */
	public static String getCustomizedUserAgent(Context context) {

		String androidVersion = Build.VERSION.RELEASE;
		String androidModel = Build.MODEL;
		String BigVName = "Mozilla/5.0 (Linux; Android " + androidVersion + "; " + androidModel
				+ " Build/" + Build.ID
				+ ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/71.0.3578.99"
				+ " Crosswalk/15.44.384.12 Mobile Safari/537.36 PasswordManager/" + getAppVersionName(context) + " (Android Mobile)";
		String SmallVName = "Mozilla/5.0 (Linux; Android " + androidVersion + "; " + androidModel
				+ " Build/" + Build.ID
				+ ") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/71.0.3578.99"
				+ " Crosswalk/15.44.384.12 Safari/537.36 PasswordManager/" + getAppVersionName(context) + " (Android)";
		if (ResourceUtils.getInstance(context).isTabletMode()) {
			return SmallVName;
		} else { //smartphone size
			return BigVName;
		}
	}

	public static float getDensity(Context context) {

		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Primary ABI comes from Build.SUPPORTED_ABIS[0], and the full list is logged.
	 * NoSuchFieldError covers platforms without that field. If the result is still empty it reads
	 * the ro.product.cpu.abi system property through a shell getprop, and finally falls back to
	 * Build.CPU_ABI.
	 */
	private static String getDeviceAbi() {

		String abi = "";
		/*
		 * Lollipop or newer use Build.SUPPORTED_ABIS instead of CPU_ABI related fields
		 */
		try {
			abi = Build.SUPPORTED_ABIS[0];

			StringBuffer sb = new StringBuffer();

			sb.append(abi);
			for (int index = 1; index < Build.SUPPORTED_ABIS.length; index++) {
				sb.append(", " + Build.SUPPORTED_ABIS[index]);
			}
			Log.debug("Supported ABIs: " + sb.toString());

		} catch (NoSuchFieldError e) {
			Log.error(e.toString());
		}
		if (TextUtils.isEmpty(abi)) {
			try {
				Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
				InputStreamReader isr = new InputStreamReader(process.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				abi = br.readLine();
				br.close();
				isr.close();
			} catch (IOException e) {
				Log.error(e.toString());
				abi = Build.CPU_ABI;
			}
		}
		if (TextUtils.isEmpty(abi)) {
			abi = Build.CPU_ABI;
			Log.debug("Build.CPU_ABI:" + abi);
		}
		Log.debug("Device ABI: " + abi);
		return abi;
	}

	/**
	 * The returned tag is the app's R.string.locale resource, so it follows the localized
	 * resources the app picked, not the raw device locale, which is only logged.
	 */
	public static String getDispLocale(Context context) {

		Configuration config = context.getResources().getConfiguration();
		Log.debug("device locale:" + config.locale.toString());

		boolean isCE = false;
		boolean isMD = false;
		Log.debug("tmcom: " + isMD);
		Log.debug("cessp: " + isCE);
		String dispLocale = context.getResources().getString(R.string.locale);

		Log.debug("display locale:" + dispLocale);
		return dispLocale;
	}

	/**
	 * CertificatePinner expects a bare host pattern, so the scheme is stripped first. A malformed
	 * pin throws IllegalArgumentException, which is reported to Crashlytics and leaves the result
	 * null.
	 */
	@Nullable
	public static CertificatePinner getFeedbackCertificatePinner() {

		CertificatePinner certificatePinner = null;
		try {
			String hostname = "https://feedback-server.example".replaceFirst("https://", "");
			certificatePinner = new CertificatePinner.Builder()
					.add(hostname, "sha256/du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=", "sha256/bEZLmlsjOl6HTadlwm8EUBDS3c/0V5TwtMfkqvpQFJU=")
					.build();
		} catch (IllegalArgumentException e) {
			Log.error(e.getLocalizedMessage());
			FirebaseCrashlytics.getInstance().log("[FEEDBACK] getCertificatePinner(), caught an exception.");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return certificatePinner;
	}

	/**
	 * Picks a survey link by display locale: en-US and in-ID share one link, zh-TW has its own,
	 * and ja-JP and every other locale get the default.
	 */
	public static String getFeedbackURL(Context context) {

		String displayLanguage = CommonUtils.getDispLocale(context);

		String rtStr = " https://survey.example/survey/index/63";

		if (displayLanguage.equals("ja-JP")) {
			rtStr = " https://survey.example/survey/index/63";
		} else if (displayLanguage.equals("en-US") || displayLanguage.equals("in-ID")) {
			rtStr = "https://survey.example/survey/index/62";
		} else if (displayLanguage.equals("zh-TW")) {
			rtStr = "https://survey.example/survey/index/64";
		}

		return rtStr;
	}

	/**
	 * zh-TW gets the TW link, en-US and in-ID the US link, and every other locale the JP link.
	 */
	public static String getForPCorMACURL(Context context) {

		String locale = getDispLocale(context);
		if (locale.equals("zh-TW")) {
			return context.getString(R.string.get_pc_mac_link_tw);
		} else if (locale.equals("en-US") || locale.equals("in-ID")) {
			return context.getString(R.string.get_pc_mac_link_us);
		} else {
			return context.getString(R.string.get_pc_mac_link_jp);
		}

	}

	/**
	 * Prefers the in-memory master-pin table and master pin from EnvProperty and falls back to
	 * stored values. An empty mpin, table or master pin returns "" without calling the native
	 * method.
	 */
	private static String getGoldenKeyWithMasterPin(Context context, String mpin) {

		if(TextUtils.isEmpty(mpin)){
			return "";
		}
		String strMPT = EnvProperty.MASTERPIN_TABLE;

		if (TextUtils.isEmpty(strMPT)) {
			strMPT = AccountStatusHelper.getMPtable(context);
		}
		String strMP = EnvProperty.MASTER_PIN;

		if (TextUtils.isEmpty(strMP)) {
			strMP = AccountStatusHelper.getMasterPin(context);
		}
		if (TextUtils.isEmpty(strMPT)) {
			Log.debug("Empty... MPT");
			return "";
		}
		if (TextUtils.isEmpty(strMP)) {
			Log.debug("Empty... MP");
			return "";
		}

		String gk = NativeMethodPool.GetGoldenKeyWithMasterPin(strMPT, strMP, mpin);
		return gk;
	}

	public static String getHostFromURL(String url) {

		String host = "";
		try {
			URL myURL = new URL(url);
			host = myURL.getHost();
			Log.debug("host:" + host);
		} catch (MalformedURLException e) {
			Log.warn(e.getLocalizedMessage());
		}
		return host;
	}

	/**
	 * Cloud mode always gets CLOUD_MODE_PASSWORD_COUNT; local mode gets LOCAL_MODE_PASSWORD_COUNT
	 * while the trial is valid and 0 after it expires.
	 */
	public static int getPasswordLimitCount(Context context) {

		int limitCount = CLOUD_MODE_PASSWORD_COUNT;
		boolean isLocalMode = AccountStatusHelper.isLocalMode(context);

		if (isLocalMode) {
			boolean isTrialValid = AccountStatusHelper.isTrialValid(context);

			if (isTrialValid) {
				limitCount = LOCAL_MODE_PASSWORD_COUNT;
			} else {
				limitCount = 0;
			}
		}
		return limitCount;
	}

	@Nullable
	public static CertificatePinner getPatternCertificatePinner() {

		CertificatePinner certificatePinner = null;
		try {
			String hostname = "https://pattern-server.example".replaceFirst("https://", "");
			certificatePinner = new CertificatePinner.Builder()
					.add(hostname, "sha256/du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=", "sha256/bEZLmlsjOl6HTadlwm8EUBDS3c/0V5TwtMfkqvpQFJU=")
					.build();
		} catch (IllegalArgumentException e) {
			Log.error(e.getLocalizedMessage());
			FirebaseCrashlytics.getInstance().log("[PATTERN] getCertificatePinner(), caught an exception.");
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return certificatePinner;
	}

	public static String getProtocolFromURL(String url) {

		String prot = "";
		try {
			URL myURL = new URL(url);
			prot = myURL.getProtocol();
			Log.debug("protocol:" + prot);
		} catch (MalformedURLException e) {
			Log.warn(e.getLocalizedMessage());
		}
		return prot;
	}

	/**
	 * Lazily fills the shared EnvProperty.RUNTIME_GOLDEN_KEY. It is recomputed when isReset is
	 * true or the cached value is empty, so an empty derivation result is retried on every later
	 * call.
	 */
	private static String getRuntimeGoldenKey(Context context, boolean isReset) {

		if (isReset || TextUtils.isEmpty(EnvProperty.RUNTIME_GOLDEN_KEY)) {
			EnvProperty.RUNTIME_GOLDEN_KEY = getGoldenKeyWithMasterPin(context, "init");
		}
		return EnvProperty.RUNTIME_GOLDEN_KEY;
	}

	/**
	 * Returns null on API 24 and later, so this pinner is only built for older versions. Each host
	 * gets its own pair of pins; a malformed pin is reported to Crashlytics and also gives null.
	 */
	@Nullable
	public static CertificatePinner getServerCertificatePinner() {

		CertificatePinner certificatePinner = null;
		int androidVersion = Build.VERSION.SDK_INT;
		if (androidVersion >= Build.VERSION_CODES.N) {
			return certificatePinner;
		}
		try {
			String pwmstring = "https://pwm-server.example".replaceFirst("https://", "");
			String omegastring = "https://api-server.example".replaceFirst("https://", "");
			certificatePinner = new CertificatePinner.Builder()
					.add(pwmstring, "sha256/du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=", "sha256/bEZLmlsjOl6HTadlwm8EUBDS3c/0V5TwtMfkqvpQFJU=")
					.add(omegastring, "sha256/du6FkDdMcVQ3u8prumAo6t3i3G27uMP2EOhR8R0at/U=", "sha256/cGuxAXyFXFkWm61cF4HPWX8S0srS9j0aSqN0k4AP+4A=")
					.build();
		} catch (IllegalArgumentException e) {

			Log.error(e.getLocalizedMessage());
			FirebaseCrashlytics.getInstance().log("getCertificatePinner(), caught an exception.");
			FirebaseCrashlytics.getInstance().recordException( e );

		}
		return certificatePinner;
	}

	/**
	 * Reads the TopSitesReplayURL array resource and extracts each entry's url.
	 */
	public static String[] getSitesRelayURLArray(Context context) {

		return getSitesRelayURLArray(context, getSitesRelayURLList(context));
	}

	/**
	 * Each list entry must be a JSON object string; its "url" value is collected. Entries that
	 * fail to parse or lack the key are skipped, so ['{"url":"a","siteid":1}', 'bad'] gives ["a"].
	 */
	public static String[] getSitesRelayURLArray(Context context, List<String> sitesRelayURLList) {

		List<String> urlList = new ArrayList<>();

		for (String str : sitesRelayURLList) {
			System.out.println(str);
			try {
				JSONObject obj = new JSONObject(str);
				String url = obj.getString("url");
				urlList.add(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String[] targetsUrlArray = urlList.toArray(new String[urlList.size()]);
		return targetsUrlArray;
	}

	private static List<String> getSitesRelayURLList(Context context) {

		List<String> sitesRelayURLList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.TopSitesReplayURL)));
		return sitesRelayURLList;
	}

	/**
	 * Same parsing as getSitesRelayURLArray but for "siteid". Each method skips bad entries on its
	 * own, so URLs and IDs line up by index only when every entry has both keys.
	 */
	public static int[] getSitesRelayURLSiteIDs(Context context) {

		List<String> sitesRelayURLList = getSitesRelayURLList(context);
		List<Integer> siteidList = new ArrayList<>();

		for (String str : sitesRelayURLList) {
			System.out.println(str);
			try {
				JSONObject obj = new JSONObject(str);
				int siteid = obj.getInt("siteid");
				siteidList.add(siteid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return toPrimitiveArray(siteidList);
	}

	/**
	 * The market scheme opens the Play Store app; if no app handles it, startActivity throws, and
	 * the catch falls back to the web page for the same package.
	 */
	public static void gotoGooglePlay(Context context) {

		String appPackageName = context.getPackageName();
		try {
			Uri uri = Uri.parse("market://details?id=" + appPackageName);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(goToMarket);
		} catch (Exception e) {
			Log.debug("In-app rating, play store app not exist");
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	/**
	 * Compares thread IDs of the current thread and the main looper's thread.
	 */
	public static boolean isMainThread() {

		long id = Thread.currentThread().getId();
		long mainthreadid = Looper.getMainLooper().getThread().getId();
		return mainthreadid == id;
	}

	/**
	 * Null or empty gives 0 silently; unparsable text gives 0 and logs. "42" gives 42, "4x" gives
	 * 0, and " 42" gives 0 because parseInt does not trim.
	 */
	public static int intValue(String string) {

		int value = 0;
		if (TextUtils.isEmpty(string) == false) {
			try {
				value = Integer.parseInt(string);
			} catch (NumberFormatException e) {
				Log.error(e.toString());
			}
		}
		return value;
	}

	/**
	 * True for null, "" or whitespace only, such as " \t\n"; any other character gives false.
	 */
	public static boolean isEmptyString(String data) {

		if (TextUtils.isEmpty(data)) {
			return true;
		}
		for (int i = 0; i < data.length(); i++) {
			if (Character.isWhitespace(data.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * check first time call after install
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isFirstTimeLaunched(Context context) {

		// The preference file name includes the runtime class of the passed context, so an
		// Activity and the Application read different files; setFirstTimeLaunched must be given a
		// context of the same class for this to flip. With nothing stored the read defaults to
		// false, so it reports a first launch.
		MyPref pref = new MyPref(context, context.getClass().getName() + keyName);
		boolean hasSent = pref.read(keyName, false);
		if (hasSent) {
			Log.debug("[OneLink] Install param has sent.");
		}

		return !hasSent;
	}

	/**
	 * Substring match on the display locale tag: "in-ID" and "en-IN" both give true, as does any
	 * tag containing "in" or "IN".
	 */
	public static boolean isINLocale(Context context) {

		String dispLocale = getDispLocale(context);
		return dispLocale.indexOf("in") != -1 || dispLocale.indexOf("IN") != -1;
	}

	/**
	 * Matches "jp" or "JP" in the tag, so "ja-JP" gives true but a bare "ja" gives false.
	 */
	public static boolean isJPLocale(Context context) {

		String dispLocale = getDispLocale(context);
		return dispLocale.indexOf("jp") != -1 || dispLocale.indexOf("JP") != -1;
	}

	/**
	 * Uses the JVM default locale, not the app's locale resource; true for ja_JP or bare ja, false
	 * for any other Japanese region.
	 */
	public static boolean isJPVersion() {

		Locale primaryDeviceLanguage = Locale.getDefault();
		if (primaryDeviceLanguage.equals(Locale.JAPAN)) {
			return true;
		}
		return primaryDeviceLanguage.equals(Locale.JAPANESE);
	}

	/**
	 * A null or empty store version counts as latest, so a failed lookup never reports an update.
	 * Equal strings give true; otherwise only compareDigitString's "<" gives false, as in "3.6.1"
	 * vs "3.6.2".
	 */
	public static boolean isLatestVersion(String installed_version, String available_version) {

		if (available_version == null || available_version.isEmpty())
			return true;

		Log.info("Current version " + installed_version + ", PlayStore version " + available_version);
		if (available_version.equals(installed_version))
			return true;

		switch (compareDigitString(installed_version, available_version)) {
			case "<":
				return false;
			case "=":
			default:
				return true;
		}
	}

	/**
	 * Only the first SKU of the purchase is checked.
	 */
	public static boolean isSUBSPurchaseItem(Purchase purchase) {

		String sku = purchase.getSkus().get(0);
		return  isSUBSPurchaseItem(sku);
	}

	/**
	 * True when the SKU contains either of the two fixed markers; null or any other SKU gives
	 * false.
	 */
	public static boolean isSUBSPurchaseItem(String sku) {

		boolean r = false;

		if (sku != null) {
			if (sku.contains("iz_moai_ar1")) {
				return true;
			}

			if (sku.contains("iz_moai_dwm_ar1")) {
				return true;
			}
		}

		return r;
	}

	/**
	 * True only for MEDIA_MOUNTED; read-only and every other state give false.
	 */
	public static boolean isStorageWritable() {

		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = externalStorageWriteable = true;
			Log.debug("Storage is writable");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
			Log.debug("Storage is read only");
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we cannot use it if writing the file.
			externalStorageAvailable = externalStorageWriteable = false;
			Log.debug("Storage is not available");
		}
		if (externalStorageAvailable && externalStorageWriteable) {
			return true;
		}
		return false;
	}

	/**
	 * A locale matches an entry in BuildConfig.SUPPORT_LOCALES by equal language, equal language
	 * tag, or both language and country appearing inside the entry. A locale with no country, such
	 * as "en", matches any entry containing "en", because every string contains the empty country.
	 */
	@RequiresApi(api = 21)
	public static boolean isSupportedLocale(Locale locale) {

		for (String supportLanguage : BuildConfig.SUPPORT_LOCALES) {
			if (supportLanguage.equals(locale.getLanguage())
					|| supportLanguage.equals(locale.toLanguageTag())
					|| (supportLanguage.contains(locale.getLanguage()) && supportLanguage.contains(locale.getCountry()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens the URL in a Custom Tab with default settings.
	 */
	public static void launchChromeTabBrowser(Context context ,String url) {

		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
		customTabsIntent.launchUrl(context, Uri.parse(url));
	}

	/**
	 * First resends any footprint stored by an earlier failure; it is removed before sending and
	 * the resend's failure callback does not store it again. Then it builds an OpenApp footprint
	 * with device ID, "Android-" plus app version, and epoch seconds as timestamp. Mode is Cloud
	 * only when signed in outside local mode; otherwise Local. With null metadata nothing is sent
	 * or tracked.
	 */
	public static void leaveAppFootPrint(Context context, Boolean fromNotification) {

		FootPrintPayload payload = AppStatusHelper.getFootPrintPayload(context);
		AppStatusHelper.removeFootPrintPayload(context);
		if (payload != null) {
			PortalRetrofit portalRetrofit = new PortalRetrofit();
			portalRetrofit.getBaseAPI().footprint("ci_session="
					+ AccountStatusHelper.getCISession(context), payload).enqueue(new RetrofitCallback<FootPrintResponse>(context) {
				@Override
				public void onResponse(Response<FootPrintResponse> response) {

					super.onResponse(response);
					Log.debug("previous FootPrint sent.");
				}

				@Override
				public void onFailure(Throwable t) {

					super.onFailure(t);
				}
			});
		}

		FootPrintPayload footPrintPayload = new FootPrintPayload();
		footPrintPayload.setAction("OpenApp");
		footPrintPayload.setDeviceID(AppStatusHelper.getAndroidId(context));
		footPrintPayload.setPlatform("Android-" + getAppVersionName(context));
		footPrintPayload.setTimestamp(Long.valueOf(getCurrentUtcTimeMillis()).toString());
		if (AccountStatusHelper.isCurrentLoggedIn(context)) {

			if (AccountStatusHelper.isLocalMode(context)) {
				footPrintPayload.setMode("Local");
			} else {
				footPrintPayload.setMode("Cloud");
			}
		} else {
			footPrintPayload.setMode("Local");
		}
		FootPrintPayload.MetadataBean metadata = computeFootPrintPayloadMetadata(context);
		if (metadata != null) {
			footPrintPayload.setMetadata(metadata);
			String ciSession = AccountStatusHelper.getCISession(context);
			if (TextUtils.isEmpty(ciSession)) {
				Log.debug("footPrintPayload with empty CI Session");
			}
			PortalRetrofit portalRetrofit = new PortalRetrofit();
			portalRetrofit.getBaseAPI().footprint("ci_session=" + ciSession, footPrintPayload).enqueue(new RetrofitCallback<FootPrintResponse>(context) {
				@Override
				public void onFailure(Throwable t) {

					super.onFailure(t);
					// A failed send is stored so the next launch resends it.
					AppStatusHelper.setFootPrintPayload(context, footPrintPayload);
				}

				@Override
				public void onResponse(Response<FootPrintResponse> response) {

					super.onResponse(response);
					FootPrintResponse footPrintResponse = response.body();

					// A null body is neither stored nor retried.
					if (footPrintResponse == null) return;

					String returncode = footPrintResponse.getReturncode();
					// Any return code other than "0" also stores the payload for the next launch.
					if (!TextUtils.equals(returncode, "0")) {
						AppStatusHelper.setFootPrintPayload(context, footPrintPayload);
					}
					else Log.debug("FootPrint sent.");
				}
			});

			// Launch tracking runs right after the request is queued, without waiting for the
			// server reply.
			UBMTracker.getInstance(context).recordLaunchEvent(fromNotification, metadata);
			if (AccountStatusHelper.isLocalMode(context)) {
				GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAppLaunch","LocalMode", AppStatusHelper.getAndroidId(context));
			} else {
				GlobalTracker.getInstance(context).sendEvent("CAT_AndroidAppLaunch","CloudMode", AppStatusHelper.getAndroidId(context));
			}

		} else {
			Log.error("null metadata! ignore footprint. ");
		}
	}

	/**
	 * Free or expired licenses get the buy-now or purchase label from licenseNotifyButtonText; any
	 * other license gets the Premium label.
	 */
	public static String licenseNotificationButtonText(Context context, boolean showPurchaseHint) {

		if (AccountStatusHelper.isLicenseFree(context) || AccountStatusHelper.isLicenseExpired(context)) {
			return  licenseNotifyButtonText(context);
		} else {
			return licenseNotifyGoingToExpiredButtonText(context);
		}
	}

	/**
	 * Local mode returns "" unless showPurchaseHint, else the fixed "(trial)"; showSnackBar only
	 * needs that value to be non-empty and builds the trial text itself. Cloud mode with a free
	 * license and the hint returns the cloud purchase hint. Otherwise free or expired licenses get
	 * licenseNotifyMessage, and active ones get the going-to-expire text with the expiry date.
	 */
	public static String licenseNotificationMessage(Context context, Boolean localSignin, boolean fromShortcut, boolean showPurchaseHint) {

		String strMsg;

		if (AccountStatusHelper.isLocalMode(context)) {
			if (!showPurchaseHint) {
				return "";
			}
			strMsg = "(trial)";

		} else {

			if (AccountStatusHelper.isLicenseFree(context) && showPurchaseHint) {
				strMsg = context.getResources().getString(R.string.password_list_highlight_purchase_cloud_hint);
				return strMsg;
			}

			if (AccountStatusHelper.isLicenseFree(context) || AccountStatusHelper.isLicenseExpired(context)) {
				strMsg = licenseNotifyMessage(context, localSignin, fromShortcut);
			} else {
				strMsg = licenseNotifyGoingToExpiredMessage(context);
			}
		}

		return strMsg;
	}

	/**
	 * Local mode uses the remote config buy-now text, falling back to the bundled string when it
	 * is empty; cloud mode uses the free purchase title.
	 */
	private static String licenseNotifyButtonText(Context context) {

		String tmp;
		Resources res = context.getResources();

		if (AccountStatusHelper.isLocalMode(context)) { // trial button text

			tmp = FcmRemoteConfig.getInstance().getLocalizedString("remote_account_buynow");
			if (TextUtils.isEmpty(tmp)) {
				tmp = context.getResources().getString(R.string.account_buynow);
			}
		}
		else {
			tmp = res.getString(R.string.setting_purchase_title_free);
		}
		return tmp;
	}

	/**
	 * Returns the Premium purchase title.
	 */
	private static String licenseNotifyGoingToExpiredButtonText(Context context) {

		Resources res = context.getResources();
		String tmp = res.getString(R.string.setting_purchase_title_Renew);
		tmp = res.getString(R.string.setting_purchase_title_Premium);
		return tmp;
	}

	/**
	 * Inserts the trimmed expiry text from the stored subscription info into the hint; that info
	 * must be present.
	 */
	private static String licenseNotifyGoingToExpiredMessage(Context context) {

		Resources res = context.getResources();
		String strMsg = "";
		UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean subscriptionInfoBean = AccountStatusHelper.getSubscriptionInfoBean(context);
		strMsg = res.getString(R.string.password_list_goingtoexpired_license_hint, subscriptionInfoBean.getExpires().trim());
		return strMsg;
	}

	/**
	 * Shorthand for the three-argument form with fromShortcut false.
	 */
	private static String licenseNotifyMessage(Context context, Boolean localSignin) {

		return licenseNotifyMessage(context, localSignin, false);
	}

	/**
	 * A shortcut request gets the add-shortcut hint and otherwise a non-local sign-in gets the
	 * log-in hint, each filled with the current limit, for example "5" in cloud mode; a local
	 * sign-in keeps the sort hint.
	 */
	private static String licenseNotifyMessage(Context context, Boolean localSignin, boolean fromShortcut) {

		Resources res = context.getResources();
		String strMsg = res.getString(R.string.password_list_sort_licence_hint);

		if (!fromShortcut) {
			if (!localSignin) {
				strMsg = res.getString(R.string.password_list_log_in_licence_hint, String.valueOf(getPasswordLimitCount(context)));
			}
		} else {
			strMsg = res.getString(R.string.password_list_add_shortcut_licence_hint, String.valueOf(getPasswordLimitCount(context)));
		}
		return strMsg;
	}

	/**
	 * Builds the activation URL from EnvProperty.AK_URL with PID, display locale, account ID,
	 * account token, OS type, a fixed VID and the Android ID as query parameters, appended without
	 * URL encoding. It opens CommonBrowser, with isFromPasscardList as securityInspectEnabled. A
	 * request code of -1 starts it without expecting a result.
	 */
	public static void openActivate(Activity activity, int ActivatRequestCode, boolean isFromPasscardList) {

		Context context = activity.getBaseContext();
		UserDataResponse.DataBean.SettingsBean.SubscriptionInfoBean subscriptionInfoBean = AccountStatusHelper.getSubscriptionInfoBean(context);

		boolean _NotBuildForTMCOM = false;
		Log.debug("Is_Build_For_TMCOM = " + _NotBuildForTMCOM);
		String url = EnvProperty.url(EnvProperty.AK_URL);

		UserDataResponse.DataBean.SettingsBean.UserLicenseBean.AccountAuthenticationBean accountAuthenticationBean = AccountStatusHelper.getAccountAuthenticationBean(context);
		UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(context);

		url = url + "?PID=" + licenseInfoBean.getPID()
				+ "&Locale=" + getDispLocale(context)
				+ "&AccountID=" + accountAuthenticationBean.getAccountID()
				+ "&AccountToken=" + accountAuthenticationBean.getAccountToken()
				+ "&OSType=Android&VID=NO" + "&UA=" + AppStatusHelper.getAndroidId(context);


		Log.debug("akurl = " + EnvProperty.AK_URL);

		Intent intent = new Intent();
		intent.setClass(context, CommonBrowser.class);

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("securityInspectEnabled", isFromPasscardList);
		intent.putExtras(bundle);

		if (ActivatRequestCode != -1) {
			activity.startActivityForResult(intent, ActivatRequestCode);
		} else {
			activity.startActivity(intent);
		}

		activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
	}

	/**
	 * Sends the buy-or-renew tracker event and starts the in-app purchase flow with the first
	 * default purchase item, so that list must not be empty.
	 */
	public static void openBuyNowRenewNow(Activity activity, boolean renew) {

		Context context = activity.getApplicationContext();
		GlobalTracker.getInstance(context).sendEvent("CAT_AndroidSettings","action_BuyOrRenew");

		String purchaseURL = EnvProperty.TMCOM_RENEW_URL;
		String account = AccountStatusHelper.getAccountInfo(context).getAccount();

		IABHandler.getInstance().launchPurchaseFlow(activity,
				PurchaseItemHelper.getInstance(activity.getApplicationContext()).getDefaultPurchaseItems().get(0));
	}

	/**
	 * Sends the same tracker event as openBuyNowRenewNow, then starts the subscription flow for
	 * the given item.
	 */
	public static void openBuySubscribe(Activity activity, String item) {

		GlobalTracker.getInstance(activity.getApplicationContext()).sendEvent("CAT_AndroidSettings","action_BuyOrRenew");

		IABHandler.getInstance().launchSubscriptionPurchaseFlow(activity, item);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
	 */
	public static void openInBrowser(Context context, String strUrl) {

		Intent intent=  new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The URL is base plus locale plus "?view=WebView", so a base ending in "/kb/" with "en-US"
	 * gives ".../kb/en-US?view=WebView".
	 */
	public static void openKB(Activity activity, String landingbaseURL, String pageName) {

		String locale = getDispLocale(activity);
		String uriStr = landingbaseURL + locale + "?view=WebView";
		Log.debug("uriStr: "+uriStr);
		startGeneralBrowser(activity, uriStr, pageName, false);
	}

	/**
	 * With autoResizeBound the bundled welcome page becomes mandatoryURL and targetURL and csp are
	 * ignored. Otherwise a non-empty targetURL is mandatoryURL, an empty one makes the welcome
	 * page optionalURL, and csp is attached only when non-empty.
	 */
	public static void openNativeBrowser(boolean autoResizeBound, Activity activity, String targetURL, String csp, @NonNull Class<?> classOfTargetBrowserPage) {

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		if (autoResizeBound) {
			bundle.putString("mandatoryURL", Initializer.ASSET_ROOT_PATH + Initializer.L10N_WELCOME_PAGE_FILE_PATH);
			

		} else {
			if (!TextUtils.isEmpty(targetURL)) {
				bundle.putString("mandatoryURL", targetURL);

			} else {
				bundle.putString("optionalURL", Initializer.ASSET_ROOT_PATH + Initializer.L10N_WELCOME_PAGE_FILE_PATH);
			}

			if (!TextUtils.isEmpty(csp)) {
				bundle.putString("cspMemoItem", csp);
			}
		}
		intent.putExtras(bundle);

		// Class of target web browser page class
		intent.setClass(activity, classOfTargetBrowserPage);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
	}

	/**
	 * Targets IDSafeBrowser.
	 */
	public static void openNativeBrowser(boolean autoResizeBound, Activity activity, String targetURL, String csp) {

		openNativeBrowser(autoResizeBound, activity, targetURL, csp, IDSafeBrowser.class);
	}

	/**
	 * Targets IDSafeBrowser with no csp.
	 */
	public static void openNativeBrowser(boolean autoResizeBound, Activity activity, String targetURL) {

		openNativeBrowser(autoResizeBound, activity, targetURL, "", IDSafeBrowser.class);
	}

	/**
	 * Opens the same IDSafeBrowser class with the same extras as openNativeBrowser.
	 */
	public static void openNativePrivateBrowser(boolean autoResizeBound, Activity activity, String targetURL, String csp) {

		openNativeBrowser(autoResizeBound, activity, targetURL, csp, IDSafeBrowser.class);
	}

	/**
	 * Same as the four-argument form with no csp.
	 */
	public static void openNativePrivateBrowser(boolean autoResizeBound, Activity activity, String targetURL) {

		openNativeBrowser(autoResizeBound, activity, targetURL, "", IDSafeBrowser.class);
	}

	/**
	 * A null activity is ignored.
	 */
	public static void openUpdateActivity(Activity activity) {

		if (activity != null) {
			Intent it = new Intent(activity, ForceUpdateActivity.class);
			activity.startActivity(it);
		}
	}

	/**
	 * Unlike intValue, null and empty input also reach parseInt, throw NumberFormatException and
	 * are logged; every failure gives 0.
	 */
	public static int parseInt(String value) {

		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Log.error(e.toString());
		}
		return result;
	}

	/**
	 * Empty input or a null native result gives "". Uses the cached runtime key, so it can only
	 * read strings written by quickEncryptString under the same key; the bytes are decoded as
	 * UTF-8.
	 */
	public static String quickDecryptString(Context context, String encryptedString) {

		if (TextUtils.isEmpty(encryptedString)) return "";

		boolean isReset = false;
		String gk = getRuntimeGoldenKey(context, isReset);
		byte[] data = NativeMethodPool.QuickDecryptString2ByteArray(gk, encryptedString);
		if (data == null) return "";

		String decryptedString = "";
		try {
			decryptedString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			decryptedString = "";
			Log.error("IDSafe: decryptString exception: " + e.getLocalizedMessage());

		}
		return decryptedString;
	}

	public static String quickDecryptString2(Context context, String encryptedString) {

		if (TextUtils.isEmpty(encryptedString)) return "";

		String gk = Encryption.obfuscateKey(context);
		byte[] data = NativeMethodPool.QuickDecryptString2ByteArray(gk, encryptedString);
		if (data == null) return "";

		String decryptedString = "";
		try {
			decryptedString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			decryptedString = "";
			Log.error("IDSafe: decryptString exception: " + e.getLocalizedMessage());

		}
		return decryptedString;
	}

	/**
	 * Encrypts the UTF-8 bytes under the cached runtime key; empty input gives "". Pair with
	 * quickDecryptString.
	 */
	public static String quickEncryptString(Context context, String plainString) {

		if (TextUtils.isEmpty(plainString)) return "";

		boolean isReset = false;
		String gk = getRuntimeGoldenKey(context, isReset);
		String encryptedString = "";
		try {
			encryptedString = NativeMethodPool.QuickEncryptByteArray2String(gk, plainString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {

			Log.error("IDSafe: encryptString exception: " + e.getLocalizedMessage());

		}
		return encryptedString;
	}

	public static String quickEncryptString2(Context context, String plainString) {

		if (TextUtils.isEmpty(plainString)) return "";

		String gk = Encryption.obfuscateKey(context);
		String encryptedString = "";
		try {
			encryptedString = NativeMethodPool.QuickEncryptByteArray2String(gk, plainString.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {

			Log.error("IDSafe: encryptString exception: " + e.getLocalizedMessage());

		}

		return encryptedString;
	}

	/**
	 * The negative lookahead allows a match only where no later match follows, and (?s) lets "."
	 * cross newlines; regex is used twice, so special characters must be escaped.
	 * replaceLast("a.b.c", "\\.", "-") gives "a.b-c".
	 */
	public static String replaceLast(String input, String regex, String replacement) {

		return input.replaceFirst("(?s)" + regex + "(?!.*?" + regex + ")", replacement);
	}

	/**
	 * Clears the in-memory master pin only when asked; the setup-permission flow flag is always
	 * turned off.
	 */
	public static void resetParameters(boolean clearMasterPin) {

		if (clearMasterPin) {
			EnvProperty.MASTER_PIN = "";
		}

		AppExtensionHelper.setSetupPermissionFlowEnabled(false);
	}

	/**
	 * Forces the runtime key to be derived again from the current master-pin state, then starts
	 * password and vault syncs; the key is recomputed before the syncs are started.
	 */
	public static void resetRuntimeGoldenKey(Context context) {

		boolean isReset = true;
		getRuntimeGoldenKey(context, isReset);
		PasswordHelper.getInstance(context).doSyncPasswords();
		VaultHelper.getInstance(context).doSyncVaults();
	}

	/**
	 * Must be called with a context of the same class later passed to isFirstTimeLaunched, because
	 * the preference file name depends on it.
	 */
	public static void setFirstTimeLaunched(Context context) {

		MyPref pref = new MyPref(context, context.getClass().getName() + keyName);
		pref.write(keyName, true);
	}

	/**
	 * Uses only the first SKU. An SKU containing the full one-year product ID gets just the prefix
	 * as product ID; any other SKU, for example "abc", gets the prefix plus the SKU. An empty SKU
	 * also ends up as the bare prefix.
	 */
	public static void setupProductId(Purchase purchase, UpdateLicenseByIAPPayLoad payload) {

		String sku = purchase.getSkus().get(0);

		Log.info("[IAB] setupProductId() called: " + sku + " with payload: " + payload);

		final String productPackagePrefix = "com.pelsavio.DirectPass.android.";

		String productId;
		if (TextUtils.isEmpty(sku) || !sku.contains("com.pelsavio.DirectPass.android.iz_moai_1_year")) {
			productId = productPackagePrefix + sku;
			Log.info("[IAB] This is a SUBS sku: " + productId);
		}
		else {
			Log.info("[IAB] This is an INAPP sku, do nothing.");
			productId = productPackagePrefix;
		}

		payload.setProductID(productId);
	}

	/**
	 * Same idea for subscription payloads, but the check is the shorter package-style marker: an
	 * SKU already containing it gets only the prefix, others get the prefix plus the SKU.
	 */
	public static void setupProductId(Purchase purchase, UpdateLicenseByIAPSubPayload payload) {

		String sku = purchase.getSkus().get(0);

		Log.info("[IAB] setupProductId() called: " + sku + " with payload: " + payload);

		final String productPackagePrefix = "com.pelsavio.DirectPass.android.";

		String productId;
		if (TextUtils.isEmpty(sku) || !sku.contains("com.pelsavio.DirectPass.android")) {
			productId = productPackagePrefix + sku;
			Log.debug("[IAB] UpdateLicenseByIAPSubPayload productID = " + productId);
		}
		else {
			Log.info("[IAB] sku.contains('com.pelsavio.DirectPass.android'), do nothing.");
			productId = productPackagePrefix;
		}

		payload.setProductID(productId);
	}

	/**
	 * Opens the system share chooser with a fixed title.
	 */
	public static void sharePlainText(@NonNull Context context, String subject, String message) {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		context.startActivity(Intent.createChooser(shareIntent, "Share Firebase Token"));
	}

	/**
	 * Offline shows the no-connectivity dialog and stops; online opens the data collection notice
	 * in GeneralBrowser with a fixed "ja-JP" suffix.
	 */
	public static void showDataCollectionNoticeInApp(@NonNull Activity activity) {

		boolean isConnected = DeviceUtils.isNetworkConnected(activity);
		if (!isConnected) {

			CommonViews.createNoConnectivityDialog(activity, null).show();
			return;
		}

		String locale = getDispLocale(activity);
		String uriStr = activity.getString(R.string.gr_link_gdpr_dcn) + "ja-JP";
		startGeneralBrowser(activity, uriStr, "AndroidScreen_OpenBrowser_GDPR_DCN", false);
	}

	/**
	 * The analytics event with the origin is logged before the mode check, so it is recorded even
	 * in local mode, where nothing opens. Cloud mode opens the page in the system browser after
	 * startSystemDefaultBrowser's one-second delay.
	 */
	public static void showMyAccount2faSetupPage(@NonNull Activity activity, @NonNull String from) {

		Bundle bundle = new Bundle();
		bundle.putString("origin", from);
		FcmAnalytics.logEvent("start_mfa_setup", bundle);

		boolean isLocalMode = AccountStatusHelper.isLocalMode(activity);
		if (isLocalMode) {

			Log.error("2FA is not supported in Trial mode.");
			return;
		}

		String uriStr = "https://account.example/profile/mfa";
		startSystemDefaultBrowser(activity, uriStr);
	}

	/**
	 * Opened in GeneralBrowser under BrowserTarget_MyAccountProfile as page name.
	 */
	public static void showMyAccountProfilePage(Activity activity) {

		String uriStr = "https://account.example/profile/account";
		startGeneralBrowser(activity, uriStr, BrowserTarget_MyAccountProfile, false);
	}

	/**
	 * Returns the snackbar the caller should keep and pass back as lastSnackBar. A
	 * LegalShield_FULL service ID replaces it with a new type-0 snackbar and forces the hide path.
	 * When no snackbar should show, a visible one is dismissed if refreshLicenseInfo is false; on
	 * refresh it is dismissed only for type -1 when the license is neither going to expire nor
	 * free. An empty message returns the previous snackbar unchanged and shows nothing.
	 */
	@Nullable
	public static CustomSnackbar showSnackBar(Context context, ViewGroup rootView, ViewGroup container, CustomSnackbar lastSnackBar, View.OnClickListener router, boolean needShowSnackBar, int SNACK_BAR_TYPE, boolean currentLocalSignin, boolean refreshLicenseInfo, boolean fromShortcut, boolean showPurchaseHint){

		if (context == null) return null;

		CustomSnackbar snackbar = lastSnackBar;
		if(AccountStatusHelper.getServiceID(context) == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL) {
			snackbar = CustomSnackbar.make(rootView, 0);
			Log.info("[LS] ServiceId==LegalShield_FULL, do not showSnackBar()");
			needShowSnackBar = false;
		}

		if (!needShowSnackBar) {
			if (snackbar != null && snackbar.getVisible() == View.VISIBLE) {
				if (refreshLicenseInfo == false) {
					snackbar.dismiss();
				} else {
					if (SNACK_BAR_TYPE == -1) {
						if (!AccountStatusHelper.isLicenseGoingToExpire(context) && !AccountStatusHelper.isLicenseFree(context)) {
							snackbar.dismiss();
						}
					}
				}
			}
			return snackbar;
		}

		String msg = licenseNotificationMessage(context, currentLocalSignin, fromShortcut, showPurchaseHint);

		if(!TextUtils.isEmpty(msg)){

			snackbar = CustomSnackbar.make(rootView, SNACK_BAR_TYPE);

			if (AccountStatusHelper.isLocalMode(context)) {

				if (AccountStatusHelper.isTrialExpired(context)) {

					// Trial-expired layout: title, subtitle and two hint lines each prefer remote
					// config text and fall back to bundled strings when empty.
					snackbar.setLayout(R.layout.custom_snakebar_white_for_trial_expired);
					String trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_expired_purchase_bar_title");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_expired_purchase_bar_title);
					}
					snackbar.setTitle(trialMsg);
					trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_expired_purchase_bar_subtitle");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_expired_purchase_bar_subtitle);
					}
					snackbar.setSubTitle(trialMsg);
					trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_expired_purchase_bar_hint_1");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_expired_purchase_bar_hint_1);
					}
					snackbar.setMessage1(trialMsg);
					trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_expired_purchase_bar_hint_2");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_expired_purchase_bar_hint_2);
					}
					snackbar.setMessage2(trialMsg);
				}
				else if(AccountStatusHelper.isTrialValid(context)) {

					snackbar.setLayout(R.layout.custom_snakebar_white_for_trial);
					String trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_valid_purchase_bar_title");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_valid_purchase_bar_title);
					}
					// The placeholder is replaced with the remaining trial days, so
					// "#REMAINING_DAYS# days left" with 12 becomes "12 days left".
					trialMsg = trialMsg.replace("#REMAINING_DAYS#", String.valueOf(AccountStatusHelper.getTrialRemainingDays()));
					snackbar.setTitle(trialMsg);
					trialMsg = FcmRemoteConfig.getInstance().getLocalizedString("remote_password_list_trial_valid_purchase_bar_subtitle");
					if(TextUtils.isEmpty(trialMsg)){
						trialMsg = context.getResources().getString(R.string.password_list_trial_valid_purchase_bar_subtitle);
					}
					snackbar.setSubTitle(trialMsg);
				}
				// Both local-mode layouts get the buy-now action, remote text first; if the trial
				// is neither expired nor valid, the default layout keeps only this action.
				String str = FcmRemoteConfig.getInstance().getLocalizedString("remote_account_buynow");
				if(TextUtils.isEmpty(str)) {
					str = context.getResources().getString(R.string.account_buynow);
				}
				snackbar.setAction(str, router);
			}
			else {

				// The purchase hint switches to the white layout with an underlined button before
				// message and action are set.
				if (showPurchaseHint) {

					snackbar.setLayout(R.layout.custom_snakebar_white);
					snackbar.enableBtnUnderLine(true);

				}
				snackbar.setMessage(msg).setAction(licenseNotificationButtonText(context, showPurchaseHint), router);
			}

			snackbar.show(container);
		}

		return snackbar;
	}

	/**
	 * NEW_TASK with CLEAR_TASK drops every activity in the task, so the started one becomes the
	 * only one.
	 */
	public static void startActivityAndClearStack(Context context, Class<?> cls ) {

		Intent it = new Intent();
		it.setClass(context, cls);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(it);
	}

	/**
	 * Checks the three servers at once. With startTimerFlag, a CountDownTimer repeats the checks
	 * every minute for 30 days, up to 43200 ticks, each on a new single-thread executor.
	 * CountDownTimer posts its ticks through a Handler on the calling thread's looper, so call
	 * this from a thread with a Looper, such as the main thread.
	 */
	public static void startCheckingServers(final Context context, boolean startTimerFlag) {

		Log.info("[HPKP] startCheckingServerTimer Enter");

		checkPwmServerAvailability(context);
		checkFeedbackServerAvailability(context);
		checkPatternServerAvailability(context);

		if (startTimerFlag) {

			// The L suffix keeps this in long: 1000 * 60 * 60 * 24 * 30 = 2592000000, above int's
			// maximum of 2147483647.
			long totalC = 1000L * 60 * 60 * 24 * 30; // 30 days
			long totalI = 1000 * 60; // tick every minute
			new CountDownTimer(totalC, totalI) {
				long count = 0;

				@Override
				public void onTick(long millisUntilFinished) {

					Log.debug("[HPKP] Check server: " + count++);
					Executors.newSingleThreadExecutor().execute(new Runnable() {

						@Override
						public void run() {

							checkPwmServerAvailability(context);
							checkPatternServerAvailability(context);
							checkFeedbackServerAvailability(context);
						}
					});
				}

				@Override
				public void onFinish() {

					Log.debug("[HPKP] Check server: finished.");
				}
			}.start();
		}
	}

	/**
	 * GeneralBrowser reads the url, pageName and securityInspectEnabled extras from the bundle.
	 */
	public static void startGeneralBrowser(Activity beginActivity, String uriStr, String pageName, boolean securityInspectEnabled) {

		Intent IntentTarget = new Intent(beginActivity, GeneralBrowser.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("securityInspectEnabled", securityInspectEnabled);
		bundle.putString("url", uriStr);
		bundle.putString("pageName", pageName);
		IntentTarget.putExtras(bundle);
		beginActivity.startActivity(IntentTarget);
		beginActivity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
	}

	/**
	 * Offline shows a toast instead of opening the purchase screen. This overload sets no
	 * isFromSettings extra; a caller with an AppCompatActivity reference resolves to the more
	 * specific overload instead.
	 */
	public static void startPurchasePage(Activity activity) {

		boolean connected = DeviceUtils.isNetworkConnected(activity);
		if (connected) {

			Intent intent = new Intent(activity, PurchaseActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);

		} else {

			String msg = activity.getResources().getString(R.string.error_no_internet);
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as the two-argument form with isFromSettings false.
	 */
	public static void startPurchasePage(AppCompatActivity activity) {

		startPurchasePage(activity, false);
	}

	/**
	 * Like the Activity overload, plus the isFromSettings extra for PurchaseActivity.
	 */
	public static void startPurchasePage(AppCompatActivity activity, boolean isFromSettings) {

		boolean connected = DeviceUtils.isNetworkConnected(activity);
		if (connected) {

			Intent intent = new Intent(activity, PurchaseActivity.class);
			intent.putExtra("isFromSettings", isFromSettings);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);

		} else {

			String msg = activity.getResources().getString(R.string.error_no_internet);
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the normalized URL in whatever app handles VIEW after a one-second delay. new
	 * Handler() binds to the calling thread's looper, so it must be called from a looper thread
	 * such as the main thread.
	 */
	public static void startSystemDefaultBrowser(final Activity baseActivity, final String openurl) {

		Log.debug("Open by dedault browser: " + openurl);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				String urlStr = UrlUtils.getNormalUrl(openurl);
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlStr));
				baseActivity.startActivity(intent);
				baseActivity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
			}
		}, 1000);
	}

	/**
	 * Unboxes in order; the list must hold no null elements.
	 */
	private static int[] toPrimitiveArray(List<Integer> integerList) {

		int[] intArray = new int[integerList.size()];
		for (int ii = 0; ii < integerList.size(); ++ii) {
			intArray[ii] = integerList.get(ii);
		}
		return intArray;
	}

	/**
	 * True from Android 12 on, where the platform restricts ACTION_CLOSE_SYSTEM_DIALOGS for apps;
	 * closeSystemStatusBar skips its broadcast in that case.
	 */
	public static boolean unableToCloseSystemDialogs() {

		int androidVersion = android.os.Build.VERSION.SDK_INT;
		if (androidVersion >= Build.VERSION_CODES.S) {
			Log.info("Do not support launch notification for Android SDK " + androidVersion);
			return true;
		}
		return false;
	}

	/**
	 * Builds a one-time purchase payload with a fixed PID, the Google store and the product ID
	 * from setupProductId. An empty order ID is replaced by the current local time. Dates use
	 * "yyyy-MM-dd hh:mm:ss", where hh is the 12-hour clock and the default time zone applies. The
	 * payload is sent as Gson JSON through UpdateLicenseByIAPTask, which runs asynchronously.
	 */
	public static void updateLicenseAndConsumePurchase(final Context context, final Purchase purchase) {

		Log.info("[IAB] UpdateLicenseByIAPSubPayload() called: " + purchase);
		UpdateLicenseByIAPPayLoad payload = new UpdateLicenseByIAPPayLoad();
		UpdateLicenseByIAPPayLoad.AdditionalDataBean additionalDataBean = payload.getAdditionalData();

		String pidReal = "ID10";
		payload.setPID(pidReal);
		payload.setStore("Google");
		setupProductId(purchase, payload);

		String orderId = purchase.getOrderId();
		if(orderId.isEmpty()) {
			CharSequence strOrderNO = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime());
			orderId = strOrderNO.toString();
		}
		Log.debug("orderId:"+orderId);
		payload.setOrderNO(orderId);
		payload.setPurchaseUTCDate(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(purchase.getPurchaseTime())).toString());

		additionalDataBean.setGooglePackageName(context.getApplicationContext().getPackageName());
		additionalDataBean.setGoogleSubscriptionToken(purchase.getPurchaseToken());
		additionalDataBean.setPlatformAccount("");
		UpdateLicenseByIAPTask task = new UpdateLicenseByIAPTask(context, Boolean.TRUE,
				EnvProperty.CI_SESSION, new Gson().toJson(payload), purchase);
		task.executeAsync();
		return;
	}

	/**
	 * Builds the same payload as updateLicenseAndConsumePurchase, but a new thread hands it to
	 * PwMJobsExecutor instead of running UpdateLicenseByIAPTask.
	 */
	public static void updateLicenseAndConsumePurchaseByPWMJob(final Context context, final Purchase purchase) {

		Log.info("[IAB] Updating license and consume purchase by PWM job: " + purchase);
		UpdateLicenseByIAPPayLoad payload = new UpdateLicenseByIAPPayLoad();

		Log.debug("[IAB] Update license in RELEASE mode");
		UpdateLicenseByIAPPayLoad.AdditionalDataBean additionalDataBean = payload.getAdditionalData();

		String pidReal = "ID10";
		payload.setPID(pidReal);
		payload.setStore("Google");
		setupProductId(purchase, payload);

		String orderId = purchase.getOrderId();
		if(orderId.isEmpty()) {
			CharSequence strOrderNO = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime());
			orderId = strOrderNO.toString();
		}
		Log.debug("orderId:"+orderId);
		payload.setOrderNO(orderId);
		payload.setPurchaseUTCDate(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(purchase.getPurchaseTime())).toString());
		additionalDataBean.setGooglePackageName(context.getApplicationContext().getPackageName());
		additionalDataBean.setGoogleSubscriptionToken(purchase.getPurchaseToken());
		additionalDataBean.setPlatformAccount("");
		Log.debug("Payload: " +payload);
		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.debug("Start to updateLicense()");
				PwMJobsExecutor.getInstance().updateLicense(context, new Gson().toJson(payload),purchase);
			}
		}).start();
	}

	/**
	 * Subscription payload: same order-ID fallback and date format as the one-time path, product
	 * ID from the subscription overload of setupProductId, package name taken from the purchase,
	 * sent through UpdateLicenseByIAPSubsTask.
	 */
	public static void updatesSubscriptionLicense(final Context context, final Purchase purchase) {

		Log.info("[IAB] updatesSubscriptionLicense called: " + purchase);
		UpdateLicenseByIAPSubPayload payload = new UpdateLicenseByIAPSubPayload();

		payload.setStore("Google");
		String orderId = purchase.getOrderId();
		if(orderId.isEmpty()) {
			CharSequence strOrderNO = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime());
			orderId = strOrderNO.toString();
		}
		Log.debug("orderId:"+orderId);
		payload.setOrderNO(orderId);
		payload.setPlatformAccount("");

		setupProductId(purchase, payload);

		payload.setPurchaseUTCDate(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(purchase.getPurchaseTime())).toString());
		payload.setGoogleSubscriptionToken(purchase.getPurchaseToken());
		payload.setGooglePackageName(purchase.getPackageName());
		Log.debug("[IAB] UpdateLicenseByIAPSubsTask payload: " + payload);

		UpdateLicenseByIAPSubsTask task = new UpdateLicenseByIAPSubsTask(context, EnvProperty.CI_SESSION, payload, purchase);
		task.executeAsync();
		return;
	}

	/**
	 * Same payload as updatesSubscriptionLicense, sent through PwMJobsExecutor on a new thread.
	 */
	public static void updatesSubscriptionLicenseByPWMJob(final Context context, final Purchase item) {

		Log.info("[IAB] Updating subscription license by PWM job: " + item);
		UpdateLicenseByIAPSubPayload payload = new UpdateLicenseByIAPSubPayload();

		payload.setStore("Google");
		String orderId = item.getOrderId();
		if(orderId.isEmpty()) {
			CharSequence strOrderNO = DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date().getTime());
			orderId = strOrderNO.toString();
		}
		Log.debug("orderId:"+orderId);
		payload.setOrderNO(orderId);
		payload.setPlatformAccount("");

		setupProductId(item, payload);
		payload.setPurchaseUTCDate(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date(item.getPurchaseTime())).toString());
		payload.setGoogleSubscriptionToken(item.getPurchaseToken());
		payload.setGooglePackageName(item.getPackageName());
		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.debug("[IAB] Call to PwMJobsExecutor.getInstance().updateLicense().");
				PwMJobsExecutor.getInstance().updateLicense(context, new Gson().toJson(payload), item);
			}
		}).start();
		return;
	}

	/**
	 * Empty input gives "". Form encoding turns spaces into "+" and "/" into "%2F", so "a b/c"
	 * gives "a+b%2Fc". If UTF-8 were unsupported the input would come back unchanged.
	 */
	public static String urlEncoded(String url) {

		String return_url = "";

		if (TextUtils.isEmpty(url)) {
			return return_url;
		}

		try {
			return_url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			return_url = url;
		}

		return return_url;
	}

	/**
	 * Each of the three inputs comes from EnvProperty when set, otherwise from stored account
	 * values.
	 */
	public static boolean validateMasterPassword(Context context) {

		String mPtable  = EnvProperty.MASTERPIN_TABLE;
		if(TextUtils.isEmpty(mPtable)) { // mPtable is empty
			mPtable = AccountStatusHelper.getMPtable(context);
		}

		String masterPin  = EnvProperty.MASTER_PIN;
		if(TextUtils.isEmpty(masterPin)) { // masterPin is empty
			masterPin = AccountStatusHelper.getMasterPin(context);
		}

		String sessionKey  = EnvProperty.SESSION_KEY;
		if(TextUtils.isEmpty(sessionKey)) { // sessionKey is empty
			sessionKey = AccountStatusHelper.getSessionKey(context);
		}

		return validateMasterPassword(context, mPtable, masterPin, sessionKey);
	}

	/**
	 * An empty master pin fails at once. The native result must be JSON with a non-blank "data"
	 * value; on success the package is saved both in EnvProperty and in storage, and any other
	 * result, including malformed JSON, gives false.
	 */
	public static boolean validateMasterPassword(Context context, @NonNull String mPtable, @NonNull String masterPin, @NonNull String sessionKey) {

		Log.info("validatePin");

		if (TextUtils.isEmpty(masterPin)) {
			Log.error("[validateMasterPassword] MasterPin is null.");
			return false;
		}
		String mysessionKeyPackage = NativeMethodPool.NewValidate(mPtable, masterPin, sessionKey);
		if (TextUtils.isEmpty(mysessionKeyPackage)) {
			Log.debug("empty validate result.");
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(mysessionKeyPackage);
			if (!jsonObject.isNull("data") && !TextUtils.isEmpty(jsonObject.getString("data").trim())) {

				Log.info("master pin validated.");
				EnvProperty.encryptedSessionKeyPackage = mysessionKeyPackage;
				AccountStatusHelper.setSessionKeyPackage(context, mysessionKeyPackage);
				return true;
			}
		} catch (JSONException e1) {
			Log.error(e1.toString());
		}
		return false;
	}

	/**
	 * Zips only the folder's top-level entries under their bare names, without paths. A
	 * subdirectory makes FileInputStream throw, which aborts the zip and is only logged at debug
	 * level.
	 */
	public static void zipFolder(String srcFolder, String destZipFile) {

		ZipOutputStream zip = null;
		FileOutputStream fileWriter = null;
		try {
			fileWriter = new FileOutputStream(destZipFile);
			zip = new ZipOutputStream(fileWriter);

			File folder = new File(srcFolder);
			File[] listOfFiles = folder.listFiles();

			for (int i = 0; i < listOfFiles.length; i++) {
				byte[] buf = new byte[1024];
				int len;
				FileInputStream in = new FileInputStream(listOfFiles[i]);
				zip.putNextEntry(new ZipEntry(listOfFiles[i].getName()));

				while ((len = in.read(buf)) > 0) {
					zip.write(buf, 0, len);
				}
				zip.closeEntry();
				in.close();
			}
			zip.close();
		} catch (IOException e) {
			Log.debug("zip error");
		}
	}

	/**
	 * Scrapes the Play Store web page for a fixed package with a 5 s timeout, looking for the
	 * version text next to the "Current Version" label. It returns "" when the label is not found
	 * or the fetch fails, so it depends on that page's markup.
	 */
	static class VersionChecker extends AsyncTask<String, String, String> {

		private String newVersion = "";

		@Override
		protected String doInBackground(String... params) {

			try {

				Element doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.pelsavio.directpass.phone.jp&hl=en")
						.timeout(5000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get();

				if (doc != null) {

					// If several elements or siblings match, each overwrites newVersion, so the
					// last sibling visited wins.
					for (Element e1 : doc.getElementsContainingOwnText("Current Version")) {

						if (e1.siblingElements() == null) {
							continue;
						}

						for (Element e2 : e1.siblingElements()) {
							newVersion = e2.text();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newVersion;
		}
	}

	/**
	 * The message, when present, is logged as a Crashlytics breadcrumb before the exception is
	 * recorded.
	 */
	public static void recordNonFatalException(@NonNull Throwable throwable) {

		Log.debug(throwable.getMessage());
		if (throwable.getMessage() != null) {
			FirebaseCrashlytics.getInstance().log(throwable.getMessage());
		}
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}

	/**
	 * A Throwable contributes its message; anything else is reported as "Unknown".
	 */
	public static void recordNonFatalException(String location, Object obj) {

		if (obj instanceof Throwable) {

			Throwable throwable = (Throwable) obj;
			recordNonFatalException(location + "; Reason: " + throwable.getMessage());

		} else {

			recordNonFatalException(location + "; Reason: " + "Unknown");
		}
	}

	/**
	 * Wraps message and TCLogger's additional info in a new Throwable, so the recorded stack trace
	 * points here; "Sync; Reason: timeout" becomes "Sync; Reason: timeout => " plus that info.
	 */
	public static void recordNonFatalException(@NonNull String message) {

		String info = TCLogger.getAdditionalInfo(TrendApplication.getContext());
		recordNonFatalException(new Throwable(message + " => " + info));
	}

	/**
	 * Sends a usage event and action through TCLogger with the application context.
	 */
	private static void tc(@NonNull String event, @NonNull String action) {

		TCLogger.sendTCData(TrendApplication.getContext(), event, action);
	}

	/**
	 * 16 dp at density 2.625 gives 42 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {

		float px = dp * getDensity(context);
		return px;
	}

	/**
	 * Inverse of convertDpToPixel: 42 px at density 2.625 gives 16 dp.
	 */
	public static float convertPixelToDp(float px, Context context) {

		float dp = px / getDensity(context);
		return dp;
	}

	static void checkServerAvailibility(Context context) {
	}

	/**
	 * MyLogger.enableLogMessage takes these five flags by position, so their order must match its
	 * parameters.
	 */
	public static void disableSensitiveLogMessages() {

		boolean disableLoggingFromRequester = false;
		boolean disableLoggingFromCheckFile = true;
		boolean disableLoggingFromSyncHelper = true;
		boolean disableLoggingFromSplashPageActivity = true;
		boolean disableLoggingFromWelcomePageActivity = true;

		MyLogger.enableLogMessage(
				disableLoggingFromRequester,
				disableLoggingFromCheckFile,
				disableLoggingFromSyncHelper,
				disableLoggingFromSplashPageActivity,
				disableLoggingFromWelcomePageActivity
		);
	}

	/**
	 * Same as quickEncryptString under the runtime key; pairs with decryptString.
	 */
	public static String encryptString(Context context, String secret) {
		return quickEncryptString(context, secret);
	}

	public static String getPassword(String packname, int len) {
		return "";
	}

	/**
	 * Empties the decryptString memo so later lookups decrypt again.
	 */
	public static void initDecryptionMap() {
		plainStringMap.clear();
	}

	/**
	 * Null and size zero both count as empty.
	 */
	public static <T> boolean isListEmpty(List<T> listToCheck) {

		return listToCheck == null || listToCheck.size() == 0;
	}

	/**
	 * Accumulates styled pieces in one SpannableStringBuilder; each append returns this, so calls
	 * can be chained.
	 */
	public static class StyledString {

		SpannableStringBuilder builder = new SpannableStringBuilder();

		public StyledString append(@NonNull String contentString, ForegroundColorSpan foregroundColorSpan) {

			SpannableString spannableString = new SpannableString(contentString);
			// The span covers the whole piece and is applied before appending, so it stays on that
			// piece only.
			spannableString.setSpan(foregroundColorSpan, 0, contentString.length(), 0);
			builder.append(spannableString);

			return this;
		}

		public StyledString append(@NonNull String contentString, StyleSpan styleSpan) {

			SpannableString spannableString = new SpannableString(contentString);
			spannableString.setSpan(styleSpan, 0, contentString.length(), 0);
			builder.append(spannableString);

			return this;
		}

		/**
		 * Only "<u>" is handled; any other style appends nothing, so the content is dropped. The
		 * content is wrapped in HTML without escaping, so characters such as "<" or "&" inside it
		 * are parsed as markup.
		 */
		public StyledString append(@NonNull String contentString, String style) {

			switch (style) {

				case "<u>":

					String htmlContent = "<u>" + contentString + "</u>";
					builder.append(Html.fromHtml(htmlContent));
					break;
			}

			return this;
		}

		/**
		 * Returns the live builder, not a copy, so later appends also change what the caller
		 * holds.
		 */
		public SpannableStringBuilder getStyledString() {

			return builder;
		}
	}
}

/*
 * Serves as the shared base for RecyclerView adapters that list vault items and passcards, with an
 * optional tips row at the top. Tip and popup state is stored as Gson JSON in two private
 * SharedPreferences files. Each query or update reads that JSON into a TipsInfo or PopupInfo,
 * changes it, and writes it back with apply. isPasscardTipsEnabled decides from this state whether
 * a tip shows, and enableTips then places or removes the row at adapter position 0.
 * setUpSearchContent flattens decrypted vault items into one searchable string. mContext,
 * mSearchBuilder and mInflater are never assigned here and must be set before the methods that use
 * them run.
 */
package com.pelsavio.directpass.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.fragment.vault.VaultUtils;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.PopupInfo;
import com.pelsavio.directpass.model.TipsInfo;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.model.VaultPayload;
import com.pelsavio.directpass.model.VaultResponse;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.survey.SurveyTask;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * Concrete adapters must implement the two tip click callbacks; the base getItemCount,
 * onCreateViewHolder and onBindViewHolder return 0, return null and do nothing, so those need
 * overriding to show any rows.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Row kinds for the list: three tip variants plus the ordinary content row.
	 */
	public enum VIEW_TYPE { TIPS, TIPS_SURVEY, CONTENT, TIPS_SIGNIN_FINISHED };
	/**
	 * The tips file holds the "tips_info" JSON and the per-feature "<name>Tracked" booleans; the
	 * popup file holds only "popup_info".
	 */
	private static final String SHARED_PREFERENCE_TIPS = "shared_pref_tips";
	private static final String SHARED_PREFERENCE_POPUP = "shared_pref_popup";
	/**
	 * Written as the passcard popup state the first time isPasscardPopupEnabled initialises popup
	 * info.
	 */
	public static final String POPUP_PASSCARD_LIST_URL_OPTIONAL = "00";

	// Passcard list tip states
	public static final String FEATURE_SECURENOTE_SPECAIL_CATEGORY_FOR_MOBILE = "00";
	/**
	 * Feature codes are matched against the head of TipsInfo's passcard tips order via
	 * getCurrentTipsState; this one is returned when that order is empty.
	 */
	public static final String FEATURE_PASSCARD_TEMP_STATE = "01";
	public static final String FEATURE_PASSCARD_IN_APP_SURVEY = "02";									// in-app survey
	public static final String FEATURE_PASSCARD_APP_ASSISTANT = "03";									// app assistant
	public static final String FEATURE_PASSCARD_AUTOFILL = "04";										// auto fill
	public static final String FEATURE_PASSCARD_LOCALMODE_SIGNIN_FINISHED = "05";					// IN_LOCAL_MODE finished
	public static final String FEATURE_PASSCARD_DATALEAK_CHECKING = "06";							// Leak
	public static final String FEATURE_USER_SURVEY = "07";											// user survey
	public static final String FEATURE_2FA = "10";													// 2FA



	private static final MyLogger Log = new MyLogger( LoggerFactory.getLogger( PasswordListFragment.class ), "[BaseAdaptor][PasswordListAdaptor] " );

	/**
	 * Reads the key featureName + "Tracked", e.g. "AppSurvey3.86" becomes "AppSurvey3.86Tracked";
	 * an empty or null name returns false without opening preferences, and a missing key also
	 * reads as false.
	 */
	public static boolean hasFeatureTipTracked(Context context, String featureName) {
		if(TextUtils.isEmpty(featureName)) {
			return false;
		}

		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
		return pref.getBoolean(featureName + "Tracked", false);
	}

	/**
	 * Sets the same key hasFeatureTipTracked reads; apply writes to disk asynchronously, but the
	 * in-memory preferences return true at once, so an immediate re-check already sees it.
	 */
	public static void markFeatureTipTracked(Context context, String featureName) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(featureName + "Tracked", true);
		editor.apply();
	}

	/**
	 * Required by every preference-backed instance method, getString and setUpSearchContent; it is
	 * not assigned in this class.
	 */
	protected Context mContext;

	protected CustomDialog mCustomDialog;

	// local search
	protected StringBuilder mSearchBuilder;
	protected List<SearchItem> mSearchList;
	protected SparseArray<ArrayList<SearchItem>> mSearchSparseArray;
	/**
	 * Index in the passcard tips order that setPasscardTipsEnabled(false) retires; the default 0
	 * is the same head entry getCurrentTipsState reports, and the value must stay below the
	 * order's size.
	 */
	protected int mTipsIndex;
	protected boolean isShowFirstTips;
	protected VaultPayload.BankContentBean mBankContent;
	protected VaultPayload.ContactsContentBean mContactsContent;
	protected VaultPayload.CreditCardContentBean mCreditCardContent;
	protected VaultPayload.MembershipContentBean mMembershipContent;
	protected VaultPayload.PassportContentBean mPassportContent;
	/**
	 * -1 means no tips row; 0 means the tips row occupies adapter position 0 and data rows are
	 * shifted down by one.
	 */
	protected int mTipsPosition = -1;
	protected int mCurrentSortBy = -1;
	protected boolean mIsSearchMode = false;
	protected volatile boolean mBlockSearch = true;

	protected LayoutInflater mInflater;

	/**
	 * The thread starts in the constructor, and mHandler is bound to its looper so work posted to
	 * it runs off the main thread.
	 */
	protected HandlerThread mThread;
	protected Handler mHandler;

	public BaseAdapter() {
		mThread = new HandlerThread("Base-Thread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}
	/***
	 * 	Returns the first tip in the passcard tips order, or the temp state when the order is empty.
	 */
	public String getCurrentTipsState(TipsInfo infoTips) {
		// infoTips and its order list must be non-null; e.g. order ["02","04"] yields "02", and an
		// empty order yields "01".
		String feature = FEATURE_PASSCARD_TEMP_STATE;

		if(infoTips.getPasscard_list_tips_order().size() > 0) {
			feature = infoTips.getPasscard_list_tips_order().get(0);
		}

		return feature;
	}

	/**
	 * Splits a timestamp into year, month and day strings used as extra search text. The month is
	 * the short localised name when it is only ASCII letters, e.g. "Mar", otherwise the 1-based
	 * number such as "3". Timestamps of 0 or below give null.
	 */
	private String[] getDateSections(long timestamp) {
		if(timestamp > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(timestamp));

			String year = String.valueOf(calendar.get(Calendar.YEAR));
			String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			String monthNum = monthName.matches("[a-zA-Z]+") ? monthName : String.valueOf(calendar.get(Calendar.MONTH) + 1);
			String dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

			return new String[] {year, monthNum, dayOfMonth};
		}

		return null;
	}

	@Override
	public int getItemCount() {
		return 0;
	}


	/**
	 * When nothing is stored yet, the default is the JSON of a freshly constructed PopupInfo, so
	 * callers always get parseable text.
	 */
	private String getPopupViewInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_POPUP, Context.MODE_PRIVATE);
		String data = pref.getString("popup_info", (new Gson()).toJson(new PopupInfo()));

		Log.debug("[Popup] " + data);

		return data;
	}

	/**
	 * Resolves through mContext, so mContext must be set first.
	 */
	public String getString(int id) {
		return mContext.getResources().getString( id );
	}

	public boolean isTipsEnable() {
		return mTipsPosition >= 0;
	}

	/**
	 * Integer division by 86,400,000 ms turns both times into UTC day numbers, so this compares
	 * calendar days in UTC, not elapsed hours. Launch at 23:00 UTC on day N and now at 01:00 UTC
	 * on day N+1 gives (N+1) - N = 1, which is true after two hours. A launchDate of 0 is always
	 * true.
	 */
	public static boolean isAfterLaunchDay(long launchDate) {
		Date dateLaunchDate = new Date();
		dateLaunchDate.setTime(launchDate);
		Date dateCurrent = new Date();
		dateCurrent.setTime(System.currentTimeMillis());

		// compare whole-day counts since the epoch
		long dayMillis = 86400000;
		return dateCurrent.getTime() / dayMillis - dateLaunchDate.getTime() / dayMillis >= 1;
	}

	/**
	 * 	Shows or hides the tips row.
	 */
	public void enableTips(boolean enable) {
		Log.debug("[Tips] " + enable);

		// Only moves the row marker; the caller must refresh the list, as the tip view holders do
		// with notifyDataSetChanged.
		mTipsPosition = enable ? 0 : -1;

		Log.debug("enableTips: mTipsPosition = " + mTipsPosition);
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
		return null;
	}

	/**
	 * Parses the stored popup JSON on every call; nothing is cached between calls.
	 */
	public String getPasscardPopupState() {
		return (new Gson()).fromJson( getPopupViewInfo(mContext), PopupInfo.class ).getPasscard_list_state();
	}

	public String getPasscardTipsState() {
		return (new Gson()).fromJson( getTipsViewInfo(mContext), TipsInfo.class ).getPasscard_list_state();
	}

	public String getSecureNoteTipsState() {
		return (new Gson()).fromJson( getTipsViewInfo(mContext), TipsInfo.class ).getSecure_note_list_state();
	}

	public String getTipsViewInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
		String data = pref.getString("tips_info", (new Gson()).toJson(new TipsInfo()));

		return data;
	}

	// mark the flag to show/hide tips
	public boolean isPasscardPopupEnabled() {
		// One-time initialisation keyed on the version marker. While the popup is disabled and the
		// stored version differs, the version and the popup state are set and saved. The returned
		// flag is only ever set true through setPasscardPopupEnabled.
		PopupInfo info = (new Gson()).fromJson(getPopupViewInfo(mContext), PopupInfo.class);

		if(!info.isPasscard_list_enabled() && !TextUtils.equals( info.getVersion(), "5.80.1306" ) ) {
			Log.debug("[Passcard Popup] Case I");
			info.setVersion("5.80.1306");
			info.setPasscard_list_state( POPUP_PASSCARD_LIST_URL_OPTIONAL );
			setPopupViewInfo(mContext, (new Gson()).toJson(info));
		}
		Log.debug("[Passcard Popup] enabled: " + info.isPasscard_list_enabled());

		return info.isPasscard_list_enabled();
	}

	// mark the flag to show/hide tips
	public boolean isPasscardTipsEnabled(boolean bypassed) {


		// No list tips while the account feature tip can be shown.
		if(AppStatusHelper.canShowAccountFeatureTip(mContext)) {
			return false;
		}

		// Works on a fresh parse of the stored tips JSON; changes below reach storage only where
		// setTipsViewInfo is called.
		TipsInfo info = (new Gson()).fromJson(getTipsViewInfo(mContext), TipsInfo.class );

		// A stored version other than the marker triggers updateTipsInfo, and the result is saved
		// immediately.
		if (!TextUtils.equals(info.getVersion(), "5.80.1306")) {
			Log.debug("[Passcard Tips] Update tips info");
			info.updateTipsInfo(mContext);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));
		}

		// Adds the user-survey tip to the in-memory order only. It is persisted if a later branch
		// saves info, and it still counts toward the final order-size check either way.
		if (AccountStatusHelper.isFullVersion(mContext) && SurveyTask.getInstance().canShowFeatureTip()) {
			info.addPasscardTipsForce(FEATURE_USER_SURVEY);
		}


		// First-launch setup runs only if the version still differs after the update above and no
		// launch time is recorded. It stamps the current time as the start of the one-day wait and
		// stores the head of the order as the state. The branches are tried in order and the first
		// match wins. Most later branches need the head code to match and a new UTC day since the
		// first launch time.
		if (!info.isPasscard_list_enabled() && !TextUtils.equals(info.getVersion(), "5.80.1306") && info.getFirst_launch_time() == 0) {
			Log.debug("[Passcard Tips] Case I");
			info.setVersion("5.80.1306");
			info.setFirst_launch_time(System.currentTimeMillis());
			info.setPasscard_list_state(getCurrentTipsState(info));
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_PASSCARD_IN_APP_SURVEY) && isAfterLaunchDay(info.getFirst_launch_time())) {
			// prepare 1 day before show.
			Log.debug("[Passcard Tips] Case III RATING_SURVEY");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

			// Records the "shown" promotion event at most once per install, using the tracked key
			// in the tips preferences.
			if(!hasFeatureTipTracked(TrendApplication.getContext(), "AppSurvey3.86")) {
				UBMTracker.getInstance(TrendApplication.getContext()).recordPromotiomEvemt(
						UBMProperty.promotionType.FEATURETIP,
						UBMProperty.promotionName.INAPPSURVEY,
						UBMProperty.promotionAction.SHOWN);

				markFeatureTipTracked(TrendApplication.getContext(), "AppSurvey3.86");
			}

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_PASSCARD_APP_ASSISTANT) && isAfterLaunchDay(info.getFirst_launch_time())) {
			// prepare 1 day before show.
			Log.debug("[Passcard Tips] Case VI PASSCARD_APP_ASSISTANT");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

			// Only sets the tracked flag; unlike the survey branch, no tracker event is recorded.
			if(!hasFeatureTipTracked(TrendApplication.getContext(), "AddSecureNote3.89")) {
				markFeatureTipTracked(TrendApplication.getContext(), "AddSecureNote3.89");
			}

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_PASSCARD_DATALEAK_CHECKING) && isAfterLaunchDay(info.getFirst_launch_time())) {
			// prepare 1 day before show.
			Log.debug("[Passcard Tips] Case FEATURE_PASSCARD_DATALEAK_CHECKING");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_USER_SURVEY) && SurveyTask.getInstance().canShowFeatureTip()) {
			Log.debug("[Passcard Tips] Case FEATURE_SURVEY");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_2FA) && isAfterLaunchDay(info.getFirst_launch_time())) {
			// prepare 1 day before show.
			Log.debug("[Passcard Tips] Case FEATURE_2FA");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_PASSCARD_AUTOFILL) && isAfterLaunchDay(info.getFirst_launch_time())) {
			// prepare 1 day before show.
			Log.debug("[Passcard Tips] Case V FEATURE_PASSCARD_AUTOFILL");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));

		} else if (!bypassed && TextUtils.equals(getCurrentTipsState(info), FEATURE_PASSCARD_LOCALMODE_SIGNIN_FINISHED)) {
			Log.debug("[Passcard Tips] Case VI FEATURE_PASSCARD_LOCALMODE_SIGNIN_FINISHED");

			info.setPasscard_list_enabled(true);
			setTipsViewInfo(mContext, (new Gson()).toJson(info));
		} else {
			// A bypassed call returns false outright. A non-bypassed call that matches no branch
			// falls through and reports the stored flag, so a tip enabled earlier keeps showing.
			if (bypassed) {
				return false;
			}
		}

		Log.debug("[Passcard Tips] enabled: " + info.isPasscard_list_enabled());
		// Both the stored enabled flag and a non-empty order are required, so an exhausted order
		// never shows a tip.
		return info.isPasscard_list_enabled() && info.getPasscard_list_tips_order().size() > 0;
	}

	// mark the flag to show/hide tips
	public boolean isSecureNoteTipsEnabled(boolean bypassed, int category) {

		// Category 0 and any bypassed call return false before preferences are read. Categories 1
		// to 7 return their stored flag, and any other value returns false.
		if (category != 0 && !bypassed) {
			TipsInfo info = (new Gson()).fromJson(getTipsViewInfo(mContext), TipsInfo.class);

			switch(category) {
				case 0:
					return info.isNote_list_category_0_enabled();
				case 1:
					return info.isNote_list_category_1_enabled();
				case 2:
					return info.isNote_list_category_2_enabled();
				case 3:
					return info.isNote_list_category_3_enabled();
				case 4:
					return info.isNote_list_category_4_enabled();
				case 5:
					return info.isNote_list_category_5_enabled();
				case 6:
					return info.isNote_list_category_6_enabled();
				case 7:
					return info.isNote_list_category_7_enabled();
				default:
					return false;
			}
		} else {
			return false;
		}
	}

	// enable/disable corresponding tips
	public void setPasscardPopupEnabled(boolean enabled) {
		// Read-modify-write of the popup JSON, changing only the enabled flag.
		PopupInfo info = (new Gson()).fromJson(getPopupViewInfo(mContext), PopupInfo.class );

		info.setPasscard_list_enabled(enabled);
		setPopupViewInfo(mContext, (new Gson()).toJson(info));
	}


	// enable / disable next tips
	public void setPasscardTipsEnabled(boolean enabled) {
		// Enabling only sets the flag. Disabling moves the entry at mTipsIndex from the order to
		// the history and restarts the one-day wait with the current time. It then recomputes the
		// state from the new head: order ["02","04"] with mTipsIndex 0 becomes ["04"], "02" joins
		// the history, and the state becomes "04". With an empty order, the state becomes "01".
		TipsInfo info = (new Gson()).fromJson(getTipsViewInfo(mContext), TipsInfo.class );

		info.setPasscard_list_enabled(enabled);
		if(!enabled)
		{
			if(info.getPasscard_list_tips_order().size() > 0) {
				info.getPasscard_list_tips_history().add(info.getPasscard_list_tips_order().get(mTipsIndex));
				info.getPasscard_list_tips_order().remove(mTipsIndex);
				info.setFirst_launch_time(System.currentTimeMillis());
				info.setPasscard_list_enabled(false);
			}
			info.setPasscard_list_state(getCurrentTipsState(info));
		}
		setTipsViewInfo(mContext, (new Gson()).toJson(info));
	}

	/**
	 * Maps categories 0 to 7 to their flags; any other category leaves info unchanged but still
	 * rewrites it.
	 */
	public void setSecureNoteTipsEnabled(int category, boolean enabled) {
		Log.debug("[SecureNote Tips] category: " + category + ", enabled: " + enabled);

		TipsInfo info = (new Gson()).fromJson(getTipsViewInfo(mContext), TipsInfo.class );

		switch(category) {
			case 0:
				info.setNote_list_category_0_enabled(enabled);
				break;
			case 1:
				info.setNote_list_category_1_enabled(enabled);
				break;
			case 2:
				info.setNote_list_category_2_enabled(enabled);
				break;
			case 3:
				info.setNote_list_category_3_enabled(enabled);
				break;
			case 4:
				info.setNote_list_category_4_enabled(enabled);
				break;
			case 5:
				info.setNote_list_category_5_enabled(enabled);
				break;
			case 6:
				info.setNote_list_category_6_enabled(enabled);
				break;
			case 7:
				info.setNote_list_category_7_enabled(enabled);
				break;
			default:
				break;
		}

		setTipsViewInfo(mContext, (new Gson()).toJson( info ));
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so
	 * later reads in this class see the new JSON immediately.
	 */
	public void setTipsViewInfo(Context context, String data) {
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_TIPS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("tips_info", data);
		editor.apply();
	}

	public abstract void onTipsActionItemClick(int index);

	/**
	 * Default handler for the survey tip's two buttons only logs; which is the clicked button's
	 * view id.
	 */
	public void onTipsButtonClick(int index, int which) {
		Log.debug( "Tip button is clicked, position = " + index );
	}

	public abstract void onTipsDismissClick(int index);

	private void setPopupViewInfo(Context context, String data) {
		Log.debug("data: " + data);
		SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_POPUP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("popup_info", data);
		editor.apply();
	}

	/**
	 * Returns one concatenated string of an item's searchable fields. The builder and the parsed
	 * bean fields are shared, so each call overwrites the previous call's results. Content is
	 * decrypted unless the item says it already is. Category 0 uses the text as is; 1, 2, 3, 4 and
	 * 6 are parsed as bank, contact, card, passport and membership JSON. Any other category, empty
	 * content or a parse failure returns "". Fields are appended without separators, and a null
	 * field appends the text "null".
	 */
	protected String setUpSearchContent(VaultResponse.DataBean item) {
		mSearchBuilder.delete( 0, mSearchBuilder.length() );

		String decryptedContent = item.getContent();
		if (TextUtils.isEmpty(decryptedContent)) {
			return "";
		}

		if (!item.isNoteContentDecrypted()) {
			decryptedContent = CommonUtils.decryptString(mContext, decryptedContent);
		}

		switch (item.getCategory()) {

			case 0:
				mSearchBuilder.append(decryptedContent);
				return mSearchBuilder.toString();

			case 1:
				try {
					mBankContent = new Gson().fromJson(decryptedContent, VaultPayload.BankContentBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mBankContent = null;
				}
				// Covers both a caught parse failure and input that Gson maps to null.
				if (mBankContent == null) {
					return "";
				}

				// search some attributes
				mSearchBuilder.append(mBankContent.getAccount_number());
				mSearchBuilder.append(mBankContent.getAccount_name());
				mSearchBuilder.append(mBankContent.getAccount_type());
				return mSearchBuilder.toString();

			case 3:
				try {
					mCreditCardContent = new Gson().fromJson(decryptedContent, VaultPayload.CreditCardContentBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mCreditCardContent = null;
				}
				if (mCreditCardContent == null) {
					return "";
				}

				// search the credit card named corresponding to the front case from
				// displaying type combo button
				String cardTypeName = VaultUtils.getDisplayNameFromCreditCardTypeIntervalVal(this.mContext,
						mCreditCardContent.getCard_type());
				mSearchBuilder.append(cardTypeName);

				// search some item attributes
				mSearchBuilder.append(mCreditCardContent.getCard_number());
				mSearchBuilder.append(mCreditCardContent.getSecurity_code());
				return mSearchBuilder.toString();

			case 2:
				try {
					mContactsContent = new Gson().fromJson(decryptedContent, VaultPayload.ContactsContentBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mContactsContent = null;
				}
				if (mContactsContent == null) {
					return "";
				}

				// search contact attributes from some item
				mSearchBuilder.append(mContactsContent.getNickname());
				mSearchBuilder.append(mContactsContent.getCompany_name());
				mSearchBuilder.append(mContactsContent.getPhone_number());
				mSearchBuilder.append(mContactsContent.getMobile_phone_number());

				// Adds the birthday as year, month and day pieces, then as the formatted date in
				// original, lower and upper case. A case-sensitive match can then hit, e.g. "Mar",
				// "mar" or "MAR".
				if (mContactsContent.getBirthday() > 0) {
					String[] sections = getDateSections(mContactsContent.getBirthday());

					if (sections != null) {
						for (String sectionStr : sections) {
							mSearchBuilder.append(sectionStr);
						}
					}
					String birthday = VaultUtils.DateFormatHelper.getNormalDateStringFromTimestamp(mContactsContent.getBirthday());
					mSearchBuilder.append(birthday);
					String birthday_lowercase = VaultUtils.DateFormatHelper.getNormalDateStringFromTimestamp(mContactsContent.getBirthday()).toLowerCase();
					mSearchBuilder.append(birthday_lowercase);
					String birthday_upercase = VaultUtils.DateFormatHelper.getNormalDateStringFromTimestamp(mContactsContent.getBirthday()).toUpperCase();
					mSearchBuilder.append(birthday_upercase);

				}
				return mSearchBuilder.toString();

			case 6:

				try {
					mMembershipContent = new Gson().fromJson(decryptedContent, VaultPayload.MembershipContentBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mMembershipContent = null;
				}
				if (mMembershipContent == null) {
					return "";
				}
				mSearchBuilder.append(mMembershipContent.getMembership_id());
				mSearchBuilder.append(mMembershipContent.getHolder_name());

				return mSearchBuilder.toString();

			case 4:
				try {
					mPassportContent = new Gson().fromJson(decryptedContent, VaultPayload.PassportContentBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					mPassportContent = null;
				}
				if (mPassportContent == null) {
					return "";
				}

				mSearchBuilder.append(mPassportContent.getHolder_name());
				mSearchBuilder.append(mPassportContent.getPassport_number());

				/// search issue date

				if (mPassportContent.getIssue_date() > 0) {
					String[] sections = getDateSections(mPassportContent.getIssue_date());

					if (sections != null) {
						for (String sectionStr : sections) {
							mSearchBuilder.append(sectionStr);
						}
					}
					String issue_date = VaultUtils.DateFormatHelper.getPassportDateStringFromTimestamp(mPassportContent.getIssue_date());
					mSearchBuilder.append(issue_date);
					String issue_date_lowercase = VaultUtils.DateFormatHelper.getPassportDateStringFromTimestamp(mPassportContent.getIssue_date()).toLowerCase();
					mSearchBuilder.append(issue_date_lowercase);
				}

				///search expire date

				if (mPassportContent.getExpiration_date() > 0) {
					String[] sections = getDateSections(mPassportContent.getExpiration_date());

					if (sections != null) {
						for (String sectionStr : sections) {
							mSearchBuilder.append(sectionStr);
						}
					}
					String expiration_date = VaultUtils.DateFormatHelper.getPassportDateStringFromTimestamp(mPassportContent.getExpiration_date());
					mSearchBuilder.append(expiration_date);
					String expiration_date_lowercase = VaultUtils.DateFormatHelper.getPassportDateStringFromTimestamp(mPassportContent.getExpiration_date()).toLowerCase();
					mSearchBuilder.append(expiration_date_lowercase);
				}
				return mSearchBuilder.toString();

			default:
				return "";
		}
	}

	/**
	 * Pairs one matched record with its title and search text; each constructor fills either
	 * passcard or note and leaves the other null.
	 */
	public class SearchItem {

		public VaultResponse.DataBean note;
		public UserDataResponse.DataBean.PasscardBean passcard;
		public String data;
		public String title;

		public SearchItem(UserDataResponse.DataBean.PasscardBean passcard, String title, String data) {
			this.passcard = passcard;
			this.title = title;
			this.data = data;
		}

		public SearchItem(VaultResponse.DataBean note, String title, String data) {
			this.note = note;
			this.title = title;
			this.data = data;
		}
	}

	/**
	 * Converts an adapter position to a data index by skipping the tips row. With tips shown,
	 * position 3 maps to 2 and position 0 (the tips row) maps to -1. Without tips, the position is
	 * unchanged.
	 */
	public int updateCurrentPosition(int position) {
		return isTipsEnable() ? position - 1 : position;
	}

	/**
	 * The close button reports a dismissal, hides the tips row and refreshes the list. Tapping the
	 * body reports the action and refreshes without hiding the row, so the callback decides what
	 * shows next.
	 */
	public class TipsContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		LinearLayout itemLayout;
		public ImageView image;
		public TextView content;
		ImageButton closeButton;

		public TipsContentViewHolder(View view) {
			super(view);

			itemLayout = view.findViewById( R.id.item_layout );

			image = view.findViewById(R.id.image);
			content = view.findViewById(R.id.content);
			closeButton = view.findViewById(R.id.btn_close);

			itemLayout.setOnClickListener( this );

			closeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
					onTipsDismissClick(getAdapterPosition());
					enableTips(false);
					notifyDataSetChanged();
					break;
				case R.id.item_layout:
					Log.info("**[Survey] TipsContentViewHolder.onClick()");
					onTipsActionItemClick(getAdapterPosition());
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Either underlined button goes to onTipsButtonClick with its view id and then hides the row;
	 * close dismisses like the other holders, and tapping the body only refreshes.
	 */
	public class TipsSurveyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		LinearLayout itemLayout;
		public ImageView image;
		public TextView content, btnLeft, btnRight;
		ImageButton closeButton;

		public TipsSurveyViewHolder(View view) {
			super(view);
			itemLayout = view.findViewById( R.id.item_layout );
			image = view.findViewById(R.id.image);
			content = view.findViewById(R.id.content);
			btnLeft = view.findViewById(R.id.btn_left);
			btnRight = view.findViewById(R.id.btn_right);
			closeButton = view.findViewById(R.id.btn_close);

			itemLayout.setOnClickListener(this);
			btnLeft.setOnClickListener(this);
			btnRight.setOnClickListener(this);
			closeButton.setOnClickListener(this);

			btnLeft.setPaintFlags(btnLeft.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			btnRight.setPaintFlags(btnLeft.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.item_layout:
					notifyDataSetChanged();
					break;
				case R.id.btn_close:
					onTipsDismissClick(getAdapterPosition());
					enableTips(false);
					notifyDataSetChanged();
					break;
				case R.id.btn_left:
				case R.id.btn_right:
					onTipsButtonClick(getAdapterPosition(), v.getId());
					enableTips(false);
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same click handling as TipsContentViewHolder, with an added title view.
	 */
	public class TipsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		LinearLayout itemLayout;
		public ImageView image;
		public TextView title, content;
		ImageButton closeButton;

		public TipsViewHolder(View view) {
			super(view);

			itemLayout = view.findViewById( R.id.item_layout );

			image = view.findViewById(R.id.image);
			title = view.findViewById(R.id.title);
			content = view.findViewById(R.id.content);
			closeButton = view.findViewById(R.id.btn_close);

			itemLayout.setOnClickListener( this );

			closeButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_close:
					onTipsDismissClick(getAdapterPosition());
					enableTips(false);
					notifyDataSetChanged();
					break;
				case R.id.item_layout:
					onTipsActionItemClick(getAdapterPosition());
					notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}
}

/*
 * Shows the screen for an expired subscription and offers four ways out: renewing through the
 * purchase page, entering a key on the activate screen, switching to the free version, or signing
 * out. onCreate decides which buttons and texts stay visible from the license type, the service ID
 * and the subscription's isShow_ak flag, then starts the purchase item query. The switch and
 * sign-out paths call the server on worker threads and, on success, restart at the welcome page in
 * a fresh task. Failures store latestErrorCode and show the general error dialog, whose link
 * builds a support URL from that code.
 */
package com.pelsavio.directpass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.SessionKeyTask;
import com.pelsavio.directpass.RetrofitTask.SettingsForceTask;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.client.portal.LicenseRestClient;
import com.pelsavio.directpass.client.tower.HttpGetJSONMethodClient;
import com.pelsavio.directpass.dialog.CustomDialog;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.event.PwMJobsEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.helper.NotificationScheduleHelper;
import com.pelsavio.directpass.helper.PurchaseItemHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.repository.darkwebmonitor.AlertHistoryRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorDataRepository;
import com.pelsavio.directpass.repository.darkwebmonitor.SearchPasswordRepository;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.IABHandler;
import com.pelsavio.directpass.views.DWMViews;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiredPageActivity extends BaseActivity {

    static final Logger Log = LoggerFactory.getLogger(ExpiredPageActivity.class);
    /**
     * Static, so it outlives this activity instance. The renew and activate clicks set it before
     * leaving, and the next onResume reads it, clears it and restarts at the splash page with a
     * cleared stack.
     */
    public static Boolean redirectToLogin = false;

    Button renew_btn;
    Button btn_account_option;
    Button activate_btn;
    TextView expired_msg_text;
    TextView expired_switch_text;

    /**
     * Pieces of the support page query string. getSupportUrl and the 5503 event dialog append them
     * after the gr_link_ikb string in the order PID, FunID tag, funID, Locale tag, locale.
     */
    private final static String SUPPORT_PAGE_PID = "ID10";
    private final static String SUPPORT_PAGE_FUNCID_TAG = "&FunID=";
    private static final String SUPPORT_PAGE_LOCALE_TAG = "&Locale=";

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_SWITCH_FREE = 1;
    private static final int DIALOG_VALIDATE_ACCOUNT_OPTION = 2;
    private static final int DIALOG_GENERAL_ERROR = 8;
    protected String generalErrorTitle;

    /**
     * Return code of the latest failed call, shown in the general error dialog and used as the key
     * for the support FunID. "-1" marks a failure found here, such as a request exception.
     */
    protected String latestErrorCode = "-1";

    /**
     * Request code for the activate screen; onActivityResult matches it to react to a license
     * update.
     */
    private static final int INPUT_AK_REQUEST = 1050;

    /**
     * Kept in a field so that the dialog's own button listeners can dismiss it.
     */
    CustomDialog mLicenseUpdateFaildialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDefaultOrientation(ExpiredPageActivity.this);

		setContentView(R.layout.expiredpage_view);

		getSupportActionBar()
			.hide();

		btn_account_option = (Button)ExpiredPageActivity.this.findViewById(R.id.account_option);

		// An empty stored user name leaves the button with its layout label. Otherwise a locale
		// whose string contains JP or jp, such as ja_JP, shows the account's last name, and any
		// other locale, such as en_US, shows the user name.
		String account = AccountStatusHelper
				.getUSERNAME(ExpiredPageActivity.this);
		if (!TextUtils.isEmpty(account)) {
			// Use "LastName" as user name for JP locales.
			String strLanguage = getResources().getConfiguration().locale.toString();
			if (strLanguage.indexOf("JP") == -1 && strLanguage.indexOf("jp") == -1) {
				btn_account_option.setText(account);
			} else {
				UserDataResponse.DataBean.SettingsBean.UserLicenseBean.AccountInfoBean accInfo =
						AccountStatusHelper.getAccountInfo(ExpiredPageActivity.this);
				btn_account_option.setText(accInfo.getLastName());
			}
		}

		btn_account_option.setOnClickListener(accButtonListener);

		renew_btn = (Button)ExpiredPageActivity.this.findViewById(R.id.renew_btn);
		activate_btn = (Button)ExpiredPageActivity.this.findViewById(R.id.activate_btn);

		renew_btn.setOnClickListener(renewButtonListener);
		activate_btn.setOnClickListener(activateButtonListener);

		expired_switch_text = (TextView)findViewById(R.id.expired_switch_text);

		// Check google play button visibility
		if (AccountStatusHelper.isSssLicense(ExpiredPageActivity.this)) {
			// For this license type both renew and activate are hidden, whatever the service ID
			// and isShow_ak checks below decide.
			renew_btn.setVisibility(View.GONE);
			activate_btn.setVisibility(View.GONE);
		}

		// Read once and used twice: it decides whether the switch text becomes a link, and below
		// whether the activate button stays visible.
		final boolean isShowAk = AccountStatusHelper.getSubscriptionInfoBean(getApplicationContext()).isShow_ak();
        if (isShowAk) {
            // Only non-empty text becomes a link. The span covers the whole text, so a tap
            // anywhere on it runs the callback.
            if (expired_switch_text.getText().toString().length() > 0) {
                SpannableString spannableString = new SpannableString(expired_switch_text.getText().toString());
                TrendStrSpan clickableString = new TrendStrSpan(2);

                clickableString.registerCallback(new TrendStrSpan.SpanCallback() {

                    @Override
                    public void doClick(int id) {

                        DWMHelper dwmHelper = DWMHelper.getInstance();
                        ExpiredPageActivity context = ExpiredPageActivity.this;

                        // The grace period is checked at tap time, so the popup variant follows
                        // the state when the user taps, not when the page was built.
                        if (dwmHelper.isExpiredGracePeriod(context)) {
                            DWMViews.getInstance(context).showSwitchToFreeVersionPopupInGracePeriod(context);
                        } else {
                            DWMViews.getInstance(context).showSwitchToFreeVersionPopup(context);
                        }
                    }
                });

                spannableString.setSpan(clickableString, 0, expired_switch_text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0,  expired_switch_text.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                expired_switch_text.setText(spannableString);
                // Without LinkMovementMethod the TextView would not pass taps to the clickable
                // span.
                expired_switch_text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            expired_switch_text.setVisibility(View.GONE);
        }

		expired_msg_text = (TextView)ExpiredPageActivity.this.findViewById(R.id.expired_msg_text);

		AccountStatusHelper.LIC_SERVICE_ID serviceID = AccountStatusHelper.getServiceID(ExpiredPageActivity.this);
        if(serviceID == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL){
            Log.info("[LS] ServiceID==LegalShield_FULL, do not show RENEW button");
        }
        // For these service IDs the message changes to the store-specific string and renew is
        // hidden. The activate button is left to the isShow_ak check.
        if (serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_FULL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.CESSP_TRIAL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.BBY_FULL
                || serviceID == AccountStatusHelper.LIC_SERVICE_ID.LegalShield_FULL) {
            expired_msg_text.setText(R.string.expired_page_google_msg);
            renew_btn.setVisibility(View.GONE);
        }

        // Runs after the link setup, so the switch text stays visible only when isShow_ak holds
        // and the service ID is RETAIL_FULL. Any other ID hides it, even when it was just made
        // clickable.
        if (AccountStatusHelper.getServiceID(ExpiredPageActivity.this) != AccountStatusHelper.LIC_SERVICE_ID.RETAIL_FULL) {
            expired_switch_text.setVisibility(View.GONE);
        }

        if (!isShowAk) {
            activate_btn.setVisibility(View.GONE);
        }

		// The purchase item query starts here; onStop disposes the handler it uses.
		iabInit();
		
		FcmPushNotification.getInstance().processTopicSubsription();

		DWMHelper dwmHelper = DWMHelper.getInstance();
		ExpiredPageActivity context = ExpiredPageActivity.this;
		boolean isExpiredGracePeriod = dwmHelper.isExpiredGracePeriod(context);

		// In the grace period the notice popup opens each time onCreate runs, with the due date
		// string from the helper.
		if (isExpiredGracePeriod) {
			String dueDate = dwmHelper.getGracePeriodDueDateString(context);
			DWMViews dwmViews = DWMViews.getInstance(context);
			dwmViews.showIdSecurityExpiredNoticePopup(context, dueDate);
		}

	}

	/**
	 * Asks the server on a worker thread to downgrade to the free version. Only returncode "0"
	 * refreshes user data, settings and the session key, marks the user logged in and restarts at
	 * the welcome page. Any other result leaves the user on this page.
	 */
	private void doDownGrade() {
    	new Thread(new Runnable() {        		
    		public void run() {
    			String returnContent = "";
    			// Resets the shared HTTP client and copies the stored session into EnvProperty
    			// before the request, which is made with the session cookie.
    			EnvProperty.mHttpClient = new DefaultHttpClient();
    			EnvProperty.CI_SESSION = AccountStatusHelper.getCISession(getApplicationContext());
    			HttpGetJSONMethodClient c = new HttpGetJSONMethodClient();
    			c.useSessionCookie(true);            			
    			try {            		           	    
    				String returnCode = "-1";
    				try {
    					returnContent = c.requestUrl(EnvProperty.url("https://pwm.portal.example/api/license/downgrade"));
						// getResJson already shows the error dialog for a non-"0" code. A reply
						// that is not JSON, or that lacks returncode, yields "-1" with no dialog.
						returnCode = getResJson(returnContent);
					} catch (Exception e) {
    					// Dialogs must be shown on the main thread, so the error state and the
    					// dialog are posted there. returnCode stays "-1", so the success branch is
    					// skipped.
    					runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							latestErrorCode = "-1";
    							showDialog(DIALOG_GENERAL_ERROR);
    						}
    					});
					}
					// The three tasks are started without waiting for them, and navigation follows
					// at once.
					if (returnCode.equals("0")) {
						new UserDataTask(ExpiredPageActivity.this, false, EnvProperty.CI_SESSION).execute();
						new SettingsForceTask(ExpiredPageActivity.this, false, EnvProperty.CI_SESSION).execute();

						String androidID = AppStatusHelper.getAndroidId(
								getApplicationContext());
						new SessionKeyTask(ExpiredPageActivity.this, false, androidID).execute();

						AccountStatusHelper.setLoggedIn(getApplicationContext(), true);
						Intent mIntent = new Intent(ExpiredPageActivity.this, WelcomePageActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
						// cannot return to this expired page.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(mIntent);
						finish();
					}
    			} catch (Exception e) {    				
    				try {
        				runOnUiThread(new Runnable() {
            				@Override
            				public void run() {
            					latestErrorCode = "-1";
                				showDialog(DIALOG_GENERAL_ERROR);
            				}
            			});	
    				} catch (NullPointerException e1) {
        				runOnUiThread(new Runnable() {
            				@Override
            				public void run() {
            					latestErrorCode = "-1";
                				showDialog(DIALOG_GENERAL_ERROR);
            				}
            			});	
    				}
    				e.printStackTrace();
    			}
    			// returnContent is still empty here when the request threw.
    			Log.debug("downgrade result = " + returnContent);
    		}
    	}).start();
    }

	/**
	 * Runs the logout task off the main thread. Only the exact result "OK" resets analytics,
	 * broadcasts the close request to the browser, clears the local account, sets STOP_TOWER and
	 * restarts at the welcome page in a fresh task. Any other result is only logged, and the user
	 * stays here.
	 */
	private void doLogout() {
		new Thread(new Runnable() {
			public void run() {
				String logoutResult = CommonUtils.executeLogoutTask(ExpiredPageActivity.this);
				Log.debug("logout res = " + logoutResult);
				if (logoutResult.equals("OK")) {

					// Reset analytics state.
					FcmAnalytics.resetAnalyticsState(ExpiredPageActivity.this);
					FcmAnalytics.setUserPropety("mode", "None");

					Intent mIntent = new Intent("com.directpass.browser.ForceCloseBrowser");
					sendBroadcast(mIntent);

					AccountStatusHelper.logout(getApplicationContext());
					EnvProperty.STOP_TOWER = true;
					Intent mIntent2 = new Intent(ExpiredPageActivity.this, WelcomePageActivity.class);
					mIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(mIntent2);
					finish();
				} else {
					Log.debug("logout res failed ---- ");
				}
			}
		}).start();
	}

    /**
     * Returns the reply's returncode as a string, or "-1" when the text is not a JSON object or
     * the key is missing or null. A code other than "0" is also stored in latestErrorCode, and the
     * error dialog is posted to the main thread, so callers only need to act on "0". For example,
     * {"returncode":12} returns "12" and shows the dialog with 12, {"returncode":0} returns "0",
     * and {} returns "-1" with no dialog.
     */
    private String getResJson(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			if (!jsonObject.isNull("returncode")) {
				if(!jsonObject.getString("returncode").equals("0")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The code is read again inside the runnable. The catch is there
								// because getString declares JSONException.
								latestErrorCode = jsonObject.getString("returncode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							showDialog(DIALOG_GENERAL_ERROR);
						}
					});
				}
				return jsonObject.getString("returncode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "-1";
	}

	View.OnClickListener renewButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The flag means the next onResume, after returning from the purchase page, restarts
			// at the splash page.
			CommonUtils.startPurchasePage(ExpiredPageActivity.this);
            redirectToLogin = true;
		}
		
	};

    View.OnClickListener activateButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Started for result with INPUT_AK_REQUEST. The flag is set as well, so the next
            // onResume restarts at the splash page whatever the result.
            CommonUtils.openActivate(ExpiredPageActivity.this, INPUT_AK_REQUEST, false);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            redirectToLogin = true;
        }

    };	
	
	View.OnClickListener accButtonListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
        	// Opens the account dialog, whose negative button signs out.
        	showDialog(DIALOG_VALIDATE_ACCOUNT_OPTION);
        }
		
	};
	
    /**
     * Builds gr_link_ikb + PID + "&FunID=" + funID + "&Locale=" + display locale. funID is looked
     * up in UNISERVICE_IKB_FUNID by latestErrorCode. A code with no entry or an empty one, such as
     * an unmapped "-1", falls back to the fixed default instead.
     */
    protected String getSupportUrl() {

        String URL = getString(R.string.gr_link_ikb);
        String funID = LicenseRestClient.UNISERVICE_IKB_FUNID.get(latestErrorCode);
        funID = TextUtils.isEmpty(funID) ? "MOB0018"
                : LicenseRestClient.UNISERVICE_IKB_FUNID.get(latestErrorCode);
        String locale = CommonUtils.getDispLocale(ExpiredPageActivity.this);

        String queryStringAppendedUrl = URL + SUPPORT_PAGE_PID + SUPPORT_PAGE_FUNCID_TAG + funID + SUPPORT_PAGE_LOCALE_TAG
                + locale;
        return queryStringAppendedUrl;
    }

    protected void iabInit() {
        PurchaseItemHelper mHelper = PurchaseItemHelper.getInstance(getApplicationContext());

        // Query the store for the default purchase items.
        IABHandler.getInstance().queryPurchaseItem(this, mHelper.getDefaultPurchaseItems());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code is only logged as an error and otherwise ignored.
        if (requestCode == 1049) {
            Log.error("[IAB] Request is not allowed: IABHandler.REQUEST_PURCHASE_CODE");
        }

        // Restarts at the splash page only when the activate screen returned RESULT_OK with the
        // LicenseUpdated extra set to true. A cancel, missing extras or false leaves the page as
        // it is.
        if (requestCode == INPUT_AK_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null
                            && data.getExtras().getBoolean("LicenseUpdated", false)) {
                        CommonUtils.startActivityAndClearStack(getApplicationContext(), SplashPageActivity.class);
                    }
                }
            }
    }

	/**
	 * Builds the dialog for an id passed to showDialog. An unknown id falls through the switch and
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_SWITCH_FREE:{
				String msg = getResources().getString(R.string.dwm_non_grace_period_switch_to_free_message);

				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(msg)
					.setTitle(R.string.dialog_switch_free_title)
					.setNegativeButton(getResources().getString(R.string.dwm_switch_to_free_popup_no_button),
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						}
					}).setPositiveButton(getResources().getString(R.string.dialog_switch_btn),
					new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDownGrade();
						}
					});
				dialog = builder.create();
				break;
			}
			case DIALOG_VALIDATE_ACCOUNT_OPTION:{
			    String msg = getString(R.string.account_option_msg);
			    // The account from the stored account info is appended after a space.
			    msg += " " + AccountStatusHelper.getAccountInfo(ExpiredPageActivity.this).getAccount();

			    AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(msg)
					.setNegativeButton(getString(R.string.account_option_signout),
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do logout
						doLogout();
						}
					}).setNeutralButton(getString(R.string.account_option_close),
					new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						}
					});
				dialog = builder.create();
				break;
			}
			case DIALOG_GENERAL_ERROR:{
				final TextView view = new TextView(this);
			
        		// The TextView sits in a RelativeLayout. One params object with a 20 px left
        		// margin is set on both.
        		final RelativeLayout linearLayout = new RelativeLayout(this);
        		RelativeLayout.LayoutParams criteria = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		criteria.setMargins(20, 0, 0, 0);

        		String errorMessage =
						getResources().getString(R.string.error_page_cantretry_error_msg) + "\n" + latestErrorCode;
        		SpannableString spandStr = new SpannableString(errorMessage);
        		String linkStr = getResources().getString(
						R.string.error_page_cantretry_error_msg_link);
        		// The link is the last occurrence of the link string in the message. If it is
        		// absent, lastIndexOf gives -1, setSpan throws IndexOutOfBoundsException, and the
        		// empty catch below lets the message show without a link.
        		final int linkStartIndex = errorMessage.lastIndexOf(linkStr);
        		final int linkEndIndex = linkStartIndex + linkStr.length();

        		linearLayout.setLayoutParams(criteria);
        		linearLayout.addView(view);
        		view.setLayoutParams(criteria);

        		TrendStrSpan clickableString = new TrendStrSpan(1);
        		clickableString.registerCallback(new TrendStrSpan.SpanCallback() {

            		@Override
            		public void doClick(int id) {
            			// Only span id 1 opens help. The URL is built at tap time from the current
            			// latestErrorCode.
            			if (id == 1) {
                String url = getSupportUrl();
                Intent _Intent = new Intent();
                _Intent.setClass(ExpiredPageActivity.this, OnlineHelpActivity.class);
                _Intent.putExtra("IKB_HELP_URL", url);
                startActivity(_Intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
              }
            });
			
        	try{
				spandStr.setSpan(clickableString, linkStartIndex, linkEndIndex,
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				spandStr.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.primary)), linkStartIndex, linkEndIndex,
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IndexOutOfBoundsException e) {
        		}
        		view.setText(spandStr);
        		view.setMovementMethod(LinkMovementMethod.getInstance());

        		generalErrorTitle = getResources().getString(
						R.string.login_dialog_signin_err_message_title_cannot_continue);
        		// The OK button has no action beyond the dialog's default dismiss.
        		AlertDialog.Builder builder3 =
						new AlertDialog.Builder(this).setView(linearLayout).setTitle(
								generalErrorTitle)
        				.setNegativeButton("OK", new DialogInterface.OnClickListener() {

        					@Override
							public void onClick(DialogInterface dialog, int which) {
        					}
        				});

        		dialog = builder3.create();
				break;
			}
		}
		return dialog;
	}

    /**
     * Delivered on the main thread while registered. Type 8008 closes the three monitor
     * repositories and then starts the same downgrade as the switch path; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent event) {
		switch (event.getType()) {
			case 8008: {
				MonitorDataRepository.getInstance(this).close();
				SearchPasswordRepository.getInstance(this).close();
				AlertHistoryRepository.getInstance(this).close();
				doDownGrade();
				break;
			}
			default:
				break;
		}
    }

	/**
	 * 5502 restarts at the splash page with a cleared stack. 5503 shows a failure dialog only
	 * while the purchase handler's isInPurchaseFlow is set, and any other value is only logged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPwMJobsEvent(PwMJobsEvent event) {
		Log.info("onPwMJobsEvent:" + event.what);
		switch(event.what) {
			case 5502:
				CommonUtils.startActivityAndClearStack(getApplicationContext(),
						SplashPageActivity.class);
				break;
			case 5503:
				if (IABHandler.getInstance().isInPurchaseFlow) {
					mLicenseUpdateFaildialog = new CustomDialog.Builder(this)
							.setTitle(getResources().getString(R.string.license_down_grade_connection_error_dialog_title))
							.setCloseButton(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mLicenseUpdateFaildialog.dismiss();
								}
							})
							.setMessage("" +
									getResources().getString(R.string.error_page_cantretry_error_msg) + " " +
									event.errorCode
							)
							.setPositiveButton(getResources().getString(R.string.purchase_iab_license_error_button),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											String gr_link_support = getString(R.string.gr_link_ikb);
											String locale = CommonUtils.getDispLocale(ExpiredPageActivity.this);
											// Unlike getSupportUrl, there is no code lookup here.
											// The URL ends in "&FunID=&Locale=" followed by the
											// locale and opens in an external viewer through
											// ACTION_VIEW.
											String funID = "";
											String url = gr_link_support +
													SUPPORT_PAGE_PID +
													SUPPORT_PAGE_FUNCID_TAG +
													funID +
													SUPPORT_PAGE_LOCALE_TAG +
													locale;
											Intent i = new Intent(Intent.ACTION_VIEW,
													Uri.parse(url));
											startActivity(i);

											mLicenseUpdateFaildialog.dismiss();
										}
									})
							.build();
					mLicenseUpdateFaildialog.show();
				}
				break;
			default:
				break;
		}
	}

	    @Override
    protected void onResume() {
        super.onResume();
		// Recorded on every resume, including one that is about to redirect.
		UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_SubscriptionExpired");
        // The flag is cleared before restarting, so the redirect happens once per renew or
        // activate click.
        if (redirectToLogin) {
            redirectToLogin = false;
            CommonUtils.startActivityAndClearStack(ExpiredPageActivity.this,
                    SplashPageActivity.class);
            finish();
        }

        // If the purchase notification was clicked, open the purchase page directly.
        if (NotificationScheduleHelper.getNotificationNeedShowPurchasePage(this)) {
            // Cleared before the click, so a notification opens the purchase page only once.
            // performClick runs the renew listener, which also sets redirectToLogin.
            NotificationScheduleHelper.setNotificationNeedShowPurchasePage(this, false);
            if (renew_btn != null)
            renew_btn.performClick();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the EventBus handlers above only run between
        // onStart and onStop.
        EventBus.getDefault().register(this);
		FcmAnalytics.sendUserLicenseAnalytics(this);
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes the purchase handler that iabInit's query used in onCreate.
        IABHandler.getInstance().dispose();
        EventBus.getDefault().unregister(this);

    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}

    @Override
	public void onPause() {
		super.onPause();
	}
}

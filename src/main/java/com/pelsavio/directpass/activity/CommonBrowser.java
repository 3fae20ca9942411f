/*
 * Shows the URL passed in the launching intent's "url" extra inside a WebView, but only after
 * binding to CommonAidlService. onCreate reads the extras, picks the action bar title and starts
 * the bind. When the service connects, mCallback is registered and init configures the WebView,
 * copies the service's ci_session value into the cookie store and loads the page. Page script
 * calls JSInterface.postMessage, which asks the service to sync once; the service answers through
 * mCallback, which clears sync_now and finishes the activity. onDestroy unregisters the callback
 * and unbinds.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.service.CommonAidlService;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMProperty;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.ICommonAidlCallback;
import com.pelsavio.directpass.utils.ICommonAidlInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("SetJavaScriptEnabled")
public class CommonBrowser extends SecurityInspectActivity
{
	static final Logger Log = LoggerFactory.getLogger(CommonBrowser.class);
	
	private WebView webview;

	private String mUrl;
	
	public Boolean sync_now = false;
	
	private ICommonAidlInterface mService;
	
	/**
	 * The WebView is set up only when the binder arrives, so if the bind never connects the page
	 * is never loaded.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder iservice) {
			Log.info("");
			mService = ICommonAidlInterface.Stub.asInterface(iservice);
			
			try {
				// Registering before init means service events can already reach mCallback by the
				// time the page is able to post messages.
				mService.registerEventController(mCallback);
				init();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}

	};
	
	/**
	 * Runs from onServiceConnected because it needs mService for the session value, and after
	 * onCreate's setContentView so that web_browser can be found.
	 */
	private void init() throws RemoteException{
		webview = (WebView) findViewById(R.id.web_browser);
		webview.setWebViewClient(new MyWebViewClient());
		String oldUA = webview.getSettings().getUserAgentString();
		String newUA = EnvProperty.USER_AGENT;
		webview.getSettings().setUserAgentString("DP_ANDROID_Tower_3_5");
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAllowFileAccess(false);
		
		// Exposes postMessage to page script under the name JSInterface; this depends on
		// JavaScript being enabled just above.
		webview.addJavascriptInterface(new JSInterface(), "JSInterface");
		
		String cisession = mService.getCISession(false);
		// With a session, all existing cookies are wiped so that only the fresh ci_session cookie
		// is stored for that host; with null the page still loads, just without the cookie.
		if(cisession != null){
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			
			cookieManager.setCookie(EnvProperty.url("https://pwm.vendor.example"), "ci_session=" + cisession);
			// Flushes the new cookie before loadUrl so the first request can carry it.
			CookieSyncManager.getInstance().sync();
		}else{
			Log.error("null cisession");
		}
		
		// mUrl is the empty string when the intent had no url extra.
		webview.loadUrl(mUrl);
	}
	
	/**
	 * Home indicator handler; it uses the same slide-out transition as the back key.
	 */
	public void onActionBarHomeIndicator(View view) {
		finish();
		this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDefaultOrientation(this);
		setContentView(R.layout.common_browser);
		
		Bundle extras = getIntent().getExtras();
		
		// Defaulting to "" keeps the indexOf and startsWith checks below off null;
		// securityInspectEnabled is read only when a url extra is present.
		mUrl = "";
		if (extras != null && extras.getString("url") != null) {
			mUrl = extras.getString("url");
			setSecurityInspectEnabled(extras.getBoolean("securityInspectEnabled"));
		}
		
		View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar,null);
		TextView title = (TextView) customActionBar.findViewById(R.id.title);
		
		// A URL containing "InputAK" gets the access-code title, one starting with the feedback
		// URL gets the feedback title, and any other URL keeps the layout's default title.
		if(mUrl.indexOf("InputAK") != -1) {
			title.setText(R.string.title_provid_ac);
		} else if(mUrl.startsWith(CommonUtils.getFeedbackURL(this.getApplicationContext()))) 		{
			title.setText(R.string.feedback_dialog_share_your_thoughts);
		}
		new ActionBarUtils.Builder(getSupportActionBar())
		.setDisplayShowHomeEnabled(false)
		.setDisplayShowTitleEnabled(false)
		.setDisplayShowCustomEnabled(true)
		.setCustomView(customActionBar)
		.build();
		
		Intent i = new Intent(this, CommonAidlService.class);
		// Binding is asynchronous, so init runs later, in onServiceConnected, not here.
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		
	}

	@Override
	protected void onDestroy() {		
		// The callback is unregistered only if the service connected, but unbindService always
		// runs because onCreate always bound.
		if (mService != null) {
			try {
				mService.unregisterEventController();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the same page name whatever URL is being shown.
		UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_InputAK");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
			Log.debug("onPageFinished:" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// Returning false for an empty URL leaves it to the WebView's default handling.
        	if(TextUtils.isEmpty(url)) {
        		return false;
        	}
        	Log.debug("shouldOverrideUrl: " + url);
        	// The EULA link is not loaded here; the display locale is appended to gr_link_eula and
        	// the result is opened with ACTION_VIEW by another app.
        	if(TextUtils.equals(url, getString(R.string.common_browser_eula_link))) {
				// open the EULA for the display locale in an external viewer
        		String locale = CommonUtils.getDispLocale(CommonBrowser.this);
        		String link = getString(R.string.gr_link_eula) + locale;
				Intent intent = new Intent(Intent.ACTION_VIEW,	Uri.parse(link));
				startActivity(intent);
				return true;
			} else if(url.startsWith("https://gr.vendor.example/") && url.contains("AKBeenUsedErrorHelp")){
				CommonUtils.startGeneralBrowser(CommonBrowser.this, url, "AndroidScreen_OpenBrowser_AKBeenUsedErrorHelp", getSecurityInspectEnabled());
				return true;
			} 
				
            // All other links load in this same WebView, and returning true stops the default
            // handling from loading them a second time.
            view.loadUrl(url);
            return true;
        }
    }
	
	public class JSInterface {
		@JavascriptInterface
		public void postMessage(final String result) {
			Log.debug("postMessage result = " + result);

			// sync_now lets repeated messages start only one syncNow until mCallback resets the
			// flag; the message text itself is only logged.
			if (!sync_now) {
				sync_now = true;
				try {
					mService.syncNow();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Receives the service's events on a binder thread; any action other than 5500 or 5501 is
	 * ignored.
	 */
	private ICommonAidlCallback mCallback = new ICommonAidlCallback.Stub(){
		
		@Override
		public void actionPerformed(int action) throws RemoteException {
			Log.info("actionPerformed:" + action);
			switch (action) {
			// Action 5501 resets the sync guard and closes without setting a result.
			case 5501: {
				sync_now = false;
				
				finish();
				break;
			}
			// Action 5500 sends tracking events, then returns RESULT_OK with LicenseUpdated set to
			// true to the caller before closing.
			case 5500:
				sync_now = false;
				GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidSettings", "action_ActivateNow", "activateNow_activate");
				UBMTracker.getInstance(CommonBrowser.this).recordActionEvent("Purchased", UBMProperty.actionSource.BYAK,"");
				
				Intent res = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("LicenseUpdated", true);
				res.putExtras(bundle);

				setResult(RESULT_OK, res);
				finish();
				break;
			
			default:
				break;
			}
			
		}
		
	};

}

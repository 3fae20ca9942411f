/*
 * Runs the in-app browser's lifecycle around one WebView and the OperationContext sign-in engine.
 * onCreate only wires up the views, settings and clients and stores the requested URL. onStart
 * starts the engine and only then opens that URL, once. Page-start and page-finish events from the
 * WebViewClient go to the engine, as do the page script's messages after they are moved onto the
 * UI thread; the engine answers through the OperationCallback methods. The tabs button and
 * onActivityResult move the shown page in and out of the static WebViewManager, which onDestroy
 * empties.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.PwmEngine.OperationContext;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.data.WebPageData;
import com.pelsavio.directpass.exception.ExceptionHandler;
import com.pelsavio.directpass.exception.TrendException;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.misc.WebViewManager;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import org.json.JSONObject;
import org.slf4j.LoggerFactory;

/**
 * The secure in-app browser that opens a passcard's site and signs in there. Extras (see
 * CommonUtils.openNativeBrowser): "mandatoryURL", the page to open (a passcard's replay URL or a
 * site), or else "optionalURL" (the bundled welcome page); "cspMemoItem", the JSON of the
 * passcard's account and location. OperationContext is the auto sign-in engine attached to the
 * WebView: it asks the tower for the site's pattern and then loads the site, and on each page
 * injects the content script with the passcard and pattern; the page's script answers through
 * the JavaScript interface "JSInterface" (postMessage(message, channelName), channels ":engine"
 * and ":user"). The browser closes on the broadcast ACTION_FORCE_CLOSE_BROWSER (sign-out).
 * Its tabs button keeps the page shown in WebViewManager and opens the tab switcher
 * (WebScrollViewTabActivity), which returns the page to show or asks for a new one.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IDSafeBrowser extends SecurityInspectActivity implements OperationContext.OperationCallback {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(IDSafeBrowser.class), "[IDSafeBrowser] ");

    /**
     * The receiver for this action is registered as not exported, so only broadcasts the system
     * allows from inside the app can close the browser this way.
     */
    public static final String ACTION_FORCE_CLOSE_BROWSER = "com.directpass.browser.ForceCloseBrowser";
    /**
     * The request code for the tab switcher; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_CODE_TABS = 1;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitleTextView;
    private Button mBtnBackward;
    private Button mBtnForward;
    private Button mBtnReload;
    private OperationContext mOperationContext;
    /** The passcard (account, location) the page was opened for, as JSON; may be empty. */
    private String mCspMemoItem;
    /**
     * Set in onCreate and opened in onStart, then cleared, so the page is not loaded again when
     * the activity stops and starts.
     */
    private String mUrlToOpen;
    /** The page shown: its index among WebViewManager's pages. */
    private int mPageIdx = 0;

    private final BroadcastReceiver mForceCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.info("Force close");
            finish();
        }
    };

    /**
     * Back and forward do nothing while the history has no step in that direction, so a stale
     * button state cannot cause a failed navigation.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_close) {
                finish();
            } else if (id == R.id.btn_backward && mWebView.canGoBack()) {
                mWebView.goBack();
            } else if (id == R.id.btn_forward && mWebView.canGoForward()) {
                mWebView.goForward();
            } else if (id == R.id.btn_reload) {
                mWebView.reload();
            } else if (id == R.id.btn_tabs) {
                // The current page is captured and kept under mPageIdx before the switcher opens,
                // so the switcher can show it with its latest content.
                keepPage(WebViewManager.captureWebContent(1f, 0f, mWebView.getWidth(), mWebView.getHeight(),
                        mWebView, mPageIdx, false, IDSafeBrowser.this));
                startActivityForResult(new Intent(IDSafeBrowser.this, WebScrollViewTabActivity.class)
                        .putExtra("selected_index", mPageIdx), REQUEST_CODE_TABS);
            }
        }
    };

    /** Clears what the browsers keep of the signed-in user: cookies, web storage, form data, cache. */
    public static void removeAllCacheData() {
        // Posted to the main looper because WebView, CookieManager and WebStorage must be used on
        // the UI thread, and callers of this static method may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = TrendApplication.getContext();
                // A null callback means the removal is not waited for; flush then writes the
                // cookie store to disk.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                WebStorage.getInstance().deleteAllData();
                WebViewDatabase database = WebViewDatabase.getInstance(context);
                database.clearFormData();
                database.clearHttpAuthUsernamePassword();
                // The WebView cache is shared by all the app's WebViews.
                WebView webView = new WebView(context);
                webView.clearCache(true);
                webView.destroy();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.general_webview);

        View titleView = LayoutInflater.from(this).inflate(R.layout.action_bar_browser, null);
        titleView.findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        View btnTabs = titleView.findViewById(R.id.btn_tabs);
        btnTabs.setVisibility(View.VISIBLE);
        btnTabs.setOnClickListener(mOnClickListener);
        mTitleTextView = titleView.findViewById(R.id.action_bar_title);
        if (getSupportActionBar() != null) {
            new ActionBarUtils.Builder(getSupportActionBar())
                    .setDisplayShowHomeEnabled(false)
                    .setDisplayShowTitleEnabled(false)
                    .setDisplayShowCustomEnabled(true)
                    .setCustomView(titleView)
                    .build();
        }

        mWebView = findViewById(R.id.main_webview);
        mProgressBar = findViewById(R.id.progressbar);
        mBtnBackward = findViewById(R.id.btn_backward);
        mBtnForward = findViewById(R.id.btn_forward);
        mBtnReload = findViewById(R.id.btn_reload);
        mBtnBackward.setOnClickListener(mOnClickListener);
        mBtnForward.setOnClickListener(mOnClickListener);
        mBtnReload.setOnClickListener(mOnClickListener);
        // This runs before anything is loaded, so both buttons start disabled.
        updateNavigationButtons();

        // JavaScript and DOM storage are needed by the injected content script and by the sites it
        // signs into; file access is switched off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUserAgentString(CommonUtils.getCustomizedUserAgent(this));
        // The page's script reaches JSInterface.postMessage through this object name.
        mWebView.addJavascriptInterface(new JSInterface(), "JSInterface");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
                // mOperationContext is only assigned further down in onCreate. This works because
                // no page loads before onStart, so the field is set by the time these callbacks
                // run.
                mOperationContext.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.INVISIBLE);
                mTitleTextView.setText(view.getTitle());
                updateNavigationButtons();
                // The engine is told after the title and buttons are updated; it works on the
                // finished page in the WebView.
                mOperationContext.onPageFinished(view);
            }
        });

        mOperationContext = new OperationContext(this);
        mOperationContext.attachToWebView(mWebView);
        // The activity registers itself as the engine's callback, so the OperationCallback methods
        // below receive its results.
        mOperationContext.setProbeCallback(this);

        // This registration is paired with the unregisterReceiver call in onDestroy.
        ContextCompat.registerReceiver(this, mForceCloseReceiver, new IntentFilter(ACTION_FORCE_CLOSE_BROWSER), ContextCompat.RECEIVER_NOT_EXPORTED);

        Bundle extras = getIntent().getExtras();
        String url = null;
        if (extras != null) {
            // An empty or missing mandatoryURL falls back to optionalURL. If both are missing,
            // mUrlToOpen stays null and onStart opens nothing.
            url = extras.getString("mandatoryURL");
            if (TextUtils.isEmpty(url)) {
                url = extras.getString("optionalURL");
            }
            // When the extra is absent, the value is the empty string rather than null.
            mCspMemoItem = extras.getString("cspMemoItem", "");
        }
        mUrlToOpen = url;
    }

    /**
     * A bundled page is shown as it is; any other page is handed to OperationContext, which loads
     * it (a passcard's replay URL: the passcard's site) once the tower has sent its pattern.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.error("No URL to open");
            return;
        }
        // Pages whose URL starts with Initializer.ASSET_ROOT_PATH load straight into the WebView
        // and skip the engine and its tower request.
        if (url.startsWith(Initializer.ASSET_ROOT_PATH)) {
            mWebView.loadUrl(url);
        } else if (TextUtils.isEmpty(mOperationContext.loadUrl(url))) {
            Log.error("Cannot open the URL: " + url);
            return;
        }
        // The progress bar is shown now, because an engine-handled load starts only after the
        // tower replies, and until then onPageStarted has not fired.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /** Keeps a page in WebViewManager as page mPageIdx of the tab switcher. */
    private void keepPage(WebPageData page) {
        try {
            // WebViewManager.add may throw TrendException, which is handed to ExceptionHandler;
            // the page is then not kept, but the browser carries on.
            WebViewManager.add(mPageIdx, page);
        } catch (TrendException e) {
            ExceptionHandler.handleTrendException(e);
        }
    }

    /** The tab switcher's choice: a kept page to show again, or a new empty page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled switcher or another request leaves the current page as it is.
        if (requestCode != REQUEST_CODE_TABS || resultCode != RESULT_OK) {
            return;
        }
        if (data.getBooleanExtra("addNewPage", false)) {
            // kept at once: captureWebContent keeps a page in the place it already has
            mPageIdx = WebViewManager.getCount();
            keepPage(new WebPageData());
            mWebView.loadUrl("about:blank");
        } else {
            mPageIdx = data.getIntExtra("pageIdx", 0);
            // A missing pageIdx extra selects page 0. The kept URL is loaded directly, without
            // going through the engine.
            mWebView.loadUrl(WebViewManager.getPageData(mPageIdx).url);
        }
    }

    private void updateNavigationButtons() {
        mBtnBackward.setEnabled(mWebView.canGoBack());
        mBtnForward.setEnabled(mWebView.canGoForward());
    }

    /** The page is opened once OperationContext listens for the tower's pattern (onStart). */
    @Override
    protected void onStart() {
        super.onStart();
        // The engine must be listening before openUrl, because openUrl may ask it for the tower's
        // pattern.
        mOperationContext.onStart();
        if (mUrlToOpen != null) {
            openUrl(mUrlToOpen);
            mUrlToOpen = null;
        }
    }

    @Override
    protected void onStop() {
        // The engine stops before the activity's own onStop, mirroring the order used in onStart.
        mOperationContext.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mForceCloseReceiver);
        // The WebView is destroyed before super.onDestroy; after this no WebView callback can
        // reach the engine.
        mWebView.destroy();
        // the next browser starts its pages again from page 0
        WebViewManager.cleanAll();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A page opened over the browser (a passcard being added or edited) goes first, then the
        // page history.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-down animation is set after finish, so it applies to every way the browser
        // closes: the close button, Back, or the force-close broadcast.
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    /** The tower has no pattern for the site: the site opens anyway and is signed in without one. */
    @Override
    public void onRefusingUrl(OperationContext context) {
        // The engine keeps the URL it refused; an empty URL leaves the page as it is.
        String url = context.getCurrentUrlString();
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onCommonActionOnFirstPage(OperationContext context) {
        Log.debug("Common action on the first page");
    }

    @Override
    public void onProbeReturn(OperationContext context, JSONObject data) {
        Log.debug("Probe: " + data);
    }

    @Override
    public void onReplaySuccess(OperationContext context) {
        Log.info("Signed in with passcard " + context.getCachedPasscardID());
    }

    @Override
    public void onReplayFailed(OperationContext context) {
        Log.error("Sign-in failed with passcard " + context.getCachedPasscardID());
    }

    @Override
    public void onStoreData(OperationContext context, JSONObject data) {
        Log.debug("Store data");
    }

    /** The page's side of the sign-in engine reports here; OperationContext checks the nonce. */
    public class JSInterface {
        /**
         * WebView calls JavaScript-interface methods on a background thread, so the message is
         * passed to the UI thread before the engine, which uses the WebView, sees it.
         */
        @JavascriptInterface
        public void postMessage(final String message, final String channelName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOperationContext.onJavaScriptMessage(message, channelName);
                }
            });
        }
    }

    /** The fade in and out of the hint boxes shown over a page (SearchWebsiteUrlActivity). */
    public static class AnimationHelper {
        /**
         * Each call loads a new Animation instance, so callers can start in and out fades on
         * different views without sharing state.
         */
        public static Animation getInAnimation(Context context) {
            return AnimationUtils.loadAnimation(context, R.anim.trans_fade_in);
        }

        public static Animation getOutAnimation(Context context) {
            return AnimationUtils.loadAnimation(context, R.anim.trans_fade_out);
        }
    }
}

/*
 * Lets the user find a website's address by browsing in an embedded WebView, starting from a
 * search built from the keyword passed in, and returns the current page URL to the caller.
 * onCreate reads the extras, turns the keyword into a URL and wires the hint box, the
 * back/forward/reload bar and the WebView clients, then loads that URL. The WebViewClient hides
 * the hint box while a page loads. When a page finishes, the client updates the navigation buttons
 * and the hint text, showing the Use button only off Google search pages. Back, the close button
 * and the Use button all end in returnResult, which sends webview.getUrl() back.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.LoggerFactory;

public class SearchWebsiteUrlActivity extends SecurityInspectActivity implements OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SearchWebsiteUrlActivity.class), "[SearchWebsiteUrlActivity] ");
    private TextView mTitleTextView;
    private ProgressBar progressBar;
    private WebView webview;
    /**
     * Reported as a page event in onResume; it is non-empty, so the event is recorded on every
     * resume.
     */
    private String page = "SearchWebsiteUrlActivity";

    private String webSearchTitle = "Add New Password";
    /**
     * Keeps the keyword as passed in, for the hint text. webSearchKeyword holds the rewritten form
     * that goes into the search URL.
     */
    private String webSearchKeywordOrg = "";
    private String webSearchKeyword = "";

    private TextView tvSearchUrlHint;
    private View hintBoxOfSearchWebBrowser;
    private Button btnUseUrl;

    Button btn_backward;
    Button btn_forward;
    Button btn_reload;

    /**
     * No "q=" suffix here, so onPageFinished matches any URL containing this prefix, whatever its
     * query parameters.
     */
    private static final String GOOGLE_SEARCH_URL_FOR_MATCHING = "https://www.google.com/search?";
    private static final String GOOGLE_SEARCH_URL = GOOGLE_SEARCH_URL_FOR_MATCHING + "q=";

    /**
     * Substitutes the original keyword for every "$keyword$" in the string resource. For example,
     * a template "Find $keyword$" with keyword "example.com" becomes "Find example.com".
     */
    private String composeKeywordText(int resourceID) {
        String tmpStr = getResources().getString(resourceID).replace("$keyword$", webSearchKeywordOrg);
        return tmpStr;
    }

    /**
     * Reload makes the progress bar visible again, because onPageFinished hides it after each
     * load. Back and forward act only when the WebView has history in that direction.
     */
    private final OnClickListener actionBarOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_reload) {
                webview.reload();
                progressBar.setVisibility(View.VISIBLE);
            } else if (id == R.id.btn_forward) {
                if (webview.canGoForward()) {
                    webview.goForward();
                }
            } else if (id == R.id.btn_backward) {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            }

        }
    };

    /**
     * Stores the WebView's current URL under BUNDLE_NAME_WEB_SEARCH and sets it as the result,
     * then finishes with the slide-right animation. The caller gets the URL even on a cancel
     * result.
     */
    private void returnResult(int resultCode) {
        String url = webview.getUrl();
        Bundle mExtras = new Bundle();
        mExtras.putString(CommonUtils.BUNDLE_NAME_WEB_SEARCH, url);

        Intent mIntent = new Intent();
        mIntent.putExtras(mExtras);
        setResult(resultCode, mIntent);

        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back always reports RESULT_CANCELED.
        returnResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        int resultCode = RESULT_CANCELED;
        if (v.getId() == R.id.btn_website_url_use) {
            resultCode = RESULT_OK;
        }
        returnResult(resultCode);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug("onCreate() Enter");
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        getSupportActionBar().hide();
        setContentView(R.layout.search_url_webview);

        // Add for specific locale problem
        CommonUtils.fixupLocale(this);

        // Stays empty when no extras are given, so the check before loadUrl skips loading and the
        // WebView stays blank.
        String url = "";
        // read search parameters from the caller
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url", "");
            setSecurityInspectEnabled(extras.getBoolean("securityInspectEnabled", false));
            webSearchTitle = extras.getString(CommonUtils.BUNDLE_NAME_WEB_SEARCH_TITLE, "Add New Password");
            webSearchKeywordOrg = extras.getString(CommonUtils.BUNDLE_NAME_WEB_SEARCH, "");
            webSearchKeyword = webSearchKeywordOrg;
            if (!TextUtils.isEmpty( webSearchKeyword)) {
                // Dots become "+" before encoding, so "example.com" becomes "example+com".
                webSearchKeyword = webSearchKeyword.replaceAll("\\.", "+");
            }
            // Appends " login" unless it is already there, so it is never doubled. An empty
            // keyword becomes " login".
            if (!webSearchKeyword.endsWith(" login")) {
                webSearchKeyword += " login";
            }
            try {
                // URLEncoder turns spaces into "+" and a literal "+" into "%2B". So "example+com
                // login" becomes "example%2Bcom+login", which replaces any "url" extra read above.
                url = URLEncoder.encode(webSearchKeyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = URLEncoder.encode(webSearchKeyword);
            }

            if (!URLUtil.isValidUrl(url) ) {
                if (UrlUtils.matchesWebUrl(url)){
                    url = "https://"+url;
                } else {
                    url = GOOGLE_SEARCH_URL + url;
                }
            }
        }

        hintBoxOfSearchWebBrowser = findViewById(R.id.action_bar_search_web);
        View searchHintLayout = hintBoxOfSearchWebBrowser.findViewById(R.id.search_hint_layout);
        searchHintLayout.setVisibility(View.VISIBLE);
        tvSearchUrlHint = searchHintLayout.findViewById(R.id.tv_website_url_hint);
        btnUseUrl = searchHintLayout.findViewById(R.id.btn_website_url_use);
        tvSearchUrlHint.setText(composeKeywordText(R.string.fragment_template_search_website_url_hint));
        tvSearchUrlHint.setVisibility(View.VISIBLE);
        // Hidden until a page that is not a Google search page finishes loading.
        btnUseUrl.setVisibility(View.GONE);
        {
            btnUseUrl.setOnClickListener(this);
        }
        // close button
        {
            ((Button) hintBoxOfSearchWebBrowser.findViewById(R.id.btn_close)).setOnClickListener(this);
        }

        mTitleTextView = hintBoxOfSearchWebBrowser.findViewById(R.id.action_bar_title);
        mTitleTextView.setText(webSearchTitle);


        webview = findViewById(R.id.main_webview);
        progressBar = findViewById(R.id.progressbar);

        View browser_actionbar = findViewById(R.id.browser_actionbar);
        btn_backward = browser_actionbar.findViewById(R.id.btn_backward);
        // All three navigation buttons start disabled; onPageFinished enables them to match the
        // WebView's history.
        btn_backward.setClickable(false);
        btn_backward.setEnabled(false);
        btn_forward = browser_actionbar.findViewById(R.id.btn_forward);
        btn_forward.setClickable(false);
        btn_forward.setEnabled(false);
        btn_reload = browser_actionbar.findViewById(R.id.btn_reload);
        btn_reload.setClickable(false);
        btn_reload.setEnabled(false);

        btn_forward.setOnClickListener(actionBarOnClickListener);
        btn_backward.setOnClickListener(actionBarOnClickListener);
        btn_reload.setOnClickListener(actionBarOnClickListener);

        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(false);
        // Feeds load progress (0–100) into the progress bar, which is shown when a load starts and
        // hidden in onPageFinished.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.debug("--+_+-- onPageFinished(view, url, favicon)");
                Log.debug(view.getTitle());
                Boolean toggleBtnEnabled = false;

                // Recomputed after every finished page, so back and forward are enabled only when
                // history exists in that direction. Reload is enabled after the first page.
                toggleBtnEnabled = view.canGoBack();
                btn_backward.setClickable(toggleBtnEnabled);
                btn_backward.setEnabled(toggleBtnEnabled);
                toggleBtnEnabled = view.canGoForward();
                btn_forward.setClickable(toggleBtnEnabled);
                btn_forward.setEnabled(toggleBtnEnabled);

                btn_reload.setClickable(true);
                btn_reload.setEnabled(true);

                progressBar.setVisibility(View.INVISIBLE);

                // On a search results page the hint asks the user to pick a site and the Use
                // button stays hidden. On any other page the "found" text appears and the Use
                // button is shown.
                if (url.contains(GOOGLE_SEARCH_URL_FOR_MATCHING)) {
                    tvSearchUrlHint.setText(composeKeywordText(R.string.fragment_template_search_website_url_hint));
                    btnUseUrl.setVisibility(View.GONE);
                } else {
                    tvSearchUrlHint.setText(composeKeywordText(R.string.fragment_template_search_website_url_found));
                    btnUseUrl.setVisibility(View.VISIBLE);
                }

                // Slides the hint box back in 200 ms after the page finishes, undoing the hide
                // from onPageStarted.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Animation in = IDSafeBrowser.AnimationHelper.getInAnimation(getApplicationContext());
                        hintBoxOfSearchWebBrowser.startAnimation(in);
                        hintBoxOfSearchWebBrowser.setVisibility(View.VISIBLE);
                    }
                }, 200);


            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.debug("--+_+-- onPageStarted(view, url, favicon)");

                // out
                Animation out = IDSafeBrowser.AnimationHelper.getOutAnimation(getApplicationContext());
                // The hint box animates out at each page start and is set GONE 100 ms later, so it
                // never covers a loading page.
                hintBoxOfSearchWebBrowser.startAnimation(out);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        hintBoxOfSearchWebBrowser.setVisibility(View.GONE);
                    }
                }, 100);

            }
        });
        // Loads only a non-empty URL and shows the progress bar until onPageFinished hides it.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(page)) {
            UBMTracker.getInstance(this).recordPageEvent(page);
        }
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

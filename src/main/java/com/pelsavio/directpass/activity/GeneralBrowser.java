/*
 * Shows a given URL in a full-screen WebView, with a custom action bar holding a close button and
 * the page title, plus back, forward and reload buttons. The URL, a page name for tracking and the
 * security-inspect setting come from intent extras. Page-finished callbacks keep the title, button
 * states and progress bar in step with the WebView's history. Closing posts a GeneralBrowserEvent
 * carrying the page name before finishing.
 */
package com.pelsavio.directpass.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.GeneralBrowserEvent;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.ActionBarUtils;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralBrowser extends SecurityInspectActivity {
    static final Logger Log = LoggerFactory.getLogger(GeneralBrowser.class);

    Button btn_backward;
    Button btn_forward;
    Button btn_reload;
    private TextView mTitleTextView;
    private WebView webview;
    private ProgressBar progressBar;
    /**
     * Empty by default, and it becomes null when the intent has a url but no pageName; onResume's
     * isEmpty check covers both cases.
     */
    private String pageName = "";
    /**
     * One listener serves all three navigation buttons and dispatches on the clicked view's id;
     * back and forward do nothing when the WebView has no history in that direction.
     */
    private final View.OnClickListener actionBarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btn_backward) {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            } else if (id == R.id.btn_forward) {
                if (webview.canGoForward()) {
                    webview.goForward();
                }
            } else if (id == R.id.btn_reload) {
                webview.reload();
                // The bar is shown again on reload and hidden once onPageFinished fires.
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    /**
     * Back leaves the activity rather than stepping back in the WebView's history; page history is
     * walked only with the backward button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.general_webview);
        CommonUtils.fixupLocale(this);
        //get parameters
        Bundle extras = this.getIntent().getExtras();
        String url = "";
        // All three extras are read only when a url string is present; otherwise url and pageName
        // stay empty and setSecurityInspectEnabled is not called.
        if (extras != null && extras.getString("url") != null) {
            url = extras.getString("url");
            pageName = extras.getString("pageName");
            setSecurityInspectEnabled(extras.getBoolean("securityInspectEnabled"));
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View titleCustomView = inflater.inflate(R.layout.action_bar_browser, null);
        Button btn_close = (Button) titleCustomView.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted before finish, with the page name that was passed in.
                GeneralBrowserEvent event = new GeneralBrowserEvent(8100,pageName);
                EventBus.getDefault().post(event);
                finish();
                overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
            }
        });
        mTitleTextView = (TextView) titleCustomView.findViewById(R.id.action_bar_title);

        ActionBarUtils.Builder actionBarUtils = new ActionBarUtils.Builder(getSupportActionBar());
        actionBarUtils.setDisplayShowHomeEnabled(false)
                .setDisplayShowTitleEnabled(false)
                .setDisplayShowCustomEnabled(true)
                .setCustomView(titleCustomView)
                .build();

        webview = (WebView) findViewById(R.id.main_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        View actionbar = (View) findViewById(R.id.browser_actionbar);
        btn_backward = (Button) actionbar.findViewById(R.id.btn_backward);
        // All three buttons start disabled; the first onPageFinished enables reload and sets back
        // and forward from the WebView's history.
        btn_backward.setClickable(false);
        btn_backward.setEnabled(false);
        btn_forward = (Button) actionbar.findViewById(R.id.btn_forward);
        btn_forward.setClickable(false);
        btn_forward.setEnabled(false);
        btn_reload = (Button) actionbar.findViewById(R.id.btn_reload);
        btn_reload.setClickable(false);
        btn_reload.setEnabled(false);
        btn_forward.setOnClickListener(actionBarOnClickListener);
        btn_backward.setOnClickListener(actionBarOnClickListener);
        btn_reload.setOnClickListener(actionBarOnClickListener);

        // A wide viewport with overview mode fits the page to the screen width on load, and the
        // zoom settings let the user scale it.
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(false);

        webview.getSettings().setUserAgentString(CommonUtils.BrowserUserAgent_Compatible);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100.
                progressBar.setProgress(newProgress);
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // enable and disable back/forward/reload button
                mTitleTextView.setText(view.getTitle());
                Log.debug(view.getTitle());
                // Example: after following one link from the first page, canGoBack is true and
                // canGoForward false, so only back and reload end up enabled.
                Boolean bBack = view.canGoBack();
                btn_backward.setClickable(bBack);
                btn_backward.setEnabled(bBack);

                Boolean bForward = view.canGoForward();
                btn_forward.setClickable(bForward);
                btn_forward.setEnabled(bForward);

                btn_reload.setClickable(true);
                btn_reload.setEnabled(true);

                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        webview.loadUrl(url);
        // Made visible after starting the load and hidden again by onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(pageName)) {
            UBMTracker.getInstance(this).recordPageEvent(pageName);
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

/*
 * Loads one help URL from the intent into a WebView and shows a loading overlay while each page
 * loads. Back first goes back through the WebView's history. The WebView is destroyed with the
 * activity.
 */
package com.pelsavio.directpass.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsavio.directpass.R;

/**
 * Shows the support page for an error (extra IKB_HELP_URL) in a WebView. Links open in the same
 * view; Back goes back through the visited pages, then closes the screen.
 */
public class OnlineHelpActivity extends BaseActivity {
    public static final String EXTRA_HELP_URL = "IKB_HELP_URL";

    private WebView mWebView;
    private View mLoadingLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setContentView(R.layout.common_browser_tab);
        getSupportActionBar().hide();

        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.title_help);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingLayout = findViewById(R.id.loading_layout);
        mWebView = findViewById(R.id.web_browser);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on for the help pages, while local file access is turned off.
        mWebView.getSettings().setAllowFileAccess(false);
        // Because a WebViewClient is set, links load in this WebView rather than being handed to
        // another app; the overlay shows from page start to page finish.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mLoadingLayout.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra(EXTRA_HELP_URL);
        // Without the extra, nothing is loaded, and the screen stays blank with only the title and
        // the back button.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The back button in the action bar calls finish directly, while the system Back goes
        // through the history first.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied after finish, so both ways out use it.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so it stops loading and releases its
        // resources together with the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}

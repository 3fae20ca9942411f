/*
 * Shows the help landing page in a WebView, with a loading overlay while the page loads. setUpView
 * finds the overlay, hides it and finds the WebView. setUpEvent then configures the WebView, loads
 * the help URL with the display-locale code appended, and shows the overlay. The overlay consumes
 * touches until the client's onPageFinished hides it. onResume records a page-view event, and
 * onStop drops the WebView reference.
 */
package com.pelsavio.directpass.fragment.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpPageFragment extends BaseSettingsFragment {

    static final Logger Log = LoggerFactory.getLogger(HelpPageFragment.class);
    private WebView webview;
    /**
     * May be absent from the layout; every use checks for null.
     */
    protected RelativeLayout loadingProgressLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        UBMTracker.getInstance(getContext()).recordPageEvent("AndroidScreen_Help");
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onStop the field is null until setUpView assigns it again.
        webview = null;
        System.gc();
    }


    /**
     * Returns true for every touch, so the content under the overlay cannot be tapped while it is
     * visible.
     */
    private final View.OnTouchListener onTouchListener= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            return true;
        }
    };


    /**
     * Started only when non-null.
     */
    protected AnimationDrawable loadingAnimation;

    @Override
    public int setUpLayout() {
        return R.layout.common_browser_tab;
    }

    @Override
    public void setUpAdapter() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setUpEvent() {
        super.setUpEvent();

        webview.getSettings().setJavaScriptEnabled(false);
        webview.getSettings().setAllowFileAccess(false);

        webview.setWebViewClient(new MyWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String lang_code = CommonUtils.getDispLocale(getContext());
        // The locale code is appended directly to the base link; a code "ja" makes the URL end in
        // "ja".
        webview.loadUrl(getString(R.string.gr_link_landingpage_mobilehsc) + lang_code);

        // Shown after the load starts; MyWebViewClient.onPageFinished hides it again.
        showProgressLayout();
    }

    protected void showProgressLayout() {
        if(loadingProgressLayout != null) {
            loadingProgressLayout.setVisibility(View.VISIBLE);
            loadingProgressLayout.setOnTouchListener(onTouchListener);
            showAnimation();
        }
    }

    protected void hideProgressLayout() {
        if(loadingProgressLayout != null) {
            loadingProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The animation is started from a new thread, and only when one has been set.
     */
    protected void showAnimation() {
        Thread loadingAnimationTrd = new Thread() {
            public void run() {
                if(loadingAnimation != null)
                    loadingAnimation.start();
            }
        };
        loadingAnimationTrd.start();
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    @Override
    public void setUpView(View v) {
        super.setUpView(v);

        mActionBarTitle.setText(R.string.title_help);
        loadingProgressLayout = (RelativeLayout) v.findViewById(R.id.loading_layout);
        // Hidden at first; setUpEvent shows it once loading begins.
        hideProgressLayout();


        webview = (WebView) v.findViewById(R.id.web_browser);
    }

    /**
     * Keeps navigation inside this WebView by loading each non-null URL itself; a null URL returns
     * false and takes the default handling.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressLayout();
        }
    }
}

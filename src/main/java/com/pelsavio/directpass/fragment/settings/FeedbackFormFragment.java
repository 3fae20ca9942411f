/*
 * Shows a web form in a WebView. setURL stores the page URL and a source tag, and both are read
 * later: setUpView picks the title and reload button from the source, then setUpEvent configures
 * the WebView and loads the URL. The page can close the screen through the JSHandler bridge.
 * Feedback-form and privacy-policy links are handed to an external viewer. For the "SurveyTask"
 * source, closing and reloading are tracked with the device's Android ID.
 */
package com.pelsavio.directpass.fragment.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AppStatusHelper;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedbackFormFragment extends BaseSettingsFragment {
    static final Logger Log=LoggerFactory.getLogger(FeedbackFormFragment.class);
    private WebView webview = null;
    /**
     * Starts as "" so the equals checks work if setURL is never called; a null source passed to
     * setURL would make them throw.
     */
    private String source = "";
    private String mUrl = "";

    /**
     * Static, so all instances share the last value set in init.
     */
    private static String clientID;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {
        clientID = AppStatusHelper.getAndroidId(getActivity());
    }

    private void trackUiEvent(String action) {
        // Only the survey source given to setURL is tracked.
        if (source.equals("SurveyTask")) {
            GlobalTracker.getInstance(getActivity()).sendEvent("CAT_SurveyQuestionnairePage", action, clientID);
            Log.info("[GA] CAT_SurveyQuestionnairePage / " + action + " / " + clientID);
        }
    }

    /**
     * Tracks before navigating back, while the fragment and activity are still available.
     */
    public void onActionBarHomeIndicator(View v) {
        trackUiEvent("action_ClosePage");
        getActivity().onBackPressed();
    }

    /**
     * webview is assigned in setUpView, so this must not run before that.
     */
    public void onActionBarReloadContent(View v) {
        trackUiEvent("action_ReloadPage");
        webview.reload();
    }

    /**
     * Tracks, then defers to the base class for the actual back handling and its return value.
     */
    @Override
    protected boolean onBackPressed() {
        trackUiEvent("action_ClosePage");
        return super.onBackPressed();
    }

    /**
     * Must be called before setUpView and setUpEvent, since both read these fields.
     */
    public void setURL(String url, String source){
        mUrl = url;
        this.source = source;
    }

    @Override
    public int setUpLayout() {
        return R.layout.feedbackform;
    }

    @Override
    public void setUpAdapter() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void setUpEvent() {

        super.setUpEvent();

        String userAgent = CommonUtils.getCustomizedUserAgent(getActivity().getApplicationContext());
        Log.debug("userAgent: " + userAgent);
        webview.getSettings().setUserAgentString(userAgent);
        webview.getSettings().setJavaScriptEnabled(true);

        // JavaScript stays on for the form and its bridge, while local file access is turned off.
        webview.getSettings().setAllowFileAccess(false);
        // The page calls this object under the name "JSHandler", e.g. JSHandler.btnClick("close").
        webview.addJavascriptInterface(new JSHandler(), "JSHandler");
        webview.setWebViewClient(new FeedbackXWalkResourceClient());
        // Passing null means no extra request headers.
        webview.loadUrl(mUrl, null);
    }

    @Override
    public void setUpView(View v) {
        mActionBarTitle = $(R.id.title);
        mBackButton = $(R.id.btn_back);
        mBackButton.setContentDescription("btn_settings_common_back");
        mActionBarTitle.setText(R.string.setting_auto_lock);
        TextView title = (TextView) v
                .findViewById(R.id.title);
        ImageView titleReloadBtn = (ImageView) v.findViewById(R.id.btn_refresh);

        // Only the survey source shows the reload button; the feedback title is used for any other
        // value.
        if (source.equals("SurveyTask")){
            title.setText(R.string.survey_page_title);
            if (titleReloadBtn != null) {
                titleReloadBtn.setVisibility(View.VISIBLE);
            }
        } else {
            title.setText(R.string.feedback_dialog_share_your_thoughts);
        }

        webview = (WebView) v.findViewById(R.id.browser);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }
    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    /**
     * Returns true for matching URLs so the WebView does not load them itself and an ACTION_VIEW
     * intent opens them instead; all other URLs take the default WebView handling.
     */
    public class FeedbackXWalkResourceClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.debug("shouldOverrideUrlLoading() url:" + url);
            if (url.startsWith(getString(R.string.gr_link_feedback_form))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.contains("terms-of-use/privacy-policy/handling/index.html")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class JSHandler {
        @JavascriptInterface
        public void btnClick(String cmd) {
            Log.debug("cmd "+cmd);
            if(cmd.equals("close") || cmd.equals("completed")){
                runOnUiThread(mActivity::onBackPressed);
            }
        }
    }
}

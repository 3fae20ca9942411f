/*
 * Shows the third-party license page bundled in the app's assets inside a WebView. setUpView sets
 * the title and finds the WebView; setUpEvent clears any earlier content and loads the asset.
 * onResume records a page-view event. onStop drops the WebView reference until setUpView assigns
 * it again.
 */
package com.pelsavio.directpass.fragment.settings;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.tracker.UBMTracker;

public class License3rdFragment extends BaseSettingsFragment {

    @Override
    public int setUpLayout() {
        return R.layout.common_browser_tab;
    }

    @Override
    public void init() {
    }
    /**
     * Assigned in setUpView, so setUpEvent depends on it running first.
     */
    private WebView webview;

    @Override
    public void onResume() {
        super.onResume();
        UBMTracker.getInstance(getContext()).recordPageEvent("AndroidScreen_3rdPartyLicense");
    }

    @Override
    public void onStop() {
        super.onStop();
        webview = null;
        System.gc();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setUpEvent() {
        super.setUpEvent();
        // Removes leftover child views and the drawn content before loading the page again.
        webview.removeAllViews();
        webview.clearView();
        webview.invalidate();
        webview.loadUrl("file:///android_asset/license.htm");
    }

    @Override
    public void setUpView(View v) {
        super.setUpView(v);

        mActionBarTitle.setText(R.string.title_3rd_license);
        webview = (WebView) v.findViewById(R.id.web_browser);
    }

    @Override
    public boolean setUpEnterAnimation() {
        return true;
    }

    @Override
    public boolean setUpExitAnimation() {
        return true;
    }

    public void onActionBarHomeIndicator(View v) {
        getActivity().onBackPressed();
    }
}

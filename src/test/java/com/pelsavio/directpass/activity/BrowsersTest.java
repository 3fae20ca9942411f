/*
 * Drives the two account-free browsers through Robolectric. The intent an activity starts is taken
 * from the application's shadow and used to build the next activity. The WebView's requested URL
 * is read from its shadow, and a finished load is simulated by calling its WebViewClient. The
 * help-link test listens on the default EventBus through Closed to learn which page was closed.
 * The search tests build the add-passcard form's intent with searchFor and read the activity's
 * result.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.GeneralBrowserEvent;
import com.pelsavio.directpass.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The browsers that need no signed-in account: GeneralBrowser (help and account pages) and
 * SearchWebsiteUrlActivity (the add-passcard form's search for a site's sign-in page). Robolectric's
 * WebView loads nothing: where a page would load, the test calls the WebViewClient as the WebView
 * does when the page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startStandIns();
    }

    @Test
    public void aHelpLinkOpensItsPageInTheGeneralBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity about = Robolectric.buildActivity(AboutMasterPassword.class).setup().get();
        about.findViewById(R.id.item_about_master_password).performClick();

        // GeneralBrowser is built from the exact intent AboutMasterPassword started, so it
        // receives the same extras.
        GeneralBrowser browser = Robolectric.buildActivity(GeneralBrowser.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = browser.findViewById(R.id.main_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The expected URL is the localized landing-page link, then the display locale, then
        // "?view=WebView".
        assertEquals(about.getString(R.string.gr_link_landingpage_aboutmasterpin)
                + CommonUtils.getDispLocale(about) + "?view=WebView", url);

        // the page has loaded: reload works, and closing tells the opener which page closed
        View reload = browser.findViewById(R.id.btn_reload);
        // Reload stays disabled until the WebViewClient reports that the page has finished.
        assertFalse(reload.isEnabled());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(reload.isEnabled());
        Closed closed = new Closed();
        // The listener is registered only around the click and removed in finally, so a failing
        // click leaves no subscriber on the shared default bus for later tests.
        EventBus.getDefault().register(closed);
        try {
            browser.getSupportActionBar().getCustomView().findViewById(R.id.btn_close).performClick();
        } finally {
            EventBus.getDefault().unregister(closed);
        }
        // Exactly one event is expected: type 8100 and the page's name, joined by the space that
        // Closed.onClose puts between them.
        assertEquals("[8100 AndroidScreen_OpenBrowser_AboutMasterPassword]", closed.pages.toString());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void searchingForASiteReturnsTheSignInPageTheUserChose() throws Exception {
        String login = StandInServer.shared().baseUrl() + "/testsite/login";
        SearchWebsiteUrlActivity search = Robolectric.buildActivity(SearchWebsiteUrlActivity.class,
                searchFor("testsite.example")).setup().get();
        WebView page = search.findViewById(R.id.main_webview);
        View use = search.findViewById(R.id.btn_website_url_use);
        // The keyword "testsite.example" appears as "testsite%2Bexample" (its dot as an encoded
        // plus), with "+login" appended.
        assertEquals("https://www.google.com/search?q=testsite%2Bexample+login", shadowOf(page).getLastLoadedUrl());

        // the results page offers nothing to use yet
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, use.getVisibility());

        // the user follows a result to the site's sign-in page and uses it
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, use.getVisibility());
        // The hint names the keyword that was searched.
        assertEquals("Is this the sign-in page of testsite.example?",
                ((TextView) search.findViewById(R.id.tv_website_url_hint)).getText().toString());
        use.performClick();

        ShadowActivity shadow = shadowOf(search);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The chosen URL is returned under the same key that carried the keyword in.
        assertEquals(login, shadow.getResultIntent().getStringExtra(CommonUtils.BUNDLE_NAME_WEB_SEARCH));
        assertTrue(search.isFinishing());
    }

    @Test
    public void closingTheSearchReturnsNoAddress() {
        SearchWebsiteUrlActivity search = Robolectric.buildActivity(SearchWebsiteUrlActivity.class,
                searchFor("testsite")).setup().get();
        search.findViewById(R.id.btn_close).performClick();
        // Closing without choosing leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());
    }

    /**
     * Collects every GeneralBrowserEvent posted while it is registered; EventBus requires the
     * subscriber method to be public.
     */
    public static class Closed {
        final List<String> pages = new ArrayList<>();

        @Subscribe
        public void onClose(GeneralBrowserEvent e) {
            // Each event is kept as "type value", so the whole list can be compared as one string.
            pages.add(e.getType() + " " + e.getValue());
        }
    }

    /** The intent of the add-passcard form (BasePasswordFragment.startSearchWebsiteActivityForResult). */
    private static Intent searchFor(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWebsiteUrlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(CommonUtils.BUNDLE_NAME_WEB_SEARCH, keyword);
        bundle.putString(CommonUtils.BUNDLE_NAME_WEB_SEARCH_TITLE, "Add New Password");
        intent.putExtras(bundle);
        return intent;
    }
}

package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelsavio.directpass.Initializer;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardDataSource;
import com.pelsavio.directpass.fragment.passcard.PassCardRemoteSource;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.fragment.passcard.PasswordItem;
import com.pelsavio.directpass.misc.WebViewManager;
import com.pelsavio.directpass.model.CspMemoItem;
import com.pelsavio.directpass.model.UserDataResponse.DataBean.PasscardBean;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The secure browser signs in to a passcard's site. Robolectric's WebView loads no page and runs
 * no script: the test reports the page the WebView is asked to load as loaded, reads the
 * content script the app injects, and then calls the page's JSInterface as the scout
 * (assets/scout.android.bundle.js) does once it has filled the form.
 */
@RunWith(RobolectricTestRunner.class)
public class IDSafeBrowserTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void aPasscardOpensItsSiteWhereTheTowersPatternFillsItsAccountAndPassword() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        StandInServer server = SignedInApp.server();
        String login = server.baseUrl() + "/testsite/login";
        // the tower's pattern first, then the passcard's site, with the passcard and pattern injected
        WebView page = signIn(app, login).findViewById(R.id.main_webview);
        // The script evaluated last, after the page finished, is the content script that carries
        // the passcard and the pattern.
        String script = shadowOf(page).getLastEvaluatedJavascript();
        JSONObject passcard = (JSONObject) injected(script, "pwmCurrentPasscard");
        assertEquals("alice", passcard.getString("Account"));
        assertEquals(login, passcard.getString("location"));
        // submit is true, so the scout is to submit the form once it has filled it.
        assertTrue(passcard.getBoolean("submit"));
        JSONArray fields = passcard.getJSONArray("Fields");
        assertEquals("password", fields.getJSONObject(0).getString("type"));
        // The password travels as a Fields entry of type "password", not as a top-level property
        // like Account.
        assertEquals("Orange-Kite-93", fields.getJSONObject(0).getString("value"));
        JSONObject pattern = (JSONObject) injected(script, "pwmCurrentPattern");
        // This SiteId is the same one engineFeedback reports back in extraInfo.
        assertEquals(106, pattern.getInt("SiteId"));
        assertEquals("{\"username\":\"#username\",\"password\":\"#password\",\"submit\":\"#signin\"}",
                pattern.getString("Pattern"));

        // the scout filled the form by the pattern and reports it: the tower gets the feedback
        int before = feedbacks(server).size();
        ((IDSafeBrowser.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).postMessage(
                engineFeedback(nonce(script), 0x110, login), ":engine");
        JsonObject feedback = feedback(server, before + 1);
        assertEquals("success", feedback.get("result").getAsString());
        assertEquals("replay", feedback.get("action").getAsString());
        assertEquals("pattern", feedback.get("type").getAsString());
    }

    @Test
    public void theTabsButtonKeepsThePageAndTheTabSwitcherAddsChoosesAndClosesPages() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        String login = SignedInApp.server().baseUrl() + "/testsite/login";
        IDSafeBrowser browser = signIn(app, login);
        WebView page = browser.findViewById(R.id.main_webview);

        // tabs: the switcher shows the site's page; its add button brings the browser back on a new page
        WebScrollViewTabActivity tabs = tabs(app, browser);
        assertEquals(1, ((ViewGroup) tabs.findViewById(R.id.container)).getChildCount());
        // WebViewManager's page 0 holds the site's URL.
        assertEquals(login, WebViewManager.getPageData(0).url);
        tabs.findViewById(R.id.browser_add_window_imgview).performClick();
        // Adding a page returns to the same browser activity, which loads about:blank for the new
        // page.
        assertSame(browser, app.back());
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        loaded(page);

        // tabs again: two pages, the new one shown; a swipe back to the first and a tap show its site
        tabs = tabs(app, browser);
        ViewGroup pages = tabs.findViewById(R.id.container);
        assertEquals(2, pages.getChildCount());
        // Gives the switcher a second to scroll to the page being shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it scrolls to the page shown
        View scroll = tabs.findViewById(R.id.pagescrollview);
        // Down near the left edge and up at half the width, with no move events: the swipe back to
        // the first page.
        touch(scroll, MotionEvent.ACTION_DOWN, 5);
        touch(scroll, MotionEvent.ACTION_UP, scroll.getWidth() / 2);
        View first = ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        touch(first, MotionEvent.ACTION_DOWN, 10);
        touch(first, MotionEvent.ACTION_UP, 10);
        app.back();
        // Choosing the first page makes the browser load its site again.
        assertEquals(login, shadowOf(page).getLastLoadedUrl());
        loaded(page);

        // tabs again: closing the site's page leaves the new one, alone and not closable, and the browser shows it
        tabs = tabs(app, browser);
        pages = tabs.findViewById(R.id.container);
        // The thumbnail path is read before closing, while page 0 is still the site's page.
        File thumbnail = new File(WebViewManager.getPageData(0).thumbnail_file_path);
        ((ViewGroup) pages.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pages.getChildCount());
        assertEquals(1, WebViewManager.getCount());
        // Closing a page deletes its thumbnail file.
        assertFalse(thumbnail.exists());
        // The one remaining page's close button is hidden, so the last page cannot be closed.
        assertEquals(View.INVISIBLE, ((ViewGroup) pages.getChildAt(0)).getChildAt(1).getVisibility());
        tabs.onBackPressed();
        // Back out of the switcher and then to the browser, which shows the remaining blank page.
        app.back();
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theForceCloseBroadcastClosesTheBrowser() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        IDSafeMainConsoleWebView console = (IDSafeMainConsoleWebView) app.screen();
        // An empty URL opens the browser on the bundled welcome page.
        CommonUtils.openNativeBrowser(false, console, "");
        IDSafeBrowser browser = app.follow(IDSafeBrowser.class);
        // with no site, the bundled welcome page, shown as it is
        assertEquals(Initializer.ASSET_ROOT_PATH + Initializer.L10N_WELCOME_PAGE_FILE_PATH,
                shadowOf((WebView) browser.findViewById(R.id.main_webview)).getLastLoadedUrl());

        // what each sign-out path sends (CommonUtils.doLogout, ExpiredPageActivity, ValidateMasterPassword, ...)
        console.sendBroadcast(new Intent("com.directpass.browser.ForceCloseBrowser"));
        SignedInApp.idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void onlyTheInjectedScriptsReportsCountAndAFailedSignInGoesToTheTower() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        StandInServer server = SignedInApp.server();
        String login = server.baseUrl() + "/testsite/login";
        // a site opened without a passcard: the tower's pattern, and no passcard to fill in
        CommonUtils.openNativeBrowser(false, app.screen(), login);
        IDSafeBrowser browser = app.follow(IDSafeBrowser.class);
        WebView page = browser.findViewById(R.id.main_webview);
        // The browser loads the tower's pattern first, so the test waits until the site's URL is
        // the one last requested.
        SignedInApp.idleUntil(() -> login.equals(shadowOf(page).getLastLoadedUrl()), SignedInApp.TIMEOUT);
        loaded(page);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // With no passcard, the script sets pwmCurrentPasscard to JSON null.
        assertEquals(JSONObject.NULL, injected(script, "pwmCurrentPasscard"));
        assertEquals(106, ((JSONObject) injected(script, "pwmCurrentPattern")).getInt("SiteId"));

        String nonce = nonce(script);
        IDSafeBrowser.JSInterface js = (IDSafeBrowser.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface");
        int before = feedbacks(server).size();
        // A nonce other than the content script's must be ignored: the page's own script doesn't
        // have it.
        js.postMessage(engineFeedback("0123456789abcdef0123456789abcdef", 0x110, login), ":engine"); // the page's own script
        // The right nonce from the ":page" channel instead of ":engine" is ignored too.
        js.postMessage(engineFeedback(nonce, 0x110, login), ":page");
        // 0x10000000 | 0x100 = 0x10000100: failed and replay, without the 0x10 pattern bit, which
        // the tower records as failed and heuristic.
        js.postMessage(engineFeedback(nonce, 0x10000000 | 0x100, login), ":engine");
        JsonObject failed = feedback(server, before + 1);
        assertEquals("failed", failed.get("result").getAsString());
        assertEquals("heuristic", failed.get("type").getAsString());
        // Exactly one new feedback: the two earlier messages sent nothing.
        assertEquals(before + 1, feedbacks(server).size());
    }

    /**
     * A passcard for the site saved, and its sign-in opened as the passcard list's action does
     * (PasswordListFragment.replayPasscardItem): the browser, once the site's page has loaded.
     */
    private static IDSafeBrowser signIn(SignedInApp app, String login) throws Exception {
        // The saved passcard's ID is part of the replay URL below.
        PasscardBean card = SignedInApp.savePasscard(app.screen(), "Test site", "alice", "Orange-Kite-93", login);
        // A CspMemoItem with the account and URL, as JSON, goes along with the replay URL.
        CommonUtils.openNativeBrowser(false, app.screen(), PassCardUtils.getReplayUrl(card.getID(), login),
                new Gson().toJson(new CspMemoItem("alice", login)));
        IDSafeBrowser browser = app.follow(IDSafeBrowser.class);
        WebView page = browser.findViewById(R.id.main_webview);
        // Other URLs are requested before the site's page, so this waits for the login URL itself.
        SignedInApp.idleUntil(() -> login.equals(shadowOf(page).getLastLoadedUrl()), SignedInApp.TIMEOUT);
        loaded(page);
        return browser;
    }

    /** What the WebView reports when the page it was asked for has loaded. */
    static void loaded(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        // onPageStarted before onPageFinished, the order a WebView calls them in.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }


    /**
     * The browser's tabs button, and the tab switcher it opens. Robolectric's WebView has no
     * engine to set its frame, so it has no size: it is given its place's, as on a device.
     */
    private static WebScrollViewTabActivity tabs(SignedInApp app, IDSafeBrowser browser) {
        View page = browser.findViewById(R.id.main_webview);
        View place = (View) page.getParent();
        // A View's width is mRight minus mLeft; with no engine to lay it out, setting the right
        // and bottom edges to the parent's size gives the WebView that size.
        ReflectionHelpers.setField(page, "mRight", place.getWidth());
        ReflectionHelpers.setField(page, "mBottom", place.getHeight());
        browser.findViewById(R.id.btn_tabs).performClick();
        return app.follow(WebScrollViewTabActivity.class);
    }

    /** A finger put down or lifted on a view, at x. */
    private static void touch(View view, int action, float x) {
        // Times are 0 and y is fixed at 10; only the action and x vary.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /** A value the content script leaves on the page: "window.<name> = <JSON>;". */
    static Object injected(String script, String name) throws Exception {
        String start = "window." + name + " = ";
        // nextValue reads exactly one JSON value after "window.<name> = " and ignores the rest of
        // the script; a JSON null comes back as JSONObject.NULL.
        return new JSONTokener(script.substring(script.indexOf(start) + start.length())).nextValue();
    }

    /** The nonce the content script gives the scout's script element. */
    static String nonce(String script) {
        // The 10 is the length of "'nonce', '", so start lands on the nonce's first character; the
        // nonce ends at the next single quote.
        int start = script.indexOf("'nonce', '") + 10;
        return script.substring(start, script.indexOf('\'', start));
    }

    /** The scout's report of a sign-in (engine feedback id: 0x100 replay, 0x10 pattern, 0x10000000 failed). */
    static String engineFeedback(String nonce, int resultID, String location) throws Exception {
        // arg is sent as a JSON string nested inside the message, not as an object.
        JSONObject arg = new JSONObject().put("resultID", resultID).put("reason", "filled")
                .put("extraInfo", new JSONObject().put("siteID", 106).put("location", location));
        return new JSONObject().put("nonce", nonce).put("cmd", "engineFeedback").put("arg", arg.toString()).toString();
    }

    /** The detail of the n-th operation feedback the tower received, once it has arrived. */
    static JsonObject feedback(StandInServer server, int n) {
        // n counts from 1, so the n-th feedback is at index n - 1.
        SignedInApp.idleUntil(() -> feedbacks(server).size() >= n, SignedInApp.TIMEOUT);
        return feedbacks(server).get(n - 1);
    }

    private static java.util.List<JsonObject> feedbacks(StandInServer server) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject r : server.received()) {
            // Only requests whose "what" is "realtime feedback" count, and each contributes its
            // body.data.detail, in arrival order.
            if (r.get("what").getAsString().equals("realtime feedback")) {
                list.add(r.getAsJsonObject("body").getAsJsonObject("data").getAsJsonObject("detail"));
            }
        }
        return list;
    }
}

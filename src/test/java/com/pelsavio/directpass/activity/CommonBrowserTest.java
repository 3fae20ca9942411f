/*
 * Tests how CommonBrowser, the activation page, ends after its page reports an activation. The
 * message reaches the page's JSInterface, and CommonBrowser then does its work through
 * CommonAidlService. The activity finishes with RESULT_OK and LicenseUpdated only when that work
 * succeeds. serviceBindable must run before the browser is created, so that its bind request
 * receives the real service's binder; activated then polls until the browser finishes. Each test
 * signs out afterwards through SignedInApp.reset.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.service.CommonAidlService;
import com.pelsavio.directpass.testing.SignedInApp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * CommonBrowser, the activation page, runs its work through CommonAidlService. Robolectric's
 * WebView runs no script: the test calls the page's JSInterface as the page's script does once the
 * key is activated.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBrowserTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void activatingOnThePageSyncsTheAccountAndReportsTheLicenceUpdated() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        // Registered before the console opens the browser, so the bind the browser makes is
        // answered by this service.
        serviceBindable();
        ((IDSafeMainConsoleWebView) app.screen()).onPreferenceClick(11); // settings: activate
        CommonBrowser browser = app.follow(CommonBrowser.class);
        // Lets the new browser load its page.
        SignedInApp.idle();

        // the activation page of the signed-in account, with its session for the page's calls
        WebView page = browser.findViewById(R.id.web_browser);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SignedInApp.server().baseUrl() + "/activate?PID="));
        // CookieManager holds the ci_session cookie for the activation URL.
        assertEquals("ci_session=" + EnvProperty.CI_SESSION, CookieManager.getInstance().getCookie(url));

        activated(browser);

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertTrue(shadowOf(browser).getResultIntent().getBooleanExtra("LicenseUpdated", false));
    }

    @Test
    public void aSyncThatFailsClosesTheActivationPageWithoutALicenceUpdate() throws Exception {
        // Unlike the first test, no account is unlocked here, and the sync this browser starts
        // fails.
        serviceBindable();
        Application app = RuntimeEnvironment.getApplication();
        // The browser is built directly with the activation URL and with securityInspectEnabled
        // off, rather than opened from the console.
        CommonBrowser browser = Robolectric.buildActivity(CommonBrowser.class, new Intent(app, CommonBrowser.class)
                .putExtra("url", EnvProperty.url(EnvProperty.AK_URL)).putExtra("securityInspectEnabled", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activated(browser);

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        // A failed sync sets no result intent at all.
        assertNull(shadowOf(browser).getResultIntent());
    }

    /** CommonAidlService, for the system to bind when CommonBrowser asks. */
    static void serviceBindable() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CommonAidlService.class);
        // The service is only created, not bound. Its onBind binder is registered with the shadow
        // application, so a later bindService for this intent receives that binder.
        CommonAidlService service = Robolectric.buildService(CommonAidlService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CommonAidlService.class), service.onBind(bind));
    }

    /** The page reports the activation through its JSInterface; waits until the sync's answer closes the page. */
    static void activated(CommonBrowser browser) throws Exception {
        WebView page = browser.findViewById(R.id.web_browser);
        ((CommonBrowser.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).postMessage("{\"result\":\"activated\"}");
        // Polls up to 300 rounds. Each round advances the main looper's clock by 100 ms and sleeps
        // 20 ms of real time so background work can answer: at most about 6 s real, 30 s looper
        // time. It returns either way, and the callers' asserts then report a timeout.
        for (int i = 0; i < 300 && !browser.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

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
import android.webkit.WebView;

import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.service.CommonAidlService;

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
    public static void startServer() throws Exception {
        AppStart.startStandIns();
    }

    @Test
    public void aSyncThatFailsClosesTheActivationPageWithoutALicenceUpdate() throws Exception {
        CommonBrowser browser = open(EnvProperty.url(EnvProperty.AK_URL) + "?PID=none");

        activated(browser);

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        assertNull(shadowOf(browser).getResultIntent());
    }

    /** Opens the page as CommonUtils.openActivate does, with CommonAidlService bound as the system binds it. */
    static CommonBrowser open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CommonAidlService.class);
        CommonAidlService service = Robolectric.buildService(CommonAidlService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CommonAidlService.class), service.onBind(bind));
        Intent intent = new Intent(app, CommonBrowser.class).putExtra("url", url).putExtra("securityInspectEnabled", false);
        CommonBrowser browser = Robolectric.buildActivity(CommonBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /** The page reports the activation through its JSInterface; waits until the sync's answer closes the page. */
    static void activated(CommonBrowser browser) throws Exception {
        WebView page = browser.findViewById(R.id.web_browser);
        ((CommonBrowser.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).postMessage("{\"result\":\"activated\"}");
        for (int i = 0; i < 300 && !browser.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

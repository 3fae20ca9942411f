/*
 * Checks MarsHelper's app verdicts: fake installed packages are checked against the scan service
 * started by SignedInApp.startStandIns, a malicious verdict is cached in SQLite, and a port with
 * no listener exercises failure. Each check goes through verifyApp's callback and waits on
 * SignedInApp.idleUntil. SERVER_OVERRIDE is pointed away and back, so it is restored after every
 * test.
 */
package com.pelsavio.directpass.mars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.testing.SignedInApp;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App scanning against the stand-in's scan list: verdicts, the SQLite cache and a scan service that does not answer. */
@RunWith(RobolectricTestRunner.class)
public class MarsHelperTest {

    /** Marked malicious (malware 400) by the stand-in's scan list. */
    private static final String REWARD = "com.example.bank.reward";
    /**
     * Not on the scan list, so it has no verdict.
     */
    private static final String SHOP = "com.example.shop";

    private Application app;

    @BeforeClass
    public static void standIns() throws Exception {
        // Started once for the class; the server is shared by all its tests.
        SignedInApp.startStandIns();
    }

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        install(REWARD);
        install(SHOP);
    }

    @After
    public void standInsBack() {
        // Tests that point the override at a dead port would otherwise break the tests after them.
        EnvProperty.SERVER_OVERRIDE = SignedInApp.server().baseUrl();
        SignedInApp.reset();
    }

    @Test
    public void aVerdictIsCachedAndThenAnsweredWithoutTheScanService() throws Exception {
        // The verdict comes from the scan service.
        assertEquals(MarsHelper.MARS_APP_IS_MALICIOUS, verify(MarsHelper.getInstance(app), REWARD));
        MarsHelper helper = MarsHelper.getInstance(app);
        // The cache write happens apart from the callback, so the test waits until the cache
        // answers before cutting off the service.
        SignedInApp.idleUntil(() -> helper.verifyAppFromCache(app, REWARD) == MarsHelper.MARS_APP_IS_MALICIOUS, SignedInApp.TIMEOUT);

        EnvProperty.SERVER_OVERRIDE = deadServer();
        // A new instance with no reachable server still answers malicious, so the verdict must
        // come from the shared SQLite cache.
        assertEquals(MarsHelper.MARS_APP_IS_MALICIOUS, verify(new MarsHelper(app), REWARD));
    }

    @Test
    public void anAppWithoutAVerdictIsTrustedButNotCached() throws Exception {
        MarsHelper helper = MarsHelper.getInstance(app);

        assertEquals(MarsHelper.MARS_APP_TRUST, verify(helper, SHOP));

        // Lets pending background work finish, so a cache write, if there were one, would already
        // be visible.
        SignedInApp.step();
        assertEquals(MarsHelper.MARS_APP_NO_CACHE, helper.verifyAppFromCache(app, SHOP));
    }

    @Test
    public void aScanServiceThatDoesNotAnswerGivesNoResponse() throws Exception {
        EnvProperty.SERVER_OVERRIDE = deadServer();

        assertEquals(MarsHelper.MARS_NO_RESPONSE, verify(MarsHelper.getInstance(app), REWARD));
        // A failed scan leaves nothing cached.
        assertEquals(MarsHelper.MARS_APP_NO_CACHE, MarsHelper.getInstance(app).verifyAppFromCache(app, REWARD));
    }

    private static int verify(MarsHelper helper, String packageName) {
        // A one-slot array, because the lambda can only capture effectively final locals; null
        // means the callback has not run yet.
        final Integer[] result = new Integer[1];
        helper.verifyApp(packageName, r -> result[0] = r);
        SignedInApp.idleUntil(() -> result[0] != null, SignedInApp.TIMEOUT);
        return result[0];
    }

    /** Another app on the device, as the package manager knows it (its APK's path and time make its scan key). */
    private void install(String packageName) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        // An empty file is enough: the file only has to exist with a path and a time.
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** An address on this machine where nothing listens. */
    private static String deadServer() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed on return, so connections
        // there are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }
}

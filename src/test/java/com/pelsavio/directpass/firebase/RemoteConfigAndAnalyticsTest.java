/*
 * Robolectric tests that drive the app's Firebase remote config and its analytics and telemetry
 * reporting against servers that AppStart.startStandIns starts once for the class. Each test first
 * begins a fresh process state with NewProcess.begin and only then fetches the application. The
 * @After hook resets the remote values published through FirebaseRemoteConfig.setRemoteValues.
 * Asynchronous work moves forward only when the main looper is idled. awaitReceived polls the
 * servers' received log, idling between polls, until a request of the wanted kind mentions the
 * wanted text.
 */
package com.pelsavio.directpass.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.RetrofitTask.TCLogger;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.NewProcess;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.Encryption;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RemoteConfigAndAnalyticsTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class rather than per test, so every test talks to the same
        // servers.
        AppStart.startStandIns();
    }

    @Before
    public void startApp() {
        // Comes before getApplication: with LazyLoad.ON the application is only created on first
        // access, so it starts after the process state is reset.
        NewProcess.begin();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void unpublish() {
        // Runs after every test, even a failing one, so values a test published with
        // setRemoteValues are not left behind for the next.
        FirebaseRemoteConfig.setRemoteValues(null);
    }

    @Test
    public void aRemoteConfigDefaultIsReadAndAFetchedValueWins() {
        FcmRemoteConfig config = FcmRemoteConfig.getInstance();
        // Before any fetch the number comes from the local defaults (7 here), and the title key
        // yields its localized text.
        assertEquals(7, config.getNumber("survey_first_delay_days"));
        assertEquals("Keep all your passwords safe", config.getLocalizedString("remote_purchase_subscription_desc_title"));

        FirebaseRemoteConfig.setRemoteValues(Collections.singletonMap("survey_first_delay_days", "3"));
        // The fetch completes asynchronously; idling the main looper runs its callbacks so the
        // fetched 3 replaces the default 7 before the next read.
        config.fetchRemoteValues();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, config.getNumber("survey_first_delay_days"));
        assertEquals(true, config.applyPurchasePageControlGroup());
    }

    @Test
    public void aPageEventIsRecordedWithTheInstallCampaignAndSubmitted() throws Exception {
        // The install-referrer broadcast carries a UTM query string; its utm_campaign value,
        // spring, is later expected as the event's vid attribute.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=spring");
        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();

        UBMTracker.getInstance(app).recordPageEvent("AndroidScreen_NotifyTest");
        // Polls up to 20 s for an analytics request whose body names the screen, and gets back the
        // single matching event from its events array rather than the whole batch.
        JsonObject event = awaitReceived("analytics events", "AndroidScreen_NotifyTest");
        JsonObject attributes = event.getAsJsonObject("attributes");
        assertEquals("page_viewed", event.get("eventType").getAsString());
        assertEquals("spring", attributes.get("vid").getAsString());

        // the telemetry pixel goes out once the EULA was accepted
        AccountStatusHelper.acceptEula();
        TCLogger.sendTCData(app, "notify_test_page", "notify_test_event");
        // The telemetry request carries the event name hex-encoded, so the search text is the hex
        // of its bytes rather than the plain name.
        assertNotNull(awaitReceived("telemetry", Encryption.convertToHex("notify_test_event".getBytes())));
    }

    /** The first thing of the kind the servers received that mentions the text, within 20 s. */
    private static JsonObject awaitReceived(String what, String text) throws Exception {
        // 200 rounds with a 100 ms sleep give the 20 s bound; each round idles the main looper
        // first so posted callbacks that send requests get to run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonObject r : StandInServer.shared().received()) {
                // A record matches when its what tag equals the kind and the body's JSON text
                // contains the search text anywhere.
                if (what.equals(r.get("what").getAsString()) && r.get("body").toString().contains(text)) {
                    JsonElement body = r.get("body");
                    // For a batched body the first element of events whose JSON mentions the text
                    // is returned, so callers can read eventType and attributes directly.
                    if (body.isJsonObject() && body.getAsJsonObject().has("events")) {
                        for (JsonElement e : body.getAsJsonObject().getAsJsonArray("events")) {
                            if (e.toString().contains(text)) {
                                return e.getAsJsonObject();
                            }
                        }
                    }
                    // Reached for bodies without an events array, or when no single element
                    // mentions the text; Gson's getAsJsonObject throws if the body is not a JSON
                    // object.
                    return body.getAsJsonObject();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the servers received no " + what + " with " + text);
    }
}

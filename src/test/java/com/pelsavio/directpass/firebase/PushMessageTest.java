/*
 * Sends RemoteMessage bundles, shaped as FCM messages with a notification block, to
 * FcmRemoteMessagingService, and inspects the notifications it posts and where their content
 * intents lead. push expects exactly one new notification per message. tap sends its
 * PendingIntent, idles the main looper and reads the next activity the application started. Before
 * each test, NewProcess.begin runs, the EULA is accepted and FcmPushNotification is initialised,
 * all before the service is built.
 */
package com.pelsavio.directpass.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.AppStart;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.testing.NewProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Push messages: FCM's message → the app's notification → the tap's target. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushMessageTest {
    private Application app;
    private FcmRemoteMessagingService service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any test.
        AppStart.startStandIns();
    }

    @Before
    public void acceptEula() {
        NewProcess.begin();
        app = RuntimeEnvironment.getApplication();
        // what WelcomePageActivity does when the user accepts the EULA
        AccountStatusHelper.acceptEula();
        FcmPushNotification.getInstance().fcmInitialize();
        service = Robolectric.buildService(FcmRemoteMessagingService.class).create().get();
    }

    @Test
    public void eachKindPostsANotificationWhoseTapOpensItsTarget() {
        // Data arrives as alternating keys and values; a raw push passes its id and url to the
        // splash screen as extras.
        Intent raw = tap(push("raw", "id", "browser_open_url", "url", "https://example.com/offer"));
        assertEquals(SplashPageActivity.class.getName(), raw.getComponent().getClassName());
        assertEquals("browser_open_url", raw.getStringExtra("id"));
        assertEquals("https://example.com/offer", raw.getStringExtra("url"));

        Intent url = tap(push("news", "redirect", "{\"template\":\"url\",\"url\":\"https://example.com/news\"}"));
        assertEquals(SplashPageActivity.class.getName(), url.getComponent().getClassName());
        // A url redirect reaches the splash screen as the fcm_redirect_url extra.
        assertEquals("https://example.com/news", url.getStringExtra("fcm_redirect_url"));

        Intent video = tap(push("video", "redirect", "{\"template\":\"youtube.video\",\"video-id-group\":{\"en_us\":\"abc123\"}}"));
        assertEquals("http://www.youtube.com/watch?v=abc123", video.getStringExtra("fcm_redirect_url"));

        Intent simple = tap(push("hello"));
        assertEquals(SplashPageActivity.class.getName(), simple.getComponent().getClassName());
        // A push with no data still opens the splash screen, but without a redirect.
        assertNull(simple.getStringExtra("fcm_redirect_url"));

        // the splash carries out the tapped raw id: the URL opens in the browser
        Robolectric.buildActivity(SplashPageActivity.class, raw).create();
        List<String> opened = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            opened.add(next.getAction() + " " + next.getDataString());
        }
        assertTrue(opened.toString(), opened.contains(Intent.ACTION_VIEW + " https://example.com/offer"));
    }

    @Test
    public void aTapOpensOnlyThisAppsScreensAndASurveyPushShowsNothing() {
        Notification store = push("rate", "redirect", "{\"template\":\"update\"}");
        // The update template's content intent wraps its target under notification_intent, which
        // points at the app's own Play Store page.
        Intent target = shadowOf(store.contentIntent).getSavedIntent().getParcelableExtra("notification_intent");
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), target.getDataString());
        // Sending it starts no activity that the application records.
        assertNull(tap(store));

        Notification external = push("site", "redirect", "{\"template\":\"url\",\"url\":\"https://example.com/x\",\"browser\":\"external\"}");
        // A url marked for the external browser is likewise not opened as an activity by the tap.
        assertNull(tap(external));

        service.onMessageReceived(message("survey", "redirect", "{\"template\":\"survey\",\"url\":\"https://example.com/s\"}"));
        // The survey push adds no notification: only the update and external notifications from
        // this test are present.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aFilterLetsThePushThroughOnlyWhenTheAppMatches() {
        // The app's own version name; the "<" filter against it must not pass.
        String build = com.pelsavio.directpass.utils.CommonUtils.getAppVersionName(app);
        filtered("older", "build", "<", build);
        filtered("numeric", "build", ">", "5.9"); // 5.80.x is the newer version, though not as text
        filtered("local", "storage", "==", "local_mode");
        filtered("unknown", "colour", "==", "blue");
        // Of the four filters, only the numeric one lets its push through. The build is not less
        // than itself, storage does not equal local_mode here, and an unknown attribute blocks the
        // push.
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Something for numeric", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    private void filtered(String name, String attribute, String compare, String value) {
        // The filter object is built as JSON text inside the redirect value, using the
        // attribute.compare.value template.
        service.onMessageReceived(message(name, "redirect", "{\"template\":\"url\",\"url\":\"https://example.com/" + name + "\","
                + "\"filter\":{\"template\":\"attribute.compare.value\",\"attribute\":\"" + attribute
                + "\",\"compare\":\"" + compare + "\",\"value\":\"" + value + "\"}}"));
    }

    @Test
    public void aOneShotPushIsShownOnce() {
        service.onMessageReceived(message("once", "one-shot", "true"));
        notifications().cancelAll();
        service.onMessageReceived(message("once", "one-shot", "true"));
        // The second delivery of the same named one-shot push, after the first was shown and
        // cancelled, adds nothing.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    /** Delivers a push with a notification block and the given name and data; returns the notification shown. */
    private Notification push(String name, String... data) {
        // Snapshots before delivery; removeAll then leaves only the notifications this message
        // added, and exactly one must be new.
        List<Notification> shown = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        service.onMessageReceived(message(name, data));
        List<Notification> added = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        added.removeAll(shown);
        assertEquals(1, added.size());
        return added.get(0);
    }

    private static RemoteMessage message(String name, String... data) {
        Bundle bundle = new Bundle();
        // The gcm.n keys form the notification block that RemoteMessage reads; the body embeds the
        // name so tests can tell notifications apart.
        bundle.putString("from", "/topics/broadcast%news");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Password Manager");
        bundle.putString("gcm.n.body", "Something for " + name);
        bundle.putString("name", name);
        // data must have an even length; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /** Taps the notification; returns the screen it opened, or null. */
    private Intent tap(Notification notification) {
        try {
            // A canceled PendingIntent becomes an assertion failure.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private NotificationManager notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails here, rather than with a NullPointerException inside shadowOf.
        assertNotNull(manager);
        return manager;
    }
}

/*
 * Robolectric test that checks how FCM topic subscriptions and the FCM token follow a signed-in
 * account through trial, expiry and sign-out. SignedInApp.startStandIns starts the servers once
 * for the class, each test begins with NewProcess.begin, and SignedInApp.reset runs afterwards.
 * Progress is seen only through the topic operation queue that the messaging library keeps in
 * shared preferences; topics() reads it and SignedInApp.idleUntil polls it.
 */
package com.pelsavio.directpass.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.testing.NewProcess;
import com.pelsavio.directpass.testing.SignedInApp;
import com.pelsavio.directpass.utils.DWMUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** FCM topics follow the account's licence; the FCM token is kept when it changes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class TopicsAndTokenTest {

    @BeforeClass
    public static void standIns() throws Exception {
        SignedInApp.startStandIns();
    }

    @Before
    public void newProcess() {
        NewProcess.begin();
    }

    @After
    public void signOut() {
        SignedInApp.reset();
    }

    @Test
    public void theLicenceTopicsFollowTheAccountAndANewTokenIsKept() throws Exception {
        SignedInApp app = SignedInApp.unlocked();
        Application context = RuntimeEnvironment.getApplication();
        // expired%false serves as the sign that the licence topics were queued; the other S!
        // entries are then checked together, with the full queue as the failure message.
        SignedInApp.idleUntil(() -> topics().contains("S!expired%false"), SignedInApp.TIMEOUT);
        assertTrue(topics().toString(), topics().containsAll(Arrays.asList(
                "S!storage%cloud_mode", "S!service-id%3061", "S!auto-renew%false", "S!vid%none")));

        // a new token is kept; a trial has no dark-web monitoring, so no push endpoint is registered for it
        FcmRemoteMessagingService service = Robolectric.buildService(FcmRemoteMessagingService.class).create().get();
        // Calls the token callback directly on a service built by Robolectric, the way the
        // messaging library calls it when the token changes.
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", FcmHelperFunc.getFcmToken());
        // An empty cached endpoint shows that no push endpoint was registered after the new token,
        // as expected for a trial account.
        assertEquals("", DWMUtils.getInstance(context).getCachedEndpointArn());

        // Moves the trial's end into the past, then reloads user data so the app sees the expiry
        // and queues expired%true.
        app.account().trialEndsIn(-1);
        new UserDataTask(context, true, EnvProperty.CI_SESSION).executeAsync();
        SignedInApp.idleUntil(() -> topics().contains("S!expired%true"), SignedInApp.TIMEOUT);

        // Sign-out queues a U! entry for every licence topic, including both expired values
        // subscribed earlier; it also leaves the account with no registered devices.
        FcmPushNotification.getInstance().signOutPasswordManager();
        SignedInApp.idleUntil(() -> topics().contains("U!vid%none"), SignedInApp.TIMEOUT);
        assertTrue(topics().toString(), topics().containsAll(Arrays.asList(
                "U!expired%true", "U!expired%false", "U!service-id%3061", "U!storage%cloud_mode")));
        assertTrue(app.account().devices().isEmpty());
    }

    /** The topic operations FCM keeps for its next sync, oldest first ("S!name%value" subscribes, "U!" unsubscribes). */
    private static List<String> topics() {
        // Read straight from the library's preferences file; an empty queue gives a one-element
        // list holding the empty string, because splitting an empty string returns it unchanged.
        String queue = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "");
        return Arrays.asList(queue.split(","));
    }
}

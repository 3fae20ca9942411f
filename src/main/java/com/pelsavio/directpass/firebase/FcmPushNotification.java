/*
 * Singleton that sets up cloud messaging and dispatches FcmEvent bus events. fcmInitialize()
 * fetches remote config, checks Play services, records launch and build info, registers on
 * EventBus, and then fetches the token, which subscribes topics once it is ready. onEvent() runs
 * on the main thread and, by event code, re-initializes, handles an incoming message, resubscribes
 * account topics after a data sync, or schedules an analytics property update. Incoming messages
 * go to FcmNotificationHelper, with alert messages routed separately from one-shot deduplication.
 * fcmTerminate() unregisters and clears the singleton, so the next getInstance() returns a fresh
 * object whose remote config stays null until fcmInitialize() runs again.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.Maybe;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.LoggerFactory;

public class FcmPushNotification {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmPushNotification.class), "[FCM][MsgHandler] ");

    /**
     * Null until fcmInitialize() assigns it, so remoteConfig() returns null before then.
     */
    private FcmRemoteConfig mRemteConfig;
    private FcmTopicHelper mTopicHelper = new FcmTopicHelper();
    private static FcmPushNotification theInstance;

    private FcmPushNotification() {
    }

    /**
     * Created on first call and reused until fcmTerminate() nulls the static reference.
     */
    public static FcmPushNotification getInstance() {
        if (theInstance == null) {
            theInstance = new FcmPushNotification();
        }
        return theInstance;
    }

    public void fcmInitialize() {
        Log.debug("fcmInitialize =>");

        Context context = TrendApplication.getContext();

        mRemteConfig = FcmRemoteConfig.getInstance();
        mRemteConfig.fetchRemoteValues();

        // An availability problem is only logged, and initialization continues either way.
        Maybe<String> availability = foundAvailibilityIssue(context);
        if (!availability.isNothing()) {
            Log.info("Cloud messaging might not be available: " + availability.getValue());
        }

        FcmHelperFunc.time.recordLaunchTimeStamp();
        Pair<String, String> appVers = FcmHelperFunc.checkIfAppUpdated();
        Log.debug("Previous app build (if any): " + appVers.first + "... current app build: " + appVers.second);

        // Registration comes before initFcm(), so later bus events reach onEvent() while the token
        // fetch is still pending.
        EventBus.getDefault().register(this);

        initFcm();
    }

    public void fcmTerminate() {
        // Clears the static reference and undoes the event registration made in fcmInitialize.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        theInstance = null;
    }

    public FcmRemoteConfig remoteConfig() {
        return mRemteConfig;
    }

    /**
     * Returns a Maybe holding the exception message when a problem is found, and an empty Maybe
     * when the services are available.
     */
    public Maybe<String> foundAvailibilityIssue(Context context) {
        try {
            verifyGooglePlayService(context);
        } catch (DeviceUnsupportedException | GooglePlayServicesNotInstalledException | UnknownErrorException | GooglePlayServicesOutDatedException e) {
            Log.debug(e.getMessage());
            return new Maybe<>(e.getMessage());
        }
        return new Maybe<>();
    }

    void verifyGooglePlayService(Context context) throws DeviceUnsupportedException, GooglePlayServicesOutDatedException, GooglePlayServicesNotInstalledException, UnknownErrorException {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(context);
        // Non-resolvable errors count as unsupported devices. Resolvable ones are split into
        // missing, outdated, or other, and the other case carries the raw result code in its
        // message.
        if (result != ConnectionResult.SUCCESS) {
            if (!availability.isUserResolvableError(result)) {
                throw new DeviceUnsupportedException("Your device does not support Google Play service");
            }

            if (result == ConnectionResult.SERVICE_MISSING) {
                throw new GooglePlayServicesNotInstalledException("Google Play service not installed");
            } else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                throw new GooglePlayServicesOutDatedException("Google Play service is out dated");
            } else {
                throw new UnknownErrorException("UNKNOWN_ERROR_CODE: " + Integer.valueOf(result).toString());
            }
        }
    }

    /**
     * Runs on the main thread, which is also why the Handler created below binds to the main
     * looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FcmEvent fcmEvent) {
        Log.debug("Receiving " + fcmEvent);

        if (fcmEvent == null) {
            return;
        }

        switch (fcmEvent.code()) {
            case 8449:
                initFcm();
                break;

            case 8450:
                if (fcmEvent.data().isNothing()) {
                    Log.error("FcmEvent.HandleRemoteMessage receives an empty event.");
                    return;
                }
                Log.debug("FcmEvent.HandleRemoteMessage receives a remote message.");
                FcmEvent.FcmMessage fcmMsg = (FcmEvent.FcmMessage) fcmEvent.data().getValue();

                // Alert messages (non-empty "alert_id") skip the one-shot check and the
                // "receive_notification" event, and go straight to the helper with the alert flag
                // set.
                if (isDwmAlertNotification(fcmMsg)) {
                    handleDwmAlertNotification(fcmMsg);
                    break;
                }

                // A one-shot message already shown once is dropped before any analytics event is
                // logged.
                if (hasRemoteMessageBeenProcessed(fcmMsg)) {
                    return;
                }

                Bundle extras = new Bundle();

                String name = FcmHelperFunc.getNotificationName(fcmMsg);
                if (!TextUtils.isEmpty(name)) {
                    extras.putString("notification_name", name);
                }
                extras.putString("notification_event", "receive_notification");
                // canShowNotification drives both the visibility label logged here and the
                // decision below to build a notification, so the two always agree.
                if (FcmHelperFunc.canShowNotification(fcmMsg)) {
                    extras.putString("notification_visibility", "visible");
                } else {
                    extras.putString("notification_visibility", "invisible");
                }

                Event.pushNotification(extras);

                if (FcmHelperFunc.canShowNotification(fcmMsg)) {
                    new FcmNotificationHelper(TrendApplication.getContext(), fcmMsg).exec();
                } else {
                    Log.info("No 'notification' block in this remote message.");
                }
                break;

            case 8451:
                Log.debug("Data synced =>");
                resubscribeAccountRelatedTopics();
                break;

            case 8453:
                // Only the "PasscardAttributes" payload triggers this, and the property update
                // runs 3 seconds later on the main looper.
                if(fcmEvent.data().hasValue() && fcmEvent.data().getValue().equals("PasscardAttributes")){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FcmAnalytics.setUserPropertyPasscardAttributes(TrendApplication.getContext());
                        }
                    }, 3000L);
                }
                break;

            default:
                // Hm... do nothing for the unspecified.
                break;
        }
    }

    /**
     * Subscribes every topic group, from broadcast through account-related, and then logs the
     * helper's state.
     */
    public void processTopicSubsription() {
        Log.debug("processTopicSubsription() =>");
        Context context = TrendApplication.getContext();

        mTopicHelper.subscribeBroadcastTopic();
        mTopicHelper.subscribePlatformTopic();
        mTopicHelper.subscribePackageNameTopic(context);
        mTopicHelper.subscribeSdkVersionTopic();
        mTopicHelper.subscribeLocaleTopic(context);
        mTopicHelper.subscribeTimeZoneTopic();
        mTopicHelper.subscribeAppVersionTopic(context);
        mTopicHelper.subscribeAccountRelatedTopics(context);

        mTopicHelper.printLog();
    }

    /**
     * After a data sync only the account topics are redone, because the other topics do not depend
     * on account data.
     */
    private void resubscribeAccountRelatedTopics() {
        Context context = TrendApplication.getContext();

        mTopicHelper.subscribeAccountRelatedTopics(context);

        mTopicHelper.printLog();
    }

    /**
     * Sign-out removes only the account topics; the broadcast, platform, locale and other topics
     * stay subscribed.
     */
    public void signOutPasswordManager() {

        mTopicHelper.unsubscribeAccountRelatedTopics();

        mTopicHelper.printLog();
    }

    private void initFcm() {
        Log.debug("Initialize Firebase cloud messaging.");
        fetchFcmTokenAndSubscribeTopics();
    }

    /**
     * Topics are subscribed only after a token arrives. On failure the reason is logged and
     * nothing here retries.
     */
    private void fetchFcmTokenAndSubscribeTopics() {
        FcmHelperFunc.fetchFcmToken(new FcmHelperFunc.OnTokenReadyListener() {
            @Override
            public void onTokenReady(String token) {
                Log.debug("You got the Firebase token: " + token);
                processTopicSubsription();
            }

            @Override
            public void onFailure(String reason) {
                Log.error(reason);
            }
        });
    }

    private void handleDwmAlertNotification(@NonNull FcmEvent.FcmMessage msg) {
        new FcmNotificationHelper(TrendApplication.getContext(), msg, true).exec();
    }

    private boolean isDwmAlertNotification(@NonNull FcmEvent.FcmMessage msg) {
        Map<String, String> payload = msg.getData();
        if (null != payload) {
            String alertId = payload.get("alert_id");
            return !TextUtils.isEmpty(alertId);
        } else {
            return false;
        }
    }

    private boolean hasRemoteMessageBeenProcessed(FcmEvent.FcmMessage msg) {
        return hasRemoteMessageBeenProcessed(msg.getRemoteMessage());
    }

    /**
     * Only one-shot messages that have a name are deduplicated. The first sighting writes
     * name=true to preferences and returns false so the message is shown, and later messages with
     * that name return true. The flag is written before display, so a display aborted later still
     * counts as shown.
     */
    private boolean hasRemoteMessageBeenProcessed(RemoteMessage msg) {
        if (!FcmHelperFunc.isOneShotNotification(msg)) {
            return false;
        }

        String name = FcmHelperFunc.getNotificationName(msg);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        boolean found = FcmHelperFunc.getPref().read(name, false);
        if (found) {
            Log.info("Push notification '" + name + "' has shown. Ignored.");
            return true;
        }

        FcmHelperFunc.getPref().write(name, true);
        return false;
    }

    /**
     * Static wrapper that forwards analytics bundles to FcmAnalytics.
     */
    public static class Event {
        public static void pushNotification(Bundle bundle) {
            FcmAnalytics.logPushNotificationEvent(bundle);
        }
    }
}

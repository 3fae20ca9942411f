/*
 * Resets, by reflection, a fixed list of static fields in the app and the libraries it uses, so
 * each test's Application starts from unset singletons. forget() empties a Map field in place and
 * sets any other field to null. A class or field that cannot be found fails the test with an
 * AssertionError, so the list must follow the names in the code it targets.
 */
package com.pelsavio.directpass.testing;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric runs all the tests of a JVM in one class loader, so the process-wide singletons of
 * the app, its event bus and Firebase's apps would outlive a test, bound to an Application that is gone. A test
 * that starts the Application itself (@LazyApplication(ON)) calls {@link #begin()} first, so the
 * Application finds them unset, as in a process the system has just started.
 */
public final class NewProcess {
    private NewProcess() {
    }

    public static void begin() {
        // FirebaseApp's own test hook drops every app registered so far.
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        forget("com.google.firebase.messaging.FirebaseMessaging", "store");
        forget("com.google.firebase.messaging.TopicsStore", "topicsStoreWeakReference");
        forget("org.greenrobot.eventbus.EventBus", "defaultInstance");
        forget("com.pelsavio.directpass.notification.LocalNotification", "theInstance");
        forget("com.pelsavio.directpass.survey.SurveyTask", "theInstance");
        forget("com.pelsavio.directpass.firebase.FcmPushNotification", "theInstance");
        forget("com.pelsavio.directpass.firebase.FcmRemoteConfig", "theInstance");
        forget("com.pelsavio.directpass.firebase.FcmHelperFunc", "mPref");
        forget("com.pelsavio.directpass.tracker.UBMTracker", "__instance");
        forget("com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager", "sInstances");
    }

    private static void forget(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            // A Map field is emptied rather than nulled, so the field keeps its map object.
            if (Map.class.isAssignableFrom(field.getType())) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

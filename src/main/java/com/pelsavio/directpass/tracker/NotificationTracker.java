package com.pelsavio.directpass.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * Records analytics events for one notification category. It also keeps the user's last action
 * ("see" or "tap") in a private preferences file named "actionTag." plus the category.
 */
public class NotificationTracker {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(NotificationTracker.class), "[GA]");
    private static final String key_Action = "action";
    private static final String val_TappingNotification = "tap";
    private static final String val_SeeingNotification = "see";

    private final String UserActionTag;
    private final Context context;
    private final String gaCategory;

    public NotificationTracker(Context context, String gaCategory) {
        this.context = context;
        this.gaCategory = gaCategory;
        // Each category gets its own preferences file, so tags from different categories never
        // overwrite each other.
        this.UserActionTag = "actionTag." + gaCategory;
    }

    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void clearActionTag() {
        SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, Context.MODE_PRIVATE).edit();
        // Removes every key in this category's file, not only "action".
        editor.clear();
        editor.apply();
    }

    private String getActionTag() {
        // Returns "" when no action has been tagged or after the tag is cleared.
        String actionTag = context.getSharedPreferences(UserActionTag, Context.MODE_PRIVATE).getString(key_Action, "");
        return actionTag;
    }

    private void tagSeeingAction() {
        SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, Context.MODE_PRIVATE).edit();
        editor.putString(key_Action, val_SeeingNotification);
        editor.apply();
    }

    private void tagTappingAction() {
        SharedPreferences.Editor editor = context.getSharedPreferences(UserActionTag, Context.MODE_PRIVATE).edit();
        editor.putString(key_Action, val_TappingNotification);
        editor.apply();
    }

    /**
     * call to check if the notification is able to show, tracking it as
     * shown or disabled
     *
     * @param label passing type of notification, like "Activation"
     * @return true if the user disabled notifications for our app
     */
    public boolean trackDisplayAction(String label) {
        // This starts as true, so the result is true only when notifications are disabled at the
        // app level.
        boolean isDisabled = true;
        // check & track disabled or enabled of NotificationManager
        if (areNotificationsEnabled()) {
            isDisabled = false;
            GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Show", label);
            Log.info(" " + gaCategory + " / " + "action_Show" + " / " + label);
            // Only an enabled show marks "see". A disabled attempt leaves the previous tag as it
            // was.
            tagSeeingAction(); // tag the seeing action here
        } else {
            GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Disabled", label);
            Log.info(" " + gaCategory + " / " + "action_Disabled" + " / " + label);
        }
        return isDisabled;
    }

    /**
     * call to track for suppressed action
     *
     * @param label passing type of notification, like "Activation"
     */
    public void trackSuppressedAction(String label) {
        GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Suppressed", label);
        Log.info(" " + gaCategory + " / " + "action_Suppressed" + " / " + label);
    }

    /**
     * call to track user dismiss action.
     *
     * @param label passing type of notification, like "Activation"
     */
    public void trackUserDismissAction(String label) {
        GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Dismiss", label);
        Log.info(" " + gaCategory + " / " + "action_Dismiss" + " / " + label);
    }

    /**
     * call to track user tap action
     *
     * @param label passing type of notification, like "Activation"
     */
    public void trackUserTapAction(String label) {
        GlobalTracker.getInstance(context).sendEvent(gaCategory, "action_Tap", label);
        Log.info(" " + gaCategory + " / " + "action_Tap" + " / " + label);

        // Tapping overwrites a "see" tag from the same category. apply() writes asynchronously, so
        // an immediate read in the same process still sees the new value.
        tagTappingAction(); // tag the tapping action here
    }
}

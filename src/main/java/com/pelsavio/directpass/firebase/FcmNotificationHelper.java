/*
 * Turns one incoming cloud message into a posted system notification and logs analytics events
 * around it. The constructor derives a notification id from the message. exec() first checks
 * whether notifications are enabled. It then gets a redirection object (an alert-specific one when
 * the alert flag is set, otherwise a general one), picks the title and body, and posts through the
 * compat builder below Android O or the channel-based builder from O onward. Both posting paths
 * attach tap and dismiss pending intents that broadcast to NotificationAlarmReceiver, so opening
 * and dismissing can be logged before the real action runs.
 */
package com.pelsavio.directpass.firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.notification.NotificationAlarmReceiver;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.LoggerFactory;

public class FcmNotificationHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmNotificationHelper.class), "[FCM][Notification] ");
    private static final String ActionName = "FcmPushNotification";
    private Context mContext;
    private FcmEvent.FcmMessage mFcmRemoteMessage;
    private RemoteMessage mRemoteMessage;
    /**
     * Starts at 500 because genNotificationId reads this value as the base before the constructor
     * overwrites it with the result.
     */
    private int MsgID = 500;

    /**
     * Selects which branch of exec() runs: the alert branch takes its text from the message's
     * notification block, the other branch uses the redirection's locale lookup.
     */
    boolean isDwmAlertMsg;

    /**
     * Package-private shortcut that always builds a non-alert helper.
     */
    FcmNotificationHelper(Context context, FcmEvent.FcmMessage remoteMsg) {
        this.mContext = context;
        this.mFcmRemoteMessage = remoteMsg;
        this.mRemoteMessage = remoteMsg.getRemoteMessage();
        this.isDwmAlertMsg = false;
        // Must run after mRemoteMessage is assigned, because genNotificationId reads the message
        // data and name.
        this.MsgID = genNotificationId(this.isDwmAlertMsg);
    }

    public FcmNotificationHelper(Context context, FcmEvent.FcmMessage remoteMsg, boolean isDwmAlertMsg) {
        this.mContext = context;
        this.mFcmRemoteMessage = remoteMsg;
        this.mRemoteMessage = remoteMsg.getRemoteMessage();
        this.isDwmAlertMsg = isDwmAlertMsg;
        this.MsgID = genNotificationId(this.isDwmAlertMsg);
    }

    public void exec() {
        // When notifications are off, only a "block_notification" analytics event is logged, and
        // nothing is built or posted.
        if (!isGoodTimingForShowingNotification()) {
            Log.info("The user disabled or hadn't granted the notification permission.");
            Bundle extras = new Bundle();
            extras.putString("categroy", "push_notification");
            String name = FcmHelperFunc.getNotificationName(mRemoteMessage);
            if (!TextUtils.isEmpty(name)) {
                extras.putString("notification_name", name);
            }
            extras.putString("notification_event", "block_notification");
            FcmPushNotification.Event.pushNotification(extras);
            return;
        }

        //For the Notification from DWM
        if (isDwmAlertMsg) {
            FcmMessageRedirection redirection = FcmMessageRedirection.generateDwmAlertRedirectionObj(mContext, mRemoteMessage);
            Intent actionIntent = redirection.generateActionIntent();
            // A null action intent means the redirection cannot act, so no notification is shown
            // that would lead nowhere on tap.
            if (actionIntent == null) {
                Log.error("Notifiation is not suitable to display. There might be an exception occured.");
                return;
            }

            // Without a notification block, both title and body fall back to the same fixed
            // product string.
            String title = mRemoteMessage.getNotification() != null ? mRemoteMessage.getNotification().getTitle() : "Password Manager";
            String msg = mRemoteMessage.getNotification() != null ? mRemoteMessage.getNotification().getBody() : "Password Manager";

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                showOldStyleNotification(title, msg, actionIntent);
            } else {
                showNewStyleNotification(title, msg, actionIntent);
            }

            // The alert branch ends here, so it never logs the "display_notification" event that
            // the general branch logs.
            return;
        }

        FcmMessageRedirection redirection = FcmMessageRedirection.generateRedirectionObj(mContext, mFcmRemoteMessage);
        // A null redirection means the message data named no usable redirection.
        if (null == redirection) {
            Log.info("No redirection specified. Abort notification creation.");
            return;
        }

        // Title and body keys are built from the system locale, and the redirection returns a
        // string for each key. Empty results fall back to the redirection's simple title and body
        // fields.
        String localStr = FcmHelperFunc.getSystemLocaleString(mContext);
        String titleKeyName = FcmHelperFunc.buildTitleKeyName(localStr);
        String bodyKeyName = FcmHelperFunc.buildBodyKeyName(localStr);

        String title = redirection.retrieveStrByLocaleOrKeyName(titleKeyName);
        String msg = redirection.retrieveStrByLocaleOrKeyName(bodyKeyName);

        if (TextUtils.isEmpty(title)) {
            title = redirection.mSimpleTitle;
        }

        if (TextUtils.isEmpty(msg)) {
            msg = redirection.mSimpleBody;
        }

        // The body is required but the title is optional: an empty title still posts, and the
        // old-style path then omits the title and the big-text style.
        if (TextUtils.isEmpty(msg)) {
            Log.info("Message body is empty. No notification.");
            return;
        }

        Intent intent = redirection.generateActionIntent();
        if (intent == null) {
            Log.error("Notifiation is not suitable to display. There might be an exception occured.");
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            showOldStyleNotification(title, msg, intent);
        } else {
            showNewStyleNotification(title, msg, intent);
        }

        // The display event is logged only after one of the show methods has posted the
        // notification.
        Bundle extras = new Bundle();
        extras.putString("categroy", "push_notification");
        String name = FcmHelperFunc.getNotificationName(mRemoteMessage);
        if (!TextUtils.isEmpty(name)) {
            extras.putString("notification_name", name);
        }
        extras.putString("notification_event", "display_notification");
        FcmPushNotification.Event.pushNotification(extras);
    }

    /**
     * Pre-O path: the compat builder is created without a channel id, which those platform
     * versions do not need.
     */
    private void showOldStyleNotification(String title, String body, Intent intent) {
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
        notificationStyle.bigText(body);
        if (!TextUtils.isEmpty(title)) {
            notificationStyle.setBigContentTitle(title);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_about_dp))
                .setSmallIcon(R.drawable.login_logo)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(wrapOnContentIntent(intent))
                .setDeleteIntent(createOnDismissIntent());

        // Without a title, no big-text style is set, so the notification shows only the collapsed
        // content text.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
            builder.setStyle(notificationStyle);
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        final Notification notification = builder.build();
        // In order to hide the notification icon.
        final int iconId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        // getIdentifier returns 0 when the framework has no "right_icon" view id, and in that case
        // hiding is skipped. Otherwise each of the three remote views that exists has the icon
        // hidden.
        if (iconId != 0) {
            if (notification.contentView != null) {
                notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
            }
            if (notification.headsUpContentView != null) {
                notification.headsUpContentView.setViewVisibility(iconId, View.INVISIBLE);
            }
            if (notification.bigContentView != null) {
                notification.bigContentView.setViewVisibility(iconId, View.INVISIBLE);
            }
        }

        // Posting with an id already in use replaces that notification. For example, two non-alert
        // messages with the same name share abs(hashCode) and replace each other.
        notificationManager.notify(MsgID, notification);
    }

    /**
     * Registers the default channel on every call before posting, because from O onward a
     * notification needs an existing channel. The title is set even when it is empty.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void showNewStyleNotification(String title, String body, Intent intent) {
        // The app name resource is the channel's user-visible name, with a fixed fallback if it
        // resolves to empty.
        String name = mContext.getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(name)) {
            name = "Password Manager";
        }

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(EnvProperty.NotificationDefaultChannelID, name, NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(mContext, EnvProperty.NotificationDefaultChannelID)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_about_dp))
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(body))
                .setAutoCancel(true)
                .setContentIntent(wrapOnContentIntent(intent))
                .setDeleteIntent(createOnDismissIntent());

        Notification notification = builder.build();
        manager.notify(MsgID, notification);
    }

    /**
     * The tap does not launch the action intent directly. It broadcasts to
     * NotificationAlarmReceiver with "open_notification" extras, carrying the real intent under
     * "notification_intent". Request code MsgID with FLAG_UPDATE_CURRENT lets a repost with the
     * same id refresh these extras.
     */
    private PendingIntent wrapOnContentIntent(Intent intent) {
        Intent open = new Intent(mContext, NotificationAlarmReceiver.class);
        open.putExtra("categroy", "push_notification");

        String name = FcmHelperFunc.getNotificationName(mRemoteMessage);
        if (!TextUtils.isEmpty(name)) {
            open.putExtra("notification_name", name);
        }
        open.putExtra("notification_event", "open_notification");

        open.putExtra("notification_intent", intent);

        return PendingIntent.getBroadcast(mContext, MsgID, open, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Uses request code MsgID + 1 because this intent targets the same receiver as the tap intent.
     * Extras are ignored when Android matches pending intents, so equal request codes would make
     * both share one PendingIntent.
     */
    private PendingIntent createOnDismissIntent() {

        Intent intent = new Intent(mContext, NotificationAlarmReceiver.class);
        intent.putExtra("categroy", "push_notification");
        String name = FcmHelperFunc.getNotificationName(mRemoteMessage);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("notification_name", name);
        }
        intent.putExtra("notification_event", "dismiss_notification");

        return PendingIntent.getBroadcast(mContext, MsgID + 1, intent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private boolean isGoodTimingForShowingNotification() {
        boolean showNotification = FcmHelperFunc.notificationsEnabled();
        Log.info("isGoodTimingForShowingNotification: notification enabled = " + showNotification);
        return showNotification;
    }

    /**
     * Example: alert ids are 500 + hashCode of the data map's string form, which can wrap past int
     * range. A named non-alert message gets abs(name.hashCode()), and an unnamed one gets 500.
     */
    private int genNotificationId(boolean isDwmAlert) {
        if (isDwmAlert) {
            return MsgID + mRemoteMessage.getData().toString().hashCode();
        }

        String hashOn = FcmHelperFunc.getNotificationName(mRemoteMessage);
        if (TextUtils.isEmpty(hashOn)) {
            return MsgID;
        }

        return Math.abs(hashOn.hashCode());
    }
}

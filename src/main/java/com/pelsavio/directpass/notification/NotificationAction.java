/*
 * Shows one local notification when the app is not in the foreground and reports the outcome to
 * LocalNotification. exec either records a suppressed action or picks a builder by SDK level: the
 * framework builder with a channel on O and later, or NotificationCompat below O. Both paths post
 * under NotificationParam.MsgID, open param.cls on tap, and send a "directpass.notify.dismissed"
 * broadcast to NotificationAlarmReceiver when the user clears the notification. If param is null,
 * the first show replaces it with a default English message, and later calls reuse that default.
 */
package com.pelsavio.directpass.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.misc.Maybe;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;

import org.slf4j.LoggerFactory;

class NotificationAction extends FSMAction {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(NotificationAction.class));

    /**
     * Not final: both show methods swap a null value for the default message and keep it in this
     * field.
     */
    private NotificationParam param;

    NotificationAction(Context context, String name, NotificationParam param) {
        super(context, name);
        this.param = param;
    }

    /**
     * Builds the delete intent. NotificationAlarmReceiver turns it into NCEvent(8197, name), so
     * listeners learn which action's notification was cleared.
     */
    private PendingIntent createOnDismissedIntent() {
        Intent intent = new Intent(context, NotificationAlarmReceiver.class);
        intent.putExtra("type", "directpass.notify.dismissed");
        intent.putExtra("msg", this.getName());

        // Same value as NotificationParam.MsgID. FLAG_UPDATE_CURRENT makes the shared
        // PendingIntent carry this call's extras, so a dismissal reports the latest action name.
        int requestCode = 0x33AA;
        final int androidEncodedFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        return PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                FcmHelperFunc.getPortablePendingIntentFlags(androidEncodedFlag));
    }

    /**
     * Only reached from exec when SDK_INT is O (26) or higher, because NotificationChannel and the
     * channel-ID builder constructor need that level.
     */
    @TargetApi(26)
    private void showNewStyleNotification() {


        if (param == null) {
            String localizedAppTitle = "Password Manager";
            String localizedMsgBody = "Let Password Manager remember your passwords for you.";
            param = new NotificationParam(localizedAppTitle, localizedMsgBody, SplashPageActivity.class);
        }

        // The channel name comes from app_name and falls back to a fixed English name when that
        // resource is empty.
        String channelName = context.getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(channelName)) {
            channelName = "Password Manager";
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // This runs on every show. Android treats a repeat call with the same channel ID as an
        // update of the existing channel, not as a second channel.
        NotificationChannel defaultChannel = new NotificationChannel(EnvProperty.NotificationDefaultChannelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(defaultChannel);

        // Auto-cancel removes the notification when it is tapped. The delete intent fires only
        // when the user clears or swipes it away, so a tap does not count as a dismissal.
        Notification.Builder builder =
                new Notification.Builder(context, EnvProperty.NotificationDefaultChannelID)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_about_dp))
                    .setSmallIcon(R.drawable.login_logo)
                    .setContentTitle(param.title)
                    .setContentText(param.message)
                    .setStyle(new Notification.BigTextStyle().bigText(param.message))
                    .setAutoCancel(true)
                    .setDeleteIntent(createOnDismissedIntent());

        // Carries the same "msg" extra as the dismissal broadcast but with type "tapped", so the
        // opened activity can tell which action produced the notification.
        Intent tapIntent = new Intent(context, param.cls);
        tapIntent.putExtra("type", "directpass.notify.tapped");
        tapIntent.putExtra("msg", this.getName());

        int requestCode = 0;
        final int androidEncodedFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        // FLAG_UPDATE_CURRENT with the fixed request code 0 rewrites the extras of any existing
        // PendingIntent for the same activity, so a tap always reports the latest action name.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context,
                        requestCode,
                        tapIntent,
                        FcmHelperFunc.getPortablePendingIntentFlags(androidEncodedFlag));
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        // Because the ID is fixed, a new notification replaces the one already shown instead of
        // stacking beside it.
        notificationManager.notify(
                NotificationParam.MsgID,
                notification);
    }

    /**
     * Pre-O path: it uses the compat builder without a channel ID, which those versions do not
     * need.
     */
    private void showOldStyleNotification() {


        if (param == null) {
            String localizedAppTitle = "Password Manager";
            String localizedMsgBody = "Let Password Manager remember your passwords for you.";
            param = new NotificationParam(localizedAppTitle, localizedMsgBody, SplashPageActivity.class);
        }

        // The big-text style repeats the title so the expanded view shows both title and full
        // message.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(param.message);
        style.setBigContentTitle(param.title);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_about_dp))
                .setSmallIcon(R.drawable.login_logo)
                .setContentTitle(param.title)
                .setContentText(param.message)
                .setStyle(style)
                .setAutoCancel(true)
                .setDeleteIntent(createOnDismissedIntent());

        Intent tapIntent = new Intent(context, param.cls);
        tapIntent.putExtra("type", "directpass.notify.tapped");
        tapIntent.putExtra("msg", this.getName());

        int requestCode = 0;
        final int androidEncodedFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context,
                        requestCode,
                        tapIntent,
                        FcmHelperFunc.getPortablePendingIntentFlags(androidEncodedFlag));

        builder.setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        Notification notification = builder.build();

        // Looks up the framework view id named "right_icon" at runtime; the lookup returns 0 if
        // the platform has no such view. Each RemoteViews the built notification carries then has
        // that view set to INVISIBLE.
        int idRightIcon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        if (idRightIcon != 0) {
            if (notification.contentView != null)
                notification.contentView.setViewVisibility(idRightIcon, View.INVISIBLE);
            if (notification.headsUpContentView != null)
                notification.headsUpContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
            if (notification.bigContentView != null)
                notification.bigContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
        }

        // Uses the same MsgID as the O+ path, so both paths replace each other's notification.
        notificationManager.notify(
                NotificationParam.MsgID,
                notification);
    }

    @Override
    public void exec() {
        // When the app is in the foreground nothing is shown. The action is still tracked as
        // suppressed and acknowledged, so the caller moves on either way.
        if (! isGoodTimingForNotification()) {
            Log.info("[T] It is NOT a good timing for showing notification (because Pwm is the foreground App).");
            LocalNotification.getInstance()
                    .trackSuppressedAction(this.getName())
                    .acknowledgeTheAction();
            return;
        }

        Log.info("[T] Setup a Notification with param : " + param);

        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.O) {
            showOldStyleNotification();
        }
        else {
            showNewStyleNotification();
        }

        // trackDisplayAction may return no value; the action is acknowledged only when a
        // LocalNotification comes back.
        Maybe<LocalNotification> trackResult =
                LocalNotification.getInstance()
                .trackDisplayAction(this.getName());

        if (trackResult.hasValue()) {
            trackResult.getValue().acknowledgeTheAction();
        }

    }

    /**
     * The foreground check is the only timing rule; time of day and other state play no part.
     */
    private boolean isGoodTimingForNotification() {
        return ! TrendApplication.isForegroundApp(context);
    }
}

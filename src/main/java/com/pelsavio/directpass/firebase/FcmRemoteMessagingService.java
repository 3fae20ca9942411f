/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each incoming message is logged, then
 * wrapped with its notification and data payloads into an FcmEvent.FcmMessage and posted on the
 * default EventBus, so the real handling happens in whichever subscriber listens for FcmEvent.
 * When a new registration token arrives, it is stored through FcmHelperFunc. If it differs from
 * the stored one while the MONITOR feature is shown, the cached endpoint ARN is cleared and a new
 * one is registered.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.utils.DWMUtils;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class FcmRemoteMessagingService  extends FirebaseMessagingService
{

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmRemoteMessagingService.class), "[FCM][MsgSvc] ");

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override   /* FirebaseMessagingService */
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.info("Received a notification from: " + remoteMessage.getFrom());

        // Only a non-empty data map is logged; messages sent with a notification payload alone
        // skip this.
        if (remoteMessage.getData().size() > 0) {
            Log.debug("Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // getNotification() returns null for data-only messages, hence the guard before
            // reading title and body.
            Log.debug("Notification attrs ==> " + remoteMessage.getNotification());
            Log.debug("Title:"+remoteMessage.getNotification().getTitle());
            Log.debug("Body:"+remoteMessage.getNotification().getBody());
        }

        Log.debug("DEBUG MSG end ------------------------------------------");

        // The notification handed to the event may be null for data-only messages, so subscribers
        // must check it before use.
        FcmEvent.FcmMessage message = new FcmEvent.FcmMessage(remoteMessage, remoteMessage.getNotification(), remoteMessage.getData());
        // Every message is posted, even one with empty data and no notification; the subscriber
        // decides what to do with it.
        EventBus.getDefault().post(new FcmEvent(8450, message));
    }


	@Override
	public void onNewToken(@NonNull String token) {
		super.onNewToken(token);

		// The old token must be read before setFcmToken overwrites it, or the comparison below
		// would always see equal values.
		String oldFcmToken = FcmHelperFunc.getFcmToken();
		Log.print_sensitive_data("Old FCM token: " + oldFcmToken);
		Log.print_sensitive_data("Receive new FCM token: " + token);
		FcmHelperFunc.setFcmToken(token);

		// TextUtils.equals treats two nulls as equal, and null against a real token as different,
		// so a first-ever token counts as a change.
		if (!TextUtils.equals(oldFcmToken, token)) {
			Context context = TrendApplication.getContext();
			if (DWMUtils.getInstance(context).getFeatureStatus(DWMUtils.Feature.MONITOR) == DWMUtils.FeatureStatus.SHOW) {
				Log.info("IMPORTANT: The FCM token has changed, so we need to update the AWS endpoint ARN for Alert Callback Notification.");
				Log.print_sensitive_data("Old endpoint Arn: "+ DWMUtils.getInstance(context).getCachedEndpointArn());
				Log.info("Clearing old endpoint Arn");
				// The cache is emptied before registerEndpointArn is called; keep this order.
				DWMUtils.getInstance(context).setCachedEndpointArn("");
				Log.info("Register a new endpoint Arn");
				// Here the service itself is passed as the context, while the checks above use the
				// application context.
				DWMUtils.getInstance(this).registerEndpointArn();
			}
		}
	}
}

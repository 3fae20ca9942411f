/*
 * Handles the broadcasts the app schedules or attaches to notifications, and dispatches on the
 * "type" extra. Push-notification intents are checked first and end the call. Otherwise it opens
 * the assistant confirm screen, notifies StructureParser, or posts an NCEvent to the default
 * EventBus. For the "going to expire" type it shows the notification carried inside the intent and
 * records the trigger day. The "directpass.notify.dismissed" case receives NotificationAction's
 * delete intent and forwards the action name in "msg". Types not matched by any case do nothing.
 */
package com.pelsavio.directpass.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.AppAssistantNotificationConfirmActivity;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.extension.fill.StructureParser;
import com.pelsavio.directpass.extension.helper.AppExtensionHelper;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.firebase.FcmPushNotification;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.LocalPreference;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

public class NotificationAlarmReceiver extends BroadcastReceiver {
	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(NotificationAlarmReceiver.class));

	@Override
	public void onReceive(Context context, Intent intent) {

		final String type = intent.getStringExtra("type");
		final String msg = intent.getStringExtra("msg");
		// requestCode defaults to -1 when absent and is used only in the debug log.
		final int requestCode = intent.getIntExtra("requestCode", -1);

		Log.debug("[PendingLock][T] Alarm data = (" + type + ", " + msg + "), with request code " + requestCode);

		// Push intents are recognised by their category extra rather than "type", so they must be
		// filtered before the switch.
		if (pushNotificationIntentReceiver(intent)) return;

		switch (type) {

			case "com.pelsavio.directpass.notification.dismiss.assistant":
				Log.debug("[PendingLock] onReceive(NCEvent.TYPE_DISSMISS_ASSISTANT): " + type);
				// The status bar is collapsed first, so the confirm activity is not hidden behind
				// the open notification shade.
				CommonUtils.closeSystemStatusBar(context);
				startConfirmDialog(context);
				return;
			case "com.pelsavio.directpass.notification.open.assistant":
				// The enable flag is set before onNotificationClicked runs, so the parser sees the
				// notification as the trigger.
				AppExtensionHelper.setEnableFromNotification(true);
				CommonUtils.closeSystemStatusBar(context);
				StructureParser.getInstance(context).onNotificationClicked();
				return;
			case "com.pelsavio.directpass.alarm.lockAppEvent":
				Log.debug("[PendingLock] onReceive(NCEvent.TYPE_LOCKAPP_EVENT): " + type);
				EventBus.getDefault().post(new NCEvent(8198));
				break;
			case "com.pelsavio.directpass.notification.local":
				// The debug toast appears only when Log.justPrintIt() is true and a message is
				// present. The log line and the event run in every case.
				if (Log.justPrintIt() && msg != null)
					Toast.makeText(context, "LOCAL notification: " + msg, Toast.LENGTH_LONG).show();

				Log.info("[T] LOCAL notification: " + msg);
				EventBus.getDefault().post(new NCEvent(8196));
				break;
			case "com.pelsavio.directpass.notification.going_to_expire":
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = null;

				// Both branches read the same parceled Notification. On O and later a notification
				// whose channel does not exist is dropped, so the default channel is created
				// first.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					notification = intent.getParcelableExtra("key_notification_obj");
				} else {
					String channelName = context.getResources().getString(R.string.app_name);
					if (TextUtils.isEmpty(channelName)) {
						channelName = "Password Manager";
					}

					NotificationChannel notificationChannel = new NotificationChannel(EnvProperty.NotificationDefaultChannelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
					notificationManager.createNotificationChannel(notificationChannel);
					notification = intent.getParcelableExtra("key_notification_obj");
				}

				// When the extra is missing, triggerDay is 0 and is reported as "expiring_today".
				// For example, 3 gives "going_to_expire" and -2 gives "expired"; the three tests
				// cover every int.
				int triggerDay = intent.getIntExtra("key_notification_going_to_expire_trigger_day", 0);
				// The latest trigger day is stored under "triggerDay" in the "expire_notification"
				// preferences, and each broadcast overwrites it.
				LocalPreference preference = new LocalPreference("expire_notification");
				preference.write("triggerDay", triggerDay);

				Bundle data = new Bundle();
				if (triggerDay > 0) {
					data.putString("origin", "going_to_expire");
				} else if (triggerDay == 0) {
					data.putString("origin", "expiring_today");
				} else if (triggerDay < 0) {
					data.putString("origin", "expired");
				}
				FcmAnalytics.logEvent("show_system_notification", data);

				// Hides the framework "right_icon" view the same way NotificationAction does, when
				// the platform has that view.
				int idRightIcon = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
				if (idRightIcon != 0) {
					if (notification.contentView != null)
						notification.contentView.setViewVisibility(idRightIcon, View.INVISIBLE);
					if (notification.headsUpContentView != null)
						notification.headsUpContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
					if (notification.bigContentView != null)
						notification.bigContentView.setViewVisibility(idRightIcon, View.INVISIBLE);
				}

				// ID 10000 differs from NotificationParam.MsgID, so an expiry notice never
				// replaces a NotificationAction notification, but a newer expiry notice replaces
				// the older one.
				notificationManager.notify(10000, notification);
				break;
			// "msg" holds the action name that NotificationAction.createOnDismissedIntent put in
			// the broadcast.
			case "directpass.notify.dismissed":
				if (Log.justPrintIt())
					Toast.makeText(context, "Notification is DISMISSED by the user!", Toast.LENGTH_LONG).show();
				EventBus.getDefault().post(new NCEvent(8197, msg));
				return;

		}
	}

	/**
	 * A receiver has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity
	 * from here.
	 */
	private void startConfirmDialog(Context c) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(c, AppAssistantNotificationConfirmActivity.class);
		c.startActivity(intent);
	}

	/**
	 * Returns true for any intent whose "categroy" extra equals "push_notification", ignoring
	 * case, even when it has no nested intent to launch. All other intents return false and fall
	 * through to the type switch.
	 */
	boolean pushNotificationIntentReceiver(Intent intent) {

		if (intent != null) {
			String category = intent.getStringExtra("categroy");
			if (!TextUtils.isEmpty(category) && category.equalsIgnoreCase("push_notification")) {
				Bundle bundle = intent.getExtras();
				Intent notificationIntent = (Intent) bundle.get("notification_intent");
				if (notificationIntent != null) {
					// The nested intent is taken out of the bundle before the bundle goes to
					// FcmPushNotification, so the analytics event gets only the remaining extras.
					bundle.remove("notification_intent");
					Context context = TrendApplication.getContext();
					// It starts from the application context, which is not an activity, so
					// NEW_TASK is added on top of the existing flags.
					int androidEncodedFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
					notificationIntent.addFlags(notificationIntent.getFlags() | androidEncodedFlag);
					// Clears every URI-grant flag, so launching the nested intent passes no URI
					// read or write permission to the started activity.
					notificationIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
							| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
					// The intent is launched only if it resolves to an activity in this app's own
					// package. The component is then pinned to that resolved activity so no other
					// activity can be chosen at start.
					ComponentName target = notificationIntent.resolveActivity(context.getPackageManager());
					if (target != null && context.getPackageName().equals(target.getPackageName())) {
						notificationIntent.setComponent(target);
						try {
							context.startActivity(notificationIntent);
						} catch (ActivityNotFoundException exception) {
							Log.error(exception.toString());
						}
					} else {
						Log.error("Notification intent does not resolve to an activity of this app: " + target);
					}
				}

				// The push event is logged whether or not a nested intent was found or launched.
				FcmPushNotification.Event.pushNotification(bundle);

				return true;
			}
		}

		return false;
	}
}

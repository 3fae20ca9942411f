/*
 * Handles a plain FCM notification that carries only a title and a body. Its action intent reopens
 * the app at SplashPageActivity in a fresh task with an empty extras bundle. redirect() navigates
 * nowhere and only logs when mShowNotification is set. Both return early when canGoFurther() is
 * false.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

class FcmSimpleMessageRedirection extends FcmMessageRedirection {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmSimpleMessageRedirection.class), "[FCM][Simple] ");

	private String mTitle;
	private String mBody;

	public FcmSimpleMessageRedirection(Context ctx, FcmEvent.FcmMessage message) {
		super(ctx, message.getRemoteMessage() );

		// Title と Body 取得
		mTitle = message.getNotification().getTitle();
		// The notification is read without a null check, so this class must only be built for
		// messages that carry a notification payload.
		mBody = message.getNotification().getBody();
		Log.debug("Simple notification: "+mTitle+": "+ mBody);
	}

	public Intent generateActionIntent() {
		if( !canGoFurther()) {
			return null;
		}
		Context ctx = mContext;
		Bundle extras = null;
		// The bundle is always empty, so SplashPageActivity gets no redirect data from this path.
		extras = new Bundle();
		Intent intent = new Intent(ctx, SplashPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | // 新しいタスクで起動する
				Intent.FLAG_ACTIVITY_CLEAR_TASK );// 既存のタスクの Activity を削除する
		intent.putExtras(extras);

		return intent;
	}

	@Override
    public void redirect() {
    	if( ! canGoFurther()) {
    		return;
    	}

    	if( mShowNotification) {
			Log.debug("Somehow this Simple Notification is blocked.");
    	} else {
			// nothing to handle.
		}

    }
}

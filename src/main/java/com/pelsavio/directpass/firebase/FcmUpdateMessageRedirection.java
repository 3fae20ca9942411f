package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

class FcmUpdateMessageRedirection extends FcmMessageRedirection {

	private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmUpdateMessageRedirection.class), "[FCM][Update] ");

	public FcmUpdateMessageRedirection(Context ctx, RemoteMessage message) {
		super(ctx, message);
	}

	@Override
	protected boolean canGoFurther() {
		// Only the filter decides here; with no filter every message goes on.
		if( null == mFilter) { // mFilter が null の場合、そのフィルターが要なし
			return true;
		}
		return mFilter.canGoFurther();
	}

	public Intent generateActionIntent() {
		if( !canGoFurther()) {
			return null;
		}

		Intent itt = null;
		String pkg = mContext.getPackageName();
		// Called with the store package and true here, while redirect() passes the app package and
		// false; only its boolean result is used here.
		boolean found = FcmHelperFunc.openAppRating(mContext, "com.android.vending", true);

		if( found ) {
			itt = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		}
		else {
			itt = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
		}
		return itt;
	}

	@Override
    public void redirect() {
    	if( ! canGoFurther()) {
    		return;
    	}

    	FcmHelperFunc.openAppRating(mContext, mContext.getPackageName(), false);
    }
}

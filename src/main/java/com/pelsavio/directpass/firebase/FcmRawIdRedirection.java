/*
 * Redirection variant driven by the "id" field in the message data. The constructor validates that
 * id and any fields it needs, setting mValid. generateActionIntent() turns a valid id (plus url
 * when opening a browser) into a SplashPageActivity launch for the notification tap. redirect()
 * passes the same bundle to performNotificationAction unless a notification was shown. Title and
 * body come from the message's notification block rather than from locale keys.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.FcmEvent;
import com.pelsavio.directpass.misc.MyLogger;

import java.util.Map;

import org.slf4j.LoggerFactory;

class FcmRawIdRedirection extends FcmMessageRedirection {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmRawIdRedirection.class), "[FCM][RawId] ");

    private String id = "";
    private String url = "";

    public FcmRawIdRedirection( Context context, FcmEvent.FcmMessage fcmMsg) {
        super(context, fcmMsg.getRemoteMessage());
        // mValid starts true. If the data map is null the constructor returns here, leaving the
        // object valid with an empty id.
        mValid = true;

        Map<String, String> payload = fcmMsg.getData();
        if (null != payload) {
            id = payload.get("id");
        } else {
            return;
        }

        if (TextUtils.isEmpty(id)) {
            mValid = false;
            id = "";
            Log.error("METHOD_Id is empty.");
            return;
        }

        // "browser_open_url" is valid only with a non-empty url, and "app_purchase" validity comes
        // from canShowPurchaseNotification. Any other id stays valid with no extra fields.
        switch (id) {
            case "browser_open_url": {
                url = payload.get("url");
                if (TextUtils.isEmpty(url)) {
                    mValid = false;
                    Log.error("Url is empty.");
                    return;
                }
                Log.debug("Open " + url + " by the default browser.");
                break;
            }

            case "app_purchase": {
                mValid = FcmHelperFunc.canShowPurchaseNotification(context);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public Intent generateActionIntent() {
        if (!canGoFurther() || !mValid) {
            return null;
        }

        Intent intent = new Intent(mContext, SplashPageActivity.class);

        // Assemble the payload for starting the SplashPageActivity.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        if (id.equals("browser_open_url")) {
            bundle.putString("url", url);
        }

        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // replaces any existing task with the splash page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public void redirect() {
        if (!canGoFurther()) {
            return;
        }

        // When a notification was shown, its tap intent performs the navigation, so doing it here
        // would repeat it.
        if (mShowNotification) {
            Log.debug("I think navigation was performed via notfication. Shouldn't do it again.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        if (id.equals("browser_open_url")) {
            bundle.putString("url", url);
        }
        FcmHelperFunc.performNotificationAction(mContext, bundle);
    }

    @Override
    String retrieveStrByLocaleOrKeyName(String keyName) {
        if (mRemoteMessage != null && mRemoteMessage.getNotification() != null) {
            if (keyName.contains("title")) {
                return mRemoteMessage.getNotification().getTitle();
            } else if (keyName.contains("body")) {
                return mRemoteMessage.getNotification().getBody();
            }
        }
        return "";
    }
}

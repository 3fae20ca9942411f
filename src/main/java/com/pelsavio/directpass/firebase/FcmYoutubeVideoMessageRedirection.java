/*
 * Resolves a YouTube video ID from an FCM message's "redirect" group, and builds an intent to play
 * that video in the YouTube app or hand its watch URL to the splash page. The constructor sets the
 * ID, or marks the message invalid when none is found. Later, generateActionIntent and redirect
 * both check canGoFurther before using the ID.
 */
package com.pelsavio.directpass.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

class FcmYoutubeVideoMessageRedirection extends FcmMessageRedirection {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(FcmYoutubeVideoMessageRedirection.class), "[FCM][Youtube.video] ");

    private String mVideoId;

    public  FcmYoutubeVideoMessageRedirection(Context context, RemoteMessage message) {
        super(context, message);

        // A direct "video-id" wins; the locale-keyed "video-id-group" is read only when it is
        // empty.
        mVideoId = getValueFromGroup(mFcmData, "redirect", "video-id");

        if (TextUtils.isEmpty(mVideoId)) {
            String videoIdGroup = getValueFromGroup(mFcmData, "redirect", "video-id-group");

            if (!TextUtils.isEmpty(videoIdGroup)) {

                // The display locale picks the key in the group, e.g. "ja-JP" reads "ja_jp". An
                // unlisted locale such as "fr-FR" hits default and leaves the ID empty, so the
                // en_us fallback below applies.
                switch (CommonUtils.getDispLocale(mContext)) {
                    case "zh-TW": // 中文 (台灣)
                        mVideoId = getValueFromGroup(videoIdGroup, null, "zh_tw");
                        break;

                    case "in-ID": // Bahasa Indonesia
                        mVideoId = getValueFromGroup(videoIdGroup, null, "in_id");
                        break;

                    case "en-US": // 英語 (アメリカ)
                        mVideoId = getValueFromGroup(videoIdGroup, null, "en_us");
                        break;

                    case "ja-JP": // 日本語 (日本)
                        mVideoId = getValueFromGroup(videoIdGroup, null, "ja_jp");
                        break;

                    default:
                        break;
                }

                if (TextUtils.isEmpty(mVideoId)) {
                    // Use default Youtube video.
                    mVideoId = getValueFromGroup(videoIdGroup, null, "en_us");
                }
            }
        }

        // Clearing mValid marks the message invalid, but the debug log below still runs with the
        // empty ID.
        if (TextUtils.isEmpty(mVideoId)) {
            mValid = false;
            Log.error("Video ID is empty.");
        }

        Log.debug("Open " + mVideoId + " by YouTube (or web view).");
    }

    @Override
    public Intent generateActionIntent() {
        Intent intent;

        if (!canGoFurther()) {
            intent = null;

        } else if (FcmHelperFunc.appWasInstalled(mContext, "com.google.android.youtube")) {
            // The vnd.youtube scheme targets the installed YouTube app directly.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + mVideoId));

        } else {
            // Without the app, the watch URL goes to SplashPageActivity as the "fcm_redirect_url"
            // extra, and the flags start it in a fresh, cleared task.
            intent = new Intent(mContext, SplashPageActivity.class);
            String youTubeLink = "http://www.youtube.com/watch?v=" + mVideoId;
            Bundle bundle = new Bundle();
            bundle.putString("fcm_redirect_url", youTubeLink);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
        }

        return intent;
    }

    @Override
    public void redirect() {
        if (!canGoFurther()) {
            return;
        }

        // A shown notification is treated as the path that already navigates, so direct playback
        // is skipped to avoid opening the video twice.
        if (mShowNotification) {
            Log.debug("I think navigation was performed via notfication. Shouldn't do it again.");

        } else {
            FcmHelperFunc.watchYoutubeVideo(mContext, mVideoId);
        }
    }
}

/*
 * Holds the icon, title, text and tap intent for one notification and builds it on request. It can
 * later repost that notification with a progress bar under the fixed update notification id.
 * build() must run before updateProgress(), because only build() creates the builder that the
 * progress call changes.
 */
package com.pelsavio.directpass.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.update.UpdateProductNotification;

public class NotificationUtils extends NotificationCompat {
    private String mTitle;
    private String mText;
    private int mDrawableId;
    private Context mContext;

    private PendingIntent mIntent;
    private NotificationManager mNmManager;
    /**
     * Created by build() and reused by updateProgress(); it stays null until build() has run.
     */
    private Builder mBuilder;

    public NotificationUtils(Context context, int iconDrawableId, String title, String content, PendingIntent pendingIntent) {
        super();

        mNmManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mContext = context;
        mDrawableId = iconDrawableId;
        mTitle = title;
        mText = content;
        mIntent = pendingIntent;
    }

    public Notification build() {
        mBuilder = new Builder(mContext)
            .setSmallIcon(mDrawableId)
            .setContentTitle(mTitle)
            .setContentText(mText)
            .setContentIntent(mIntent);
        return mBuilder.build();
    }

    public void updateProgress(
            int progress,
            int totalCount,
            boolean indeterminate) {

        // Each progress post first sets the started-service flag to true in the account status.
        AccountStatusHelper.setStartedService(mContext, true);
        mBuilder.setProgress(progress, totalCount, indeterminate);
        // Posting again under the same id replaces the shown notification rather than adding a new
        // one.
        mNmManager.notify(UpdateProductNotification.NOTIFICATION_ID_UPDATING, mBuilder.build());
    }
}

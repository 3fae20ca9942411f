/*
 * Builds and posts the system notifications for the product update flow, all through
 * NotificationManager and the NotificationUtils builder. In-progress status uses ID 281 and every
 * outcome uses ID 282, so each new result replaces the previous one. setNotification picks the
 * title, message, icon and tap action from an integer type, and stores the manager and the
 * in-progress builder in static fields that showNotification later reuses. showUpdateNotification
 * posts the new-product offer and, until colors are found, renders its layout offscreen so
 * recurseGroup can copy the system title and text colors and sizes into static fields.
 */
package com.pelsavio.directpass.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.utils.NotificationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateProductNotification {
    static final Logger Log = LoggerFactory.getLogger(UpdateProductNotification.class);

    /**
     * These stay null until recurseGroup finds matching text views, and showUpdateNotification
     * keeps retrying extraction while either one is null.
     */
    private static Integer notificationTitleColor = null;
    private static Integer notificationTextColor = null;
    /**
     * The sizes are in scaled pixels, since recurseGroup divides the measured pixel size by
     * scaledDensity. 15 and 11 remain in place when no match is found.
     */
    private static float notificationTitleSize = 15;
    private static float notificationTextSize = 11;
    public static Notification notification = null;
    /**
     * setNotification assigns nm on every call, and setNotification with type 0 assigns
     * mNotificationUtils. showNotification reads both and has no other source for them.
     */
    private static NotificationManager nm = null;
    public static NotificationUtils mNotificationUtils = null;
    private static Class<UpdateProductService> serviceClass = UpdateProductService.class;

    /**
     * Outcome notifications all share ID 282, so posting one replaces any earlier outcome. The
     * in-progress one (281) can show beside it.
     */
    public static int NOTIFICATION_ID_UPDATING = 281;
    public static int NOTIFICATION_ID_RESULT = 282;

    /**
     * Type 0 cancels the in-progress notification, and every other value cancels the outcome one.
     * The offer from showUpdateNotification uses a different ID and is not cancelled here.
     */
    public static void clearNotification(Context applicationContext,int type) {
        Log.debug("clearNotification,type = " + type);
        NotificationManager nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(type == 0){
            nm.cancel(NOTIFICATION_ID_UPDATING);
        }else{
            nm.cancel(NOTIFICATION_ID_RESULT);
        }
    }

    /**
     * Walks the view tree depth first and finds the title and message views by comparing each
     * TextView's text with the same string resources the offer uses. Nested groups are searched
     * the same way.
     */
    private static void recurseGroup(Context applicationContext, ViewGroup gp) {
        final int N = gp.getChildCount();
        for (int i = 0; i < N; ++i) {
            if (gp.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) gp.getChildAt(i);
                String str = text.getText().toString();
                if(applicationContext.getString(R.string.product_update_title).equals(str)){
                    notificationTitleColor = text.getTextColors().getDefaultColor();
                    notificationTitleSize = text.getTextSize();
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager manager = (WindowManager)applicationContext.getSystemService(Context.WINDOW_SERVICE);
                    manager.getDefaultDisplay().getMetrics(metrics);
                    // getTextSize is in pixels, so dividing turns it into scaled pixels. For
                    // example, 45 px at a scaledDensity of 3 stores 15.
                    notificationTitleSize = notificationTitleSize / metrics.scaledDensity;
                }else if(applicationContext.getString(R.string.product_update_msg).equals(str)) {
                    notificationTextColor = text.getTextColors().getDefaultColor();
                    notificationTextSize = text.getTextSize();
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager manager = (WindowManager)applicationContext.getSystemService(Context.WINDOW_SERVICE);
                    manager.getDefaultDisplay().getMetrics(metrics);
                    notificationTextSize = notificationTextSize / metrics.scaledDensity;
                }
            } else if (gp.getChildAt(i) instanceof ViewGroup) {
                recurseGroup(applicationContext, (ViewGroup) gp.getChildAt(i));
            }
        }
    }

    /**
     * Type 0 is the cancellable in-progress notice. Type 1 shows the update-result title with the
     * "use cancel" message, type 2 offers install, and type 3 says no update is needed. Types 4 to
     * 7 report a damaged file, low space, failure and a network problem. Any other value,
     * including negatives, falls to the failure message. All outcome types post under ID 282.
     */
    public static void setNotification(Context applicationContext, int type){
        Log.debug("Start setNotification, type: " + type);
        nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progressNotification = null;
        switch (type) {
            case 0:
                // Tapping sends this action as a broadcast. With FLAG_UPDATE_CURRENT, an existing
                // matching PendingIntent for request code 0 gets this intent's extras.
                Intent cancelIntent = new Intent("com.pelsavio.directpass.update.CANCEL_PRODUCT_UPDATING");
                PendingIntent closeIntent = PendingIntent.getBroadcast(
                        applicationContext,
                        0,
                        cancelIntent,
                        FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

                // The builder is kept in the static field so that showNotification can post the
                // same in-progress notice again without rebuilding it.
                mNotificationUtils = new NotificationUtils(applicationContext,
                        R.drawable.icon_notification,
                        applicationContext.getString(R.string.product_updating_title),
                        applicationContext.getString(R.string.product_updating_msg),
                        closeIntent);

                nm.notify(NOTIFICATION_ID_UPDATING, mNotificationUtils.build());
                break;
            case 1:
                // The tap action starts UpdateProductService again. Types 4 to 7 and the default
                // case build the same service intent with request code 0, so they resolve to a
                // matching PendingIntent.
                PendingIntent startAppIntent = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));

                progressNotification =
                    new NotificationUtils(applicationContext,
                            R.drawable.icon_notification,
                            applicationContext.getString(R.string.product_update_result_title),
                            applicationContext.getString(R.string.product_update_use_cancel),
                            startAppIntent).build();

                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 2:
                Intent startProductIntent = new Intent(applicationContext, InstallProductActivity.class);
                // InstallProductActivity receives the package location under the "apk_path" extra,
                // read from Utils.PATH at the moment this notification is built.
                startProductIntent.putExtra("apk_path", Utils.PATH);
                Log.debug("File path: " + Utils.PATH);
                PendingIntent pendingStartProductIntent =
                    PendingIntent.getActivity(
                            applicationContext,
                            0,
                            startProductIntent,
                            FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

                progressNotification =
                    new NotificationUtils(applicationContext,
                            R.drawable.icon_notification,
                            applicationContext.getString(R.string.product_update_product_install_title),
                            applicationContext.getString(R.string.product_update_product_install_msg),
                            pendingStartProductIntent).build();

                Log.debug("update successfully, click to install");
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 3:
                //no need to update
                PendingIntent temp = PendingIntent.getActivity(
                        applicationContext,
                        0,
                        new Intent(),
                        FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_no_update_needed),
                                temp).build();

                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 4:
                //update file damaged
                PendingIntent updateAgain1 = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));

                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_file_damaged),
                                updateAgain1).build();
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 5:
                //limited space
                PendingIntent updateAgain2 = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));
                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_limited_space),
                                updateAgain2).build();
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 6:
                //failed
                PendingIntent updateAgain3 = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));
                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_failed),
                                updateAgain3).build();
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            case 7:
                //network problem,please try again
                PendingIntent updateAgain4 = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));
                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_network_problem),
                                updateAgain4).build();
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
            default:
                // This duplicates case 6, so an unknown type is shown as a general failure.
                PendingIntent updateAgain5 = PendingIntent.getService(
                        applicationContext,
                        0,
                        new Intent(applicationContext, UpdateProductService.class),
                        FcmHelperFunc.getPortablePendingIntentFlags(-0));
                progressNotification =
                        new NotificationUtils(applicationContext,
                                R.drawable.ico_notification_list_update,
                                applicationContext.getString(R.string.product_update_result_title),
                                applicationContext.getString(R.string.product_update_failed),
                                updateAgain5).build();
                nm.notify(NOTIFICATION_ID_RESULT, progressNotification);
                break;
        }
    }

    /**
     * setNotification(type 0) must already have run, because nm and mNotificationUtils come only
     * from there. Otherwise this throws a NullPointerException.
     */
    public static void showNotification(Context applicationContext){
        Log.debug("");
        // The flag is set before posting, so the helper records the service as started even if
        // notify then fails.
        AccountStatusHelper.setStartedService(applicationContext,true);
        nm.notify(NOTIFICATION_ID_UPDATING, mNotificationUtils.build());
    }

    /**
     * The new-product offer is posted before the colors are extracted, so the user sees it even
     * when extraction fails. Tapping it starts the update service.
     */
    public static void showUpdateNotification(Context applicationContext){
        PendingIntent startAppIntent = PendingIntent.getService(
                applicationContext,
                0,
                new Intent(applicationContext, serviceClass),
                FcmHelperFunc.getPortablePendingIntentFlags(-0));

        String notificationTitle = applicationContext.getString(R.string.product_update_title);
        String notificationMsg = applicationContext.getString(R.string.product_update_msg);
        Notification notification = new NotificationUtils(applicationContext,
                R.drawable.icon_notification, notificationTitle, notificationMsg, startAppIntent).build();

        NotificationManager nm = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The string resource ID doubles as the notification ID, so repeated calls replace one
        // offer notification.
        nm.notify(R.string.product_update_title, notification);

        Log.debug("Begin to show Update new product notification");
        // Only the first calls pay for offscreen inflation. Once both colors are set, this block
        // is skipped.
        if (notificationTitleColor == null || notificationTextColor == null) {
            try {
                LinearLayout localLinearLayout = new LinearLayout(applicationContext);
                // The notification's RemoteViews are applied into a throwaway LinearLayout to get
                // real views to inspect. Any exception, such as a null contentView, is logged and
                // leaves the colors null for the next call.
                ViewGroup localView = (ViewGroup) notification.contentView.apply(applicationContext, localLinearLayout);
                recurseGroup(applicationContext, localView);
            } catch (Exception e) {
                Log.debug("extractColors error");
                e.printStackTrace();
            }
        }
    }
}

/*
 * Schedules local expiry reminders as a JobService. Each run, at most once per 24 hours, decides
 * whether the local trial or cloud license is near its end and, if so, registers AlarmManager
 * broadcasts to NotificationAlarmReceiver that carry fully built Notification objects. Local mode
 * sets the alarms at once. Cloud licenses inside the check window first request fresh user data
 * through UserDataTask, and the run is completed in the EventBus handler, so the service must be
 * registered on EventBus before that request. When no reminder applies, the alarms for every
 * trigger day are cancelled.
 */
package com.pelsavio.directpass.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.RetrofitTask.UserDataTask;
import com.pelsavio.directpass.activity.SplashPageActivity;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.model.UserDataResponse;
import com.pelsavio.directpass.notification.NotificationAlarmReceiver;
import com.pelsavio.directpass.properties.EnvProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance handles one job run; mParams and mGoingToExpireNotification hold the state the
 * event handler needs to finish that run later.
 */
public class NotificationSchedulerService extends JobService {

    static final Logger Log = LoggerFactory.getLogger(NotificationSchedulerService.class);

    /**
     * Remaining-day threshold: only at 12 days or fewer does a run set alarms (local mode) or
     * fetch fresh user data (cloud mode); above it, the run cancels every alarm.
     */
    private static final int GOING_TO_EXPIRE_CHECK_DAYS = 12;
    private static final String ALARM_DATETIME_FORMAT = "E yyyy/MM/dd HH:mm:ss";

    /**
     * Days before expiry (positive), on expiry (0) or after it (negative) at which a reminder
     * fires. Each value also gives a request code, NOTIFICATION_GOING_TO_EXPIRE_ID plus the day,
     * so scheduling and cancelling must walk this same array.
     */
    public static final int[] GOING_TO_EXPIRE_TRIGGER_DAYS = {10, 7, 3, 1, 0, -1, -7, -30};

    /**
     * Base for per-day IDs: 10000 + 3 gives 10003 and 10000 + (-7) gives 9993, so all eight IDs
     * stay distinct.
     */
    public static final int NOTIFICATION_GOING_TO_EXPIRE_ID = 10000;
    /**
     * Extra set to true on the click intent of reminders for trigger day 0 or later.
     */
    public static final String KEY_NOTIFICATION_GOING_TO_EXPIRE_START_PURCHASE = "Notification_going_to_expire_start_purchase";

    /**
     * SharedPreferences file and key holding the wall-clock millis of the last run that arranged
     * reminders; isNeedToArrange reads it to throttle runs.
     */
    public static final String NOTIFICATION_GOING_TO_EXPIRE_PREF = "Notification_going_to_expire_pref";
    public static final String NOTIFICATION_GOING_TO_EXPIRE_LATEST_SCHEDULE_TIME = "Notification_going_to_expire_latest_schedule_time";

    /**
     * Created in arrangeGoingToExpireNotification before any early return, so onRetrofitHttpEvent
     * can use it when the user data result comes back.
     */
    private GoingToExpireNotification mGoingToExpireNotification;
    private static boolean NEED_RESCHEDULE = true;

    /**
     * Kept from onStartJob because jobFinished may be called later from the event handler, after
     * onStartJob has returned.
     */
    private JobParameters mParams;

    /**
     * Pairs a notification ID, the Calendar at which its alarm fires and the trigger day it was
     * made for; the ID doubles as the PendingIntent request code.
     */
    public static class NotificationTriggerCalendar {
        private int mNotificationID;
        private Calendar mCalendar;
        private int mTriggerDay;

        public NotificationTriggerCalendar(int notiticationID, Calendar triggerCalendar, int triggerDay) {
            mNotificationID = notiticationID;
            mCalendar = triggerCalendar;
            mTriggerDay = triggerDay;
        }

        public int getNotificationID() {
            return mNotificationID;
        }

        public Calendar getTriggerCalendar() {
            return mCalendar;
        }

        public int getTriggerDay() {
            return mTriggerDay;
        }
    }

    /**
     * Contract for a reminder kind: decide whether it applies, build its trigger times, build the
     * Notification for one trigger, and register the alarms. As a non-static inner class,
     * implementations use the service as their Context.
     */
    public abstract class ScheduleNotification {

        public abstract boolean isNeedArranged();

        public abstract Notification getNotification(NotificationTriggerCalendar cal);

        public abstract ArrayList<NotificationTriggerCalendar> createTriggerCalendar(boolean isTest);

        public abstract void configureNotificationByCalendar(boolean isTest);

    }

    /**
     * Expiry reminder for both local trial and cloud license. createTriggerCalendar must run
     * before getNotification, so that remainDays is set when the description is filled in.
     */
    public class GoingToExpireNotification extends ScheduleNotification {
        /**
         * Remaining days from the last createTriggerCalendar call, used to print the expiry date;
         * it stays 0 until that call finds a license with both remaining days and an expire date.
         */
        private int remainDays = 0;

        /**
         * Called after fresh user data arrives. It answers false with no license bean, for CESSP
         * or auto-renewing licenses, or when a helper throws. It answers true for local mode or
         * for a premium or expired cloud license. Local mode is tested before the cloud license
         * kinds, and a license matching none of these cases falls through to false.
         */
        @Override
        public boolean isNeedArranged() {
            UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(getApplicationContext());
            if (licenseInfoBean != null) {
                try {
                    AccountStatusHelper.getSubscriptionInfoBean(getApplicationContext());
                    boolean isAutoRenew = AccountStatusHelper.isAutoRenewAccount(getApplicationContext());

                    if (Boolean.valueOf(AccountStatusHelper.isCESSP(getApplicationContext())) || isAutoRenew) {
                        Log.info("The license is CESSP, don't need to arrange notification.");
                        return false;
                    }

                    if (isAutoRenew) {
                        Log.info("The license is still auto renew, don't need to arrange notification.");
                        return false;
                    }

                    if (AccountStatusHelper.isLocalMode(getApplicationContext())) {
                        Log.info("Local mode will expire, need arrange notification");
                        return true;
                    }
                    if (AccountStatusHelper.isLicensePremium(getApplicationContext()) ||
                            AccountStatusHelper.isLicenseExpired(getApplicationContext())) {
                        Log.info("The cloud license will expire, remain days:" + licenseInfoBean.getRemainDays() + ", need arrange notification");
                        return true;
                    }
                } catch (Exception e) {
                    Log.error("Can not arrange notification of going to expire, " + e.getMessage());
                    return false;
                }
            }
            Log.info("Don't need to arrange notification.");
            return false;
        }

        /**
         * Picks the description by platform level, local versus cloud mode, and whether the
         * trigger day is before, on or after expiry, then fills in the expiry date. On API levels
         * up to N only the no-title variants are used, matching getNotificationTitle, which
         * returns just the app name there.
         */
        private String getNotificationDesc(NotificationTriggerCalendar cal) {
            String desc;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (AccountStatusHelper.isLocalMode(getApplicationContext())) {

                    if (cal.getTriggerDay() > 0) {
                        desc = getString(R.string.notification_trial_going_to_expire_desc);
                    } else if (cal.getTriggerDay() == 0) {
                        desc = getString(R.string.notification_trial_expire_today_desc);
                    } else {
                        desc = getString(R.string.notification_trial_expired_desc);
                    }

                } else {

                    if (cal.getTriggerDay() > 0) {
                        desc = getString(R.string.notification_paid_going_to_expire_desc);
                    } else if (cal.getTriggerDay() == 0) {
                        desc = getString(R.string.notification_paid_expire_today_desc);
                    } else {
                        desc = getString(R.string.notification_paid_expired_desc);
                    }
                }
            } else {
                if (cal.getTriggerDay() > 0) {
                    desc = getString(R.string.notification_paid_going_to_expire_no_title_desc);
                } else if (cal.getTriggerDay() == 0) {
                    desc = getString(R.string.notification_paid_expire_today_no_title_desc);
                } else {
                    desc = getString(R.string.notification_paid_expired_no_title_desc);
                }
            }

            // The expiry date is today plus remainDays, in yyyy-MM-dd; with remainDays 5 the
            // placeholder becomes the date five days from now.
            if (!TextUtils.isEmpty(desc) && desc.contains("#Expire Date#")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar expireCal = Calendar.getInstance();
                expireCal.add(Calendar.DAY_OF_YEAR, remainDays);
                String expireDay = simpleDateFormat.format(expireCal.getTime());

                desc = desc.replace("#Expire Date#", expireDay);
            }

            return desc;

        }

        /**
         * Uses the same branching as getNotificationDesc. Above API level N the title depends on
         * mode and on whether the trigger day is before, on or after expiry; otherwise it is the
         * app name.
         */
        private String getNotificationTitle(NotificationTriggerCalendar cal) {
            // Above Android 7.0
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (AccountStatusHelper.isLocalMode(getApplicationContext())) {

                    if (cal.getTriggerDay() > 0) {
                        return getString(R.string.notification_trial_going_to_expire_title);
                    } else if (cal.getTriggerDay() == 0) {
                        return getString(R.string.notification_trial_expire_today_title);
                    } else {
                        return getString(R.string.notification_trial_expired_title);
                    }

                } else {

                    if (cal.getTriggerDay() > 0) {
                        return getString(R.string.notification_paid_going_to_expire_title);
                    } else if (cal.getTriggerDay() == 0) {
                        return getString(R.string.notification_paid_expire_today_title);
                    } else {
                        return getString(R.string.notification_paid_expired_title);
                    }
                }
            } else {
                return getString(R.string.app_name);
            }
        }

        /**
         * Builds the trigger list once, then registers an RTC_WAKEUP alarm for each entry. The
         * broadcast carries the ID, the prebuilt Notification, the trigger day and a type string
         * for NotificationAlarmReceiver. getNotification runs per entry after
         * createTriggerCalendar has returned, so remainDays is already current.
         */
        @Override
        public void configureNotificationByCalendar(boolean isTest) {
            for (NotificationTriggerCalendar cal : createTriggerCalendar(isTest)) {
                Intent notificationAlarmIntent = new Intent(NotificationSchedulerService.this, NotificationAlarmReceiver.class);
                notificationAlarmIntent.putExtra("notification_id", cal.getNotificationID());
                notificationAlarmIntent.putExtra("key_notification_obj", getNotification(cal));
                notificationAlarmIntent.putExtra("key_notification_going_to_expire_trigger_day", cal.getTriggerDay());
                notificationAlarmIntent.putExtra("type", "com.pelsavio.directpass.notification.going_to_expire");
                // The request code is the notification ID, so a later run yields a matching
                // PendingIntent for the same trigger day (updated by FLAG_UPDATE_CURRENT).
                // AlarmManager.set with a matching PendingIntent replaces the old alarm rather
                // than adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(NotificationSchedulerService.this, cal.getNotificationID(), notificationAlarmIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));


                long triggerTime = cal.getTriggerCalendar().getTimeInMillis();
                AlarmManager alarmManager = (AlarmManager) NotificationSchedulerService.this.getSystemService(Context.ALARM_SERVICE);

                // On current Android levels set is inexact, so the system may deliver the alarm
                // somewhat after 19:00.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        }

        /**
         * Returns an empty list without a license bean, or when remaining days or the expire date
         * is missing. Each trigger day still ahead becomes an alarm at 19:00:00, currentRemainDay
         * minus triggerDay days from today. Example: currentRemainDay 5 skips 10 and 7, then
         * yields offsets 2, 4, 5, 6, 12 and 35 days for trigger days 3, 1, 0, -1, -7 and -30, with
         * IDs 10003, 10001, 10000, 9999, 9993 and 9970.
         */
        @Override
        public ArrayList<NotificationTriggerCalendar> createTriggerCalendar(boolean isTest) {
            ArrayList<NotificationTriggerCalendar> arrayList = new ArrayList<>();

            UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(getApplicationContext());
            if (licenseInfoBean != null) {
                if (licenseInfoBean.getRemainDays() != null && licenseInfoBean.getExpireDate() != null) {
                    // In cloud mode this comes from the expire date; in local mode it is the
                    // trial's remaining days.
                    int currentRemainDay = getCurrentRemainDay();
                    int licenseDetailType = AccountStatusHelper.getSubscriptionInfoBean(getApplicationContext()).getLicense_detail_type();
                    for (int triggerDay : GOING_TO_EXPIRE_TRIGGER_DAYS) {
                        Calendar calendar = Calendar.getInstance();

                        Log.info("remain day: " + currentRemainDay + " , triggerDay:" + triggerDay);
                        // For licenseDetailType 1 or 3 in cloud mode, trigger days 10 through 0
                        // land in this empty branch, leaving only -1, -7 and -30 to schedule.
                        if (!AccountStatusHelper.isLocalMode(getApplicationContext()) &&
                                (licenseDetailType == 1 || licenseDetailType == 3)
                                && triggerDay >= 0) {
                            // Cloud licenses of detail type 1 or 3 only get the post-expiry notifications
                        } else if (currentRemainDay > triggerDay) {
                            // The strict greater-than keeps the offset at one day or more, so the
                            // 19:00 fire time always falls on a later day, even after 19:00 today.
                            // A trigger day equal to or above the remaining days is left out.
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.HOUR_OF_DAY, 19);

                            calendar.add(Calendar.DAY_OF_YEAR, currentRemainDay - triggerDay);
                            arrayList.add(new NotificationTriggerCalendar(NOTIFICATION_GOING_TO_EXPIRE_ID + triggerDay, calendar, triggerDay));

                        }
                    }
                    // Stored only after the loop; getNotificationDesc reads it when
                    // configureNotificationByCalendar builds each notification.
                    remainDays = currentRemainDay;
                }
            }

            return arrayList;
        }

        /**
         * Builds one Notification for a trigger. Tapping it opens SplashPageActivity with the
         * trigger day, plus the start-purchase flag for trigger days 0 or later. The content
         * PendingIntent uses the notification ID as request code, so each trigger day keeps its
         * own click intent.
         */
        @Override
        public Notification getNotification(NotificationTriggerCalendar cal) {
            String notiTitle = getNotificationTitle(cal);
            String notiDesc = getNotificationDesc(cal);

            Intent intent = new Intent(NotificationSchedulerService.this, SplashPageActivity.class);
            if (cal.getTriggerDay() >= 0)
                intent.putExtra(KEY_NOTIFICATION_GOING_TO_EXPIRE_START_PURCHASE, true);

            intent.putExtra("key_notification_going_to_expire_trigger_day", cal.getTriggerDay());


            // Below API 26 the compat builder is used without a channel; from API 26 the platform
            // builder is given the default channel ID from EnvProperty, as notifications there
            // must belong to a channel.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(notiDesc);

                NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setLargeIcon(BitmapFactory.decodeResource(
                                getApplicationContext().getResources(), R.drawable.logo_about_dp))
                        .setSmallIcon(R.drawable.login_logo)
                        .setContentText(notiDesc)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true);

                if (!TextUtils.isEmpty(notiTitle)) {
                    notiBuilder.setContentTitle(notiTitle);
                }

                // Notification Click
                notiBuilder.setContentIntent(PendingIntent.getActivity(NotificationSchedulerService.this, cal.getNotificationID(), intent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
                return notiBuilder.build();
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(notiDesc);

                Notification.Builder notiBuilder = new Notification.Builder(getApplicationContext(), EnvProperty.NotificationDefaultChannelID)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                getApplicationContext().getResources(), R.drawable.logo_about_dp))
                        .setSmallIcon(R.drawable.login_logo)
                        .setContentText(notiDesc)
                        .setStyle(new Notification.BigTextStyle().bigText(notiDesc))
                        .setAutoCancel(true);

                if (!TextUtils.isEmpty(notiTitle)) {
                    notiBuilder.setContentTitle(notiTitle);
                }

                // Notification Click
                notiBuilder.setContentIntent(PendingIntent.getActivity(NotificationSchedulerService.this, cal.getNotificationID(), intent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
                return notiBuilder.build();

            }

        }
    }


    /**
     * Starts from the local trial's remaining days. In cloud mode it replaces them with the
     * expiry's day-of-year minus today's day-of-year, plus 365 times the absolute year gap.
     * Example within one year: expiry day 120 and today day 100 give 20. A malformed date keeps
     * the trial value; any other exception, such as a null license bean or expire date, gives 30.
     */
    private int getCurrentRemainDay() {
        UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(getApplicationContext());
        int currentRemainDay = (int) AccountStatusHelper.getTrialRealRemainingDays();

        if (!AccountStatusHelper.isLocalMode(getApplicationContext())) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date expireDate = simpleDateFormat.parse(licenseInfoBean.getExpireDate());
                Calendar expireCal = Calendar.getInstance();
                expireCal.setTime(expireDate);
                expireCal.set(Calendar.HOUR_OF_DAY, 0);
                int expireYear = expireCal.get(Calendar.YEAR);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                currentRemainDay = (expireCal.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) + Math.abs((expireYear - currentYear)) * 365;
            } catch (ParseException e) {
                Log.error("The string format of license expire date is wrong.");
            } catch (Exception e) {
                Log.error("The expire date is null, message:" + e.getMessage());
                currentRemainDay = 30;
            }
        }
        return currentRemainDay;
    }

    /**
     * Starts the user data request with executeAsync and returns at once; on this path the run is
     * completed only by onRetrofitHttpEvent.
     */
    private void getCurrentUserData() {
        new UserDataTask(getApplicationContext(), true, AccountStatusHelper.getCISession(getApplicationContext()), true).executeAsync();
    }

    /**
     * True when the stored last run time is more than 24 hours from now in either direction. The
     * stored default of 0 makes the first run true, and a clock moved back by over a day also
     * forces a run.
     */
    private boolean isNeedToArrange(Context context) {
        if (Math.abs(getLatestScheduleTime(context) - System.currentTimeMillis()) > (1000 * 60 * 60 * 24))
            return true;
        return false;
    }

    private long getLatestScheduleTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                NOTIFICATION_GOING_TO_EXPIRE_PREF, Context.MODE_PRIVATE);
        long scheduleTime = sharedPref.getLong(
                NOTIFICATION_GOING_TO_EXPIRE_LATEST_SCHEDULE_TIME, 0);
        return scheduleTime;
    }

    /**
     * apply writes in the background, which is enough because the value is only read at a later
     * job start.
     */
    private void setLatestScheduleTime(Context context, long scheduleTime) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                NOTIFICATION_GOING_TO_EXPIRE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(NOTIFICATION_GOING_TO_EXPIRE_LATEST_SCHEDULE_TIME, scheduleTime);
        editor.apply();
    }

    private String getDatTimeString(java.util.Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(ALARM_DATETIME_FORMAT, Locale.US);
        return sdf.format(calendar.getTime());
    }


    /**
     * Routes one run. Without a master PIN table it finishes at once. In local mode at 12 days or
     * fewer it sets alarms and finishes. For a cloud, non-SSS license with remaining days and an
     * expire date at 12 days or fewer, it fetches user data and returns without finishing. Every
     * other case cancels all alarms and finishes, so a longer trial or license clears reminders
     * set earlier.
     */
    private void arrangeGoingToExpireNotification() {

        Log.info("Arrange going to expire notification...");

        // going to expire notification
        mGoingToExpireNotification = new GoingToExpireNotification();

        // No alarms are scheduled or cancelled without a master PIN, and this path finishes the
        // job directly.
        if (!Boolean.valueOf(!TextUtils.isEmpty(AccountStatusHelper.getMPtable(this)))) {
            Log.info("The master pin does not exist.");
            jobFinished(mParams, true);
            return;
        }

        if (AccountStatusHelper.isLocalMode(getApplicationContext())) {
            AccountStatusHelper.checkLocalModeTrialValidity(NotificationSchedulerService.this);
            long currentRemainDay = AccountStatusHelper.getTrialRealRemainingDays();
            // Local trials are scheduled here directly, without the user data round trip used for
            // cloud licenses.
            if (currentRemainDay <= GOING_TO_EXPIRE_CHECK_DAYS) {
                mGoingToExpireNotification.configureNotificationByCalendar(false);
                jobFinished(mParams, true);
                return;
            } else {
                Log.info("Don't need to arrange notification, remain days:" + currentRemainDay);
            }
        } else {
            // SSS licenses get no going to expire notification
            boolean isSssLicense = AccountStatusHelper.isSssLicense(NotificationSchedulerService.this);
            if (!isSssLicense) {
                UserDataResponse.DataBean.SettingsBean.UserLicenseBean.LicenseInfoBean licenseInfoBean = AccountStatusHelper.getLicenseInfoBean(getApplicationContext());
                if (licenseInfoBean != null && licenseInfoBean.getRemainDays() != null && licenseInfoBean.getExpireDate() != null) {
                    int currentRemainDay = getCurrentRemainDay();

                    if (currentRemainDay <= GOING_TO_EXPIRE_CHECK_DAYS) {
                        // Returns without jobFinished or cancelling; onRetrofitHttpEvent completes
                        // the run once the request reports back.
                        getCurrentUserData();
                        return;
                    } else {
                        Log.info("Don't need to get latest user data, remain days:" + currentRemainDay);
                    }
                } else {
                    if (licenseInfoBean != null) {
                        Log.info("Don't need to arrange notification, remain days:" + licenseInfoBean.getRemainDays() + " , expire date:" + licenseInfoBean.getExpireDate());
                    } else {
                        Log.info("Don't need to arrange notification");
                    }
                }
            }
        }

        CancelAllGoingToExpireNotification();

        jobFinished(mParams, true);

    }

    /**
     * Cancels by rebuilding each PendingIntent with the same request code and receiver. The extras
     * can be left out because PendingIntent matching ignores Intent extras. Every trigger day is
     * covered, including ones that were never scheduled.
     */
    private void CancelAllGoingToExpireNotification() {
        Log.info("Cancel all going to expire notification.");

        for (int day : GOING_TO_EXPIRE_TRIGGER_DAYS) {

            PendingIntent pendingIntent = PendingIntent.getBroadcast(NotificationSchedulerService.this, NOTIFICATION_GOING_TO_EXPIRE_ID + day, new Intent(NotificationSchedulerService.this, NotificationAlarmReceiver.class), FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            AlarmManager alarmManager = (AlarmManager) NotificationSchedulerService.this.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pendingIntent);

        }
    }

    /**
     * Unregisters from EventBus so a destroyed instance receives no further result events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.info("End schedule checking");
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread. Event 1152 schedules alarms only if isNeedArranged still holds with
     * the refreshed data. Event 1153 is logged as a failure: error code 94050003 rebuilds the
     * alarms with isTest true, and 94010001 cancels all of them. Both handled cases call
     * jobFinished; other event codes leave the job open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        Log.info(getClass().getSimpleName() + "/Http>> " + RetrofitHttpEvent.HandleMessages.name(event.what) + " desc: " + event.description);

        switch (event.what) {
            case 1152:
                if (mGoingToExpireNotification.isNeedArranged()) {
                    mGoingToExpireNotification.configureNotificationByCalendar(false);
                }
                jobFinished(mParams, true);
                break;
            case 1153:
                Log.error("Arrange GoingToExpireNotification fail, error code: " + event.errorCode + ", reason: " + event.description);
                if (event.errorCode == 94050003) {
                    mGoingToExpireNotification.configureNotificationByCalendar(true);
                } else {
                    if (event.errorCode == 94010001) {
                        CancelAllGoingToExpireNotification();
                    }
                }
                jobFinished(mParams, true);
                break;

        }
    }

    /**
     * Registers on EventBus before arranging, because the cloud path completes in
     * onRetrofitHttpEvent. The schedule time is saved right after arranging, even while the data
     * request is pending, so runs within the next 24 hours are skipped. Returning true tells the
     * system the work continues until jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.info("Notification schedule checking...");
        mParams = params;
        EventBus.getDefault().register(this);
        if (isNeedToArrange(NotificationSchedulerService.this)) {
            arrangeGoingToExpireNotification();
            setLatestScheduleTime(NotificationSchedulerService.this, System.currentTimeMillis());

        } else {
            Log.info("Skip going to expire schedule");
            // Each jobFinished here passes needsReschedule true, asking JobScheduler to run the
            // job again under its backoff policy.
            jobFinished(mParams, true);
        }
        return true;
    }

    /**
     * Returning false tells the system not to reschedule because of this stop; the instance also
     * stops listening for result events.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.info("End schedule checking");
        jobFinished(mParams, true);
        EventBus.getDefault().unregister(this);
        return false;
    }


}

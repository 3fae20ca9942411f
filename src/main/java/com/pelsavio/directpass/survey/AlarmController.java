/*
 * Schedules a survey reminder alarm and persists its state across process restarts. The current
 * phase code and the next trigger time, stored as text, live in one private SharedPreferences
 * file. setupAlarm reuses a stored trigger time or computes one from the phase, a remote-config
 * day delay and a weekday or weekend hour, then configureAlarmByCalendar arms an RTC_WAKEUP
 * broadcast to SurveyAlarmReceiver. goForNextAction moves one phase down and reschedules,
 * restoreAlarm either re-arms from stored state or stops, and stopAlarm cancels the alarm and pins
 * the phase at 0.
 */
package com.pelsavio.directpass.survey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.firebase.FcmRemoteConfig;
import com.pelsavio.directpass.misc.Maybe;
import com.pelsavio.directpass.misc.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.LoggerFactory;

class AlarmController {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(AlarmController.class), "[Survey] ");

    /**
     * Phase codes count down: an empty store starts at firstTimeAlarm (4), each goForNextAction
     * subtracts one, and 0 means no more alarms; phases 2 and 1 have no delay rule, so
     * calcTriggerDayTime schedules nothing for them.
     */
    private static final int stopAlarm = 0;
    private static final int thirdTimeAlarm = 2;
    private static final int secondTimeAlarm = 3;
    private static final int firstTimeAlarm = 4;

    private static final String PrefFileName = "SurveyController.Pref";
    private static final String key_phaseCode = "phaseCode";
    private static final String key_triggerDateTime = "triggerDateTime"; // String

    /**
     * Used with Locale.US both when storing and when parsing, so the text round-trips; it keeps
     * whole seconds, so milliseconds are lost on restore.
     */
    private static final String ALARM_DATETIME_FORMAT = "E yyyy/MM/dd HH:mm:ss";

    private final Context mContext;
    private SurveyTask mSurveyTask;

    AlarmController(Context context, SurveyTask task) {
        mContext = context;
        mSurveyTask = task;
    }

    void setupAlarm() {
        Log.info("setupAlarm");
        // A stored time takes priority over a fresh calculation, so calling setupAlarm twice
        // re-arms the same moment instead of pushing the alarm later.
        Maybe<Calendar> mayCalendar = restoreTriggerTime();
        if (mayCalendar.isNothing()) {
            Log.info("No alarm saved. Create.");
            mayCalendar = calcTriggerDayTime();
            if (mayCalendar.isNothing()) {
                Log.info("Reaches the final phase, do not setup the alarm.");
                return;
            }
        }

        configureAlarmByCalendar(mayCalendar.getValue());
    }

    void restoreAlarm() {
        Log.info("restoreAlarm");
        Maybe<Calendar> mayCalendar = restoreTriggerTime();
        if (mayCalendar.isNothing()) {
            Log.info("No alarm saved. Now just skip.");
            return;
        }

        boolean atLeastOnceSurveyed = false;
        final int phaseCode = readPhaseCode();

        // Phases 2 and 0 count as at least one survey seen; phases 4, 3 and 1 re-arm at the stored
        // time.
        if (phaseCode == thirdTimeAlarm || phaseCode == stopAlarm) {
            atLeastOnceSurveyed = true;
        }

        if (atLeastOnceSurveyed) {
            Log.info("[3.85 spec] The flow gets here means the user had seen at least one survey popup.\nSo just skip the following process");
            mSurveyTask.gotoNoPopupState();
            stopAlarm();
        } else {
            Log.info("The user hasn't seen survey popup.");
            // If the stored time has already passed, AlarmManager delivers the alarm right away.
            configureAlarmByCalendar(mayCalendar.getValue());
        }
    }

    void goForNextAction() {
        final int curPhaseCode = readPhaseCode();
        final int nextPhaseCode = getNextPhaseCode(curPhaseCode);
        // getNextPhaseCode clamps its result to 0..4, for example 4 becomes 3 and 0 stays 0, so
        // the write happens on every call.
        if (nextPhaseCode >= 0) {
            writePhaseCode(nextPhaseCode);
        }
        // Clearing must come first, otherwise setupAlarm would restore the old trigger time
        // instead of computing one for the new phase.
        clearTriggerTime();
        setupAlarm();
    }

    void stopAlarm() {
        // Null makes configureAlarmByCalendar cancel the pending broadcast without storing or
        // arming a new time.
        configureAlarmByCalendar(null);
        writePhaseCode(stopAlarm);
        clearTriggerTime();
    }

    private void backupTriggerTime(Calendar calendar) {
        String triggerDateTimeTxt = getDatTimeString(calendar);

        // apply() writes to disk asynchronously, but later reads in this process already see the
        // new value.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
        editor.putString(key_triggerDateTime, triggerDateTimeTxt);
        editor.apply();
    }

    private Maybe<Calendar> restoreTriggerTime() {
        final String dateTimeStr = getTriggerDateTimeStr();
        // An empty string, whether written by clearTriggerTime or returned as the default for a
        // missing key, means no alarm is pending.
        if (TextUtils.isEmpty(dateTimeStr)) {
            return new Maybe<>();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(ALARM_DATETIME_FORMAT, Locale.US);
        // Parsing uses the default time zone, the same one used for formatting, so the instant is
        // preserved as long as the zone has not changed.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(dateTimeStr));
        } catch (ParseException e) {
            Log.warn("Failed to restore trigger time, error: " + e.getMessage());
            return new Maybe<>();
        }
        Log.info("Restored trigger time is " + this.getDatTimeString(calendar));

        return new Maybe<>(calendar);
    }

    private void clearTriggerTime() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
        // Writes an empty string instead of removing the key; restoreTriggerTime treats both the
        // same.
        editor.putString(key_triggerDateTime, "");
        editor.apply();
    }

    private Maybe<Calendar> calcTriggerDayTime() {
        final Calendar nowCalendar = Calendar.getInstance();
        Log.info("Current date/time is " + getDatTimeString(nowCalendar));

        final int phaseCode = readPhaseCode();
        if (phaseCode == stopAlarm) {
            Log.info("stopAlarm - No need to setup an alarm!");
            return new Maybe<>();
        }

        // The delay is added in whole days to the current moment, and calcTriggerHour then
        // overwrites the time of day. Example: phase 4 with survey_first_delay_days 3 on a
        // Wednesday at 10:15 moves to Saturday, which becomes Saturday 15:00:00.
        switch (phaseCode) {
            case firstTimeAlarm:
                nowCalendar.add(Calendar.DAY_OF_YEAR, getFirstDelayDateTime());
                break;
            case secondTimeAlarm:
                nowCalendar.add(Calendar.DAY_OF_YEAR, getSecondDelayDateTime());
                break;
            // Phases 2 and 1 reach this branch and get no alarm.
            default:
                Log.warn("Incorrect phase code, " + phaseCode);
                return new Maybe<>();
        }

        calcTriggerHour(nowCalendar);
        return new Maybe<>(nowCalendar);
    }

    private String getDatTimeString(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ALARM_DATETIME_FORMAT, Locale.US);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Adjust the calendar to configure the trigger hour.
     *
     * @param calendar : The target calendar to adjust.
     */
    private void calcTriggerHour(Calendar calendar) {
        if (calendar == null) {
            return;
        }

        // Minutes and seconds are reset here so that only the weekday phase 3 case sets 30
        // minutes; milliseconds keep their current value.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The phase is read again rather than passed in; nothing writes it between here and
        // calcTriggerDayTime, so both see the same value.
        final int nowPhaseCode = readPhaseCode();
        int scheduleHour;
        String schedulePeriod;

        // The day is taken from the already shifted calendar, so it is the trigger day, not today.
        // Weekend: phase 3 at 17:00, phase 4 at 15:00. Weekday: phase 3 at 12:30, phase 4 at
        // 18:00. Any other phase gets 21:00.
        int curDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (curDay == Calendar.SATURDAY || curDay == Calendar.SUNDAY) {
            schedulePeriod = "Weekend";
            switch (nowPhaseCode) {
                case secondTimeAlarm:
                    scheduleHour = 17;
                    break;
                case firstTimeAlarm:
                    scheduleHour = 15;
                    break;
                default:
                    scheduleHour = 21;
                    break;
            }
        } else {
            schedulePeriod = "Weekday";
            switch (nowPhaseCode) {
                case secondTimeAlarm:
                    scheduleHour = 12;
                    calendar.set(Calendar.MINUTE, 30);
                    break;
                case 4:
                    scheduleHour = 18;
                    break;
                default:
                    scheduleHour = 21;
                    break;
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, scheduleHour);
        Log.info(schedulePeriod + "'s " + getPhaseStr(nowPhaseCode) + " notification for survey state `" + SurveyTask.getInstance().getCurState() + "` is on " + getDatTimeString(calendar));
    }

    private void configureAlarmByCalendar(Calendar calendar) {
        // The same component and request code 1 yield the same PendingIntent every time, because
        // extras are not part of intent matching; so cancel removes the earlier alarm, and
        // FLAG_UPDATE_CURRENT refreshes the msg extra.
        Intent intent = new Intent(mContext, SurveyAlarmReceiver.class);
        intent.putExtra("type", "SurveyAlarm");

        // The message is the phase name at arming time, for example FIRST for phase 4; phases 2
        // and 1 produce the unknown-code text.
        String phaseStr = getCurrentPhaseStr();
        intent.putExtra("msg", phaseStr);

        PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 1, intent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(broadcast);

        if (calendar != null) {
            // The time is stored before arming so that setupAlarm and restoreAlarm can later
            // re-arm the same moment.
            backupTriggerTime(calendar);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
            Log.info("This is for the " + phaseStr + " time notification.");
        }
    }

    private void writePhaseCode(int phaseCode) {
        Log.debug("Write Phase Code, " + phaseCode);
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key_phaseCode, phaseCode);
        editor.apply();
    }

    private int readPhaseCode() {
        SharedPreferences pref = mContext.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);

        // Falls back to the first-time alarm when no phase code is stored yet.
        final int firstLaunchPhaseCode = 4;
        final int outputRawPhaseCode = pref.getInt(key_phaseCode, firstLaunchPhaseCode);
        int phaseCode = outputRawPhaseCode;
        // Stored values outside 0..4, such as 7 or -1, come back as 4.
        phaseCode = validatePhaseCode(phaseCode);

        return phaseCode;
    }

    private String getCurrentPhaseStr() {
        return getPhaseStr(readPhaseCode());
    }

    private String getPhaseStr(int phaseCode) {
        switch (phaseCode) {
            case firstTimeAlarm:
                return "FIRST";
            case secondTimeAlarm:
                return "SECOND";
            case 0:
                return "STOP";
        }
        return "(unknown phase code, " + phaseCode + ")";
    }

    private int getNextPhaseCode(int curPhaseCode) {
        // Steps one phase down, 4 to 3 to 2 to 1 to 0, and holds at 0; the upper clamp only
        // matters for inputs above 5.
        int nextCode = curPhaseCode - 1;
        if (nextCode < 0) {
            nextCode = 0; // just a double insurance.
        } else if (nextCode > 4) {
            nextCode = 4;
        }

        return nextCode;
    }

    private int getLastPhaseCode(int phaseCode) {
        // Goes the opposite way from getNextPhaseCode; at 4 the sum 5 is out of range and maps
        // back to 4.
        return validatePhaseCode(phaseCode + 1);
    }

    private int validatePhaseCode(int phaseCode) {
        // Any out-of-range value restarts at the first phase rather than stopping.
        return (phaseCode > 4 || phaseCode < 0) ? 4 : phaseCode;
    }

    private String getTriggerDateTimeStr() {
        SharedPreferences pref = mContext.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
        return pref.getString(key_triggerDateTime, "");
    }

    private int getFirstDelayDateTime() {
        FcmRemoteConfig rc = FcmRemoteConfig.getInstance();
        // The remote value is cast to int, which truncates fractions, so 2.9 becomes 2; it is a
        // day count added to DAY_OF_YEAR.
        int firstDelayDateTime = (int) rc.getNumber("survey_first_delay_days");

        Log.debug("RemoteConfig survey_first_delay_days: " + firstDelayDateTime);
        return firstDelayDateTime;
    }

    private int getSecondDelayDateTime() {
        FcmRemoteConfig rc = FcmRemoteConfig.getInstance();
        // Truncated to whole days in the same way as the first delay.
        int secondDelayDateTime = (int) rc.getNumber("survey_second_delay_days");

        Log.debug("RemoteConfig survey_second_delay_days: " + secondDelayDateTime);
        return secondDelayDateTime;
    }
}

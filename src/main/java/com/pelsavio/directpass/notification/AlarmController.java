/*
 * Schedules a chain of local notification alarms that counts down through phase codes 4 to 0. The
 * phase code and the next trigger time are saved in a private preference file, so the schedule
 * survives restarts. setupAlarm reuses a saved trigger time if one exists. Otherwise it works one
 * out from the phase: a day offset first, then an hour that depends on weekday or weekend. It then
 * registers a single RTC_WAKEUP alarm aimed at NotificationAlarmReceiver. goForNextAction,
 * resetAlarm and stopAlarm change the phase and clear the saved time before rescheduling or
 * cancelling.
 */
package com.pelsavio.directpass.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelsavio.directpass.firebase.FcmHelperFunc;
import com.pelsavio.directpass.misc.Maybe;
import com.pelsavio.directpass.misc.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.LoggerFactory;

class AlarmController {

  private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(AlarmController.class));


  /**
   * E prints the short day name. Locale.US makes the text that backupTriggerTime writes parse back
   * in restoreTriggerTime, whatever the device locale is.
   */
  private static final String ALARM_DATETIME_FORMAT = "E yyyy/MM/dd HH:mm:ss"; // a day in a week

  /**
   * The phase code and the saved trigger time are the only two values persisted in this preference
   * file.
   */
  private static final String PrefFileName = "EFD230__NController.Pref";
  private static final String key_phaseCode = "phaseCode";
  private static final String key_triggerDateTime = "triggerDateTime";

  /* phase codes count down from the first alarm to the stop phase */
  private static final int firstTimeAlarm = 4;
  private static final int secondTimeAlarm = 3;
  private static final int thirdTimeAlarm = 2;
  private static final int noActionAlarm = 1;
  private static final int stopAlarm = 0;

  private final Context context;

  AlarmController(Context cxt) {
    this.context = cxt;
  }

  private void backupTriggerTime(Calendar aCalendar) {
    SharedPreferences.Editor helper = context.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
    String datetimeString = getDatTimeString(aCalendar);
    helper.putString(key_triggerDateTime, datetimeString);
    helper.apply();
  }

  private String getDatTimeString(Calendar aCalendar) {
    SimpleDateFormat sdf = new SimpleDateFormat(ALARM_DATETIME_FORMAT, Locale.US);
    return sdf.format(aCalendar.getTime());
  }

  private String getTriggerDateTimeStr() {
    SharedPreferences pref = context.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
    String dateTimeString = pref.getString(key_triggerDateTime, "");
    return dateTimeString;
  }

  private int readPhaseCode() {
    SharedPreferences pref = context.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
    // With nothing saved, the default is the first phase, so a fresh install starts at code 4.
    int code = pref.getInt(key_phaseCode, firstTimeAlarm);
    return validatePhaseCode(code);
  }


  private Maybe<Calendar> restoreTriggerTime() {
    String dateTimeString = getTriggerDateTimeStr();

    // clearTriggerTime stores an empty string, which lands here. That makes setupAlarm compute a
    // new time instead of restoring one.
    if (TextUtils.isEmpty(dateTimeString))
      return new Maybe<>();

    SimpleDateFormat sdf = new SimpleDateFormat(ALARM_DATETIME_FORMAT, Locale.US);
    Calendar calendar = Calendar.getInstance();
    try {
      // The restored time is not compared with the current time. A time that is already past still
      // goes to AlarmManager, which fires such an alarm at once.
      calendar.setTime(sdf.parse(dateTimeString));
    } catch (ParseException e) {
      Log.warn("[T] Failed to restore trigger time, error: " + e.getMessage());
      return new Maybe<>();
    }
    Log.info("[T] Restored trigger time is " + getDatTimeString(calendar));
    return new Maybe<>(calendar);
  }

  private void writePhaseCode(int code) {
    Log.debug("[T] Write Phase Code, " + code);
    SharedPreferences.Editor helper = context.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
    helper.putInt(key_phaseCode, code);
    helper.apply();
  }

  private void configureAlarmByCalendar(Calendar calendar) {
    Intent notifyIntent = new Intent(context, NotificationAlarmReceiver.class);
    notifyIntent.putExtra("type", "com.pelsavio.directpass.notification.local");
    notifyIntent.putExtra("msg", getCurrentPhaseStr());
    // Request code 1 and the same receiver class give the same PendingIntent identity on every
    // call. Extras are not part of that match, so the cancel below removes whatever alarm this
    // class set before.
    PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 1, notifyIntent, FcmHelperFunc.getPortablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // With a null calendar the method stops after this cancel, which is how stopAlarm clears the
    // schedule.
    am.cancel(mPendingIntent); // "stopAlarm" for any situations

    if (null != calendar) {
      // The time is saved before it is set, so a later setupAlarm restores this exact time instead
      // of recomputing it from a newer "now".
      backupTriggerTime(calendar);
      am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
      Log.info("[T] This is for the " + getCurrentPhaseStr() + " time notification.");
    }
  }

  private void clearTriggerTime() {
    SharedPreferences.Editor helper = context.getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).edit();
    helper.putString(key_triggerDateTime, "");
    helper.apply();
  }

  private Maybe<Calendar> calcTriggerDayTime() {
    /* calendar pointing to the current time */
    Calendar calendar = Calendar.getInstance();
    Log.info("[T] The time is " + getDatTimeString(calendar));

    // Example: on Thursday at phase 3 the date moves 2 days to Saturday. calcTriggerHour then
    // picks the weekend hour for phase 3, giving Saturday 17:00:00.
    int codeOfNextPhase = readPhaseCode();
    switch (codeOfNextPhase) {
      case stopAlarm:
        Log.info("[T] stopAlarm - No need to setup an alarm!");
        return new Maybe<>();
      case noActionAlarm:
        // Phases 1 and 4 move 1 day ahead, phases 2 and 3 move 2 days. Code 0 returns nothing, so
        // no alarm is set.
        calendar.add(Calendar.DAY_OF_YEAR, 1); // tomorrow
        break;
      case thirdTimeAlarm:
        calendar.add(Calendar.DAY_OF_YEAR, 2); // the day after tomorrow
        break;
      case secondTimeAlarm:
        calendar.add(Calendar.DAY_OF_YEAR, 2); // the day after tomorrow
        break;
      case firstTimeAlarm:
        calendar.add(Calendar.DAY_OF_YEAR, 1); // tomorrow
        break;
      default:
        Log.warn("[T] Incorrect phase code, " + codeOfNextPhase);
        return new Maybe<>();
    }

    calcTriggerHour(calendar);
    return new Maybe<>(calendar);
  }

  private void calcTriggerHour(Calendar cal) {
    if (null == cal) return;

    // Only minutes and seconds are reset here. The hour comes from the phase tables below, and
    // only weekday phase 3 sets a non-zero minute (12:30).
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);

    String dayChoice;

    // This rereads the same phase code that calcTriggerDayTime used. The day is therefore already
    // shifted when the weekday/weekend choice is made, and that choice is based on the target day,
    // not on today.
    int type = readPhaseCode();
    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
    if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
      //  phase criteria for weekend = Saturday and Sunday
      dayChoice = "Weekend";

      switch (type) {
        case firstTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 15);
          break;

        case secondTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 17);
          break;

        case thirdTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 19);
          break;

        // Codes 1 and 0 both fall here and get 21:00. In practice only code 1 arrives, because
        // calcTriggerDayTime returns before this point for code 0.
        default:
          cal.set(Calendar.HOUR_OF_DAY, 21);
          break;
      }
    } else {
      //  phase criteria for weekday = Monday to Friday
      dayChoice = "Weekday";

      switch (type) {
        case firstTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 18);
          break;
        case secondTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 12);
          cal.set(Calendar.MINUTE, 30);
          break;
        case thirdTimeAlarm:
          cal.set(Calendar.HOUR_OF_DAY, 20);
          break;

        default:
          cal.set(Calendar.HOUR_OF_DAY, 21);
          break;
      }
    }
    Log.info("[T] " + dayChoice + "'s " + getPhaseStr(type) + " notification for State"
            + LocalNotification.getInstance().getCurrentState() + " is on " + getDatTimeString(cal));
  }

  /**
   * Valid codes run from 0 to 4. Any other stored value is treated as a restart at the first
   * phase.
   */
  private int validatePhaseCode(int code) {
    if (code > firstTimeAlarm || code < stopAlarm)
      return firstTimeAlarm;
    else
      return code;
  }

  /**
   * Example: code 2 gives 3 ("SECOND"). Code 4 gives 5, which is out of range, so it becomes 4 and
   * reads "FIRST".
   */
  private int getLastPhaseCode(int code) {
    return validatePhaseCode(code + 1);
  }

  private int getNextPhaseCode(int code) {
    // The result is clamped to 0..4. At code 0 the phase stays at 0 ("STOP").
    int result = code - 1;

    if (result < stopAlarm) result = stopAlarm;
    if (result > firstTimeAlarm) result = firstTimeAlarm;

    return result;
  }

  private String getPhaseStr(int code) {
    switch (code) {
      case firstTimeAlarm:
        return "FIRST";
      case secondTimeAlarm:
        return "SECOND";
      case thirdTimeAlarm:
        return "THIRD";
      case noActionAlarm:
        return "NO ACTION";
      case stopAlarm:
        return "STOP";
      default:
        return "(unknown phase code, " + code + ")";
    }
  }

  private String getCurrentPhaseStr() {
    return getPhaseStr(readPhaseCode());
  }

  String getLastPhaseStr() {
    return getPhaseStr(getLastPhaseCode(readPhaseCode()));
  }

  boolean isStopPhase() {
    return readPhaseCode() == stopAlarm;
  }

  boolean isSurveyPhase() {
    return readPhaseCode() == noActionAlarm;
  }

  /**
   * Example: at code 2 this writes 1, so the next alarm is the "NO ACTION" one for tomorrow. At
   * code 0 it writes 0 again and setupAlarm schedules nothing.
   */
  void goForNextAction() {
    int next = getNextPhaseCode(readPhaseCode());
    if (next >= stopAlarm)
      writePhaseCode(next);
    // Without clearing, setupAlarm would restore the old trigger time and skip computing the time
    // for the new phase.
    clearTriggerTime();
    setupAlarm();
  }

  void resetAlarm() {
    writePhaseCode(firstTimeAlarm);
    clearTriggerTime();
    setupAlarm();
  }

  /**
   * A saved time takes priority over a fresh calculation, so calling this repeatedly keeps the
   * same alarm time rather than pushing it later.
   */
  void setupAlarm() {
    Log.info("[T] Check if any scheduled alarm saved in `shared preference`.");
    Maybe<Calendar> maybe = restoreTriggerTime();
    if (maybe.isNothing()) {
      Log.info("[T] No alarm saved. Now just setup a new one.");
      maybe = calcTriggerDayTime();
      if (maybe.isNothing()) {
        Log.info("[T] Reaches the final phase, do not setup alarm.");
        return;// don't setup alarm
      }
    }
    Calendar calendar = maybe.getValue();
    configureAlarmByCalendar(calendar);
  }

  void stopAlarm() {
    // The cancel happens first, while the preferences still hold the old phase. The phase and time
    // are reset afterwards, so a later setupAlarm finds code 0 and sets nothing.
    configureAlarmByCalendar(null);
    writePhaseCode(stopAlarm);
    clearTriggerTime();
  }

}

package com.pelsavio.directpass.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.misc.MyLogger;

import org.greenrobot.eventbus.EventBus;

import org.slf4j.LoggerFactory;

/**
 * Receiver that, for any broadcast delivered to it, may show a toast when Log.justPrintIt() is
 * true, then posts NCEvent(8194) on the default EventBus for its subscribers. It reads nothing
 * from the intent, so it behaves the same for every action it is registered for.
 */
public class DateTimeChangedReceiver extends BroadcastReceiver {

  private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(DateTimeChangedReceiver.class));

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Log.justPrintIt())
      Toast.makeText(context, "Date or timezone was changed", Toast.LENGTH_LONG).show();

    Log.debug("[T] Date changed, post NCEvent.RestartSchedule");
    EventBus.getDefault().post(new NCEvent(8194));
  }
}

/*
 * Receives broadcasts and logs their action, keeping the context that delivered each one; the
 * three action strings are the intent actions this receiver is meant to tell apart. A private
 * helper prepares the native update library: it points the anti-malware JNI at the application,
 * then creates the working directories and unpacks bundled files from the APK, in that order.
 */
package com.pelsavio.directpass.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

  static final Logger Log = LoggerFactory.getLogger(AlarmBroadcastReceiver.class);

  public static final String CHECK_PRODUCT_UPDATE =
      "com.pelsavio.directpass.update.CHECK_PRODUCT_UPDATE";
  public static final String CANCEL_PRODUCT_UPDATING =
      "com.pelsavio.directpass.update.CANCEL_PRODUCT_UPDATING";
  public static final String TM_PRODUCT_DOWNLOADING =
      "com.pelsavio.directpass.update.TM_PRODUCT_DOWNLOADING";
  private Context mContext;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.debug("AlarmBroadcastReceiver onReceive, action = " + intent.getAction());
    // Overwritten on every broadcast, so it always holds the context of the most recent delivery.
    mContext = context;
  }

  private void initial(Context aContext) {
    TmmsAntiMalwareJni.setAppPath(aContext.getApplicationContext());
    TmmsAULibPrepare preparation = new TmmsAULibPrepare();
    // The cast throws ClassCastException if the given context is not a ContextWrapper.
    preparation.setPath(Utils.getAppDir(aContext.getApplicationContext()),
        ((ContextWrapper) aContext).getPackageCodePath());
    try {
      preparation.checkDirs();
      // Depends on checkDirs having created the Library directory, which is where the files are
      // written.
      preparation.installFiles();
    } catch (IOException e1) {
      // A setup failure is only printed, not rethrown, so the caller carries on with whatever
      // files were written.
      e1.printStackTrace();
    }
  }
}

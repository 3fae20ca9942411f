/*
 * Forwards the APK path from the apk_path extra to whichever app handles a VIEW intent with the
 * package-archive MIME type, then finishes at once so it leaves no screen behind.
 */
package com.pelsavio.directpass.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class InstallProductActivity extends Activity {
  private static final String LOG_TAG = InstallProductActivity.class.getSimpleName();
  public static final String mimeType_apk = "application/vnd.android.package-archive";
  public static final String APK_PATH = "apk_path";

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(LOG_TAG, "InstallProductActivity");
    Intent intentPkg = new Intent();
    String apkPath = getIntent().getStringExtra(APK_PATH);
    Intent installApp = new Intent(Intent.ACTION_VIEW);
    installApp.setDataAndType(Uri.parse("file://" + apkPath), mimeType_apk);
    Log.d(LOG_TAG, "File path: " + apkPath);
    // Starts the handler in its own task.
    installApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(installApp);
    finish();
  }
}

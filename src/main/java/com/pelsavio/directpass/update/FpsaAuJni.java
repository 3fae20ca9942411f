/*
 * Declares native entry points that check for, run and cancel pattern and product updates. It also
 * declares two static callbacks that record a result message, the new version and the total
 * pattern size in static fields. Those fields are shared by every caller and each callback
 * overwrites them, so they hold only the latest reported values.
 */
package com.pelsavio.directpass.update;

import android.util.Log;

public class FpsaAuJni {

  public static int resultVer;
  public static int patternSize;
  private static String errorMessage;
  private static final String LOG_TAG = FpsaAuJni.class.getSimpleName();

  /**
   * The proxy port is an int here, but the product variants below take it as a String.
   */
  public static native int getUpdateInfo(String source, int setting_source, String username,
      String password, int proxy_type, String proxyName, int proxyPort, String proxyUser,
      String proxyPass);

  public static native int update(String source, int setting_source, String username,
      String password, int proxy_type, String proxyName, int proxyPort, String proxyUser,
      String proxyPass, String prevVersion);

  public static native int cancelUpdate();

  public static native int getProductUpdateInfo(String source, int settingSource,
      String productName, String moduleName, int proxyType, String proxyName, String proxyPort,
      String proxyUser, String proxyPass, int timeLimit);

  /**
   * Takes the same arguments as getProductUpdateInfo plus the previous version string.
   */
  public static native int updateProduct(String source, int settingSource, String productName,
      String moduleName, int proxyType, String proxyName, String proxyPort, String proxyUser,
      String proxyPass, String prevVersion, int timeLimit);

  public static native int cancelProductUpdate();

  // Callback method
  public static void cb_tmmsGetUpdateMessage(String errorMessage, int newVersion) {
    Log.i(LOG_TAG,
        "[AU_JNI_CB] cb_tmmsGetUpdateMessage errorMessage = " + errorMessage
            + " result version = " + newVersion);
    // The parameter hides the static field, so the class-qualified name is needed; a bare name
    // would assign the parameter to itself.
    FpsaAuJni.errorMessage = errorMessage;
    resultVer = newVersion;
  }

  public static void cb_tmmsGetPatternTotalSize(int totalSize) {
    Log.i(LOG_TAG, "[AU_JNI_CB] cb_tmmsGetPatternTotalSize totalSize = " + totalSize);
    // Replaced rather than added to, so after several calls only the last total remains.
    patternSize = totalSize;
  }
}

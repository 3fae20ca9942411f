/*
 * Holds update-server settings and a user-set Wi-Fi proxy in static fields, and chooses the proxy
 * settings the update client uses. The AU getters prefer the Wi-Fi proxy when its host and port
 * are both non-empty and the active network is not mobile. Otherwise host and port fall back to
 * the system proxy, read from JVM properties on Wi-Fi or from the platform Proxy class on mobile,
 * while username and password fall back to null. Because every field is static, each setter
 * changes what all callers in the process see.
 */
package com.pelsavio.directpass.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.util.Properties;

import com.pelsavio.directpass.FeatureList;

public class ProxyInformation {
  private static final String LOG_TAG = ProxyInformation.class.getSimpleName();
  /**
   * Refilled by each system proxy or port lookup, so these only keep the result of the most recent
   * call.
   */
  private static ConnectivityManager connectivity = null;
  private static NetworkInfo wifiInfo = null;
  private static NetworkInfo mobileInfo = null;

  public static boolean entRegStat;
  public static String mainServerAddress;
  public static String lastVersion;
  public static String altServerAddress;
  public static String auAddress;

  /**
   * Compared with equals, so an empty string counts the same as null in the proxy checks.
   */
  private static String EMPTY_STR = "";

  private static String wifiProxyHost = null;
  private static String wifiProxyPort = null;
  private static String wifiProxyUsername = null;
  private static String wifiProxyPassword = null;

  public static String getAuAddress(Context context) {
    // Reloaded from the feature configuration on every call, which replaces any value stored by
    // setAuAddress.
    auAddress = FeatureList.getAUAddrByConfig(context);
    Log.d(LOG_TAG, "getAuAddress = " + auAddress);
    return auAddress;
  }

  public static String getAuProxyHost(Context context) {
    if (wifiProxyHost != null && wifiProxyPort != null && !wifiProxyHost.equals(EMPTY_STR)
        && !wifiProxyPort.equals(EMPTY_STR) && !isMobileNetworkConnected(context))
      return wifiProxyHost;
    else
      return getSystemProxy(context);
  }

  public static int getAuProxyPort(Context context) {
    if (wifiProxyHost != null && wifiProxyPort != null && !wifiProxyHost.equals(EMPTY_STR)
        && !wifiProxyPort.equals(EMPTY_STR) && !isMobileNetworkConnected(context))
      return Integer.valueOf(Integer.parseInt(wifiProxyPort));
    else
      return getSystemPort(context);
  }

  /**
   * Has no system fallback; it returns null unless the Wi-Fi proxy host and port are set, the
   * username is non-empty and the active network is not mobile.
   */
  public static String getAuProxyUsername(Context context) {
    if (wifiProxyHost != null && wifiProxyPort != null && !wifiProxyHost.equals(EMPTY_STR)
        && !wifiProxyPort.equals(EMPTY_STR)) {
      if (wifiProxyUsername != null && !wifiProxyUsername.equals(EMPTY_STR)
          && !isMobileNetworkConnected(context)) {
        return wifiProxyUsername;
      }
    }
    return null;
  }

  /**
   * Follows the same rule as getAuProxyUsername, applied to the password.
   */
  public static String getAuProxyPassword(Context context) {
    if (wifiProxyHost != null && wifiProxyPort != null && !wifiProxyHost.equals(EMPTY_STR)
        && !wifiProxyPort.equals(EMPTY_STR)) {
      if (wifiProxyPassword != null && !wifiProxyPassword.equals(EMPTY_STR)
          && !isMobileNetworkConnected(context)) {
        return wifiProxyPassword;
      }
    }
    return null;
  }

  /**
   * Wi-Fi is checked before mobile, so the JVM property wins when both report connected. The
   * method returns -1 when the context is null, neither network is connected, or the property is
   * absent or not numeric.
   */
  public static int getSystemPort(Context context) {
    if (context != null) {
      connectivity =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (wifiInfo != null && wifiInfo.isConnected()) {
        Properties prop = System.getProperties();
        String port = prop.getProperty("http.proxyPort", null);
        Log.d(LOG_TAG, "port=" + port);
        try {
          // A missing property passes null, which also throws NumberFormatException and lands in
          // the catch.
          return Integer.parseInt(port);
        } catch (Exception e) {
          return -1;
        }
      } else if (mobileInfo != null && mobileInfo.isConnected()) {
        // Proxy.getPort returns -1 when no proxy is set for the mobile network.
        return Proxy.getPort(context);
      }
    }
    return -1;
  }

  /**
   * Uses the same Wi-Fi-then-mobile order as getSystemPort, and returns null when the
   * http.proxyHost property is unset or no network is connected.
   */
  public static String getSystemProxy(Context context) {
    if (context != null) {
      connectivity =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      if (wifiInfo != null && wifiInfo.isConnected()) {
        Log.d(LOG_TAG, "TYPE_WIFI");
        Properties prop = System.getProperties();
        String proxy = prop.getProperty("http.proxyHost", null);
        Log.d(LOG_TAG, "proxy=" + proxy);
        return proxy;
      } else if (mobileInfo != null && mobileInfo.isConnected()) {
        Log.d(LOG_TAG, "TYPE_MOBILE");
        return Proxy.getHost(context);
      }
    }
    return null;
  }

  /**
   * Looks only at the active network, whereas the system lookups query Wi-Fi and mobile
   * separately.
   */
  public static boolean isMobileNetworkConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()
        && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      return true;
    }
    return false;
  }

  public static String getAltServerAddress() {
    return altServerAddress;
  }

  public static boolean getEntRegStat() {
    return entRegStat;
  }

  public static String getLastVersion() {
    return lastVersion;
  }

  public static String getMainServerAddress() {
    return mainServerAddress;
  }

  public static String getWifiProxyHost() {
    return wifiProxyHost;
  }

  public static String getWifiProxyPassword() {
    return wifiProxyPassword;
  }

  public static String getWifiProxyPort() {
    return wifiProxyPort;
  }

  public static String getWifiProxyUsername() {
    return wifiProxyUsername;
  }

  public static void setAltServerAddress(String altServerAddress) {
    ProxyInformation.altServerAddress = altServerAddress;
  }

  public static void setAuAddress(String auAddress) {
    ProxyInformation.auAddress = auAddress;
  }

  public static void setEntRegStat(boolean entRegStat) {
    ProxyInformation.entRegStat = entRegStat;
  }

  public static void setLastVersion(String lastVersion) {
    ProxyInformation.lastVersion = lastVersion;
  }

  public static void setMainServerAddress(String mainServerAddress) {
    ProxyInformation.mainServerAddress = mainServerAddress;
  }

  /**
   * The setters store values as given, with no checks; the port stays a string until
   * getAuProxyPort parses it.
   */
  public static void setWifiProxyHost(String wifiProxyHost) {
    ProxyInformation.wifiProxyHost = wifiProxyHost;
  }

  public static void setWifiProxyPassword(String wifiProxyPassword) {
    ProxyInformation.wifiProxyPassword = wifiProxyPassword;
  }

  public static void setWifiProxyPort(String wifiProxyPort) {
    ProxyInformation.wifiProxyPort = wifiProxyPort;
  }

  public static void setWifiProxyUsername(String wifiProxyUsername) {
    ProxyInformation.wifiProxyUsername = wifiProxyUsername;
  }
}

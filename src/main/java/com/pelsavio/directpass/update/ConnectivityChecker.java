/*
 * Reports whether the network that was active when the instance was built is connected, and
 * whether it is Wi-Fi.
 */
package com.pelsavio.directpass.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
  private ConnectivityManager connectivity = null;
  private NetworkInfo nif = null;

  public ConnectivityChecker(Context context) {
    connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Taken once here, so later network changes are not seen until a new instance is created.
    nif = connectivity.getActiveNetworkInfo();
  }

  public boolean checkConnectivity() {
    if (nif != null)
      return nif.isAvailable() && nif.isConnected();
    return false;
  }

  public boolean isWifiAvaliable() {
    if (nif != null)
      return nif.isAvailable() && nif.isConnected() && nif.getTypeName().equals("WIFI");
    return false;
  }
}

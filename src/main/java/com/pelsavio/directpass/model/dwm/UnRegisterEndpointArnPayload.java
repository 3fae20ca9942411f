/*
 * Holds only the device id for an endpoint unregistration request. objectFromData parses it from
 * JSON, matching the key DeviceID by its exact field name.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;

public class UnRegisterEndpointArnPayload {

  /**
   * DeviceID : device01
   */

  private String DeviceID;

  public static UnRegisterEndpointArnPayload objectFromData(String str) {

    return new Gson().fromJson(str, UnRegisterEndpointArnPayload.class);
  }

  public String getDeviceID() {
    return DeviceID;
  }

  public void setDeviceID(String DeviceID) {
    this.DeviceID = DeviceID;
  }
}

/*
 * Carries the device details for an endpoint registration request: device id, token, platform,
 * build, timezone and locale. It can be built from a JSON string with objectFromData.
 */
package com.pelsavio.directpass.model.dwm;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class RegisterEndpointArnPayload {

  /**
   * DeviceID : device01
   * Token : token01
   * Platform : android
   * Build : brand:xxx,model:XXX
   * Timezone : UTC+08
   * Locale : tw
   */

  private String DeviceID;
  private String Token;
  private String Platform;
  private String Build;
  private String Timezone;
  private String Locale;

  /**
   * Keys missing from str leave their fields null, and a null str makes Gson return null.
   */
  public static RegisterEndpointArnPayload objectFromData(String str) {

    return new Gson().fromJson(str, RegisterEndpointArnPayload.class);
  }

  public String getBuild() {
    return Build;
  }

  public String getDeviceID() {
    return DeviceID;
  }

  public String getLocale() {
    return Locale;
  }

  public String getPlatform() {
    return Platform;
  }

  public String getTimezone() {
    return Timezone;
  }

  public String getToken() {
    return Token;
  }

  public void setBuild(String Build) {
    this.Build = Build;
  }

  public void setDeviceID(String DeviceID) {
    this.DeviceID = DeviceID;
  }

  public void setLocale(String Locale) {
    this.Locale = Locale;
  }

  public void setPlatform(String Platform) {
    this.Platform = Platform;
  }

  public void setTimezone(String Timezone) {
    this.Timezone = Timezone;
  }

  public void setToken(String Token) {
    this.Token = Token;
  }

  /**
   * Produces one line naming every field, e.g. [RegisterEndpointArnPayload] DeviceID=device01,
   * Token=token01, and so on, with unset fields printed as null.
   */
  @NonNull
  @Override
  public String toString() {
    return "[RegisterEndpointArnPayload] DeviceID=" + this.DeviceID + ", Token=" + this.Token + ", Platform=" + this.Platform + ", Build=" + this.Build
      + ", Timezone=" + this.Timezone + ", Locale=" + this.Locale;
  }
}

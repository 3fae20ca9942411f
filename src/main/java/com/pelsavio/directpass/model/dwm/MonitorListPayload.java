/*
 * Wraps a MonitorListBean together with an encrypted string and a LastModified time in seconds. It
 * serializes itself with Gson into either a JSON string or an OkHttp request body. Both
 * constructors stamp the current time.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MonitorListPayload {

  public static final MediaType MEDIATYPE_JSON
    = MediaType.parse("application/json; charset=utf-8");

  /**
   * Seconds since the epoch, set by setTimestamp; a later setLastModified call overrides it.
   */
  @Expose
  @SerializedName("LastModified")
  long lastModified;
  @Expose
  @SerializedName("encrypted")
  private String encrypted;
  @Expose
  @SerializedName("data")
  MonitorListBean data;

  public MonitorListPayload() {
    setTimestamp();
  }

  public String getJsonString() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

  /**
   * Serializes exactly as getJsonString does, wrapped with the UTF-8 JSON media type.
   */
  public RequestBody getRequestBody() {
    Gson gson = new Gson();
    String jsonStr = gson.toJson(this);
    return RequestBody.create(MEDIATYPE_JSON, jsonStr);
  }

  public MonitorListPayload(MonitorListBean data, String encrypted) {
    this.data = data;
    this.encrypted = encrypted;
    setTimestamp();
  }

  /**
   * Integer division drops the milliseconds, e.g. 12345 ms becomes 12.
   */
  private void setTimestamp() {
    long timeInMilliSecond = System.currentTimeMillis();
    long timeInt = timeInMilliSecond / 1000;
    this.setLastModified(timeInt);
  }

  public MonitorListBean getData() {
    return data;
  }


  public String getEncrypted() {
    return encrypted;
  }


  public long getLastModified() {
    return lastModified;
  }


  public void setData(MonitorListBean data) {
    this.data = data;
  }


  public void setEncrypted(String encrypted) {
    this.encrypted = encrypted;
  }


  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }
}

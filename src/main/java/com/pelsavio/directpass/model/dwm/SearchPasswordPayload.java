/*
 * Holds the list of hashes for a password search and turns itself into a JSON request body with
 * Gson.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchPasswordPayload {

  private static final MediaType MEDIATYPE_JSON
    = MediaType.parse("application/json; charset=utf-8");

  /**
   * Stays null until setHashes is called; Gson omits null fields by default, so the body is {}
   * until then.
   */
  @Expose
  @SerializedName("hashes")
  private List<String> hashes = null;

  public RequestBody getRequestBody(){
    Gson gson = new Gson();
    String jsonStr = gson.toJson(this);
    return RequestBody.create(MEDIATYPE_JSON, jsonStr);
  }

  public List<String> getHashes() {
    return hashes;
  }

  public void setHashes(List<String> hashes) {
    this.hashes = hashes;
  }
}

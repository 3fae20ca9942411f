/*
 * Accumulates JsonObject entries for one list of a MonitorListBean. Each add call turns a
 * MonitorItem into an object holding the hash from DWMHelper plus either a mask string or the raw
 * value, and buildArrayList hands back the result. The add calls can be mixed and chained, and
 * clear starts a new list for the next field.
 */
package com.pelsavio.directpass.model.dwm;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.pelsavio.directpass.helper.DWMHelper;
import com.pelsavio.directpass.phone.TrendApplication;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;
import com.pelsavio.directpass.utils.DWMUtils;

import java.util.ArrayList;

public class MonitorListBeanValueBuilder {
  ArrayList<Object> values;

  public MonitorListBeanValueBuilder() {
    clear();
  }

  /**
   * Adds {value: hash, mask_data: mask}; this entry does not keep the raw value.
   */
  public MonitorListBeanValueBuilder addHashAndMaskData(MonitorItem item) {
    String value = item.getValue();
    // Items whose value is null or empty add nothing, so the list can end up shorter than the
    // number of items passed in.
    if (TextUtils.isEmpty(value)) return this;
    String sha256 = DWMHelper.getInstance().getSha256HashWithLowercase(value);
    String maskData = DWMHelper.getInstance().getMaskData(item);
    JsonObject valueObj = new JsonObject();
    valueObj.addProperty("value", sha256);
    valueObj.addProperty("mask_data", maskData);
    values.add(valueObj);
    return this;
  }

  /**
   * Adds {raw, value} and, only when a non-empty country id was found, country_id; otherwise that
   * key is absent.
   */
  public MonitorListBeanValueBuilder addHashAndRawValue(MonitorItem item) {
    String value = item.getValue();
    if (TextUtils.isEmpty(value)) return this;
    int monitorItemType = item.getTypeId();
    String addressCountryId = "";
    // Only these item types carry a country id in their attributes
    if (monitorItemType == 1 ||
      monitorItemType == 7 ||
      monitorItemType == 8 ||
      monitorItemType == 6) {
      String attributes = item.getAttributes();
      addressCountryId = DWMUtils.getInstance(TrendApplication.getContext()).getAttrFromAttributes(attributes, "country_id", "");
    }
    String sha256 = DWMHelper.getInstance().getSha256HashWithLowercase(value);
    JsonObject valueObj = new JsonObject();
    valueObj.addProperty("raw", value);
    valueObj.addProperty("value", sha256);
    if (!TextUtils.isEmpty(addressCountryId)) {
      valueObj.addProperty("country_id", addressCountryId);
    }
    values.add(valueObj);
    return this;
  }

  /**
   * Returns the live list, not a copy, so further adds change a list already placed in a bean
   * unless clear runs first.
   */
  public ArrayList<Object> buildArrayList() {
    return values;
  }


  /**
   * Replaces the list instead of emptying it, so lists returned earlier keep their entries.
   */
  public void clear() {
    this.values = new ArrayList<>();
  }
}

/*
 * Wraps the list of alerts under the JSON "alerts" key, parsed and turned back into JSON with
 * Gson.
 */
package com.pelsavio.directpass.model.dwm;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAlertHistoryResponse {
    @Expose
    @SerializedName("alerts")
    private List<AlertBean> alerts = new ArrayList<>();

    /**
     * Any exception is logged and replaced by an empty response; empty input still returns Gson's
     * null.
     */
    public static GetAlertHistoryResponse objectFromData(String jsonStr) {
        try {
            return new Gson().fromJson(jsonStr, GetAlertHistoryResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new GetAlertHistoryResponse();
        }
    }

    public List<AlertBean> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertBean> alerts) {
        this.alerts = alerts;
    }

    /**
     * Uses default settings, so null fields are left out of the output.
     */
    @Override
    public String toString() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(this, GetAlertHistoryResponse.class);
    }
}

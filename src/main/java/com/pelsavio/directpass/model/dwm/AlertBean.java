/*
 * Holds one alert record that Gson fills from the snake_case JSON keys named in the annotations,
 * with a getter and setter for each field. A missing breach or leak date, or one equal to
 * "0000-00-00", is reported as a dash placeholder. Alerts order themselves by that reported breach
 * date, so the placeholder takes part in sorting like any other string.
 */
package com.pelsavio.directpass.model.dwm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertBean implements Comparable<AlertBean> {
    @SerializedName("alert_id")
    private String               alertId;
    @SerializedName("breach_date")
    private String               breachDate;
    @SerializedName("compromised_field")
    private List<String>         compromisedField;
    @SerializedName("is_retrospective")
    private boolean              isRetrospective;
    @SerializedName("leak_date")
    private String               leakDate;
    @SerializedName("site")
    private String               site;
    @SerializedName("title")
    private String               title;
    @SerializedName("trigger_items")
    private TriggerItems         triggerItems;

    /**
     * Returned by both date getters when a date is absent, and also the value compareTo sees for
     * such alerts; '-' sorts before any digit, so undated alerts come first in ascending order.
     */
    private static final String NA_DATE = "----------";

    /**
     * Null, empty and the literal "0000-00-00" all give NA_DATE; any other value, even a malformed
     * one, is returned unchanged.
     */
    public String getBreachDate() {
        if (TextUtils.isEmpty(breachDate) || TextUtils.equals(breachDate, "0000-00-00")) {
            return NA_DATE;
        } else {
            return breachDate;
        }
    }

    public String getLeakDate() {
        if (TextUtils.isEmpty(leakDate) || TextUtils.equals(leakDate, "0000-00-00")) {
            return NA_DATE;
        } else {
            return leakDate;
        }
    }

    @Override
    public int compareTo(AlertBean bean) {
        // Compares the strings, not parsed dates, so the order is chronological only for one
        // fixed-width year-month-day format, e.g. "2019-05-01" before "2020-01-15"; never meets a
        // null date because getBreachDate replaces it.
        return this.getBreachDate().toLowerCase().compareTo(bean.getBreachDate().toLowerCase());
    }

    public String getAlertId() {
        return alertId;
    }

    public List<String> getCompromisedField() {
        return compromisedField;
    }

    public String getSite() {
        return site;
    }

    public String getTitle() {
        return title;
    }

    public TriggerItems getTriggerItems() {
        return triggerItems;
    }

    public boolean isIsRetrospective() {
        return isRetrospective;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setBreachDate(String breachDate) {
        this.breachDate = breachDate;
    }

    public void setCompromisedField(List<String> compromisedField) {
        this.compromisedField = compromisedField;
    }

    public void setIsRetrospective(boolean isRetrospective) {
        this.isRetrospective = isRetrospective;
    }

    public void setLeakDate(String leakDate) {
        this.leakDate = leakDate;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTriggerItems(TriggerItems triggerItems) {
        this.triggerItems = triggerItems;
    }
}

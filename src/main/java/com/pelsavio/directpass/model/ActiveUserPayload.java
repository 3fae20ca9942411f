/*
 * Models a flat JSON payload describing a device's service state, such as renewal settings,
 * locale, platform, remaining days, status and identifiers, and builds it from a JSON string with
 * Gson. The fields carry no name annotations, so their snake_case names are the JSON keys Gson
 * matches directly. Every field has a plain getter and setter, and nothing is validated or
 * derived.
 */
package com.pelsavio.directpass.model;

import com.google.gson.Gson;

public class ActiveUserPayload {

	private String auto_renew;
	private String auto_renew_period;
	private String caid;
	private String device_uuid;
	private String event_type;
	private String hash;
	private String locale;
	private String module_uuid;
	private String platform;
	/**
	 * A primitive int, so a missing or null remaining_days key leaves it at 0 rather than null.
	 */
	private int remaining_days;
	private String service_id;
	private String service_status;
	private String timezone;
	private String vid;

	/**
	 * Creates a new Gson on each call. Gson returns null when str is null or empty and throws a
	 * JsonSyntaxException on malformed JSON.
	 */
	public static ActiveUserPayload objectFromData(String str) {

		return new Gson().fromJson(str, ActiveUserPayload.class);
	}

	public String getAuto_renew() {
		return auto_renew;
	}

	public String getAuto_renew_period() {
		return auto_renew_period;
	}

	public String getCaid() {
		return caid;
	}

	public String getDevice_uuid() {
		return device_uuid;
	}

	public String getEvent_type() {
		return event_type;
	}

	public String getHash() {
		return hash;
	}

	public String getLocale() {
		return locale;
	}

	public String getModule_uuid() {
		return module_uuid;
	}

	public String getPlatform() {
		return platform;
	}

	public int getRemaining_days() {
		return remaining_days;
	}

	public String getService_id() {
		return service_id;
	}

	public String getService_status() {
		return service_status;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getVid() {
		return vid;
	}

	public void setAuto_renew(String auto_renew) {
		this.auto_renew = auto_renew;
	}

	public void setAuto_renew_period(String auto_renew_period) {
		this.auto_renew_period = auto_renew_period;
	}

	public void setCaid(String caid) {
		this.caid = caid;
	}

	public void setDevice_uuid(String device_uuid) {
		this.device_uuid = device_uuid;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setModule_uuid(String module_uuid) {
		this.module_uuid = module_uuid;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setRemaining_days(int remaining_days) {
		this.remaining_days = remaining_days;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public void setService_status(String service_status) {
		this.service_status = service_status;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}

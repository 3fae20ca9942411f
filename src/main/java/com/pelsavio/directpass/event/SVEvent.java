/*
 * Describes one survey-reminder event as an integer code plus an optional payload held in a Maybe,
 * both fixed at construction. Codes are offsets 1 to 5 from a private base, and toString maps them
 * back to names for logging; the action and type strings are only declared here.
 */
package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

/**
 * event bus for suvery reminder.
 */

public class SVEvent
{
	/**
	 * 8448 sits above SNEvent's 8192 block, whose codes reach 8200, so the two code sets do not
	 * overlap.
	 */
	private static final int CodeBegin = 8448;
	public static final String ACTION_DISMISS = "survey.notify.dismissed";
	public static final String ACTION_TAP = "survey.notify.tapped";
	public static final int CheckCondition = CodeBegin + 1;
	public static final int OnAlarmTriggered = CodeBegin + 2;
	public static final int OnCreateActivity = CodeBegin + 4;
	public static final int OnNotificationDismissed = CodeBegin + 3;
	public static final int OpenSurveyPage = CodeBegin + 5;
	public static final String TYPE_SURVEY_ALARM = "SurveyAlarm";
	public static final String TYPE_SURVEY_NOTIFICATION = "SurveyNotification";

	private final int code;
	private final Maybe<?> data;

	public SVEvent(final int code)
	{
		this.code = code;
		this.data = new Maybe<>();
	}

	public SVEvent(final int code, final Object data)
	{
		this.code = code;
		this.data = new Maybe<>(data);
	}

	private String codeToString(final int code)
	{
		switch (code) {
			case CheckCondition:
				return "CheckCondition";
			case OnAlarmTriggered:
				return "OnAlarmTriggered";
			case OnNotificationDismissed:
				return "OnNotificationDismissed";
			case OnCreateActivity:
				return "OnCreateActivity";
			case OpenSurveyPage:
				return "OpenSurveyPage";
			// Any other code, including one from another event class, prints as unknown rather
			// than throwing.
			default:
				return "(Unknown event code)";
		}
	}

	public int code()
	{
		return this.code;
	}

	public Maybe<?> data()
	{
		return this.data;
	}

	@Override
	public String toString()
	{
		String string = "SurveyEvent." + this.codeToString(this.code);
		return this.data.hasValue() ? string + " from " + this.data.getValue() : string;
	}

}

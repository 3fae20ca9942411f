/*
 * Carries an int code plus an optional payload in a Maybe. The two-argument constructor wraps the
 * object, and the one-argument one leaves the Maybe empty. Alongside the codes, the class defines
 * string action and type names and three int request codes as constants. toString gives a debug
 * label from codeToString.
 */
package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

public class NCEvent {
    /* ---- Entries ----------------------------------------------------------------------------- */
    // the mask of code entries.
    private static final int CodeBegin =  0x2000;

    // the specific code entries.
    public static final int StartSchedule = CodeBegin + 1;
    /**
     * Codes run from CodeBegin + 1 to CodeBegin + 9, i.e. 0x2001 to 0x2009; a new code should take
     * the next unused offset so that no two entries share a value.
     */
    public static final int RestartSchedule = CodeBegin + 2;
    public static final int OnCreateActivity = CodeBegin + 3;
    public static final int OnTriggerAlarm = CodeBegin + 4;
    public static final int TrackDismissAction = CodeBegin + 5;

    public static final int LockApp = CodeBegin + 6;
    public static final int OnPressBackKey = CodeBegin + 7;

    public static final int On2faChoseAnotherMethod = CodeBegin + 8;
    public static final int OnClick2faLearnMore = CodeBegin + 9;

    /**
     * Action strings. Anything that matches on them compares the exact text, so changing a value
     * changes what matches.
     */
    public static final String ACTION_TAP = "directpass.notify.tapped";
    public static final String ACTION_DISMISS = "directpass.notify.dismissed";

    /**
     * Dotted type names, each distinct from the others here.
     */
    public static final String TYPE_GOING_TO_EXPIRE_NOTIFICATION = "com.pelsavio.directpass.notification.going_to_expire";
    public static final String TYPE_LOCKAPP_EVENT = "com.pelsavio.directpass.alarm.lockAppEvent";

    public static final String TYPE_PUSH_NOTIFICATION = "com.pelsavio.directpass.notification.push";
    public static final String TYPE_LOCAL_NOTIFICATION = "com.pelsavio.directpass.notification.local";
    public static final String TYPE_OPEN_ASSISTANT = "com.pelsavio.directpass.notification.open.assistant";
    public static final String TYPE_DISSMISS_ASSISTANT = "com.pelsavio.directpass.notification.dismiss.assistant";
    /**
     * Three distinct int request codes, 221 to 223; a new one should avoid these values so it
     * cannot be taken for one of them.
     */
    public static final int REQUEST_CODE_LOCK_APP = 221;
    public static final int REQUEST_CODE_OPEN_ASSISTANT = 222;
    public static final int REQUEST_CODE_DISMISS_ASSISTANT = 223;

    /* ---- Private Members --------------------------------------------------------------------- */
    // the code represents the content of this event.
    private int code;

    // if present, it represents the value from context.
    private Maybe<?> data;

    /* ---- Public Methods ---------------------------------------------------------------------- */
    public NCEvent(int code, Object data) {
        // Keeps the code as given, without checking it against the entries above; toString reports
        // codes it has no case for as unknown.
        this.code = code;
        this.data = new Maybe<>(data);
    }

    /**
     * The one-argument form leaves data() as an empty Maybe, never null.
     */
    public NCEvent(int code) {
        this.code = code;
        this.data = new Maybe<>();
    }

    /* ---- Accessors --------------------------------------------------------------------------- */
    public int code() {
        return code;
    }

    public Maybe<?> data() {
        return data;
    }


    /* ---- Debug Reporting --------------------------------------------------------------------- */
    @Override
    public String toString() {
        // Example: new NCEvent(LockApp) prints "NCEvent.LockApp"; with a payload that holds a
        // value, it prints "NCEvent.LockApp w/ " followed by that value.
        String result = "NCEvent." + this.codeToString(code);
        return data.hasValue() ? result + " w/ " + data.getValue() : result;
    }

    /* ---- Private ----------------------------------------------------------------------------- */
    private String codeToString(int messageWhat) {
        switch (messageWhat) {
            case StartSchedule:
                return "StartSchedule";

            case RestartSchedule:
                return "RestartSchedule";

            case OnCreateActivity:
                return "OnCreateActivity";

            case OnTriggerAlarm:
                return "OnTriggerAlarm";

            case TrackDismissAction:
                return "TrackDismissAction";

            case LockApp:
                return "LockApp";

            case OnPressBackKey:
                return "OnPressBackKey";

            default:
                return "(Unknown event code)";
        }
    }

}

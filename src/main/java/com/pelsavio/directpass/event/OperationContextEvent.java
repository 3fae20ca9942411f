/*
 * Carries an int code plus an optional payload in a Maybe; both fields are final and set only by
 * the constructors. The two-argument form wraps the given object and the one-argument form leaves
 * the Maybe empty. toString builds a debug label from the code and appends the payload when
 * present.
 */
package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

public class OperationContextEvent {
    /* ---- Entries ----------------------------------------------------------------------------- */
    // The mask of code entries.
    private static final int CodeBegin = 0x100;

    // The specific code entries.
    public static final int CommonActionOnFirstPage = CodeBegin + 1;
    /**
     * Codes are CodeBegin plus 1 to 3, i.e. 0x101 to 0x103.
     */
    public static final int ReplayFailed = CodeBegin + 2;
    public static final int ReplaySuccess = CodeBegin + 3;

    /* ---- Private Members --------------------------------------------------------------------- */
    // The code represents the content of this event.
    private final int code;

    // If present, it represents the value from context.
    private final Maybe<?> data;

    /* ---- Public Methods ---------------------------------------------------------------------- */
    public OperationContextEvent(int code, Object data) {
        this.code = code;
        this.data = new Maybe<>(data);
    }

    /**
     * Without a payload, data() still returns a Maybe, an empty one, so callers test hasValue
     * rather than null.
     */
    public OperationContextEvent(int code) {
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
        // Example: new OperationContextEvent(ReplayFailed, x) prints
        // "OperationContextEvent.ReplayFailed from " followed by x's value, when the Maybe holds
        // one.
        String result = "OperationContextEvent." + this.codeToString(code);
        return data.hasValue() ? result + " from " + data.getValue() : result;
    }

    /* ---- Private ----------------------------------------------------------------------------- */

    private String codeToString(int messageWhat) {
        switch (messageWhat) {
            case CommonActionOnFirstPage:
                return "CommonActionOnFirstPage";

            case ReplayFailed:
                return "ReplayFailed";

            default:
                return "(Unknown event code)";
        }
    }
}

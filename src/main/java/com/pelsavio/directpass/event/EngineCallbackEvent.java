/*
 * Carries an int code plus an optional payload wrapped in a Maybe. The one-argument constructor
 * makes an empty Maybe and the two-argument one wraps the given object. Both fields are final and
 * set only by the constructors, and toString turns the code into a readable name for debug output.
 */
package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

public class EngineCallbackEvent {
    /* ---- Entries ----------------------------------------------------------------------------- */
    // The mask of code entries.
    private static final int CodeBegin = 0x5100;

    // The specific code entries.
    public static final int StoreData = CodeBegin + 1;
    /**
     * Codes sit just above 0x5100, so StoreData is 0x5101 and ProbeReturn is 0x5102.
     */
    public static final int ProbeReturn = CodeBegin + 2;

    /* ---- Private Members --------------------------------------------------------------------- */
    // The code represents the content of this event.
    private final int code;

    // If present, it represents the value from context.
    private final Maybe<?> data;

    /* ---- Public Methods ---------------------------------------------------------------------- */
    public EngineCallbackEvent(int code, Object data) {
        this.code = code;
        this.data = new Maybe<>(data);
    }

    public EngineCallbackEvent(int code) {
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
        // The prefix text is fixed. The readable part comes from codeToString, and the payload is
        // appended after " from " only when the Maybe holds a value.
        String result = "OperationContextEvent." + this.codeToString(code);
        return data.hasValue() ? result + " from " + data.getValue() : result;
    }

    /* ---- Private ----------------------------------------------------------------------------- */

    private String codeToString(int messageWhat) {
        // Codes outside the two entries print as "(Unknown event code)" instead of throwing.
        switch (messageWhat) {
            case StoreData:
                return "StoreData";
            case ProbeReturn:
                return "ProbeReturn";
            default:
                return "(Unknown event code)";
        }
    }
}

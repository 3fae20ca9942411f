package com.pelsavio.directpass.event;

import com.pelsavio.directpass.misc.Maybe;

// Callback event from HTML script executed on browser.
public class ContentScriptCallbackEvent {
    /* ---- Entries ----------------------------------------------------------------------------- */
    // The mask of code entries.
    private static final int CodeBegin = 0x3100;

    // The specific code entries.
    public static final int UserClick = CodeBegin + 1;
    /**
     * UserClick is 0x3101 and UserBlur is 0x3102.
     */
    public static final int UserBlur = CodeBegin + 2;

    /* ---- Private Members --------------------------------------------------------------------- */
    // The code represents the content of this event.
    private final int code;

    // If present, it represents the value from the content script.
    private final Maybe<?> data;

    /* ---- Public Methods ---------------------------------------------------------------------- */
    public ContentScriptCallbackEvent(int code, Object data) {
        // Passing null here still goes through the one-argument Maybe constructor, so whether
        // data() reports a value depends on Maybe.
        this.code = code;
        this.data = new Maybe<>(data);
    }

    public ContentScriptCallbackEvent(int code) {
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
        // Unknown codes still print, as "(Unknown event code)", so toString never throws on the
        // code.
        String result = "ContentScriptCallbackEvent." + this.codeToString(code);
        return data.hasValue() ? result + " from " + data.getValue() : result;
    }

    /* ---- Private ----------------------------------------------------------------------------- */

    private String codeToString(int messageWhat) {
        switch (messageWhat) {
            case UserClick:
                return "UserClick";
            case UserBlur:
                return "UserBlur";
            default:
                return "(Unknown event code)";
        }
    }
}

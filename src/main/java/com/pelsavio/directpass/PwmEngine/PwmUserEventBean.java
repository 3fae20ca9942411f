/*
 * Holds one user interaction reported from a page: which input element fired which event, and
 * where. The public field names match the JSON keys in the class comment.
 */
package com.pelsavio.directpass.PwmEngine;

import android.text.TextUtils;

/**
 * e.g.  { "input_id":"passwd-checkbox",
 * "input_type":"checkbox",
 * "event":"blur",
 * "location":"iab_dev/public/okta_case_01.html"
 * }
 */
public class PwmUserEventBean {

    public String event;  // "blur" , "click" etc.
    public String input_id;
    public String input_type;  // "checkbox", "text" etc.
    public String location;

    public String getEvent() {
        return event;
    }

    public String getInput_id() {
        return input_id;
    }

    public String getInput_type() {
        return input_type;
    }

    public String getLocation() {
        return location;
    }


    /**
     * True only for the exact, case-sensitive string "blur"; a null event gives false.
     */
    public boolean isBlurEvent() {
        if (event!=null && TextUtils.equals(event, "blur")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isClickEvent() {
        if (event!=null && TextUtils.equals(event, "click")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-null event string counts, even one that is neither "blur" nor "click".
     */
    public boolean isValidEvent() {
        return event!=null;
    }

}

/*
 * Holds popup settings for the pass card list and the secure note list: an order list, a state
 * string and an enabled flag for each, plus a version. Both flags start false, and the state
 * strings and version start null.
 */
package com.pelsavio.directpass.model;

import java.util.ArrayList;
import java.util.List;

public class PopupInfo {
    private String version;
    private List<String> passcard_list_popup_order = new ArrayList<String>();
    private List<String> secure_note_list_popup_order = new ArrayList<String>();
    private String passcard_list_state;
    private String secure_note_list_state;
    private boolean passcard_list_enabled = false;
    private boolean secure_note_list_enabled = false;

    /**
     * Replaces the initial empty pass card order with a one-entry list holding "00"; the secure
     * note order stays empty.
     */
    public PopupInfo() {
        super();
        List<String> order = new ArrayList<String>();
        order.add("00");
        passcard_list_popup_order = order;
    }

    /**
     * Getters return the stored list itself and setters keep the caller's list, so changes made on
     * either side show up in this object.
     */
    public List<String> getPasscard_list_popup_order() {
        return passcard_list_popup_order;
    }

    public String getPasscard_list_state() {
        return passcard_list_state;
    }

    public List<String> getSecure_note_list_popup_order() {
        return secure_note_list_popup_order;
    }

    public String getSecure_note_list_state() {
        return secure_note_list_state;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPasscard_list_enabled() {
        return passcard_list_enabled;
    }

    public boolean isSecure_note_list_enabled() {
        return secure_note_list_enabled;
    }

    public void setPasscard_list_enabled(boolean passcard_list_enabled) {
        this.passcard_list_enabled = passcard_list_enabled;
    }

    public void setPasscard_list_popup_order(List<String> passcard_list_popup_order) {
        this.passcard_list_popup_order = passcard_list_popup_order;
    }

    public void setPasscard_list_state(String passcard_list_state) {
        this.passcard_list_state = passcard_list_state;
    }

    public void setSecure_note_list_enabled(boolean secure_note_list_enabled) {
        this.secure_note_list_enabled = secure_note_list_enabled;
    }

    public void setSecure_note_list_popup_order(List<String> secure_note_list_popup_order) {
        this.secure_note_list_popup_order = secure_note_list_popup_order;
    }

    public void setSecure_note_list_state(String secure_note_list_state) {
        this.secure_note_list_state = secure_note_list_state;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

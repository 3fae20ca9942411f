/*
 * Keeps two lists that move a tip through its life: addPasscardTips queues a tip only if it is in
 * neither list, while addPasscardTipsForce checks only the queue, so a tip already shown can
 * return. Moving a shown tip from the order list to the history is up to callers, who get the live
 * lists from the getters and change them in place. updateTipsInfo queues this version's tips
 * through addPasscardTips, so calling it on every launch never queues a tip twice. The note
 * category flags start true, so every category shows until a setter turns one off.
 */
package com.pelsavio.directpass.model;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Which feature tips the lists show, kept as JSON in preferences: the passcard tips still to show
 * in order (ids such as "02" survey, "03" App Assistant, "04" autofill, "05" local-mode sign-in,
 * "06" leak checking, "07" user survey, "10" 2FA), those already shown, and one flag per note
 * category. The field names are the JSON keys.
 */
public class TipsInfo {
    private String version;
    private long first_launch_time;
    /**
     * Starts false; only setPasscard_list_enabled turns it on.
     */
    private boolean passcard_list_enabled = false;
    private String passcard_list_state;
    private String secure_note_list_state;
    /**
     * Both lists start empty rather than null, so the add methods and their contains checks work
     * on a new object without any setup.
     */
    private List<String> passcard_list_tips_order = new ArrayList<String>();
    private List<String> passcard_list_tips_history = new ArrayList<String>();
    /**
     * All eight category flags start true; each has its own getter and setter, and there is no
     * access by category number.
     */
    private boolean note_list_category_0_enabled = true;
    private boolean note_list_category_1_enabled = true;
    private boolean note_list_category_2_enabled = true;
    private boolean note_list_category_3_enabled = true;
    private boolean note_list_category_4_enabled = true;
    private boolean note_list_category_5_enabled = true;
    private boolean note_list_category_6_enabled = true;
    private boolean note_list_category_7_enabled = true;

    /**
     * Queues a tip unless it is queued or was already shown; true when it was added.
     */
    public boolean addPasscardTips(String tip) {
        // Checks the queue and then the history with equals, so "4" and "04" are different tips.
        // Example: with order ["06"] and history ["04"], adding "04" returns false and changes
        // nothing, while adding "10" makes the order ["06", "10"] and returns true.
        if (passcard_list_tips_order.contains(tip) || passcard_list_tips_history.contains(tip)) {
            return false;
        }
        passcard_list_tips_order.add(tip);
        return true;
    }

    /**
     * Queues a tip unless it is queued, even if it was shown before.
     */
    public void addPasscardTipsForce(String tip) {
        // Skips the history check, so a tip already shown is queued again: history ["06"] with an
        // empty order gives order ["06"], and a second call adds nothing.
        if (!passcard_list_tips_order.contains(tip)) {
            passcard_list_tips_order.add(tip);
        }
    }

    /**
     * Queues the feature tips of this app version: autofill (App Assistant before Android O) and
     * leak checking. The version stays as it is, so the first-launch stamping still runs.
     */
    public void updateTipsInfo(Context context) {
        // Chooses by the running API level: 26 and above queue "04", lower levels queue "03".
        addPasscardTips(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "04" : "03");
        // The leak-checking tip is queued on every API level; if it is already queued or shown,
        // the call returns false and the result is ignored.
        addPasscardTips("06");
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getFirst_launch_time() {
        return first_launch_time;
    }

    public void setFirst_launch_time(long first_launch_time) {
        this.first_launch_time = first_launch_time;
    }

    public boolean isPasscard_list_enabled() {
        return passcard_list_enabled;
    }

    public void setPasscard_list_enabled(boolean passcard_list_enabled) {
        this.passcard_list_enabled = passcard_list_enabled;
    }

    public String getPasscard_list_state() {
        return passcard_list_state;
    }

    public void setPasscard_list_state(String passcard_list_state) {
        this.passcard_list_state = passcard_list_state;
    }

    public String getSecure_note_list_state() {
        return secure_note_list_state;
    }

    /**
     * Returns the live list, not a copy, so callers that reorder or remove tips change this object
     * directly.
     */
    public List<String> getPasscard_list_tips_order() {
        return passcard_list_tips_order;
    }

    public List<String> getPasscard_list_tips_history() {
        return passcard_list_tips_history;
    }

    public boolean isNote_list_category_0_enabled() {
        return note_list_category_0_enabled;
    }

    public void setNote_list_category_0_enabled(boolean enabled) {
        this.note_list_category_0_enabled = enabled;
    }

    public boolean isNote_list_category_1_enabled() {
        return note_list_category_1_enabled;
    }

    public void setNote_list_category_1_enabled(boolean enabled) {
        this.note_list_category_1_enabled = enabled;
    }

    public boolean isNote_list_category_2_enabled() {
        return note_list_category_2_enabled;
    }

    public void setNote_list_category_2_enabled(boolean enabled) {
        this.note_list_category_2_enabled = enabled;
    }

    public boolean isNote_list_category_3_enabled() {
        return note_list_category_3_enabled;
    }

    public void setNote_list_category_3_enabled(boolean enabled) {
        this.note_list_category_3_enabled = enabled;
    }

    public boolean isNote_list_category_4_enabled() {
        return note_list_category_4_enabled;
    }

    public void setNote_list_category_4_enabled(boolean enabled) {
        this.note_list_category_4_enabled = enabled;
    }

    public boolean isNote_list_category_5_enabled() {
        return note_list_category_5_enabled;
    }

    public void setNote_list_category_5_enabled(boolean enabled) {
        this.note_list_category_5_enabled = enabled;
    }

    public boolean isNote_list_category_6_enabled() {
        return note_list_category_6_enabled;
    }

    public void setNote_list_category_6_enabled(boolean enabled) {
        this.note_list_category_6_enabled = enabled;
    }

    public boolean isNote_list_category_7_enabled() {
        return note_list_category_7_enabled;
    }

    public void setNote_list_category_7_enabled(boolean enabled) {
        this.note_list_category_7_enabled = enabled;
    }
}

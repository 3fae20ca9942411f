/*
 * Signals an int type with a boolean flag. The flag is kept in one static SparseBooleanArray keyed
 * by type, so the instance holds only the type, and every reader sees the value from the most
 * recently built event of that type.
 */
package com.pelsavio.directpass.event;

import android.util.SparseBooleanArray;

public class BooleanEvent {
    /**
     * Base offset for this class's codes, giving types from 5001 upward.
     */
    private static final int INDEX = 5000;

    public static final int TYPE_PERMISSION_AFTER_VALIDATED = INDEX + 1;
    public static final int TYPE_AU_ENABLED = INDEX +2;
    public static final int TYPE_KEYCODE_BACK = INDEX +3;
    public static final int TYPE_SHOW_ERROR_PAGE = INDEX +4;
    public static final int TYPE_REFRESH_PASSWORD_LIST = INDEX +5;

    public static final int TYPE_RELOAD_PASSWORD_LIST = INDEX +6;
    public static final int TYPE_SHOW_SHORTCUT_PURCHASE_INFO = INDEX +7;

    public static final int TYPE_ACTION_CUSTOM_BACK = INDEX + 8;
    public static final int TYPE_ACTION_OPEN_CHOOSER = INDEX + 9;
    public static final int TYPE_ACTION_CLOSE_CHOOSER = INDEX + 10;
    public static final int TYPE_ACTION_SHOW_VAULTS = INDEX + 11;
    public static final int TYPE_REFRESH_VAULTS = INDEX + 12;
    public static final int TYPE_SUCCESS_BUILD_SEARCH_VAULTS = INDEX + 13;
    public static final int TYPE_ACTION_START_EXTENSION_SERVICE = INDEX + 14;
    public static final int TYPE_ACTION_CLICK_ALLOW_SETTINGS = INDEX + 15;
    public static final int TYPE_ACTION_SHOW_CHROME_APP_ASSISTANT = INDEX + 16;
    public static final int TYPE_ACTION_UPDATE_SIDEBAR_ICON = INDEX + 17;
    public static final int TYPE_BIND_EXTENSIONS = INDEX + 18;
    public static final int TYPE_ACTION_OPEN_PASSCARD_CHOOSER = INDEX + 19;
    public static final int TYPE_ACTION_SWITCH_TAB_FINISHED = INDEX + 20;
    public static final int TYPE_ACTION_REFRESH_SETTINGS_LIST = INDEX + 21;
    public static final int TYPE_ACTION_SIGN_OUT_FAIL = INDEX + 22;
    public static final int TYPE_ACTION_SHOW_AUTOFILL = INDEX + 23;
    public static final int TYPE_ACTION_WHATS_NEW_CONFIRM = INDEX + 24;
    public static final int TYPE_ACTION_TAP_LOCALMODE_SIGNIN_TIP = INDEX + 25;
    public static final int TYPE_REFRESH_PURCHASEBAR = INDEX + 26;
    public static final int TYPE_ACTION_OPEN_DWM_MONITOR_FEATURE_PAGE = INDEX + 27;
    public static final int TYPE_ACTION_REFRESH_LOCAL_USERDATA_REPO = INDEX + 28;
    /**
     * Code 5029 (INDEX + 29) is not assigned; the sequence resumes at 5030 here.
     */
    public static final int TYPE_NO_NETWORK_CONNECTIVITY = INDEX + 30;
    public static final int TYPE_MONITOR_LIST_UPDATED = INDEX + 31;
    public static final int TYPE_ACTION_OPEN_2FA_SETUP_PAGE = INDEX + 32;

    /**
     * Shared by all instances and never cleared in this class, so an entry stays until another
     * event of the same type overwrites it.
     */
    private static SparseBooleanArray sBooleanArray = new SparseBooleanArray();
    private int mType;

    public BooleanEvent(int type, boolean value) {
        mType = type;
        // The flag is written here, before anyone reads it, so a subscriber calling
        // getTypeValue(getType()) on the received event gets this event's flag, unless a later
        // event of the same type was built in between.
        sBooleanArray.put(type, value);
    }

    public int getType() {
        return mType;
    }

    public boolean getTypeValue(int type) {
        // Types never stored read as false. For example, getTypeValue(TYPE_AU_ENABLED) is false
        // until some event of type 5002 stores true.
        return sBooleanArray.get(type, false);
    }
}

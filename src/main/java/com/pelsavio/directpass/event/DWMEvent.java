/*
 * Pairs an int type (8001 to 8012) with a string value, both set by the constructor; mType is read
 * through getType, and mValue is a public field that callers can read or overwrite.
 */
package com.pelsavio.directpass.event;

import android.util.SparseBooleanArray;

public class DWMEvent {
    /**
     * Base offset; the first type is INDEX + 1, i.e. 8001.
     */
    private static final int INDEX = 8000;

    public static final int TYPE_VERIFY_COMMON_EMAIL_SUCCESSFUL = INDEX + 1;
    public static final int TYPE_MONITORLIST_TASK_ERROR =  INDEX + 2;
    public static final int TYPE_SEARCH_PASSWORD_BREACH = INDEX + 3;
    public static final int TYPE_SEARCH_PASSWORD_BREACH_READY = INDEX + 4;
    public static final int TYPE_HIGHLIGHT_ALERT_NOTICE_ICON = INDEX + 5;
    public static final int TYPE_HIGHLIGHT_ALERT_NORMAL_ICON = INDEX + 6;
    public static final int TYPE_OPEN_ALERT_DETAILS= INDEX + 7;
    public static final int TYPE_SWITCH_TO_FREE_VERSION = INDEX + 8;
    public static final int TYPE_ON_GET_ALERT_HISTORY = INDEX + 9;
    public static final int TYPE_VERIFY_ACCOUNT_EMAIL_SUCCESSFUL = INDEX + 10;
    public static final int TYPE_VERIFY_ACCOUNT_PHONE_SUCCESSFUL = INDEX + 11;
    public static final int TYPE_REFRESH_ACCOUNT_TAB = INDEX + 12;

    public static final String EVENT_VALUE_OK = "OK";
    public static final String EVENT_VALUE_NG = "NG";

    private static SparseBooleanArray sBooleanArray = new SparseBooleanArray();
    private int mType;
    public String mValue;

    /**
     * The value is stored as passed, null included; nothing here checks it against EVENT_VALUE_OK
     * or EVENT_VALUE_NG.
     */
    public DWMEvent(int type, String value) {
        mType = type;
        mValue = value;
    }

    public int getType() {
        return mType;
    }

    public boolean getTypeValue(int type) {
        return sBooleanArray.get(type, false);
    }
}

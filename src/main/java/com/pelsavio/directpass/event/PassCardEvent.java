/*
 * Pairs an int type with a payload. The payload goes into a static SparseArray keyed by type and
 * shared by every instance, so a newer event of the same type replaces the payload all readers
 * see. getTypeObject can read the latest payload of any type, not just this event's.
 */
package com.pelsavio.directpass.event;

import android.util.SparseArray;

public class PassCardEvent {
    private static final int INDEX = 3000;

    /**
     * Types start at INDEX + 2, i.e. 3002, and run to 3026; 3001 is not assigned.
     */
    public static final int TYPE_FORCE_SYNC_BOOLEAN = INDEX + 2;
    public static final int TYPE_REQUEST_FOCUS_NONE = INDEX + 3;
    public static final int TYPE_SUCCESS_RESPONSE_NONE = INDEX + 4;
    public static final int TYPE_FAIL_RESPONSE_NONE = INDEX + 5;
    public static final int TYPE_ERROR_RESPONSE_NONE = INDEX + 6;
    public static final int TYPE_CANCEL_RESPONSE_NONE = INDEX + 7;
    public static final int TYPE_ENABLE_DETAIL_EVENT = INDEX + 8;
    public static final int TYPE_FOLDER_MESSAGE_CREATED = INDEX + 9;
    public static final int TYPE_FOLDER_MESSAGE_UPDATED = INDEX + 10;
    public static final int TYPE_FOLDER_MESSAGE_DELETED = INDEX + 11;
    public static final int TYPE_ERROR_RESPONSE_DUPLICATE = INDEX + 12;
    public static final int TYPE_PASSWORD_GENERATE = INDEX + 13;
    public static final int TYPE_BACK_PRESSED =  INDEX + 14;
    public static final int TYPE_BACK_EVENT =  INDEX + 15;
    public static final int TYPE_BACK_PRESSED_EVENT =  INDEX + 16;
    public static final int TYPE_ENABLE_DETAIL_BROWSER_EVENT =  INDEX + 17;
    public static final int TYPE_PASSCARD_DETAIL_EVENT = INDEX + 18;
    public static final int TYPE_FOLDER_EVENT = INDEX + 19;
    public static final int TYPE_NOTE_BACK_PRESSED =  INDEX + 20;
    public static final int TYPE_REFRESH_PASSWORD_ADDED =  INDEX + 21;
    public static final int TYPE_REFRESH_PASSWORD_DELETED = INDEX + 22;
    public static final int TYPE_REFRESH_PASSWORD_UPDATED = INDEX + 23;
    public static final int TYPE_UPDATE_DETAILS = INDEX + 24;
    public static final int TYPE_RELOAD_DETAILS = INDEX + 25;
    public static final int TYPE_PASSCARD_REPLAY =  INDEX + 26;

    /**
     * Never cleared in this class, so a payload stays reachable until another event of the same
     * type overwrites it.
     */
    private static SparseArray<Object> sObjectArray = new SparseArray<>();
    private int mType;

    public PassCardEvent(int type, Object object) {
        mType = type;
        sObjectArray.put(type, object);
    }

    public int getType() {
        return mType;
    }

    public Object getTypeObject(int type) {
        // SparseArray.get without a default returns null for a type never stored, whereas
        // AutofillEvent and NoteEvent return false.
        return sObjectArray.get(type);
    }
}

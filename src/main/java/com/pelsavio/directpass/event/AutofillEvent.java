/*
 * Pairs an int type (6601 to 6605) with a payload. The payload goes into a static SparseArray
 * keyed by type, not into the instance, so a newer event of the same type replaces the payload for
 * every holder.
 */
package com.pelsavio.directpass.event;

import android.util.SparseArray;

public class AutofillEvent {
    private static final int INDEX = 6600;

    public static final int TYPE_NEED_UNLOCK_PIN = INDEX + 1;
    public static final int TYPE_UNLOCK_PIN_SUCCESS = INDEX +2;
    public static final int TYPE_FILL_IN_PASSCARD = INDEX +3;
    public static final int TYPE_LICENSE_EXPIRE = INDEX +4;
    public static final int TYPE_BLOCKING_PAGE = INDEX +5;

    private static SparseArray<Object> sObjectArray = new SparseArray<>();
    private int mType;

    public AutofillEvent(int type, Object object) {
        mType = type;
        sObjectArray.put(type, object);
    }

    public int getType() {
        return mType;
    }

    public Object getTypeValue(int type) {
        // Reads the latest payload of any type, not only this event's; a type never stored yields
        // Boolean false instead of null.
        return sObjectArray.get(type, false);
    }
}

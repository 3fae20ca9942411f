/*
 * Pairs an int type (7001 to 7003) with a payload kept in a static SparseArray keyed by type, so a
 * newer event of the same type replaces the payload every reader sees. getTypeValue returns
 * Boolean false for a type never stored.
 */
package com.pelsavio.directpass.event;

import android.util.SparseArray;

public class NoteEvent {
    private static final int INDEX = 7000;

    public static final int TYPE_REFRESH_SECURE_NOTE_ADDED = INDEX + 1;
    public static final int TYPE_REFRESH_SECURE_NOTE_DELETED = INDEX + 2;
    public static final int TYPE_REFRESH_SECURE_NOTE_UPDATED = INDEX + 3;


    private static SparseArray<Object> sObjectArray = new SparseArray<>();
    private int mType;

    public NoteEvent(int type, Object object) {
        mType = type;
        sObjectArray.put(type, object);
    }

    public int getType() {
        return mType;
    }

    public Object getTypeValue(int type) {
        return sObjectArray.get(type, false);
    }
}

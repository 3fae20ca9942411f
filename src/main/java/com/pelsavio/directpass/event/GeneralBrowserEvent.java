/*
 * Pairs a fixed int type with a string value. Unlike the other INDEX-based classes, its one type
 * TYPE_CLOSE_BROWSER equals INDEX itself (8100), not INDEX + 1.
 */
package com.pelsavio.directpass.event;

public class GeneralBrowserEvent {
    private static final int INDEX = 8100;

    public static final int TYPE_CLOSE_BROWSER = INDEX;

    private final int mType;
    public String mValue;

    public GeneralBrowserEvent(int type, String value) {
        mType = type;
        mValue = value;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}

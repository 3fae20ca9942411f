/*
 * Carries a single int type, such as TYPE_ACTIONBAR_SKIP, set once by the constructor.
 */
package com.pelsavio.directpass.event;

public class ShowCaseInteractionEvent {
    public static final int TYPE_ACTIONBAR_SKIP = 2553;

    private int mType;

    public ShowCaseInteractionEvent(int aType) {
        mType = aType;
    }

    public int getType() {
        return mType;
    }
}

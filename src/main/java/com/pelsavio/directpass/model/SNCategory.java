/*
 * Numbers the eight secure-note categories 0 to 7 and converts between a constant and its code.
 */
package com.pelsavio.directpass.model;

public enum SNCategory {
    FREEFORMAT(0),
    BANK(1),
    CONTACT(2),
    CREDITCARD(3),
    PASSPORT(4),
    INSURANCE(5),
    MEMBERSHIP(6),
    OTHERPWD(7);

    private SNCategory(int value) {
        this.value = value;
    }

    private int value = 0;

    /**
     * Looks a constant up by its code. Any code outside 0 to 7, such as 9 or -1, falls back to
     * FREEFORMAT, so callers never get null or an exception.
     */
    public static SNCategory valueOf(int value) {
        switch (value) {
            case 0:
                return FREEFORMAT;
            case 1:
                return BANK;
            case 2:
                return CONTACT;
            case 3:
                return CREDITCARD;
            case 4:
                return PASSPORT;
            case 5:
                return INSURANCE;
            case 6:
                return MEMBERSHIP;
            case 7:
                return OTHERPWD;
            default:
                return FREEFORMAT;
        }
    }

    public int value() {
        return this.value;
    }
}

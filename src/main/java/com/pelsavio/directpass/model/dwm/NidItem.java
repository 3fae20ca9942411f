/*
 * Holds one read-only string; nothing in the class sets value.
 */
package com.pelsavio.directpass.model.dwm;

/**
 * One leaked value of an alert's trigger items.
 */
public class NidItem {
    private String value;

    public String getValue() {
        return value;
    }
}

/*
 * Holds one password entry's text with flags for empty, updated and enabled; the no-argument
 * constructor starts it empty, not updated and enabled.
 */
package com.pelsavio.directpass.fragment.passcard;

public class PasswordEnableItem {
    public String value;
    public boolean empty = true;
    public boolean updated = false;
    public boolean enabled = true;
    public PasswordEnableItem() {
    }
    public PasswordEnableItem(String text, boolean to) {
        value = text;
        empty = to;
    }
    public PasswordEnableItem(boolean to, boolean enable) {
        empty = to;
        enabled = enable;
    }
}

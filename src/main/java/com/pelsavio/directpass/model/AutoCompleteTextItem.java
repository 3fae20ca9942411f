/*
 * Holds one suggestion's text in a public field that callers read and set directly.
 */
package com.pelsavio.directpass.model;

/**
 * One suggestion of an auto-complete field.
 */
public class AutoCompleteTextItem {
    public String content;

    public AutoCompleteTextItem(String content) {
        this.content = content;
    }
}

package com.pelsavio.directpass.misc;

import android.text.TextUtils;

/**
 * MyValidator
 */
public class MyValidator {
    /**
     * Returns the input, or the fallback when the input is empty.
     * @param input
     * @param fallback
     */
    public static String validateEmptyString(final String input, final String fallback) {
        // Null and "" both count as empty and give the fallback; a string of spaces is returned as
        // it is.
        if (TextUtils.isEmpty(input)) {
            return fallback;
        }
        return input;
    }
}

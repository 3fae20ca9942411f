/*
 * Static helpers that use the input method service from the given context to ask whether it is
 * taking text, hide the soft keyboard from a view's window, or show it for a view; the hide and
 * show helpers do nothing when the context or view is null.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeypadUtils {
    private static final String TAG = "KeypadUtils";

    /**
     * The view argument is not used, and the answer comes only from isAcceptingText(). Unlike the
     * other two helpers, this one has no null guard on the context.
     */
    public static Boolean Keyboard_is_show(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            return true;

        } else {
            return false;
        }
    }

    // Hide Keyboard
    public static void hideKeyboard(Context context, View view) {
        Log.d(TAG, "hideKeyboard");
        if (context != null && view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides through the view's window token rather than the view itself, with flags set to
            // 0.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //Show Keyboard
    public static void showKeyboard(Context context, View view) {
        Log.w(TAG, "showKeyboard");
        if (context != null && view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this an implicit request rather than a forced one.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}

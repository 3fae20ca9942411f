/*
 * Callback contract that delivers a package's password fields, keyed by int, and new x and y
 * positions.
 */
package com.pelsavio.directpass.extension.listener;

import android.util.SparseArray;

import com.pelsavio.directpass.model.PasswordField;

public interface OnUpdateViewListener {
    void onUpdate(String packageName, SparseArray<PasswordField> passwordFieldList);
    void onUpdatePosition(int x, int y);
}

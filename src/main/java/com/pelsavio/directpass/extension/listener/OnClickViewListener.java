/*
 * Callback contract through which a click passes its View to the implementer.
 */
package com.pelsavio.directpass.extension.listener;

import android.view.View;

public interface OnClickViewListener {
    void onClickView(View view);
}

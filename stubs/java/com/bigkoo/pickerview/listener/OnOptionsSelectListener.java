// Stand-in for Android-PickerView (not served by Maven Central): told the chosen options when the user submits.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

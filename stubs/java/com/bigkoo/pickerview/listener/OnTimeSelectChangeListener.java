// Stand-in for Android-PickerView (not served by Maven Central): told the date each time a field of the time picker moves.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}

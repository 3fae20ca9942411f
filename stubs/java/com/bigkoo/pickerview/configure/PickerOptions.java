// Stand-in for Android-PickerView (not served by Maven Central): the settings a builder collects for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Typeface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;

    public String submitText = "OK";
    public String cancelText = "Cancel";
    public int buttonTextSizeSp = 17;
    public int titleTextSizeSp = 18;
    public int contentTextSizeSp = 18;
    public Typeface typeface = Typeface.DEFAULT;
    public boolean cancelableOutside = true;
    public boolean isDialog;

    // options picker
    public boolean cyclic1, cyclic2, cyclic3;
    public int option1, option2, option3;
    public boolean restoreItem;

    // time picker: year, month, day, hours, minutes, seconds
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
}

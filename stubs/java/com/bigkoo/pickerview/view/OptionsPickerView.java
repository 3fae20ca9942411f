// Stand-in for Android-PickerView (not served by Maven Central): a dialog with one wheel over a list of items.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item of the list given to {@link #setPicker(List)}. With one list there is one wheel,
 * so the second and third options (and restoring them when the first moves) do not apply: the
 * listener gets 0 for them.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mItems = new ArrayList<>();
    private NumberPicker mWheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> items) {
        mItems = items;
    }

    @Override
    protected View createContent(Context context) {
        String[] labels = new String[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        mWheel = newWheel(context);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(0, labels.length - 1));
        mWheel.setDisplayedValues(labels.length == 0 ? null : labels);
        mWheel.setWrapSelectorWheel(mPickerOptions.cyclic1);
        mWheel.setValue(mPickerOptions.option1);
        return mWheel;
    }

    @Override
    protected void returnData(View submit) {
        if (mPickerOptions.optionsSelectListener != null && !mItems.isEmpty()) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(mWheel.getValue(), 0, 0, submit);
        }
    }
}

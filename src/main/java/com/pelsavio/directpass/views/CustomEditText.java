/*
 * Edit text field that resets the auto-lock timer through PendingEventHelper on every text change.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelsavio.directpass.helper.PendingEventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomEditText extends AppCompatEditText {
    static final Logger Log = LoggerFactory.getLogger(CustomEditText.class);

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs after the superclass handles the change, on each edit, including programmatic
        // setText calls.
        PendingEventHelper.getInstance().resetAutoLockTime(getContext());
    }
}

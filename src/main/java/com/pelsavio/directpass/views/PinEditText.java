/*
 * EditText that announces the back key on the default EventBus before the input method can consume
 * it.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelsavio.directpass.event.BooleanEvent;

import org.greenrobot.eventbus.EventBus;

public class PinEditText extends EditText {
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Posts for each back key event, both down and up, and still passes the event to super so
        // normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BooleanEvent booleanEvent = new BooleanEvent(5003, true);
            EventBus.getDefault().post(booleanEvent);
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PinEditText(Context context) {
        super(context);
    }
}

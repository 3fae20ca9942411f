/*
 * A Button that restyles itself whenever setEnabled is called: red selector with white text when
 * enabled, the plain selector with gray text when disabled.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelsavio.directpass.R;

public class DialogButton extends Button {
    private Context mContext;

    public DialogButton(Context context) {
        super(context);
        mContext = context;
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Only setEnabled calls restyle the button; one that never gets a setEnabled call keeps
        // its XML or default look.
        setBackgroundResource(enabled ? R.drawable.btn_red_selector : R.drawable.btn_bg_selector);
        setTextColor(getContext().getResources().getColor(enabled ? R.color.white : R.color.gray));
    }
}

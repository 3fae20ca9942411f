/*
 * Shows a dismiss icon. setUpView finds the ImageView, and changeDefaultIcon, which needs
 * setUpView to have run, switches it between the selected and normal drawables; the other setup
 * hooks do nothing.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelsavio.directpass.R;

public class AppExtensionDismissLayout extends AppExtensionBaseRelativeLayout {
    private ImageView mDissIcon;
    private static final String TAG = "[NAL] ";

    public AppExtensionDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppExtensionDismissLayout(Context context) {
        super(context);
    }

    @Override
    public void init() {

    }

    @Override
    public void setUpView() {
        mDissIcon = (ImageView) $(R.id.dismiss_icon);
    }

    @Override
    public void setUpEvent() {

    }

    @Override
    public void setUpAdapter() {

    }

    public void changeDefaultIcon(boolean source){
        mDissIcon.setImageResource(source ? R.drawable.ic_dismiss_selected : R.drawable.ic_dismiss_normal);
    }
}

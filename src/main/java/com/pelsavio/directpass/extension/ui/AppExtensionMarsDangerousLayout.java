/*
 * Fills a title view with a string resource formatted with one segment of a package name; the
 * other lifecycle hooks do nothing.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelsavio.directpass.R;

public class AppExtensionMarsDangerousLayout extends AppExtensionBaseRelativeLayout {
    private static final String TAG = "[NAL] ";
    private TextView mTitle;
    private String mPackageName;

    public AppExtensionMarsDangerousLayout(Context context) {
        super(context);
    }

    public AppExtensionMarsDangerousLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUpView() {
        mTitle = (TextView) findViewById(R.id.mars_dangerous_title);
    }

    @Override
    public void init() {

    }

    @Override
    public void setUpAdapter() {

    }

    @Override
    public void setUpEvent() {

    }

    /**
     * setUpView must have run first so that mTitle is bound. The name is split on literal dots,
     * and the second segment is used when there are several: "com.example.app" gives "example",
     * while "app" gives "app". A null name leaves the title unchanged.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
        if (mPackageName != null) {
            String[] tmp = mPackageName.split("\\.");
            if (tmp.length > 1) {
                mTitle.setText(String.format(mContext.getString(R.string.app_extension_mars_dangerous_title), tmp[1]));
            } else {
                mTitle.setText(String.format(mContext.getString(R.string.app_extension_mars_dangerous_title), tmp[0]));
            }
        }
    }
}

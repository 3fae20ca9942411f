/*
 * Wraps an inner AppExtensionDefaultViewLayout with the id main_layout and delegates to it. setUp
 * runs the base setup, which binds the inner layout through setUpView, and then hands the inner
 * layout the listener and this object as its click listener. State, list data and adapter setup
 * are forwarded to it. onClickView, init and setUpEvent do nothing.
 */
package com.pelsavio.directpass.extension.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.extension.listener.OnClickViewListener;
import com.pelsavio.directpass.extension.listener.OnUpdateViewListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppExtensionDefaultLayout extends AppExtensionBaseRelativeLayout implements OnClickViewListener {

    @Override
    public void onClickView(View v) {
    }

    @Override
    public void init() {

    }

    private static final String TAG = "[NAL] ";
    private static final boolean DEBUG = false;

    private View mView;
    private AppExtensionDefaultViewLayout mFloatingLayout;

    static final Logger Log = LoggerFactory.getLogger(AppExtensionDefaultLayout.class);

    public AppExtensionDefaultLayout(Context context) {
        super(context);
    }

    @Override
    public void setUpView() {
        mFloatingLayout = (AppExtensionDefaultViewLayout) findViewById(R.id.main_layout);
    }

    @Override
    public void setUp(OnUpdateViewListener listener) {
        // Must come first: super.setUp calls setUpView, which assigns mFloatingLayout, and the
        // next lines would throw NullPointerException without it.
        super.setUp(listener);
        mFloatingLayout.setOnUpdateListener(listener);
        mFloatingLayout.setOnClickViewListener(this);
        mFloatingLayout.setUp(listener);
    }

    public AppExtensionDefaultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and the other forwarding methods need setUp to have run first so that mFloatingLayout
     * is bound.
     */
    public void setCurrentState(int state) {
        mFloatingLayout.setCurrentState(state);
    }

    @Override
    public void setUpEvent() {

    }

    public void setData(boolean isSaved, String searchKey, String creditCardNumber) {
        // Passes the saved flag, search key and card number unchanged to the inner layout's list
        // setup.
        mFloatingLayout.setUpList(isSaved, searchKey, creditCardNumber);
    }

    @Override
    public void setUpAdapter() {
        mFloatingLayout.setUpAdapter();
    }
}

/*
 * Configures a support ActionBar fluently: each setter applies its change to the bar at once and
 * returns the builder. build() then zeroes the toolbar's content insets and the bar's elevation so
 * the custom view spans the whole bar.
 */
package com.pelsavio.directpass.utils;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public class ActionBarUtils {
    public static class Builder {

        private ActionBar mActionBar;
        private View mCustomView;

        public Builder(ActionBar actionBar) {
            mActionBar = actionBar;
        }

        /**
         * Must follow setCustomView, because the custom view's parent is cast to Toolbar; without
         * a custom view this throws a NullPointerException.
         */
        public void build() {

            int paddingStart = 0;
            int paddingEnd = 0;
            final Toolbar toolbar = (Toolbar) mCustomView.getParent();
            toolbar.setContentInsetsAbsolute(paddingStart, paddingEnd);
            mActionBar.setElevation(0);
        }

        public Builder setCustomView(View v) {
            mCustomView = v;
            // MATCH_PARENT in both dimensions makes the custom view fill the action bar.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(v, lp);
            return this;
        }

        public Builder setDisplayShowCustomEnabled(boolean v) {
            mActionBar.setDisplayShowCustomEnabled(v);
            return this;
        }

        public Builder setDisplayShowHomeEnabled(boolean v) {
            mActionBar.setDisplayShowHomeEnabled(v);
            return this;
        }

        public Builder setDisplayShowTitleEnabled(boolean v) {
            mActionBar.setDisplayShowTitleEnabled(v);
            return this;
        }
    }
}

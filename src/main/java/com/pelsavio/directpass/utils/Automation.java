/*
 * Sets accessibility content descriptions on views, either found by resource id under a root view
 * or given directly. A null root, or an id not found under it, is logged at debug level instead of
 * throwing, with the description text in the message to identify the call.
 */
package com.pelsavio.directpass.utils;

import android.view.View;

import androidx.annotation.NonNull;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

public class Automation {
    private final static MyLogger Log = new MyLogger(LoggerFactory.getLogger(Automation.class), "[Automation] ");

    public static void setContentDescription(final View rootView, final int resViewId, @NonNull final String contentDescription) {
        if (rootView != null) {

            // findViewById searches the root itself and all its descendants.
            final View targetView = rootView.findViewById(resViewId);
            if (targetView != null) {
                targetView.setContentDescription(contentDescription);
            } else {
                Log.debug("[ContentDescription] Invalid view id: " + contentDescription);
            }
        } else {
            Log.debug("[ContentDescription] Invalid root view: " + contentDescription);
        }
    }

    public static void setContentDescription(final View targetView, @NonNull final String contentDescription) {
        if (targetView != null) {

            targetView.setContentDescription(contentDescription);
        } else {
            Log.debug("[ContentDescription] Invalid view: " + contentDescription);
        }

    }
}

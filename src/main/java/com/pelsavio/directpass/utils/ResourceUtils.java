/*
 * A process-wide singleton around one context. It reads booleans, colors, drawables and strings
 * from resources, scales a dp count to pixels, looks up the system status bar height, and sets an
 * activity's orientation. The first call to getInstance decides which context is kept for all
 * later callers. Orientation follows the is_tablet resource: tablets get full user rotation
 * because isTabletSensorMode returns true, and other devices are locked to portrait.
 */
package com.pelsavio.directpass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import com.pelsavio.directpass.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtils {
    static final Logger Log = LoggerFactory.getLogger(ResourceUtils.class);
    /**
     * Marked volatile so that other threads see the instance fully built once it is published.
     */
    private static volatile ResourceUtils sInstance;

    private Context mContext;

    private ResourceUtils(Context context) {
        mContext = context;
    }

    /**
     * The whole lookup runs inside the class lock, so only one instance is ever created. Contexts
     * passed by later callers are ignored.
     */
    public static ResourceUtils getInstance(Context context) {
        synchronized (ResourceUtils.class) {
            if (sInstance == null) {
                synchronized (ResourceUtils.class) {
                    if (sInstance == null) {
                        sInstance = new ResourceUtils(context);
                    }
                }
            }

            return sInstance;
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If it is not found, the id
        // is 0 and the method returns 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setDefaultOrientation(Activity activity) {
        if(isTabletMode()) {
            // Because isTabletSensorMode returns true, this picks SCREEN_ORIENTATION_FULL_USER.
            int orientation = (!isTabletSensorMode()) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
            activity.setRequestedOrientation(orientation);
        } else {
            try {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public boolean getBoolean(int id) {
        return mContext.getResources().getBoolean(id);
    }

    public int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    public float getDpSize(int id) {
        // Multiplies the argument itself, not a resource value, by the screen density; for
        // example, 16 at density 2.0 gives 32.0 pixels.
        return ((float) id) * this.mContext.getResources().getDisplayMetrics().density;
    }

    public Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }

    public String getString(int id) {
        return mContext.getString(id);
    }

    public boolean isTabletMode() {
        return getBoolean(R.bool.is_tablet);
    }

    public boolean isTabletSensorMode() {
        return true;
    }

}

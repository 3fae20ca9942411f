/*
 * Converts between dp and pixels using the context's display density. The int casts truncate: for
 * example, dpToPx with 3 dp at density 1.5 gives 4.5, which becomes 4.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DpiUtils {

    public static int dpiToPx(Context context, int dpi) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, getDisplayMetrics(context));
    }

    public static int pxToDpi(Context context, int px) {
        return (int) (px * getDisplayMetrics(context).density + 0.5);
    }

    public static int dpToPx(Context context, int dpi) {
        return (int) (dpi * getDisplayMetrics(context).density);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Divides by density: 10 px at density 1.5 gives 6.67, which becomes 6.
     */
    public static int pxToDp(Context context, int px) {
        return (int) (px / getDisplayMetrics(context).density);
    }
}

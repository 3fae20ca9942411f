/*
 * Pairs a bitmap with its source address. resize replaces the bitmap with a scaled copy, and
 * compareTo reads the current bitmap, so sorting after a resize uses the new height.
 */
package com.pelsavio.directpass.model;

import android.graphics.Bitmap;

/**
 * A site icon and the address it came from; sorted by height, smallest first.
 */
public class Favicon implements Comparable<Favicon> {
    private final String url;
    private Bitmap icon;

    public Favicon(String url, Bitmap icon) {
        this.url = url;
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public int getHeight() {
        return icon.getHeight();
    }

    public int getWidth() {
        return icon.getWidth();
    }

    /** Scales the icon to width x height. */
    public void resize(int width, int height) {
        icon = Bitmap.createScaledBitmap(icon, width, height, true);
    }

    @Override
    public int compareTo(Favicon other) {
        // Heights 16 and 32 give a negative result, so the 16-pixel icon sorts first;
        // Integer.compare avoids the overflow a subtraction could have.
        return Integer.compare(getHeight(), other.getHeight());
    }
}

/*
 * TextView that can take its typeface from a font file in the app's assets and its text from XML
 * attributes.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelsavio.directpass.R;

public class IconFontTextView extends TextView {
    private Context mContext;

    public IconFontTextView(Context context) {
        super(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            return;
        }
        mContext = context;
        // Only attributes actually set in XML are visited, and getIndex returns a position within
        // the IconFontTextView styleable, so 0 and 1 are its first two declared attributes.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView);
        final int count = attributes.getIndexCount();
        for (int i=0; i<count; ++i) {
            final int attr = attributes.getIndex(i);
            switch (attr) {
                case 0: // icon font file
                    String file = attributes.getString(attr);
                    setIconFile(file);
                    break;
                case 1: // text
                    setText(attributes.getString(attr));
                    break;
                default:
                    break;
            }
        }
        // Returns the TypedArray to the shared pool, so it must not be used after this.
        attributes.recycle();
    }

    /**
     * Any failure to load the file is caught and printed, leaving the previous typeface in place.
     */
    public void setIconFile(String file) {
        try {
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), file);
            setTypeface(tf);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

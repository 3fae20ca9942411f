/*
 * Maps keys to string resources and translates with a fallback. put ignores null or empty keys and
 * returns this so calls can be chained. tr returns the key itself when the key is not registered,
 * when the resource is missing, or when its text is empty.
 */
package com.pelsavio.directpass.notification;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

import java.util.HashMap;

class TextPool {

    private final HashMap<String, Integer> trMap = new HashMap<>();
    private final Context context;

    public TextPool(Context context) {
        this.context = context;
    }

    public TextPool put(String key, @StringRes int res) {
        if (key == null || key.isEmpty()) return this;
        trMap.put(key, res);
        return this;
    }

    public String tr(String key) {
        Integer r = trMap.get(key);
        if (r == null) return key;

        String text = getTextOrEmpty(r);
        return text.isEmpty() ? key : text;
    }

    /**
     * A missing resource ID yields an empty string instead of throwing, which makes tr fall back
     * to the key.
     */
    private String getTextOrEmpty(@StringRes int r) {
        String text = "";
        try {
            text = context.getText(r).toString();
        }
        catch (Resources.NotFoundException ignore) { }
        return text;
    }
}

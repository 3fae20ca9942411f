/*
 * Lays out a RecyclerView the way a LinearLayoutManager built from a context does, and changes
 * only how a failed layout pass ends.
 */
package com.pelsavio.directpass.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * A LinearLayoutManager for lists whose data is replaced while a layout pass may run: RecyclerView's
 * "Inconsistency detected" error of such a pass is logged instead of ending the app, and the next
 * pass lays out the new data.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(WrapLinearLayoutManager.class), "[WrapLinearLayoutManager] ");

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.error("onLayoutChildren: " + e);
        }
    }
}

/*
 * A DiffUtil callback that compares two snapshots of ItemState lists for
 * SelectableMonitorItemsAdaptor. Items are matched by their MonitorItem value, and their contents
 * are compared by check state only. A null list counts as empty.
 */
package com.pelsavio.directpass.adaptor;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.pelsavio.directpass.misc.MyLogger;

import java.util.List;

import org.slf4j.LoggerFactory;

public class SelectableMonitorItemDiffCallback extends DiffUtil.Callback {

    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SelectableMonitorItemDiffCallback.class), "[DWM][Diff][MonitorItem] ");

    private List<SelectableMonitorItemsAdaptor.ItemState> oldList;
    private List<SelectableMonitorItemsAdaptor.ItemState> newList;

    public SelectableMonitorItemDiffCallback(List<SelectableMonitorItemsAdaptor.ItemState> oldList, List<SelectableMonitorItemsAdaptor.ItemState> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        SelectableMonitorItemsAdaptor.ItemState oldState = oldList.get(oldItemPosition);
        SelectableMonitorItemsAdaptor.ItemState newState = newList.get(newItemPosition);

        // Only the check state is compared, so a change to other MonitorItem fields with the same
        // value does not cause the row to rebind.
        return oldState.getCheckState() == newState.getCheckState();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        SelectableMonitorItemsAdaptor.ItemState oldState = oldList.get(oldItemPosition);
        SelectableMonitorItemsAdaptor.ItemState newState = newList.get(newItemPosition);

        String oldValue = oldState.getMonitorItem().getValue();
        String newValue = newState.getMonitorItem().getValue();

        // TextUtils.equals treats two null values as equal, so items without a value match one
        // another.
        return TextUtils.equals(oldValue, newValue);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // No payload is supplied, so changed rows get a full rebind rather than a partial one.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }

    @Override
    public int getNewListSize() {
        // Returning 0 for null makes the first list assignment dispatch as pure inserts.
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }
}

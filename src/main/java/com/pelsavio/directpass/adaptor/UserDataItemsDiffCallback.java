/*
 * Tells DiffUtil how two lists of UserDataItemState differ. Rows are the same item when their
 * texts are equal, compared null-safely with TextUtils.equals, and have the same contents when
 * their check states are equal. A null list counts as empty, so DiffUtil never reads from it. The
 * adapter passes an older snapshot as the first list and its live list as the second.
 */
package com.pelsavio.directpass.adaptor;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.pelsavio.directpass.misc.MyLogger;

import java.util.List;

import org.slf4j.LoggerFactory;

public class UserDataItemsDiffCallback extends DiffUtil.Callback {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(UserDataItemsDiffCallback.class), "[DWM][Diff][UserDataItem] ");

    private List<UserDataItemsAdaptor.UserDataItemState> oldList;
    private List<UserDataItemsAdaptor.UserDataItemState> newList;

    public UserDataItemsDiffCallback(List<UserDataItemsAdaptor.UserDataItemState> oldList, List<UserDataItemsAdaptor.UserDataItemState> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Rows with identical text count as the same item, so duplicate texts can be matched to
        // one another.
        boolean result = TextUtils.equals(oldList.get(oldItemPosition).getUserData(), newList.get(newItemPosition).getUserData());
        Log.debug("areItemsTheSame: oldData==newData => " + result);
        return result;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        UserDataItemsAdaptor.UserDataItemState.CheckState oldState = oldList.get(oldItemPosition).getCheckState();
        UserDataItemsAdaptor.UserDataItemState.CheckState newState = newList.get(newItemPosition).getCheckState();
        Log.debug("areContentsTheSame: oldState==newState => " + (oldState == newState));
        return oldState == newState;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // No payload is produced, so changed rows are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

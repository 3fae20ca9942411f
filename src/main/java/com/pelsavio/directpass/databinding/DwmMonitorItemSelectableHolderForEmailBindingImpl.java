/*
 * Writes itemState.monitorItem.value into the email row's text and keeps it current. It observes
 * the ItemState in slot 1 and, in slot 0, the MonitorItem that state held at the last rebind.
 * Setting the state, replacing the item inside it, or changing the item's value each sets a flag
 * and requests a rebind. executeBindings then fetches the state's item, re-registers slot 0 on it
 * and sets the text. The unverified label and checkbox get no values here.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

/**
 * Shows itemState.monitorItem.value in the text view tagged binding_1, observing both the state and
 * its MonitorItem. The checkbox and the unverified label are only looked up by id: the adaptor
 * sets them.
 * Flags: 0x1 itemState.monitorItem, 0x2 itemState, 0x4 monitorItem field 38 (value), 0x8
 * invalidate-all.
 */
public class DwmMonitorItemSelectableHolderForEmailBindingImpl extends DwmMonitorItemSelectableHolderForEmailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The checkbox goes to slot 2 and the unverified label to slot 3. The card and value text
        // fill slots 0 and 1 through their binding tags.
        sViewsWithIds.put(R.id.item_checkbox, 2);
        sViewsWithIds.put(R.id.text_item_unverified, 3);
    }

    @NonNull
    private final CardView mboundView0;

    /**
     * The only view whose content this class sets.
     */
    @NonNull
    private final TextView mboundView1;

    // dirty flag
    private long mDirtyFlags = -1L;

    public DwmMonitorItemSelectableHolderForEmailBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 4 slots: card, value text, checkbox and unverified label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DwmMonitorItemSelectableHolderForEmailBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 0 watches itemState.monitorItem, slot 1 watches itemState itself.
        super(bindingComponent, root, 2, (ImageView) bindings[2], (TextView) bindings[3]);

        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);

        setRootTag(root);

        // Ensures the text is written once even if no state ever arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites any pending bits; 0x8 alone passes the 0xf mask, so nothing is lost.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the itemState variable id; any other id returns false and changes nothing.
        if (13 == variableId) {
            setItemState((SelectableMonitorItemsAdaptor.ItemState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItemState(@Nullable SelectableMonitorItemsAdaptor.ItemState ItemState) {
        // Switches the slot 1 observer from the old state to this one. The slot 0 item observer is
        // moved only in executeBindings.
        updateRegistration(1, ItemState);
        this.mItemState = ItemState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A true result makes the base class schedule a rebind; false ignores the notification.
        switch (localFieldId) {
            case 0 :
                return onChangeItemStateMonitorItem((MonitorItem) object, fieldId);
            case 1 :
                return onChangeItemState((SelectableMonitorItemsAdaptor.ItemState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemStateMonitorItem(MonitorItem itemStateMonitorItem, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 38) {
            // 38 is the item's value, as in the plain row.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemState(SelectableMonitorItemsAdaptor.ItemState itemState, int fieldId) {
        // 0 reports that any property of the state changed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step keeps a change made during the
            // rebind for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SelectableMonitorItemsAdaptor.ItemState itemState = mItemState;
        java.lang.String itemStateMonitorItemValue = null;

        // 0xf covers all four flags, and each one leads to the same full re-read.
        if ((dirtyFlags & 0xfL) != 0) {
                MonitorItem itemStateMonitorItem = null;

                if (itemState != null) {
                    // read itemState.monitorItem
                    itemStateMonitorItem = itemState.getMonitorItem();
                }
                // Moves the observer to the current MonitorItem, or drops it when null.
                updateRegistration(0, itemStateMonitorItem);

                if (itemStateMonitorItem != null) {
                    // read itemState.monitorItem.value
                    itemStateMonitorItemValue = itemStateMonitorItem.getValue();
                }
            // A null state or item gives the text null.
            TextViewBindingAdapter.setText(this.mboundView1, itemStateMonitorItemValue);
        }
    }
}

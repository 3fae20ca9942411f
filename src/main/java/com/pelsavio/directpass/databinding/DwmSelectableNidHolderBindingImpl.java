/*
 * Binds a selectable NID card: the root CardView, three TextViews and the item_checkbox image. The
 * display and native names are plain strings. The value text is read through two observables: the
 * ItemState registered in local slot 1, and the MonitorItem it returns, registered in slot 0. The
 * dirty bits are 0x1 for the monitor item, 0x2 for the item state, 0x4 for the display name, 0x8
 * for the native name, 0x10 for a monitor item property, and 0x20 for full invalidation. Setters
 * and field-change callbacks only set bits and request a rebind; executeBindings clears the mask
 * and rewrites just the views whose masks match.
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

public class DwmSelectableNidHolderBindingImpl extends DwmSelectableNidHolderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // item_checkbox is found by id into slot 4, after the four views that mapBindings collects
        // for bindings; executeBindings never writes to it.
        sViewsWithIds.put(R.id.item_checkbox, 4);
    }

    @NonNull
    private final CardView mboundView0;

    // dirty flag
    private long mDirtyFlags = -1L;

    public DwmSelectableNidHolderBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DwmSelectableNidHolderBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The local field count of 2 reserves slots 0 and 1 for the MonitorItem and the ItemState.
        // The view order here is checkbox [4], display name [2], native name [1], value [3].
        super(bindingComponent, root, 2 ,
                (ImageView) bindings[4] , (TextView) bindings[2] , (TextView) bindings[1] , (TextView) bindings[3] );

        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.textNidDisplayName.setTag(null);
        this.textNidNativeName.setTag(null);
        this.textNidValue.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is part of the 0x24, 0x28 and 0x33 masks, so a full invalidation rewrites all
            // three text views.
            mDirtyFlags = 0x20L;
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
        // Ids 20, 21 and 13 route to the display name, native name and item state setters.
        if (20 == variableId) {
            setNidDisplayName((String) variable);
        }
        else if (21 == variableId) {
            setNidNativeName((String) variable);
        }
        else if (13 == variableId) {
            setItemState((SelectableMonitorItemsAdaptor.ItemState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setNidDisplayName(@Nullable String NidDisplayName) {
        this.mNidDisplayName = NidDisplayName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setNidNativeName(@Nullable String NidNativeName) {
        this.mNidNativeName = NidNativeName;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setItemState(@Nullable SelectableMonitorItemsAdaptor.ItemState ItemState) {
        // Registers the new state in slot 1 and drops the listener on whichever state was there
        // before, so later property changes on it arrive as localFieldId 1.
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
        switch (localFieldId) {
            case 0 :
                return onChangeItemStateMonitorItem((MonitorItem) object, fieldId);
            case 1 :
                return onChangeItemState((SelectableMonitorItemsAdaptor.ItemState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemStateMonitorItem(MonitorItem itemStateMonitorItem, int fieldId) {
        // field id 0: the whole observable changed
        if (fieldId == 0) {
            // A whole-object change to the monitor item sets 0x1, which makes the next pass read
            // it again and re-register slot 0.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 38) {
            // Property 38 of the monitor item sets its own bit 0x10, which is in the 0x33 mask, so
            // only the value text is refreshed.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemState(SelectableMonitorItemsAdaptor.ItemState itemState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 15) {
            // Property 15 of the item state sets 0x1 rather than 0x2, forcing the monitor item to
            // be fetched and re-registered on the next pass.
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
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear happen under one lock, so a change that arrives during the pass
            // marks a new bit for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        java.lang.String nidDisplayName = mNidDisplayName;
        java.lang.String nidNativeName = mNidNativeName;
        SelectableMonitorItemsAdaptor.ItemState itemState = mItemState;
        java.lang.String itemStateMonitorItemValue = null;

        if ((dirtyFlags & 0x33L) != 0) {
                MonitorItem itemStateMonitorItem = null;

                if (itemState != null) {
                    // read itemState.monitorItem
                    itemStateMonitorItem = itemState.getMonitorItem();
                }
                // Re-registering on every matching pass moves the slot 0 listener to whatever item
                // the state now holds; when the state or its item is null, the registration is
                // cleared.
                updateRegistration(0, itemStateMonitorItem);


                if (itemStateMonitorItem != null) {
                    // read itemState.monitorItem.value
                    itemStateMonitorItemValue = itemStateMonitorItem.getValue();
                }
        }

        // For example, setItemState(s) where s returns no monitor item leaves the flags at 0x2.
        // Then 0x2 & 0x33 is nonzero, so slot 0 is cleared and the value view gets null, while 0x2
        // & 0x24 and 0x2 & 0x28 are 0, so both name views are left alone.
        if ((dirtyFlags & 0x24L) != 0) {
            TextViewBindingAdapter.setText(this.textNidDisplayName, nidDisplayName);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.textNidNativeName, nidNativeName);
        }
        if ((dirtyFlags & 0x33L) != 0) {
            TextViewBindingAdapter.setText(this.textNidValue, itemStateMonitorItemValue);
        }
    }
}

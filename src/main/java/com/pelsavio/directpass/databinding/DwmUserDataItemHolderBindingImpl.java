/*
 * Shows the user-data string of an item-state object in a card's text view and refreshes it when
 * the state object is replaced or reports a change. Setters and change callbacks only set bits in
 * mDirtyFlags under the instance lock and ask for a rebind. executeBindings later copies and
 * clears those bits, then writes the current value into itemText. The constructor ends with
 * invalidateAll, so the first pass always writes the text.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;

public class DwmUserDataItemHolderBindingImpl extends DwmUserDataItemHolderBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // item_checkbox is found by id and placed in slot 2. Slots 0 and 1 hold the card and the
        // text view, which is why mapBindings is told to expect 3 slots.
        sViewsWithIds.put(R.id.item_checkbox, 2);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public DwmUserDataItemHolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DwmUserDataItemHolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields. Slot 0 is the item state that setItemState
        // registers.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags that mapping used to find these views leaves no binding tag on them.
        this.itemText.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidateAll sets bit 0x4, which lies inside executeBindings's 0x7 mask. The first pass
        // therefore runs even with no state set, and in that case it writes null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR, because 0x4 alone already covers every
                // binding.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending work, including the all-ones value the field holds
            // before invalidateAll runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 13 is accepted, and any other id returns false. The object is cast without a check,
     * so a wrong type for id 13 throws ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13: itemState
        if (13 == variableId) {
            setItemState((com.pelsavio.directpass.adaptor.UserDataItemsAdaptor.UserDataItemState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemState(@Nullable com.pelsavio.directpass.adaptor.UserDataItemsAdaptor.UserDataItemState ItemState) {
        // Moves the observer for local field 0 onto the new object, so its later changes arrive in
        // onFieldChange with localFieldId 0. A null argument leaves nothing observed.
        updateRegistration(0, ItemState);
        this.mItemState = ItemState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemState((com.pelsavio.directpass.adaptor.UserDataItemsAdaptor.UserDataItemState) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a change on the observed state into a dirty bit: field id 0 sets 0x1 and id 36 sets
     * 0x2. Returning true asks for a rebind, and any other id returns false and changes nothing.
     */
    private boolean onChangeItemState(com.pelsavio.directpass.adaptor.UserDataItemsAdaptor.UserDataItemState ItemState, int fieldId) {
        // 0: any property, 36: userData
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives during binding
        // sets fresh bits and causes another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemStateUserData = null;
        com.pelsavio.directpass.adaptor.UserDataItemsAdaptor.UserDataItemState ItemState = mItemState;

        // Example: after setItemState the flags are 0x1, and 0x1 & 0x7 is nonzero, so userData is
        // read. A null state leaves the string null.
        if ((dirtyFlags & 0x7L) != 0) {



                if (ItemState != null) {
                    // read itemState.userData
                    itemStateUserData = ItemState.getUserData();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null string clears the displayed text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemText, itemStateUserData);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemState
        flag 1 (0x2L): itemState.userData
        flag 2 (0x4L): null
    flag mapping end*/
}

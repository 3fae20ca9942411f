/*
 * Binds one text value onto a card row that also holds a second text view and a button.
 * setItemValue stores the string, sets bit 0x1 and asks for a rebind, and invalidateAll sets bit
 * 0x2. executeBindings later takes and clears the flags under the object lock and writes the value
 * into tvItemValue when either bit is set. The flags are the only state shared between the setter
 * and the bind pass, which is why every read and write of them is synchronized.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.R;

public class DwmAccountMonitorChildLayoutBindingImpl extends DwmAccountMonitorChildLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only views with ids get entries here, and each value is that view's slot in the bindings
        // array: slot 2 is the text view and slot 3 the button. Slots 0 and 1 have no id and are
        // found by layout tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.text_item_unverified, 2);
        sViewsWithIds.put(R.id.btn_verify, 3);
    }

    public DwmAccountMonitorChildLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private DwmAccountMonitorChildLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (CardView) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags that were used to locate the card and the value text once mapping has
        // found them.
        this.monitorItemCard.setTag(null);
        this.tvItemValue.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is dropped. The 0x2 bit alone still
                // passes the 0x3 mask in executeBindings, so the text is refreshed anyway.
                mDirtyFlags = 0x2L;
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
        // 14 is the only id this binding accepts. Any other id returns false, so the caller can
        // tell that the variable belongs to a different binding.
        if (14 == variableId) {
            setItemValue((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemValue(@Nullable String ItemValue) {
        this.mItemValue = ItemValue;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemValue = mItemValue;
        // 0x3 covers both the setter bit and the invalidate bit. For example, after invalidateAll
        // the flags are 0x2, and 0x2 & 0x3 = 2, so the current value is written, even when it is
        // null.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tvItemValue, itemValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemValue
        flag 1 (0x2L): null
    flag mapping end*/
}

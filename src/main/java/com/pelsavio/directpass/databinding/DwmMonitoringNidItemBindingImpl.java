/*
 * Keeps the three TextViews of dwm_monitoring_nid_item in step with the display name, native name
 * and value strings. The constructor collects four views (the LinearLayout root at slot 0 and text
 * views at slots 1 to 3), clears their tags and invalidates everything. Each setter stores its
 * string, ORs in its own dirty bit (display name 0x1, value 0x2, native name 0x4), notifies its
 * property id and requests a rebind. executeBindings takes and clears the flags under the lock,
 * then writes only the views whose own bit or the full-invalidate bit 0x8 is set. No observables
 * are registered, so field changes never trigger work.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class DwmMonitoringNidItemBindingImpl extends DwmMonitoringNidItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout mboundView0;

    // dirty flag
    private long mDirtyFlags = -1L;

    public DwmMonitoringNidItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DwmMonitoringNidItemBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot order differs from argument order: bindings[2] is the display name view,
        // bindings[1] the native name and bindings[3] the value.
        super(bindingComponent, root, 0 ,
                (TextView) bindings[2] , (TextView) bindings[1] , (TextView) bindings[3] );

        this.mboundView0 = (LinearLayout) bindings[0];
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
            // 0x8 is included in every mask tested in executeBindings, so after this call all
            // three views are rewritten.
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
        // Ids 20, 22 and 21 go to the display name, value and native name setters, the same ids
        // those setters pass to notifyPropertyChanged.
        if (20 == variableId) {
            setNidDisplayName((String) variable);
        }
        else if (22 == variableId) {
            setNidValue((String) variable);
        }
        else if (21 == variableId) {
            setNidNativeName((String) variable);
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        // The view is not written here; requestRebind schedules a later pass, so several setters
        // called in a row can be applied together by one executeBindings.
        super.requestRebind();
    }

    @Override
    public void setNidValue(@Nullable String NidValue) {
        this.mNidValue = NidValue;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setNidNativeName(@Nullable String NidNativeName) {
        this.mNidNativeName = NidNativeName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable is ever registered and no field change
        // needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a setter that runs during this
            // pass sets a fresh bit and gets another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String nidDisplayName = mNidDisplayName;
        java.lang.String nidValue = mNidValue;
        java.lang.String nidNativeName = mNidNativeName;

        // 0x9 is 0x1 | 0x8. After only setNidDisplayName, the flags are 0x1: 0x1 & 0x9 is nonzero,
        // but 0x1 & 0xc and 0x1 & 0xa are both 0, so only the display name view is written.
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.textNidDisplayName, nidDisplayName);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.textNidNativeName, nidNativeName);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.textNidValue, nidValue);
        }
    }
}

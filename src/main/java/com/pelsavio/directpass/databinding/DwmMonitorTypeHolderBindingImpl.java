/*
 * Binds the monitor-type row layout, a RelativeLayout root holding the CircleImageView with id
 * type_image. The public constructor has mapBindings walk the inflated tree into a two-slot array,
 * and the private constructor stores the views, clears the root's tag and invalidates everything.
 * setVariable routes variable id 16 to setMonitorType, which stores the MonitorType. A dirty-flag
 * bitmask, read and written only under synchronized(this), records pending work: 0x1 for the
 * monitor type observable and 0x2 for a full invalidation. executeBindings only clears the mask,
 * so hasPendingBindings turns false after a pass.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

import de.hdodenhof.circleimageview.CircleImageView;

public class DwmMonitorTypeHolderBindingImpl extends DwmMonitorTypeHolderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the type_image view id to slot 1 of the array mapBindings fills; slot 0 is the root,
     * which is why the array size passed below is 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.type_image, 1);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public DwmMonitorTypeHolderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private DwmMonitorTypeHolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observable slot, id 0, which is the one
        // onFieldChange handles; bindings[1] is the image view placed there by sViewsWithIds.
        super(bindingComponent, root, 1
            , (CircleImageView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The root's tag is cleared before setRootTag stores this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR, so any pending bits are replaced by the
                // single 0x2 flag before requestRebind schedules a pass.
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
        // Only id 16 is handled; any other id leaves variableSet false so the caller knows the
        // variable does not belong to this layout.
        if (16 == variableId) {
            setMonitorType((MonitorType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMonitorType(@Nullable MonitorType MonitorType) {
        this.mMonitorType = MonitorType;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMonitorType((MonitorType) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMonitorType(MonitorType MonitorType, int fieldId) {
        // field id 0: the whole observable changed
        if (fieldId == 0) {
            // Field id 0 means the whole observed object changed, and it sets bit 0x1; any other
            // property id returns false and marks nothing.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing every bit is all a pass does here, which makes hasPendingBindings return
            // false until something is marked dirty again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): monitorType
        flag 1 (0x2L): null
    flag mapping end*/
}

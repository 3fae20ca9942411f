/*
 * Binds the action_bar_2fa layout, finding its three views and keeping one dirty flag. The
 * constructor maps the views into a three-slot array, clears the root's tag, records itself on the
 * root and calls invalidateAll, which sets the flag and asks for a rebind. executeBindings later
 * only clears the flag, since no view values are computed.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public class ActionBar2faBindingImpl extends ActionBar2faBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The button and title are found by resource ID into slots 1 and 2; slot 0 holds the root
        // layout, read below as bindings[0].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_2fa_back, 1);
        sViewsWithIds.put(R.id.text_2fa_actionbar_title, 2);
    }

    public ActionBar2faBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActionBar2faBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (ImageButton) bindings[1]
            , (TextView) bindings[2]
            );
        // The root's layout tag is cleared before setRootTag stores this binding on it, so later
        // bind calls on that view find the binding.
        this.actionBarLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set, so work counts as pending even before invalidateAll narrows it to
     * 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

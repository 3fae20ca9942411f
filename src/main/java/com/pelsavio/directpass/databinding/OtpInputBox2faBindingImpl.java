/*
 * Binds a layout whose RelativeLayout root holds a LinearLayout row of six EditText boxes, and
 * exposes those views through the parent binding's fields. The constructor maps the tagged views
 * into an eight-slot array: the root at 0, the row at 1 and the boxes at 2 to 7. It passes them to
 * the superclass and then queues a first binding pass. With no variables or observed fields, a
 * pass only clears mDirtyFlags, which hasPendingBindings reads.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;

public class OtpInputBox2faBindingImpl extends OtpInputBox2faBinding  {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are their slots in the bindings array; slot 0 is kept for
        // the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_input_box, 1);
        sViewsWithIds.put(R.id.input_box_1, 2);
        sViewsWithIds.put(R.id.input_box_2, 3);
        sViewsWithIds.put(R.id.input_box_3, 4);
        sViewsWithIds.put(R.id.input_box_4, 5);
        sViewsWithIds.put(R.id.input_box_5, 6);
        sViewsWithIds.put(R.id.input_box_6, 7);
    }
    @androidx.annotation.NonNull
    private final android.widget.RelativeLayout rootLayout;

    public OtpInputBox2faBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // The 8 is the slot count: the root plus the seven ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private OtpInputBox2faBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that a first executeBindings is queued.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a pass is pending; only bit 0 is ever set here.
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
        // Returns true for any variableId without storing the object.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, under the same lock that invalidateAll uses; no view is
            // updated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

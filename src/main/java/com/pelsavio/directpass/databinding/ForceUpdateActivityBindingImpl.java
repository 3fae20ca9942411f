/*
 * Connects the update button's click to the handler's cilckUpdate method. setButtonHandler stores
 * the handler, sets dirty bit 0x1 and requests a rebind. executeBindings then copies and clears
 * the flags, and if bit 0x1 or 0x2 is set it installs or removes the click listener. A single
 * OnClickListenerImpl is reused and pointed at each new handler rather than a new one being built
 * each time. The local field count is zero, so onFieldChange never has work.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;

public class ForceUpdateActivityBindingImpl extends ForceUpdateActivityBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Three views are found by id and placed in slots 2 to 4. Slots 0 and 1 are the root and
        // the button, hence the total of 5.
        sViewsWithIds.put(R.id.imageView, 2);
        sViewsWithIds.put(R.id.update_title, 3);
        sViewsWithIds.put(R.id.update_message, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private OnClickListenerImpl mButtonHandlerCilckUpdateAndroidViewViewOnClickListener;

    public ForceUpdateActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ForceUpdateActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 because the handler is a plain field and is not observed for changes.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.updateButton.setTag(null);
        setRootTag(root);
        // Bit 0x2 falls inside the 0x3 mask, so the first pass sets the listener, which is null if
        // no handler has been given yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * Accepts only id 6. The value is cast without a check.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6: buttonHandler
        if (6 == variableId) {
            setButtonHandler((com.pelsavio.directpass.activity.ForceUpdateActivity.ButtonHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * No updateRegistration call is made, so changes inside the handler never trigger a rebind.
     * Only a new call to this setter does.
     */
    public void setButtonHandler(@Nullable com.pelsavio.directpass.activity.ForceUpdateActivity.ButtonHandler ButtonHandler) {
        this.mButtonHandler = ButtonHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no local fields the switch is empty, and the method always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelsavio.directpass.activity.ForceUpdateActivity.ButtonHandler buttonHandler = mButtonHandler;
        android.view.View.OnClickListener buttonHandlerCilckUpdateAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // The listener is created the first time a non-null handler is bound and reused on
                // every later pass.
                if (buttonHandler != null) {
                    // read buttonHandler::cilckUpdate
                    buttonHandlerCilckUpdateAndroidViewViewOnClickListener = (((mButtonHandlerCilckUpdateAndroidViewViewOnClickListener == null) ? (mButtonHandlerCilckUpdateAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mButtonHandlerCilckUpdateAndroidViewViewOnClickListener).setValue(buttonHandler));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null listener, as happens when no handler is set, removes any listener installed
            // before.
            this.updateButton.setOnClickListener(buttonHandlerCilckUpdateAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that each click is forwarded to.
         */
        private com.pelsavio.directpass.activity.ForceUpdateActivity.ButtonHandler value;
        public OnClickListenerImpl setValue(com.pelsavio.directpass.activity.ForceUpdateActivity.ButtonHandler value) {
            this.value = value;
            // Returns null for a null handler, so the caller installs no listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // value is non-null here, because executeBindings installs this instance only after
            // setValue received a non-null handler.
            this.value.cilckUpdate(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): buttonHandler
        flag 1 (0x2L): null
    flag mapping end*/
}

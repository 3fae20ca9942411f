/*
 * Binds the main monitoring screen's views to a click handler, routing taps on the add button, the
 * edit text and the learn-more text to three handler methods. Three small listener classes each
 * hold the current handler and forward a click to one of its methods; they are created once and
 * refilled on each binding pass. A setter records a bit in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears the bits and, when the handler bit or the "all" bit is
 * set, rewires every listener and the included action bar. The included action-bar binding shares
 * invalidation, pending checks, the lifecycle owner and execution with this one.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;

public class FragmentIdSecurityMainBindingImpl extends FragmentIdSecurityMainBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root layout, includes the action-bar layout, whose binding lands at index 4
        // of the 10-entry bindings array.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"action_bar_id_security_main"},
            new int[] {4},
            new int[] {R.layout.action_bar_id_security_main});
        // Id-only views occupy indices 5 to 9. Indices 1 to 3 carry click bindings and are located
        // by their binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rv_monitor_types, 5);
        sViewsWithIds.put(R.id.type_name_with_quota, 6);
        sViewsWithIds.put(R.id.monitored_items_container, 7);
        sViewsWithIds.put(R.id.text_monitor_type_hint, 8);
        sViewsWithIds.put(R.id.rv_monitor_items, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private OnClickListenerImpl mShowMainInfoListener;
    @Nullable
    private OnClickListenerImpl2 mAddMonitorItemListener;
    @Nullable
    private OnClickListenerImpl1 mEditMonitorItemListener;

    public FragmentIdSecurityMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 10 views. The index order must agree with the casts in the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentIdSecurityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots are watched: slot 0 for the action bar and slot 1 for monitorType.
        // This is the reverse of the order used by the edit-item binding.
        super(bindingComponent, root, 2
            , (com.pelsavio.directpass.databinding.ActionBarIdSecurityMainBinding) bindings[4]
            , (android.widget.Button) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.RelativeLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        // Registers the action bar as a child so that its change reports arrive through slot 0 of
        // onFieldChange.
        setContainedBinding(this.actionBarLayout);
        this.btnAddItem.setTag(null);
        this.editMonitoredItem.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Tags are reset after mapBindings has used them to find these views.
        this.rootLayout.setTag(null);
        this.textLearnMore.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the "all" bit and is part of the 0xc mask, so after this call every
                // listener is rebound.
                mDirtyFlags = 0x8L;
        }
        actionBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending rebind in the included action bar is reported as pending here, so a flush of
        // this binding covers both.
        if (actionBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variable ids: 16 = monitorType, 9 = clickHandler
        boolean variableSet = true;
        if (16 == variableId) {
            setMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) variable);
        }
        else if (9 == variableId) {
            setClickHandler((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler) variable);
        }
        else {
            // Returns false for ids that this layout does not declare.
            variableSet = false;
        }
            return variableSet;
    }

    public void setMonitorType(@Nullable com.pelsavio.directpass.repository.darkwebmonitor.MonitorType MonitorType) {
        // The value is stored without a dirty bit or rebind, since executeBindings reads no
        // monitor type.
        this.mMonitorType = MonitorType;
    }
    public void setClickHandler(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x4 falls inside the 0xc mask. Setting a handler gives 0x4 & 0xc = 0x4, so all
            // three listeners and the action bar are rewired on the next pass.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included action bar observes lifecycle-aware values over the
        // same span as this screen.
        actionBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeActionBarLayout((com.pelsavio.directpass.databinding.ActionBarIdSecurityMainBinding) object, fieldId);
            case 1 :
                return onChangeMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) object, fieldId);
        }
        return false;
    }
    private boolean onChangeActionBarLayout(com.pelsavio.directpass.databinding.ActionBarIdSecurityMainBinding ObjectActionBarLayout, int fieldId) {
        // fieldId 0 means the whole child binding changed. Returning true asks for a rebind of
        // this binding.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMonitorType(com.pelsavio.directpass.repository.darkwebmonitor.MonitorType ObjectMonitorType, int fieldId) {
        // Same rule for the observed monitor type in slot 1: a whole-object change returns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing inside the lock means bits set by setters while binding runs
            // survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler clickHandler = mClickHandler;
        android.view.View.OnClickListener ClickHandlerEditMonitorItemAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener ClickHandlerAddMonitorItemAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener ClickHandlerShowMainInfoAndroidViewViewOnClickListener = null;

        // 0xc combines the handler bit (0x4) with the "all" bit (0x8). Either one rebuilds the
        // listeners.
        if ((dirtyFlags & 0xcL) != 0) {



                // With a null handler all three listeners stay null, so the views below lose their
                // click behaviour.
                if (clickHandler != null) {
                    // read ClickHandler::editMonitorItem
                    ClickHandlerEditMonitorItemAndroidViewViewOnClickListener = (((mEditMonitorItemListener == null) ? (mEditMonitorItemListener = new OnClickListenerImpl1()) : mEditMonitorItemListener).setValue(clickHandler));
                    // read ClickHandler::addMonitorItem
                    ClickHandlerAddMonitorItemAndroidViewViewOnClickListener = (((mAddMonitorItemListener == null) ? (mAddMonitorItemListener = new OnClickListenerImpl2()) : mAddMonitorItemListener).setValue(clickHandler));
                    // read ClickHandler::showMainInfo
                    ClickHandlerShowMainInfoAndroidViewViewOnClickListener = (((mShowMainInfoListener == null) ? (mShowMainInfoListener = new OnClickListenerImpl()) : mShowMainInfoListener).setValue(clickHandler));
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // The action bar receives the handler before the local views are wired, and its own
            // pass runs later through executeBindingsOn.
            this.actionBarLayout.setClickHandler(clickHandler);
            this.btnAddItem.setOnClickListener(ClickHandlerAddMonitorItemAndroidViewViewOnClickListener);
            this.editMonitoredItem.setOnClickListener(ClickHandlerEditMonitorItemAndroidViewViewOnClickListener);
            this.textLearnMore.setOnClickListener(ClickHandlerShowMainInfoAndroidViewViewOnClickListener);
        }
        // Runs the included action bar's pending bindings once this layout's views are set.
        executeBindingsOn(actionBarLayout);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        /**
         * Current handler. The same instance is refilled rather than replaced on each rebind.
         */
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value;
        public OnClickListenerImpl1 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value) {
            this.value = value;
            // Null in gives null out, which lets the caller clear the view's listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Sends the clicked view to the handler's edit method, used by the edit-monitored-item
            // text.
            this.value.editMonitorItem(arg0);        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value;
        public OnClickListenerImpl2 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Sends the clicked view to the handler's add method, used by the add-item button.
            this.value.addMonitorItem(arg0);        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value;
        public OnClickListenerImpl setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Sends the clicked view to the handler's info method, used by the learn-more text.
            this.value.showMainInfo(arg0);        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): actionBarLayout
        flag 1 (0x2L): monitorType
        flag 2 (0x4L): clickHandler
        flag 3 (0x8L): null
    flag mapping end*/
}

/*
 * Binds the screen for editing one monitored item to three variables: a type name shown in a text
 * view, a click handler, and a monitor type that is stored but read by no view. The click handler
 * is wired to the remove button and also passed down to an included action-bar binding. Each
 * setter records a bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits under the instance lock and pushes only the affected values into views. The
 * included action-bar binding is invalidated, checked for pending work, given the lifecycle owner
 * and executed together with this one, so the two never drift apart.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;

public class FragmentIdSecurityEditMonitorItemBindingImpl extends FragmentIdSecurityEditMonitorItemBinding {

    /**
     * Slot 0, the root layout, includes the action-bar layout, whose binding lands at index 3 of
     * the array built by mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"action_bar_id_security_edit_monitor_item"},
            new int[] {3},
            new int[] {R.layout.action_bar_id_security_edit_monitor_item});
        // Views that only need an id lookup are placed at indices 4 and 5 of the bindings array.
        // Indices 0, 1 and 2 are not listed here, so mapBindings locates them by their binding
        // tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container_with_items, 4);
        sViewsWithIds.put(R.id.rv_monitor_items, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private OnClickListenerImpl mDeleteMonitorItemListener;

    public FragmentIdSecurityEditMonitorItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 6 views. Each index must agree with the cast applied to
        // it in the private constructor, or a ClassCastException follows.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentIdSecurityEditMonitorItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots this binding watches: slot 0 for monitorType and
        // slot 1 for the action bar, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (com.pelsavio.directpass.databinding.ActionBarIdSecurityEditMonitorItemBinding) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        // Once mapBindings has found the tagged views, their tags are reset to null so the views
        // carry no leftover binding markers.
        this.btnRemoveData.setTag(null);
        // This registers the included action bar as a child binding, so a change reported by it
        // can reach onFieldChange through slot 1.
        setContainedBinding(this.editMonitorItemsActionBarLayout);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.typeName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first scheduled pass binds every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the "all" bit. It is assigned rather than OR-ed because both masks in
                // executeBindings (0x14 and 0x18) contain it, so earlier bits would add nothing.
                mDirtyFlags = 0x10L;
        }
        // The child is invalidated as well, so it rebinds fully in the same pass that calls
        // executeBindingsOn.
        editMonitorItemsActionBarLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still waiting in the included binding counts as pending for this one too, so
        // callers that flush bindings cover both.
        if (editMonitorItemsActionBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // variable ids: 16 = monitorType, 33 = typeName, 9 = clickHandler
        boolean variableSet = true;
        if (16 == variableId) {
            setMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) variable);
        }
        else if (33 == variableId) {
            setTypeName((java.lang.String) variable);
        }
        else if (9 == variableId) {
            setClickHandler((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler) variable);
        }
        else {
            // An unknown id returns false, so the caller can tell that this layout has no such
            // variable instead of silently dropping it.
            variableSet = false;
        }
            return variableSet;
    }

    public void setMonitorType(@Nullable com.pelsavio.directpass.repository.darkwebmonitor.MonitorType MonitorType) {
        // The value is only stored. executeBindings never reads mMonitorType, so no dirty bit is
        // set and no rebind is requested.
        this.mMonitorType = MonitorType;
    }
    public void setTypeName(@Nullable java.lang.String TypeName) {
        this.mTypeName = TypeName;
        synchronized(this) {
            // Bit 0x4 matches only the 0x14 mask. Setting "Email", for example, gives 0x4 & 0x14 =
            // 0x4, so the text updates, while 0x4 & 0x18 = 0 leaves the click listeners alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public void setClickHandler(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x8 matches only the 0x18 mask, so a new handler rewires the button and the
            // action bar without re-setting the text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding the owner keeps LiveData-backed values in the included action bar observed
        // for the same lifecycle as this binding.
        editMonitorItemsActionBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any slot other than 0 or 1 returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) object, fieldId);
            case 1 :
                return onChangeEditMonitorItemsActionBarLayout((com.pelsavio.directpass.databinding.ActionBarIdSecurityEditMonitorItemBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMonitorType(com.pelsavio.directpass.repository.darkwebmonitor.MonitorType ObjectMonitorType, int fieldId) {
        // fieldId 0 signals that the whole observed object changed. Returning true tells the
        // caller that this binding wants a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEditMonitorItemsActionBarLayout(com.pelsavio.directpass.databinding.ActionBarIdSecurityEditMonitorItemBinding EditMonitorItemsActionBarLayout, int fieldId) {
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
            // The flags are copied and cleared inside the lock. A setter that runs during binding
            // then sets fresh bits for the next pass instead of being wiped by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String typeNameJavaLangObjectNullTag = null;
        java.lang.String typeName = mTypeName;
        com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler clickHandler = mClickHandler;
        android.view.View.OnClickListener ClickHandlerOnDeleteMonitorItemAndroidViewViewOnClickListener = null;

        // 0x14 is the typeName bit (0x4) together with the "all" bit (0x10). After invalidateAll,
        // 0x10 & 0x14 = 0x10, so the text is bound.
        if ((dirtyFlags & 0x14L) != 0) {
            typeNameJavaLangObjectNullTag = (typeName);
        }
        if ((dirtyFlags & 0x18L) != 0) {



                // A single listener instance is created lazily and reused on later passes.
                // setValue returns null for a null handler, which leaves the local variable null.
                if (clickHandler != null) {
                    // read ClickHandler::onDeleteMonitorItem
                    ClickHandlerOnDeleteMonitorItemAndroidViewViewOnClickListener = (((mDeleteMonitorItemListener == null) ? (mDeleteMonitorItemListener = new OnClickListenerImpl()) : mDeleteMonitorItemListener).setValue(clickHandler));
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // With a null handler this sets a null listener, which removes any earlier click
            // behaviour from the button.
            this.btnRemoveData.setOnClickListener(ClickHandlerOnDeleteMonitorItemAndroidViewViewOnClickListener);
            this.editMonitorItemsActionBarLayout.setClickHandler(clickHandler);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // The adapter receives the value read into a local at the start of the pass, so every
            // view in one pass sees the same snapshot.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.typeName, typeNameJavaLangObjectNullTag);
        }
        // Runs the included action bar's pending bindings after this layout's own views are
        // updated.
        executeBindingsOn(editMonitorItemsActionBarLayout);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that clicks are forwarded to. It is replaced on every rebind that carries
         * the 0x18 bits.
         */
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler value;
        public OnClickListenerImpl setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler value) {
            this.value = value;
            // Returning null for a null handler lets the caller pass the result straight to
            // setOnClickListener to clear the listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the handler's delete method.
            this.value.onDeleteMonitorItem(arg0);        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): monitorType
        flag 1 (0x2L): editMonitorItemsActionBarLayout
        flag 2 (0x4L): typeName
        flag 3 (0x8L): clickHandler
        flag 4 (0x10L): null
    flag mapping end*/
}

/*
 * Keeps the add-monitor-item views in step with a UiTextStrings object and a click handler by
 * recording changes as bits in mDirtyFlags and applying only the affected ones on the next
 * executeBindings pass. The setters and the observable callbacks from the registered UiTextStrings
 * object set bits and request a rebind. executeBindings then snapshots and clears the mask, reads
 * the UiTextStrings getters it needs, and writes the title, type name, hint, error and EditText
 * content. It also points three reusable click listeners at the handler. Text typed into itemValue
 * flows back into UiTextStrings, and the included action-bar binding is invalidated, rebound and
 * given the lifecycle owner along with this one.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment;

public class FragmentIdSecurityAddNewMonitorItemBindingImpl extends FragmentIdSecurityAddNewMonitorItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root and slot 7 holds the included action bar. The three ids below are
        // found by view id rather than by tag and take slots 8 to 10, which gives the 11 slots
        // that mapBindings fills.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, new String[] {"action_bar_id_security_add_monitor_item"}, new int[] {7}, new int[] {R.layout.action_bar_id_security_add_monitor_item});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.container_without_item, 8);
        sViewsWithIds.put(R.id.container_with_items, 9);
        sViewsWithIds.put(R.id.rv_monitor_items, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Each listener adapter is created lazily in executeBindings on first use and then only
     * re-pointed at the current click handler, so a later handler change allocates nothing new.
     */
    private OnClickListenerImpl mClickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mClickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    // Writes text typed into itemValue back to uiTextStrings.text
    private InverseBindingListener itemValueandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // If no UiTextStrings is bound, the typed text is dropped and nothing else is updated.
            String itemValueText = TextViewBindingAdapter.getTextString(itemValue);
            IdSecurityAddNewMonitorItemFragment.UiTextStrings uiTextStrings = mUiTextStrings;
            if (uiTextStrings != null) {
                uiTextStrings.setText(itemValueText);
            }
        }
    };

    public FragmentIdSecurityAddNewMonitorItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root hierarchy and returns an 11-element array indexed by the slot
        // numbers set up in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentIdSecurityAddNewMonitorItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 matches the three observable slots, 0 to 2, that
        // onFieldChange dispatches on.
        super(bindingComponent, root, 3
            , (com.pelsavio.directpass.databinding.ActionBarIdSecurityAddMonitorItemBinding) bindings[7]
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.TextView) bindings[1]
            );
        // Registers the included action bar as a child binding so its pending work is tracked
        // together with this one.
        setContainedBinding(this.actionBarLayout);
        // Clears the marker tags that mapBindings used to find these views.
        this.btnAddDataToMonitor.setTag(null);
        this.btnAddNewData.setTag(null);
        this.btnCloseFragment.setTag(null);
        this.errorMessage.setTag(null);
        this.itemValue.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.typeName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes every value and attaches the text
        // watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning replaces the mask instead of adding to it. Every mask tested in
                // executeBindings contains 0x200, so this bit alone forces a full rebind.
                mDirtyFlags = 0x200L;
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
        // Reports pending work while either this binding or the included action bar still has
        // dirty state.
        if (actionBarLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Maps variable ids to the typed setters. An unknown id returns false so the caller knows
        // the variable does not belong to this layout, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (16 == variableId) {
            setMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) variable);
        }
        else if (9 == variableId) {
            setClickHandler((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler) variable);
        }
        else if (35 == variableId) {
            setUiTextStrings((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.UiTextStrings) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMonitorType(@Nullable com.pelsavio.directpass.repository.darkwebmonitor.MonitorType MonitorType) {
        this.mMonitorType = MonitorType;
    }
    @Override
    public void setClickHandler(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler ClickHandler) {
        // Bit 0x8 falls inside mask 0x208, so the next pass re-points all three button listeners
        // and hands the handler to the action bar.
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setUiTextStrings(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.UiTextStrings UiTextStrings) {
        // Moves the listener in slot 2 from any previous UiTextStrings to this one, so property
        // changes on the new object reach onChangeUiTextStrings.
        updateRegistration(2, UiTextStrings);
        this.mUiTextStrings = UiTextStrings;
        synchronized(this) {
            // Bit 0x4 is in all five string masks (0x214, 0x224, 0x244, 0x284, 0x304), so
            // replacing the object re-reads every string.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included action bar observes lifecycle-aware data under the
        // same owner.
        actionBarLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot the observable was registered in. An unrecognised slot reports no
        // change, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeActionBarLayout((com.pelsavio.directpass.databinding.ActionBarIdSecurityAddMonitorItemBinding) object, fieldId);
            case 1 :
                return onChangeMonitorType((com.pelsavio.directpass.repository.darkwebmonitor.MonitorType) object, fieldId);
            case 2 :
                return onChangeUiTextStrings((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.UiTextStrings) object, fieldId);
        }
        return false;
    }
    private boolean onChangeActionBarLayout(com.pelsavio.directpass.databinding.ActionBarIdSecurityAddMonitorItemBinding ActionBarLayout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMonitorType(com.pelsavio.directpass.repository.darkwebmonitor.MonitorType MonitorType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * fieldId 0 means the whole object changed and sets the same 0x4 bit as replacing it. Each
     * other id sets one bit that selects a single string. For example, fieldId 29 sets 0x80, which
     * only mask 0x284 contains, so only text is re-read and written to itemValue.
     */
    private boolean onChangeUiTextStrings(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.UiTextStrings UiTextStrings, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the mask under the lock, so a change that arrives during the view
        // updates sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals start null, so a null uiTextStrings or clickHandler clears the matching
        // text or listener rather than leaving an old value.
        java.lang.String uiTextStringsText = null;
        java.lang.String uiTextStringsErrorMessage = null;
        com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler clickHandler = mClickHandler;
        java.lang.String uiTextStringsActionBarTitle = null;
        java.lang.String uiTextStringsUserHint = null;
        com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment.UiTextStrings uiTextStrings = mUiTextStrings;
        java.lang.String uiTextStringsUiDataTypeName = null;
        OnClickListenerImpl clickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 clickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener = null;
        OnClickListenerImpl2 clickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = null;

        // 0x208 covers a click-handler change or a full invalidate.
        if ((dirtyFlags & 0x208L) != 0) {

                // With a null handler the three listener locals stay null, so each button's
                // listener is removed below.
                if (clickHandler != null) {
                    // read clickHandler::onClickAddDataTypeButton
                    this.mClickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener = (mClickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener == null) ? new OnClickListenerImpl() : mClickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener;
                    clickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener = this.mClickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener.setValue(clickHandler);

                    // read clickHandler::onClickAddNewDataLinkButton
                    this.mClickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener = (mClickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener == null) ? new OnClickListenerImpl1() : mClickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener;
                    clickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener = this.mClickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener.setValue(clickHandler);

                    // read clickHandler::onClickCancelButton
                    this.mClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = (mClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener == null) ? new OnClickListenerImpl2() : mClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener;
                    clickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = this.mClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener.setValue(clickHandler);
                }
        }
        // 0x3f4 is the union of the five string masks, so one test skips every getter call when no
        // string needs refreshing.
        if ((dirtyFlags & 0x3f4L) != 0) {

                if ((dirtyFlags & 0x214L) != 0) {
                    if (uiTextStrings != null) {
                        // read uiTextStrings.actionBarTitle
                        uiTextStringsActionBarTitle = uiTextStrings.getActionBarTitle();
                    }
                }
                if ((dirtyFlags & 0x224L) != 0) {
                    if (uiTextStrings != null) {
                        // read uiTextStrings.uiDataTypeName
                        uiTextStringsUiDataTypeName = uiTextStrings.getUiDataTypeName();
                    }
                }
                if ((dirtyFlags & 0x304L) != 0) {
                    if (uiTextStrings != null) {
                        // read uiTextStrings.error
                        uiTextStringsErrorMessage = uiTextStrings.getError();
                    }
                }
                if ((dirtyFlags & 0x244L) != 0) {
                    if (uiTextStrings != null) {
                        // read uiTextStrings.userHint
                        uiTextStringsUserHint = uiTextStrings.getUserHint();
                    }
                }
                if ((dirtyFlags & 0x284L) != 0) {
                    if (uiTextStrings != null) {
                        // read uiTextStrings.text
                        uiTextStringsText = uiTextStrings.getText();
                    }
                }
        }
        if ((dirtyFlags & 0x208L) != 0) {

            // The action bar receives the same handler that backs the three button listeners.
            this.actionBarLayout.setClickHandler(clickHandler);
            this.btnAddDataToMonitor.setOnClickListener(clickHandlerOnClickAddDataTypeButtonAndroidViewViewOnClickListener);
            this.btnAddNewData.setOnClickListener(clickHandlerOnClickAddNewDataLinkButtonAndroidViewViewOnClickListener);
            this.btnCloseFragment.setOnClickListener(clickHandlerOnClickCancelButtonAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x214L) != 0) {

            this.actionBarLayout.setActionBarTitle(uiTextStringsActionBarTitle);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // A null error, which is also the result when uiTextStrings is null, clears the error
            // text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.errorMessage, uiTextStringsErrorMessage);
        }
        if ((dirtyFlags & 0x244L) != 0) {

            this.itemValue.setHint(uiTextStringsUserHint);
        }
        if ((dirtyFlags & 0x284L) != 0) {

            // Writing here fires the text watcher, which writes back into uiTextStrings.
            // TextViewBindingAdapter.setText skips the write when the content is unchanged, and
            // that skip stops the cycle.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemValue, uiTextStringsText);
        }
        // Only a full invalidate sets 0x200, so the inverse text watcher is attached once on the
        // first pass and not on every change.
        if ((dirtyFlags & 0x200L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.itemValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, itemValueandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x224L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.typeName, uiTextStringsUiDataTypeName);
        }
        // The included action bar runs its own bindings last, after its title and click handler
        // were set above.
        executeBindingsOn(actionBarLayout);
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /**
     * Forwards clicks on one button to the handler's cancel method. setValue returns null for a
     * null handler so that the button's listener is cleared, and onClick relies on value being
     * non-null.
     */
    public static class OnClickListenerImpl2 implements View.OnClickListener {
        private IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value;
        public OnClickListenerImpl2 setValue(IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {

            this.value.onClickCancelButton(arg0);
        }
    }
    /**
     * Same shape as the cancel listener, but forwards to the add-new-data link method.
     */
    public static class OnClickListenerImpl1 implements View.OnClickListener {
        private IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value;
        public OnClickListenerImpl1 setValue(IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {

            this.value.onClickAddNewDataLinkButton(arg0);
        }
    }
    /**
     * Same shape again, forwarding to the add-data-type button method for btnAddDataToMonitor.
     */
    public static class OnClickListenerImpl implements View.OnClickListener {
        private IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value;
        public OnClickListenerImpl setValue(IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {

            this.value.onClickAddDataTypeButton(arg0);
        }
    }
}

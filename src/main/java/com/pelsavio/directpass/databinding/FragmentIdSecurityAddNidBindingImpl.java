/*
 * Links the add-NID layout's views to the binding values through a bit mask of dirty flags. Each
 * setter stores its value, sets its own bit, notifies observers and requests a rebind.
 * executeBindings later takes and clears the mask and refreshes only the views whose bits are set.
 * Bit 0x40 is set by invalidateAll and is included in every mask test, so it refreshes everything.
 * Text typed into editNidValue flows back into mTypeInNidValue through an inverse listener, and
 * the click handler is wrapped in four reusable listener objects, each forwarding to one handler
 * method.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public class FragmentIdSecurityAddNidBindingImpl extends FragmentIdSecurityAddNidBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views listed here have ids but no binding expressions, so they take array slots 8 to 13;
        // slots 0 to 7 are the bound views whose tags the constructor clears.
        sViewsWithIds.put(R.id.action_bar_layout, 8);
        sViewsWithIds.put(R.id.region_name, 9);
        sViewsWithIds.put(R.id.nid_country_spinner, 10);
        sViewsWithIds.put(R.id.regional_nid_name, 11);
        sViewsWithIds.put(R.id.regional_nid_name_native_lang, 12);
        sViewsWithIds.put(R.id.regional_nid_name_app_lang, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    private OnClickListenerImpl3 mNidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener;
    private OnClickListenerImpl mNidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mNidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mNidClickHandlerGoBackAndroidViewViewOnClickListener;
    // InverseBindingListener
    private InverseBindingListener editNidValueandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mTypeInNidValue
            //         is mTypeInNidValue = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editNidValue);
            // localize variables for thread safety
            // mTypeInNidValue
            java.lang.String mTypeInNidValue = FragmentIdSecurityAddNidBindingImpl.this.mTypeInNidValue;

            FragmentIdSecurityAddNidBindingImpl.this.setTypeInNidValue(((java.lang.String) (callbackArg_0)));
        }
    };
    /**
     * The all-ones starting value is replaced with 0x40 by the invalidateAll call at the end of
     * the constructor.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentIdSecurityAddNidBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots cover indices 0 to 13: the eight bound views plus the six id-only views
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentIdSecurityAddNidBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            );
        this.actionBarTitle.setTag(null);
        this.btnAddDataToMonitor.setTag(null);
        this.btnBack.setTag(null);
        this.btnCloseFragment.setTag(null);
        this.editNidValue.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textBtnCountryLearnMore.setTag(null);
        this.textErrorMessage.setTag(null);
        // The root is tagged before invalidateAll so that the first scheduled rebind finds this
        // binding on the root view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns 0x40 rather than OR-ing it in, which is enough because every mask tested in
     * executeBindings contains 0x40, so all views refresh.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means a rebind is still due, including the bit from invalidateAll.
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
        if (12 == variableId) {
            setErrorMessage((java.lang.String) variable);
        }
        else if (10 == variableId) {
            setCurSelectedNid((com.pelsavio.directpass.model.dwm.NidBean) variable);
        }
        else if (32 == variableId) {
            setTypeInNidValue((java.lang.String) variable);
        }
        else if (18 == variableId) {
            setNidActionBarTitle((java.lang.String) variable);
        }
        else if (19 == variableId) {
            setNidClickHandler((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler) variable);
        }
        else if (31 == variableId) {
            setTypeInNidHint((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Example: calling this and then setTypeInNidHint before a rebind leaves the mask at 0x21.
     * executeBindings then updates only textErrorMessage (0x41 & 0x21) and the hint (0x60 & 0x21).
     */
    @Override
    public void setErrorMessage(@Nullable java.lang.String ErrorMessage) {
        this.mErrorMessage = ErrorMessage;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    /**
     * This setter only stores the bean; it sets no dirty bit, sends no notification and schedules
     * no rebind, so no view changes.
     */
    @Override
    public void setCurSelectedNid(@Nullable com.pelsavio.directpass.model.dwm.NidBean CurSelectedNid) {
        this.mCurSelectedNid = CurSelectedNid;
    }
    @Override
    public void setTypeInNidValue(@Nullable java.lang.String TypeInNidValue) {
        this.mTypeInNidValue = TypeInNidValue;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public void setNidActionBarTitle(@Nullable java.lang.String NidActionBarTitle) {
        this.mNidActionBarTitle = NidActionBarTitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setNidClickHandler(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler NidClickHandler) {
        this.mNidClickHandler = NidClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setTypeInNidHint(@Nullable java.lang.String TypeInNidHint) {
        this.mTypeInNidHint = TypeInNidHint;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Returns false because the constructor passes 0 local fields, so no observable field is
     * tracked.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is read and cleared under the lock, so a setter running during binding sets its
        // bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String errorMessage = mErrorMessage;
        java.lang.String typeInNidValue = mTypeInNidValue;
        java.lang.String nidActionBarTitle = mNidActionBarTitle;
        com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler nidClickHandler = mNidClickHandler;
        java.lang.String typeInNidHint = mTypeInNidHint;
        android.view.View.OnClickListener nidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener nidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener nidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener nidClickHandlerGoBackAndroidViewViewOnClickListener = null;

        // Listeners are rebuilt only when the handler bit 0x10 or the full-refresh bit is set. If
        // the handler is null they stay null, and the block below then clears the four click
        // listeners.
        if ((dirtyFlags & 0x50L) != 0) {

            if (nidClickHandler != null) {
                // read mNidClickHandler::onClickCountryLearnMore
                nidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener = (((mNidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener == null) ? (mNidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mNidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener).setValue(nidClickHandler));
                // read mNidClickHandler::onClickAddNidButton
                nidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener = (((mNidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener == null) ? (mNidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mNidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener).setValue(nidClickHandler));
                // read mNidClickHandler::goBack
                nidClickHandlerGoBackAndroidViewViewOnClickListener = (((mNidClickHandlerGoBackAndroidViewViewOnClickListener == null) ? (mNidClickHandlerGoBackAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mNidClickHandlerGoBackAndroidViewViewOnClickListener).setValue(nidClickHandler));
                // read mNidClickHandler::onClickCancelButton
                nidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = (((mNidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener == null) ? (mNidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mNidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener).setValue(nidClickHandler));
            }
        }
        if ((dirtyFlags & 0x48L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionBarTitle, nidActionBarTitle);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            this.btnAddDataToMonitor.setOnClickListener(nidClickHandlerOnClickAddNidButtonAndroidViewViewOnClickListener);
            this.btnBack.setOnClickListener(nidClickHandlerGoBackAndroidViewViewOnClickListener);
            this.btnCloseFragment.setOnClickListener(nidClickHandlerOnClickCancelButtonAndroidViewViewOnClickListener);
            this.textBtnCountryLearnMore.setOnClickListener(nidClickHandlerOnClickCountryLearnMoreAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            this.editNidValue.setHint(typeInNidHint);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editNidValue, typeInNidValue);
        }
        // The inverse text listener is installed only on a full refresh, so later value changes do
        // not add it again.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editNidValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editNidValueandroidTextAttrChanged);
        }
        // Bit 0x1 comes from setErrorMessage, and 0x40 also covers the first binding.
        if ((dirtyFlags & 0x41L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textErrorMessage, errorMessage);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value;
        /**
         * Returns null for a null handler so that the caller sets no listener; otherwise it
         * returns this same reused instance.
         */
        public OnClickListenerImpl setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The handler captured by the latest setValue receives the click; the other three
            // wrappers follow the same pattern for their own handler methods.
            value.onClickCountryLearnMore(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value;
        public OnClickListenerImpl1 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onClickAddNidButton(arg0);
        }
    }
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value;
        public OnClickListenerImpl2 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.goBack(arg0);
        }
    }
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value;
        public OnClickListenerImpl3 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment.ClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onClickCancelButton(arg0);
        }
    }

}

/*
 * Pushes the click handler and the title into the add-monitor-item action bar. Each setter stores
 * its value, sets its own bit in mDirtyFlags under the lock, notifies observers with its property
 * id and asks for a rebind. executeBindings takes and clears the flags in one locked step. It then
 * updates only the views whose bit, or the invalidate-all bit, is set: the title text, the back
 * button's listener, or both.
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
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment;

public class ActionBarIdSecurityAddMonitorItemBindingImpl extends ActionBarIdSecurityAddMonitorItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no ID map, mapBindings finds all three views by their binding tags, which is why
        // the constructor clears each of those tags.
        sViewsWithIds = null;
    }
    /**
     * One listener object is reused across binding passes; each pass only swaps the handler it
     * forwards to.
     */
    private OnClickListenerImpl mClickHandlerOnClickBackButtonAndroidViewViewOnClickListener;

    public ActionBarIdSecurityAddMonitorItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActionBarIdSecurityAddMonitorItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[2]
            , (ImageButton) bindings[1]
            );
        this.actionBarLayout.setTag(null);
        this.actionBarTitle.setTag(null);
        this.btnBack.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // These ids match the ones the setters pass to notifyPropertyChanged. Any other id returns
        // false, telling the caller the variable does not belong to this layout.
        if (9 == variableId) {
            setClickHandler((IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler) variable);
        }
        else if (1 == variableId) {
            setActionBarTitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    @Override
    public void setActionBarTitle(@Nullable String ActionBarTitle) {
        this.mActionBarTitle = ActionBarTitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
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
        IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler clickHandler = mClickHandler;
        String actionBarTitle = mActionBarTitle;
        View.OnClickListener androidViewViewOnClickListener = null;

        // 0x5 combines the clickHandler bit with invalidate-all. For example, after
        // setActionBarTitle alone dirtyFlags is 0x2, so 0x2 & 0x5 is 0 and the button listener is
        // left untouched.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null handler leaves the listener null, so the button ends up with no click
                // listener.
                if (clickHandler != null) {
                    // read clickHandler::onClickBackButton(android.view.View)
                    androidViewViewOnClickListener = (((mClickHandlerOnClickBackButtonAndroidViewViewOnClickListener == null) ? (mClickHandlerOnClickBackButtonAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mClickHandlerOnClickBackButtonAndroidViewViewOnClickListener).setValue(clickHandler));
                }
        }
        // 0x6 is the title bit plus invalidate-all; with dirtyFlags 0x2 the test gives 0x2, so
        // only the text is rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.actionBarTitle, actionBarTitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.btnBack.setOnClickListener(androidViewViewOnClickListener);
        }
    }
    /**
     * Starts with all bits set, so any check before the first invalidateAll sees pending work;
     * invalidateAll then narrows the value to 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): actionBarTitle
        flag 2 (0x4L): invalidate all
    flag mapping end*/
    public static class OnClickListenerImpl implements View.OnClickListener{
        private IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value;
        /**
         * Returning null for a null handler lets the caller pass the result straight to
         * setOnClickListener to clear the listener.
         */
        public OnClickListenerImpl setValue(IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickBackButton(arg0); 
        }
    }
}

/*
 * Wires the click handler to the back button of the edit-monitor-item action bar. setClickHandler
 * stores the handler, sets bit 0x1 under the lock, notifies observers with property id 9 and asks
 * for a rebind. executeBindings takes and clears the flags together. On bit 0x1 or the
 * invalidate-all bit 0x4, it attaches a cached listener that forwards clicks to the handler's
 * goBack. The title is kept only as a field, so bit 0x2 is never raised.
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
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment;

public class ActionBarIdSecurityEditMonitorItemBindingImpl extends ActionBarIdSecurityEditMonitorItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the title is found by resource ID, into slot 2; the root and the button are found
        // by their binding tags, so the constructor clears only those two tags.
        sViewsWithIds.put(R.id.action_bar_title, 2);
    }
    /**
     * Reused across binding passes; each pass only swaps the handler it forwards to.
     */
    private OnClickListenerImpl mClickHandlerGoBackAndroidViewViewOnClickListener;

    public ActionBarIdSecurityEditMonitorItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActionBarIdSecurityEditMonitorItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[2]
            , (ImageButton) bindings[1]
            );
        this.actionBarLayout.setTag(null);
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
        // Id 9 is the one setClickHandler passes to notifyPropertyChanged; any id other than 9 or
        // 1 returns false.
        if (9 == variableId) {
            setClickHandler((IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler) variable);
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
    public void setClickHandler(@Nullable IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    // The title is not bound to a view here, so only the value is stored.
    @Override
    public void setActionBarTitle(@Nullable String ActionBarTitle) {
        this.mActionBarTitle = ActionBarTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock means a setter that runs during the pass leaves its
        // bit set for the next pass instead of having it erased.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler clickHandler = mClickHandler;
        View.OnClickListener androidViewViewOnClickListener = null;

        // 0x5 is the clickHandler bit plus invalidate-all. The first pass after construction has
        // 0x4 and attaches the listener, and a later setClickHandler gives 0x1.
        if ((dirtyFlags & 0x5L) != 0) {



                // With a null handler the listener stays null, and setOnClickListener(null)
                // removes any earlier listener.
                if (clickHandler != null) {
                    // read clickHandler::goBack(android.view.View)
                    androidViewViewOnClickListener = (((mClickHandlerGoBackAndroidViewViewOnClickListener == null) ? (mClickHandlerGoBackAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mClickHandlerGoBackAndroidViewViewOnClickListener).setValue(clickHandler));
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.btnBack.setOnClickListener(androidViewViewOnClickListener);
        }
    }
    /**
     * Starts with all bits set, so hasPendingBindings is true until the first pass; the
     * constructor's invalidateAll narrows the value to 0x4.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): actionBarTitle
        flag 2 (0x4L): invalidate all
    flag mapping end*/
    public static class OnClickListenerImpl implements View.OnClickListener{
        private IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler value;
        public OnClickListenerImpl setValue(IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the tapped view to the handler last given through setValue.
            this.value.goBack(arg0); 
        }
    }
}

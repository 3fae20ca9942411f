/*
 * Writes an alert's two date strings and a separate breach-title string into three text views on
 * the alert-detail screen. Each setter stores its value, sets its own dirty bit (0x1 for alert
 * data, 0x2 for the breach title) and requests a rebind. executeBindings copies and clears the
 * bits, then rewrites only the views whose inputs changed. Bit 0x4 from invalidateAll lies in both
 * masks, so the first pass writes all three views. Neither variable is observed, so changes made
 * inside an AlertBean appear only after setAlertData or invalidateAll runs again.
 */
package com.pelsavio.directpass.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.model.dwm.AlertBean;

public class FragmentAlertCenterDetailBindingImpl extends FragmentAlertCenterDetailBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Fifteen views are found by id and placed in slots 5 to 19. Slots 0 to 4 are the tagged
        // views: the coordinator root, an inner LinearLayout and three text views. That makes 20
        // slots in total.
        sViewsWithIds.put(R.id.action_bar_layout, 5);
        sViewsWithIds.put(R.id.alert_detail_affected_website, 6);
        sViewsWithIds.put(R.id.alert_detail_affected_website_label, 7);
        sViewsWithIds.put(R.id.alert_detail_affected_website_desc, 8);
        sViewsWithIds.put(R.id.alert_detail_affected_data, 9);
        sViewsWithIds.put(R.id.alert_detail_affected_data_label, 10);
        sViewsWithIds.put(R.id.alert_detail_affected_data_desc, 11);
        sViewsWithIds.put(R.id.alert_detail_other_label, 12);
        sViewsWithIds.put(R.id.alert_detail_other_desc, 13);
        sViewsWithIds.put(R.id.alert_detail_take_action_desc, 14);
        sViewsWithIds.put(R.id.alert_detail_need_help, 15);
        sViewsWithIds.put(R.id.alert_detail_kb_solutions, 16);
        sViewsWithIds.put(R.id.alert_detail_kb_email_support, 17);
        sViewsWithIds.put(R.id.alert_detail_kb_learn_more, 18);
        sViewsWithIds.put(R.id.alert_details_verify, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentAlertCenterDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentAlertCenterDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots do not follow parameter order. For example, alertDetailDateTitle comes from slot 2
        // and alertDetailDateDesc from slot 3.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.Button) bindings[19]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            );
        // Only the views found by tag, slots 0 to 4, have their tags cleared.
        this.alertDetailDateDesc.setTag(null);
        this.alertDetailDateTitle.setTag(null);
        this.alertDetailRecentLeakDesc.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 matches both the 0x5 and the 0x6 masks, so every view is written on the next
                // pass.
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

    /**
     * Id 3 takes an AlertBean and id 5 takes a String, and any other id returns false. Values are
     * cast without a check.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3: alertData, 5: breachTitle
        if (3 == variableId) {
            setAlertData((com.pelsavio.directpass.model.dwm.AlertBean) variable);
        }
        else if (5 == variableId) {
            setBreachTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAlertData(@Nullable AlertBean AlertData) {
        this.mAlertData = AlertData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2, which only the breach-title view's 0x6 mask tests.
     */
    public void setBreachTitle(@Nullable String BreachTitle) {
        this.mBreachTitle = BreachTitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so this always returns false.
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
        com.pelsavio.directpass.model.dwm.AlertBean alertData = mAlertData;
        java.lang.String breachTitle = mBreachTitle;
        java.lang.String alertDataBreachedDate = null;
        java.lang.String alertDataSiteCreatedDate = null;

        // Example: setBreachTitle alone leaves the flags at 0x2, and 0x2 & 0x5 is 0, so the alert
        // getters are not called.
        if ((dirtyFlags & 0x5L) != 0) {



                // With null alert data both dates stay null, and the next write clears those two
                // views.
                if (alertData != null) {
                    // read alertData.breachDate
                    alertDataBreachedDate = alertData.getBreachDate();
                    // read alertData.leakDate
                    alertDataSiteCreatedDate = alertData.getLeakDate();
                }
        }
        // Example: setAlertData alone gives 0x1, and 0x1 & 0x6 is 0, so the breach-title view is
        // left untouched.
        if ((dirtyFlags & 0x6L) != 0) {

            // The breach title goes into the view held as alertDetailDateDesc.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.alertDetailDateDesc, breachTitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The breach date goes into alertDetailDateTitle, and the leak date, held in
            // alertDataSiteCreatedDate, goes into alertDetailRecentLeakDesc.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.alertDetailDateTitle, alertDataBreachedDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.alertDetailRecentLeakDesc, alertDataSiteCreatedDate);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): alertData
        flag 1 (0x2L): breachTitle
        flag 2 (0x4L): null
    flag mapping end*/
}

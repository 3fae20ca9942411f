/*
 * Builds the account card's binding. It maps the card, a LinearLayout container, seven id'd text
 * views and three included child row layouts into twelve slots, and then keeps the child bindings
 * in step with this one. invalidateAll, hasPendingBindings and setLifecycleOwner each forward to
 * all three children. executeBindings clears this binding's flags and runs each child's bind pass,
 * because no value is written into this layout's own views. The change callbacks for the four
 * observable slots only set dirty bits, and setMonitorItem stores the item without touching the
 * flags.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

public class DwmMonitorItemHolderForAccountBindingImpl extends DwmMonitorItemHolderForAccountBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Twelve slots cover the whole view tree. setIncludes(1, ...) records that the view in slot 1
    // contains three includes of the child row layout, placed in slots 2, 3 and 4.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    sIncludes.setIncludes(1, 
        new String[] {"dwm_account_monitor_child_layout", "dwm_account_monitor_child_layout", "dwm_account_monitor_child_layout"},
        new int[] {2, 3, 4},
        new int[] {R.layout.dwm_account_monitor_child_layout, R.layout.dwm_account_monitor_child_layout, R.layout.dwm_account_monitor_child_layout});
    // Slots 5 to 11 are the views located by id. Slot 0 (the card) and slot 1 (the container) have
    // no entry here and are found by tag.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.dwm_monitor_account_title, 5);
    sViewsWithIds.put(R.id.dwm_monitor_account_desc, 6);
    sViewsWithIds.put(R.id.dwm_monitor_account_monitored_email, 7);
    sViewsWithIds.put(R.id.dwm_account_monitor_add_email, 8);
    sViewsWithIds.put(R.id.dwm_monitor_account_monitored_phone, 9);
    sViewsWithIds.put(R.id.dwm_account_monitor_add_phone, 10);
    sViewsWithIds.put(R.id.dwm_monitor_account_edit_info_button, 11);
  }

  // views
  @NonNull
  private final LinearLayout mboundView1;

  public DwmMonitorItemHolderForAccountBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private DwmMonitorItemHolderForAccountBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The casts must match the slot layout above; for example, slot 8 goes to
    // dwmAccountMonitorAddEmail and slot 11 to dwmMonitorAccountEditInfoButton. A mismatched slot
    // would throw ClassCastException during construction.
    super(bindingComponent, root, 4
        , (TextView) bindings[8]
        , (TextView) bindings[10]
        , (DwmAccountMonitorChildLayoutBinding) bindings[2]
        , (DwmAccountMonitorChildLayoutBinding) bindings[3]
        , (DwmAccountMonitorChildLayoutBinding) bindings[4]
        , (TextView) bindings[6]
        , (TextView) bindings[11]
        , (TextView) bindings[7]
        , (TextView) bindings[9]
        , (TextView) bindings[5]
        , (CardView) bindings[0]
    );
    // Marks each child as contained in this binding, so that a rebind requested by a child is
    // routed through this parent.
    setContainedBinding(this.dwmAccountMonitorChildEmail);
    setContainedBinding(this.dwmAccountMonitorChildPhone1);
    setContainedBinding(this.dwmAccountMonitorChildPhone2);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.monitorItemCard.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0x10 is the full-invalidate flag. The children are invalidated separately because
      // their dirty flags live in their own objects.
      mDirtyFlags = 0x10L;
    }
    dwmAccountMonitorChildEmail.invalidateAll();
    dwmAccountMonitorChildPhone1.invalidateAll();
    dwmAccountMonitorChildPhone2.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // A child with unapplied changes counts as pending, even when this binding's own flags are
    // zero.
    if (dwmAccountMonitorChildEmail.hasPendingBindings()) {
      return true;
    }
    if (dwmAccountMonitorChildPhone1.hasPendingBindings()) {
      return true;
    }
    if (dwmAccountMonitorChildPhone2.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (15 == variableId) {
      setMonitorItem((MonitorItem) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Each child gets the same lifecycle owner as its parent.
    dwmAccountMonitorChildEmail.setLifecycleOwner(lifecycleOwner);
    dwmAccountMonitorChildPhone1.setLifecycleOwner(lifecycleOwner);
    dwmAccountMonitorChildPhone2.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public void setMonitorItem(@Nullable MonitorItem MonitorItem) {
    this.mMonitorItem = MonitorItem;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot numbers follow registration: 0 and 1 are the two phone rows, 2 is the monitor item and
    // 3 is the email row. Each handler sets its own bit, and only when fieldId is 0.
    switch (localFieldId) {
      case 0:
        return onChangeDwmAccountMonitorChildPhone1((DwmAccountMonitorChildLayoutBinding) object, fieldId);
      case 1:
        return onChangeDwmAccountMonitorChildPhone2((DwmAccountMonitorChildLayoutBinding) object, fieldId);
      case 2:
        return onChangeMonitorItem((MonitorItem) object, fieldId);
      case 3:
        return onChangeDwmAccountMonitorChildEmail((DwmAccountMonitorChildLayoutBinding) object, fieldId);
    }
    return false;
  }

  private boolean onChangeDwmAccountMonitorChildPhone1(
      DwmAccountMonitorChildLayoutBinding DwmAccountMonitorChildPhone1,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDwmAccountMonitorChildPhone2(
      DwmAccountMonitorChildLayoutBinding DwmAccountMonitorChildPhone2,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeMonitorItem(MonitorItem MonitorItem, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDwmAccountMonitorChildEmail(
      DwmAccountMonitorChildLayoutBinding DwmAccountMonitorChildEmail,
      int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // The flags are cleared without being read, since no view of this layout depends on them.
      // Each child then applies its own dirty flags in its own executeBindings.
      mDirtyFlags = 0;
    }
    executeBindingsOn(dwmAccountMonitorChildEmail);
    executeBindingsOn(dwmAccountMonitorChildPhone1);
    executeBindingsOn(dwmAccountMonitorChildPhone2);
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): dwmAccountMonitorChildPhone1
      flag 1 (0x2L): dwmAccountMonitorChildPhone2
      flag 2 (0x4L): monitorItem
      flag 3 (0x8L): dwmAccountMonitorChildEmail
      flag 4 (0x10L): null
  flag mapping end*/
}

/*
 * Watches a MonitorItem and shows its value in the card's single text view. setMonitorItem
 * registers the item as observable slot 0, stores it, sets bit 0x1 and requests a rebind. Later
 * change callbacks from the item arrive through onFieldChange, which sets 0x1 or 0x2 depending on
 * which field changed. executeBindings swaps out the flags under the lock and, if any of the three
 * bits is set, reads getValue() and writes the result to tvItemValue.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

public class DwmMonitorItemHolderBindingImpl extends DwmMonitorItemHolderBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  public DwmMonitorItemHolderBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // With no ids and no includes, mapping finds both views by layout tag: slot 0 is the card and
    // slot 1 the value text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private DwmMonitorItemHolderBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1
        , (CardView) bindings[0]
        , (TextView) bindings[1]
    );
    this.monitorItemCard.setTag(null);
    this.tvItemValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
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
  public void setMonitorItem(@Nullable MonitorItem MonitorItem) {
    // Moves the change listener from any previous item to the new one, so a replaced item no
    // longer marks this binding dirty. Passing null just removes the listener.
    updateRegistration(0, MonitorItem);
    this.mMonitorItem = MonitorItem;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeMonitorItem((MonitorItem) object, fieldId);
    }
    return false;
  }

  private boolean onChangeMonitorItem(MonitorItem MonitorItem, int fieldId) {
    // fieldId 0 signals that all properties changed, and 38 is the single specific field this
    // binding reacts to. Any other field returns false and causes no rebind.
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    } else if (fieldId == 38) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MonitorItem monitorItem = mMonitorItem;
    // Stays null when no item is set, so the text view is cleared rather than left showing a stale
    // value.
    String monitorItemValue = null;

    // 0x7 is the union of bits 0x1, 0x2 and 0x4. For example, a value-field change alone sets 0x2,
    // and 0x2 & 0x7 = 2, so getValue() is read again.
    if ((dirtyFlags & 0x7L) != 0) {
      if (monitorItem != null) {
        monitorItemValue = monitorItem.getValue();
      }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter
          .setText(this.tvItemValue, monitorItemValue);
    }
  }
  // dirty flag
  private long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): monitorItem
      flag 1 (0x2L): monitorItem.value
      flag 2 (0x4L): null
  flag mapping end*/
}

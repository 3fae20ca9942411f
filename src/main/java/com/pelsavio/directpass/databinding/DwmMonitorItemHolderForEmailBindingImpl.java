/*
 * Keeps the value text of one email monitor card in step with a MonitorItem. Either setMonitorItem
 * or a change the item reports sets bits in mDirtyFlags and asks for a rebind. executeBindings
 * later takes those bits and clears them under the lock, and if any bit is set it writes the
 * item's value into tvItemValue. The lock guards only the flags, so a bit set while a rebind runs
 * waits for the next one instead of being lost.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

/**
 * Binds MonitorItem.getValue() to tvItemValue and observes the item, like the plain item holder.
 * The verify button and the unverified label are only looked up by id; the adaptor shows or hides
 * them.
 */
public class DwmMonitorItemHolderForEmailBindingImpl extends DwmMonitorItemHolderForEmailBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps view ids to their slots in the bindings array: the verify button to 2 and the
    // unverified label to 3. Slots 0 and 1 are the root card and the value text, found by their
    // binding tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btn_verify_email, 2);
    sViewsWithIds.put(R.id.text_item_unverified, 3);
  }

  public DwmMonitorItemHolderForEmailBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 4 is the number of slots mapBindings fills: card, value text, verify button and unverified
    // label.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private DwmMonitorItemHolderForEmailBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 of the local fields observes monitorItem.
    super(bindingComponent, root, 1
        , (Button) bindings[2]
        , (CardView) bindings[0]
        , (TextView) bindings[3]
        , (TextView) bindings[1]
    );
    // Removes the binding tags these views carried in the layout; setRootTag then gives the root
    // its own tag.
    this.monitorItemCard.setTag(null);
    this.tvItemValue.setTag(null);
    setRootTag(root);
    // Schedules a first pass that sets the text even if no MonitorItem is ever given; in that case
    // the text is set to null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This overwrites the flags instead of ORing them. That is enough because 0x4 alone passes
      // the 0x7 test in executeBindings, and every bit leads to the same full re-read.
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
    // 15 is the monitorItem variable id. Any other id returns false and leaves the binding
    // unchanged.
    if (15 == variableId) {
      setMonitorItem((MonitorItem) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setMonitorItem(@Nullable MonitorItem MonitorItem) {
    // Moves the slot 0 observer from the previous item to this one before storing it; with null
    // the old observer is only dropped.
    updateRegistration(0, MonitorItem);
    this.mMonitorItem = MonitorItem;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells listeners on this binding that its monitorItem variable changed.
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot passed to updateRegistration, and only slot 0 is used here. A true
    // result makes the base class schedule a rebind.
    switch (localFieldId) {
      case 0:
        return onChangeMonitorItem((MonitorItem) object, fieldId);
    }
    return false;
  }

  private boolean onChangeMonitorItem(MonitorItem MonitorItem, int fieldId) {
    // 0 is any property, 38 the item's value.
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
      // Reads and clears the flags in one locked step, so a change arriving during the rebind sets
      // a fresh bit.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MonitorItem monitorItem = mMonitorItem;
    String monitorItemValue = null;

    // Any of the three bits leads to the same work. For example, a change to field 38 sets 0x2;
    // 0x2 & 0x7 is 2, which is non-zero, so the text is refreshed.
    if ((dirtyFlags & 0x7L) != 0) {
      if (monitorItem != null) {
        monitorItemValue = monitorItem.getValue();
      }
      // When there is no item, the value stays null and the text view is given null.
      TextViewBindingAdapter.setText(this.tvItemValue, monitorItemValue);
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

/*
 * Declares the views and the variable of one selectable monitor-item row, plus the ways to create
 * it. Every inflate overload ends in inflateInternal with the dwm_monitor_item_selectable_holder
 * layout. bind wraps a view already inflated from that layout. Either way, the concrete binding
 * that is returned writes mItemState into the row. Callers give the row its state through
 * setItemState and read it back with getItemState.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor;

/**
 * Base binding for the dwm_monitor_item_selectable_holder layout: a checkbox image and the value of the
 * itemState's MonitorItem.
 */
public abstract class DwmMonitorItemSelectableHolderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemCheckbox;

  @Bindable
  protected SelectableMonitorItemsAdaptor.ItemState mItemState;

  /**
   * _localFieldCount is how many observable objects the subclass can watch at once.
   */
  protected DwmMonitorItemSelectableHolderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemCheckbox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemCheckbox = itemCheckbox;
  }

  public abstract void setItemState(@Nullable SelectableMonitorItemsAdaptor.ItemState itemState);

  @Nullable
  public SelectableMonitorItemsAdaptor.ItemState getItemState() {
    return mItemState;
  }

  @NonNull
  public static DwmMonitorItemSelectableHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemSelectableHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root is only used for layout
    // parameters.
    return ViewDataBinding.<DwmMonitorItemSelectableHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_selectable_holder, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorItemSelectableHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemSelectableHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout parameters are applied.
    return ViewDataBinding.<DwmMonitorItemSelectableHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_selectable_holder, null, false, component);
  }

  public static DwmMonitorItemSelectableHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorItemSelectableHolderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of a dwm_monitor_item_selectable_holder layout for this cast to hold.
    return (DwmMonitorItemSelectableHolderBinding)bind(component, view, R.layout.dwm_monitor_item_selectable_holder);
  }
}

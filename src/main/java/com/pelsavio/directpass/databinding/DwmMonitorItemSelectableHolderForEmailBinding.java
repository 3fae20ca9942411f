/*
 * Declares the email variant of the selectable row. It has the same checkbox and ItemState as the
 * plain row, plus a TextView for an unverified address. Every inflate overload funnels into
 * inflateInternal with the dwm_monitor_item_selectable_holder_for_email layout. bind wraps an
 * existing view of that layout and returns the concrete binding that writes mItemState into the
 * row. Code outside sets the state with setItemState and reads it with getItemState.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor;

/**
 * Base binding for the dwm_monitor_item_selectable_holder_for_email layout: a checkbox image and the value of the
 * itemState's MonitorItem, with a label for an unverified address.
 */
public abstract class DwmMonitorItemSelectableHolderForEmailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemCheckbox;

  @NonNull
  public final TextView textItemUnverified;

  @Bindable
  protected SelectableMonitorItemsAdaptor.ItemState mItemState;

  /**
   * Both views arrive already found by the subclass; _localFieldCount sizes the table of watched
   * objects.
   */
  protected DwmMonitorItemSelectableHolderForEmailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemCheckbox,
      TextView textItemUnverified) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemCheckbox = itemCheckbox;
    this.textItemUnverified = textItemUnverified;
  }

  public abstract void setItemState(@Nullable SelectableMonitorItemsAdaptor.ItemState itemState);

  @Nullable
  public SelectableMonitorItemsAdaptor.ItemState getItemState() {
    return mItemState;
  }

  @NonNull
  public static DwmMonitorItemSelectableHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemSelectableHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<DwmMonitorItemSelectableHolderForEmailBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_selectable_holder_for_email, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorItemSelectableHolderForEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemSelectableHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout parameters are applied.
    return ViewDataBinding.<DwmMonitorItemSelectableHolderForEmailBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_selectable_holder_for_email, null, false, component);
  }

  public static DwmMonitorItemSelectableHolderForEmailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorItemSelectableHolderForEmailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of a dwm_monitor_item_selectable_holder_for_email layout for this cast
    // to hold.
    return (DwmMonitorItemSelectableHolderForEmailBinding)bind(component, view, R.layout.dwm_monitor_item_selectable_holder_for_email);
  }
}

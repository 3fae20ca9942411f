/*
 * Declares typed view handles and the bound MonitorItem for the dwm_monitor_item_holder layout,
 * and offers static ways to create or attach a binding for it. Each inflate or bind overload
 * without a component argument forwards DataBindingUtil.getDefaultComponent() to the matching
 * deprecated overload. Those overloads call ViewDataBinding with this layout id. The concrete
 * subclass supplies setMonitorItem and the rebinding logic, while getMonitorItem only returns what
 * that setter stored.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

public abstract class DwmMonitorItemHolderBinding extends ViewDataBinding {
  @NonNull
  public final CardView monitorItemCard;

  @NonNull
  public final TextView tvItemValue;

  @Bindable
  protected MonitorItem mMonitorItem;

  /**
   * _localFieldCount is how many observable objects the subclass can register for change
   * callbacks. The subclass passes 1, for the monitor item.
   */
  protected DwmMonitorItemHolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView monitorItemCard, TextView tvItemValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.monitorItemCard = monitorItemCard;
    this.tvItemValue = tvItemValue;
  }

  public abstract void setMonitorItem(@Nullable MonitorItem monitorItem);

  @Nullable
  public MonitorItem getMonitorItem() {
    return mMonitorItem;
  }

  @NonNull
  public static DwmMonitorItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root. With false, root only supplies
    // layout parameters and the caller attaches the view later.
    return ViewDataBinding.<DwmMonitorItemHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorItemHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached and carries no parent layout
    // parameters.
    return ViewDataBinding.<DwmMonitorItemHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder, null, false, component);
  }

  public static DwmMonitorItemHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorItemHolderBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for view under this layout id and casts it to this type, so view should
    // be the root of that layout.
    return (DwmMonitorItemHolderBinding)bind(component, view, R.layout.dwm_monitor_item_holder);
  }
}

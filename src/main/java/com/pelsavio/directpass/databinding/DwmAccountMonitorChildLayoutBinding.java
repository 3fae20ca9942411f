/*
 * Binds one account-monitor list item: a verify button, a card container, an unverified label and
 * a value text view, plus a bindable String item value. The bind and inflate overloads resolve
 * R.layout.dwm_account_monitor_child_layout the same way as the other bindings, using the default
 * component when none is given. A subclass implements setItemValue, and getItemValue returns the
 * stored string.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public abstract class DwmAccountMonitorChildLayoutBinding extends ViewDataBinding {

  /**
   * The four view references are set once by the constructor and never change.
   */
  @NonNull public final Button btnVerify;
  @NonNull public final CardView monitorItemCard;
  @NonNull public final TextView textItemUnverified;
  @NonNull public final TextView tvItemValue;
  /**
   * Protected so the subclass setter can write it; it stays null until setItemValue is called.
   */
  @Bindable
  protected String mItemValue;

  /**
   * The local field count goes straight to ViewDataBinding.
   */
  protected DwmAccountMonitorChildLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnVerify, CardView monitorItemCard, TextView textItemUnverified,
      TextView tvItemValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnVerify = btnVerify;
    this.monitorItemCard = monitorItemCard;
    this.textItemUnverified = textItemUnverified;
    this.tvItemValue = tvItemValue;
  }

  /**
   * Binds to an existing view from this layout with the default component.
   */
  public static DwmAccountMonitorChildLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DwmAccountMonitorChildLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding returned for the view is cast to this type, so the view must come from this
   * layout.
   */
  @Deprecated
  public static DwmAccountMonitorChildLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (DwmAccountMonitorChildLayoutBinding)bind(component, view, R.layout.dwm_account_monitor_child_layout);
  }

  @Deprecated
  @NonNull
  public static DwmAccountMonitorChildLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the item layout under root and returns its binding, cast to this
    // type.
    return (DwmAccountMonitorChildLayoutBinding)inflateInternal(inflater, R.layout.dwm_account_monitor_child_layout, root, attachToRoot, component);
  }

  @NonNull
  public static DwmAccountMonitorChildLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With no parent and attachToRoot false, the item view comes back unattached.
   */
  @Deprecated
  @NonNull
  public static DwmAccountMonitorChildLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (DwmAccountMonitorChildLayoutBinding)inflateInternal(inflater, R.layout.dwm_account_monitor_child_layout, null, false, component);
  }

  /**
   * Implemented by a subclass, which stores the value for the layout to bind.
   */
  public abstract void setItemValue(@Nullable String itemValue);

  /**
   * Returns the last value passed to setItemValue, or null.
   */
  @Nullable
  public String getItemValue() {
    return mItemValue;
  }
}

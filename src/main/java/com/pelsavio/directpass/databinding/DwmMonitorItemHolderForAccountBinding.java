/*
 * Exposes typed references to the account card's text views, its card container and three nested
 * bindings of the child row layout, plus the bound MonitorItem. The constructor fills the final
 * fields once from the views the subclass has mapped, so a binding never swaps a view after
 * creation. Static inflate and bind overloads create or attach a binding for
 * dwm_monitor_item_holder_for_account. The overloads without a component argument forward
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that call ViewDataBinding. The
 * subclass implements setMonitorItem and keeps the nested bindings in step.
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

public abstract class DwmMonitorItemHolderForAccountBinding extends ViewDataBinding {
  @NonNull
  public final TextView dwmAccountMonitorAddEmail;

  @NonNull
  public final TextView dwmAccountMonitorAddPhone;

  /**
   * Each nested row is a separate DwmAccountMonitorChildLayoutBinding with its own dirty flags and
   * bind pass. Its inner views are reached through that binding rather than directly from this
   * class.
   */
  @NonNull
  public final DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildEmail;

  @NonNull
  public final DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildPhone1;

  @NonNull
  public final DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildPhone2;

  @NonNull
  public final TextView dwmMonitorAccountDesc;

  @NonNull
  public final TextView dwmMonitorAccountEditInfoButton;

  @NonNull
  public final TextView dwmMonitorAccountMonitoredEmail;

  @NonNull
  public final TextView dwmMonitorAccountMonitoredPhone;

  @NonNull
  public final TextView dwmMonitorAccountTitle;

  @NonNull
  public final CardView monitorItemCard;

  /**
   * Written by the subclass's setMonitorItem and read by getMonitorItem. It stays null until that
   * setter is called.
   */
  @Bindable
  protected MonitorItem mMonitorItem;

  protected DwmMonitorItemHolderForAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView dwmAccountMonitorAddEmail, TextView dwmAccountMonitorAddPhone,
      DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildEmail,
      DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildPhone1,
      DwmAccountMonitorChildLayoutBinding dwmAccountMonitorChildPhone2,
      TextView dwmMonitorAccountDesc, TextView dwmMonitorAccountEditInfoButton,
      TextView dwmMonitorAccountMonitoredEmail, TextView dwmMonitorAccountMonitoredPhone,
      TextView dwmMonitorAccountTitle, CardView monitorItemCard) {
    // The count tells the base class how many observable slots to track. The subclass passes 4:
    // one for each of the three child bindings and one for the monitor item.
    super(_bindingComponent, _root, _localFieldCount);
    this.dwmAccountMonitorAddEmail = dwmAccountMonitorAddEmail;
    this.dwmAccountMonitorAddPhone = dwmAccountMonitorAddPhone;
    this.dwmAccountMonitorChildEmail = dwmAccountMonitorChildEmail;
    this.dwmAccountMonitorChildPhone1 = dwmAccountMonitorChildPhone1;
    this.dwmAccountMonitorChildPhone2 = dwmAccountMonitorChildPhone2;
    this.dwmMonitorAccountDesc = dwmMonitorAccountDesc;
    this.dwmMonitorAccountEditInfoButton = dwmMonitorAccountEditInfoButton;
    this.dwmMonitorAccountMonitoredEmail = dwmMonitorAccountMonitoredEmail;
    this.dwmMonitorAccountMonitoredPhone = dwmMonitorAccountMonitoredPhone;
    this.dwmMonitorAccountTitle = dwmMonitorAccountTitle;
    this.monitorItemCard = monitorItemCard;
  }

  public abstract void setMonitorItem(@Nullable MonitorItem monitorItem);

  @Nullable
  public MonitorItem getMonitorItem() {
    return mMonitorItem;
  }

  @NonNull
  public static DwmMonitorItemHolderForAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderForAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id must be the account holder layout so that inflateInternal yields this binding
    // type. With attachToRoot true, the inflated view is added to root.
    return ViewDataBinding.<DwmMonitorItemHolderForAccountBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder_for_account, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorItemHolderForAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderForAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the view is inflated detached and without parent layout parameters.
    return ViewDataBinding.<DwmMonitorItemHolderForAccountBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder_for_account, null, false, component);
  }

  public static DwmMonitorItemHolderForAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorItemHolderForAccountBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Resolves the binding for view under the account holder layout id and casts it, so view
    // should be that layout's root.
    return (DwmMonitorItemHolderForAccountBinding)bind(component, view, R.layout.dwm_monitor_item_holder_for_account);
  }
}

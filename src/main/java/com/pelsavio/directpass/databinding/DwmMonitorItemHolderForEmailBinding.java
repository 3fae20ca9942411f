/*
 * Declares the email card's button, card container, two text views and the bound MonitorItem,
 * along with static ways to inflate or bind dwm_monitor_item_holder_for_email. Overloads without a
 * component argument forward DataBindingUtil.getDefaultComponent() to the deprecated overloads,
 * which call ViewDataBinding with this layout id. The concrete subclass supplies setMonitorItem
 * and decides how the item reaches the views.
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
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorItem;

public abstract class DwmMonitorItemHolderForEmailBinding extends ViewDataBinding {
  @NonNull
  public final Button btnVerifyEmail;

  @NonNull
  public final CardView monitorItemCard;

  @NonNull
  public final TextView textItemUnverified;

  @NonNull
  public final TextView tvItemValue;

  @Bindable
  protected MonitorItem mMonitorItem;

  /**
   * The four views arrive already mapped by the subclass and are assigned once. Because the fields
   * are final and marked NonNull, each argument is expected to be a real view.
   */
  protected DwmMonitorItemHolderForEmailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnVerifyEmail, CardView monitorItemCard,
      TextView textItemUnverified, TextView tvItemValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnVerifyEmail = btnVerifyEmail;
    this.monitorItemCard = monitorItemCard;
    this.textItemUnverified = textItemUnverified;
    this.tvItemValue = tvItemValue;
  }

  /**
   * Abstract, so each concrete binding controls registration and dirty marking. getMonitorItem
   * only returns what this setter stored.
   */
  public abstract void setMonitorItem(@Nullable MonitorItem monitorItem);

  @Nullable
  public MonitorItem getMonitorItem() {
    return mMonitorItem;
  }

  @NonNull
  public static DwmMonitorItemHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the caller adds the view
    // later. With true, the view is added to root right away.
    return ViewDataBinding.<DwmMonitorItemHolderForEmailBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder_for_email, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorItemHolderForEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorItemHolderForEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view is detached.
    return ViewDataBinding.<DwmMonitorItemHolderForEmailBinding>inflateInternal(inflater, R.layout.dwm_monitor_item_holder_for_email, null, false, component);
  }

  public static DwmMonitorItemHolderForEmailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorItemHolderForEmailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast expects view to be the root of the email holder layout, so that the binding
    // resolved for that layout id is of this type.
    return (DwmMonitorItemHolderForEmailBinding)bind(component, view, R.layout.dwm_monitor_item_holder_for_email);
  }
}

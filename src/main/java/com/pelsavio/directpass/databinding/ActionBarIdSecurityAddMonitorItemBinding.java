/*
 * Gives typed access to the add-monitor-item action bar: the root layout, the title TextView and
 * the back ImageButton, plus two bindable values, a click handler and a title string. The getters
 * return the stored protected fields. The abstract setters leave it to the subclass to store a
 * value and schedule the view update. Every static inflate and bind overload resolves against
 * R.layout.action_bar_id_security_add_monitor_item, passing DataBindingUtil.getDefaultComponent()
 * when no component is given.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment;

public abstract class ActionBarIdSecurityAddMonitorItemBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final ImageButton btnBack;

  /**
   * The subclass setter writes this field. Null is allowed and leaves the back button with no
   * click listener after the next binding pass.
   */
  @Bindable
  protected IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler mClickHandler;

  /**
   * Null is allowed; the subclass passes the value straight to TextViewBindingAdapter.setText.
   */
  @Bindable
  protected String mActionBarTitle;

  protected ActionBarIdSecurityAddMonitorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout actionBarLayout, TextView actionBarTitle,
      ImageButton btnBack) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.actionBarTitle = actionBarTitle;
    this.btnBack = btnBack;
  }

  public abstract void setClickHandler(
      @Nullable IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler clickHandler);

  @Nullable
  public IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler getClickHandler() {
    return mClickHandler;
  }

  /**
   * Assigning mActionBarTitle directly would skip the dirty bit that the subclass sets here, so
   * the TextView would keep its old text.
   */
  public abstract void setActionBarTitle(@Nullable String actionBarTitle);

  @Nullable
  public String getActionBarTitle() {
    return mActionBarTitle;
  }

  @NonNull
  public static ActionBarIdSecurityAddMonitorItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBarIdSecurityAddMonitorItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, the inflated root is detached and its layout params are not resolved against
    // a parent.
    return ViewDataBinding.<ActionBarIdSecurityAddMonitorItemBinding>inflateInternal(inflater, R.layout.action_bar_id_security_add_monitor_item, null, false, component);
  }

  @NonNull
  public static ActionBarIdSecurityAddMonitorItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBarIdSecurityAddMonitorItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ActionBarIdSecurityAddMonitorItemBinding>inflateInternal(inflater, R.layout.action_bar_id_security_add_monitor_item, root, attachToRoot, component);
  }

  public static ActionBarIdSecurityAddMonitorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionBarIdSecurityAddMonitorItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActionBarIdSecurityAddMonitorItemBinding)bind(component, view, R.layout.action_bar_id_security_add_monitor_item);
  }
}

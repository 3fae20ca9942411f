/*
 * Declares the binding for the dwm_monitoring_nid_item layout: three TextViews for the display
 * name, the native name and the value, plus three bindable strings that a subclass pushes into
 * them. The static inflate overloads inflate R.layout.dwm_monitoring_nid_item through
 * ViewDataBinding.inflateInternal, and bind wraps a view that has already been inflated. The
 * overloads that take no component fill in DataBindingUtil.getDefaultComponent(). The setters are
 * abstract, so the subclass decides how a change is marked and rebound, while the getters read the
 * protected fields directly.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public abstract class DwmMonitoringNidItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView textNidDisplayName;

  @NonNull
  public final TextView textNidNativeName;

  @NonNull
  public final TextView textNidValue;

  @Bindable
  protected String mNidDisplayName;

  @Bindable
  protected String mNidValue;

  @Bindable
  protected String mNidNativeName;

  /**
   * The views arrive already resolved from the subclass's bindings array; _localFieldCount sets
   * how many observables the base class can track for this binding.
   */
  protected DwmMonitoringNidItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textNidDisplayName, TextView textNidNativeName, TextView textNidValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textNidDisplayName = textNidDisplayName;
    this.textNidNativeName = textNidNativeName;
    this.textNidValue = textNidValue;
  }

  public abstract void setNidDisplayName(@Nullable String nidDisplayName);

  @Nullable
  public String getNidDisplayName() {
    return mNidDisplayName;
  }

  public abstract void setNidValue(@Nullable String nidValue);

  @Nullable
  public String getNidValue() {
    return mNidValue;
  }

  public abstract void setNidNativeName(@Nullable String nidNativeName);

  @Nullable
  public String getNidNativeName() {
    return mNidNativeName;
  }

  /**
   * With attachToRoot true the inflated view is added to root; with false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static DwmMonitoringNidItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DwmMonitoringNidItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null root and false, so the layout is inflated detached and no parent supplies its
   * layout parameters.
   */
  @NonNull
  @Deprecated
  public static DwmMonitoringNidItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DwmMonitoringNidItemBinding>inflateInternal(inflater, R.layout.dwm_monitoring_nid_item, null, false, component);
  }

  @NonNull
  @Deprecated
  public static DwmMonitoringNidItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DwmMonitoringNidItemBinding>inflateInternal(inflater, R.layout.dwm_monitoring_nid_item, root, attachToRoot, component);
  }

  /**
   * Expects a view inflated from dwm_monitoring_nid_item and looks up or creates its binding with
   * the default component.
   */
  public static DwmMonitoringNidItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitoringNidItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (DwmMonitoringNidItemBinding)bind(component, view, R.layout.dwm_monitoring_nid_item);
  }
}

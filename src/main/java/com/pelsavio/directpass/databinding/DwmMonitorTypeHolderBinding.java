/*
 * Declares the holder for one monitor type: a round image view and a MonitorType variable, with
 * inflate and bind factories for the dwm_monitor_type_holder layout. Every creation path reaches
 * inflateInternal or bind with that layout id. The concrete binding that is returned decides how
 * setMonitorType fills the view.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base binding for the dwm_monitor_type_holder layout: the round image of one monitor type, plus a
 * bindable MonitorType.
 */
public abstract class DwmMonitorTypeHolderBinding extends ViewDataBinding {
  @NonNull
  public final CircleImageView typeImage;

  @Bindable
  protected MonitorType mMonitorType;

  /**
   * _localFieldCount is how many observable objects the subclass can watch.
   */
  protected DwmMonitorTypeHolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView typeImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.typeImage = typeImage;
  }

  public abstract void setMonitorType(@Nullable MonitorType monitorType);

  @Nullable
  public MonitorType getMonitorType() {
    return mMonitorType;
  }

  @NonNull
  public static DwmMonitorTypeHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorTypeHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the holder is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<DwmMonitorTypeHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_type_holder, root, attachToRoot, component);
  }

  @NonNull
  public static DwmMonitorTypeHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DwmMonitorTypeHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout parameters are applied.
    return ViewDataBinding.<DwmMonitorTypeHolderBinding>inflateInternal(inflater, R.layout.dwm_monitor_type_holder, null, false, component);
  }

  public static DwmMonitorTypeHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmMonitorTypeHolderBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a dwm_monitor_type_holder layout for this cast to hold.
    return (DwmMonitorTypeHolderBinding)bind(component, view, R.layout.dwm_monitor_type_holder);
  }
}

/*
 * Holds the views of the edit-monitor-item screen and the three bindable values it uses: a click
 * handler, a monitor type and a type name. The action bar comes from an included layout and is
 * exposed as its own binding object rather than as a plain view. Subclasses implement the abstract
 * setters that apply these values to the views. Instances come from the inflate overloads, which
 * inflate fragment_id_security_edit_monitor_item, or from bind on an existing view, with the
 * default component from DataBindingUtil when none is given.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityEditMonitorItemFragment;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

public abstract class FragmentIdSecurityEditMonitorItemBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRemoveData;

  @NonNull
  public final RelativeLayout containerWithItems;

  /**
   * This is a nested binding for the included action-bar layout, so its views are reached through
   * this object's own fields.
   */
  @NonNull
  public final ActionBarIdSecurityEditMonitorItemBinding editMonitorItemsActionBarLayout;

  @NonNull
  public final RecyclerView rvMonitorItems;

  @NonNull
  public final TextView typeName;

  /**
   * The protected fields are written by the subclass setters; each getter below returns the value
   * last stored.
   */
  @Bindable
  protected IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler mClickHandler;

  @Bindable
  protected MonitorType mMonitorType;

  @Bindable
  protected String mTypeName;

  /**
   * The subclass must pass the five views in this order; the included binding arrives already
   * built, not as a raw view.
   */
  protected FragmentIdSecurityEditMonitorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnRemoveData, RelativeLayout containerWithItems,
      ActionBarIdSecurityEditMonitorItemBinding editMonitorItemsActionBarLayout,
      RecyclerView rvMonitorItems, TextView typeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRemoveData = btnRemoveData;
    this.containerWithItems = containerWithItems;
    this.editMonitorItemsActionBarLayout = editMonitorItemsActionBarLayout;
    this.rvMonitorItems = rvMonitorItems;
    this.typeName = typeName;
  }

  public abstract void setClickHandler(@Nullable IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler clickHandler);

  @Nullable
  public IdSecurityEditMonitorItemFragment.EditDataFragmentClickHandler getClickHandler() {
    return mClickHandler;
  }

  public abstract void setMonitorType(@Nullable MonitorType monitorType);

  @Nullable
  public MonitorType getMonitorType() {
    return mMonitorType;
  }

  public abstract void setTypeName(@Nullable String typeName);

  @Nullable
  public String getTypeName() {
    return mTypeName;
  }

  @NonNull
  public static FragmentIdSecurityEditMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only supplies layout parameters and the view is not added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentIdSecurityEditMonitorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentIdSecurityEditMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This behaves like the four-argument overload with a null root and attachToRoot false.
    return ViewDataBinding.<FragmentIdSecurityEditMonitorItemBinding>inflateInternal(inflater, R.layout.fragment_id_security_edit_monitor_item, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentIdSecurityEditMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentIdSecurityEditMonitorItemBinding>inflateInternal(inflater, R.layout.fragment_id_security_edit_monitor_item, root, attachToRoot, component);
  }

  public static FragmentIdSecurityEditMonitorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentIdSecurityEditMonitorItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the base class which binding to build for the view; the cast assumes it
    // returns this type.
    return (FragmentIdSecurityEditMonitorItemBinding)bind(component, view, R.layout.fragment_id_security_edit_monitor_item);
  }
}

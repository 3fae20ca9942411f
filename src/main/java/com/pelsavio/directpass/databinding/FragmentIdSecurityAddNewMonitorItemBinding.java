/*
 * Holds references to the views of the add-monitor-item screen, including an included action-bar
 * binding, and three bindable variables: monitor type, click handler and UI text strings. A
 * subclass implements the setters for these variables. Callers get an instance through the static
 * inflate or bind factories, which all resolve R.layout.fragment_id_security_add_new_monitor_item
 * and pass it to the ViewDataBinding internals. Each getter returns whatever value the subclass
 * setter last stored.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNewMonitorItemFragment;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

/**
 * Callers must use the static factories, since the constructor is protected and the setters are
 * abstract.
 */
public abstract class FragmentIdSecurityAddNewMonitorItemBinding extends ViewDataBinding {
  @NonNull
  public final ActionBarIdSecurityAddMonitorItemBinding actionBarLayout;

  @NonNull
  public final Button btnAddDataToMonitor;

  @NonNull
  public final TextView btnAddNewData;

  @NonNull
  public final Button btnCloseFragment;

  @NonNull
  public final RelativeLayout containerWithItems;

  @NonNull
  public final RelativeLayout containerWithoutItem;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final EditText itemValue;

  @NonNull
  public final RecyclerView rvMonitorItems;

  @NonNull
  public final TextView typeName;

  /**
   * These backing fields for the bindable variables start null and are written only by subclass
   * setters, so each getter returns null until its setter has run.
   */
  @Bindable
  protected MonitorType mMonitorType;

  @Bindable
  protected IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler mClickHandler;

  @Bindable
  protected IdSecurityAddNewMonitorItemFragment.UiTextStrings mUiTextStrings;

  /**
   * Takes view instances that are already resolved and stores them in the final fields.
   * _localFieldCount tells the base class how many observable slots to reserve for change
   * listeners.
   */
  protected FragmentIdSecurityAddNewMonitorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ActionBarIdSecurityAddMonitorItemBinding actionBarLayout,
      Button btnAddDataToMonitor, TextView btnAddNewData, Button btnCloseFragment,
      RelativeLayout containerWithItems, RelativeLayout containerWithoutItem,
      TextView errorMessage, EditText itemValue, RecyclerView rvMonitorItems, TextView typeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.btnAddDataToMonitor = btnAddDataToMonitor;
    this.btnAddNewData = btnAddNewData;
    this.btnCloseFragment = btnCloseFragment;
    this.containerWithItems = containerWithItems;
    this.containerWithoutItem = containerWithoutItem;
    this.errorMessage = errorMessage;
    this.itemValue = itemValue;
    this.rvMonitorItems = rvMonitorItems;
    this.typeName = typeName;
  }

  /**
   * Abstract, so the concrete binding decides whether assigning this variable schedules a rebind
   * of the views.
   */
  public abstract void setMonitorType(@Nullable MonitorType monitorType);

  @Nullable
  public MonitorType getMonitorType() {
    return mMonitorType;
  }

  public abstract void setClickHandler(@Nullable IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler clickHandler);

  @Nullable
  public IdSecurityAddNewMonitorItemFragment.AddDataFragmentClickHandler getClickHandler() {
    return mClickHandler;
  }

  public abstract void setUiTextStrings(@Nullable IdSecurityAddNewMonitorItemFragment.UiTextStrings uiTextStrings);

  @Nullable
  public IdSecurityAddNewMonitorItemFragment.UiTextStrings getUiTextStrings() {
    return mUiTextStrings;
  }

  /**
   * Uses the process-wide default binding component. With attachToRoot true the inflated hierarchy
   * is added to root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static FragmentIdSecurityAddNewMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentIdSecurityAddNewMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentIdSecurityAddNewMonitorItemBinding>inflateInternal(inflater, R.layout.fragment_id_security_add_new_monitor_item, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned root view gets no layout
   * params from a container.
   */
  @NonNull
  public static FragmentIdSecurityAddNewMonitorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentIdSecurityAddNewMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentIdSecurityAddNewMonitorItemBinding>inflateInternal(inflater, R.layout.fragment_id_security_add_new_monitor_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from this same layout instead of inflating a new one.
   */
  public static FragmentIdSecurityAddNewMonitorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentIdSecurityAddNewMonitorItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentIdSecurityAddNewMonitorItemBinding)bind(component, view, R.layout.fragment_id_security_add_new_monitor_item);
  }
}

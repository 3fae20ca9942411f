/*
 * Declares the typed view fields and the two bindable variables (click handler and monitor type)
 * for the main monitoring screen's layout. Its static inflate and bind methods hand the
 * fragment_id_security_main layout to ViewDataBinding, which builds the concrete subclass. The
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads that take one. Setting the variables is left abstract, so the subclass decides which
 * views to refresh.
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
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment;
import com.pelsavio.directpass.repository.darkwebmonitor.MonitorType;

public abstract class FragmentIdSecurityMainBinding extends ViewDataBinding {
  @NonNull
  public final ActionBarIdSecurityMainBinding actionBarLayout;

  @NonNull
  public final Button btnAddItem;

  @NonNull
  public final TextView editMonitoredItem;

  @NonNull
  public final RelativeLayout monitoredItemsContainer;

  @NonNull
  public final RecyclerView rvMonitorItems;

  @NonNull
  public final RecyclerView rvMonitorTypes;

  @NonNull
  public final TextView textLearnMore;

  @NonNull
  public final TextView textMonitorTypeHint;

  @NonNull
  public final TextView typeNameWithQuota;

  /**
   * Read by the subclass on each binding pass to build the click listeners for the button and the
   * text views.
   */
  @Bindable
  protected IdSecurityMainFragment.ClickHandler mClickHandler;

  /**
   * Only stored and returned by getMonitorType; no binding pass in this layout reads it.
   */
  @Bindable
  protected MonitorType mMonitorType;

  /**
   * _localFieldCount is the number of observable slots the subclass watches. The view arguments
   * arrive already resolved from the mapped bindings array.
   */
  protected FragmentIdSecurityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ActionBarIdSecurityMainBinding actionBarLayout, Button btnAddItem, TextView editMonitoredItem,
      RelativeLayout monitoredItemsContainer, RecyclerView rvMonitorItems,
      RecyclerView rvMonitorTypes, TextView textLearnMore, TextView textMonitorTypeHint,
      TextView typeNameWithQuota) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.btnAddItem = btnAddItem;
    this.editMonitoredItem = editMonitoredItem;
    this.monitoredItemsContainer = monitoredItemsContainer;
    this.rvMonitorItems = rvMonitorItems;
    this.rvMonitorTypes = rvMonitorTypes;
    this.textLearnMore = textLearnMore;
    this.textMonitorTypeHint = textMonitorTypeHint;
    this.typeNameWithQuota = typeNameWithQuota;
  }

  @Nullable
  public IdSecurityMainFragment.ClickHandler getClickHandler() {
    return mClickHandler;
  }

  @Nullable
  public MonitorType getMonitorType() {
    return mMonitorType;
  }

  /**
   * Implementations are expected to mark the affected views dirty and request a rebind.
   */
  public abstract void setClickHandler(@Nullable IdSecurityMainFragment.ClickHandler clickHandler);

  public abstract void setMonitorType(@Nullable MonitorType monitorType);

  @NonNull
  public static FragmentIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component through to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentIdSecurityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_id_security_main and returns its binding. When attachToRoot is true, the
    // inflated view is added to root.
    return ViewDataBinding.<FragmentIdSecurityMainBinding>inflateInternal(inflater, R.layout.fragment_id_security_main, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller decides where the returned root
    // view goes.
    return ViewDataBinding.<FragmentIdSecurityMainBinding>inflateInternal(inflater, R.layout.fragment_id_security_main, null, false, component);
  }

  @Deprecated
  public static FragmentIdSecurityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view. The cast relies on the view having been inflated from
    // fragment_id_security_main.
    return (FragmentIdSecurityMainBinding)bind(component, view, R.layout.fragment_id_security_main);
  }
}

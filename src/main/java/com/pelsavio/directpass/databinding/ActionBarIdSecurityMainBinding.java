/*
 * Binds the action bar of the ID security main screen: it holds the layout's root RelativeLayout,
 * title, close button and info image, plus a bindable click handler. Every static bind and inflate
 * overload ends in ViewDataBinding's bind or inflateInternal with
 * R.layout.action_bar_id_security_main. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). A concrete subclass implements setClickHandler to store
 * the handler that getClickHandler reads back.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment;

public abstract class ActionBarIdSecurityMainBinding extends ViewDataBinding {

  /**
   * View references are final and are set once by the constructor from views the subclass has
   * already located in the inflated layout.
   */
  @NonNull public final RelativeLayout actionBarLayout;
  @NonNull public final TextView actionBarTitle;
  @NonNull public final Button btnClose;
  @NonNull public final ImageView infoImage;
  /**
   * Protected so the subclass setter can write it directly; it stays null until setClickHandler is
   * called.
   */
  @Bindable
  protected IdSecurityMainFragment.ClickHandler mClickHandler;

  /**
   * _localFieldCount is the number of observed local fields handed to ViewDataBinding; the Impl
   * subclass passes 0 because nothing here is observed.
   */
  protected ActionBarIdSecurityMainBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout actionBarLayout, TextView actionBarTitle, Button btnClose,
      ImageView infoImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.actionBarTitle = actionBarTitle;
    this.btnClose = btnClose;
    this.infoImage = infoImage;
  }

  /**
   * Binds to a view already inflated from this layout, using the default component.
   */
  public static ActionBarIdSecurityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates a fresh copy of the layout; attachToRoot has the usual LayoutInflater meaning for
   * root.
   */
  @NonNull
  public static ActionBarIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The result of ViewDataBinding.bind is cast to this type, so the view must come from this
   * layout.
   */
  @Deprecated
  public static ActionBarIdSecurityMainBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActionBarIdSecurityMainBinding)bind(component, view, R.layout.action_bar_id_security_main);
  }

  /**
   * inflateInternal inflates R.layout.action_bar_id_security_main and returns its binding, cast to
   * this type.
   */
  @Deprecated
  @NonNull
  public static ActionBarIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActionBarIdSecurityMainBinding)inflateInternal(inflater, R.layout.action_bar_id_security_main, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, using the default component.
   */
  @NonNull
  public static ActionBarIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActionBarIdSecurityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the new view without a parent; the caller must
    // add it to a container.
    return (ActionBarIdSecurityMainBinding)inflateInternal(inflater, R.layout.action_bar_id_security_main, null, false, component);
  }

  /**
   * The implementation stores the handler, marks it dirty and schedules a rebind, which rewires
   * the click listeners.
   */
  public abstract void setClickHandler(@Nullable IdSecurityMainFragment.ClickHandler clickHandler);

  /**
   * Returns the handler last passed to setClickHandler, or null if none was set.
   */
  @Nullable
  public IdSecurityMainFragment.ClickHandler getClickHandler() {
    return mClickHandler;
  }
}

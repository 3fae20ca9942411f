/*
 * Declares the binding for the dwm_user_data_item_holder layout: a checkbox ImageView and a
 * TextView, plus a bindable UserDataItemsAdaptor.UserDataItemState that a subclass uses to drive
 * them. setItemState is abstract, so how a new state is stored, observed and rebound is left to
 * the subclass, and getItemState returns the stored field. The inflate overloads inflate
 * R.layout.dwm_user_data_item_holder through ViewDataBinding.inflateInternal, and bind wraps a
 * view that has already been inflated. The overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.adaptor.UserDataItemsAdaptor;

public abstract class DwmUserDataItemHolderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemCheckbox;

  @NonNull
  public final TextView itemText;

  /**
   * This is the single bindable input; both views are expected to be driven from it rather than
   * from separate fields.
   */
  @Bindable
  protected UserDataItemsAdaptor.UserDataItemState mItemState;

  protected DwmUserDataItemHolderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemCheckbox, TextView itemText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemCheckbox = itemCheckbox;
    this.itemText = itemText;
  }

  /**
   * Accepts null, and getItemState then returns whatever the subclass stored.
   */
  public abstract void setItemState(@Nullable UserDataItemsAdaptor.UserDataItemState itemState);

  @Nullable
  public UserDataItemsAdaptor.UserDataItemState getItemState() {
    return mItemState;
  }

  @NonNull
  public static DwmUserDataItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DwmUserDataItemHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DwmUserDataItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with a null parent, leaving it to the caller to attach the view.
    return ViewDataBinding.<DwmUserDataItemHolderBinding>inflateInternal(inflater, R.layout.dwm_user_data_item_holder, null, false, component);
  }

  @NonNull
  @Deprecated
  public static DwmUserDataItemHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DwmUserDataItemHolderBinding>inflateInternal(inflater, R.layout.dwm_user_data_item_holder, root, attachToRoot, component);
  }

  public static DwmUserDataItemHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the binding that the base bind returns for a view inflated from
   * dwm_user_data_item_holder.
   */
  @Deprecated
  public static DwmUserDataItemHolderBinding bind(@NonNull View view, @Nullable Object component) {
    return (DwmUserDataItemHolderBinding)bind(component, view, R.layout.dwm_user_data_item_holder);
  }
}

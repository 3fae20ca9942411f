/*
 * Declares the binding for the dwm_selectable_nid_holder layout: a checkbox ImageView and three
 * TextViews for the display name, native name and value. Two bindable strings and a
 * SelectableMonitorItemsAdaptor.ItemState feed them through abstract setters that a subclass
 * implements. The value has no string field of its own; its text comes from the item state. As in
 * the other bindings, the inflate overloads go through ViewDataBinding.inflateInternal with
 * R.layout.dwm_selectable_nid_holder, bind wraps an existing view, and the overloads without a
 * component use DataBindingUtil.getDefaultComponent().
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
import com.pelsavio.directpass.adaptor.SelectableMonitorItemsAdaptor;

public abstract class DwmSelectableNidHolderBinding extends ViewDataBinding {
  @NonNull
  public final ImageView itemCheckbox;

  @NonNull
  public final TextView textNidDisplayName;

  @NonNull
  public final TextView textNidNativeName;

  @NonNull
  public final TextView textNidValue;

  /**
   * Together with mNidNativeName and mItemState, this holds the most recent value passed to a
   * setter; a getter returns it as is and can return null.
   */
  @Bindable
  protected String mNidDisplayName;

  @Bindable
  protected String mNidNativeName;

  @Bindable
  protected SelectableMonitorItemsAdaptor.ItemState mItemState;

  /**
   * The views and the local field count come from the subclass, which must have resolved them from
   * the same layout.
   */
  protected DwmSelectableNidHolderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemCheckbox, TextView textNidDisplayName,
      TextView textNidNativeName, TextView textNidValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemCheckbox = itemCheckbox;
    this.textNidDisplayName = textNidDisplayName;
    this.textNidNativeName = textNidNativeName;
    this.textNidValue = textNidValue;
  }

  public abstract void setNidDisplayName(@Nullable String nidDisplayName);

  @Nullable
  public String getNidDisplayName() {
    return mNidDisplayName;
  }

  public abstract void setNidNativeName(@Nullable String nidNativeName);

  @Nullable
  public String getNidNativeName() {
    return mNidNativeName;
  }

  /**
   * The item state is the only non-string input, and the subclass can observe it so that changes
   * inside the state reach the value view.
   */
  public abstract void setItemState(@Nullable SelectableMonitorItemsAdaptor.ItemState itemState);

  @Nullable
  public SelectableMonitorItemsAdaptor.ItemState getItemState() {
    return mItemState;
  }

  @NonNull
  public static DwmSelectableNidHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DwmSelectableNidHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DwmSelectableNidHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view is inflated with no parent and not attached, so the caller must add it to a
    // container itself.
    return ViewDataBinding.<DwmSelectableNidHolderBinding>inflateInternal(inflater, R.layout.dwm_selectable_nid_holder, null, false, component);
  }

  @NonNull
  @Deprecated
  public static DwmSelectableNidHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DwmSelectableNidHolderBinding>inflateInternal(inflater, R.layout.dwm_selectable_nid_holder, root, attachToRoot, component);
  }

  /**
   * Meant for a view already inflated from dwm_selectable_nid_holder.
   */
  public static DwmSelectableNidHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DwmSelectableNidHolderBinding bind(@NonNull View view, @Nullable Object component) {
    return (DwmSelectableNidHolderBinding)bind(component, view, R.layout.dwm_selectable_nid_holder);
  }
}

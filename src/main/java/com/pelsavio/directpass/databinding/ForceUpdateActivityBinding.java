/*
 * Declares typed references to the force-update layout's views and its button-handler variable,
 * plus static factories that inflate that layout or bind an already inflated view. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated forms. Those
 * forms give the layout resource to ViewDataBinding and return the concrete binding cast to this
 * type. Subclasses implement setButtonHandler, whose stored value getButtonHandler returns.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.activity.ForceUpdateActivity;

public abstract class ForceUpdateActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final TextView updateMessage;

  @NonNull
  public final TextView updateTitle;

  /**
   * Holds the handler whose click method the update button calls. It stays null until
   * setButtonHandler runs.
   */
  @Bindable
  protected ForceUpdateActivity.ButtonHandler mButtonHandler;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass tracks. The view
   * fields are final, so each one is assigned only here.
   */
  protected ForceUpdateActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, Button updateButton, TextView updateMessage, TextView updateTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.updateButton = updateButton;
    this.updateMessage = updateMessage;
    this.updateTitle = updateTitle;
  }

  public abstract void setButtonHandler(@Nullable ForceUpdateActivity.ButtonHandler buttonHandler);

  @Nullable
  public ForceUpdateActivity.ButtonHandler getButtonHandler() {
    return mButtonHandler;
  }

  @NonNull
  public static ForceUpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When given, root supplies layout parameters, and it becomes the parent only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ForceUpdateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ForceUpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ForceUpdateActivityBinding>inflateInternal(inflater, com.pelsavio.directpass.R.layout.force_update_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ForceUpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false for attaching leaves the inflated view without a parent.
    return ViewDataBinding.<ForceUpdateActivityBinding>inflateInternal(inflater, com.pelsavio.directpass.R.layout.force_update_activity, null, false, component);
  }

  public static ForceUpdateActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ForceUpdateActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The force_update_activity layout id selects which binding class ViewDataBinding builds for
    // this view.
    return (ForceUpdateActivityBinding)bind(component, view, com.pelsavio.directpass.R.layout.force_update_activity);
  }
}

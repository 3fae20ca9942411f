/*
 * Gives typed access to the views of the action_bar_2fa layout: the root RelativeLayout, the back
 * ImageButton and the title TextView. The protected constructor fills these final fields once.
 * Every static inflate and bind overload ends in a ViewDataBinding call keyed by
 * R.layout.action_bar_2fa, and the overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent(). No bindable variables are declared, so a subclass has
 * only view references to supply.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public abstract class ActionBar2faBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final ImageButton btn2faBack;

  @NonNull
  public final TextView text2faActionbarTitle;

  /**
   * The subclass has already located the views, so this constructor only stores them; the local
   * field count goes to ViewDataBinding unchanged.
   */
  protected ActionBar2faBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout actionBarLayout, ImageButton btn2faBack, TextView text2faActionbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.btn2faBack = btn2faBack;
    this.text2faActionbarTitle = text2faActionbarTitle;
  }

  @NonNull
  public static ActionBar2faBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBar2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached view whose root layout params are
    // not resolved against any parent.
    return ViewDataBinding.<ActionBar2faBinding>inflateInternal(inflater, R.layout.action_bar_2fa, null, false, component);
  }

  @NonNull
  public static ActionBar2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActionBar2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActionBar2faBinding>inflateInternal(inflater, R.layout.action_bar_2fa, root, attachToRoot, component);
  }

  public static ActionBar2faBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActionBar2faBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActionBar2faBinding)bind(component, view, R.layout.action_bar_2fa);
  }
}

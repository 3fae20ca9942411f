/*
 * Declares typed view handles for a countdown screen with two buttons, an image and four text
 * views. It also declares the static entry points that create or attach a binding for
 * R.layout.validate_master_password_countdown. Every bind and inflate overload ends in the
 * ViewDataBinding helpers bind or inflateInternal with that layout id. When a caller gives no
 * component, DataBindingUtil's default component is used. The concrete subclass supplies the views
 * through the constructor, in parameter order.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public abstract class ValidateMasterPasswordCountdownBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAccountOption;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView imageCountDown;

  @NonNull
  public final TextView txtForgetPassword;

  @NonNull
  public final TextView txtMsg;

  @NonNull
  public final TextView txtTimer;

  @NonNull
  public final TextView txtTitle;

  /**
   * Stores each view as it is handed over; _localFieldCount is the number of observable fields the
   * subclass tracks.
   */
  protected ValidateMasterPasswordCountdownBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAccountOption, Button btnClose, ImageView imageCountDown,
      TextView txtForgetPassword, TextView txtMsg, TextView txtTimer, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccountOption = btnAccountOption;
    this.btnClose = btnClose;
    this.imageCountDown = imageCountDown;
    this.txtForgetPassword = txtForgetPassword;
    this.txtMsg = txtMsg;
    this.txtTimer = txtTimer;
    this.txtTitle = txtTitle;
  }

  public static ValidateMasterPasswordCountdownBinding bind(@NonNull View view) {
    // Binds a view of this layout that is already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ValidateMasterPasswordCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root; with false, root only supplies
    // the layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ValidateMasterPasswordCountdownBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the given view was inflated from this layout.
    return (ValidateMasterPasswordCountdownBinding)bind(component, view, R.layout.validate_master_password_countdown);
  }

  @Deprecated
  @NonNull
  public static ValidateMasterPasswordCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated overloads take the component as a plain Object and pass it through
    // unchanged.
    return (ValidateMasterPasswordCountdownBinding)inflateInternal(inflater, R.layout.validate_master_password_countdown, root, attachToRoot, component);
  }

  @NonNull
  public static ValidateMasterPasswordCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload below with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ValidateMasterPasswordCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the result is detached and gets no parent
    // layout params.
    return (ValidateMasterPasswordCountdownBinding)inflateInternal(inflater, R.layout.validate_master_password_countdown, null, false, component);
  }
}

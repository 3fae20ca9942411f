/*
 * Holds the views of the two-factor authentication layout as 18 public final fields. Two of them
 * are nested bindings for the included top action bar and OTP input box layouts, and the rest are
 * plain views. The class declares no bindable variables. The bind and inflate overloads resolve
 * R.layout.activity_two_factor_authentication the same way as the other layout bindings,
 * defaulting the component through DataBindingUtil.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public abstract class ActivityTwoFactorAuthenticationBinding extends ViewDataBinding {

  /**
   * The action bar text views and the resend-progress group are found by view id in the subclass,
   * not by binding tags.
   */
  @NonNull public final TextView btn2faActionbarChooseAnotherMethod;
  @NonNull public final TextView btn2faActionbarContactSupport;
  @NonNull public final TextView btn2faActionbarResendOrChooseAnotherMethod;
  @NonNull public final TextView btn2faActionbarResendOrContactSupport;
  @NonNull public final Button btn2faVerifyCode;
  @NonNull public final LinearLayout group2faActionbarResendProgress;
  @NonNull public final ImageView image2faActionbarResendProgressImage;
  /**
   * Nested binding for the included OTP input box; the views of that layout are reached through
   * its own fields.
   */
  @NonNull public final OtpInputBox2faBinding input2faVerificationCode;
  @NonNull public final RelativeLayout installLoginLayout;
  /**
   * The layout's root view, at slot 0 of the subclass's bindings array.
   */
  @NonNull public final RelativeLayout loginContainer;
  @NonNull public final ProgressBar markerProgress;
  @NonNull public final TextView text2faActionbarResendProgressTail;
  @NonNull public final TextView text2faCodeSent;
  @NonNull public final TextView text2faDesc;
  @NonNull public final TextView text2faDidntReceiveACode;
  @NonNull public final TextView text2faErrorMsg;
  @NonNull public final TextView text2faTryAgainLater;
  /**
   * Nested binding for the included top action bar; the subclass registers it as a contained
   * binding.
   */
  @NonNull public final ActionBar2faBinding twoFaTopActionbar;

  /**
   * The subclass passes bindings-array slots in this exact positional order, which does not follow
   * slot numbers, so reordering parameters would make its casts fail at runtime.
   */
  protected ActivityTwoFactorAuthenticationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btn2faActionbarChooseAnotherMethod,
      TextView btn2faActionbarContactSupport, TextView btn2faActionbarResendOrChooseAnotherMethod,
      TextView btn2faActionbarResendOrContactSupport, Button btn2faVerifyCode,
      LinearLayout group2faActionbarResendProgress, ImageView image2faActionbarResendProgressImage,
      OtpInputBox2faBinding input2faVerificationCode, RelativeLayout installLoginLayout,
      RelativeLayout loginContainer, ProgressBar markerProgress,
      TextView text2faActionbarResendProgressTail, TextView text2faCodeSent, TextView text2faDesc,
      TextView text2faDidntReceiveACode, TextView text2faErrorMsg, TextView text2faTryAgainLater,
      ActionBar2faBinding twoFaTopActionbar) {
    // The local field count goes to ViewDataBinding; the subclass passes 2, one for each nested
    // binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.btn2faActionbarChooseAnotherMethod = btn2faActionbarChooseAnotherMethod;
    this.btn2faActionbarContactSupport = btn2faActionbarContactSupport;
    this.btn2faActionbarResendOrChooseAnotherMethod = btn2faActionbarResendOrChooseAnotherMethod;
    this.btn2faActionbarResendOrContactSupport = btn2faActionbarResendOrContactSupport;
    this.btn2faVerifyCode = btn2faVerifyCode;
    this.group2faActionbarResendProgress = group2faActionbarResendProgress;
    this.image2faActionbarResendProgressImage = image2faActionbarResendProgressImage;
    this.input2faVerificationCode = input2faVerificationCode;
    this.installLoginLayout = installLoginLayout;
    this.loginContainer = loginContainer;
    this.markerProgress = markerProgress;
    this.text2faActionbarResendProgressTail = text2faActionbarResendProgressTail;
    this.text2faCodeSent = text2faCodeSent;
    this.text2faDesc = text2faDesc;
    this.text2faDidntReceiveACode = text2faDidntReceiveACode;
    this.text2faErrorMsg = text2faErrorMsg;
    this.text2faTryAgainLater = text2faTryAgainLater;
    this.twoFaTopActionbar = twoFaTopActionbar;
  }

  /**
   * Binds to a view already inflated from this layout, using the default component.
   */
  public static ActivityTwoFactorAuthenticationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates a new copy of the layout, attaching it to root only when attachToRoot is true.
   */
  @NonNull
  public static ActivityTwoFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The binding returned for the view is cast to this type, so the view must come from this
   * layout.
   */
  @Deprecated
  public static ActivityTwoFactorAuthenticationBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityTwoFactorAuthenticationBinding)bind(component, view, R.layout.activity_two_factor_authentication);
  }

  /**
   * inflateInternal inflates R.layout.activity_two_factor_authentication and returns its binding,
   * cast to this type.
   */
  @Deprecated
  @NonNull
  public static ActivityTwoFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityTwoFactorAuthenticationBinding)inflateInternal(inflater, R.layout.activity_two_factor_authentication, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, using the default component.
   */
  @NonNull
  public static ActivityTwoFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityTwoFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false attachToRoot leave the view unattached until the caller adds it.
    return (ActivityTwoFactorAuthenticationBinding)inflateInternal(inflater, R.layout.activity_two_factor_authentication, null, false, component);
  }
}

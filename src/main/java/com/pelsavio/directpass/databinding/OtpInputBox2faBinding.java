/*
 * Holds references to a row of six text inputs and the linear layout that contains them, taken
 * from the otp_input_box_2fa layout, with no bindable variables. Its static inflate and bind
 * methods hand that layout to ViewDataBinding, which builds the concrete subclass. The overloads
 * without a component use DataBindingUtil's default component.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

/**
 * No variables are declared, so callers use the fields directly, for example to read or move focus
 * between inputBox1 and inputBox6.
 */
public abstract class OtpInputBox2faBinding extends ViewDataBinding {
  @NonNull
  public final EditText inputBox1;

  @NonNull
  public final EditText inputBox2;

  @NonNull
  public final EditText inputBox3;

  @NonNull
  public final EditText inputBox4;

  @NonNull
  public final EditText inputBox5;

  @NonNull
  public final EditText inputBox6;

  /**
   * Container of the six inputs.
   */
  @NonNull
  public final LinearLayout layoutInputBox;

  /**
   * _localFieldCount is the number of observable slots the subclass watches. The views arrive
   * already resolved by the subclass.
   */
  protected OtpInputBox2faBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText inputBox1, EditText inputBox2, EditText inputBox3, EditText inputBox4,
      EditText inputBox5, EditText inputBox6, LinearLayout layoutInputBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputBox1 = inputBox1;
    this.inputBox2 = inputBox2;
    this.inputBox3 = inputBox3;
    this.inputBox4 = inputBox4;
    this.inputBox5 = inputBox5;
    this.inputBox6 = inputBox6;
    this.layoutInputBox = layoutInputBox;
  }

  @NonNull
  public static OtpInputBox2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component through to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static OtpInputBox2faBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static OtpInputBox2faBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static OtpInputBox2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates otp_input_box_2fa and returns its binding. It is attached to root only when
    // attachToRoot is true.
    return ViewDataBinding.<OtpInputBox2faBinding>inflateInternal(inflater, R.layout.otp_input_box_2fa, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static OtpInputBox2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, leaving the placement of the returned root view to the caller.
    return ViewDataBinding.<OtpInputBox2faBinding>inflateInternal(inflater, R.layout.otp_input_box_2fa, null, false, component);
  }

  @Deprecated
  public static OtpInputBox2faBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view. The cast holds only for a view inflated from otp_input_box_2fa.
    return (OtpInputBox2faBinding)bind(component, view, R.layout.otp_input_box_2fa);
  }
}

/*
 * Coordinates the two nested bindings of the two-factor layout and binds no expressions of its
 * own. The constructor maps a 20-slot array: slot 0 is the root, 1 and 2 the LinearLayouts that
 * host the includes, 3 and 4 the included bindings, and 5 to 19 views found by id. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each pass the call on to both
 * children. Dirty bits are 0x1 for an action bar change, 0x2 for an OTP input change and 0x4 for a
 * full invalidate.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelsavio.directpass.R;

public class ActivityTwoFactorAuthenticationBindingImpl extends ActivityTwoFactorAuthenticationBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Sized 20 to match the slot count passed to mapBindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(20);
    // The container at slot 1 holds the action_bar_2fa include, whose binding goes to slot 3.
    sIncludes.setIncludes(1, 
            new String[] {"action_bar_2fa"},
            new int[] {3},
            new int[] {com.pelsavio.directpass.R.layout.action_bar_2fa});
    // The container at slot 2 holds the otp_input_box_2fa include, whose binding goes to slot 4.
    sIncludes.setIncludes(2, 
            new String[] {"otp_input_box_2fa"},
            new int[] {4},
            new int[] {com.pelsavio.directpass.R.layout.otp_input_box_2fa});
    // Views located by id take slots 5 to 19.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.install_login_layout, 5);
    sViewsWithIds.put(R.id.marker_progress, 6);
    sViewsWithIds.put(R.id.text_2fa_desc, 7);
    sViewsWithIds.put(R.id.text_2fa_error_msg, 8);
    sViewsWithIds.put(R.id.text_2fa_didnt_receive_a_code, 9);
    sViewsWithIds.put(R.id.text_2fa_try_again_later, 10);
    sViewsWithIds.put(R.id.text_2fa_code_sent, 11);
    sViewsWithIds.put(R.id.btn_2fa_actionbar_contact_support, 12);
    sViewsWithIds.put(R.id.btn_2fa_actionbar_choose_another_method, 13);
    sViewsWithIds.put(R.id.btn_2fa_actionbar_resend_or_choose_another_method, 14);
    sViewsWithIds.put(R.id.btn_2fa_actionbar_resend_or_contact_support, 15);
    sViewsWithIds.put(R.id.group_2fa_actionbar_resend_progress, 16);
    sViewsWithIds.put(R.id.image_2fa_actionbar_resend_progress_image, 17);
    sViewsWithIds.put(R.id.text_2fa_actionbar_resend_progress_tail, 18);
    sViewsWithIds.put(R.id.btn_2fa_verify_code, 19);
  }
  // views
  @NonNull
  private final LinearLayout mboundView1;
  @NonNull
  private final LinearLayout mboundView2;

  /**
   * Overwritten with 0x4 by invalidateAll in the constructor.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityTwoFactorAuthenticationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 20 is the size of the bindings array filled by mapBindings.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  /**
   * Parameters follow the base constructor's order, not slot order; for example the first
   * argument, the choose-another-method button, comes from slot 13.
   */
  private ActivityTwoFactorAuthenticationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // two observed local fields: the included action bar and OTP input bindings
    super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.Button) bindings[19]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (com.pelsavio.directpass.databinding.OtpInputBox2faBinding) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (com.pelsavio.directpass.databinding.ActionBar2faBinding) bindings[3]
            );
    // Registers the OTP input binding as a child so its changes reach onFieldChange.
    setContainedBinding(this.input2faVerificationCode);
    this.loginContainer.setTag(null);
    // The two host LinearLayouts are kept only so their tags can be cleared.
    this.mboundView1 = (android.widget.LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    setContainedBinding(this.twoFaTopActionbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the full-invalidate bit, then invalidates both children so they also rebind
        // completely.
        mDirtyFlags = 0x4L;
    }
    twoFaTopActionbar.invalidateAll();
    input2faVerificationCode.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Counts as pending if this binding or either child still has work.
    if (twoFaTopActionbar.hasPendingBindings()) {
        return true;
    }
    if (input2faVerificationCode.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
        return variableSet;
  }

  /**
   * Both children get the same lifecycle owner as this binding.
   */
  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    twoFaTopActionbar.setLifecycleOwner(lifecycleOwner);
    input2faVerificationCode.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the action bar and 1 is the OTP input box; any other id returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeTwoFaTopActionbar((com.pelsavio.directpass.databinding.ActionBar2faBinding) object, fieldId);
      case 1 :
        return onChangeInput2faVerificationCode((com.pelsavio.directpass.databinding.OtpInputBox2faBinding) object, fieldId);
    }
    return false;
  }
  // field id 0 means all properties changed
  private boolean onChangeTwoFaTopActionbar(ActionBar2faBinding TwoFaTopActionbar, int fieldId) {
    // Only field id 0 sets bit 0x1 and reports a change; other property ids of the child are
    // ignored.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeInput2faVerificationCode(OtpInputBox2faBinding Input2faVerificationCode, int fieldId) {
    // Same rule as for the action bar, but sets bit 0x2.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The flags are cleared without being read, since no expressions of this layout depend on
    // them.
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Runs each child's pending bindings at once, action bar first and then the OTP box.
    executeBindingsOn(twoFaTopActionbar);
    executeBindingsOn(input2faVerificationCode);
  }
}

/*
 * Declares typed references to the alert-detail screen's views and two bindable variables, the
 * alert data and a breach title. Static factories inflate fragment_alert_center_detail or bind a
 * view that is already inflated. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated forms. Those forms let ViewDataBinding inflate the layout and return
 * the binding cast to this type. Subclasses implement both setters, and the getters return the
 * last stored value, null until set.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.model.dwm.AlertBean;

public abstract class FragmentAlertCenterDetailBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so callers must cast it to use any specific widget methods.
   */
  @NonNull
  public final View actionBarLayout;

  @NonNull
  public final LinearLayout alertDetailAffectedData;

  @NonNull
  public final TextView alertDetailAffectedDataDesc;

  @NonNull
  public final TextView alertDetailAffectedDataLabel;

  @NonNull
  public final LinearLayout alertDetailAffectedWebsite;

  @NonNull
  public final TextView alertDetailAffectedWebsiteDesc;

  @NonNull
  public final TextView alertDetailAffectedWebsiteLabel;

  @NonNull
  public final TextView alertDetailDateDesc;

  @NonNull
  public final TextView alertDetailDateTitle;

  @NonNull
  public final TextView alertDetailKbEmailSupport;

  @NonNull
  public final TextView alertDetailKbLearnMore;

  @NonNull
  public final TextView alertDetailKbSolutions;

  @NonNull
  public final TextView alertDetailNeedHelp;

  @NonNull
  public final TextView alertDetailOtherDesc;

  @NonNull
  public final TextView alertDetailOtherLabel;

  @NonNull
  public final TextView alertDetailRecentLeakDesc;

  @NonNull
  public final TextView alertDetailTakeActionDesc;

  @NonNull
  public final Button alertDetailsVerify;

  /**
   * This is the layout's root view, which the subclass fills from binding slot 0.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Source of the dates shown on screen. It is set only through setAlertData.
   */
  @Bindable
  protected AlertBean mAlertData;

  /**
   * A separate string, set only through setBreachTitle.
   */
  @Bindable
  protected String mBreachTitle;

  /**
   * Each view is assigned once here from the slots the subclass mapped. The parameters follow
   * alphabetical field order, not the order of the slots.
   */
  protected FragmentAlertCenterDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View actionBarLayout, LinearLayout alertDetailAffectedData,
      TextView alertDetailAffectedDataDesc, TextView alertDetailAffectedDataLabel,
      LinearLayout alertDetailAffectedWebsite, TextView alertDetailAffectedWebsiteDesc,
      TextView alertDetailAffectedWebsiteLabel, TextView alertDetailDateDesc,
      TextView alertDetailDateTitle, TextView alertDetailKbEmailSupport,
      TextView alertDetailKbLearnMore, TextView alertDetailKbSolutions,
      TextView alertDetailNeedHelp, TextView alertDetailOtherDesc, TextView alertDetailOtherLabel,
      TextView alertDetailRecentLeakDesc, TextView alertDetailTakeActionDesc,
      Button alertDetailsVerify, CoordinatorLayout coordinatorLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.alertDetailAffectedData = alertDetailAffectedData;
    this.alertDetailAffectedDataDesc = alertDetailAffectedDataDesc;
    this.alertDetailAffectedDataLabel = alertDetailAffectedDataLabel;
    this.alertDetailAffectedWebsite = alertDetailAffectedWebsite;
    this.alertDetailAffectedWebsiteDesc = alertDetailAffectedWebsiteDesc;
    this.alertDetailAffectedWebsiteLabel = alertDetailAffectedWebsiteLabel;
    this.alertDetailDateDesc = alertDetailDateDesc;
    this.alertDetailDateTitle = alertDetailDateTitle;
    this.alertDetailKbEmailSupport = alertDetailKbEmailSupport;
    this.alertDetailKbLearnMore = alertDetailKbLearnMore;
    this.alertDetailKbSolutions = alertDetailKbSolutions;
    this.alertDetailNeedHelp = alertDetailNeedHelp;
    this.alertDetailOtherDesc = alertDetailOtherDesc;
    this.alertDetailOtherLabel = alertDetailOtherLabel;
    this.alertDetailRecentLeakDesc = alertDetailRecentLeakDesc;
    this.alertDetailTakeActionDesc = alertDetailTakeActionDesc;
    this.alertDetailsVerify = alertDetailsVerify;
    this.coordinatorLayout = coordinatorLayout;
  }

  /**
   * The subclass stores the value, marks it dirty and requests a rebind, so the views change only
   * on a later binding pass.
   */
  public abstract void setAlertData(@Nullable AlertBean alertData);

  @Nullable
  public AlertBean getAlertData() {
    return mAlertData;
  }

  /**
   * Works the same way as setAlertData, but uses its own dirty bit.
   */
  public abstract void setBreachTitle(@Nullable String breachTitle);

  @Nullable
  public String getBreachTitle() {
    return mBreachTitle;
  }

  @NonNull
  public static FragmentAlertCenterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When given, root supplies layout parameters, and it becomes the parent only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAlertCenterDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, the same as passing a null root and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAlertCenterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout resource id decides which binding class is built.
    return ViewDataBinding.<FragmentAlertCenterDetailBinding>inflateInternal(inflater, com.pelsavio.directpass.R.layout.fragment_alert_center_detail, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentAlertCenterDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false leaves the inflated view detached.
    return ViewDataBinding.<FragmentAlertCenterDetailBinding>inflateInternal(inflater, com.pelsavio.directpass.R.layout.fragment_alert_center_detail, null, false, component);
  }

  public static FragmentAlertCenterDetailBinding bind(@NonNull View view) {
    // Uses the default component, the same way the inflate overloads do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAlertCenterDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id passed here selects the binding class that is returned.
    return (FragmentAlertCenterDetailBinding)bind(component, view, com.pelsavio.directpass.R.layout.fragment_alert_center_detail);
  }
}

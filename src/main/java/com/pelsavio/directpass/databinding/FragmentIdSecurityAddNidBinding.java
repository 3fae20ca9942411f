/*
 * Holds the views of the add-NID screen and the six bindable values that fill them. Subclasses
 * implement the abstract setters, which push each value into the views. Callers get an instance
 * from inflate, which inflates fragment_id_security_add_nid, or from bind on a view that is
 * already inflated. The overloads without a component pass DataBindingUtil's default component on
 * to the deprecated ones. Each getter returns its protected field as last stored, whether a caller
 * or a subclass listener wrote it.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityAddNidFragment;
import com.pelsavio.directpass.model.dwm.NidBean;

public abstract class FragmentIdSecurityAddNidBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final TextView actionBarTitle;

  @NonNull
  public final Button btnAddDataToMonitor;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnCloseFragment;

  @NonNull
  public final EditText editNidValue;

  @NonNull
  public final Spinner nidCountrySpinner;

  @NonNull
  public final TextView regionName;

  @NonNull
  public final LinearLayout regionalNidName;

  @NonNull
  public final TextView regionalNidNameAppLang;

  @NonNull
  public final TextView regionalNidNameNativeLang;

  @NonNull
  public final TextView textBtnCountryLearnMore;

  @NonNull
  public final TextView textErrorMessage;

  /**
   * The bindable values are protected so that subclass setters can write them, while the public
   * getters below only read them back.
   */
  @Bindable
  protected NidBean mCurSelectedNid;

  @Bindable
  protected String mErrorMessage;

  @Bindable
  protected String mNidActionBarTitle;

  @Bindable
  protected IdSecurityAddNidFragment.ClickHandler mNidClickHandler;

  @Bindable
  protected String mTypeInNidHint;

  /**
   * Holds the text of editNidValue; in FragmentIdSecurityAddNidBindingImpl it is written both by
   * callers and by the text-change listener on that field.
   */
  @Bindable
  protected String mTypeInNidValue;

  /**
   * The subclass must pass the views in exactly this parameter order; swapping two views of the
   * same type, such as two TextViews, still compiles but wires the fields to the wrong widgets.
   */
  protected FragmentIdSecurityAddNidBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout actionBarLayout, TextView actionBarTitle, Button btnAddDataToMonitor,
      ImageButton btnBack, Button btnCloseFragment, EditText editNidValue, Spinner nidCountrySpinner,
      TextView regionName, LinearLayout regionalNidName, TextView regionalNidNameAppLang,
      TextView regionalNidNameNativeLang, TextView textBtnCountryLearnMore, TextView textErrorMessage) {
    // The local field count is handed to the base class unchanged; the subclass in this document
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBarLayout = actionBarLayout;
    this.actionBarTitle = actionBarTitle;
    this.btnAddDataToMonitor = btnAddDataToMonitor;
    this.btnBack = btnBack;
    this.btnCloseFragment = btnCloseFragment;
    this.editNidValue = editNidValue;
    this.nidCountrySpinner = nidCountrySpinner;
    this.regionName = regionName;
    this.regionalNidName = regionalNidName;
    this.regionalNidNameAppLang = regionalNidNameAppLang;
    this.regionalNidNameNativeLang = regionalNidNameNativeLang;
    this.textBtnCountryLearnMore = textBtnCountryLearnMore;
    this.textErrorMessage = textErrorMessage;
  }

  public abstract void setCurSelectedNid(@Nullable NidBean curSelectedNid);

  @Nullable
  public NidBean getCurSelectedNid() {
    // The value is returned as stored, with no lookup in the views, so it is null until a setter
    // has run.
    return mCurSelectedNid;
  }

  public abstract void setErrorMessage(@Nullable String errorMessage);

  @Nullable
  public String getErrorMessage() {
    return mErrorMessage;
  }

  public abstract void setNidActionBarTitle(@Nullable String nidActionBarTitle);

  @Nullable
  public String getNidActionBarTitle() {
    return mNidActionBarTitle;
  }

  public abstract void setNidClickHandler(@Nullable IdSecurityAddNidFragment.ClickHandler nidClickHandler);

  @Nullable
  public IdSecurityAddNidFragment.ClickHandler getNidClickHandler() {
    return mNidClickHandler;
  }

  public abstract void setTypeInNidHint(@Nullable String typeInNidHint);

  @Nullable
  public String getTypeInNidHint() {
    return mTypeInNidHint;
  }

  public abstract void setTypeInNidValue(@Nullable String typeInNidValue);

  @Nullable
  public String getTypeInNidValue() {
    return mTypeInNidValue;
  }

  @NonNull
  public static FragmentIdSecurityAddNidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the root only supplies layout parameters and the returned view is
    // not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentIdSecurityAddNidBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout parameters from a parent until it is
    // added to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentIdSecurityAddNidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This is the same as the four-argument overload with a null root and attachToRoot false.
    return ViewDataBinding.<FragmentIdSecurityAddNidBinding>inflateInternal(inflater, R.layout.fragment_id_security_add_nid, null, false, component);
  }

  @NonNull
  @Deprecated
  public static FragmentIdSecurityAddNidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentIdSecurityAddNidBinding>inflateInternal(inflater, R.layout.fragment_id_security_add_nid, root, attachToRoot, component);
  }

  public static FragmentIdSecurityAddNidBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentIdSecurityAddNidBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed so the base class can choose the binding for this layout; the cast
    // assumes the result is this type.
    return (FragmentIdSecurityAddNidBinding)bind(component, view, R.layout.fragment_id_security_add_nid);
  }
}

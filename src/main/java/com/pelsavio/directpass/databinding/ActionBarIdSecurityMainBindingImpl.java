/*
 * Wires an ID security click handler to the close button and info image of the action bar layout.
 * The constructor maps a four-slot view array into the base fields and invalidates everything so
 * the first pass binds. mDirtyFlags uses bit 0x1 for a changed handler and 0x2 for a full
 * invalidate. executeBindings takes a snapshot of the flags and clears them under the lock, then
 * builds or reuses two listener stubs. The stubs forward clicks to the handler's showMainInfo and
 * closeFragment.
 */
package com.pelsavio.directpass.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelsavio.directpass.R;

public class ActionBarIdSecurityMainBindingImpl extends ActionBarIdSecurityMainBinding  {

  /**
   * No included layouts, so mapBindings gets null here.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Only the title is found by its view id, at slot 3; mapBindings fills slots 0 to 2 itself.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.action_bar_title, 3);
  }

  /**
   * Listener stubs are created the first time a non-null handler is bound and reused afterwards,
   * so a rebind only swaps the handler they point to.
   */
  private OnClickListenerImpl mClickHandlerShowMainInfoAndroidViewViewOnClickListener;
  private OnClickListenerImpl1 mClickHandlerCloseFragmentAndroidViewViewOnClickListener;

  // Number of observed local fields
  private static final int NUM_DATA_VALUES = 0;

  /**
   * Starts with every bit set; invalidateAll in the constructor immediately replaces this with
   * 0x2.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * The 4 is the size of the bindings array that mapBindings fills.
   */
  public ActionBarIdSecurityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private ActionBarIdSecurityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot layout: 0 is the root RelativeLayout, 1 the info image, 2 the close button and 3 the
    // title.
    super(bindingComponent, root, NUM_DATA_VALUES
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
    // The title is not cleared here because it was located by id and not in the same way as the
    // other three views.
    this.actionBarLayout.setTag(null);
    this.btnClose.setTag(null);
    this.infoImage.setTag(null);
    setRootTag(root);
    // Sets the 0x2 bit so the first executeBindings installs the listeners even if no handler has
    // been set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, because a full invalidate covers every narrower bit.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, whether 0x1 or 0x2, counts as a pending binding.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Only binding id 9 (clickHandler) is known; any other id returns false so the caller can tell
   * the variable does not belong to this layout.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 9 is the binding id of clickHandler
    if (9 == variableId) {
      setClickHandler((com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler) variable);
    }
    else {
      variableSet = false;
    }
        return variableSet;
  }

  /**
   * The field is written before the dirty bit is set, so a bind triggered by the bit always sees
   * the new handler.
   */
  public void setClickHandler(@Nullable com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler ClickHandler) {
    this.mClickHandler = ClickHandler;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Tells observers of binding id 9 that the handler changed, then asks for a rebind.
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With no observed local fields there is nothing to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Taking the flags and clearing them under the lock means a setClickHandler call made during
    // this pass sets a fresh bit for the next pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler clickHandler = mClickHandler;
    android.view.View.OnClickListener clickHandlerShowMainInfoAndroidViewViewOnClickListener = null;
    android.view.View.OnClickListener clickHandlerCloseFragmentAndroidViewViewOnClickListener = null;

    // Mask 0x3 covers both bits; for example, setClickHandler after the first bind leaves flags at
    // 0x1, and 0x1 & 0x3 is 1, so the listeners are rebuilt.
    if ((dirtyFlags & 0x3L) != 0) {



        // With a null handler both listeners stay null.
        if (clickHandler != null) {
            // read clickHandler::showMainInfo
            clickHandlerShowMainInfoAndroidViewViewOnClickListener = (((mClickHandlerShowMainInfoAndroidViewViewOnClickListener == null) ? (mClickHandlerShowMainInfoAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mClickHandlerShowMainInfoAndroidViewViewOnClickListener).setValue(clickHandler));
            // read clickHandler::closeFragment
            clickHandlerCloseFragmentAndroidViewViewOnClickListener = (((mClickHandlerCloseFragmentAndroidViewViewOnClickListener == null) ? (mClickHandlerCloseFragmentAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mClickHandlerCloseFragmentAndroidViewViewOnClickListener).setValue(clickHandler));
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      // A null listener here removes click handling from the button and the image.
      this.btnClose.setOnClickListener(clickHandlerCloseFragmentAndroidViewViewOnClickListener);
      this.infoImage.setOnClickListener(clickHandlerShowMainInfoAndroidViewViewOnClickListener);
    }
  }
  // Listener Stub Implementations
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    /**
     * setValue returns null for a null handler, so executeBindings never installs a stub whose
     * value is null.
     */
    private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value;
    public OnClickListenerImpl setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Passes the clicked view to the handler's showMainInfo.
      this.value.showMainInfo(arg0);
    }
  }
  /**
   * Same pattern as OnClickListenerImpl, but routes clicks to closeFragment.
   */
  public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
    private com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value;
    public OnClickListenerImpl1 setValue(com.pelsavio.directpass.fragment.darkwebmonitor.IdSecurityMainFragment.ClickHandler value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Passes the clicked view to the handler's closeFragment.
      this.value.closeFragment(arg0);
    }
  }
}

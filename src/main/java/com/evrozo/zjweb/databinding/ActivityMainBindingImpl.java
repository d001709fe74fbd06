/*
 * Concrete binding for the web view layout. It finds the views once through mapBindings and passes
 * the web view to the base class. It then tracks a single dirty flag, and because no variables or
 * observed fields exist, a rebind only clears that flag.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import com.evrozo.zjweb.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 is where the web view lands in the bindings array, and slot 0 holds the root
    // FrameLayout, so the array passed to mapBindings needs 2 entries.
    sViewsWithIds.put(R.id.tutorialView, 1);
  }

  // views
  private final android.widget.FrameLayout mboundView0;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (org.apache.cordova.engine.SystemWebView) bindings[1]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Setting only bit 0 marks the binding dirty until executeBindings runs; requestRebind then
      // schedules that pass, and the lock keeps the flag consistent with hasPendingBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

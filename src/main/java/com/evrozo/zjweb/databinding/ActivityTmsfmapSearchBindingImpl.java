/*
 * Concrete binding for the search layout. The id table assigns slots 1 to 11, and mapBindings
 * walks the tree once to fill a 12-slot array. The constructor casts each slot and forwards it to
 * the base class, then marks the binding dirty. Since nothing is bound, executeBindings only
 * clears that mark.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import com.evrozo.zjweb.R;

public class ActivityTmsfmapSearchBindingImpl extends ActivityTmsfmapSearchBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Eleven id-to-slot entries; slot 0 belongs to the root, which here is a LinearLayout rather
    // than the FrameLayout used by most of the other layouts.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.etKeyword, 1);
    sViewsWithIds.put(R.id.ivDeleteHistory, 2);
    sViewsWithIds.put(R.id.ivDeleteKeyword, 3);
    sViewsWithIds.put(R.id.llHistory, 4);
    sViewsWithIds.put(R.id.llHot, 5);
    sViewsWithIds.put(R.id.llSearch, 6);
    sViewsWithIds.put(R.id.rvHistory, 7);
    sViewsWithIds.put(R.id.rvHot, 8);
    sViewsWithIds.put(R.id.rvSearch, 9);
    sViewsWithIds.put(R.id.tvCancel, 10);
    sViewsWithIds.put(R.id.tvTypeSelect, 11);
  }

  // views
  private final android.widget.LinearLayout mboundView0;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityTmsfmapSearchBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 12 slots: the 11 registered ids plus the root at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private ActivityTmsfmapSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each index read here equals the slot assigned in the static table, for example
    // R.id.etKeyword maps to 1 and is read as bindings[1].
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[6]
        , (android.support.v7.widget.RecyclerView) bindings[7]
        , (android.support.v7.widget.RecyclerView) bindings[8]
        , (android.support.v7.widget.RecyclerView) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        );
    // The root is cast to LinearLayout, so changing the layout's root element type requires
    // changing this cast as well.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Resetting the flag is all a rebind does here, because setVariable accepts no variable and no
    // fields are observed.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

/*
 * Concrete binding for the banner item. A static table gives nine ids slots 1 to 9, and
 * mapBindings fills a 10-slot array in one tree walk. The constructor casts each slot in order
 * into the base fields and marks the binding dirty. executeBindings has no variables to apply and
 * only clears the flag.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import com.evrozo.zjweb.R;

public class ItemBannerNewFloorBindingImpl extends ItemBannerNewFloorBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot order here fixes the constructor's argument order; R.id.flexboxSpec at 1 becomes the
    // first view argument.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.flexboxSpec, 1);
    sViewsWithIds.put(R.id.ivBg, 2);
    sViewsWithIds.put(R.id.ivFollow, 3);
    sViewsWithIds.put(R.id.tvFollow, 4);
    sViewsWithIds.put(R.id.tvName, 5);
    sViewsWithIds.put(R.id.tvNewMsg, 6);
    sViewsWithIds.put(R.id.tvPrice, 7);
    sViewsWithIds.put(R.id.tvSellNumber, 8);
    sViewsWithIds.put(R.id.tvSellType, 9);
  }

  // views
  private final android.widget.LinearLayout mboundView0;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public ItemBannerNewFloorBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 10 slots: nine ids plus the root at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private ItemBannerNewFloorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[9]
        );
    // The root is a LinearLayout in this layout; a different root element type would make this
    // cast throw.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Writes under the same lock as hasPendingBindings and executeBindings so the three agree on
      // the flag across threads.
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

/*
 * Concrete binding for the map screen. A static table maps each of 28 view ids to a slot, and
 * mapBindings fills a 29-slot array by walking the inflated tree once. The private constructor
 * casts each slot to its declared type and passes the results to the base class in slot order.
 * Afterwards the binding holds only a dirty flag, since it has no variables or observed fields.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import com.evrozo.zjweb.R;

public class ActivityTmsfmapBindingImpl extends ActivityTmsfmapBinding {
  private static final IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slot numbers start at 1 because slot 0 is reserved for the root FrameLayout. Each id's slot
    // is the index the constructor reads, so R.id.btnClear at 1 becomes bindings[1] and then the
    // btnClear field.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.btnClear, 1);
    sViewsWithIds.put(R.id.btnConfirm, 2);
    sViewsWithIds.put(R.id.cvLocation, 3);
    sViewsWithIds.put(R.id.cvSubway, 4);
    sViewsWithIds.put(R.id.dlLayout, 5);
    sViewsWithIds.put(R.id.flBack, 6);
    sViewsWithIds.put(R.id.flFilter, 7);
    sViewsWithIds.put(R.id.floorBanner, 8);
    sViewsWithIds.put(R.id.flSearch, 9);
    sViewsWithIds.put(R.id.ivClose, 10);
    sViewsWithIds.put(R.id.ivFilter, 11);
    sViewsWithIds.put(R.id.ivFloorList, 12);
    sViewsWithIds.put(R.id.llAdviser, 13);
    sViewsWithIds.put(R.id.llCount, 14);
    sViewsWithIds.put(R.id.llFloorList, 15);
    sViewsWithIds.put(R.id.llRightDrawerLayout, 16);
    sViewsWithIds.put(R.id.llScreenParent, 17);
    sViewsWithIds.put(R.id.llSubwayBottom, 18);
    sViewsWithIds.put(R.id.mapView, 19);
    sViewsWithIds.put(R.id.rlAdviser, 20);
    sViewsWithIds.put(R.id.tlTitle, 21);
    sViewsWithIds.put(R.id.tutorialView, 22);
    sViewsWithIds.put(R.id.tvAdviserNumber, 23);
    sViewsWithIds.put(R.id.tvCommunityAddress, 24);
    sViewsWithIds.put(R.id.tvCommunityName, 25);
    sViewsWithIds.put(R.id.tvCount, 26);
    sViewsWithIds.put(R.id.tvSubway, 27);
    sViewsWithIds.put(R.id.tvUnit, 28);
  }

  // views
  private final android.widget.FrameLayout mboundView0;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityTmsfmapBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 29 is the 28 id slots plus the root slot; the array must be long enough to hold index 28,
    // the highest slot in the table.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
  }

  private ActivityTmsfmapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the view class the layout declares under that id. A view missing from
    // the inflated tree leaves its slot null, and that null is stored in the final field
    // unchanged.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[1]
        , (android.widget.Button) bindings[2]
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.support.v4.widget.DrawerLayout) bindings[5]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.FrameLayout) bindings[7]
        , (com.zhouwei.mzbanner.MZBannerView) bindings[8]
        , (android.widget.FrameLayout) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[18]
        , (com.baidu.mapapi.map.MapView) bindings[19]
        , (android.widget.RelativeLayout) bindings[20]
        , (android.support.design.widget.TabLayout) bindings[21]
        , (org.apache.cordova.engine.SystemWebView) bindings[22]
        , (android.widget.TextView) bindings[23]
        , (android.widget.TextView) bindings[24]
        , (android.widget.TextView) bindings[25]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[27]
        , (android.widget.TextView) bindings[28]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    // Clears the binding marker tag from the root once mapped; setRootTag then stores this binding
    // on the root view so it can be retrieved from it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Called last so the initial dirty flag and rebind request happen only after every field is
    // assigned.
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
    // With no variables there is nothing to push into views; clearing the flag is the whole rebind
    // and makes hasPendingBindings return false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

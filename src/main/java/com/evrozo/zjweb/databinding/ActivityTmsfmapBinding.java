/*
 * Base binding for a screen that combines a Baidu MapView, a support DrawerLayout, an
 * MZBannerView, a TabLayout and a Cordova SystemWebView with assorted buttons, containers and text
 * views. Each of the 28 views is a public final field, assigned exactly once from arguments the
 * subclass supplies. Callers therefore reach views directly without findViewById. No variables are
 * declared.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ActivityTmsfmapBinding extends ViewDataBinding {
  public final android.widget.Button btnClear;

  public final android.widget.Button btnConfirm;

  public final android.widget.FrameLayout cvLocation;

  public final android.widget.LinearLayout cvSubway;

  /**
   * Typed as the support-library DrawerLayout; the subclass casts the mapped view to this class,
   * so the layout must declare the same type or construction fails with ClassCastException.
   */
  public final android.support.v4.widget.DrawerLayout dlLayout;

  public final android.widget.FrameLayout flBack;

  public final android.widget.FrameLayout flFilter;

  /**
   * Third-party banner view; like every field here it is never reassigned after construction, so
   * callers configure it through its own methods.
   */
  public final com.zhouwei.mzbanner.MZBannerView floorBanner;

  public final android.widget.FrameLayout flSearch;

  public final android.widget.ImageView ivClose;

  public final android.widget.ImageView ivFilter;

  public final android.widget.ImageView ivFloorList;

  public final android.widget.LinearLayout llAdviser;

  public final android.widget.LinearLayout llCount;

  public final android.widget.LinearLayout llFloorList;

  public final android.widget.LinearLayout llRightDrawerLayout;

  public final android.widget.LinearLayout llScreenParent;

  public final android.widget.LinearLayout llSubwayBottom;

  /**
   * Baidu map view; this binding only stores the reference and calls none of its methods.
   */
  public final com.baidu.mapapi.map.MapView mapView;

  public final android.widget.RelativeLayout rlAdviser;

  public final android.support.design.widget.TabLayout tlTitle;

  /**
   * Same web view type and field name that ActivityMainBinding exposes; each binding resolves it
   * from its own layout, independently of the other.
   */
  public final org.apache.cordova.engine.SystemWebView tutorialView;

  public final android.widget.TextView tvAdviserNumber;

  public final android.widget.TextView tvCommunityAddress;

  public final android.widget.TextView tvCommunityName;

  public final android.widget.TextView tvCount;

  public final android.widget.TextView tvSubway;

  public final android.widget.TextView tvUnit;

  /**
   * Parameter order must match the subclass's positional casts, bindings[1] through bindings[28],
   * in the same sequence as the fields. Swapping two same-typed parameters such as tvCount and
   * tvSubway would compile, yet attach each field to the other's view.
   */
  protected ActivityTmsfmapBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnClear, android.widget.Button btnConfirm, android.widget.FrameLayout cvLocation, android.widget.LinearLayout cvSubway, android.support.v4.widget.DrawerLayout dlLayout, android.widget.FrameLayout flBack, android.widget.FrameLayout flFilter, com.zhouwei.mzbanner.MZBannerView floorBanner, android.widget.FrameLayout flSearch, android.widget.ImageView ivClose, android.widget.ImageView ivFilter, android.widget.ImageView ivFloorList, android.widget.LinearLayout llAdviser, android.widget.LinearLayout llCount, android.widget.LinearLayout llFloorList, android.widget.LinearLayout llRightDrawerLayout, android.widget.LinearLayout llScreenParent, android.widget.LinearLayout llSubwayBottom, com.baidu.mapapi.map.MapView mapView, android.widget.RelativeLayout rlAdviser, android.support.design.widget.TabLayout tlTitle, org.apache.cordova.engine.SystemWebView tutorialView, android.widget.TextView tvAdviserNumber, android.widget.TextView tvCommunityAddress, android.widget.TextView tvCommunityName, android.widget.TextView tvCount, android.widget.TextView tvSubway, android.widget.TextView tvUnit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.cvLocation = cvLocation;
    this.cvSubway = cvSubway;
    this.dlLayout = dlLayout;
    this.flBack = flBack;
    this.flFilter = flFilter;
    this.floorBanner = floorBanner;
    this.flSearch = flSearch;
    this.ivClose = ivClose;
    this.ivFilter = ivFilter;
    this.ivFloorList = ivFloorList;
    this.llAdviser = llAdviser;
    this.llCount = llCount;
    this.llFloorList = llFloorList;
    this.llRightDrawerLayout = llRightDrawerLayout;
    this.llScreenParent = llScreenParent;
    this.llSubwayBottom = llSubwayBottom;
    this.mapView = mapView;
    this.rlAdviser = rlAdviser;
    this.tlTitle = tlTitle;
    this.tutorialView = tutorialView;
    this.tvAdviserNumber = tvAdviserNumber;
    this.tvCommunityAddress = tvCommunityAddress;
    this.tvCommunityName = tvCommunityName;
    this.tvCount = tvCount;
    this.tvSubway = tvSubway;
    this.tvUnit = tvUnit;
  }
}

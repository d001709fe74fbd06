/*
 * Base binding for a search screen. It exposes an EditText, two ImageViews, three LinearLayout
 * sections, three support RecyclerViews and two TextViews as public final fields. The constructor
 * copies its arguments into the fields in declaration order, and the subclass must pass them in
 * that same order.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ActivityTmsfmapSearchBinding extends ViewDataBinding {
  public final android.widget.EditText etKeyword;

  public final android.widget.ImageView ivDeleteHistory;

  public final android.widget.ImageView ivDeleteKeyword;

  public final android.widget.LinearLayout llHistory;

  public final android.widget.LinearLayout llHot;

  public final android.widget.LinearLayout llSearch;

  /**
   * rvHistory, rvHot and rvSearch share this RecyclerView type, so a swapped constructor argument
   * would compile without error and bind the wrong list.
   */
  public final android.support.v7.widget.RecyclerView rvHistory;

  public final android.support.v7.widget.RecyclerView rvHot;

  public final android.support.v7.widget.RecyclerView rvSearch;

  public final android.widget.TextView tvCancel;

  public final android.widget.TextView tvTypeSelect;

  /**
   * No null checks are made; a view absent from the layout arrives as null and stays null in its
   * field.
   */
  protected ActivityTmsfmapSearchBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.EditText etKeyword, android.widget.ImageView ivDeleteHistory, android.widget.ImageView ivDeleteKeyword, android.widget.LinearLayout llHistory, android.widget.LinearLayout llHot, android.widget.LinearLayout llSearch, android.support.v7.widget.RecyclerView rvHistory, android.support.v7.widget.RecyclerView rvHot, android.support.v7.widget.RecyclerView rvSearch, android.widget.TextView tvCancel, android.widget.TextView tvTypeSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etKeyword = etKeyword;
    this.ivDeleteHistory = ivDeleteHistory;
    this.ivDeleteKeyword = ivDeleteKeyword;
    this.llHistory = llHistory;
    this.llHot = llHot;
    this.llSearch = llSearch;
    this.rvHistory = rvHistory;
    this.rvHot = rvHot;
    this.rvSearch = rvSearch;
    this.tvCancel = tvCancel;
    this.tvTypeSelect = tvTypeSelect;
  }
}

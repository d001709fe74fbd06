/*
 * Base binding for a layout with a LinearLayout and two TextViews, llRoot, name and nameBottom,
 * stored as public final fields by the constructor in that order.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class MakerTextviewLayoutBinding extends ViewDataBinding {
  public final android.widget.LinearLayout llRoot;

  public final android.widget.TextView name;

  public final android.widget.TextView nameBottom;

  protected MakerTextviewLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout llRoot, android.widget.TextView name, android.widget.TextView nameBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llRoot = llRoot;
    this.name = name;
    this.nameBottom = nameBottom;
  }
}

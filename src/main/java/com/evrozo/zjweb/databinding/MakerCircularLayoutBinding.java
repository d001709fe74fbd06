/*
 * Base binding for a layout holding two TextViews, name and number, stored as public final fields
 * from the constructor in that order.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class MakerCircularLayoutBinding extends ViewDataBinding {
  public final android.widget.TextView name;

  public final android.widget.TextView number;

  protected MakerCircularLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.TextView name, android.widget.TextView number) {
    super(_bindingComponent, _root, _localFieldCount);
    this.name = name;
    this.number = number;
  }
}

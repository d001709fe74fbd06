/*
 * Base binding type for a layout with no id-bearing children and no variables; it only passes
 * construction on to ViewDataBinding.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class PopSubwayBinding extends ViewDataBinding {
  protected PopSubwayBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}

/*
 * Base binding for a small layout with an ImageView, a LinearLayout and a TextView, each exposed
 * as a public final field and set once in the constructor in declaration order.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class MakerAdviserLayoutBinding extends ViewDataBinding {
  public final android.widget.ImageView ivLogo;

  public final android.widget.LinearLayout llRoot;

  public final android.widget.TextView name;

  protected MakerAdviserLayoutBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivLogo, android.widget.LinearLayout llRoot, android.widget.TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLogo = ivLogo;
    this.llRoot = llRoot;
    this.name = name;
  }
}

/*
 * Base binding for a banner item layout. It exposes a LinearLayout, two ImageViews and six
 * TextViews as public final fields, filled once in the constructor from arguments in declaration
 * order. No variables are declared, so callers set the view contents themselves.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ItemBannerNewFloorBinding extends ViewDataBinding {
  /**
   * Typed LinearLayout; the subclass casts slot 1 to this type, so the layout view under this id
   * must be a LinearLayout or a subclass of it.
   */
  public final android.widget.LinearLayout flexboxSpec;

  public final android.widget.ImageView ivBg;

  public final android.widget.ImageView ivFollow;

  public final android.widget.TextView tvFollow;

  public final android.widget.TextView tvName;

  public final android.widget.TextView tvNewMsg;

  public final android.widget.TextView tvPrice;

  public final android.widget.TextView tvSellNumber;

  public final android.widget.TextView tvSellType;

  protected ItemBannerNewFloorBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout flexboxSpec, android.widget.ImageView ivBg, android.widget.ImageView ivFollow, android.widget.TextView tvFollow, android.widget.TextView tvName, android.widget.TextView tvNewMsg, android.widget.TextView tvPrice, android.widget.TextView tvSellNumber, android.widget.TextView tvSellType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flexboxSpec = flexboxSpec;
    this.ivBg = ivBg;
    this.ivFollow = ivFollow;
    this.tvFollow = tvFollow;
    this.tvName = tvName;
    this.tvNewMsg = tvNewMsg;
    this.tvPrice = tvPrice;
    this.tvSellNumber = tvSellNumber;
    this.tvSellType = tvSellType;
  }
}

/*
 * Base binding type for a layout whose one id-bearing view is a Cordova SystemWebView. It exposes
 * that view as a final field, set once in the constructor, and declares no variables.
 */
package com.evrozo.zjweb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final org.apache.cordova.engine.SystemWebView tutorialView;

  protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, org.apache.cordova.engine.SystemWebView tutorialView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tutorialView = tutorialView;
  }
}

/*
 * ButterKnife binding for BaseActivity: sets tvTitleBar to the view with id tv_title and clears it
 * again in unbind.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.callerix.cloudclassroom_hbwy.R;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // With no source view given, the window's decor view is searched, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Throws when no view with id tv_title exists or the view is not a TextView.
    target.tvTitleBar = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitleBar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleBar = null;
  }
}

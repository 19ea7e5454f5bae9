/*
 * Binds RetrievePwActivity's two password fields and its confirm view from a root view, and routes
 * clicks on confirm and back to onViewClick. unbind clears those fields and listeners, and throws
 * if called again.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callerix.cloudclassroom_hbwy.R;

public class RetrievePwActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RetrievePwActivity target;

  /**
   * Kept only so unbind can detach their click listeners.
   */
  private View tvConfirmView;
  private View ivBackView;

  @UiThread
  public RetrievePwActivity_ViewBinding(RetrievePwActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievePwActivity_ViewBinding(final RetrievePwActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // These lookups throw when an id is missing or the view has another type, naming the field.
    target.etNewPWD = Utils.findRequiredViewAsType(source, R.id.et_new_pwd, "field 'etNewPWD'", EditText.class);
    target.etConfirmPWD = Utils.findRequiredViewAsType(source, R.id.et_confirm_pwd, "field 'etConfirmPWD'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClick'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    tvConfirmView = view;
    // Both listeners call the same onViewClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RetrievePwActivity target = this.target;
    // target doubles as the bound flag: null means the binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNewPWD = null;
    target.etConfirmPWD = null;
    target.tvConfirm = null;

    // Removing the listeners drops the views' references to the activity.
    tvConfirmView.setOnClickListener(null);
    tvConfirmView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    super.unbind();
  }
}

/*
 * Binds RegisteredAccountActivity's views from a root view and routes clicks on the send-code,
 * register and back views to its onViewClick. The one-argument constructor uses the window's decor
 * view as the root. unbind clears every field and listener this class set, and may run only once.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callerix.cloudclassroom_hbwy.R;

public class RegisteredAccountActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Cleared by unbind; null marks this binding as released.
   */
  private RegisteredAccountActivity target;

  /**
   * These views are kept so unbind can remove their click listeners. ivBackView has no matching
   * field in the activity.
   */
  private View tvSendCodeView;
  private View tvRegisteredView;
  private View ivBackView;

  @UiThread
  public RegisteredAccountActivity_ViewBinding(RegisteredAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisteredAccountActivity_ViewBinding(final RegisteredAccountActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    target.etUserPhone = Utils.findRequiredViewAsType(source, R.id.et_user_phone, "field 'etUserPhone'", EditText.class);
    target.etUserCode = Utils.findRequiredViewAsType(source, R.id.et_user_code, "field 'etUserCode'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode' and method 'onViewClick'");
    target.tvSendCode = Utils.castView(view, R.id.tv_send_code, "field 'tvSendCode'", TextView.class);
    tvSendCodeView = view;
    // DebouncingOnClickListener drops further clicks until the main thread resets it after a
    // handled one. Each listener hands the view to onViewClick, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_registered, "field 'tvRegistered' and method 'onViewClick'");
    target.tvRegistered = Utils.castView(view, R.id.tv_registered, "field 'tvRegistered'", TextView.class);
    tvRegisteredView = view;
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
    RegisteredAccountActivity target = this.target;
    // A second unbind throws here, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserPhone = null;
    target.etUserCode = null;
    target.etPwd = null;
    target.etUserName = null;
    target.tvSendCode = null;
    target.tvRegistered = null;

    // Removing the listeners stops these views from holding references to the activity.
    tvSendCodeView.setOnClickListener(null);
    tvSendCodeView = null;
    tvRegisteredView.setOnClickListener(null);
    tvRegisteredView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    // The parent's bindings are released last, after this class's own.
    super.unbind();
  }
}

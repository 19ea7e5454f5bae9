/*
 * Binds RetrievePwCodeActivity's phone and code fields plus its next, send-code and back views,
 * routing clicks on the last three to onViewClick. The one-argument constructor binds against the
 * window's decor view. unbind clears everything once, and throws on a repeat call.
 */
package com.callerix.cloudclassroom_hbwy.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.callerix.cloudclassroom_hbwy.R;

public class RetrievePwCodeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RetrievePwCodeActivity target;

  /**
   * References kept only so unbind can remove their click listeners.
   */
  private View tvNextView;
  private View tvSendCodeView;
  private View ivBackView;

  @UiThread
  public RetrievePwCodeActivity_ViewBinding(RetrievePwCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievePwCodeActivity_ViewBinding(final RetrievePwCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The etPhoneCode field is bound to the et_user_code id. Lookups throw if an id is missing or
    // the view has another type.
    target.etUserPhone = Utils.findRequiredViewAsType(source, R.id.et_user_phone, "field 'etUserPhone'", EditText.class);
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.et_user_code, "field 'etPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClick'");
    target.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
    tvNextView = view;
    // All three listeners forward to onViewClick, which switches on the view id. The debouncing
    // base drops further clicks until the main thread resets it after a handled one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'tvSendCode' and method 'onViewClick'");
    target.tvSendCode = Utils.castView(view, R.id.tv_send_code, "field 'tvSendCode'", TextView.class);
    tvSendCodeView = view;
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
    RetrievePwCodeActivity target = this.target;
    // Clearing target on the next line makes any later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserPhone = null;
    target.etPhoneCode = null;
    target.tvNext = null;
    target.tvSendCode = null;

    // Detaching the listeners stops the views from referencing the activity.
    tvNextView.setOnClickListener(null);
    tvNextView = null;
    tvSendCodeView.setOnClickListener(null);
    tvSendCodeView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    // The parent's bindings are released after this class's own.
    super.unbind();
  }
}

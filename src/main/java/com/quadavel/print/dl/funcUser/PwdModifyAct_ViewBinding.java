/*
 * Connects PwdModifyAct's fields and click handler to the views of its layout. The constructor
 * looks up each view by id under a root view and stores it in the activity's fields. Every
 * clickable control gets a listener that calls the activity's onViewClick with the clicked view.
 * The clickable views are also kept here so unbind can detach them; unbind may run only once and
 * leaves the activity's fields null.
 */
package com.quadavel.print.dl.funcUser;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class PwdModifyAct_ViewBinding implements Unbinder {
  /**
   * Activity receiving the views; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private PwdModifyAct target;

  private View accountClearView;

  private View captchaFetchView;

  private View pwdVisibleView;

  private View modifyEnterView;

  private View backView;

  public PwdModifyAct_ViewBinding(PwdModifyAct target) {
    // Searches from the window's decor view, so the activity's content must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public PwdModifyAct_ViewBinding(final PwdModifyAct target, View source) {
    this.target = target;

    // A required lookup throws if the id is absent or the view has another type, and the message
    // names the field.
    target.accountInput = Utils.findRequiredViewAsType(source, R.id.modify_account_input, "field 'accountInput'", TextView.class);
    View view;
    // accountClear is stored as a plain View, so no cast is needed; the same view is kept in
    // accountClearView so its listener can be detached later.
    view = Utils.findRequiredView(source, R.id.modify_account_clear, "field 'accountClear' and method 'onViewClick'");
    target.accountClear = view;
    accountClearView = view;
    // The debouncing listener lets one click through and ignores more until it resets, so a quick
    // double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.captchaInput = Utils.findRequiredViewAsType(source, R.id.modify_captcha_input, "field 'captchaInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.modify_captcha_fetch, "field 'captchaFetch' and method 'onViewClick'");
    target.captchaFetch = Utils.castView(view, R.id.modify_captcha_fetch, "field 'captchaFetch'", TextView.class);
    captchaFetchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.pwdInput = Utils.findRequiredViewAsType(source, R.id.modify_pwd_input, "field 'pwdInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.modify_pwd_visible, "field 'pwdVisible' and method 'onViewClick'");
    target.pwdVisible = Utils.castView(view, R.id.modify_pwd_visible, "field 'pwdVisible'", ImageView.class);
    pwdVisibleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.errorReason = Utils.findRequiredViewAsType(source, R.id.modify_error_reason, "field 'errorReason'", TextView.class);
    view = Utils.findRequiredView(source, R.id.modify_enter, "field 'modifyEnter' and method 'onViewClick'");
    target.modifyEnter = Utils.castView(view, R.id.modify_enter, "field 'modifyEnter'", TextView.class);
    modifyEnterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The back arrow has a click handler but no activity field, so backView is the only reference
    // kept for it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PwdModifyAct target = this.target;
    // A second call finds target already null and throws instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountInput = null;
    target.accountClear = null;
    target.captchaInput = null;
    target.captchaFetch = null;
    target.pwdInput = null;
    target.pwdVisible = null;
    target.errorReason = null;
    target.modifyEnter = null;

    // Removing the listeners drops each view's reference to an anonymous listener that holds the
    // activity.
    accountClearView.setOnClickListener(null);
    accountClearView = null;
    captchaFetchView.setOnClickListener(null);
    captchaFetchView = null;
    pwdVisibleView.setOnClickListener(null);
    pwdVisibleView = null;
    modifyEnterView.setOnClickListener(null);
    modifyEnterView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

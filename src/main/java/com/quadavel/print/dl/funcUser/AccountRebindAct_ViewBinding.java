/*
 * Connects the account-rebind screen's views to the fields of an AccountRebindAct and sends clicks
 * on four views to its onViewClick, then undoes both on unbind. The constructor looks up each view
 * by id under the source view. It stores each clickable one in a private field so that unbind can
 * later clear its listener. unbind may run only once, because a second call throws.
 */
package com.quadavel.print.dl.funcUser;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class AccountRebindAct_ViewBinding implements Unbinder {
  private AccountRebindAct target;

  /**
   * Holds the clear-account view so unbind can remove its click listener. The three view fields
   * below do the same for the captcha fetch, enter and back views.
   */
  private View view7f0904e3;

  private View view7f0904e5;

  private View view7f0904e7;

  private View view7f090321;

  public AccountRebindAct_ViewBinding(AccountRebindAct target) {
    // Uses the window's decor view as the lookup root, so every bound id must exist somewhere in
    // the activity's view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public AccountRebindAct_ViewBinding(final AccountRebindAct target, View source) {
    this.target = target;

    View view;
    target.accountInput = Utils.findRequiredViewAsType(source, R.id.rebind_account_input, "field 'accountInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rebind_account_clear, "field 'accountClear' and method 'onViewClick'");
    target.accountClear = view;
    view7f0904e3 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.captchaInput = Utils.findRequiredViewAsType(source, R.id.rebind_captcha_input, "field 'captchaInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.rebind_captcha_fetch, "field 'captchaFetch' and method 'onViewClick'");
    // The view is first looked up untyped and then cast, because the same view fills both the
    // typed captchaFetch field and the listener field.
    target.captchaFetch = Utils.castView(view, R.id.rebind_captcha_fetch, "field 'captchaFetch'", TextView.class);
    view7f0904e5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.errorReason = Utils.findRequiredViewAsType(source, R.id.rebind_error_reason, "field 'errorReason'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rebind_enter, "field 'rebindEnter' and method 'onViewClick'");
    target.rebindEnter = view;
    view7f0904e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The back view is bound only for clicks, and the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    view7f090321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountRebindAct target = this.target;
    // A null target marks a finished unbind, so a second call fails at once instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountInput = null;
    target.accountClear = null;
    target.captchaInput = null;
    target.captchaFetch = null;
    target.errorReason = null;
    target.rebindEnter = null;

    // The listeners are removed because each anonymous listener holds the activity, which would
    // otherwise stay reachable through these views.
    view7f0904e3.setOnClickListener(null);
    view7f0904e3 = null;
    view7f0904e5.setOnClickListener(null);
    view7f0904e5 = null;
    view7f0904e7.setOnClickListener(null);
    view7f0904e7 = null;
    view7f090321.setOnClickListener(null);
    view7f090321 = null;
  }
}

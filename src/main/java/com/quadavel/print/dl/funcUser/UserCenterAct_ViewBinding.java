/*
 * Connects UserCenterAct's five label fields and nine clickable rows to its layout. The
 * constructor looks up each view by id under a root view. The labels become activity fields, and
 * each row gets a debouncing listener that passes the clicked view to the activity's onViewClick,
 * which picks the action by id. Rows are held here only so unbind can detach their listeners;
 * unbind clears the activity's fields and throws if called again.
 */
package com.quadavel.print.dl.funcUser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class UserCenterAct_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks a binding that is already cleared.
   */
  private UserCenterAct target;

  private View avatarItemView;

  private View nickItemView;

  private View industryItemView;

  private View accountItemView;

  private View wechatBindItemView;

  private View feedbackItemView;

  private View pwdModifyItemView;

  private View accountDestroyItemView;

  private View logoutView;

  public UserCenterAct_ViewBinding(UserCenterAct target) {
    // Searches from the window's decor view, so the layout must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public UserCenterAct_ViewBinding(final UserCenterAct target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has the wrong type, naming the
    // field in the message.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatar'", ImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.user_nick, "field 'nick'", TextView.class);
    target.industry = Utils.findRequiredViewAsType(source, R.id.user_industry, "field 'industry'", TextView.class);
    // The account label goes into the contact field, which the activity fills with the masked
    // contact and reads back for its rebind dialog.
    target.contact = Utils.findRequiredViewAsType(source, R.id.user_account, "field 'contact'", TextView.class);
    target.wechatBind = Utils.findRequiredViewAsType(source, R.id.user_wechat_bind, "field 'wechatBind'", TextView.class);
    View view;
    // Rows are bound for clicks only and have no activity fields, so these private references are
    // the only way to detach their listeners later.
    view = Utils.findRequiredView(source, R.id.user_item_avatar, "method 'onViewClick'");
    avatarItemView = view;
    // The debouncing listener lets one click through and ignores more until it resets, so a fast
    // double tap does not run onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_nick, "method 'onViewClick'");
    nickItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_industry, "method 'onViewClick'");
    industryItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_account, "method 'onViewClick'");
    accountItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_wechat_bind, "method 'onViewClick'");
    wechatBindItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_feedback, "method 'onViewClick'");
    feedbackItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_pwd_modify, "method 'onViewClick'");
    pwdModifyItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_item_account_destroy, "method 'onViewClick'");
    accountDestroyItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_logout, "method 'onViewClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserCenterAct target = this.target;
    // A second unbind finds target already null and throws rather than clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.nick = null;
    target.industry = null;
    target.contact = null;
    target.wechatBind = null;

    // Removing each listener drops the row's reference to an anonymous listener that holds the
    // activity.
    avatarItemView.setOnClickListener(null);
    avatarItemView = null;
    nickItemView.setOnClickListener(null);
    nickItemView = null;
    industryItemView.setOnClickListener(null);
    industryItemView = null;
    accountItemView.setOnClickListener(null);
    accountItemView = null;
    wechatBindItemView.setOnClickListener(null);
    wechatBindItemView = null;
    feedbackItemView.setOnClickListener(null);
    feedbackItemView = null;
    pwdModifyItemView.setOnClickListener(null);
    pwdModifyItemView = null;
    accountDestroyItemView.setOnClickListener(null);
    accountDestroyItemView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}

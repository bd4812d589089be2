/*
 * Binds InflateEditAct's title texts, group containers and clickable controls, and unbinds them
 * again. Nine views are written into the activity's fields. Fourteen views get a debouncing click
 * listener that forwards to the single onViewClick, which must dispatch by view id. Two of these,
 * the manage root and the VIP limit view, are both fields and click targets. unbind can run only
 * once after the constructor, and it clears fields and listeners in the same order they were set.
 */
package com.quadavel.print.dl.funcInflate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class InflateEditAct_ViewBinding implements Unbinder {
  private InflateEditAct target;

  /**
   * Each of these fourteen references exists only so unbind can remove the listener set on that
   * view; nothing else here reads them.
   */
  private View inflateManageRootView;

  private View vipLimitView;

  private View ivBackView;

  private View inflateSettingView;

  private View inflateRenderMaskView;

  private View inflateEditView;

  private View inflatePromptManageView;

  private View inflateManageCancelView;

  private View inflateManageSaveView;

  private View inflateTemplateReplaceView;

  private View inflateScanPrintView;

  private View inflateDataPrintView;

  private View artEditVipLimitPayView;

  private View artEditVipLimitCloseView;

  /**
   * Uses the window decor view as the search root, so the activity's content view must already be
   * set.
   */
  public InflateEditAct_ViewBinding(InflateEditAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public InflateEditAct_ViewBinding(final InflateEditAct target, View source) {
    this.target = target;

    View view;
    // These are plain lookups: a missing id or a view of the wrong type throws at bind time rather
    // than on first use.
    target.title = Utils.findRequiredViewAsType(source, R.id.inflate_title, "field 'title'", TextView.class);
    target.titleDetail = Utils.findRequiredViewAsType(source, R.id.inflate_sub_title, "field 'titleDetail'", TextView.class);
    target.printGroup = Utils.findRequiredViewAsType(source, R.id.inflate_print, "field 'printGroup'", ViewGroup.class);
    target.renderGroup = Utils.findRequiredViewAsType(source, R.id.inflate_render, "field 'renderGroup'", ViewGroup.class);
    target.promptRoot = Utils.findRequiredViewAsType(source, R.id.inflate_prompt_root, "field 'promptRoot'", ViewGroup.class);
    target.promptGroup = Utils.findRequiredViewAsType(source, R.id.inflate_prompt_group, "field 'promptGroup'", ViewGroup.class);
    // The view is looked up once, then cast to ViewGroup for the field, while the raw view keeps
    // the listener.
    view = Utils.findRequiredView(source, R.id.inflate_manage_root, "field 'manageRoot' and method 'onViewClick'");
    target.manageRoot = Utils.castView(view, R.id.inflate_manage_root, "field 'manageRoot'", ViewGroup.class);
    inflateManageRootView = view;
    // Taps on the manage root container itself, where no clickable child takes them, also reach
    // onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.manageGroup = Utils.findRequiredViewAsType(source, R.id.inflate_manage_group, "field 'manageGroup'", ViewGroup.class);
    // Stored as a plain View with no cast, so any view type under this id is accepted.
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit, "field 'vipLimit' and method 'onViewClick'");
    target.vipLimit = view;
    vipLimitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // From here on the views are click targets only; the activity never holds them in fields.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClick'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_setting, "method 'onViewClick'");
    inflateSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // A tap on the render mask reaches onViewClick like any button, so that method decides what
    // the mask does.
    view = Utils.findRequiredView(source, R.id.inflate_render_mask, "method 'onViewClick'");
    inflateRenderMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_edit, "method 'onViewClick'");
    inflateEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_prompt_manage, "method 'onViewClick'");
    inflatePromptManageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_manage_cancel, "method 'onViewClick'");
    inflateManageCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_manage_save, "method 'onViewClick'");
    inflateManageSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_template_replace, "method 'onViewClick'");
    inflateTemplateReplaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.inflate_scan_print, "method 'onViewClick'");
    inflateScanPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Scan print and data print share the same handler; only the view id separates them.
    view = Utils.findRequiredView(source, R.id.inflate_data_print, "method 'onViewClick'");
    inflateDataPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The pay and close controls of the VIP limit panel are views separate from vipLimit, each
    // with its own listener.
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit_pay, "method 'onViewClick'");
    artEditVipLimitPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit_close, "method 'onViewClick'");
    artEditVipLimitCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Fields and listeners are cleared so the activity and this binder stop referencing each other's
   * views.
   */
  @Override
  public void unbind() {
    InflateEditAct target = this.target;
    // Calling unbind twice throws here, because the first call nulls target before any other
    // clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine field views are nulled; click-only views were never stored on the activity.
    target.title = null;
    target.titleDetail = null;
    target.printGroup = null;
    target.renderGroup = null;
    target.promptRoot = null;
    target.promptGroup = null;
    target.manageRoot = null;
    target.manageGroup = null;
    target.vipLimit = null;

    // Every listener set in the constructor is removed here. Adding a clickable id means adding
    // both a setter above and a clear here.
    inflateManageRootView.setOnClickListener(null);
    inflateManageRootView = null;
    vipLimitView.setOnClickListener(null);
    vipLimitView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    inflateSettingView.setOnClickListener(null);
    inflateSettingView = null;
    inflateRenderMaskView.setOnClickListener(null);
    inflateRenderMaskView = null;
    inflateEditView.setOnClickListener(null);
    inflateEditView = null;
    inflatePromptManageView.setOnClickListener(null);
    inflatePromptManageView = null;
    inflateManageCancelView.setOnClickListener(null);
    inflateManageCancelView = null;
    inflateManageSaveView.setOnClickListener(null);
    inflateManageSaveView = null;
    inflateTemplateReplaceView.setOnClickListener(null);
    inflateTemplateReplaceView = null;
    inflateScanPrintView.setOnClickListener(null);
    inflateScanPrintView = null;
    inflateDataPrintView.setOnClickListener(null);
    inflateDataPrintView = null;
    artEditVipLimitPayView.setOnClickListener(null);
    artEditVipLimitPayView = null;
    artEditVipLimitCloseView.setOnClickListener(null);
    artEditVipLimitCloseView = null;
  }
}

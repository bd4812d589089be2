/*
 * Connects PdfPrintAct's annotated fields and handlers to the views of its layout. The constructor
 * looks up each view by id under a root view and stores it in the activity. The description string
 * is used to fail if a view is missing or has the wrong type. Every click is forwarded to
 * onViewClick, and focus changes on the two range fields go to onFocusChanged. Views that get a
 * listener are also kept here, so unbind can detach those listeners and drop every reference;
 * after that, the binding cannot be used again.
 */
package com.quadavel.print.dl.funcPdf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;
import com.quadavel.print.dl.widget.DefaultSeekGroup;

/**
 * Holds the activity and each view given a listener, until unbind clears them.
 */
public class PdfPrintAct_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which treats null as a sign it has already run.
   */
  private PdfPrintAct target;

  private View rotate0View;

  private View rotate90View;

  private View rotate180View;

  private View rangeStartView;

  private View rangeEndView;

  private View countReduceView;

  private View countPlusView;

  private View printView;

  private View vipLimitView;

  private View ivBackProxyView;

  private View previewPreviousProxyView;

  private View previewNextProxyView;

  private View pdfSettingView;

  private View deviceGroupView;

  private View vipLimitPayView;

  private View vipLimitCloseView;

  public PdfPrintAct_ViewBinding(PdfPrintAct target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public PdfPrintAct_ViewBinding(final PdfPrintAct target, View source) {
    this.target = target;

    View view;
    // Views bound only to a field, with no listener, are not kept here because unbind has nothing
    // to detach from them; offsetXSeek, offsetYSeek and printCount are handled the same way.
    target.device = Utils.findRequiredViewAsType(source, R.id.pdf_print_device, "field 'device'", TextView.class);
    // A view that is both a field and a click target is found once, cast to the field type, stored
    // for unbind, then given a listener that forwards to onViewClick.
    view = Utils.findRequiredView(source, R.id.pdf_print_rotate0, "field 'rotate0' and method 'onViewClick'");
    target.rotate0 = Utils.castView(view, R.id.pdf_print_rotate0, "field 'rotate0'", ImageView.class);
    rotate0View = view;
    // The click first passes through the library's DebouncingOnClickListener, which calls doClick;
    // doClick hands it to the shared handler, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_rotate90, "field 'rotate90' and method 'onViewClick'");
    target.rotate90 = Utils.castView(view, R.id.pdf_print_rotate90, "field 'rotate90'", ImageView.class);
    rotate90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_rotate180, "field 'rotate180' and method 'onViewClick'");
    target.rotate180 = Utils.castView(view, R.id.pdf_print_rotate180, "field 'rotate180'", ImageView.class);
    rotate180View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.offsetXSeek = Utils.findRequiredViewAsType(source, R.id.pdf_print_offset_x_seek, "field 'offsetXSeek'", DefaultSeekGroup.class);
    target.offsetYSeek = Utils.findRequiredViewAsType(source, R.id.pdf_print_offset_y_seek, "field 'offsetYSeek'", DefaultSeekGroup.class);
    // The range fields get focus listeners instead of click listeners, and unbind clears them with
    // setOnFocusChangeListener.
    view = Utils.findRequiredView(source, R.id.pdf_print_range_start, "field 'rangeStart' and method 'onFocusChanged'");
    target.rangeStart = Utils.castView(view, R.id.pdf_print_range_start, "field 'rangeStart'", EditText.class);
    rangeStartView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_range_end, "field 'rangeEnd' and method 'onFocusChanged'");
    target.rangeEnd = Utils.castView(view, R.id.pdf_print_range_end, "field 'rangeEnd'", EditText.class);
    rangeEndView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_count_reduce, "field 'countReduce' and method 'onViewClick'");
    // countReduce and countPlus are plain View fields, so no cast is needed; onViewClick tells
    // them apart by comparing with countPlus.
    target.countReduce = view;
    countReduceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_count_plus, "field 'countPlus' and method 'onViewClick'");
    target.countPlus = view;
    countPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.printCount = Utils.findRequiredViewAsType(source, R.id.pdf_print_count_input, "field 'printCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.print, "field 'print' and method 'onViewClick'");
    target.print = Utils.castView(view, R.id.print, "field 'print'", TextView.class);
    printView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // vipLimit also forwards its clicks, but onViewClick has no branch for its id, so a tap on the
    // overlay has no effect.
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit, "field 'vipLimit' and method 'onViewClick'");
    target.vipLimit = view;
    vipLimitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Views used only as click targets are looked up without setting any field in the activity;
    // this one and the next six follow the same pattern.
    view = Utils.findRequiredView(source, R.id.iv_back_proxy, "method 'onViewClick'");
    ivBackProxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_preview_previous_proxy, "method 'onViewClick'");
    previewPreviousProxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_preview_next_proxy, "method 'onViewClick'");
    previewNextProxyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_setting, "method 'onViewClick'");
    pdfSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_print_device_group, "method 'onViewClick'");
    deviceGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit_pay, "method 'onViewClick'");
    vipLimitPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.art_edit_vip_limit_close, "method 'onViewClick'");
    vipLimitCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared first, so a second call throws before
    // any view is touched.
    PdfPrintAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every activity field set in the constructor is reset to null, including those that had no
    // listener.
    target.device = null;
    target.rotate0 = null;
    target.rotate90 = null;
    target.rotate180 = null;
    target.offsetXSeek = null;
    target.offsetYSeek = null;
    target.rangeStart = null;
    target.rangeEnd = null;
    target.countReduce = null;
    target.countPlus = null;
    target.printCount = null;
    target.print = null;
    target.vipLimit = null;

    // Each stored view loses its click or focus listener, matching how it was bound, so later
    // events on it no longer call into the activity; the reference is then dropped.
    rotate0View.setOnClickListener(null);
    rotate0View = null;
    rotate90View.setOnClickListener(null);
    rotate90View = null;
    rotate180View.setOnClickListener(null);
    rotate180View = null;
    rangeStartView.setOnFocusChangeListener(null);
    rangeStartView = null;
    rangeEndView.setOnFocusChangeListener(null);
    rangeEndView = null;
    countReduceView.setOnClickListener(null);
    countReduceView = null;
    countPlusView.setOnClickListener(null);
    countPlusView = null;
    printView.setOnClickListener(null);
    printView = null;
    vipLimitView.setOnClickListener(null);
    vipLimitView = null;
    ivBackProxyView.setOnClickListener(null);
    ivBackProxyView = null;
    previewPreviousProxyView.setOnClickListener(null);
    previewPreviousProxyView = null;
    previewNextProxyView.setOnClickListener(null);
    previewNextProxyView = null;
    pdfSettingView.setOnClickListener(null);
    pdfSettingView = null;
    deviceGroupView.setOnClickListener(null);
    deviceGroupView = null;
    vipLimitPayView.setOnClickListener(null);
    vipLimitPayView = null;
    vipLimitCloseView.setOnClickListener(null);
    vipLimitCloseView = null;
  }
}

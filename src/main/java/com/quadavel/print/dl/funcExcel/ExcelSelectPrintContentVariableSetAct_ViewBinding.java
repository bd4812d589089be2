/*
 * Connects ExcelSelectPrintContentVariableSetAct to its layout. The constructor stores the arrow
 * image and the RecyclerView in the activity's fields. It then gives the image, the outside area
 * and the confirm button debounced click listeners that all route to onViewClick. unbind clears
 * both fields and all three listeners and drops the activity reference; it can run only once.
 */
package com.quadavel.print.dl.funcExcel;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ExcelSelectPrintContentVariableSetAct_ViewBinding implements Unbinder {
  private ExcelSelectPrintContentVariableSetAct target;

  private View viewImage;
  private View viewOutside;
  private View viewConfirm;

  public ExcelSelectPrintContentVariableSetAct_ViewBinding(ExcelSelectPrintContentVariableSetAct target) {
    // With no source view given, lookups search the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public ExcelSelectPrintContentVariableSetAct_ViewBinding(
      final ExcelSelectPrintContentVariableSetAct target, View source) {
    this.target = target;

    View view;
    // The image is both a field and a click target, so one required lookup serves both; castView
    // then checks that it is an ImageView, and the message names the field on failure.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'onViewClick'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    viewImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // A required lookup throws if func_rv is absent from the layout.
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    viewOutside = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExcelSelectPrintContentVariableSetAct target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.funcRv = null;

    // Removing the listeners releases the anonymous classes, which each capture the activity.
    viewImage.setOnClickListener(null);
    viewImage = null;
    viewOutside.setOnClickListener(null);
    viewOutside = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}

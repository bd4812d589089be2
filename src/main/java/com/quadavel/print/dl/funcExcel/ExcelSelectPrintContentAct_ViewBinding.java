/*
 * Binds ExcelSelectPrintContentAct. It looks up funcRv, multiple_check and confirm into the
 * activity's fields. It gives multiple_check, confirm and view_outside debounced listeners that
 * all call onViewClick, which separates them by id. unbind clears the three fields and the three
 * listeners once and throws if it is called a second time.
 */
package com.quadavel.print.dl.funcExcel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ExcelSelectPrintContentAct_ViewBinding implements Unbinder {
  private ExcelSelectPrintContentAct target;

  private View multipleCheckView;

  private View confirmView;

  private View viewOutsideView;

  /**
   * Searches from the decor view, so the activity's content view must be set before this binding
   * is made.
   */
  public ExcelSelectPrintContentAct_ViewBinding(ExcelSelectPrintContentAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExcelSelectPrintContentAct_ViewBinding(final ExcelSelectPrintContentAct target, View source) {
    this.target = target;

    View view;
    target.funcRv = Utils.findRequiredViewAsType(source, R.id.func_rv, "field 'funcRv'", RecyclerView.class);
    // One lookup serves both the field and the click binding; the description names both uses in
    // the error raised if the id is absent.
    view = Utils.findRequiredView(source, R.id.multiple_check, "field 'multiple_check' and method 'onViewClick'");
    // castView throws if the found view is not an ImageView, so the layout's view type must match
    // the field.
    target.multiple_check = Utils.castView(view, R.id.multiple_check, "field 'multiple_check'", ImageView.class);
    multipleCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onViewClick'");
    target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // view_outside gets only a listener and no field, since the activity keeps no reference to it.
    view = Utils.findRequiredView(source, R.id.view_outside, "method 'onViewClick'");
    viewOutsideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExcelSelectPrintContentAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity's view fields are null, so any later use of funcRv,
    // multiple_check or confirm would fail.
    target.funcRv = null;
    target.multiple_check = null;
    target.confirm = null;

    multipleCheckView.setOnClickListener(null);
    multipleCheckView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    viewOutsideView.setOnClickListener(null);
    viewOutsideView = null;
  }
}

/*
 * Binds ExcelPrintImportAct's fl view so that taps reach the activity's onViewClick, with rapid
 * repeat taps dropped by the debouncing listener. unbind clears that listener and the activity
 * reference once, and throws if it is called again.
 */
package com.quadavel.print.dl.funcExcel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ExcelPrintImportAct_ViewBinding implements Unbinder {
  private ExcelPrintImportAct target;

  private View flView;

  public ExcelPrintImportAct_ViewBinding(ExcelPrintImportAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExcelPrintImportAct_ViewBinding(final ExcelPrintImportAct target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no fl view, naming onViewClick as the binding that needed it.
    view = Utils.findRequiredView(source, R.id.fl, "method 'onViewClick'");
    flView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExcelPrintImportAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    flView.setOnClickListener(null);
    flView = null;
  }
}

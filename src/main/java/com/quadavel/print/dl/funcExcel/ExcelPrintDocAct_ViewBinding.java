/*
 * Binds an ExcelPrintDocAct to its layout. The source-view constructor puts the function
 * RecyclerView into the activity's excelFuncRv field. It also gives each of four views a debounced
 * click listener, and every one of them calls the activity's onViewClick, which must tell them
 * apart by view id. unbind undoes this once, clearing the field and every listener so the views
 * stop holding the activity.
 */
package com.quadavel.print.dl.funcExcel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class ExcelPrintDocAct_ViewBinding implements Unbinder {
  private ExcelPrintDocAct target;

  private View llCommonTagView;

  private View llBackupLabelView;

  private View llFileView;

  private View importExcelView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set
   * before this runs, or the required lookups below throw.
   */
  public ExcelPrintDocAct_ViewBinding(ExcelPrintDocAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExcelPrintDocAct_ViewBinding(final ExcelPrintDocAct target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a RecyclerView; the
    // quoted text names the field in that error.
    target.excelFuncRv = Utils.findRequiredViewAsType(source, R.id.excel_func_rv, "field 'excelFuncRv'", RecyclerView.class);
    View view;
    // Each view is kept in a field so unbind can later detach exactly the listener attached here.
    view = Utils.findRequiredView(source, R.id.ll_common_tag, "method 'onViewClick'");
    llCommonTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_backup_label, "method 'onViewClick'");
    llBackupLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_file, "method 'onViewClick'");
    llFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.import_excel, "method 'onViewClick'");
    importExcelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExcelPrintDocAct target = this.target;
    // A second unbind fails here with a clear message instead of dereferencing the views already
    // set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.excelFuncRv = null;

    llCommonTagView.setOnClickListener(null);
    llCommonTagView = null;
    llBackupLabelView.setOnClickListener(null);
    llBackupLabelView = null;
    llFileView.setOnClickListener(null);
    llFileView = null;
    importExcelView.setOnClickListener(null);
    importExcelView = null;
  }
}

/*
 * Connects PdfCustomSizeAct to its layout. Each view is found by id, the nine step and input views
 * are stored in the activity's fields, clicks are forwarded to onViewClick and focus changes of
 * the three inputs to onFocusChange. Every view that got a listener is also kept here, so unbind
 * can detach those listeners and clear the activity's fields. A binding can be unbound only once.
 */
package com.quadavel.print.dl.funcPdf;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class PdfCustomSizeAct_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a second unbind call is detected.
   */
  private PdfCustomSizeAct target;

  /**
   * Kept so unbind can remove the focus listener from this input.
   */
  private View widthInputRef;

  private View heightInputRef;

  private View columnInputRef;

  /**
   * Views that received click listeners, held so unbind can detach them; close and sure have no
   * activity field and are reached only through these.
   */
  private View widthReduceRef;
  private View widthPlusRef;
  private View heightReduceRef;
  private View heightPlusRef;
  private View columnReduceRef;
  private View columnPlusRef;
  private View closeRef;
  private View sureRef;

  /**
   * Uses the window's decor view as the root to search, so the activity's layout must already be
   * set when this runs.
   */
  public PdfCustomSizeAct_ViewBinding(PdfCustomSizeAct target) {
    this(target, target.getWindow().getDecorView());
  }

  public PdfCustomSizeAct_ViewBinding(final PdfCustomSizeAct target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the quoted text names what needed it;
    // castView below likewise throws if the view is not an EditText.
    target.widthReduce = Utils.findRequiredView(source, R.id.pdf_param_width_reduce, "field 'widthReduce' and method 'onViewClick'");
    view = target.widthReduce;
    widthReduceRef = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, before
    // forwarding to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_param_width_input, "field 'widthInput' and method 'onFocusChange'");
    target.widthInput = Utils.castView(view, R.id.pdf_param_width_input, "field 'widthInput'", EditText.class);
    widthInputRef = view;
    // Focus changes are forwarded as they come, with no debouncing.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.widthPlus = Utils.findRequiredView(source, R.id.pdf_param_width_plus, "field 'widthPlus' and method 'onViewClick'");
    view = target.widthPlus;
    widthPlusRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });

    target.heightReduce = Utils.findRequiredView(source, R.id.pdf_param_height_reduce, "field 'heightReduce' and method 'onViewClick'");
    view = target.heightReduce;
    heightReduceRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_param_height_input, "field 'heightInput' and method 'onFocusChange'");
    target.heightInput = Utils.castView(view, R.id.pdf_param_height_input, "field 'heightInput'", EditText.class);
    heightInputRef = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.heightPlus = Utils.findRequiredView(source, R.id.pdf_param_height_plus, "field 'heightPlus' and method 'onViewClick'");
    view = target.heightPlus;
    heightPlusRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });

    target.columnReduce = Utils.findRequiredView(source, R.id.pdf_param_column_reduce, "field 'columnReduce' and method 'onViewClick'");
    view = target.columnReduce;
    columnReduceRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pdf_param_column_input, "field 'columnInput' and method 'onFocusChange'");
    target.columnInput = Utils.castView(view, R.id.pdf_param_column_input, "field 'columnInput'", EditText.class);
    columnInputRef = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    target.columnPlus = Utils.findRequiredView(source, R.id.pdf_param_column_plus, "field 'columnPlus' and method 'onViewClick'");
    view = target.columnPlus;
    columnPlusRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });

    // Close and sure only get click listeners, since the activity binds methods to them but no
    // fields.
    view = Utils.findRequiredView(source, R.id.close, "method 'onViewClick'");
    closeRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "method 'onViewClick'");
    sureRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PdfCustomSizeAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.widthReduce = null;
    target.widthInput = null;
    target.widthPlus = null;
    target.heightReduce = null;
    target.heightInput = null;
    target.heightPlus = null;
    target.columnReduce = null;
    target.columnInput = null;
    target.columnPlus = null;

    widthInputRef.setOnFocusChangeListener(null);
    widthInputRef = null;
    heightInputRef.setOnFocusChangeListener(null);
    heightInputRef = null;
    columnInputRef.setOnFocusChangeListener(null);
    columnInputRef = null;

    widthReduceRef.setOnClickListener(null);
    widthReduceRef = null;
    widthPlusRef.setOnClickListener(null);
    widthPlusRef = null;
    heightReduceRef.setOnClickListener(null);
    heightReduceRef = null;
    heightPlusRef.setOnClickListener(null);
    heightPlusRef = null;
    columnReduceRef.setOnClickListener(null);
    columnReduceRef = null;
    columnPlusRef.setOnClickListener(null);
    columnPlusRef = null;
    closeRef.setOnClickListener(null);
    closeRef = null;
    sureRef.setOnClickListener(null);
    sureRef = null;
  }
}

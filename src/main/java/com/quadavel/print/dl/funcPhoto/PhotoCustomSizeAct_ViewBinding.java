/*
 * Binds PhotoCustomSizeAct's layout to its fields and handlers. The constructor finds each view by
 * id, stores it in the activity's fields (casting the three inputs to EditText), sends clicks to
 * onViewClick through debouncing listeners and focus changes to onFocusChange, and keeps each view
 * in a viewSource field. unbind undoes all of this, clearing the activity's fields and every
 * listener, and can run only once.
 */
package com.quadavel.print.dl.funcPhoto;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadavel.print.dl.R;

public class PhotoCustomSizeAct_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings have already been
   * cleared.
   */
  private PhotoCustomSizeAct target;

  /**
   * viewSource through viewSource10 hold the eleven views that get listeners, in lookup order, so
   * unbind can detach them without searching the view tree again.
   */
  private View viewSource;

  private View viewSource1;

  private View viewSource2;

  private View viewSource3;

  private View viewSource4;

  private View viewSource5;

  private View viewSource6;

  private View viewSource7;

  private View viewSource8;

  private View viewSource9;

  private View viewSource10;

  /**
   * Uses the window's decor view as the search root, so ids are looked up across the whole window.
   */
  public PhotoCustomSizeAct_ViewBinding(PhotoCustomSizeAct target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The description strings only name the field and method in the error that findRequiredView
   * raises when an id is not in the layout.
   */
  public PhotoCustomSizeAct_ViewBinding(final PhotoCustomSizeAct target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.photo_param_width_reduce, "field 'widthReduce' and method 'onViewClick'");
    target.widthReduce = view;
    viewSource = view;
    // Debouncing drops a repeat tap that arrives before the previous click has finished, so a
    // quick double tap on plus is handled as a single step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_width_input, "field 'widthInput' and method 'onFocusChange'");
    // castView checks that the view is an EditText; its description names the field in the error
    // raised otherwise.
    target.widthInput = Utils.castView(view, R.id.photo_param_width_input, "field 'widthInput'", EditText.class);
    viewSource1 = view;
    // Focus changes are forwarded without debouncing, and onFocusChange tells the three inputs
    // apart by id.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_width_plus, "field 'widthPlus' and method 'onViewClick'");
    target.widthPlus = view;
    viewSource2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_height_reduce, "field 'heightReduce' and method 'onViewClick'");
    target.heightReduce = view;
    viewSource3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_height_input, "field 'heightInput' and method 'onFocusChange'");
    target.heightInput = Utils.castView(view, R.id.photo_param_height_input, "field 'heightInput'", EditText.class);
    viewSource4 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_height_plus, "field 'heightPlus' and method 'onViewClick'");
    target.heightPlus = view;
    viewSource5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_column_reduce, "field 'columnReduce' and method 'onViewClick'");
    target.columnReduce = view;
    viewSource6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_column_input, "field 'columnInput' and method 'onFocusChange'");
    target.columnInput = Utils.castView(view, R.id.photo_param_column_input, "field 'columnInput'", EditText.class);
    viewSource7 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_param_column_plus, "field 'columnPlus' and method 'onViewClick'");
    target.columnPlus = view;
    viewSource8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Close and sure have no field in the activity, so only viewSource9 and viewSource10 keep them
    // for unbinding.
    view = Utils.findRequiredView(source, R.id.close, "method 'onViewClick'");
    viewSource9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sure, "method 'onViewClick'");
    viewSource10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoCustomSizeAct target = this.target;
    // target is cleared before anything else, so a second call fails here instead of touching
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views.
    target.widthReduce = null;
    target.widthInput = null;
    target.widthPlus = null;
    target.heightReduce = null;
    target.heightInput = null;
    target.heightPlus = null;
    target.columnReduce = null;
    target.columnInput = null;
    target.columnPlus = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the activity reachable.
    viewSource.setOnClickListener(null);
    viewSource = null;
    viewSource1.setOnFocusChangeListener(null);
    viewSource1 = null;
    viewSource2.setOnClickListener(null);
    viewSource2 = null;
    viewSource3.setOnClickListener(null);
    viewSource3 = null;
    viewSource4.setOnFocusChangeListener(null);
    viewSource4 = null;
    viewSource5.setOnClickListener(null);
    viewSource5 = null;
    viewSource6.setOnClickListener(null);
    viewSource6 = null;
    viewSource7.setOnFocusChangeListener(null);
    viewSource7 = null;
    viewSource8.setOnClickListener(null);
    viewSource8 = null;
    viewSource9.setOnClickListener(null);
    viewSource9 = null;
    viewSource10.setOnClickListener(null);
    viewSource10 = null;
  }
}
